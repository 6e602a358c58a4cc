/*
 * Base for scanners that holds the Android context and one optional listener. It implements
 * ScanListener itself, so subclasses report through onResult and onError, which pass each event on
 * only when a listener is set and drop it otherwise.
 */
package barcode.scan;

import android.content.Context;

import java.util.Map;

public abstract class BaseScanner implements ScanListener {

	protected final Context context;

	private ScanListener listener;

	public BaseScanner(Context context) {
		this.context = context;
	}

	@Override
	public void onResult(ScanResult result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}

	public abstract boolean isRunning();

	public abstract boolean isAttached();

	public abstract boolean pauseDecoding();

	public abstract boolean startScanning();

	public abstract void setHints(Map<String, Object> hints);

	/**
	 * Replaces any earlier listener; passing null silences all further events.
	 */
	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public abstract void setTorch(boolean value) throws Exception;

	public abstract boolean startDecoding();

	public abstract void enableTorch() throws Exception;

	public abstract boolean release();

    @Override
	public void onError(Exception e) {
		if (listener != null) {
			listener.onError(e);
		}
	}

	public abstract void disableTorch() throws Exception;

}
