/*
 * Keeps per-catalog rows through the ContentResolver at BusinessCardContentProvider.d, each
 * holding a catalog id and name, an offline flag and JSON, a last sync time and timestamps.
 * Category rows from addCategory and sync-status rows from addSyncStatus go to that same URI.
 * Every lookup, update and delete here selects by sync_catalog_id, so each one affects or counts
 * all rows with that id. getCategories turns rows into CatalogCategory objects and derives a
 * gradient index from each row id.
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

public class SyncDao {

    private Context context;
    private ContentResolver resolver;

    public SyncDao(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Asks only for the catalog id column and counts the matches. A null cursor or zero rows both
     * mean false, and the cursor is closed on every non-null path.
     */
    public Boolean hasCatalog(Integer catalogId) {
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.d, new String[]{"sync_catalog_id"},
                "sync_catalog_id = ?",
                new String[]{String.valueOf(catalogId)}, null);
        if (cursor != null && cursor.getCount() > 0) {
            Log.i("SyncDAO", "row with catalog_id:" + catalogId + " Exist");
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.i("SyncDAO", "row with catalog_id:" + catalogId + " Not Exist");
        return false;
    }

    /**
     * Any Throwable from building the values or from the insert is caught and printed, so a failed
     * insert returns normally.
     */
    public void addCategory(CatalogCategory category) {
        try {
            Log.e("SyncDAO", "insert category @ -  addCategory");
            Uri uri = this.resolver.insert(BusinessCardContentProvider.d, toValues(category));
            Log.e("SyncDAO", "insert category @ - " + uri);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * created_at is the current time, while updated_time is taken from the category.
     * last_sync_time is left out, so the column default of 0 applies.
     */
    private ContentValues toValues(CatalogCategory category) {
        Log.i("SyncDAO", "Category : " + category.toString());
        ContentValues values = new ContentValues();
        values.put("sync_catalog_id", category.getCatalogId());
        values.put("sync_catalog_name", category.getName());
        values.put("is_offline", category.getIs_offline());
        values.put("offline_json", category.getOffline_json());
        values.put("created_at", DbUtils.getCurrentTimestamp());
        values.put("updated_time", category.getUpdatedAt());
        return values;
    }

    /**
     * Inserts a separate row rather than changing an existing one, so one catalog id can end up
     * with several rows. getLastSyncTime handles this by taking the top value in descending order.
     */
    public void addSyncStatus(String syncTime, Integer catalogId, String catalogName) {
        ContentValues values = new ContentValues();
        values.put("last_sync_time", syncTime);
        values.put("sync_catalog_id", catalogId);
        values.put("sync_catalog_name", catalogName);
        values.put("created_at", DbUtils.getCurrentTimestamp());
        Uri syncUri = this.resolver.insert(BusinessCardContentProvider.d, values);
        Log.e("SyncDAO", "insert syncStatus@ " + syncUri);
    }

    public String getLastSyncTime(Integer catalogId) {
        // LIMIT 1 is carried inside the sort-order string, so only the top last_sync_time for the
        // catalog is requested.
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.d, new String[]{"last_sync_time"},
                "sync_catalog_id =?", new String[]{String.valueOf(catalogId)}, "last_sync_time"
                        + " DESC LIMIT 1");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String lastSync = cursor.getString(cursor.getColumnIndex("last_sync_time"));
            cursor.close();
            // A missing row, a null value or a value that is blank after trimming all give "0",
            // which matches the column default. Otherwise the trimmed text is returned.
            return lastSync == null || lastSync.trim().length() == 0 ? "0" : lastSync.trim();
        }

        if (cursor != null) {
            cursor.close();
        }
        return "0";
    }

    public ArrayList<CatalogCategory> getCategories() {
        ArrayList<CatalogCategory> catalogCategories = new ArrayList<>();
        // All rows come back with the newest updated_time first, status rows included.
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.d, null, null, null,
                "updated_time DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    CatalogCategory category = new CatalogCategory();
                    category.setName(cursor.getString(cursor.getColumnIndex("sync_catalog_name")));
                    category.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    category.setCatalogId(cursor.getInt(cursor.getColumnIndex("sync_catalog_id")));
                    category.setIs_offline(cursor.getInt(cursor.getColumnIndex("is_offline")));
                    category.setOffline_json(cursor.getString(cursor.getColumnIndex("offline_json")));
                    // The gradient index comes from the row id, so id 25 gives 16 and then 7.
                    // Positive ids map into the range 1 to 10.
                    category.setGradient_id(normalizeIndex(cursor.getInt(cursor.getColumnIndex("id"))));
                    catalogCategories.add(category);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("SyncDAO", "sample cursor is null");
        }

        Log.i("SyncDAO", " Total Category :" + String.valueOf(catalogCategories.size()));
        return catalogCategories;
    }

    /**
     * Sets last_sync_time on every row with this catalog id. If no such row exists, nothing
     * changes and no row is created, so a row must already exist from addCategory or
     * addSyncStatus.
     */
    public void updateSyncStatus(Integer catalogId, String lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("last_sync_time", lastSyncTime);
        int row = this.resolver.update(BusinessCardContentProvider.d, values,
                "sync_catalog_id =?", new String[]{String.valueOf(catalogId)});
        Log.e("SyncDAO", "updated syncStatus@ " + row);
    }

    /**
     * Changes only the name and updated_time. The offline data and sync time keep their values.
     */
    public void updateCategory(CatalogCategory category) {
        int row = this.resolver.update(BusinessCardContentProvider.d, toUpdateValues(category),
                "sync_catalog_id =?", new String[]{String.valueOf(category.getCatalogId())});
        Log.e("SyncDAO", "Update Category @ row - " + row);
        this.resolver.notifyChange(BusinessCardContentProvider.d, null);
    }

    /**
     * Changes the name, offline JSON and offline flag but not updated_time, so the row keeps its
     * place in getCategories.
     */
    public void updateCategoryOffline(CatalogCategory category) {
        int row = this.resolver.update(BusinessCardContentProvider.d, toOfflineValues(category),
                "sync_catalog_id =?", new String[]{String.valueOf(category.getCatalogId())});
        Log.e("SyncDAO", "Update Category @ row - " + row);
        this.resolver.notifyChange(BusinessCardContentProvider.d, null);
    }

    private ContentValues toUpdateValues(CatalogCategory category) {
        Log.i("SyncDAO", "Category : " + category.toString());
        ContentValues values = new ContentValues();
        values.put("sync_catalog_name", category.getName());
        values.put("updated_time", category.getUpdatedAt());
        return values;
    }

    private ContentValues toOfflineValues(CatalogCategory category) {
        Log.i("SyncDAO", "Category : " + category.toString());
        ContentValues values = new ContentValues();
        values.put("sync_catalog_name", category.getName());
        values.put("offline_json", category.getOffline_json());
        values.put("is_offline", category.getIs_offline());
        return values;
    }

    /**
     * Returns the catalog id of every row, oldest updated_time first. A catalog with several rows
     * appears once for each row.
     */
    public ArrayList<Integer> getCatalogIds() {
        ArrayList<Integer> jsonIds = new ArrayList<>();
        Cursor cursor = this.resolver.query(BusinessCardContentProvider.d, null,
                null, null, "updated_time ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    jsonIds.add(cursor.getInt(cursor.getColumnIndex("sync_catalog_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            Log.e("SyncDAO", "sample cursor is null");
        }
        Log.i("SyncDAO", " Total Catalog Id :" + String.valueOf(jsonIds.size()));
        return jsonIds;
    }

    /**
     * Removes all rows with this catalog id, sync-status rows included, and only logs the count.
     */
    public void deleteCatalog(int syncId) {
        int cardId = this.resolver.delete(BusinessCardContentProvider.d, "sync_catalog_id = "
                + syncId, null);
        Log.e("SyncDAO", "deleted Catalog Row @ " + cardId);
    }

    public static String getCreateTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("sync_history").append("(");
        builder.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
        builder.append("sync_catalog_id").append(" INTEGER,");
        builder.append("sync_catalog_name").append(" VARCHAR,");
        builder.append("is_offline").append(" INTEGER,");
        builder.append("offline_json").append(" TEXT,");
        // Rows inserted without last_sync_time get 0, which getLastSyncTime reads back as "0".
        builder.append("last_sync_time").append(" DATETIME DEFAULT 0,");
        builder.append("created_at").append(" DATETIME,");
        builder.append("updated_time").append(" DATETIME");
        builder.append(")");
        return builder.toString();
    }

    // Steps down by 9 until the value is at most 10
    private int normalizeIndex(int index) {
        int normal = index;
        while (normal > 10) {
            normal = normal - 10 + 1;
        }
        return normal;
    }
}
