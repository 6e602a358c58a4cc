// Stands in for Zebra EMDK's ScannerException (a device SDK, not served).
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    public ScannerException(String message) {
        super(message);
    }
}
