// Stand-in for Firebase's FirebaseApp (Firebase is not served): the default app only keeps the
// application context for the other Firebase stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Keeps the app made for this application; a new application (a new test) gets a new one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Firebase's needs options from resources, else gives null, and keeps its first default
        // app; neither holds here.
        if (defaultApp == null || defaultApp.applicationContext != context.getApplicationContext()) defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) throw new IllegalStateException("Default FirebaseApp is not initialized");
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
