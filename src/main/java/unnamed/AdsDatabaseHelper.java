/*
 * Keeps one process-wide SQLiteOpenHelper for the ads database. Its file name is two string
 * resources joined by a dot, followed by ".db". init(Context) must run before getInstance(), which
 * otherwise logs an error and throws NullPointerException. A repeated init only logs and keeps the
 * first instance. The first open runs the create SQL returned by AdvertiseDao2, and any version
 * change drops tbl_ob_ads_master and runs onCreate again.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class AdsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "arx";
    private static AdsDatabaseHelper instance;
    private File databaseFile;
    private Context context;


    /**
     * Only the first call builds the helper, so the instance holds the context passed to that
     * first call.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AdsDatabaseHelper(context);
            Log.i("ObAdsDatabaseHelper", "Database init successful");
        } else {
            Log.e("ObAdsDatabaseHelper", "Database init already.");
        }
    }

    public static AdsDatabaseHelper getInstance() {
        if (null == AdsDatabaseHelper.instance) {
            Log.e("ObAdsDatabaseHelper", "database is not initialized. call function init(Context) first.");
            throw new NullPointerException();
        }
        return AdsDatabaseHelper.instance;
    }

    /**
     * Private, so instances come only through init. The database is at version 1 with no cursor
     * factory, and getDatabasePath resolves the same name to its full path in the app's database
     * directory.
     */
    private AdsDatabaseHelper(Context context) {
        super(context,
                context.getString((R.string.app_content_provider)) + "." +
                        context.getString((R.string.ob_ads_content_provider)) + ".db",
                null, 1);
        this.context = context;
        this.databaseFile = context.getDatabasePath((context.getString(R.string.app_content_provider)) + "." +
                context.getString((R.string.ob_ads_content_provider)) + ".db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AdvertiseDao2.getCreateTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored rows are discarded on upgrade rather than migrated, so version changes lose all
        // saved ads.
        db.execSQL("DROP TABLE IF EXISTS tbl_ob_ads_master");
        onCreate(db);
    }
}
