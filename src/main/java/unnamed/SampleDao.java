/*
 * Caches catalog samples through the ContentResolver at BusinessCardContentProvider.c, one row per
 * json id. Each row holds the catalog id and name, the image, the template as JSON text and flag
 * columns. A CardObject is flattened into ContentValues on insert and on full update, and
 * getFeaturedSamples rebuilds CardObjects from a cursor for cached, featured rows only. Other
 * methods read all json ids, delete or update by json id, or change the cache flag on a background
 * thread. Every writer except updateIsCache runs on the caller's thread.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.core.database.providers.BusinessCardContentProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SampleDao {

    private Context context;
    private ContentResolver resolver;

    public SampleDao(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * json_id is the primary key, so each sample id can have only one row.
     */
    public static String getCreateTableSql() {
        Log.i("SampleDAO","Create Sample Dao");
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("Tbl_sample_master").append("(");
        builder.append("catalog_id").append(" INTEGER,");
        builder.append("catalog_name").append(" TEXT,");
        builder.append("sample_image").append(" TEXT,");
        builder.append("json_data").append(" TEXT,");
        builder.append("json_id").append(" INTEGER PRIMARY KEY,");
        builder.append("is_cache").append(" INTEGER,");
        builder.append("is_featured").append(" INTEGER,");
        builder.append("is_free").append(" INTEGER,");
        builder.append("is_offline").append(" INTEGER,");
        builder.append("created_time").append(" DATETIME,");
        builder.append("updated_time").append(" DATETIME");
        builder.append(")");
        return builder.toString();
    }

    /**
     * Any Throwable from the insert or the notification is caught and printed, so a failed insert
     * returns normally.
     */
    public void addSample(CardObject bussCard) {
        try {
            Log.e("SampleDAO", "insert sample @ -  addSample");
            Uri sampleUri = this.resolver.insert(BusinessCardContentProvider.c, toValues(bussCard));
            Log.e("SampleDAO", "insert sample @ - " + sampleUri);
            this.resolver.notifyChange(sampleUri, null);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * json_data holds getData().toString(), or "" when there is no data. getFeaturedSamples parses
     * that text with Gson as TemplateJson, so the two must stay compatible. updated_time comes
     * from the card, while created_time is always the current time.
     */
    private ContentValues toValues(CardObject bussCard) {
        ContentValues values = new ContentValues();
        values.put("catalog_id", bussCard.getCatalogId());
        values.put("catalog_name", bussCard.getName());
        values.put("sample_image", bussCard.getSampleImage());
        values.put("is_cache", bussCard.getIsCache());
        values.put("is_featured", bussCard.getIsFeatured());
        values.put("is_free", bussCard.getIsFree());
        values.put("json_id", bussCard.getJsonId());
        String stringData = "";
        if (bussCard.getData() != null) {
            stringData = bussCard.getData().toString();
        }
        values.put("json_data", stringData);
        values.put("updated_time", bussCard.getUpdatedAt());
        values.put("created_time", DbUtils.getCurrentTimestamp());
        return values;
    }




    public ArrayList<Integer> getSampleJsonIds() {
        Gson gson = new Gson();
        ArrayList<Integer> jsonIds = new ArrayList<>();

        // Returns every row's json_id, oldest updated_time first. An empty table or a null cursor
        // gives an empty list.
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.c, null, null,
                null, "updated_time ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jsonIds.add(cursor.getInt(cursor.getColumnIndex("json_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("SampleDAO", "sample cursor is null");
        }

        Log.i("SampleDAO"," Total Json Id :"+String.valueOf(jsonIds.size()));
        return jsonIds;
    }



    public ArrayList<CardObject> getFeaturedSamples() {

        Gson gson = new Gson();
        ArrayList<CardObject> samples = new ArrayList<CardObject>();

        // Both flags must equal 1, and the newest updated_time comes first.
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.c, null, "is_cache = ?" +
                " AND is_featured = ?",new String[]{String.valueOf(1),String.valueOf(1)}, "updated_time DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Only the id, name, image, JSON data and the three flags are restored. Other
                    // CardObject fields keep their defaults.
                    CardObject bussCard = new CardObject();
                    bussCard.setCatalogId(cursor.getInt(cursor.getColumnIndex("catalog_id")));
                    bussCard.setName(cursor.getString(cursor.getColumnIndex("catalog_name")));
                    bussCard.setSampleImage(cursor.getString(cursor.getColumnIndex("sample_image")));
                    bussCard.setJsonId(cursor.getInt(cursor.getColumnIndex("json_id")));
                bussCard.setData(gson.fromJson(cursor.getString(cursor.getColumnIndex("json_data")), TemplateJson.class));
                    bussCard.setIsCache(cursor.getInt(cursor.getColumnIndex("is_cache")));
                    bussCard.setIsFeatured(cursor.getInt(cursor.getColumnIndex("is_featured")));
                    bussCard.setIsFree(cursor.getInt(cursor.getColumnIndex("is_free")));
                    samples.add(bussCard);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("SampleDAO","featured sample cursor is null");
        }

        Log.i("SampleDAO"," Total featured sample:"+String.valueOf(samples.size()));
        return samples;
    }

    /**
     * jsonId is an int, so it is written straight into the selection. The number of removed rows
     * is only logged.
     */
    public void deleteSample(int jsonId) {
        int cardId = this.resolver.delete(BusinessCardContentProvider.c, "json_id = "
                + jsonId, null);
        Log.e("SampleDAO", "deleted Sample Row @ " + cardId);
    }

    /**
     * Matches on the card's json id and writes every column again, json_id included, which leaves
     * the key unchanged. As on insert, created_time is reset to the current time.
     */
    public void updateSample(CardObject card) {
        int row = this.resolver.update(BusinessCardContentProvider.c, toUpdateValues(card),
                "json_id =?", new String[]{String.valueOf(card.getJsonId())});
        Log.e("SampleDAO", "Update Sample @ row - " + row);
        this.resolver.notifyChange(BusinessCardContentProvider.c, null);
    }

    private ContentValues toUpdateValues(CardObject bussCard) {
        ContentValues values = new ContentValues();
        values.put("catalog_id", bussCard.getCatalogId());
        values.put("catalog_name", bussCard.getName());
        values.put("sample_image", bussCard.getSampleImage());
        values.put("is_cache", bussCard.getIsCache());
        values.put("is_featured", bussCard.getIsFeatured());
        values.put("is_free", bussCard.getIsFree());
        values.put("json_id", bussCard.getJsonId());
        String stringData = "";
        if (bussCard.getData() != null) {
            stringData = bussCard.getData().toString();
        }
        values.put("json_data", stringData);
        values.put("updated_time", bussCard.getUpdatedAt());
        values.put("created_time", DbUtils.getCurrentTimestamp());
        return values;
    }

    /**
     * Returns at once, and the update runs later on AsyncTask's shared serial executor. bussCard's
     * cache flag is read when the task runs, so any change the caller makes before then is what
     * gets stored. Errors are printed and not passed back to the caller.
     */
    public void updateIsCache(final CardObject bussCard) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int row = SampleDao.this.resolver.update(BusinessCardContentProvider.c, toCacheValues(bussCard),
                            "json_id =?", new String[]{String.valueOf(bussCard.getJsonId())});
                    Log.e("SampleDAO", "Update isCache Tag @ row - " + row);
                    SampleDao.this.resolver.notifyChange(BusinessCardContentProvider.c, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds only is_cache, so the other columns of the row keep their values.
     */
    private ContentValues toCacheValues(CardObject bussCard) {
        ContentValues values = new ContentValues();
        values.put("is_cache", bussCard.getIsCache());
        return values;
    }
}
