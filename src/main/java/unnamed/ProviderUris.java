/*
 * Builds the strings and URIs that tie table names to the content provider: directory and item
 * MIME types, and a content URI whose authority comes from the app_content_provider string
 * resource.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.digitalvideobusinesscardmakes.R;

//Define database uris and mimetypes
public class ProviderUris {

    public static String getDirMimeType(String tableName) {
        // A null table name gives a null type rather than a type ending in "null".
        if (tableName != null) {
            return "vnd.android.cursor.dir/" + tableName;
        }
        else {
            return null;
        }
    }

    public static String getItemMimeType(String tableName) {
        if (tableName != null) {
            return "vnd.android.cursor.item/" + tableName;
        }
        else {
            return null;
        }
    }

    public static Uri buildContentUri(Context context, String tableName) {
        String uriString = "content://" + context.getString(R.string.app_content_provider);
        Uri contentUri = Uri.parse(uriString).buildUpon().appendPath(tableName).build();
        return contentUri;
    }
}
