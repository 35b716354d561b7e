/*
 * Formats the current time as year-month-day hour:minute:second on a 24-hour clock; because the
 * fields have fixed widths these strings sort in time order, which Recording_table's ORDER BY
 * CREATE_TIME relies on.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private ContentResolver contentResolver;

    public DateHelper(Context context) {
        contentResolver = context.getContentResolver();
    }

    public static String getCurrentTimestamp() {
        java.util.Date date = new java.util.Date();
        return dateFormat.format(date);
    }


}
