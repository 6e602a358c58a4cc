/*
 * Declares how a plugin reaches its host Activity: adding and removing activity-result and
 * new-intent listeners, adding a permission-result listener, and getting the Activity and its
 * lifecycle. A nested callback pair writes state into a Bundle and reads it back.
 */
package activityplugin;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.NewIntentListener;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

public interface ActivityBinder {
    
    void addActivityResultListener(ActivityResultListener listener);
    
    void removeActivityResultListener(ActivityResultListener listener);
    
    void addNewIntentListener(NewIntentListener listener);
    
    void removeNewIntentListener(NewIntentListener listener);
    
    void addRequestPermissionsListener(RequestPermissionsResultListener listener);
    
    Activity getActivity();
    
    /**
     * The lifecycle is typed as Object, so callers must cast it to the type they expect.
     */
    Object getLifecycle();
    
    interface StateListener {
        void saveState(Bundle bundle);
        
        void restoreState(Bundle bundle);
    }
}
