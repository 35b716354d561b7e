/*
 * Stores editable templates as JSON text, one row per saved edit, through the ContentResolver at
 * BusinessCardContentProvider.e. addJsonData inserts a row and returns its new id as text.
 * getReEdits parses every row back into a TemplateJson tagged with its row id, newest first. The
 * update and delete methods find a row by that same id. There are two update paths: one also
 * refreshes both timestamps, and the other rewrites only the JSON.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ReEditDao {

    private Context context;
    private ContentResolver resolver;

    public ReEditDao(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * The id is the last path segment of the URI that insert returns, so ".../7" gives "7". Any
     * Throwable, including one from a null URI, leaves the result at "-1".
     */
    public String addJsonData(String jsonData) {
        String insertedRowId = "-1";
        try {
            Log.e("ReEditDAO", "insert json_data @ -  addWallpaper");
            Uri uri = resolver.insert(BusinessCardContentProvider.e, toValues(jsonData));
            Log.e("ReEditDAO", "insert json_data @ - " + uri);
            Log.e("ReEditDAO", "insert ID @ - " + uri.getLastPathSegment());
            insertedRowId = uri.getLastPathSegment();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return insertedRowId;
    }


    /**
     * Both timestamps get the same current time, so a new row sorts by the moment it was created.
     */
    private ContentValues toValues(String jsonData) {
        Log.i("ReEditDAO", "inserted Json Data : " + jsonData);
        ContentValues values = new ContentValues();
        values.put("json_data", jsonData);
        values.put("created_time", DbUtils.getCurrentTimestamp());
        values.put("updated_time", DbUtils.getCurrentTimestamp());
        return values;
    }


    public ArrayList<TemplateJson> getReEdits() {
        Gson gson = new Gson();
        ArrayList<TemplateJson> jsonReEdits = new ArrayList<>();

        // Sorting by updated_time DESC puts the most recently saved or updated edit first. Each
        // object's reEdit id comes from the id column, not from the JSON.
        Cursor cursor = resolver
                .query(BusinessCardContentProvider.e, null, null, null,
                        "updated_time DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TemplateJson json;
                    String data = cursor.getString(cursor.getColumnIndex("json_data"));
                    json = gson.fromJson(data, TemplateJson.class);
                    json.setReEdit_Id(cursor.getInt(cursor.getColumnIndex("id")));
                    jsonReEdits.add(json);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("ReEditDAO","sample cursor is null");
        }

        Log.i("ReEditDAO"," Total Json Id :"+String.valueOf(jsonReEdits.size()));
        return jsonReEdits;
    }

    /**
     * Returns the number of deleted rows, which is 0 when no row has that id.
     */
    public int deleteJsonData(int reEditId) {
        int rowId = resolver.delete(BusinessCardContentProvider.e, "id = "
                + reEditId, null);
        Log.e("ReEditDAO", "deleted JsonData Row @ " + rowId);
        return rowId;
    }

    /**
     * toUpdateValues also sets created_time, so this update moves the row to the top of getReEdits
     * and resets its creation time.
     */
    public void updateJsonData(String jsonData, int reEditId) {
        Log.i("ReEditDAO", "Updated Json Data : " + jsonData);

        int row = this.resolver.update(BusinessCardContentProvider.e, toUpdateValues(jsonData),
                "id =?", new String[]{String.valueOf(reEditId)});
        Log.e("ReEditDAO", "Update Json Data @ row - " + row);
        this.resolver.notifyChange(BusinessCardContentProvider.e, null);
    }

    private ContentValues toUpdateValues(String jsonData) {
        ContentValues editValues = new ContentValues();
        editValues.put("json_data", jsonData);
        editValues.put("created_time", DbUtils.getCurrentTimestamp());
        editValues.put("updated_time", DbUtils.getCurrentTimestamp());
        return editValues;
    }

    /**
     * Rewrites only json_data, so the row keeps its timestamps and its place in getReEdits. It
     * returns without doing anything when the resolver or the URI is null.
     */
    public void updateJsonDataChecked(String jsonData, int jsonId) {
        Log.i("ReEditDAO", "Updated Json Data : " + jsonData);

        Uri uri = BusinessCardContentProvider.e;

        if (resolver == null || uri == null) {
            return;
        }

        int row = this.resolver.update(uri, toJsonValues(jsonData),
                "id =?", new String[]{String.valueOf(jsonId)});
        Log.e("ReEditDAO", "Update Json Data @ row - " + row);
        this.resolver.notifyChange(BusinessCardContentProvider.e, null);
    }

    private ContentValues toJsonValues(String jsonData) {
        ContentValues values = new ContentValues();
        values.put("json_data", jsonData);
        return values;
    }

    public static String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("tbl_re_edit").append("(");
        builder.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        builder.append("json_data").append(" VARCHAR,");
        builder.append("created_time").append(" DATETIME,");
        builder.append("updated_time").append(" DATETIME");
        builder.append(")");
        return builder.toString();
    }
}
