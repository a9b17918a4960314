// Stand-in for com.google.firebase.FirebaseApp (Firebase, whose messaging server cannot be had
// here): the default app of this process, made by initializeApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, String name, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.name = name;
        this.options = options;
    }

    /**
     * Makes the default app. A later call replaces it (a new Application object, as each
     * Robolectric test makes in the same JVM, initialises again).
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultApp = new FirebaseApp(app, DEFAULT_APP_NAME, options);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context, FirebaseOptions) first.");
        }
        return defaultApp;
    }

    // Read by the stand-in FirebaseInstanceId.

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
