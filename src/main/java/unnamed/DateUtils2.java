package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;

/**
 * Helpers of the stock-video module: host checks, connectivity and today's date for the daily
 * search allowance.
 */
public class DateUtils2 {

    /** Non-null and neither finishing nor destroyed. */
    public static boolean isContextValid(Activity activity) {
        return activity != null && AppUtils.isContextAlive(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** Local midnight of today, in epoch milliseconds. */
    public static Long getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
