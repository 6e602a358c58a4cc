/*
 * Answers one method-channel call with a map of device facts: Build fields, the ABI lists, an
 * emulator guess, the Android id read through the resolver, the named system features from the
 * package manager, and a nested "version" map of Build.VERSION fields. Any other method name is
 * reported as not implemented. The two system services come in through the constructor and are
 * only read.
 */
package deviceinfo;

import android.content.ContentResolver;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers the device-info channel: "getAndroidDeviceInfo" gives the Build fields, the Android id
 * from the content resolver and the system features from the package manager.
 */
class DeviceInfoProvider implements MethodChannel.MethodCallHandler {
    private final ContentResolver contentResolver;
    private final PackageManager packageManager;

    DeviceInfoProvider(ContentResolver contentResolver, PackageManager packageManager) {
        this.contentResolver = contentResolver;
        this.packageManager = packageManager;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only this name is served; any other gets notImplemented, so Dart sees a missing method
        // rather than an error.
        if (!call.method.equals("getAndroidDeviceInfo")) {
            result.notImplemented();
            return;
        }
        Map<String, Object> build = new HashMap<>();
        build.put("board", Build.BOARD);
        build.put("bootloader", Build.BOOTLOADER);
        build.put("brand", Build.BRAND);
        build.put("device", Build.DEVICE);
        build.put("display", Build.DISPLAY);
        build.put("fingerprint", Build.FINGERPRINT);
        build.put("hardware", Build.HARDWARE);
        build.put("host", Build.HOST);
        build.put("id", Build.ID);
        build.put("manufacturer", Build.MANUFACTURER);
        build.put("model", Build.MODEL);
        build.put("product", Build.PRODUCT);
        // The ABI arrays are wrapped as Lists so they reach Dart as lists; an array with no
        // entries gives an empty list.
        build.put("supported32BitAbis", Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
        build.put("supported64BitAbis", Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));
        build.put("supportedAbis", Arrays.asList(Build.SUPPORTED_ABIS));
        build.put("tags", Build.TAGS);
        build.put("type", Build.TYPE);
        // The inverse of the emulator guess below, so one matching marker is enough to make this
        // false.
        build.put("isPhysicalDevice", !isEmulator());
        build.put("androidId", Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID));
        build.put("systemFeatures", systemFeatures());

        // Kept as its own map under "version", so Dart reads these fields one level down, e.g.
        // version.sdkInt.
        Map<String, Object> version = new HashMap<>();
        version.put("baseOS", Build.VERSION.BASE_OS);
        version.put("codename", Build.VERSION.CODENAME);
        version.put("incremental", Build.VERSION.INCREMENTAL);
        version.put("previewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
        version.put("release", Build.VERSION.RELEASE);
        version.put("sdkInt", Build.VERSION.SDK_INT);
        version.put("securityPatch", Build.VERSION.SECURITY_PATCH);
        build.put("version", version);

        result.success(build);
    }

    /** The named features only; the OpenGL ES entry has no name, and older systems give null for none. */
    private List<String> systemFeatures() {
        List<String> features = new ArrayList<>();
        FeatureInfo[] available = packageManager.getSystemAvailableFeatures();
        // A null array still yields an empty list, so Dart always gets a list.
        if (available == null) return features;
        for (FeatureInfo feature : available) {
            if (feature.name != null) features.add(feature.name);
        }
        return features;
    }

    /**
     * True as soon as any one check matches; a HARDWARE of "ranchu" alone is enough, whatever the
     * other fields say.
     */
    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.PRODUCT.contains("sdk");
    }
}
