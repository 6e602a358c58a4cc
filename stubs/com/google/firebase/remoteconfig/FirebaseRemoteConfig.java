// Stand-in for Firebase Remote Config (Firebase is not served). The "server" is a local JSON
// file, a flat object of parameter values, named by the system property
// firebase.remote_config.file (the start example or a test names it). A fetch reads it and
// activates its values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remote_config.file";
    private static final Pattern TRUE_VALUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Settings are ignored here; Firebase's applies the fetch timeout and minimum fetch
        // interval.
        return Tasks.forResult(null);
    }

    /** Reads the named file and activates its values; fails when no file is named or readable. */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) return Tasks.forException(new IllegalStateException("no remote config file named"));
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            synchronized (activeValues) {
                activeValues.clear();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    activeValues.put(key, values.get(key).toString());
                }
            }
            // Always true here; Firebase's gives false when the fetched values were already
            // active.
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** A parameter is true for 1, true, t, yes, y or on; false when it is missing or anything else. */
    public boolean getBoolean(String key) {
        synchronized (activeValues) {
            String value = activeValues.get(key);
            return value != null && TRUE_VALUE.matcher(value.trim()).matches();
        }
    }
}
