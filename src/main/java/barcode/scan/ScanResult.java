/*
 * Holds one scanner read, its text and code id, copied from the reader's event by from, the only
 * way to build one; toString puts the code id first, so id "X" with data "123" prints "X 123".
 */
package barcode.scan;

import com.honeywell.aidc.BarcodeReadEvent;

/**
 * One read that a scanner delivers to its listener: the barcode's text and the reader's code id
 * for its symbology.
 */
public final class ScanResult {
	private final String text;
	private final String codeId;

	private ScanResult(final String text, final String codeId) {
		this.text = text;
		this.codeId = codeId;
	}

	public static ScanResult from(final BarcodeReadEvent event) {
		return new ScanResult(event.getBarcodeData(), event.getCodeId());
	}

	@Override
	public String toString() {
		return codeId + " " + text;
	}
}
