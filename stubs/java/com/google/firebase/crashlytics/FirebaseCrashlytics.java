// Stand-in for Firebase Crashlytics, which no registry serves: logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void recordException(Throwable throwable) {
        // Only logs; Crashlytics would report it as non-fatal.
        Log.e(TAG, "recorded exception", throwable);
    }
}
