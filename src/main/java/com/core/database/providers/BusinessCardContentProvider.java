package com.core.database.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.DatabaseHelper;
import unnamed.ProviderUris;
import unnamed.TableType;
import unnamed.UriTypeResolver;

/**
 * Provider of the app's main database (DatabaseHelper, "<package>.db"), one path per TableType
 * under the authority R.string.app_content_provider. The DAOs reach each table through the static
 * URIs below, which are set when the provider is created.
 */
public class BusinessCardContentProvider extends ContentProvider {

    /** tbl_purchase_items (PurchaseItemDao). */
    public static Uri b;
    /** Tbl_sample_master (SampleDao). */
    public static Uri c;
    /** sync_history (SyncDao). */
    public static Uri d;
    /** tbl_re_edit (ReEditDao). */
    public static Uri e;
    /** tbl_advertise_master (AdvertiseDao). */
    public static Uri f;

    /** Tbl_sample_master, checked on json_id. */
    public static Uri CONTENT_URI_SAMPLE;
    /** tbl_purchase_items, checked on sample_id before PurchaseItemDao updates or adds a row. */
    public static Uri SAMPLE_CONTENT_URI;
    /** sync_history, checked on sync_catalog_id. */
    public static Uri CONTENT_URI_SYNC_CATALOG;
    public static Uri CATALOG_CONTENT_URI;
    /** tbl_re_edit, checked on id. */
    public static Uri CONTENT_URI_RE_EDIT;

    private UriTypeResolver uriTypeResolver;

    @Override
    public boolean onCreate() {
        // Providers are created before Application.onCreate, so the helper is set up here.
        DatabaseHelper.init2(getContext());
        uriTypeResolver = new UriTypeResolver(getContext());

        b = ProviderUris.buildContentUri(getContext(), TableType.PURCHASE_ITEM.uriBasePath);
        c = ProviderUris.buildContentUri(getContext(), TableType.SAMPLE.uriBasePath);
        d = ProviderUris.buildContentUri(getContext(), TableType.SYNC.uriBasePath);
        e = ProviderUris.buildContentUri(getContext(), TableType.RE_EDIT.uriBasePath);
        f = ProviderUris.buildContentUri(getContext(), TableType.ADVERTISE.uriBasePath);

        CONTENT_URI_SAMPLE = c;
        SAMPLE_CONTENT_URI = b;
        CONTENT_URI_SYNC_CATALOG = d;
        CATALOG_CONTENT_URI = d;
        CONTENT_URI_RE_EDIT = e;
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
        return db.update(type.uriBasePath, values, selection, selectionArgs);
    }
}
