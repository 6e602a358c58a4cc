/*
 * Routes ReaderManager calls to the scanner service through this package's IBarcodeScanner proxy.
 * getInstance lazily builds a single instance whose constructor fetches the binder named
 * barcodescanner from ServiceManager. The resulting interface is kept in a static field that every
 * instance shares. Each scanner call first returns a fallback (false, -1 or nothing) when that
 * field is null; otherwise it forwards the call and turns any exception into a log entry plus the
 * same fallback, so RemoteException never reaches callers. release clears both statics, so the
 * next getInstance looks the service up again.
 */
package reader;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

public class MtkReaderManager extends ReaderManager {
    private final String tag = "MtkReaderManager";
    /**
     * Static, so it is shared by all instances and overwritten on every constructor run; null
     * means the lookup failed or release has run.
     */
    private static IBarcodeScanner service = null;
    private static volatile MtkReaderManager instance = null; //单例再增加volatile关键字来保证其数据一致性

    /**
     * Public, so it can run outside getInstance too, and each run repeats the ServiceManager
     * lookup. If no binder is registered under that name, service becomes null and every scanner
     * call returns its fallback without contacting anything.
     */
    public MtkReaderManager() {
        IBinder binder = ServiceManager.getService("barcodescanner");
        if (null != binder) {
            service = IBarcodeScanner.Stub.asInterface(binder);
            Log.e(tag, "new ReaderManager mService is get =" + service);
        } else {
            Log.e(tag, "getService barcodescanner is error");
            service = null;
        }
    }

    /**
     * Double-checked: the outer test skips the lock once an instance exists, and the inner test
     * stops two threads that both saw null from each building an instance.
     */
    public static MtkReaderManager getInstance() {
        if (instance == null) {
            synchronized (MtkReaderManager.class) {
                if (instance == null) {
                    instance = new MtkReaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * The false fallback covers both a null service and a failed call, so false alone does not
     * tell an inactive scanner from an unreachable one.
     */
    @Override
    public boolean getActive() {

        if (service == null) {
            Log.e(tag, "IScannerManagerService mService is null");
            return false;
        }
        try {
            return service.getActive();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.GetActive");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends nothing to the service; it only drops the static references. References to this object
     * held elsewhere read the same static field, so they get fallbacks until some new instance is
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

        try {
            return service.setActive(active);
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
        try {
            return service.beginScanAndDecode();
        } catch (Exception e) {
            Log.e(tag, "failed to remote call IScannerManagerService.beginScanAndDeocde");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * -1 marks a null service or a failed call; any mode the service reports comes back unchanged.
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
     * Setters return nothing, so a null service or a failed call shows up only in the log.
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
     * The mode is forwarded without any range check; false means the service refused it, the
     * service is missing, or the call failed.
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
