// Stands in for Zebra EMDK's ScanDataCollection (a device SDK, not served): the barcodes of one scan.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public final class ScanDataCollection {
    private final ScannerResults result;
    private final ArrayList<ScanData> scanData = new ArrayList<>();

    ScanDataCollection(ScannerResults result, List<String> data) {
        this.result = result;
        for (String text : data) scanData.add(new ScanData(text));
    }

    public ScannerResults getResult() {
        return result;
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }

    public static final class ScanData {
        private final String data;

        ScanData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
