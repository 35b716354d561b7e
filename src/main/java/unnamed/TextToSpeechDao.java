/*
 * Saves text entries in TextToSpeech_table of TTS.db through TextToSpeechDatabaseHelper, keeping
 * each entry's data text in the ARTIST column beside a title and creation and update timestamps.
 * insertTextToSpeech adds rows and getAllTextToSpeech reads them back. updateTextToSpeech changes
 * them, existsById checks them and deleteTextToSpeech removes them, each selecting rows by the
 * SQLite-assigned ID. Unlike the audio and recording DAOs, reading never deletes rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TextToSpeechDao {
    private TextToSpeechDatabaseHelper databaseHelper;
    private TextFileItem ttsModel;
    private Context context;

    public TextToSpeechDao(Context context) {
        this.context = context;
        databaseHelper = new TextToSpeechDatabaseHelper(context);
        ttsModel = new TextFileItem();
    }

    public static String createTableSql() {
        Log.i("TextToSpeechDAO", "createTable TextToSpeech_table");
        return "CREATE TABLE TextToSpeech_table(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "TITLE TEXT," +
                "ARTIST TEXT," +
                "CREATE_TIME DATETIME," +
                "UPDATE_TIME DATETIME" +
                ")";
    }

    /**
     * Both timestamps are set at insert time, so a new row's UPDATE_TIME equals its CREATE_TIME
     * unless the clock second changes between the two calls; returns the new row ID, or -1 on
     * failure.
     */
    public long insertTextToSpeech(TextFileItem textFileItem) {
        ContentValues values = new ContentValues();
        values.put("TITLE", textFileItem.getTitle());
        values.put("ARTIST", textFileItem.getData());
        values.put("CREATE_TIME", DateHelper.getCurrentTimestamp());
        values.put("UPDATE_TIME", DateHelper.getCurrentTimestamp());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        Log.i("TextToSpeechDAO", "inserted data");
        return database.insert("TextToSpeech_table", null, values);
    }

    /**
     * Reads rows in the order SQLite returns them, filling in title, data, update time and ID but
     * not CREATE_TIME. If an exception is thrown, it is printed and the items read so far are
     * returned.
     */
    public List<TextFileItem> getAllTextToSpeech() {
        List<TextFileItem> ttsModelList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT  * FROM TextToSpeech_table", null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    TextFileItem tts = new TextFileItem();
                    tts.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                    tts.setData(cursor.getString(cursor.getColumnIndex("ARTIST")));
                    tts.setUpdateTime(cursor.getString(cursor.getColumnIndex("UPDATE_TIME")));
                    tts.setId(cursor.getLong(cursor.getColumnIndex("ID")));
                    ttsModelList.add(tts);
                } while (cursor.moveToNext());
                cursor.close();
            }
            Log.i("TextToSpeechDAO", "size" + ttsModelList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After a full read the cursor is already closed, so the isClosed check prevents a
            // second close here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ttsModelList;
    }


    /**
     * Replaces the ARTIST text and refreshes UPDATE_TIME for the row with this ID. Title is only
     * logged, so the TITLE column stays unchanged, and update returns 0 when no row has that ID.
     */
    public void updateTextToSpeech(String json_data, long id, String Title) {
        Log.i("TextToSpeechDAO", "[updateJsonData] json_data:" + json_data + "\tid:" + id + "\tTitle:" + Title);

        ContentValues data = new ContentValues();
        data.put("ARTIST", json_data);
        data.put("UPDATE_TIME", DateHelper.getCurrentTimestamp());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int update = database.update("TextToSpeech_table", data, "ID = ?", new String[]{String.valueOf(id)});
        Log.i("TextToSpeechDAO", "[updateJsonData] " + update);
    }


    public boolean existsById(long id) {
        // Any returned row means the ID exists; the cursor is closed in both branches before the
        // method returns.
        Cursor cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT  * FROM TextToSpeech_table WHERE ID =? ", new String[]{String.valueOf(id)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Log.i("TextToSpeechDAO", "row with " + id + " Exist");
                cursor.close();
                return true;
            }
            Log.i("TextToSpeechDAO", "row with " + id + " Not Exist");
            cursor.close();
            return false;
        } else
            Log.e("TextToSpeechDAO", "cursor is null");
        return false;
    }

    public void deleteTextToSpeech(long ttsId) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int delete = database.delete("TextToSpeech_table", "ID = ?", new String[]{String.valueOf(ttsId)});
        Log.i("TextToSpeechDAO", "[delete] " + delete);
    }
}
