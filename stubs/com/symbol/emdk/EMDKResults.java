// Stands in for Zebra EMDK's EMDKResults (a device SDK, not served).
package com.symbol.emdk;

public final class EMDKResults {
    public enum STATUS_CODE { SUCCESS, FAILURE }

    public STATUS_CODE statusCode;

    EMDKResults(STATUS_CODE statusCode) {
        this.statusCode = statusCode;
    }
}
