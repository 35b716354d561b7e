/*
 * Holds a ContentResolver for one check of whether a row exists by column value. Also holds a
 * formatter that turns the current time into the text timestamps the DAOs write. The formatter is
 * static, so every caller of getCurrentTimestamp shares one instance.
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

public class DbUtils {

    private ContentResolver resolver;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public DbUtils(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * whereClause must be a bare column name, because " = ?" is appended to it. id is bound as
     * text, so a null id is sent as "null". The cursor is closed on both branches, and a null
     * cursor counts as no row.
     */
    public Boolean rowExists(Uri contentUri, String[] projection, String whereClause,  Long id) {
        Cursor cursor = this.resolver.query(contentUri, projection, whereClause + " = ?",
                new String[]{String.valueOf(id)}, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Log.i("DatabaseUtils", "row with " + id + " Exist");
                cursor.close();
                return true;
            } else {
                Log.i("DatabaseUtils", "row with " + id + " Not Exist");
                cursor.close();
                return false;
            }
        } else {
            Log.e("DatabaseUtils", "cursor is null");
            return false;
        }
    }


    public static String getCurrentTimestamp() {
        Date date = new Date();
        return dateFormat.format(date);
    }
}
