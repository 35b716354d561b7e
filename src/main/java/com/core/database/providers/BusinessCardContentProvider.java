package com.core.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.DatabaseHelper;
import unnamed.TableType;
import unnamed.UriTypeResolver;

/**
 * Provider of the app's main database (DatabaseHelper, "<package>.db"), one path per TableType
 * under the authority R.string.app_content_provider. The DAOs reach each table through the static
 * URIs below.
 */
public class BusinessCardContentProvider extends ContentProvider {

    /**
     * The authority of AndroidManifest.xml and R.string.app_content_provider (keep the three equal).
     * The URIs are fixed when the class loads, so a DAO can name its table before the provider
     * instance exists (Robolectric creates manifest providers on first use, after
     * Application.onCreate).
     */
    public static final String AUTHORITY = "com.digitalvideobusinesscardmakes.provider";

    /** tbl_purchase_items (PurchaseItemDao). */
    public static Uri b = tableUri(TableType.PURCHASE_ITEM);
    /** Tbl_sample_master (SampleDao). */
    public static Uri c = tableUri(TableType.SAMPLE);
    /** sync_history (SyncDao). */
    public static Uri d = tableUri(TableType.SYNC);
    /** tbl_re_edit (ReEditDao). */
    public static Uri e = tableUri(TableType.RE_EDIT);
    /** tbl_advertise_master (AdvertiseDao). */
    public static Uri f = tableUri(TableType.ADVERTISE);

    /** Tbl_sample_master, checked on json_id. */
    public static Uri CONTENT_URI_SAMPLE = c;
    /** tbl_purchase_items, checked on sample_id before PurchaseItemDao updates or adds a row. */
    public static Uri SAMPLE_CONTENT_URI = b;
    /** sync_history, checked on sync_catalog_id. */
    public static Uri CONTENT_URI_SYNC_CATALOG = d;
    public static Uri CATALOG_CONTENT_URI = d;
    /** tbl_re_edit, checked on id. */
    public static Uri CONTENT_URI_RE_EDIT = e;

    private static Uri tableUri(TableType type) {
        return Uri.parse("content://" + AUTHORITY).buildUpon().appendPath(type.uriBasePath).build();
    }

    private UriTypeResolver uriTypeResolver;

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so the helper is set up here.
        DatabaseHelper.init2(getContext());
        uriTypeResolver = new UriTypeResolver(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TableType type = uriTypeResolver.matchType(uri);
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.query(type.uriBasePath, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uriTypeResolver.matchType(uri).contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        TableType type = uriTypeResolver.matchType(uri);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        long id = db.insertOrThrow(type.uriBasePath, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        TableType type = uriTypeResolver.matchType(uri);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        int rows = db.delete(type.uriBasePath, selection, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TableType type = uriTypeResolver.matchType(uri);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        int rows = db.update(type.uriBasePath, values, selection, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }
}
