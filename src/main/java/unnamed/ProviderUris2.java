/*
 * Builds MIME type strings for cursor directories and single items, returning null for a null
 * type. Also builds content URIs whose authority joins two string resources with a dot, the same
 * authority that UriTypeMatcher registers.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.net.Uri;

public class ProviderUris2 {
    public static String getDirMimeType(String type) {
        String mimeType = null;
        if (type != null) {
            mimeType = "vnd.android.cursor.dir/" + type;
        }
        return mimeType;
    }

    public static String getItemMimeType(String type) {
        String mimeType = null;
        if (type != null) {
            mimeType = "vnd.android.cursor.item/" + type;
        }
        return mimeType;
    }

    public static Uri buildContentUri(Context context, String path) {
        return Uri.parse("content://" + context.getString(R.string.app_content_provider) + "." + context.getString(R.string.ob_ads_content_provider)).buildUpon().appendPath(path).build();
    }
}
