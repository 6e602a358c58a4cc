// Stands in for Zebra EMDK's ScannerResults (a device SDK, not served).
package com.symbol.emdk.barcode;

public enum ScannerResults { SUCCESS }
