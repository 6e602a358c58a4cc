package deviceinfo;

import android.content.Context;

import cg.c_2;
import cg.k_2;

public class DeviceInfoPlugin implements tf.a_2 {
    
    k_2 channel ;
    private void setupChannel(c_2 messenger , Context context) {
        channel = new k_2(messenger , "plugins.flutter.io/device_info") ;
        // Content resolver and package manager are taken once, from the context passed at attach.
        DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(context.getContentResolver(), context.getPackageManager());
        channel.e(deviceInfoProvider);
    }
    /**
     * Must follow setupChannel; otherwise channel is null and this throws NullPointerException.
     */
    private void teardownChannel(){
        channel.e(null) ;
        channel = null ;
    }
    
    @Override
    public void onAttachedToEngine(tf.a_2.b_2 binding) {
        setupChannel(
                binding.b(),
                binding.a()
        );
    }
    
    @Override
    public void onDetachedFromEngine(tf.a_2.b_2 binding) {
        teardownChannel();
    }
}
