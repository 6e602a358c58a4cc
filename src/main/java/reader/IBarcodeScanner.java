/*
 * Client-side Binder interface for a scanner service: a caller turns an IBinder into an
 * IBarcodeScanner with Stub.asInterface and then calls the interface methods on the result. Each
 * Proxy method writes the interface token and its arguments into a Parcel, sends them with a fixed
 * transaction code, and reads the reply. The codes and argument order therefore have to match what
 * the service side reads. Booleans travel as int 1 or 0 in both directions, and no state is shared
 * between calls except the held IBinder.
 */
package reader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBarcodeScanner extends IInterface {

    /**
     * Abstract Binder base that supplies the static asInterface factory; the nested Proxy does the
     * client-side marshalling for each call.
     */
    public abstract static class Stub extends Binder implements IBarcodeScanner {
        /**
         * Returns null for a null binder. If queryLocalInterface finds an object for the
         * descriptor that also implements IBarcodeScanner, that object is returned as is and calls
         * on it skip parceling. Otherwise the binder is wrapped in a new Proxy, so each call goes
         * through transact.
         */
        public static IBarcodeScanner asInterface(IBinder proxy) {
            if (proxy == null)
                return null;
            // The descriptor looked up here is the same string every Proxy method writes as its
            // interface token.
            IInterface local = proxy
                    .queryLocalInterface("com.android.scanner.impl.Ibarcodescanner");
            if (local != null && local instanceof IBarcodeScanner)
                return (IBarcodeScanner) local;
            return new Proxy(proxy);
        }

        /**
         * Holds nothing but the remote binder; each call obtains its own pair of parcels, so calls
         * on one Proxy share no parcel state.
         */
        private static class Proxy implements IBarcodeScanner {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }
            /**
             * Sends transaction 9 with only the interface token and returns true when the service
             * answers with any nonzero int, false when it answers 0.
             */
            @Override
            public boolean beginScanAndDecode() throws RemoteException {
                // Parcels come from a pool; the finally block hands both back even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    // The receiving side checks this token before it reads any argument, so a
                    // mismatched descriptor makes the call fail on the service side.
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    // Flag 0 makes the call synchronous: transact blocks until the service has
                    // filled reply, and it throws RemoteException if the binder has died.
                    remote.transact(9, data, reply, 0);
                    // readException has to run before the result is read: if the service recorded
                    // an exception in the reply, it is rethrown here and the int below is never
                    // read.
                    reply.readException();
                    int i = reply.readInt();
                    // Example: a reply of 1 gives true, 0 gives false, and any other nonzero value
                    // such as 2 also gives true.
                    if (i != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * The flag goes out as int 1 for true or 0 for false, ahead of transaction 15; the
             * reply int comes back through the same nonzero rule.
             */
            @Override
            public boolean setActive(boolean active) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                int mask = 0;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    if (active)
                        mask = 1;
                    else
                        mask = 0;
                    data.writeInt(mask);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Passes endCharMode through unchecked as one int with transaction 3. No result is
             * read, but readException still surfaces an exception raised by the service.
             */
            @Override
            public void setEndCharMode(int endCharMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    data.writeInt(endCharMode);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends outputMode unchanged with transaction 2; the matching read is getOutPutMode on
             * transaction 17.
             */
            @Override
            public void setOutPutMode(int outputMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    data.writeInt(outputMode);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Transaction 6 with the flag encoded as 1 or 0; isSoundOn reads it back on
             * transaction 21.
             */
            @Override
            public void turnOnorOffSound(boolean on) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int mask = 0;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    if (on)
                        mask = 1;
                    else
                        mask = 0;
                    data.writeInt(mask);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token with transaction 21 and maps the reply int to a boolean,
             * nonzero meaning true.
             */
            @Override
            public boolean isSoundOn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    remote.transact(21, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Returns the reply int unchanged. The initial 0 in resInt is never returned on
             * failure, because any exception propagates once the finally block has run; 0 comes
             * back only when the service sent 0.
             */
            @Override
            public int getOutPutMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int resInt = 0;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                    resInt = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return resInt;
            }

            /**
             * Transaction 8 with the flag as 1 or 0 and no reply value; isEnableScankey reads it
             * back on transaction 23.
             */
            @Override
            public void setEnableScankey(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int mask = 0;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    if (enable)
                        mask = 1;
                    else
                        mask = 0;
                    data.writeInt(mask);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The mode goes out unchecked with transaction 49, and the boolean result follows the
             * same nonzero rule as the other queries.
             */
            @Override
            public boolean setScanMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    data.writeInt(mode);
                    remote.transact(49, data, reply, 0);
                    reply.readException();
                    int j = reply.readInt();
                    if (j != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Token-only transaction 23; a nonzero reply means true.
             */
            @Override
            public boolean isEnableScankey() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    remote.transact(23, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Token-only transaction 16; it pairs with setActive on transaction 15.
             */
            @Override
            public boolean getActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Token-only transaction 10, the counterpart of beginScanAndDecode on 9; a nonzero
             * reply means true.
             */
            @Override
            public boolean stopScanAndDecode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.android.scanner.impl.Ibarcodescanner");
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            /**
             * Hands back the wrapped binder itself, as IInterface requires of a proxy, so callers
             * can reach the underlying IBinder.
             */
            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    /**
     * Each method declares RemoteException; through a Proxy it is thrown when the transaction
     * fails, and readException can also rethrow an exception that the service itself reported.
     */
    public boolean beginScanAndDecode() throws RemoteException;

    public boolean getActive() throws RemoteException;

    public int getOutPutMode() throws RemoteException;

    public boolean isEnableScankey() throws RemoteException;

    public boolean isSoundOn() throws RemoteException;

    public void setEndCharMode(int endCharMode) throws RemoteException;

    public void setEnableScankey(boolean enable) throws RemoteException;

    public void setOutPutMode(int outputMode) throws RemoteException;

    public boolean setActive(boolean active) throws RemoteException;


    public boolean setScanMode(int mode) throws RemoteException;

    public boolean stopScanAndDecode() throws RemoteException;

    public void turnOnorOffSound(boolean on) throws RemoteException;

}
