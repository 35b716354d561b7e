/*
 * Single shared SQLiteOpenHelper for a database file named after the app package, at schema
 * version 3. init2 must run once with a context before getInstance is used. onCreate builds six
 * tables from the DAOs' create statements, and onUpgrade applies step-by-step migrations or, for
 * an old version it does not handle, drops and rebuilds every table.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    private File databasePath;
    private Context context;
    private static final String TAG="aaj";
    private static DatabaseHelper instance;

    /**
     * Later calls are ignored and keep the first context; until this has run, getInstance throws a
     * NullPointerException.
     */
    public static void init2(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
            Log.i("DatabaseHelper", "Database init successful");
        }
        else{
            Log.e("DatabaseHelper","Database init already.");
        }
    }

    public static DatabaseHelper getInstance(){
        if(instance==null){
            Log.e("DatabaseHelper","database is not initialized. call function init(Context) first.");
            throw new NullPointerException();
        }
        else{
            return instance;
        }
    }
    private DatabaseHelper(Context context) {
        // The 3 here goes together with upgradeTo = 3 and the upgradeTo != 3 check in onUpgrade.
        super(context,context.getApplicationInfo().packageName+".db", null, 3);
        this.context=context;
        databasePath=context.getDatabasePath(context.getApplicationInfo().packageName+".db");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create table user..

        db.execSQL(UserDao.getCreateTableSql());

        db.execSQL(SampleDao.getCreateTableSql());
        db.execSQL(PurchaseItemDao.getCreateTableSql());
        db.execSQL(SyncDao.getCreateTableSql());
        db.execSQL(ReEditDao.getCreateTableSql());
        db.execSQL(AdvertiseDao.getCreateTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DatabaseHelper", "onUpgrade() from "+oldVersion+" to "+newVersion);
        int upgradeTo = oldVersion;
        // Cases fall through, so version 1 runs both steps and version 2 only the second, both
        // ending at upgradeTo = 3. Any other old version matches no case, keeps upgradeTo equal to
        // itself and reaches the full rebuild below.
        switch (oldVersion){
            case 1: // from version 1 to version 2
                db.execSQL(AdvertiseDao.getCreateTableSql());
                db.execSQL("DROP TABLE IF EXISTS tbl_purchase_items");
                db.execSQL(PurchaseItemDao.getCreateTableSql());
            case 2: // from version 2 to version 3
                // A failure to add the column, such as SQLite rejecting a duplicate column name,
                // is logged and the upgrade still ends at version 3.
                try {
                    db.execSQL("ALTER TABLE tbl_purchase_items ADD COLUMN item_type INTEGER DEFAULT " + PurchaseItemDao.ITEM_TYPE_SAMPLE);
                }
                catch (SQLiteException e){
                    Log.i("DatabaseHelper", "onUpgrade: Add Column for purchase : "+e );
                    e.printStackTrace();
                }
                upgradeTo=3 ;
        }
        Log.d("DatabaseHelper","after upgrade logic, version is "+upgradeTo);
        // Drops every table by name and calls onCreate, so all stored data is lost and the schema
        // starts fresh.
        if (upgradeTo != 3) {
            Log.w("DatabaseHelper", "Destroying old data during upgrade");
            db.execSQL("DROP TABLE IF EXISTS user_master");
            db.execSQL("DROP TABLE IF EXISTS Tbl_sample_master");
            db.execSQL("DROP TABLE IF EXISTS tbl_purchase_items");
            db.execSQL("DROP TABLE IF EXISTS sync_history");
            db.execSQL("DROP TABLE IF EXISTS tbl_re_edit");
            db.execSQL("DROP TABLE IF EXISTS " + AdvertiseDao.TBL_NAME);
            onCreate(db);
        }
    }

}
