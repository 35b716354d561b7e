/*
 * Every getter reads one key with a fixed default. Every setter goes through putString, putBoolean
 * or putInt, which write with apply(), so getters see the value at once while the disk write
 * finishes in the background. All access passes through prefs(), which throws
 * IllegalStateException when init has not run, instead of quietly returning defaults. The
 * rewarded-unlock list is the only compound value, stored as one comma-separated string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * App-wide session settings: the server session token, the purchase state and its cached
 * price details, feedback counters and small one-time flags. A singleton over one
 * SharedPreferences file; init(Context) runs in Application.onCreate before any read.
 */
public class SessionManager {

    private static final String TAG = "SessionManager";
    /**
     * Renaming the file or any key below strands values already stored on devices, and those then
     * read as their defaults.
     */
    private static final String PREF_NAME = "business_card_session";

    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_AD_FREE_PURCHASED = "is_ad_free_purchased";
    private static final String KEY_OPEN_NOTIFICATION = "is_open_notification";
    private static final String KEY_CATEGORY_LAST_SYNC = "category_last_sync_date";
    private static final String KEY_FEEDBACK_COUNTER_HOME = "feedback_counter_home";
    private static final String KEY_FEEDBACK_COUNTER_SHARE = "feedback_counter_share";
    private static final String KEY_FEEDBACK_GIVEN = "is_feedback_given";
    private static final String KEY_FONT_TIP_SHOWN = "is_font_tip_shown";
    private static final String KEY_MONTHLY_PRICE = "monthly_price_details";
    private static final String KEY_SIX_MONTHLY_PRICE = "six_monthly_price_details";
    private static final String KEY_TWELVE_MONTHLY_PRICE = "twelve_monthly_price_details";
    private static final String KEY_PURCHASE_PRICE = "purchase_price";
    private static final String KEY_PURCHASED_DETAIL = "purchased_detail";
    private static final String KEY_REWARD_TIME = "reward_time";
    private static final String KEY_STICKER_FREE_IDS = "sticker_free_id_list";
    private static final String KEY_APP_USE_DATE = "app_use_date";
    private static final String KEY_FIRST_TIME = "is_first_time";
    private static final String KEY_LOGGED_IN = "is_logged_in";

    private static SessionManager instance;
    private SharedPreferences prefs;

    /**
     * Lazy and synchronized, so concurrent first calls still share one instance; that instance has
     * no prefs until init runs.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Using the application context keeps the singleton from holding an Activity; a second
        // init rebinds to the same file.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("SessionManager.init(Context) was not called");
        }
        return prefs;
    }

    private void putString(String key, String value) {
        // apply() reports no failure, and a later read in the same process already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** Bearer token of the main API; "" until a guest login stored one. */
    public String getSessionToken() {
        return prefs().getString(KEY_SESSION_TOKEN, "");
    }

    public void setSessionToken(String sessionToken) {
        // Only the event is logged, not the token value.
        Log.i(TAG, "setSessionToken");
        putString(KEY_SESSION_TOKEN, sessionToken);
    }

    /** True only after the billing flow recorded a purchase. */
    public boolean isAdFreePurchased() {
        return prefs().getBoolean(KEY_AD_FREE_PURCHASED, false);
    }

    public void setAdFreePurchased(boolean adFreePurchased) {
        putBoolean(KEY_AD_FREE_PURCHASED, adFreePurchased);
    }

    /** Whether push notifications are wanted; on by default. */
    public boolean isOpenNotification() {
        return prefs().getBoolean(KEY_OPEN_NOTIFICATION, true);
    }

    public void setOpenNotification(boolean openNotification) {
        putBoolean(KEY_OPEN_NOTIFICATION, openNotification);
    }

    /** The server's last_sync_time of the category list; "0" before the first sync. */
    public String getCategoryLastSyncDate() {
        return prefs().getString(KEY_CATEGORY_LAST_SYNC, "0");
    }

    public void setCategoryLastSyncDate(String lastSyncDate) {
        putString(KEY_CATEGORY_LAST_SYNC, lastSyncDate);
    }

    public int getFeedbackCounterHome() {
        // Counters start at 0 and are stored exactly as given; the caller does any counting or
        // resetting.
        return prefs().getInt(KEY_FEEDBACK_COUNTER_HOME, 0);
    }

    public void setFeedbackCounterHome(int counter) {
        putInt(KEY_FEEDBACK_COUNTER_HOME, counter);
    }

    public int getFeedbackCounterShare() {
        return prefs().getInt(KEY_FEEDBACK_COUNTER_SHARE, 0);
    }

    public void setFeedbackCounterShare(int counter) {
        putInt(KEY_FEEDBACK_COUNTER_SHARE, counter);
    }

    public boolean isFeedbackGiven() {
        return prefs().getBoolean(KEY_FEEDBACK_GIVEN, false);
    }

    public void setFeedbackGiven(boolean feedbackGiven) {
        putBoolean(KEY_FEEDBACK_GIVEN, feedbackGiven);
    }

    public boolean isFontTipShown() {
        return prefs().getBoolean(KEY_FONT_TIP_SHOWN, false);
    }

    public void setFontTipShown(boolean fontTipShown) {
        putBoolean(KEY_FONT_TIP_SHOWN, fontTipShown);
    }

    /** Gson JSON of the monthly SkuDetails; "" when not fetched yet. */
    public String getMonthlyPriceDetails() {
        return prefs().getString(KEY_MONTHLY_PRICE, "");
    }

    public void setMonthlyPriceDetails(String json) {
        putString(KEY_MONTHLY_PRICE, json);
    }

    public String getSixMonthlyPriceDetails() {
        return prefs().getString(KEY_SIX_MONTHLY_PRICE, "");
    }

    public void setSixMonthlyPriceDetails(String json) {
        putString(KEY_SIX_MONTHLY_PRICE, json);
    }

    public String getTwelveMonthlyPriceDetails() {
        return prefs().getString(KEY_TWELVE_MONTHLY_PRICE, "");
    }

    public void setTwelveMonthlyPriceDetails(String json) {
        putString(KEY_TWELVE_MONTHLY_PRICE, json);
    }

    public String getPurchasePrice() {
        return prefs().getString(KEY_PURCHASE_PRICE, "");
    }

    public void setPurchasePrice(String price) {
        putString(KEY_PURCHASE_PRICE, price);
    }

    /** Gson JSON of the last Purchase; "" when cleared. */
    public String getPurchasedDetail() {
        return prefs().getString(KEY_PURCHASED_DETAIL, "");
    }

    public void setPurchasedDetail(String json) {
        putString(KEY_PURCHASED_DETAIL, json);
    }

    /** Day of the last rewarded unlock in AppUtils2.dateFormat; "0" means never. */
    public String getRewardTime() {
        return prefs().getString(KEY_REWARD_TIME, "0");
    }

    public void setRewardTime(String rewardTime) {
        putString(KEY_REWARD_TIME, rewardTime);
    }

    /** Ids of stickers and backgrounds unlocked by a rewarded ad; empty array when none. */
    public String[] getStickerFreeIdList() {
        // An empty stored string maps to an empty array because "".split(",") would return one
        // empty id.
        String ids = prefs().getString(KEY_STICKER_FREE_IDS, "");
        if (ids.isEmpty()) {
            return new String[0];
        }
        // Ids are split on commas, so an id that contains a comma would come back as two; "12,7"
        // reads as ["12", "7"].
        return ids.split(",");
    }

    public void addStickerIdToFreeList(String id) {
        // Null and empty ids are ignored, and an id already in the list is not added again.
        if (id == null || id.isEmpty()) {
            return;
        }
        for (String existing : getStickerFreeIdList()) {
            if (existing.equals(id)) {
                return;
            }
        }
        String ids = prefs().getString(KEY_STICKER_FREE_IDS, "");
        // Appends with a comma unless the list is empty: "" then "12" gives "12", then "7" gives
        // "12,7", and adding "12" again leaves it unchanged.
        putString(KEY_STICKER_FREE_IDS, ids.isEmpty() ? id : ids + "," + id);
    }

    /** Last launch of the app (SplashActivity), "yyyy-MM-dd HH:mm:ss"; "" before it was recorded. */
    public String getAppUseDate() {
        return prefs().getString(KEY_APP_USE_DATE, "");
    }

    public void setAppUseDate(String appUseDate) {
        putString(KEY_APP_USE_DATE, appUseDate);
    }

    public boolean isFirstTime() {
        // Defaults to true, so a fresh install or cleared data counts as a first run until
        // setFirstTime(false).
        return prefs().getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        putBoolean(KEY_FIRST_TIME, firstTime);
    }

    public boolean isLoggedIn() {
        return prefs().getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }
}
