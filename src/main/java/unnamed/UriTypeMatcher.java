/*
 * Maps incoming content URIs to AdsUriType values. The constructor registers each enum constant's
 * base path under the resource-built authority in a UriMatcher, and keeps a SparseArray from code
 * to type. A lookup first matches the URI to its code, then the code to its type.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class UriTypeMatcher {
    final String authority;
    private UriMatcher uriMatcher;
    private SparseArray<AdsUriType> uriTypes;

    public UriTypeMatcher(Context context) {
        this.uriTypes = new SparseArray<>();
        // The matcher returns -1 for URIs that match nothing; no type is stored under -1, so such
        // URIs end in UnsupportedOperationException.
        this.uriMatcher = new UriMatcher(-1);
        this.authority = context.getString(R.string.app_content_provider) + "." + context.getString(R.string.ob_ads_content_provider);
        buildUriMatcher();
    }

    private void buildUriMatcher() {

        AdsUriType[] uriTypes = AdsUriType.values();
        for (AdsUriType uriType : uriTypes) {
            this.uriMatcher.addURI(authority, uriType.uriBasePath, uriType.uriCode);
            this.uriTypes.put(uriType.uriCode, uriType);
        }
    }

    public AdsUriType getUriType(Uri uri) {
        int code = this.uriMatcher.match(uri);
        try {
            return getUriTypeForCode(code);
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    public AdsUriType getUriTypeForCode(int code) {
        AdsUriType adsUriType = uriTypes.get(code);
        if (adsUriType == null) {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }
        return adsUriType;
    }
}
