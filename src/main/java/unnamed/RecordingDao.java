/*
 * Keeps recordings in Recording_table of REC.db through RecordingDatabaseHelper, whose onCreate
 * runs createTableSql. insertRecording stores a title, file path and duration, plus a creation
 * timestamp from DateHelper. getAllRecordings returns the rows newest first, keeping only those
 * whose PATH file still exists, and passes the other IDs to deleteRows. deleteRecording removes
 * one row by ID.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingDao {
    private RecordingDatabaseHelper databaseHelper;
    private AudioItem2 recordingModel;
    private Context context;

    public RecordingDao(Context context) {
        this.context = context;
        databaseHelper = new RecordingDatabaseHelper(context);
        recordingModel = new AudioItem2();
    }

    /**
     * Static so the helper can build the schema; CREATE_TIME is declared DATETIME but receives the
     * formatted text from DateHelper.
     */
    public static String createTableSql() {
        Log.i("RecordingDAO","create Table");

        return "CREATE TABLE Recording_table(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "TITLE TEXT," +
                "PATH TEXT," +
                "DURATION TEXT," +
                "CREATE_TIME DATETIME" +
                ")";
    }


    /**
     * The item's data field is stored as PATH, and the timestamp is taken at insert time rather
     * than from the item; returns the new row ID, or -1 on failure.
     */
    public long insertRecording(AudioItem2 recording) {
        ContentValues values = new ContentValues();
        values.put("TITLE", recording.getTitle());
        values.put("PATH", recording.getData());
        values.put("CREATE_TIME", DateHelper.getCurrentTimestamp());
        values.put("DURATION", recording.getDuration());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Log.i("RecordingDAO", "inserted data");
        return db.insert("Recording_table", null, values);
    }

    // Rows whose file no longer exists are removed from the table
    public List<AudioItem2> getAllRecordings() {
        List<AudioItem2> recordings = new ArrayList<>();
        Cursor cursor = null;
        try {
            ArrayList<Integer> listarray = new ArrayList<>();
            // Sorting on the text timestamp puts the newest recording first, because DateHelper's
            // format orders the same way as the time it encodes.
            cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT  * FROM Recording_table ORDER BY CREATE_TIME DESC", null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    AudioItem2 rec = new AudioItem2();
                    String filepath = cursor.getString(cursor.getColumnIndex("PATH"));
                    File file = new File(filepath);
                    // A missing file only records the row's ID; the row itself is removed after
                    // the loop, once the cursor has been read through.
                    if (!file.exists()) {
                        listarray.add(cursor.getInt(cursor.getColumnIndex("ID")));
                    } else {
                        rec.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                        rec.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                        rec.setData(cursor.getString(cursor.getColumnIndex("PATH")));
                        rec.setDuration(cursor.getString(cursor.getColumnIndex("DURATION")));
                        rec.setCreateTime(cursor.getString(cursor.getColumnIndex("CREATE_TIME")));
                        recordings.add(rec);
                    }
                } while (cursor.moveToNext());
                deleteRows(listarray);
                cursor.close();
            }
            Log.i("RecordingDAO", "size" + recordings);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordings;
    }


    private void deleteRows(ArrayList<Integer> ids) {
        Log.i("RecordingDAO","deleteRows()"+ids);
        // Joins the IDs with commas, so [2, 9] gives ID IN (2, 9).
        String selectedValue = TextUtils.join(", ", ids);
        Log.i("RecordingDAO"," DELETE : "+selectedValue);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("delete from " + "Recording_table" + " where " + "ID" + " IN (" + selectedValue + ")");
        db.close();
    }

    public void deleteRecording(long recordingId) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int delete = database.delete("Recording_table", "ID = ?", new String[]{String.valueOf(recordingId)});
        Log.i("RecordingDAO", "[delete] " + delete);
    }
}
