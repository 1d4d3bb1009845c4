// Stand-in for FirebaseCrashlytics, a crash reporting service that is not rebuilt here: it only logs.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Logs the custom keys that would go with crash reports. */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
