/*
 * Keeps one process-wide store of configuration and session values, reached through getInstance,
 * that other classes read and write, such as the pro flag checked before ads load. Setters return
 * the same instance so calls can be chained. init stores the context and then starts the Mobile
 * Ads SDK, RewardSessionManager, VolleyQueue and NetworkUtils in that order.
 */
package unnamed;

import android.content.Context;
import com.google.android.gms.ads.MobileAds;

public class AppSettings {
    private Context context;
    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static AppSettings instance;

    private String clientId = "";
    private String apiKey = "";
    private String secret = "";
    private String baseUrl = "";
    private String deviceId = "";
    private String token = "";
    private String locale = "";

    /**
     * Starts false, so ads are requested until setPurchasedPro(true) is called.
     */
    private boolean purchasedPro = false;
    private int adCount = 0;
    private int pageIndex = 0;

    /**
     * Defaults to 1001 until setRequestCode replaces it.
     */
    private int requestCode = 1001;

    /**
     * Held for other classes to fetch; null until setCallback is called.
     */
    private SessionListener callback = null;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * RewardSessionManager only has its preferences after its own init, which runs here, so this
     * must be called before any reward getter or setter.
     */
    public void init(Context ctx) {

        this.context = ctx;

        // <-- ADS INITIALIZER -->
        MobileAds.initialize(context);

        // <-- Session manager init -->
        RewardSessionManager.getInstance().init(ctx);

        VolleyQueue.init(context);
        NetworkUtils.init(context);
    }

    public String getClientId() {
        return clientId;
    }

    public AppSettings setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public AppSettings setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public AppSettings setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public int getAdCount() {
        return adCount;
    }

    public AppSettings setAdCount(int adCount) {
        this.adCount = adCount;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public AppSettings setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public boolean isPurchasedPro() {
        return purchasedPro;
    }

    public AppSettings setPurchasedPro(boolean purchasedPro) {
        this.purchasedPro = purchasedPro;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public AppSettings setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getToken() {
        return token;
    }

    public AppSettings setToken(String token) {
        this.token = token;
        return this;
    }

    public String getLocale() {
        return locale;
    }

    public AppSettings setLocale(String locale) {
        // Null becomes an empty string, so getLocale never returns null.
        if (locale == null) {
            this.locale = "";
        } else {
            this.locale = locale;
        }
        return this;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public AppSettings setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public AppSettings setCallback(SessionListener sessionListener) {
        this.callback = sessionListener;
        return this;
    }

    public SessionListener getCallback() {
        return this.callback;
    }
}
