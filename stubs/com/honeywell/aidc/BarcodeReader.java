// Stands in for Honeywell AIDC's BarcodeReader (a device SDK, not served): one handle on the
// handheld's single scan engine. A reader must claim the engine before the trigger reads for it;
// trigger() is the hardware's part, which the start example and the tests drive.
package com.honeywell.aidc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BarcodeReader {
    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    /** The reader that holds the engine, if any. */
    private static BarcodeReader claimed;

    private final List<BarcodeListener> listeners = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean closed;

    BarcodeReader() {
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public void setProperty(String name, String value) throws UnsupportedPropertyException {
        properties.put(name, value);
    }

    public void setProperty(String name, boolean value) throws UnsupportedPropertyException {
        properties.put(name, value);
    }

    public void setProperties(Map<String, Object> values) {
        properties.putAll(values);
    }

    public void claim() throws ScannerUnavailableException {
        if (closed || (claimed != null && claimed != this)) {
            throw new ScannerUnavailableException("The scanner is in use or closed");
        }
        claimed = this;
    }

    /** Gives the engine back; the torch goes off with it. */
    public void release() {
        if (claimed == this) {
            claimed = null;
        }
    }

    public void close() {
        release();
        listeners.clear();
        closed = true;
    }

    public void light(boolean on) throws ScannerNotClaimedException {
        if (claimed != this) {
            throw new ScannerNotClaimedException("The scanner is not claimed");
        }
    }

    /**
     * The hardware trigger pressed over a barcode of a symbology (as named in its DEC_..._ENABLED
     * property; UPC-A's is DEC_UPCA_ENABLE). The engine reads for the reader that claimed it, when the trigger is under its
     * control ("autoControl"); a disabled symbology is a failed read.
     */
    public static void trigger(String symbology, String data) {
        BarcodeReader reader = claimed;
        if (reader == null || !"autoControl".equals(reader.properties.get("TRIG_CONTROL_MODE"))) {
            return;
        }
        String key = "UPCA".equals(symbology) ? "DEC_UPCA_ENABLE" : "DEC_" + symbology + "_ENABLED";
        boolean enabled = !Boolean.FALSE.equals(reader.properties.get(key));
        for (BarcodeListener listener : new ArrayList<>(reader.listeners)) {
            if (enabled) {
                listener.onBarcodeEvent(new BarcodeReadEvent(reader, data, symbology));
            } else {
                listener.onFailureEvent(new BarcodeFailureEvent(reader));
            }
        }
    }
}
