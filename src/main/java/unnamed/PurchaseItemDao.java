/*
 * Records purchased items through the ContentResolver at the URI in BusinessCardContentProvider.b.
 * Each row holds an item type, a sample id, a catalog id and two timestamps. addSample writes a
 * sample row, and getSampleIds and getCatalogIds read ids back by item type, oldest update first.
 * updateSampleData refreshes a sample's timestamps, which moves it to the end of that order. The
 * column names used here must match the schema from getCreateTableSql.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;

public class PurchaseItemDao {

    /**
     * These are the item type codes stored in item_type: 1 marks a sample row and 2 a catalog row.
     * This class inserts only type 1.
     */
    private static final Integer ITEM_TYPE_CATALOG = 2;
    public static final Integer ITEM_TYPE_SAMPLE = 1;

    private DbUtils dbUtils;

    private Context context;
    private ContentResolver resolver;

    public PurchaseItemDao(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        dbUtils = new DbUtils(context);
    }

    /**
     * Any Throwable is caught and printed, so a failed insert returns normally with nothing stored
     * and no sign to the caller.
     */
    public void addSample(CardObject bussCard) {
        try {
            Log.e("PurchaseDAO", "insert sample @ -  addSample");
            Uri sampleUri = this.resolver.insert(BusinessCardContentProvider.b, toValues(bussCard));
            Log.e("PurchaseDAO", "insert sample @ - " + sampleUri);
            this.resolver.notifyChange(sampleUri, null);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private ContentValues toValues(CardObject bussCard) {
        ContentValues values = new ContentValues();
        values.put("sample_id", bussCard.getJsonId());
        // A sample row stores 0 as its catalog_id. The create and update times get the same
        // current timestamp, at one-second resolution.
        values.put("catalog_id", 0);
        values.put("item_type", ITEM_TYPE_SAMPLE);
        values.put("create_time", DbUtils.getCurrentTimestamp());
        values.put("update_time", DbUtils.getCurrentTimestamp());
        return values;
    }


    public ArrayList<Integer> getSampleIds() {
        ArrayList<Integer> jsonIds = new ArrayList<>();

        // Sorting by update_time works on the text timestamps because their pattern is year-first
        // and zero-padded. An empty table or a null cursor gives an empty list.
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.b, null, "item_type = ?",
                new String[]{String.valueOf(ITEM_TYPE_SAMPLE)}, "update_time ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jsonIds.add(cursor.getInt(cursor.getColumnIndex("sample_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("PurchaseDAO", "sample cursor is null");
        }

        Log.i("PurchaseDAO", " Total Json Id : " + String.valueOf(jsonIds.size()));
        return jsonIds;
    }

    public ArrayList<Integer> getCatalogIds() {
        ArrayList<Integer> catalogIds = new ArrayList<>();
        Uri uri = BusinessCardContentProvider.b;
        // With no resolver or no URI, an empty list is returned without running a query.
        if (resolver == null || uri == null) {
            return catalogIds;
        }

        Cursor cursor = resolver.query(uri, null, "item_type = ?",
                new String[]{String.valueOf(ITEM_TYPE_CATALOG)}, "update_time ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    catalogIds.add(cursor.getInt(cursor.getColumnIndex("catalog_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("PurchaseDAO", "sample cursor is null");
        }

        Log.i("PurchaseDAO", " Total Catalog Id : " + String.valueOf(catalogIds.size()));
        return catalogIds;
    }

    /**
     * Refreshes both timestamps on every row whose sample_id equals jsonId, so that id moves to
     * the end of getSampleIds. If no row matches, row is 0 and only the notification is sent.
     */
    public void updateSampleData(int jsonId) {
        int row = this.resolver.update(BusinessCardContentProvider.b, toUpdateValues(),
                "sample_id =?", new String[]{String.valueOf(jsonId)});
        Log.e("PurchaseDAO", "Update Sample Data @ row - " + row);
        this.resolver.notifyChange(BusinessCardContentProvider.b, null);
    }

    private ContentValues toUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("create_time", DbUtils.getCurrentTimestamp());
        values.put("update_time", DbUtils.getCurrentTimestamp());
        return values;
    }

    public static String getCreateTableSql() {

        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ").append("tbl_purchase_items").append("(");
        builder.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        builder.append("item_type").append(" INTEGER,");
        builder.append("catalog_id").append(" INTEGER,");
        builder.append("sample_id").append(" INTEGER,");
        builder.append("create_time").append(" DATETIME,");
        builder.append("update_time").append(" DATETIME");
        builder.append(")");

        return builder.toString();
    }

}
