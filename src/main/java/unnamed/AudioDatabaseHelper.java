/*
 * Opens audio.db at schema version 1 and creates AUDIO_TABLE from AudioDao's SQL on first use;
 * when the version number rises, onUpgrade drops the table, losing every stored row, then
 * recreates it.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AudioDatabaseHelper extends SQLiteOpenHelper {
    private static AudioDatabaseHelper instance;

    public AudioDatabaseHelper(Context context) {
        super(context, "audio.db", null, 1);
        Log.i("DatabaseHelper", "Assign Database Helper");
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AudioDao.createTableSql());
        Log.i("DatabaseHelper", "Table created AUDIO_TABLE ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS AUDIO_TABLE");
        onCreate(db);
    }
}
