// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics 2.x, not served by any
// registry): reports go to the device log (android.util.Log) instead of a remote service.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    public Crashlytics() {
    }

    @Override
    protected void onInit(Context context) {
        instance = this;
    }

    /** The kit registered through Fabric.with, or null before that. */
    public static Crashlytics getInstance() {
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag == null ? TAG : tag, msg == null ? "null" : msg);
    }
}
