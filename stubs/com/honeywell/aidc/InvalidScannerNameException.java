// Stands in for Honeywell AIDC's InvalidScannerNameException (a device SDK, not served).
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {
    public InvalidScannerNameException(String message) {
        super(message);
    }
}
