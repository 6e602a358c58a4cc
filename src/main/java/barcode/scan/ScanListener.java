/*
 * Receives decoded scan results and errors reported by a scanner.
 */
package barcode.scan;

public interface ScanListener {
	
	void onResult(ScanResult result);
	
	void onError(Exception e);

}
