/*
 * Stores a reward time and a reward count in an app-private SharedPreferences file named after the
 * package. init must run before any getter or setter, because the preferences and the editor are
 * only assigned there; each setter logs the new value and commits it at once.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class RewardSessionManager {
    private static RewardSessionManager instance;
    private Context context;

    // Shared Preferences
    private SharedPreferences prefs;
    private int mode = Context.MODE_PRIVATE;

    // Editor for Shared preferences
    private SharedPreferences.Editor prefsEditor;

    public static RewardSessionManager getInstance() {
        if (instance == null) {
            instance = new RewardSessionManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(context.getApplicationInfo().packageName + "ObStockVid", mode);
        // One editor is kept and reused for every write.
        prefsEditor = prefs.edit();
    }

    public Long getRewardTime() {
        // Returns 0 when no time has been saved yet.
        return prefs.getLong("reward_time", 0L);
    }

    @SuppressLint("LongLogTag")
    public void setRewardTime(Long rewardTime) {
        Log.i("ObStockVidSessionManager", "RewardDate changed to: " + rewardTime);
        prefsEditor.putLong("reward_time", rewardTime);
        // commit writes synchronously before returning.
        prefsEditor.commit();
    }

    public int getRewardCount() {
        return prefs.getInt("reward_count", 0);
    }

    @SuppressLint("LongLogTag")
    public void setRewardCount(int rewardCount) {
        Log.i("ObStockVidSessionManager", "RewardCount changed to: " + rewardCount);
        prefsEditor.putInt("reward_count", rewardCount);
        prefsEditor.commit();
    }
}
