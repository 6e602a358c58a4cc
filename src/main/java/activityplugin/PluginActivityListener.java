/*
 * Declares the activity events a host passes on to plugins: attaching to an exclusive activity
 * with its lifecycle, reattaching, detaching, activity and permission results, new intents,
 * user-leave hints, and saving and restoring state in a Bundle.
 */
package activityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public interface PluginActivityListener {
    void attachToActivity(io.flutter.embedding.android.ExclusiveAppComponent<Activity> exclusiveActivity, Lifecycle lifecycle);
    
    void reattachToActivity();
    
    void detachFromActivity();
    
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    
    void onNewIntent(Intent intent);
    
    void onUserLeaveHint();
    
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    
    void saveActivityState(Bundle outState);
    
    void restoreActivityState(Bundle savedInstanceState);
}
