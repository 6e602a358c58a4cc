/*
 * Stores a flag per server and branch in private shared preferences that disables tracking only
 * for the day it was set.
 */
package gps.tracking

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

object TrackingPreferences {

	fun isTrackingDisabled(ctx: Context, serverId: String, filialId: String): Boolean {
		val today = DateFormats.format(Date(), DateFormats.DATE_FORMAT)
		// The stored value is the date the flag was set, so the flag stops applying once today's
		// formatted date differs from it.
		return today == getPreferences(ctx).getString("tracking_disable:$serverId:$filialId", "")
	}

	fun setTrackingDisabled(ctx: Context, serverId: String, filialId: String, disabled: Boolean) {
		val today = DateFormats.format(Date(), DateFormats.DATE_FORMAT)
		getPreferences(ctx)
			.edit()
			.apply {
				if (disabled) putString("tracking_disable:$serverId:$filialId", today)
				else remove("tracking_disable:$serverId:$filialId")
			}
			.apply()
	}

	private fun getPreferences(context: Context): SharedPreferences =
		context.getSharedPreferences("gwslib_gps_tracking_pref", Context.MODE_PRIVATE)
}
