/*
 * Answers device-information requests from Flutter over the "plugins.flutter.io/device_info"
 * channel. Attaching to the engine creates the channel and hands its calls to a
 * DeviceInfoProvider, built from the application context's ContentResolver and PackageManager.
 * Detaching clears the handler and drops the channel.
 */
package deviceinfo;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class DeviceInfoPlugin implements FlutterPlugin {
    
    /**
     * Set only between attach and detach; teardownChannel dereferences it, so detaching without a
     * prior attach would throw.
     */
    MethodChannel channel ;
    private void setupChannel(BinaryMessenger messenger , Context context) {
        channel = new MethodChannel(messenger , "plugins.flutter.io/device_info") ;
        DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(context.getContentResolver(), context.getPackageManager());
        channel.setMethodCallHandler(deviceInfoProvider);
    }
    private void teardownChannel(){
        channel.setMethodCallHandler(null) ;
        channel = null ;
    }
    
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        setupChannel(
                binding.getBinaryMessenger(),
                binding.getApplicationContext()
        );
    }
    
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        teardownChannel();
    }
}
