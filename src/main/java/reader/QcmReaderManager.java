/*
 * Routes ReaderManager calls to the scanner service through IScannerManager from
 * com.android.scanner.impl rather than this package's IBarcodeScanner. The binder is still fetched
 * under the name barcodescanner. getInstance lazily builds one instance, and the constructor
 * stores the wrapped service in a static field that every instance shares. Each scanner call
 * returns a fallback (false, -1 or nothing) when that field is null. Otherwise it forwards to the
 * IScannerManager method it names and converts any exception into a log entry plus the same
 * fallback. release clears both statics so a later getInstance performs a fresh lookup.
 */
package reader;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import com.android.scanner.impl.IScannerManager;

public class QcmReaderManager extends ReaderManager {
    private final String tag = "QcmReaderManager";
    /**
     * Shared by all instances and replaced on every constructor run; null after a failed lookup or
     * after release.
     */
    private static IScannerManager service = null;
    private static volatile QcmReaderManager instance = null; //单例再增加volatile关键字来保证其数据一致性
    /**
     * Public, so it can be called directly as well, and each call repeats the ServiceManager
     * lookup and overwrites the shared service. A missing binder leaves service null, and every
     * scanner call then returns its fallback.
     */
    public  QcmReaderManager() {
        IBinder binder = ServiceManager.getService("barcodescanner");
        if (null != binder) {
            service = IScannerManager.Stub.asInterface(binder);
            Log.e(tag, "new ReaderManager mService is get =" + service);
        } else {
            Log.e(tag, "getService barcodescanner is error");
            service = null;
        }
    }
    /**
     * Double-checked locking: the unsynchronized test avoids the lock once built, and the second
     * test inside the lock keeps two racing threads from constructing two instances.
     */
    public static QcmReaderManager getInstance() {
        if (instance == null) {
            synchronized (QcmReaderManager.class) {
                if (instance == null) {
                    instance = new QcmReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * false comes back both when the scanner is reported inactive and when the service is missing
     * or the call throws.
     */
    @Override
    public boolean getActive(){

        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        // Forwards to GetActive on IScannerManager and returns its answer unchanged.
        try {
            return service.GetActive();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.GetActive");
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Only nulls the static fields and logs; no call reaches the service. Existing references to
     * this object then hit the null check and return fallbacks until another instance is
     * constructed.
     */
    @Override
    public void release() {
        service = null;
        instance = null;
        Log.e(tag, "Release mService is set null");
    }

    @Override
    public boolean setActive(boolean active) {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }

        // Forwards to SetActive on IScannerManager; any exception, including runtime ones, is
        // caught below and turned into false.
        try {
            return service.SetActive(active);
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.SetActive");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean beginScanAndDecode() {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        // Forwards to beginScanAndDeocde on IScannerManager, returning false on a null service or
        // any exception.
        try {
            return service.beginScanAndDeocde();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.beginScanAndDeocde");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * -1 is the fallback for a null service or a thrown exception; a mode reported by the service
     * is returned unchanged.
     */
    @Override
    public int getOutPutMode() {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return -1;
        }
        try {
            return service.getOutPutMode();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.getOutPutMode");
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public boolean isEnableScankey() {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return service.isEnableScankey();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.isEnableScankey");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isSoundOn() {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return service.isSoundOn();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.isSoundOn");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Void setters swallow failures after logging them, so callers cannot detect them from the
     * return.
     */
    @Override
    public void setEnableScankey(boolean bScanKey) {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return;
        }
        try {
            service.setEnableScankey(bScanKey);
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.setEnableScankey");
            e.printStackTrace();
        }
    }

    @Override
    public void setEndCharMode(int mode) {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return;
        }
        try {
            service.setEndCharMode(mode);
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.setEndCharMode");
            e.printStackTrace();
        }
    }

    @Override
    public void setOutPutMode(int mode) {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return;
        }
        try {
            service.setOutPutMode(mode);
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.setOutPutMode");
            e.printStackTrace();
        }
    }

    /**
     * The mode passes through without any check; false covers a refusal, a missing service and a
     * failed call alike.
     */
    @Override
    public boolean setScanMode(int mode) {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return service.setScanMode(mode);
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.setScanMode");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean stopScanAndDecode() {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return service.stopScanAndDecode();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.stopScanAndDecode");
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void turnOnorOffSound(boolean on) {
        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return;
        }
        try {
            service.turnOnorOffSound(on);
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.turnOnorOffSound");
            e.printStackTrace();
        }
    }
}
