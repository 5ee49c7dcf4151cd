// Stand-in for Crashlytics (a crash and error reporting service): reports go to the device log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user: " + identifier);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
