/*
 * Process-wide singleton, created on the first getInstance call, that wires up the ad library and
 * reports ad clicks. init must run first: it stores the context and creates the repository and
 * sync manager that getAdvertise, startSyncing and trackAppInstall depend on. The chained setters
 * collect toolbar settings and the app id. openMainActivity starts a sync and then passes those
 * settings as extras to the main ads screen. trackAppInstall sends an uncached POST to the
 * analytics endpoint and skips the request entirely in debuggable builds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrono.obinhouseads.ui.activity.ObAdsMainActivity;

import java.util.ArrayList;

public class AdsManager {
  private int toolbarTextColor = 0;
  /**
   * No setter changes this title; it is always sent as the PARAM_TOOLBAR_TITLE extra.
   */
  private String toolbarTitle = "App Store";
  private int titleFontPath = 0;

  private int appId = 0;

  private Context context;
  private AdvertiseDao2 repository;
  private AdvertiseSyncManager syncer;

  private static AdsManager instance;

  public static AdsManager getInstance() {
    if (instance == null) {
      instance = new AdsManager();
    }

    return instance;
  }

  public void init(Context context) {
    this.context = context;

    // The shared helpers are initialised with the same context before the DAO and sync manager are
    // built.
    SessionManager2.getInstance().init(context);

    VolleyQueue.getInstance(context);
    NetworkUtils.init(context);

    AdsDatabaseHelper.init(context);
    AdsDatabaseHelper.getInstance();

    repository = new AdvertiseDao2(context);
    syncer = new AdvertiseSyncManager(context);
  }

  public AdsManager setToolbarTextColor(int textColor) {
    this.toolbarTextColor = textColor;
    return this;
  }

  public AdsManager setTitleFontPath(int fontPath) {
    this.titleFontPath = fontPath;
    return this;
  }

  public AdsManager setAppId(int appId) {
    this.appId = appId;
    // Also stored in SessionManager2, which is where trackAppInstall reads the app id from.
    SessionManager2.getInstance().setAppId(appId);
    return this;
  }

  public void openMainActivity(Activity activity) {
    // Syncing is started before the screen opens. If init was never called, syncer is null and
    // this step does nothing.
    startSyncing();

    try {
      Intent intent = new Intent();
      intent.putExtra("PARAM_TOOLBAR_TEXT_COLOR", toolbarTextColor);
      intent.putExtra("PARAM_TOOLBAR_TITLE", toolbarTitle);
      intent.putExtra("PARAM_TITLE_FONT_PATH", titleFontPath);
      intent.putExtra("PARAM_APP_ID", appId);

      intent.setClass(activity, ObAdsMainActivity.class);
      activity.startActivity(intent);
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public void startSyncing() {
    Log.i("ObAdsManager", "startSyncing: ");
    // Images are cached before the ads are synced.
    if (syncer != null) {
      syncer.cacheAllImages();
      syncer.syncAdvertises();
    }
  }

  public ArrayList<AppAd> getAdvertise() {
    Log.i("ObAdsManager", "getAdvertise: ");
    return repository.getCacheAdvertises();
  }

  public void trackAppInstall(int advertiseId, int catId, boolean isAppStore) {
    // Tests the FLAG_DEBUGGABLE bit of the app's flags; debuggable builds log the check and return
    // before any request is built.
    boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

    if (isDebuggable) {
      Log.i("ObAdsManager", String.format("AppInstallAnalytics: isDebuggable : %s", "DEBUG"));
      return;
    } else {
      Log.i("ObAdsManager", String.format("AppInstallAnalytics: isDebuggable : %s", "RELEASE"));
    }

    AdsInfo advertiseRequest = new AdsInfo();
    advertiseRequest.setAppId(SessionManager2.getInstance().getAppId());
    advertiseRequest.setAdsId(advertiseId);
    advertiseRequest.setAdsFormatId(catId);
    // The boolean is sent as 1 or 0.
    advertiseRequest.setIsAppStore(isAppStore ? 1 : 0);
    String strReq = new Gson().toJson(advertiseRequest, AdsInfo.class);

    Log.i("ObAdsManager", "API_TO_CALL: " + ServerConfig.advBaseUrl + "addAnalyticsForAppInstallByAdvertise" + "\t" + "Request: \n" + strReq);
    GsonRequest<BaseResponse> jsonObjReq = new GsonRequest<BaseResponse>(Request.Method.POST,
            ServerConfig.advBaseUrl + "addAnalyticsForAppInstallByAdvertise", strReq,
            BaseResponse.class, null,
            new Response.Listener<BaseResponse>() {
              @Override
              public void onResponse(BaseResponse response) {
                Log.i("ObAdsManager", "onResponse: " + response);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                Log.e("ObAdsManager", "doGuestLoginRequest Response:" + error.getMessage());
              }
            });

    // The stored context is usually not an Activity, and isActivityAlive returns true for those,
    // so the request is queued.
    if (AdsUtils.isActivityAlive(context)) {
      // set request should not cached
      jsonObjReq.setShouldCache(false);

      // Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions
      jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig.timeoutMillis.intValue(), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // Adding request to volley request queue
      VolleyQueue.getInstance(context).addToRequestQueue(jsonObjReq);
    }
  }
}
