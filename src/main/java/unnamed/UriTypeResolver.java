/*
 * Maps content URIs to TableType. At construction, each constant's table name is registered under
 * the app_content_provider authority with its code. The code is also stored in a SparseArray so
 * that a match can be turned back into the constant.
 */
package unnamed;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import com.digitalvideobusinesscardmakes.R;

public class UriTypeResolver {

    final String authority;

    private SparseArray<TableType> uriTypes;
    private UriMatcher matcher;

    public UriTypeResolver(Context context) {
        this.uriTypes = new SparseArray<>();
        this.matcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.authority = context.getString(R.string.app_content_provider);
        registerUris();
    }

    private void registerUris() {
        TableType[] types = TableType.values();
        for (TableType type : types) {
            matcher.addURI(authority, type.uriBasePath, type.uriCode);
            uriTypes.put(type.uriCode, type);
        }
    }

    /**
     * A URI that fits no path gets NO_MATCH, which is never a registered code, so it ends in the
     * exception, rethrown with the URI in its message. Paths must match exactly, so
     * .../tbl_re_edit gives RE_EDIT but .../tbl_re_edit/5 matches nothing.
     */
    public TableType matchType(Uri uri) {
        int code = matcher.match(uri);
        try {
            return getTypeForCode(code);
        }
        catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    public TableType getTypeForCode(int code) {
        TableType type = uriTypes.get(code);
        if (type == null) {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        } else {
            return type;
        }
    }
}
