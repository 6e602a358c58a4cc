// Stands in for Honeywell AIDC's BarcodeReadEvent (a device SDK, not served): one read.
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeReadEvent extends EventObject {
    private final String barcodeData;
    private final String codeId;

    BarcodeReadEvent(Object source, String barcodeData, String codeId) {
        super(source);
        this.barcodeData = barcodeData;
        this.codeId = codeId;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public String getCodeId() {
        return codeId;
    }
}
