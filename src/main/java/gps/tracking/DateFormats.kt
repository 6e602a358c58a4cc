/*
 * Formats dates for stored tracks.
 */
package gps.tracking

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The date and time texts of stored tracks, in the device's time zone. */
object DateFormats {
	/** A track's date, e.g. "15.03.2024"; tracks are batched by it. */
	const val DATE_FORMAT = "dd.MM.yyyy"

	/** A track's time, e.g. "10:15:00". */
	const val TIME_FORMAT = "HH:mm:ss"

	/**
	 * A new SimpleDateFormat on each call, since that class is not thread-safe; Locale.US keeps
	 * the digits ASCII.
	 */
	@JvmStatic
	fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(date)
}
