/*
 * Opens TTS.db at schema version 1, creating TextToSpeech_table from TextToSpeechDao's SQL on
 * first creation; if the version is raised, onUpgrade drops the table, discarding its rows, and
 * creates it again.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TextToSpeechDatabaseHelper extends SQLiteOpenHelper {
    private static TextToSpeechDatabaseHelper instance;

    public TextToSpeechDatabaseHelper(Context context) {
        super(context, "TTS.db", null, 1);
        Log.i("DatabaseHelper", "Assign Database Helper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TextToSpeechDao.createTableSql());
        Log.i("DatabaseHelper", "Table created TextToSpeech_table ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS TextToSpeech_table");
        onCreate(db);
    }
}
