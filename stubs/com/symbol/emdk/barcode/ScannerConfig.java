// Stands in for Zebra EMDK's ScannerConfig (a device SDK, not served): the parameters this
// device's scanner supports.
package com.symbol.emdk.barcode;

public final class ScannerConfig {
    public final ScanParams scanParams = new ScanParams();

    public boolean isParamSupported(String name) {
        return "config.scanParams.decodeHapticFeedback".equals(name);
    }

    public static final class ScanParams {
        public boolean decodeHapticFeedback;
    }
}
