// Stand-in for Firebase's app entry point: holds the application Context the other Firebase stand-ins read (set by FirebaseInitProvider at start-up and by FirebaseAnalytics.getInstance).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context applicationContext;

    public static void initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null until initializeApp has run.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
