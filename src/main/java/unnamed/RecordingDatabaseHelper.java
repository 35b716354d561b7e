/*
 * Opens REC.db at schema version 1 and builds Recording_table from RecordingDao's SQL the first
 * time the database is created; a higher version drops the table and all its rows before
 * rebuilding it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RecordingDatabaseHelper extends SQLiteOpenHelper {
    private static RecordingDatabaseHelper instance;

    public RecordingDatabaseHelper(Context context) {
        super(context, "REC.db", null, 1);
        Log.i("DatabaseHelper", "Assign Database Helper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RecordingDao.createTableSql());
        Log.i("DatabaseHelper", "Table created Recording_table");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Recording_table");
        onCreate(db);
    }
}
