// Stands in for Zebra EMDK's BarcodeManager (a device SDK, not served): the device has one scanner.
package com.symbol.emdk.barcode;

public final class BarcodeManager {
    public enum DeviceIdentifier { DEFAULT }

    private Scanner scanner;

    public BarcodeManager() {
    }

    public Scanner getDevice(DeviceIdentifier identifier) {
        if (scanner == null) {
            scanner = new Scanner();
        }
        return scanner;
    }

    public void release() {
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
    }
}
