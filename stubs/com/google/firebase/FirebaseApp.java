// Stand-in for Firebase's FirebaseApp: the default app, which only keeps the application context.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private Context applicationContext;

    private FirebaseApp() {
    }

    /** Keeps the application context of the given context in the default app and returns that app. */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        instance.applicationContext = context.getApplicationContext();
        return instance;
    }

    /** For tests only: the default app, or null before initializeApp was called. */
    public static FirebaseApp getInstance() {
        // The real getInstance throws IllegalStateException instead of returning null.
        return instance;
    }

    /** For tests only: the context kept by initializeApp. */
    public Context getApplicationContext() {
        return applicationContext;
    }
}
