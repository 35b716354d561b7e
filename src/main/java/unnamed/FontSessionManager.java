/*
 * Keeps three font settings in a private SharedPreferences file whose name comes from a string
 * resource: the font list as JSON text, a confirmation flag and a deleted-font sync time. One
 * lazily created instance is shared through getInstance. init must run before any getter or
 * setter, because it creates the prefs and editor they all use.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class FontSessionManager {
    private static FontSessionManager instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;
    private int mode = Context.MODE_PRIVATE;

    public static FontSessionManager getInstance() {
        if (instance == null) {
            instance = new FontSessionManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(context.getString(R.string.ob_font_content_provider), mode);
        // This one editor is reused for every write, and each setter follows its put with commit.
        editor = prefs.edit();
    }

    public void setFontListJson(String fontListJson) {
        Log.i("ObFontSessionManager", "FontListJson changed to: " + fontListJson);
        editor.putString("ob_font_list_json_new", fontListJson);
        // commit writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public String getFontListJson() {
        // Returns an empty string when no list has been stored, not null.
        return prefs.getString("ob_font_list_json_new", "");
    }

    public void setShowConfirmation(Boolean showConfirmation) {
        Log.i("ObFontSessionManager", "KeyIsShowConfirmation changed to: " + showConfirmation);
        editor.putBoolean("ob_font_is_confirmation", showConfirmation);
        editor.commit();
    }

    public Boolean isShowConfirmation() {
        // Returns false when the flag has never been stored.
        return prefs.getBoolean("ob_font_is_confirmation", false);
    }

    public void setDeletedFontSyncTime(String lastSyncTime) {
        Log.i("ObFontSessionManager", "FontListJson changed to: " + lastSyncTime);
        editor.putString("ob_deleted_font_sync_time", lastSyncTime);
        editor.commit();
    }

    public String getDeletedFontSyncTime() {
        // Defaults to the string 0 when no sync time has been stored.
        return prefs.getString("ob_deleted_font_sync_time", "0");
    }

}
