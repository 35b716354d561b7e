/*
 * Reads and writes advertisement rows in tbl_ob_ads_master through the ContentResolver, addressing
 * the table by ObAdsContentProvider.advertiseUri. Inserts and full updates map an AppAd to columns
 * and reset both image-cache flags to 0. The two cache-tag updates later write one flag each from
 * the AppAd, on a background thread. Queries split rows into a not-yet-cached list (either flag 0)
 * and a cached list (both flags 1), ordered by display_order_time, and a separate query returns
 * all ids by updated_time. Every operation does nothing, or returns an empty list, when the
 * resolver or URI is null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talrono.obinhouseads.core.database.providers.ObAdsContentProvider;

import java.util.ArrayList;

public class AdvertiseDao2 {
    private Context context;
    /**
     * Null when the constructor got a null context; every method checks it and skips its work in
     * that case.
     */
    private ContentResolver contentResolver;

    public AdvertiseDao2(Context context) {

        // A null context leaves both fields null instead of throwing, so the DAO becomes a no-op
        // rather than failing later.
        if (context != null) {
            this.context = context;
            this.contentResolver = context.getContentResolver();
        }
    }

    /**
     * Column names in this DDL must match the keys used by the ContentValues builders and the
     * cursor reads below. The timestamp columns are declared DATETIME but receive formatted
     * strings from DatabaseUtils.getCurrentDateTime.
     */
    public static String getCreateTableQuery() {
        Log.i("ObAdsAdvertiseDAO", "Create ObAdsAdvertise Dao");
        return "CREATE TABLE tbl_ob_ads_master(adv_id INTEGER PRIMARY KEY,adv_name TEXT,adv_description TEXT,adv_rating TEXT,adv_call_to_action_text TEXT,adv_call_to_action_background TEXT,adv_call_to_action_text_color TEXT,adv_call_to_action_is_visible INTEGER,adv_play_url TEXT,adv_banner_image TEXT,adv_banner_gif_image TEXT,adv_logo_image TEXT,adv_is_banner_cache INTEGER,adv_is_logo_cache INTEGER,adv_is_content_type INTEGER,display_order_time DATETIME,created_time DATETIME,updated_time DATETIME)";
    }


    /**
     * Inserts one ad as a new row. The whole body sits inside a Throwable catch, so a failure is
     * only printed and the caller gets no signal.
     */
    public void insertAdvertise(AppAd obAdsAdvertise) {

        try {
            Log.e("ObAdsAdvertiseDAO", "insert obAdsAdvertise @ -  addAdvertise");

            // advertiseUri is a static field on the provider, read on each call and checked for
            // null before use.
            Uri advertiseUri = ObAdsContentProvider.advertiseUri;

            if (this.contentResolver != null && advertiseUri != null) {

                ContentValues contentValue = buildInsertValues(obAdsAdvertise);
                // The returned URI identifies the new row, and observers are notified on it rather
                // than on the table URI that the update methods notify.
                Uri insertedAdvertiseUri = this.contentResolver.insert(advertiseUri, contentValue);
                Log.e("ObAdsAdvertiseDAO", "insert obAdsAdvertise @ - " + insertedAdvertiseUri);
                this.contentResolver.notifyChange(insertedAdvertiseUri, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps every AppAd field to its column, including adv_id so the row keeps the ad's own id.
     * Both cache flags start at "0", so a new row shows up in getNonCacheAdvertises until its
     * images are marked as cached.
     */
    private ContentValues buildInsertValues(AppAd obAdsAdvertise) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("adv_id", obAdsAdvertise.getAdsId());
        contentValues.put("adv_name", obAdsAdvertise.getName());
        contentValues.put("adv_description", obAdsAdvertise.getAppDescription());
        contentValues.put("adv_rating", obAdsAdvertise.getRating());
        contentValues.put("adv_call_to_action_text", obAdsAdvertise.getCtaText());
        contentValues.put("adv_call_to_action_background", obAdsAdvertise.getCtaBgColor());
        contentValues.put("adv_call_to_action_text_color", obAdsAdvertise.getCtaTextColor());
        contentValues.put("adv_call_to_action_is_visible", obAdsAdvertise.getCtaIsVisible());
        contentValues.put("adv_play_url", obAdsAdvertise.getUrl());
        contentValues.put("adv_banner_image", obAdsAdvertise.getFgCompressedImg());
        contentValues.put("adv_banner_gif_image", obAdsAdvertise.getFeatureGraphicGif());
        contentValues.put("adv_logo_image", obAdsAdvertise.getAppLogoThumbnailImg());
        contentValues.put("adv_is_content_type", obAdsAdvertise.getContentType());
        contentValues.put("adv_is_banner_cache", "0");
        contentValues.put("adv_is_logo_cache", "0");
        // display_order_time comes from the ad's update time and is the sort key of both list
        // queries, newest first.
        contentValues.put("display_order_time", obAdsAdvertise.getUpdateTime());
        contentValues.put("updated_time", DatabaseUtils.getCurrentDateTime());
        // created_time and updated_time each call getCurrentDateTime, giving the current local
        // time as a formatted string.
        contentValues.put("created_time", DatabaseUtils.getCurrentDateTime());
        return contentValues;
    }


    /**
     * Returns ads whose banner or logo image is not yet cached, newest display_order_time first.
     * For example, a row with banner flag 1 and logo flag 0 matches this OR selection but not the
     * AND selection of getCacheAdvertises. A null resolver, URI or cursor gives an empty list.
     */
    public ArrayList<AppAd> getNonCacheAdvertises() {
        ArrayList<AppAd> obAdsAdvertises = new ArrayList<>();
        Uri advertiseUri = ObAdsContentProvider.advertiseUri;

        if (this.contentResolver != null && advertiseUri != null) {

            // A null projection returns all columns, which the getColumnIndex lookups below rely
            // on.
            Cursor advertiseCursor = this.contentResolver.query(
                    advertiseUri,
                    null,
                    "adv_is_banner_cache = ? OR adv_is_logo_cache = ?",
                    new String[]{String.valueOf(0), String.valueOf(0)},
                    "display_order_time DESC"
            );
            if (advertiseCursor != null) {
                // moveToFirst returns false on an empty result, so the do-while body runs only
                // when at least one row exists.
                if (advertiseCursor.moveToFirst()) {
                    do {
                        AppAd obAdsAdvertise = new AppAd();
                        obAdsAdvertise.setAdsId(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_id")));
                        obAdsAdvertise.setName(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_name")));
                        obAdsAdvertise.setAppDescription(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_description")));
                        // adv_rating is a TEXT column, so it is read as a string and parsed to
                        // Float. A value that does not parse throws NumberFormatException out of
                        // this method, since nothing here catches it.
                        obAdsAdvertise.setRating(Float.valueOf(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_rating"))));
                        obAdsAdvertise.setCtaText(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_call_to_action_text")));
                        obAdsAdvertise.setCtaBgColor(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_call_to_action_background")));
                        obAdsAdvertise.setCtaTextColor(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_call_to_action_text_color")));
                        obAdsAdvertise.setCtaIsVisible(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_call_to_action_is_visible")));
                        obAdsAdvertise.setUrl(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_play_url")));
                        obAdsAdvertise.setFgCompressedImg(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_banner_image")));
                        obAdsAdvertise.setFgGifImg(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_banner_gif_image")));
                        obAdsAdvertise.setAppLogoThumbnailImg(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_logo_image")));
                        obAdsAdvertise.setContentType(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_is_content_type")));
                        // Both cache flags are read back so callers can tell which of the two
                        // images still needs caching.
                        obAdsAdvertise.setIsBannerCache(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_is_banner_cache")));
                        obAdsAdvertise.setIsLogoCache(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_is_logo_cache")));

                        obAdsAdvertises.add(obAdsAdvertise);

                    } while (advertiseCursor.moveToNext());
                }
                // Closed after the loop, so the cursor is released whether or not any rows
                // matched.
                advertiseCursor.close();
            } else {
                Log.e("ObAdsAdvertiseDAO", "advertise cursor is null");
            }
        }
        Log.i("ObAdsAdvertiseDAO", " Total nonCache ObAdsAdvertise :" + String.valueOf(obAdsAdvertises.size()));
        return obAdsAdvertises;
    }


    /**
     * Returns ads whose banner and logo are both marked cached, with the same ordering and field
     * mapping as getNonCacheAdvertises.
     */
    public ArrayList<AppAd> getCacheAdvertises() {
        ArrayList<AppAd> obAdsAdvertises = new ArrayList<>();
        Uri advertiseUri = ObAdsContentProvider.advertiseUri;

        if (this.contentResolver != null && advertiseUri != null) {

            // Both flags must equal 1; a row with either flag still 0 belongs to the non-cache
            // list instead.
            Cursor advertiseCursor = this.contentResolver.query(
                    advertiseUri,
                    null,
                    "adv_is_banner_cache = ? AND adv_is_logo_cache = ?",
                    new String[]{String.valueOf(1), String.valueOf(1)},
                    "display_order_time DESC"
            );
            if (advertiseCursor != null) {
                if (advertiseCursor.moveToFirst()) {
                    do {
                        AppAd obAdsAdvertise = new AppAd();
                        obAdsAdvertise.setAdsId(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_id")));
                        obAdsAdvertise.setName(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_name")));
                        obAdsAdvertise.setAppDescription(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_description")));
                        obAdsAdvertise.setRating(Float.valueOf(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_rating"))));
                        obAdsAdvertise.setCtaText(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_call_to_action_text")));
                        obAdsAdvertise.setCtaBgColor(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_call_to_action_background")));
                        obAdsAdvertise.setCtaTextColor(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_call_to_action_text_color")));
                        obAdsAdvertise.setCtaIsVisible(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_call_to_action_is_visible")));
                        obAdsAdvertise.setUrl(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_play_url")));
                        obAdsAdvertise.setFgCompressedImg(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_banner_image")));
                        obAdsAdvertise.setFgGifImg(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_banner_gif_image")));
                        obAdsAdvertise.setAppLogoThumbnailImg(advertiseCursor.getString(advertiseCursor.getColumnIndex("adv_logo_image")));
                        obAdsAdvertise.setContentType(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_is_content_type")));
                        obAdsAdvertise.setIsBannerCache(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_is_banner_cache")));
                        obAdsAdvertise.setIsLogoCache(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_is_logo_cache")));

                        obAdsAdvertises.add(obAdsAdvertise);

                    } while (advertiseCursor.moveToNext());
                }
                advertiseCursor.close();
            } else {
                Log.e("ObAdsAdvertiseDAO", "advertise cursor is null");
            }
        }
        Log.i("ObAdsAdvertiseDAO", " Total Cache ObAdsAdvertise :" + String.valueOf(obAdsAdvertises.size()));
        return obAdsAdvertises;
    }


    /**
     * Deletes the row with this id; because the id is an int, the IN clause holds a single number.
     * Unlike the insert and update methods, no change notification is sent here.
     */
    public void deleteAdvertise(int advertiseId) {
        Uri advertiseUri = ObAdsContentProvider.advertiseUri;
        if (this.contentResolver != null && advertiseUri != null) {
            int row = this.contentResolver.delete(advertiseUri, "adv_id IN (" + advertiseId + ")", null);
            Log.e("ObAdsAdvertiseDAO", "deleted ObAdsAdvertise @ " + row);
        }
    }


    /**
     * Rewrites every column except adv_id and created_time for the row matching the ad's id, then
     * notifies observers on the table URI. The update also resets both cache flags to 0, so an
     * updated ad returns to the non-cache list until its images are marked again.
     */
    public void updateAdvertise(AppAd obAdsAdvertise) {
        Uri advertiseUri = ObAdsContentProvider.advertiseUri;
        if (this.contentResolver != null && advertiseUri != null) {
            int row = this.contentResolver.update(advertiseUri, buildUpdateValues(obAdsAdvertise), "adv_id =?", new String[]{String.valueOf(obAdsAdvertise.getAdsId())});
            Log.e("ObAdsAdvertiseDAO", "Update ObAdsAdvertise @ row - " + row);
            // The notification goes out even when row is 0, that is, when no row had this id.
            this.contentResolver.notifyChange(ObAdsContentProvider.advertiseUri, null);
        }
    }


    /**
     * Same mapping as buildInsertValues except for adv_id, which serves as the match key, and
     * created_time, so the original creation time is kept.
     */
    private ContentValues buildUpdateValues(AppAd obAdsAdvertise) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("adv_name", obAdsAdvertise.getName());
        contentValues.put("adv_description", obAdsAdvertise.getAppDescription());
        contentValues.put("adv_rating", obAdsAdvertise.getRating());
        contentValues.put("adv_call_to_action_text", obAdsAdvertise.getCtaText());
        contentValues.put("adv_call_to_action_background", obAdsAdvertise.getCtaBgColor());
        contentValues.put("adv_call_to_action_text_color", obAdsAdvertise.getCtaTextColor());
        contentValues.put("adv_call_to_action_is_visible", obAdsAdvertise.getCtaIsVisible());
        contentValues.put("adv_play_url", obAdsAdvertise.getUrl());
        contentValues.put("adv_banner_image", obAdsAdvertise.getFgCompressedImg());
        contentValues.put("adv_banner_gif_image", obAdsAdvertise.getFeatureGraphicGif());
        contentValues.put("adv_logo_image", obAdsAdvertise.getAppLogoThumbnailImg());
        contentValues.put("adv_is_content_type", obAdsAdvertise.getContentType());
        contentValues.put("adv_is_banner_cache", "0");
        contentValues.put("adv_is_logo_cache", "0");

        contentValues.put("display_order_time", obAdsAdvertise.getUpdateTime());
        contentValues.put("updated_time", DatabaseUtils.getCurrentDateTime());
        return contentValues;
    }


    /**
     * Writes only the banner cache flag, taken from the ad's current isBannerCache value, to the
     * row with the ad's id. The work runs on AsyncTask's shared executor, so the row changes after
     * this method returns, and exceptions are printed there instead of reaching the caller.
     */
    public void updateBannerCacheTag(final AppAd obAdsAdvertise) {


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Uri advertiseUri = ObAdsContentProvider.advertiseUri;
                    if (AdvertiseDao2.this.contentResolver != null && advertiseUri != null) {
                        // The anonymous Runnable reaches the outer resolver through
                        // AdvertiseDao2.this; the AppAd parameter is final so the Runnable can
                        // capture it.
                        int row = AdvertiseDao2.this.contentResolver.update(advertiseUri, buildBannerCacheValues(obAdsAdvertise), "adv_id =?", new String[]{String.valueOf(obAdsAdvertise.getAdsId())});
                        Log.e("ObAdsAdvertiseDAO", "Update IsBannerCache Tag @ row - " + row);
                        AdvertiseDao2.this.contentResolver.notifyChange(ObAdsContentProvider.advertiseUri, null);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }


    /**
     * Holds only the banner flag, so the update leaves every other column untouched.
     */
    private ContentValues buildBannerCacheValues(AppAd obAdsAdvertise) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("adv_is_banner_cache", obAdsAdvertise.getIsBannerCache());
        return contentValues;
    }


    /**
     * Logo counterpart of updateBannerCacheTag, with the same background execution and error
     * handling; it writes only adv_is_logo_cache.
     */
    public void updateLogoCacheTag(final AppAd obAdsAdvertise) {


        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    Uri advertiseUri = ObAdsContentProvider.advertiseUri;
                    if (AdvertiseDao2.this.contentResolver != null && advertiseUri != null) {
                        int row = AdvertiseDao2.this.contentResolver.update(advertiseUri, buildLogoCacheValues(obAdsAdvertise), "adv_id =?", new String[]{String.valueOf(obAdsAdvertise.getAdsId())});
                        Log.e("ObAdsAdvertiseDAO", "Update IsLogoCache Tag @ row - " + row);
                        AdvertiseDao2.this.contentResolver.notifyChange(ObAdsContentProvider.advertiseUri, null);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds only the logo flag, for the same reason as buildBannerCacheValues.
     */
    private ContentValues buildLogoCacheValues(AppAd advertise) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("adv_is_logo_cache", advertise.getIsLogoCache());
        return contentValues;
    }


    /**
     * Collects every stored ad id, ordered by updated_time ascending so the rows written longest
     * ago come first. The cache-tag updates do not write updated_time, so they leave this order
     * unchanged.
     */
    public ArrayList<Integer> getAdvertiseIds() {
        ArrayList<Integer> advertiseIds = new ArrayList<>();
        Uri advertiseUri = ObAdsContentProvider.advertiseUri;

        if (this.contentResolver != null && advertiseUri != null) {

            Cursor advertiseCursor = this.contentResolver.query(
                    advertiseUri,
                    null,
                    null,
                    null,
                    "updated_time ASC"
            );
            if (advertiseCursor != null) {
                if (advertiseCursor.moveToFirst()) {
                    do {
                        advertiseIds.add(advertiseCursor.getInt(advertiseCursor.getColumnIndex("adv_id")));
                    } while (advertiseCursor.moveToNext());
                }
                advertiseCursor.close();
            } else {
                Log.e("ObAdsAdvertiseDAO", "advertise cursor is null");
            }
        }
        Log.i("ObAdsAdvertiseDAO", " Total Adv Id :" + String.valueOf(advertiseIds.size()));
        return advertiseIds;
    }


}
