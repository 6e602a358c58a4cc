// Stands in for the vendor scanner service (not served, part of the device's system image): the
// binder service "barcodescanner" and its scan engine. It answers the transactions of both client
// interfaces, IBarcodeScanner ("com.android.scanner.impl.Ibarcodescanner", on Mtk devices) and
// IScannerManager (on msm and venus devices), and keeps their settings. read() is the engine's
// part, which the start example and the tests drive: a barcode comes under the scanner.
package com.android.scanner.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class ScannerService extends Binder implements IInterface {
    public static final String BARCODE_SCANNER = "com.android.scanner.impl.Ibarcodescanner";
    /** Output mode 2 hands each read to the apps as a broadcast, with the text in the "data" extra. */
    public static final int OUTPUT_BROADCAST = 2;
    public static final String DEFAULT_ACTION = "com.scanner.broadcast";

    static final int SET_OUTPUT_MODE = 2;
    static final int SET_END_CHAR_MODE = 3;
    static final int SET_SOUND = 6;
    static final int SET_SCAN_KEY = 8;
    static final int BEGIN_SCAN = 9;
    static final int STOP_SCAN = 10;
    static final int SET_ACTIVE = 15;
    static final int GET_ACTIVE = 16;
    static final int GET_OUTPUT_MODE = 17;
    static final int IS_SOUND_ON = 21;
    static final int IS_SCAN_KEY = 23;
    static final int SET_SCAN_MODE = 49;

    private boolean active;
    private boolean scanning;
    private boolean soundOn = true;
    private boolean scanKey;
    private int outputMode;
    private int endCharMode;
    private int scanMode;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < FIRST_CALL_TRANSACTION || code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        try {
            data.enforceInterface(BARCODE_SCANNER);
        } catch (SecurityException e) {
            data.setDataPosition(0);
            data.enforceInterface(IScannerManager.DESCRIPTOR);
        }
        Integer answer;
        synchronized (this) {
            switch (code) {
                case SET_OUTPUT_MODE: outputMode = data.readInt(); answer = null; break;
                case SET_END_CHAR_MODE: endCharMode = data.readInt(); answer = null; break;
                case SET_SOUND: soundOn = data.readInt() != 0; answer = null; break;
                case SET_SCAN_KEY: scanKey = data.readInt() != 0; answer = null; break;
                case BEGIN_SCAN: scanning = active; answer = active ? 1 : 0; break;
                case STOP_SCAN: scanning = false; answer = active ? 1 : 0; break;
                case SET_ACTIVE:
                    active = data.readInt() != 0;
                    scanning = scanning && active;
                    answer = 1;
                    break;
                case GET_ACTIVE: answer = active ? 1 : 0; break;
                case GET_OUTPUT_MODE: answer = outputMode; break;
                case IS_SOUND_ON: answer = soundOn ? 1 : 0; break;
                case IS_SCAN_KEY: answer = scanKey ? 1 : 0; break;
                case SET_SCAN_MODE: {
                    int mode = data.readInt();
                    boolean known = mode >= 0 && mode <= 2;
                    if (known) scanMode = mode;
                    answer = known ? 1 : 0;
                    break;
                }
                default: return super.onTransact(code, data, reply, flags);
            }
        }
        reply.writeNoException();
        if (answer != null) reply.writeInt(answer);
        return true;
    }

    /**
     * A barcode comes under the engine: it is read while a scan runs, or by the scan key when that
     * is enabled, and only while the scanner is active. In broadcast output mode the read goes to
     * the apps as the given action; the other modes type it into the focused field, which this
     * stand-in leaves out. Answers whether the barcode was read.
     */
    public synchronized boolean read(Context context, String data, String action) {
        if (!active || !(scanning || scanKey)) {
            return false;
        }
        scanning = false;
        if (outputMode == OUTPUT_BROADCAST) {
            context.sendBroadcast(new Intent(action == null ? DEFAULT_ACTION : action).putExtra("data", data));
        }
        return true;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
