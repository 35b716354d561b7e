package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Checks of the shape-crop module: whether a host is still usable, and connectivity.
 */
public class NetworkUtils2 {

    /** Non-null and neither finishing nor destroyed. */
    public static boolean isValidActivity(Activity activity) {
        return activity != null && AppUtils.isContextAlive(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isValidActivity(activity);
    }

    /** Non-null and, for an Activity, neither finishing nor destroyed. */
    public static boolean isValidContext(Context context) {
        return AppUtils.isContextAlive(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
