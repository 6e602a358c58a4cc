// Stands in for Honeywell AIDC's ScannerNotClaimedException (a device SDK, not served).
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
    public ScannerNotClaimedException(String message) {
        super(message);
    }
}
