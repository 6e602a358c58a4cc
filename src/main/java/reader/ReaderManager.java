/*
 * Chooses the platform-specific scanner manager from the ro.board.platform system property and
 * declares the scanner calls that both subclasses override. Callers get an instance through
 * createManager, because the base class's own scanner methods each throw NullPointerException.
 * getScannerModel and getScannerType read boot properties directly and return unknown when they
 * are unset.
 */
package reader;

import android.os.SystemProperties;

public class ReaderManager {
    private final String tag = "ReaderManager";
    /**
     * Returns the chosen subclass's shared singleton rather than a new object; the platform check
     * runs again on every call.
     */
    public static ReaderManager createManager()
    {
        if( ReaderManager.isMsmPlatform())
        {
            return QcmReaderManager.getInstance();
        }else{
            //reader: MTK
            return MtkReaderManager.getInstance();
        }
    }

    public static boolean isMsmPlatform()
    {
        String strPlat = SystemProperties.get("ro.board.platform", "unknown");
        // Example: a value starting with msm or venus gives true and selects QcmReaderManager; any
        // other value, including the default unknown, gives false and selects MtkReaderManager.
        if( strPlat.startsWith("msm") || strPlat.startsWith("venus"))
        {
            return true;
        }else{
            return false;
        }

    }

    public static String getScannerModel(){
        return SystemProperties.get("ro.boot.scannermodel", "unknown");
    }

    public static String getScannerType(){
        return SystemProperties.get("ro.boot.scannertype", "unknown");
    }

    public void release(){
        throw new  NullPointerException();
    }

    public boolean setActive(boolean active){
        throw new  NullPointerException();
    }

    public boolean beginScanAndDecode(){
        throw new  NullPointerException();
    }

    public int getOutPutMode(){
        throw new  NullPointerException();
    }

    public boolean getActive(){
        throw new  NullPointerException();
    }

    public boolean isEnableScankey(){
        throw new  NullPointerException();
    }

    public boolean isSoundOn(){
        throw new  NullPointerException();
    }
    public void setEnableScankey(boolean scanKey){
        throw new  NullPointerException();
    }
    public void setEndCharMode(int mode){
        throw new  NullPointerException();
    }
    public void setOutPutMode(int mode){
        throw new  NullPointerException();
    }
    public boolean setScanMode(int mode){
        throw new  NullPointerException();
    }
    public boolean stopScanAndDecode(){
        throw new  NullPointerException();
    }
    public void turnOnorOffSound(boolean turnon){
        throw new  NullPointerException();
    }
}
