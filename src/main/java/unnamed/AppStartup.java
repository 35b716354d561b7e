package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * First step of Application.onCreate: keeps the application context and the start time, and
 * logs each start. Repeated calls keep the first values.
 */
public class AppStartup {

    private static Context appContext;
    private static long startElapsedMs;

    public static synchronized void init(Context context) {
        if (appContext != null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        startElapsedMs = SystemClock.elapsedRealtime();
        Log.i("AppStartup", "init: " + appContext.getPackageName() + " at " + startElapsedMs + " ms since boot");
    }
}
