/*
 * Process-wide holder for a few sync settings kept in private SharedPreferences: app id, session
 * token and last advertise sync time. init must run before any getter or setter, since preferences
 * and editor stay null until then; each setter commits at once.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager2 {
    private static SessionManager2 instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    private int mode = Context.MODE_PRIVATE;

    public static SessionManager2 getInstance() {
        if (instance == null) {
            instance = new SessionManager2();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The preferences file name joins two string resources with a dot.
        preferences = this.context.getSharedPreferences(context.getString(R.string.app_content_provider) + "." + context.getString(R.string.ob_ads_content_provider), mode);
        editor = preferences.edit();
    }

    public void setSessionToken(String sessionToken) {
        editor.putString("session_token", sessionToken);
        editor.commit();
    }

    public int getAppId() {
        // Returns 0 while no app id has been stored.
        return preferences.getInt("app_id", 0);
    }

    public void setAppId(int appId) {
        Log.i("ObAdsSessionManager", "AppId changed to: " + appId);
        editor.putInt("app_id", appId);
        editor.commit();
    }

    public String getAdvertiseLastSync() {
        // Returns "0" before any sync has stored a time, and that value goes out as the last sync
        // time of the first request.
        return preferences.getString("advertise_last_sync", "0");
    }

    public void setAdvertiseLastSync(String advertiseLastSync) {
        Log.i("ObAdsSessionManager", "AdvertiseLastSyncDate changed to: " + advertiseLastSync);
        editor.putString("advertise_last_sync", advertiseLastSync);
        editor.commit();
    }
}
