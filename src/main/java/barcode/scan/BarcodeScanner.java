/*
 * Drives a barcode reader that AidcManager supplies asynchronously, and passes reads and errors to
 * the listener held by BaseScanner. The constructor starts the connection. onCreated then builds
 * the reader, applies settings and any stored hints, and claims the reader if a start was
 * requested in the meantime. The flags let startDecoding defer a start or reconnect, while
 * pauseDecoding and release give the reader back.
 */
package barcode.scan;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.UnsupportedPropertyException;

/**
 * Wrapper for barcode scanner features
 *
 */
public class BarcodeScanner extends BaseScanner implements AidcManager.CreatedCallback,
		BarcodeReader.BarcodeListener {
	
	private transient AidcManager controller;
	private transient BarcodeReader decoder;
	/**
	 * Null until setHints is called, so until then onCreated leaves the reader's symbology
	 * settings unchanged.
	 */
	private transient Map<String, Object> hints;

	private boolean startRequested = false;
	private boolean active = false;
	private boolean initializing = false;

	private boolean attached = false;

	public BarcodeScanner(final Context context) {
		super(context);

		//initialize
		connect();
	}

	/**
	 * Returns before the reader exists; onCreated arrives later, and while initializing is set
	 * startDecoding does not create a second manager.
	 */
	private void connect() {
		initializing = true;
		AidcManager.create(context, this);
	}

	/**
	 * Defaults that setHints overlays: passing DEC_QR_ENABLED mapped to false turns on every
	 * listed symbology except QR.
	 */
	private void resetHints() {
		hints = new HashMap<String, Object>();
		hints.put("DEC_AZTEC_ENABLED", true);
		hints.put("DEC_CODABAR_ENABLED", true);
		hints.put("DEC_CODE39_ENABLED", true);
		hints.put("DEC_CODE93_ENABLED", true);
		hints.put("DEC_CODE128_ENABLED", true);
		hints.put("DEC_DATAMATRIX_ENABLED", true);
		hints.put("DEC_EAN8_ENABLED", true);
		hints.put("DEC_EAN13_ENABLED", true);
		hints.put("DEC_MAXICODE_ENABLED", true);
		hints.put("DEC_PDF417_ENABLED", true);
		hints.put("DEC_QR_ENABLED", true);
		hints.put("DEC_RSS_14_ENABLED", true);
		hints.put("DEC_RSS_EXPANDED_ENABLED", true);
		hints.put("DEC_UPCA_ENABLE", true);
		hints.put("DEC_UPCE0_ENABLED", true);
	}

	@Override
	public void onCreated(final AidcManager item) {
		try {
			attached = true;

			controller = item;

			decoder = controller.createBarcodeReader();
			decoder.addBarcodeListener(this);

			try {
				decoder.setProperty("TRIG_CONTROL_MODE",
						"autoControl");
				decoder.setProperty("DPR_LAUNCH_BROWSER", false);
			} catch (UnsupportedPropertyException ex) {
				onError(ex);
			}

			if (hints != null)
			{
				decoder.setProperties(hints);
			}

			active = true;
			initializing = false;

			// Honours a startDecoding call made while no reader existed yet.
			if (startRequested)
			{
				startScanning();
			}

		} catch (InvalidScannerNameException ex) {
			// No decoder: the next start request connects again.
			initializing = false;
			onError(ex);
		}
	}

	@Override
	public boolean pauseDecoding() {
		if (decoder != null) {
			decoder.release();
		}

		startRequested = false;

		return true;
	}

	/**
	 * A null map is ignored and the current hints stay. Otherwise the keys given here override the
	 * defaults, and the result reaches the reader now if it is running, or later in onCreated.
	 */
	public void setHints(final Map<String, Object> hints) {
		if (hints == null) {
			return;
		}

		resetHints();
		this.hints.putAll(hints);

		if (isRunning()) {
			decoder.setProperties(this.hints);
		}

	}

	/**
	 * Throws while isRunning is false, so enableTorch and disableTorch fail the same way before
	 * onCreated or after release.
	 */
	public void setTorch(final boolean value) throws Exception {
		if (!isRunning()) {
			throw new Exception("Scanner is stopped");
		}
		decoder.light(value);
	}

	@Override
	public boolean startDecoding() {
		// With a reader, claims it and returns false if the claim fails. Without one, records the
		// request for onCreated and reconnects unless it is already active or initializing.
		if (decoder != null) {
			try {
				decoder.claim();
			} catch (Exception e) {
				this.onError(e);
				return false;
			}
		} else {
			startRequested = true;

			if (!active && !initializing) //if not active && initializing has not started yet
			{
				connect();
			}
		}

		return true;

	}

	@Override
	public void enableTorch() throws Exception {
		disableTorch();
		setTorch(true);

	}

	@Override
	public boolean release() {
		// Clears the pending start so a later onCreated won't claim the reader. Each close step
		// catches its own exception, so the manager is still closed when closing the reader fails.
		startRequested = false;

		try {
			if (decoder != null) {
				decoder.removeBarcodeListener(this);
				decoder.release();
				decoder.close();
				decoder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		try {
			if (controller != null) {
				controller.close();
				controller = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		active = false;

		return true;
	}

	@Override
	public void onBarcodeEvent(final BarcodeReadEvent result) {
		if (result != null) {
			this.onResult(ScanResult.from(result));
		}
	}

	@Override
	public void onFailureEvent(final BarcodeFailureEvent status) {

	}

	@Override
	public boolean isRunning() {
		return active && decoder != null;
	}

	@Override
	public boolean isAttached() {
		return attached;
	}

	@Override
	public boolean startScanning() {
		this.startDecoding();
		return true;
	}

	@Override
	public void disableTorch() throws Exception {
		setTorch(false);
	}

}
