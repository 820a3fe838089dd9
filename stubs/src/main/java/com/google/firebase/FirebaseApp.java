// Stand-in for Firebase's FirebaseApp (firebase-common), which no registry serves here: the
// default app of the process, made from FirebaseOptions. Called members only.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    /**
     * @throws IllegalStateException when no default app was initialised in this process
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    /**
     * Makes the default app, or returns it when it exists. Null when there are no options (the
     * app has no Firebase configuration).
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (options == null) {
            return null;
        }
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
