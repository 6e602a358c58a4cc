// Stands in for Zebra EMDK's EMDKManager (a device SDK, not served): the app's connection to the
// device's EMDK service. Only the members that the project calls, and serviceStopped(), the
// device's part, which the start example and the tests drive.
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

import java.util.ArrayList;
import java.util.List;

public final class EMDKManager {
    public interface EMDKListener {
        void onOpened(EMDKManager manager);

        void onClosed();
    }

    public enum FEATURE_TYPE { BARCODE }

    private static final List<EMDKManager> open = new ArrayList<>();

    private final EMDKListener listener;
    private BarcodeManager barcodeManager;

    private EMDKManager(EMDKListener listener) {
        this.listener = listener;
    }

    /** Asks for the service; as on the device, onOpened comes later, on the main thread. */
    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        if (context == null || listener == null) {
            return new EMDKResults(EMDKResults.STATUS_CODE.FAILURE);
        }
        EMDKManager manager = new EMDKManager(listener);
        open.add(manager);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (open.contains(manager)) listener.onOpened(manager);
        });
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    public Object getInstance(FEATURE_TYPE type) {
        if (barcodeManager == null) {
            barcodeManager = new BarcodeManager();
        }
        return barcodeManager;
    }

    /** Gives back every feature and device that this manager handed out. */
    public void release() {
        open.remove(this);
        if (barcodeManager != null) {
            barcodeManager.release();
            barcodeManager = null;
        }
    }

    /** The device's EMDK service stops: every open manager hears onClosed. */
    public static void serviceStopped() {
        for (EMDKManager manager : new ArrayList<>(open)) {
            manager.listener.onClosed();
        }
    }
}
