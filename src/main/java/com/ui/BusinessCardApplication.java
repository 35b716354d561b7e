/*
 * Application entry point that runs once per process before any activity. It loads a native
 * library whose JNI getters supply server names and URLs, which are copied into static
 * ServerConfig fields. It then sets app-wide static prefixes and sub-category ids from string
 * resources and initializes the database, session, network, download, ads, push-notification,
 * crash-reporting, sync, font and shape singletons in a fixed order. Later steps read state set by
 * earlier ones, such as the session token and the notification preference.
 */
package com.ui;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.digitalvideobusinesscardmakes.R;

import unnamed.AdsManager;
import unnamed.ApiConfig;
import unnamed.AdvertiseCacheManager;
import io.fabric.sdk.android.Fabric;
import unnamed.AppSettings;
import unnamed.AppStartup;
import android.app.Application;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import unnamed.DatabaseHelper;
import com.downloader.PRDownloader;
import unnamed.FileStorage;
import unnamed.FontConfigManager;
import unnamed.NetworkUtils;
import unnamed.RewardedAdHandler;
import unnamed.ServerConfig;
import unnamed.SessionManager;
import unnamed.ShapeConfigManager;
import unnamed.SyncManager;
import com.onesignal.OneSignal;

public class BusinessCardApplication extends Application {

    static {
        // The static block loads the library when the class is loaded, before any native getter
        // below can be called; without it those calls would throw UnsatisfiedLinkError.
        System.loadLibrary("server_config");
    }

    /**
     * Defaults only; onCreate overwrites appName, both prefixes and the three ids from resources.
     */
    public static String imagePrefix = "AllImages", appName = "All", audioPrefix = "All", mediaCategory = "All";
    public static int bgSubCatId = 100, stickerSubCatId = 95, frameSubCatId = 98;
    public static String cropMode = "CROP", trimMode="TRIM";
    /**
     * Holds the SyncManager that loads offline catalogs and starts syncing in onCreate.
     */
    private SyncManager adHelper;
    /**
     * Process-wide flag changed only through activateSession and deactivateSession. It is not
     * persisted, so it resets to false whenever the process restarts.
     */
    private static boolean sessionActive = false;
    private AdvertiseCacheManager configHelper;

    @Override
    public void onCreate() {
            super.onCreate();
            AppStartup.init(this);
        new FileStorage(this);

        // Access from JNI
        String service_name = getServiceName();
        String base_url = getBaseUrl();
        String image_bucket_name = getImageBucketName();
        String video_bucket_name = getVideoBucketName();
        String adv_base_url = getAdvBaseUrl();
        String tutorial_video_url= getTutorialVideoUrl();
        String privacy_policy_url = getPrivacyPolicyUrl();
        String stock_thumbnail_url = getStockThumbnailUrl();

        // Save to a static or shared variable for later use
        ServerConfig.serviceName = service_name;
        // The base URL is built by concatenating the native service name with the native base
        // path.
        ServerConfig.baseUrl = ServerConfig.serviceName + base_url;
        ServerConfig.imageBucketName = image_bucket_name;
        ServerConfig.videoBucketName = video_bucket_name;
        ServerConfig.advBaseUrl = adv_base_url;
        ServerConfig.tutorialVideoUrl = tutorial_video_url;
        ServerConfig.privacyPolicyUrl = privacy_policy_url;
        ServerConfig.stockThumbnailUrl = stock_thumbnail_url;

        Log.i("BusinessCardApplication", "onCreate: \n Service_Name : " + ServerConfig.serviceName + "\n Base_Url : " + ServerConfig.baseUrl
                + "\n Image_Bucket_Name : " + ServerConfig.imageBucketName + "\n Video_Bucket_Name : " + ServerConfig.videoBucketName + "\n Adv_Base_Url : " + ServerConfig.advBaseUrl + "\n Tutorial_Video_Url : " + ServerConfig.tutorialVideoUrl);

        Log.i("BusinessCardApplication", "onCreate()");
        // All whitespace is stripped from the app name: "My App" becomes "MyApp", giving
        // audioPrefix "MyApp_Audio" and imagePrefix "MyApp_".
        appName = getString(R.string.app_name).replaceAll("\\s+", "");
        audioPrefix = appName + "_Audio";
        imagePrefix = appName + "_";
        // Integer.parseInt throws NumberFormatException if the resource string is not a plain
        // integer, which would stop onCreate and the app launch.
        bgSubCatId = Integer.parseInt(getString(com.digitalvideobusinesscardmakes.R.string.bg_sub_cat_id));
        stickerSubCatId = Integer.parseInt(getString(com.digitalvideobusinesscardmakes.R.string.sticker_sub_cat_id));
        frameSubCatId = Integer.parseInt(getString(com.digitalvideobusinesscardmakes.R.string.frame_sub_cat_id));
        // init2 must receive the context before getInstance is called on the next line.
        DatabaseHelper.init2(getApplicationContext());
        DatabaseHelper.getInstance();
        // SessionManager is initialized here because the notification preference and the session
        // token are read from it further down.
        SessionManager.getInstance().init(getApplicationContext());
        NetworkUtils.init(getApplicationContext());
        RewardedAdHandler.getInstance().init(this);
        PRDownloader.initialize(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        MobileAds.initialize(this, getString(com.digitalvideobusinesscardmakes.R.string.ad_mob_app_id));

        // initializing notifications
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // Applies the user's stored notification choice right after OneSignal initializes, so the
        // push subscription matches the session setting.
        if (SessionManager.getInstance().isOpenNotification()) {
            OneSignal.setSubscription(true);
        } else {
            OneSignal.setSubscription(false);
        }

        Fabric.with(this, new Crashlytics());

        configHelper = new AdvertiseCacheManager(this);
        adHelper = new SyncManager(this);
        adHelper.addOfflineCatalogs();
        // addOfflineCatalogs runs before startSync on the same SyncManager instance.
        adHelper.startSync(1);


        AdsManager.getInstance().init(getApplicationContext());
        // The app id comes from a string resource and is set before startSyncing is chained.
        AdsManager.getInstance()
                .setAppId(Integer.parseInt(getString(com.digitalvideobusinesscardmakes.R.string.adv_cat_id)))
                .startSyncing();

        AdsManager.getInstance()
                .setToolbarTextColor(ContextCompat.getColor(getApplicationContext(), com.digitalvideobusinesscardmakes.R.color.textColor))
                .setTitleFontPath(com.digitalvideobusinesscardmakes.R.font.cooper_black);


        /*Font*/
        /* Initialize the FontConfigManager with this application as the context */
        FontConfigManager.getInstance().init(this);

        // A second FileStorage instance supplies the files directory path shared by the font and
        // shape managers.
        FileStorage fileStorage = new FileStorage(this);
        FontConfigManager.getInstance()
                .setAppFilesDir(fileStorage.getFilesDirPath())
                .setGuestLoginUrl(ApiConfig.guestLoginUrl)
                .setFontCatalogUrl(ApiConfig.catalogsByTypeWebpUrl)
                .setFontsByCatalogIdUrl(ApiConfig.allFontsByCatalogIdUrl)
                .setCorruptedFontListUrl(ApiConfig.corruptedFontListUrl)
                .setSubCategoryId(Integer.valueOf(getString(com.digitalvideobusinesscardmakes.R.string.font_sub_cat_id)))
                .setPullToRefreshEnabled(false)
                .setToolbarTitleColor(-1)
                .setBackIconResId(com.digitalvideobusinesscardmakes.R.drawable.ic_back_white)
                .setApiToken(SessionManager.getInstance().getSessionToken())
                .setToolbarTitleResId(com.digitalvideobusinesscardmakes.R.string.font)
                .refreshFontCatalog();

        /*Font*/

        /*Shape*/
        ShapeConfigManager.getInstance()
                .initialize(this);

        // Shape settings are applied after initialize(this) on the same singleton.
        ShapeConfigManager.getInstance()
                .setStoragePath(fileStorage.getFilesDirPath())
                .setGuestLoginUrl(ApiConfig.guestLoginUrl)
                .setShapeListUrl(ApiConfig.contentByCatalogIdUrl)
                .setPatternListUrl(ApiConfig.imagesByCatalogIdAltUrl)
                .setShapeSubCategoryId(Integer.valueOf(getString(com.digitalvideobusinesscardmakes.R.string.cshape_shape_sub_cat_id)))
                .setPatternCategoryId(Integer.valueOf(getString(com.digitalvideobusinesscardmakes.R.string.cshape_pattern_cat_id)));
        /*Shape*/
        AppSettings.getInstance().init(getApplicationContext());
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void activateSession() {
        sessionActive = true;
    }

    public static void deactivateSession() {
        sessionActive = false;
    }

    /**
     * Each getter below is implemented in the native library loaded by the static block and is
     * only called from onCreate.
     */
    public native String getServiceName();
    public native String getBaseUrl();
    public native String getImageBucketName();
    public native String getVideoBucketName();
    public native String getAdvBaseUrl();
    public native String getTutorialVideoUrl();
    public native String getPrivacyPolicyUrl();
    public native String getStockThumbnailUrl();
}
