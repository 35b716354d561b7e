/*
 * Stores audio entries in AUDIO_TABLE of audio.db through AudioDatabaseHelper, which runs
 * createTableSql when the database is first created. insertAudio and deleteAudio each write one
 * row. getAllAudio reads every row and turns those whose DATA path still points to an existing
 * file into AudioItem objects. It passes the IDs of the other rows to deleteRows. Each method gets
 * the database from the helper itself, so callers need no open or close step.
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

public class AudioDao {
    AudioDatabaseHelper databaseHelper;
    AudioItem audioModel;
    private Context context;

    public AudioDao(Context context) {
        this.context = context;
        databaseHelper = new AudioDatabaseHelper(context);
        audioModel = new AudioItem();
    }

    /**
     * Static so the helper's onCreate can build the schema without a DAO instance; SQLite assigns
     * ID, and the other five columns, DURATION included, are all TEXT.
     */
    public static String createTableSql() {
        Log.i("AudioDAO","carete table");
        return "CREATE TABLE AUDIO_TABLE(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "TITLE TEXT," +
                "ARTIST TEXT," +
                "DATA TEXT," +
                "DURATION TEXT," +
                "URL TEXT" + ")";
    }


    /**
     * Copies the item's fields into named columns, storing the album name in ARTIST and the file
     * path in DATA. Returns the new row ID from SQLiteDatabase.insert, which is -1 if the insert
     * fails.
     */
    public long insertAudio(AudioItem audio) {
        ContentValues values = new ContentValues();
        values.put("TITLE", audio.getTitle());
        values.put("ARTIST", audio.getAlbum_name());
        values.put("DATA", audio.getData());
        values.put("DURATION", audio.getDuration());
        values.put("URL", audio.getUrl());
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        Log.i("AudioDAO", "inserted audio");
        return database.insert("AUDIO_TABLE", null, values);
    }

    // Rows whose file no longer exists are removed from the table
    public List<AudioItem> getAllAudio() {
        List<AudioItem> audioList = new ArrayList<>();
        ArrayList<Integer> integerArrayList=new ArrayList<>();
        Cursor cursor = databaseHelper.getWritableDatabase().rawQuery("SELECT  * FROM AUDIO_TABLE", null);
        try {
        // An empty table returns an empty list and skips the cleanup. The cursor is closed
        // in the finally block below.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                AudioItem audio = new AudioItem();
                // The existence check runs once per row; for rows 3, 5 and 8 where only the file
                // for 5 is gone, the result holds items 3 and 8 and the ID list holds [5].
                String filepath=cursor.getString(cursor.getColumnIndex("DATA"));
                File file=new File(filepath);
                if(!file.exists()){
                    integerArrayList.add(cursor.getInt(cursor.getColumnIndex("ID")));
                }
                else {
                    audio.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    audio.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                    audio.setAlbum_name(cursor.getString(cursor.getColumnIndex("ARTIST")));
                    audio.setData(cursor.getString(cursor.getColumnIndex("DATA")));
                    audio.setDuration(cursor.getString(cursor.getColumnIndex("DURATION")));
                    audio.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
                    audioList.add(audio);
                }
            } while (cursor.moveToNext());
            deleteRows(integerArrayList);
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.i("AudioDAO", "size" + audioList);
        return audioList;
    }


    private void deleteRows(ArrayList<Integer> ids) {
        Log.i("AudioDAO","deleteRows()"+ids);
        // TextUtils.join turns [4, 7] into "4, 7", so the statement becomes delete from
        // AUDIO_TABLE where ID IN (4, 7).
        String selectedValue = TextUtils.join(", ", ids);
        Log.i("AudioDAO"," DELETE : "+selectedValue);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("delete from " + "AUDIO_TABLE" + " where " + "ID" + " IN (" + selectedValue + ")");
        db.close();
    }

    public void deleteAudio(long audioId) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // delete returns the number of rows removed, which is 0 when no row has that ID.
        int delete = database.delete("AUDIO_TABLE", "ID = ?", new String[]{String.valueOf(audioId)});
        Log.i("AudioDAO", "[delete] " + delete);
    }
}
