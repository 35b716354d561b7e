package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks against the application context kept by init(Context). Several module
 * inits call init; later calls just refresh the context.
 */
public class NetworkUtils {

    private static Context appContext;

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** True when the active network is connected; false before init. */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(appContext);
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
