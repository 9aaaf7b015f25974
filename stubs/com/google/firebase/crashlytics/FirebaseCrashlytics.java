// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which is not served here:
// only the members this app calls. It writes to android.util.Log and sends nothing anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setCustomKey(String key, int value) {
        Log.d(TAG, "setCustomKey " + key + " = " + value);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, "setCustomKey " + key + " = " + value);
    }
}
