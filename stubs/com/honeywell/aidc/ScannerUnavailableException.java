// Stands in for Honeywell AIDC's ScannerUnavailableException (a device SDK, not served).
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
    public ScannerUnavailableException(String message) {
        super(message);
    }
}
