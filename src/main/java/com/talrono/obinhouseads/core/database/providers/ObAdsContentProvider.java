/*
 * Maps each content URI to a table of AdsDatabaseHelper's database through UriTypeMatcher, then
 * runs the SQL operation on the table named by that type's uriBasePath. Queries register their
 * cursor on the URI, and writes notify observers of the same URI, so a cursor from query refreshes
 * after an insert, update or delete on that URI. The helper is initialised in onCreate, which the
 * platform calls before the other provider methods.
 */
package com.talrono.obinhouseads.core.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.AdsDatabaseHelper;
import unnamed.AdsUriType;
import unnamed.UriTypeMatcher;

/**
 * Provider of the in-house ads table (tbl_ob_ads_master in AdsDatabaseHelper's database), under the
 * authority "<app_content_provider>.<ob_ads_content_provider>". AdvertiseDao2 reaches it through
 * advertiseUri.
 */
public class ObAdsContentProvider extends ContentProvider {

    /**
     * The authority of AndroidManifest.xml, "<app_content_provider>.<ob_ads_content_provider>" of
     * the strings (keep them equal). Fixed when the class loads, so AdvertiseDao2 can name the
     * table before the provider instance exists.
     */
    public static final String AUTHORITY = "com.digitalvideobusinesscardmakes.provider.obads";

    /**
     * content://<authority>/tbl_ob_ads_master.
     */
    public static Uri advertiseUri = Uri.parse("content://" + AUTHORITY).buildUpon().appendPath(AdsUriType.ADVERTISE.uriBasePath).build();

    /**
     * Built in onCreate from the context; every call resolves its URI through it.
     */
    private UriTypeMatcher uriTypeMatcher;

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so the helper may not be set up yet.
        AdsDatabaseHelper.init(getContext());
        uriTypeMatcher = new UriTypeMatcher(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AdsUriType type = uriTypeMatcher.getUriType(uri);
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getReadableDatabase();
        // No groupBy or having; the selection, arguments and sort order pass through from the
        // caller unchanged.
        Cursor cursor = db.query(type.uriBasePath, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for changes on the queried URI, which the notifyChange calls below
        // match.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The MIME type comes from the matched type's contentType field.
        return uriTypeMatcher.getUriType(uri).contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        AdsUriType type = uriTypeMatcher.getUriType(uri);
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();
        // insertOrThrow raises SQLException instead of returning -1 when the row cannot be added.
        long id = db.insertOrThrow(type.uriBasePath, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended to the table URI as its last path segment.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AdsUriType type = uriTypeMatcher.getUriType(uri);
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();
        int rows = db.delete(type.uriBasePath, selection, selectionArgs);
        // Observers are notified only when rows actually changed.
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AdsUriType type = uriTypeMatcher.getUriType(uri);
        SQLiteDatabase db = AdsDatabaseHelper.getInstance().getWritableDatabase();
        int rows = db.update(type.uriBasePath, values, selection, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
