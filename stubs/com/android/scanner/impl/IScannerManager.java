// Stands in for the vendor scanner service's client interface on msm and venus devices (not served,
// part of the device's system image). Its calls go to the "barcodescanner" binder service as
// transactions with this interface's token and the service's transaction codes.
package com.android.scanner.impl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScannerManager extends IInterface {
    String DESCRIPTOR = "com.android.scanner.impl.IScannerManager";

    boolean GetActive() throws RemoteException;

    boolean SetActive(boolean active) throws RemoteException;

    boolean beginScanAndDeocde() throws RemoteException;

    boolean stopScanAndDecode() throws RemoteException;

    int getOutPutMode() throws RemoteException;

    void setOutPutMode(int mode) throws RemoteException;

    void setEndCharMode(int mode) throws RemoteException;

    boolean setScanMode(int mode) throws RemoteException;

    boolean isEnableScankey() throws RemoteException;

    void setEnableScankey(boolean enable) throws RemoteException;

    boolean isSoundOn() throws RemoteException;

    void turnOnorOffSound(boolean on) throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IScannerManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScannerManager ? (IScannerManager) local : new Proxy(binder);
        }
    }

    final class Proxy implements IScannerManager {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        /** One transaction: the token, then the argument if there is one; answers the reply's int. */
        private int call(int code, Integer argument) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (argument != null) data.writeInt(argument);
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply.dataAvail() > 0 ? reply.readInt() : 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override public boolean GetActive() throws RemoteException { return call(ScannerService.GET_ACTIVE, null) != 0; }
        @Override public boolean SetActive(boolean active) throws RemoteException { return call(ScannerService.SET_ACTIVE, active ? 1 : 0) != 0; }
        @Override public boolean beginScanAndDeocde() throws RemoteException { return call(ScannerService.BEGIN_SCAN, null) != 0; }
        @Override public boolean stopScanAndDecode() throws RemoteException { return call(ScannerService.STOP_SCAN, null) != 0; }
        @Override public int getOutPutMode() throws RemoteException { return call(ScannerService.GET_OUTPUT_MODE, null); }
        @Override public void setOutPutMode(int mode) throws RemoteException { call(ScannerService.SET_OUTPUT_MODE, mode); }
        @Override public void setEndCharMode(int mode) throws RemoteException { call(ScannerService.SET_END_CHAR_MODE, mode); }
        @Override public boolean setScanMode(int mode) throws RemoteException { return call(ScannerService.SET_SCAN_MODE, mode) != 0; }
        @Override public boolean isEnableScankey() throws RemoteException { return call(ScannerService.IS_SCAN_KEY, null) != 0; }
        @Override public void setEnableScankey(boolean enable) throws RemoteException { call(ScannerService.SET_SCAN_KEY, enable ? 1 : 0); }
        @Override public boolean isSoundOn() throws RemoteException { return call(ScannerService.IS_SOUND_ON, null) != 0; }
        @Override public void turnOnorOffSound(boolean on) throws RemoteException { call(ScannerService.SET_SOUND, on ? 1 : 0); }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
