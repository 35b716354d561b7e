/*
 * Keeps a local table of app advertisements behind a content provider. getCreateTableSql supplies
 * the schema that the database helper runs. getNonCachedAdvertises reads back ads whose banner or
 * logo image is not yet cached, and the two mark methods each write one cache flag per ad on a
 * background thread and then notify observers. Every read and write goes through the
 * ContentResolver taken from the constructor's context rather than opening SQLite directly.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.core.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;

public class AdvertiseDao {

    /**
     * Obtained once in the constructor and shared by the query and by both background updates.
     */
    private ContentResolver contentResolver;
    private Context context;

    public static final String TBL_NAME = "tbl_advertise_master";
    public static final String COL_NAME = "adv_name";
    public static final String COL_ADVERTISE_ID = "adv_id";
    public static final String COL_DESCRIPTION = "adv_description";
    public static final String COL_INSTALL_URL = "play_url";
    public static final String COL_LOGO_IMAGE = "logo_image";
    public static final String COL_BACKGROUND_IMAGE = "banner_image";
    public static final String COL_IS_BACKGROUND_IMAGE_CACHED = "is_banner_cache";
    public static final String COL_IS_LOGO_IMAGE_CACHED = "is_logo_cache";
    public static final String COL_CREATED_TIME = "created_time";
    public static final String COL_UPDATED_TIME = "updated_time";

    public AdvertiseDao(Context context){
        this.context=context;
        contentResolver=context.getContentResolver();
    }

    /**
     * Static so the database helper can run it from onCreate and onUpgrade without an instance.
     * adv_id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so ids are unique. The two
     * cache flags are plain integers where 0 means not cached, which is the value the query below
     * matches.
     */
    public static String getCreateTableSql() {
        Log.i("AdvertiseDAO","Create Advertise Dao");
        return "CREATE TABLE " + TBL_NAME + "(" +
                COL_ADVERTISE_ID + " INTEGER PRIMARY KEY," +
                COL_NAME + " TEXT," +
                COL_DESCRIPTION + " TEXT," +
                COL_INSTALL_URL + " TEXT," +
                COL_BACKGROUND_IMAGE + " TEXT," +
                COL_LOGO_IMAGE + " TEXT," +
                COL_IS_BACKGROUND_IMAGE_CACHED + " INTEGER," +
                COL_IS_LOGO_IMAGE_CACHED + " INTEGER," +
                COL_CREATED_TIME + " DATETIME," +
                COL_UPDATED_TIME + " DATETIME" +
                ")";
    }

    /**
     * Builds a fresh list of AppAd objects, one per row whose banner flag or logo flag equals 0,
     * in ascending adv_id order. The list is empty, never null, when the resolver or cursor is
     * null or no row matches. A flag stored as NULL does not satisfy "= 0" in SQL, so such rows
     * are left out. Example: rows (id 1, banner 1, logo 0) and (id 2, banner 1, logo 1) give a
     * list holding only ad 1.
     */
    public ArrayList<AppAd> getNonCachedAdvertises() {
        ArrayList<AppAd>nonCahceAdvertises=new ArrayList<>();
        if(contentResolver!=null) {
            // A null projection returns every column, which the getColumnIndex lookups below rely
            // on; both placeholders bind "0".
            Cursor cursor = contentResolver.query(
                    BusinessCardContentProvider.f,
                    null,
                    COL_IS_BACKGROUND_IMAGE_CACHED + " = ?" + " OR " + COL_IS_LOGO_IMAGE_CACHED + " = ?",
                    new String[]{String.valueOf(0), String.valueOf(0)},
                    COL_ADVERTISE_ID + " ASC"
            );
            if(cursor!=null) {

                // moveToFirst returns false on an empty result, so the do-while body only runs
                // when at least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        AppAd mAd = new AppAd();
                        mAd.setAdsId(cursor.getInt(cursor.getColumnIndex(COL_ADVERTISE_ID)));
                        mAd.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
                        mAd.setAppDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
                        mAd.setUrl(cursor.getString(cursor.getColumnIndex(COL_INSTALL_URL)));
                        mAd.setFgCompressedImg(cursor.getString(cursor.getColumnIndex(COL_BACKGROUND_IMAGE)));
                        mAd.setAppLogoThumbnailImg(cursor.getString(cursor.getColumnIndex(COL_LOGO_IMAGE)));
                        mAd.setIsBannerCache(cursor.getInt(cursor.getColumnIndex(COL_IS_BACKGROUND_IMAGE_CACHED)));
                        mAd.setIsLogoCache(cursor.getInt(cursor.getColumnIndex(COL_IS_LOGO_IMAGE_CACHED)));
                        nonCahceAdvertises.add(mAd);
                    } while (cursor.moveToNext());
                }
                // Closed for every non-null cursor, including an empty one.
                cursor.close();
            }
            else{
                Log.e("AdvertiseDAO","advertise cursor is null");
            }
        }
        Log.i("AdvertiseDAO"," Total nonCache Advertise :"+nonCahceAdvertises.size());
        return nonCahceAdvertises;
    }
    /**
     * Writes the ad's own isBannerCache value, not a fixed 1, so the caller must set that field on
     * the AppAd before calling. The update runs later on AsyncTask's shared executor and this
     * method returns at once.
     */
    public void markBannerCached(final AppAd ad ){

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int rows = contentResolver.update(
                            BusinessCardContentProvider.f,
                            bannerCacheValues(ad),
                            COL_ADVERTISE_ID + " =?",
                            new String[]{String.valueOf(ad.getAdsId())}
                    );
                    Log.e("AdvertiseDAO","Update IsBannerCache Tag @ row - "+rows);
                    // Notifies observers only after the update, so a re-query triggered by the
                    // change sees the new flag; any throwable from the update or notify is caught
                    // and printed, so the caller never learns of a failure.
                    contentResolver.notifyChange(BusinessCardContentProvider.f, null);
                }
                catch (Throwable t){
                    t.printStackTrace();
                }
            }
        });
    }
    /**
     * Holds only the banner flag, so the update leaves every other column of the row unchanged.
     */
    private ContentValues bannerCacheValues(AppAd mAd){
        ContentValues values=new ContentValues();
        values.put(COL_IS_BACKGROUND_IMAGE_CACHED,mAd.getIsBannerCache());
        return values;
    }
    /**
     * Same flow as markBannerCached but for the logo flag, taking the value from the ad's
     * isLogoCache field and matching the row by adv_id.
     */
    public void markLogoCached(final AppAd ad ){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    int rows = contentResolver.update(
                            BusinessCardContentProvider.f,
                            logoCacheValues(ad),
                            COL_ADVERTISE_ID + " =?",
                            new String[]{String.valueOf(ad.getAdsId())}
                    );
                    Log.e("AdvertiseDAO","Update IsLogoCache Tag @ row - "+rows);
                    contentResolver.notifyChange(BusinessCardContentProvider.f, null);
                }
                catch (Throwable t){
                    t.printStackTrace();
                }
            }
        });
    }
    private ContentValues logoCacheValues(AppAd mAd){
        ContentValues values=new ContentValues();
        values.put(COL_IS_LOGO_IMAGE_CACHED,mAd.getIsLogoCache());
        return values;
    }
}
