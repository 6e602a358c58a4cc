// Stands in for Honeywell AIDC's AidcManager (a device SDK, not served): the app's connection to the
// handheld's scan engine. Only the members that the project calls.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AidcManager {
    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    private final List<BarcodeReader> readers = new ArrayList<>();

    private AidcManager() {
    }

    /** Connects to the device's scan service; as on the device, the callback comes later, on the main thread. */
    public static void create(Context context, CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() throws InvalidScannerNameException {
        BarcodeReader reader = new BarcodeReader();
        readers.add(reader);
        return reader;
    }

    /** Closes the connection and every reader made through it. */
    public void close() {
        for (BarcodeReader reader : readers) {
            reader.close();
        }
        readers.clear();
    }
}
