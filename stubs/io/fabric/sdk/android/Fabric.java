// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (not served by any registry):
// with(Context, Kit...) initialises the given kits once; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static boolean initialized;

    public static synchronized void with(Context context, Kit... kits) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            kit.onInit(app);
        }
        Log.i("Fabric", "Initialized " + kits.length + " kit(s)");
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
