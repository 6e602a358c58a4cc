package activityplugin;

import android.app.Activity;
import android.os.Bundle;

import cg.m_2;
import cg.n_2;
import cg.p;

/**
 * Lets a plugin register listeners on the bound activity; permission listeners have no matching
 * remove method.
 */
public interface ActivityBinder {
    
    void addActivityResultListener(p listener);
    
    void removeActivityResultListener(p listener);
    
    void addNewIntentListener(m_2 listener);
    
    void removeNewIntentListener(m_2 listener);
    
    void addRequestPermissionsListener(n_2 listener);
    
    Activity getActivity();
    
    Object getLifecycle();
    
    interface StateListener {
        void saveState(Bundle bundle);
        
        void restoreState(Bundle bundle);
    }
}
