/*
 * Shows a pull-to-refresh grid of font catalogs fetched from a JSON POST endpoint and, when one is
 * tapped, downloads all font files of that catalog into a per-catalog folder, then records the
 * catalog in a JSON list kept by FontSessionManager. Requests go through Volley with a bearer
 * token from FontConfigManager; a missing token or a 400 reply triggers a guest login that stores
 * a new token and re-runs the failed request, chosen by an integer code. A download run starts in
 * downloadFontFamily, which fetches the font list, starts one file task per font in
 * startDownloads, and counts results in onDownloadFinished until all are processed. Progress is
 * shown either through the inherited progress display or an ad dialog, and isDownloading blocks
 * new taps until hideDownloadDialog clears it. The network and download result callbacks first
 * check that the host is alive and the fragment attached, since views are released on destroy.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.obfontpicker.ui.view.ObFontAutofitRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import com.downloader.PRDownloader;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.downloader.OnStartOrResumeListener;
import com.downloader.OnPauseListener;
import com.downloader.OnCancelListener;
import com.arasthel.asyncjob.AsyncJob;

/**
 * Implements ItemActionListener so the adapter's item taps arrive in onItemAction; the adapter
 * gets this listener in setupAdapter and loses it in releaseViews.
 */
public class FreeFontFragment extends ProgressFragment implements ItemActionListener {

    public static String TAG = "ObFontFreeFragment";

    private RelativeLayout rootLayout, errorView, emptyView;
    private SwipeRefreshLayout refreshLayout;
    private ObFontAutofitRecyclerView fontRecyclerView;
    private Activity hostActivity;
    private ProgressBar errorProgressBar, downloadProgressBar;
    private TextView progressText;
    private FontCategoryAdapter fontAdapter;
    private FontFamily selectedFamily;
    private ArrayList<FontFamily> fontFamilies = new ArrayList<>();
    private AdManager nativeAdHelper;
    private FileStorage fileHelper;
    private Gson gson;
    /**
     * completedFiles counts successful files of the current run, processedFiles counts all
     * finished ones whether they succeeded or not, and totalFiles is the run size; a run is over
     * when processedFiles reaches totalFiles. isFree is sent as-is in the catalog request.
     */
    private int completedFiles = 0, totalFiles = 0, processedFiles = 0, isFree = 0;
    private AlertDialog downloadDialog;
    /**
     * Last seen value of isFontCacheEnabled(); onResume compares against it so the grid is redrawn
     * only when the flag changes.
     */
    private boolean lastPremium = false;

    /**
     * Font entries of the catalog being downloaded, copied in startDownloads; buildFontFileList
     * later rewrites their URLs to local file URIs.
     */
    private ArrayList<Font> fontFiles = new ArrayList<>();

    /**
     * File URIs of fonts moved out of the font cache folder during the current run;
     * updateFontFamilyJson removes matching entries from the saved catalog with id 17122018.
     */
    private ArrayList<String> movedUrls = new ArrayList<>();
    /**
     * Highest overall percent shown so far in the run; updateProgress only moves the display
     * forward past it.
     */
    private int downloadPercent = 0;
    /**
     * True from beginDownload until hideDownloadDialog; while set, onItemAction ignores taps, so a
     * run that never reaches hideDownloadDialog leaves taps blocked.
     */
    private boolean isDownloading = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers are built from hostActivity, so onAttach must have run before this.
        nativeAdHelper = new AdManager(hostActivity);
        fileHelper = new FileStorage(hostActivity);
        gson = new Gson();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all grid items when isFontCacheEnabled() differs from the value seen on the last
        // resume, e.g. false then true; repeated resumes with the same value do nothing.
        if (lastPremium != FontConfigManager.getInstance().isFontCacheEnabled()) {
            lastPremium = FontConfigManager.getInstance().isFontCacheEnabled();
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_font_category_fragment, container, false);
        rootLayout = view.findViewById(R.id.rootView);

        refreshLayout = view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is enabled only when getPullToRefreshEnabled() returns true.
        refreshLayout.setEnabled(FontConfigManager.getInstance().getPullToRefreshEnabled());

        fontRecyclerView = view.findViewById(R.id.listAllFont);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);

        TextView labelError = view.findViewById(R.id.labelError);
        // The error label's format string gets the app name as its argument.
        String errorMsg = String.format(getString(R.string.ob_font_err_error_list), getString(R.string.app_name));
        labelError.setText(errorMsg);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(hostActivity, R.color.obFontColorStart),
                ContextCompat.getColor(hostActivity, R.color.colorAccent),
                ContextCompat.getColor(hostActivity, R.color.obFontColorEnd));
        // Pulling down reloads the catalog list; addFontFamilies skips catalogs already shown, so
        // a refresh only appends new ones.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFontFamilies();
            }
        });
        // Tapping the error view shows its spinner and retries the fetch.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorProgressBar.setVisibility(View.VISIBLE);
                fetchFontFamilies();
            }
        });

        // The adapter must exist before the fetch, because the response callback notifies it of
        // inserted items.
        setupAdapter();

        // Fetch font families from API
        fetchFontFamilies();
    }

    private void setupAdapter() {
        // The adapter is given the fontFamilies list itself, so items added to that list appear
        // after a notify call.
        fontAdapter = new FontCategoryAdapter(hostActivity, new GlideImageLoader(hostActivity.getApplicationContext()), fontFamilies);
        fontAdapter.setListener(this);
        fontRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * Posts the subcategory id and free flag to the catalog URL and merges the returned families
     * into the grid. Without a stored token it runs a guest login with code 1, which calls this
     * method again once a token is saved.
     */
    private void fetchFontFamilies() {
        final String baseUrl = FontConfigManager.getInstance().getFontCatalogUrl();
        final String authToken = FontConfigManager.getInstance().getApiToken();

        if (authToken == null || authToken.length() == 0) {
            loginThenRetry(1, 0);
            return;
        }

        final CatalogSync request = new CatalogSync();
        request.setSubCategoryId(FontConfigManager.getInstance().getSubCategoryId());
        request.setIsFree(isFree);

        // gson is recreated when clearState has set it to null.
        if (gson == null) gson = new Gson();
        final String jsonRequest = gson.toJson(request, CatalogSync.class);
        Log.i(TAG, "API_TO_CALL: " + baseUrl + "\tRequest: \n" + jsonRequest);

        // The refresh spinner stays on until a response or error callback turns it off.
        showRefreshing();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        GsonRequest<FontFamilyResponse> mGsonRequest = new GsonRequest<>(Request.Method.POST,
                baseUrl, jsonRequest, FontFamilyResponse.class, headers, new Response.Listener<FontFamilyResponse>() {
            @Override
            public void onResponse(FontFamilyResponse response) {
                hideRefreshing();
                if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                    return;
                }
                // Only a non-empty family list is merged; new items are appended, so the inserted
                // range starts at the old size, e.g. 10 shown and 3 new gives
                // notifyItemRangeInserted(10, 3).
                if (response.getData() != null && response.getData().getFontFamily() != null && response.getData().getFontFamily().size() > 0) {
                    Log.i(TAG, "Data found");
                    int newItems = addFontFamilies(response.getData().getFontFamily());
                    if (newItems > 0) {
                        fontAdapter.notifyItemRangeInserted(fontFamilies.size() - newItems, newItems);
                        runLayoutAnimation();
                    }
                }
                // With a non-empty list both calls just hide the error, empty and spinner views;
                // with an empty list the empty view is shown instead.
                if (fontFamilies.size() > 0) {
                    showErrorView();
                    showEmptyView();
                } else {
                    Log.e(TAG, "Empty list");
                    if (fontFamilies.size() == 0) {
                        showEmptyView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Response:" + error.getMessage());
                if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                    return;
                }
                hideRefreshing();
                boolean retry = false;
                // ApiError carries an HTTP status; other Volley errors go to the generic message
                // branch.
                if (error instanceof ApiError) {
                    ApiError apiError = (ApiError) error;
                    Log.e(TAG, "Status Code: " + apiError.getCode());
                    switch (apiError.getCode()) {

                        // On 401 the error's cause is stored as the new token and the fetch is
                        // repeated; retry stays true so no error view is shown for this attempt.
                        case 401:
                            retry = true;
                            String tokenCause = apiError.getErrCause();
                            if (tokenCause != null && !tokenCause.isEmpty()) {
                                FontConfigManager.getInstance().setApiToken(tokenCause);
                                fetchFontFamilies();
                            }

                            break;

                        // On 400 a guest login is started with code 1, which re-runs this fetch
                        // once a token is saved; the error view is shown meanwhile.
                        case 400:
                            retry = false;
                            loginThenRetry(1, 0);

                            break;
                    }
                    // Any status code other than 401 also lands here, since retry starts false.
                    if (!retry) {
                        Log.e(TAG, "getAllBgImageRequest Response:" + apiError.getMessage());
                        showErrorView();
                    }
                } else {

                    String msg = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    Log.e(TAG, "getAllBgImageRequest Response:" + msg);
                    showErrorView();
                }
            }
        });
        // Checked again before queueing, so nothing is sent once the fragment is detached.
        if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
            return;
        }
        mGsonRequest.addParam("api_name", baseUrl);
        mGsonRequest.addParam("request_json", jsonRequest);
        // Caching stays on, but the existing entry is soft-expired first, so Volley may deliver
        // the cached reply and then refresh it from the network; the listener can then run twice,
        // which the duplicate check in addFontFamilies absorbs.
        mGsonRequest.setShouldCache(true);
        VolleyQueue.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(mGsonRequest.getCacheKey(), false);
        int socketTimeout = 60000;
        // 60 s timeout, one retry, and a backoff multiplier of 1.0 so the retry also waits 60 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        mGsonRequest.setRetryPolicy(policy);
        VolleyQueue.getInstance(hostActivity.getApplicationContext()).addToRequestQueue(mGsonRequest);
    }

    /**
     * Fetches a session token through a guest login with an empty JSON body and no headers, then
     * repeats the failed call: code 1 repeats fetchFontFamilies, code 2 repeats downloadFontFamily
     * for currentDownloadFontId, and any other code only stores the token.
     */
    private void loginThenRetry(final int failedRequestConstant, final int currentDownloadFontId) {
        final String loginUrl = FontConfigManager.getInstance().getGuestLoginUrl();
        String jsonRequest = "{}";
        Log.i(TAG, "API_TO_CALL: " + loginUrl + "\nRequest:" + "{}");
        HashMap<String, String> headers = null;
        GsonRequest<GuestLoginResponse2> mGsonRequest = new GsonRequest<GuestLoginResponse2>(Request.Method.POST, loginUrl, jsonRequest, GuestLoginResponse2.class, headers, new Response.Listener<GuestLoginResponse2>() {
            @Override
            public void onResponse(GuestLoginResponse2 response) {
                if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                    return;
                }
                // A reply without a token is dropped silently, leaving the current views as they
                // are.
                if (response == null || response.getResponse() == null || response.getResponse().getSessionToken() == null) {
                    return;
                }
                String token = response.getResponse().getSessionToken();
                if (token != null && token.length() > 0) {
                    // The token is stored and the failed request repeated only when a session
                    // listener is registered; without one the new token is discarded.
                    if (FontConfigManager.getInstance().getSessionListener() != null) {
                        // Store new token in config
                        FontConfigManager.getInstance().setApiToken(token);
                        FontConfigManager.getInstance().getSessionListener().onSessionTokenChanged(token);
                        switch (failedRequestConstant) {
                            case 1:
                                fetchFontFamilies();
                                break;

                            case 2:
                                downloadFontFamily(currentDownloadFontId);
                                break;
                        }
                    }
                } else {
                    // An empty token shows the error view instead of retrying.
                    showErrorView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                    return;
                }
                showErrorView();
                String msg = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                // The login error is also reported in a snackbar anchored to the grid.
                Snackbar.make(fontRecyclerView, msg, Snackbar.LENGTH_LONG).show();
            }
        });
        if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
            return;
        }
        // Login replies are never cached, so each call reaches the server.
        mGsonRequest.setShouldCache(false);
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        mGsonRequest.setRetryPolicy(policy);
        VolleyQueue.getInstance(hostActivity).addToRequestQueue(mGsonRequest);
    }


    /**
     * Appends each family whose catalog id is not among those present before the call, and returns
     * how many were added. Example: shown ids {3, 5} and response ids {5, 7} add only 7 and return
     * 1. Comparing against a copy taken at the start means two entries with the same new id in one
     * response are both added; null entries in the list are skipped.
     */
    private int addFontFamilies(ArrayList<FontFamily> response) {
        int itemCount = 0;
        ArrayList<FontFamily> copyFontFamilies = new ArrayList<>();
        copyFontFamilies.addAll(fontFamilies);

        Log.i(TAG, "CatalogDetailList size: " + fontFamilies.size());
        for (FontFamily newCatalog : response) {
            int catalogId = newCatalog.getCatalogId();
            boolean isFound = false;
            for (FontFamily catalog : copyFontFamilies) {
                if (catalog != null && catalog.getCatalogId() == catalogId) {
                    isFound = true;
                }
            }

            if (!isFound) {
                fontFamilies.add(newCatalog);
                ++itemCount;
            }
        }

        return itemCount;
    }

    /**
     * Replays the grid's layout animation so newly inserted items animate in.
     */
    private void runLayoutAnimation() {
        Log.i(TAG, " runLayoutAnimation ");
        final Context context = fontRecyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.ob_font_grid_list_animation);
        fontRecyclerView.setLayoutAnimation(controller);
        fontRecyclerView.scheduleLayoutAnimation();
    }


    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * The null checks cover callbacks that arrive after releaseViews cleared the views. With no
     * families the error view is shown and its spinner hidden; otherwise the error view, empty
     * view and spinner are all hidden.
     */
    private void showErrorView() {

        if (errorView == null || errorProgressBar == null || emptyView == null) {
            return;
        }

        if (fontFamilies == null || fontFamilies.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * With no families the empty view replaces the error view, leaving the spinner's visibility as
     * it was; otherwise all three are hidden.
     */
    private void showEmptyView() {

        if (errorView == null || errorProgressBar == null || emptyView == null) {
            return;
        }

        if (fontFamilies == null || fontFamilies.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a grid item tap: the tapped object is taken as a FontFamily, remembered in
     * selectedFamily for updateFontFamilyJson, and downloaded unless the saved list already has it
     * as a non-corrupted catalog. Taps during a run are only logged.
     */
    @Override
    public void onItemAction(int actionResId, Object obj) {

        if (!isDownloading) {
            // check for object
            if(obj != null){
                // update selected family
                selectedFamily = (FontFamily) obj;
                if (selectedFamily != null) {
                    if (!isCatalogInstalled(selectedFamily.getCatalogId())) {
                        // catalog not exist, download family
                        downloadFontFamily(selectedFamily.getCatalogId());
                    } else {
                        showSnackbar(R.string.ob_font_err_font_family_already_exist);
                    }
                }
            }

        } else {
            Log.e(TAG, "*****************  TASK IS RUNNING  *******************");
        }
    }

    /**
     * Posts the catalog id to the fonts-by-catalog URL and hands the returned font list to
     * startDownloads. It follows the same token rules as fetchFontFamilies, but with login code 2
     * so the download is repeated for the same id.
     */
    private void downloadFontFamily(final int currentDownloadFontId) {
        final String baseUrl = FontConfigManager.getInstance().getFontsByCatalogIdUrl();
        final String authToken = FontConfigManager.getInstance().getApiToken();

        if (authToken == null || authToken.length() == 0) {
            loginThenRetry(2, currentDownloadFontId);
            return;
        }

        final CatalogSync request = new CatalogSync();
        request.setCatalogId(currentDownloadFontId);
        if (gson == null) gson = new Gson();
        final String jsonRequest = gson.toJson(request, CatalogSync.class);
        Log.i(TAG, "API_TO_CALL: " + baseUrl + "\tRequest: \n" + jsonRequest);

        // Progress UI and isDownloading are set before the request, so a second tap is ignored
        // while the font list is fetched.
        beginDownload();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + authToken);
        GsonRequest<FontListResponse> mGsonRequest = new GsonRequest<>(Request.Method.POST,
                baseUrl, jsonRequest, FontListResponse.class, headers, new Response.Listener<FontListResponse>() {
            @Override
            public void onResponse(FontListResponse response) {
                // A detached fragment or an empty font list ends the run with the try-again
                // snackbar.
                if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                    hideDownloadDialog(true);
                    return;
                }
                if (response.getData() != null && response.getData().getFontList() != null && response.getData().getFontList().size() > 0) {
                    startDownloads(response.getData().getFontList());
                } else {
                    hideDownloadDialog(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Response:" + error.getMessage());
                if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                    return;
                }
                // The dialog is closed and isDownloading cleared before any retry; a retry opens
                // it again through beginDownload.
                hideDownloadDialog(true);
                boolean retry = false;
                if (error instanceof ApiError) {
                    ApiError apiError = (ApiError) error;
                    Log.e(TAG, "Status Code: " + apiError.getCode());
                    switch (apiError.getCode()) {
                        // On 401 the cause becomes the new token and the same catalog is requested
                        // again.
                        case 401:
                            retry = true;
                            String tokenCause = apiError.getErrCause();
                            if (tokenCause != null && !tokenCause.isEmpty()) {
                                FontConfigManager.getInstance().setApiToken(tokenCause);
                                downloadFontFamily(currentDownloadFontId);
                            }

                            break;
                        // On 400 a guest login runs with code 2, which repeats this download once
                        // a token is saved.
                        case 400:
                            retry = false;
                            loginThenRetry(2, currentDownloadFontId);
                            break;
                    }
                    // For 400 and any other non-401 code the error view and the server message are
                    // shown.
                    if (!retry) {
                        Log.e(TAG, "getAllBgImageRequest Response:" + apiError.getMessage());
                        showErrorView();
                        Snackbar.make(fontRecyclerView, apiError.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    String msg = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    Log.e(TAG, "getAllBgImageRequest Response:" + msg);
                    showErrorView();
                    Snackbar.make(fontRecyclerView, msg, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
            return;
        }
        mGsonRequest.setShouldCache(false);
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        mGsonRequest.setRetryPolicy(policy);
        VolleyQueue.getInstance(hostActivity.getApplicationContext()).addToRequestQueue(mGsonRequest);
    }


    /**
     * Starts a run's progress display at 0. The ad dialog is used only when isFontCacheEnabled()
     * is false, isDownloading() on the config is true and the advertise list is non-empty; any
     * other combination uses the inherited showProgress.
     */
    private void beginDownload() {
        isDownloading = true;
        downloadPercent = 0;

        if (FontConfigManager.getInstance().isFontCacheEnabled() || !FontConfigManager.getInstance().isDownloading() || FontConfigManager.getInstance().getAdvertiseList().size() == 0) {
            showProgress(getString(R.string.ob_font_downloading), "", 0);
        } else {
            // Load ad & show dialog
            showDownloadDialog();
        }
    }

    private void showDownloadDialog() {
        if (!AppUtils.isContextAlive(hostActivity)) {
            return;
        }
        try {
            // The dialog's progress bar and text are kept in fields so updateProgress can drive
            // them.
            View dialogView = getLayoutInflater().inflate(R.layout.ob_font_download_native_ad_dialog, null);
            FrameLayout adView = dialogView.findViewById(R.id.adView_F);
            downloadProgressBar = dialogView.findViewById(R.id.progressBar);
            progressText = dialogView.findViewById(R.id.txtProgress);

            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(hostActivity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(hostActivity);
            }
            if (nativeAdHelper != null) {
                // An ad is loaded into the dialog's frame only when the ad helper exists.
                nativeAdHelper.loadNativeAd(adView, R.string.ob_font_native_ad, 4, false);
            }

            // Not cancelable, so the dialog stays until hideDownloadDialog or releaseViews
            // dismisses it.
            builder.setCancelable(false);
            builder.setView(dialogView);

            downloadDialog = builder.create();
            downloadDialog.show();
        } catch (Throwable t) {
            // Any failure while building or showing the dialog is printed and the run continues
            // without it.
            t.printStackTrace();
        }
    }

    /**
     * Turns one file's percentage into an overall run percentage: (completedFiles + 1) times that
     * percentage, out of totalFiles × 100. Example: 4 files, 1 completed and a file at 50 % gives
     * (2 × 50 × 100) / 400 = 25. The value is shown only when it exceeds downloadPercent, so the
     * bar never moves back.
     */
    private void updateProgress(int percentage) {
        int totalProgress = totalFiles * 100;
        int currantProgress = (completedFiles + 1) * percentage;
        int finalPercentage = (currantProgress * 100) / totalProgress;

        Log.i(TAG, "updatePercentage: totalProgress : " + totalProgress + " currantProgress : " + currantProgress + " finalPercentage : " + finalPercentage + "percentage :" + percentage);

        if (finalPercentage > downloadPercent) {

            // Same display choice as beginDownload, plus a fallback to showProgress when the
            // dialog widgets are missing.
            if (FontConfigManager.getInstance().isFontCacheEnabled() || !FontConfigManager.getInstance().isDownloading() || FontConfigManager.getInstance().getAdvertiseList().size() == 0 || downloadProgressBar == null || progressText == null) {
                downloadPercent = finalPercentage;
                Log.i(TAG, "updatePercentage:finalPercentage " + finalPercentage);
                showProgress(getString(R.string.ob_font_downloading), "", finalPercentage);
            } else {

                downloadPercent = finalPercentage;
                downloadProgressBar.setProgress(finalPercentage);
                progressText.setText(finalPercentage + "%");
            }
        }
    }

    /**
     * Ends a run's UI: hides the inherited progress, dismisses the dialog if shown, optionally
     * shows the try-again snackbar, and clears isDownloading so taps are accepted again.
     */
    private void hideDownloadDialog(boolean isErr) {
        Log.e(TAG, "hideDownloadingProgressDialog: ");
        hideProgress();
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        if (isErr) showSnackbar(R.string.ob_font_err_try_again);
        isDownloading = false;
    }

    /**
     * The parameter shadows the field; its items are copied into this.fontFiles for
     * buildFontFileList. Counters and movedUrls are reset before the first file starts, because
     * completion handling compares against totalFiles. Each downloadFontFile call either finishes
     * at once or starts an asynchronous download, so results can arrive in any order.
     */
    private void startDownloads(ArrayList<Font> fontFiles) {

        if (this.fontFiles != null) {
            this.fontFiles.clear();
            this.fontFiles.addAll(fontFiles);
        }

        movedUrls.clear();
        completedFiles = 0;
        processedFiles = 0;
        totalFiles = fontFiles.size();
        for (final Font font : fontFiles) {
            downloadFontFile(font.getCatalogId(), font.getFontUrl(), font.getFontFile());
        }
    }

    /**
     * Places one font file at fontsDir/catalogId/fontFilename. An existing file counts as done, a
     * file found in the font cache folder is moved there, and otherwise it is downloaded with
     * PRDownloader; the outcome is reported to onDownloadFinished.
     */
    private void downloadFontFile(final int catalogId, String fontUrl, String fontFilename) {
        if (fileHelper == null) {
            return;
        }

        boolean isCreate;
        final String modUrl = AppUtils.encodeSpaces(fontUrl);

        final String folder = FontConfigManager.fontsDir + "/" + catalogId;

        // A name that resolves outside the catalog folder, or an empty one, counts as a failed
        // file instead of being written.
        if (!isInsideFolder(folder, fontFilename)) {
            Log.e(TAG, "Invalid font file name : " + fontFilename);
            onDownloadFinished(false);
            return;
        }

        isCreate = fileHelper.createDirectory(folder);
        boolean isFileExist = fileHelper.doesPathExist(folder + "/" + fontFilename);

        Log.e(TAG, "Font Cache Folder Path  : " + folder + " IS CREATE : " + isCreate);

        Log.e(TAG, "Font URL : " + modUrl);

        Log.e(TAG, "Font File Name : " + fontFilename);

        Log.e(TAG, "Saved File Exist ? " + isFileExist);
        // check for cached font
        if (!isFileExist) {
            // A copy in the cache folder is moved rather than downloaded; its cache URI is
            // recorded so updateFontFamilyJson can drop it from the catalog with id 17122018.
            if (fileHelper.fileExists(FontConfigManager.fontCacheDir) && fileHelper.doesPathExist(FontConfigManager.fontCacheDir + "/" + fontFilename)) {
                // move font from cache to fonts dir
                fileHelper.moveFile(FontConfigManager.fontCacheDir + "/" + fontFilename, folder + "/" + fontFilename);

                // font moved to selected catalog folder
                isFileExist = fileHelper.doesPathExist(folder + "/" + fontFilename);
                if (isFileExist) {
                    Log.e(TAG, "Moved File Exist ? " + isFileExist);
                    movedUrls.add(AppUtils.toFileUri(FontConfigManager.fontCacheDir + "/" + fontFilename));
                    // A moved file counts as fully progressed before finishing, e.g. the first of
                    // 2 files gives (1 × 100 × 100) / 200 = 50 %.
                    updateProgress(100);
                    onDownloadFinished(true);
                    return;
                } else {
                    // The move did not leave a file in place, so the code below downloads it
                    // instead.
                    Log.e(TAG, "Moved File Exist ? " + isFileExist);
                }
            }

            PRDownloader.download(modUrl, folder, fontFilename)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            Log.e(TAG, " PRDownloader onStartOrResume");
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                            Log.e(TAG, " PRDownloader onPause");
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            Log.e(TAG, " PRDownloader onCancel");
                        }
                    }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {
                    Log.e(TAG, " PRDownloader onProgress " + progress);
                    if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                        return;
                    }
                    // Bytes become a whole percent, e.g. 30,000 of 120,000 bytes gives 25.
                    int per = (int) ((progress.currentBytes * 100) / progress.totalBytes);
                    Log.i(TAG, "PRDownloader onProgress: per" + per);
                    updateProgress(per);
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    // When the fragment is detached the result is dropped and the counters do not
                    // advance.
                    if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                        return;
                    }
                    String fontUri = AppUtils.toFileUri(folder + "/" + fontFilename);
                    Log.i(TAG, "Font saved at:" + fontUri);
                    boolean isExist = fileHelper.doesPathExist(folder + "/" + fontFilename);
                    Log.e(TAG, "Saved File Exist ? " + isExist);
                    onDownloadFinished(true);
                }

                @Override
                public void onError(Error error) {
                    if (!AppUtils.isContextAlive(hostActivity) || !isAdded()) {
                        return;
                    }
                    // The failure is counted first; connection and server errors also get a
                    // specific snackbar, while other errors rely on the try-again snackbar shown
                    // when the last file finishes.
                    onDownloadFinished(false);
                    if (error.isConnectionError()) {
                        Log.e(TAG, "No internet connection");
                        showSnackbar(R.string.ob_font_err_internet);
                    } else if (error.isServerError()) {
                        Log.e(TAG, "We are unable to connect with server. Please try again !");
                        showSnackbar(R.string.ob_font_err_server);
                    }
                }
            });
        } else {
            // The file is already in the catalog folder, so it counts as fully progressed and
            // successful without network access.
            final String fontUri = AppUtils.toFileUri(folder + "/" + fontFilename);
            Log.e(TAG, " Font Already Exist " + fontUri);
            updateProgress(100);
            onDownloadFinished(true);
        }
    }


    /**
     * Accepts a file name only if its canonical path lies strictly inside the folder's canonical
     * path. Example: folder /f/5 with name ../6/a.ttf resolves to /f/6/a.ttf, which does not start
     * with /f/5/, so the result is false. Null or empty names, a name resolving to the folder
     * itself, and any IOException also give false.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        try {
            String basePath = new File(folder).getCanonicalPath();
            String targetPath = new File(folder, fileName).getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the saved catalog list JSON and returns true only for an entry with the same id that
     * is not flagged corrupted; a missing or empty saved list gives false, so the catalog is
     * downloaded.
     */
    private boolean isCatalogInstalled(int catId) {
        boolean isInstalled = false;
        FontFamilyResponse response = parseFontFamilyJson(FontSessionManager.getInstance().getFontListJson());

        if (response == null || response.getData() == null || response.getData().getFontFamily() == null || response.getData().getFontFamily().size() <= 0) {
            return false;
        }

        for (FontFamily catalog : response.getData().getFontFamily()) {
            if (catalog.getCatalogId() == catId) {
                if (!catalog.getCorruptedCatalog()) {
                    isInstalled = true;
                    break;
                }

            }
        }

        return isInstalled;
    }

    /**
     * Tallies one finished file. When successes reach totalFiles the saved list is updated and the
     * success snackbar shown, and updateFontFamilyJson closes the dialog afterwards. When all
     * files are processed but some failed, the run ends with the try-again snackbar; e.g. 3 files
     * with one failure end at completed 2, processed 3.
     */
    private void onDownloadFinished(boolean isSuccess) {
        if (isSuccess) {
            ++completedFiles;
            if (totalFiles == completedFiles) {
                Log.i(TAG, "FontFamily Downloading Completed.");
                updateFontFamilyJson();
                showSnackbar(R.string.ob_font_download_success);
            }
        }
        ++processedFiles;
        if (processedFiles == totalFiles && totalFiles != completedFiles) {
            hideDownloadDialog(true);
        }
    }

    /**
     * In the background, rewrites selectedFamily's font list to local file URIs, loads the saved
     * catalog list, removes moved cache fonts from the catalog with id 17122018 and drops that
     * catalog if it is left empty, then replaces or prepends selectedFamily and saves the list.
     * The finished callback closes the dialog without an error snackbar.
     */
    private void updateFontFamilyJson() {
        new AsyncJob.AsyncJobBuilder<Boolean>().doInBackground(new AsyncJob.AsyncAction<Boolean>() {
            @Override
            public Boolean doAsync() {
                // Nothing is changed when no family is selected or no font entries were copied;
                // the dialog is still closed afterwards.
                if (selectedFamily != null && fontFiles != null && fontFiles.size() > 0) {
                    selectedFamily.setFontList(buildFontFileList(selectedFamily.getCatalogId()));
                    // retrieve current list from session
                    FontFamilyResponse root = parseFontFamilyJson(FontSessionManager.getInstance().getFontListJson());

                    // Without a saved list there is nothing to merge into, so nothing is saved.
                    if (root == null || root.getData() == null || root.getData().getFontFamily() == null) {
                        return true;
                    }

                    try {

                        if (movedUrls != null && movedUrls.size() > 0) {
                            Log.i(TAG, "updateFontFamilyJson: moveFiles size :" + movedUrls.size());

                            for (FontFamily miscCatalog : root.getData().getFontFamily()) {

                                if (miscCatalog.getCatalogId() == 17122018) {
                                    Log.i(TAG, "updateFontFamilyJson: Is Misc Found :" + true);
                                    if (miscCatalog.getFontList() != null && miscCatalog.getFontList().size() > 0) {
                                        for (String movedUrl : movedUrls) {


                                            Log.i(TAG, "updateFontFamilyJson: moved url :" + movedUrl);
                                            // Each moved URI removes at most one matching entry,
                                            // breaking right after the removal so the shifted
                                            // indexes are not walked.
                                            for (int i = 0; i < miscCatalog.getFontList().size(); i++) {

                                                Log.i(TAG, "updateFontFamilyJson: Misc url :" + miscCatalog.getFontList().get(i).getFontUrl());

                                                if (miscCatalog.getFontList().get(i).getFontUrl().equals(movedUrl)) {
                                                    miscCatalog.getFontList().remove(i);
                                                    Log.i(TAG, "updateFontFamilyJson: " + "REMOVED MOVED FILES FROM JSON");
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                    break;
                                }
                            }

                            // Only the first catalog with that id is checked; it is removed only
                            // when its font list is now null or empty.
                            for (int i = 0; i < root.getData().getFontFamily().size(); i++) {
                                if (root.getData().getFontFamily().get(i).getCatalogId() == 17122018) {

                                    if (root.getData().getFontFamily().get(i).getFontList() == null || root.getData().getFontFamily().get(i).getFontList().size() == 0) {
                                        root.getData().getFontFamily().remove(i);
                                        Log.i(TAG, "updateFontFamilyJson: " + "MISC CATALOG REMOVED FROM JSON");
                                        break;
                                    }
                                    break;
                                }
                            }

                        }
                    } catch (Throwable t) {
                        // Errors while pruning are printed, and the selected catalog is still
                        // merged and saved below.
                        t.printStackTrace();
                    }

                    boolean isFound = false;
                    for (FontFamily cat : root.getData().getFontFamily()) {
                        // The matching saved entry is overwritten in place and marked not
                        // corrupted, so isCatalogInstalled will then report it as installed.
                        if (cat != null && cat.getCatalogId() != null && cat.getCatalogId().equals(selectedFamily.getCatalogId())) {
                            isFound = true;
                            // replace existing catalog entry
                            selectedFamily.setCorruptedCatalog(false);
                            cat.setAllValues(selectedFamily);
                            break;
                        }
                    }

                    // A catalog not yet saved is inserted at the front of the list.
                    if (!isFound) {
                        // new free catalog
                        root.getData().getFontFamily().add(0, selectedFamily);
                    }

                    saveFontFamilyJson(root);
                }

                return true;
            }
        }).doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                Log.i(TAG, "Result was: " + result);
                // The dialog is closed only if the host is still alive.
                if (AppUtils.isContextAlive(hostActivity)) {
                    hideDownloadDialog(false);
                }
            }
        }).create().start();

    }


    /**
     * Helper method to parse catalog response from json.
     */
    private FontFamilyResponse parseFontFamilyJson(String jsonString) {
        FontFamilyResponse response;
        if (gson == null) gson = new Gson();
        response = gson.fromJson(jsonString, FontFamilyResponse.class);
        return response;
    }

    /**
     * Helper method to save current catalog list as json for later use.
     */
    private void saveFontFamilyJson(FontFamilyResponse fontFamilyResponse) {
        if (gson == null) gson = new Gson();

        String jsonString = gson.toJson(fontFamilyResponse);
        // Stored in FontSessionManager, from which isCatalogInstalled and later updates read it
        // back.
        FontSessionManager.getInstance().setFontListJson(jsonString);
    }

    /**
     * Helper method to show snack bar to user.
     */
    private void showSnackbar(int messageResId) {
        try {
            // Skipped once the grid view is released or the host is gone; any other failure is
            // printed.
            if (fontRecyclerView != null && AppUtils.isContextAlive(hostActivity)) {
                Snackbar.make(fontRecyclerView, getString(messageResId), Snackbar.LENGTH_LONG).show();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Returns the copied font entries that have a non-empty URL, each with its URL replaced by the
     * file URI of fontsDir/catId/fontFile; the entries in fontFiles are themselves changed, not
     * copied.
     */
    private ArrayList<Font> buildFontFileList(int catId) {
        ArrayList<Font> newFontFiles = new ArrayList<>();
        for (Font item : fontFiles) {
            if (item.getFontUrl() != null && !item.getFontUrl().equals("")) {
                final String fontFile = item.getFontFile();
                String uri = AppUtils.toFileUri(FontConfigManager.fontsDir + "/" + catId + "/" + fontFile);
                item.setFontUrl(uri);
                newFontFiles.add(item);
            }
        }

        return newFontFiles;
    }

    @Override
    public void onDestroyView() {
        // Only view references are dropped here; download state stays until onDestroy or onDetach.
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        clearState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        // clearState runs from both onDestroy and onDetach; its null checks make the second call
        // harmless.
        clearState();
    }

    /**
     * Removes listeners and adapter links so the released views are not held by callbacks, and
     * dismisses any open download dialog.
     */
    private void releaseViews() {
        if (fontRecyclerView != null) {
            fontRecyclerView.setAdapter(null);
            fontRecyclerView = null;
        }
        if (fontAdapter != null) {
            fontAdapter.setListener(null);
            fontAdapter = null;
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout = null;
        }
        if (emptyView != null) {
            emptyView = null;
        }
        if (errorView != null) {
            errorView.setOnClickListener(null);
            errorView = null;
        }
        if (errorProgressBar != null) {
            errorProgressBar = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    private void clearState() {
        if (hostActivity != null) {
            hostActivity = null;
        }

        if (fileHelper != null) {
            fileHelper = null;
        }
        if (gson != null) {
            gson = null;
        }
        if (TAG != null) {
            TAG = null;
        }
        if (completedFiles != 0) {
            completedFiles = 0;
        }
        if (totalFiles != 0) {
            totalFiles = 0;
        }
        if (processedFiles != 0) {
            processedFiles = 0;
        }
        if (isFree != 0) {
            isFree = 0;
        }
        if (selectedFamily != null) {
            selectedFamily = null;
        }
        if (fontFiles != null) {
            fontFiles.clear();
            fontFiles = null;
        }
        if (movedUrls != null) {
            movedUrls.clear();
            movedUrls = null;
        }
        if (fontFamilies != null) {
            fontFamilies.clear();
            fontFamilies = null;
        }
    }
}
