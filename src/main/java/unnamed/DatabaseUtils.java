/*
 * Holds helpers for the ad database. An instance method checks through the ContentResolver whether
 * any row matches one column value. A static formatter produces the timestamp strings that
 * AdvertiseDao2 writes into its created_time and updated_time columns.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseUtils {

    private ContentResolver contentResolver;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public DatabaseUtils(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Queries with the selection "columnName = ?" and the value as its argument, and returns true
     * only when the cursor has at least one row. A null uri, resolver or cursor yields false, and
     * the cursor is closed on both count branches.
     */
    public Boolean isRowExists(Uri uri, String[] projection, String columnName, Long columnValue) {
        if (uri != null && this.contentResolver != null) {

            Cursor cursor = this.contentResolver.query(uri, projection, columnName + " = ?", new String[]{String.valueOf(columnValue)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Log.i("ObAdsDatabaseUtils", "row with " + columnValue + " Exist");
                    cursor.close();
                    return true;
                } else {
                    Log.i("ObAdsDatabaseUtils", "row with " + columnValue + " Not Exist");
                    cursor.close();
                    return false;
                }

            } else {
                Log.e("ObAdsDatabaseUtils", "cursor is null");
                return false;
            }
        }
        return false;
    }


    public static String getCurrentDateTime() {
        Date date = new Date();
        return dateFormat.format(date);
    }

}
