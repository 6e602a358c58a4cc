// Stands in for Zebra EMDK's Scanner (a device SDK, not served): the device's scanner. Enabled, it
// reports IDLE; read() arms it (WAITING); then trigger(), the hardware trigger's part that
// the start example and the tests drive, scans (SCANNING), hands the data over and reports IDLE.
// Listeners hear everything on the main thread, in order.
package com.symbol.emdk.barcode;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Scanner {
    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public enum TriggerType { HARD }

    /** The scanner that is enabled, if any: the one the hardware trigger reaches. */
    private static Scanner enabledScanner;

    public TriggerType triggerType = TriggerType.HARD;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DataListener> dataListeners = new ArrayList<>();
    private final List<StatusListener> statusListeners = new ArrayList<>();
    private ScannerConfig config = new ScannerConfig();
    private boolean released;
    private boolean reading;

    Scanner() {
    }

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void enable() throws ScannerException {
        if (released || (enabledScanner != null && enabledScanner != this)) {
            throw new ScannerException("The scanner is in use or released");
        }
        enabledScanner = this;
        report(StatusData.ScannerStates.IDLE);
    }

    public ScannerConfig getConfig() throws ScannerException {
        return config;
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        this.config = config;
    }

    /**
     * Calling read() again while already armed only reports WAITING once more in this stub,
     * whereas EMDK's Scanner throws a ScannerException when a read is already pending.
     */
    public void read() throws ScannerException {
        if (enabledScanner != this) {
            throw new ScannerException("The scanner is not enabled");
        }
        reading = true;
        report(StatusData.ScannerStates.WAITING);
    }

    public void release() {
        if (enabledScanner == this) {
            enabledScanner = null;
        }
        released = true;
        reading = false;
    }

    /** The hardware trigger pressed over a barcode: an armed scanner reads it. */
    public static void trigger(String data) {
        Scanner scanner = enabledScanner;
        if (scanner == null || !scanner.reading) {
            return;
        }
        scanner.reading = false;
        scanner.report(StatusData.ScannerStates.SCANNING);
        ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, Collections.singletonList(data));
        scanner.main.post(() -> {
            for (DataListener listener : new ArrayList<>(scanner.dataListeners)) listener.onData(collection);
        });
        scanner.report(StatusData.ScannerStates.IDLE);
    }

    private void report(StatusData.ScannerStates state) {
        // Every status here carries this fixed friendly name, whereas EMDK reports the name of the
        // device's own scanner.
        StatusData status = new StatusData(state, "2D Barcode Imager");
        main.post(() -> {
            for (StatusListener listener : new ArrayList<>(statusListeners)) listener.onStatus(status);
        });
    }
}
