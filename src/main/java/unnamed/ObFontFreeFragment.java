/*
 * Shows a grid of free font families fetched from a remote catalog and, when the user picks one
 * that is not yet installed, downloads each of its font files into a per-catalog folder and
 * records the family in a stored JSON list. loadFontFamilies posts the catalog request with a
 * bearer token; when no token exists or the server answers 400 it falls back to loginAsGuest,
 * which resumes the call that asked for it. A pick flows through onItemAction, loadFontList,
 * prepareDownloads, then downloadFont for each file, then onFileDownloaded, whose shared counters
 * decide when updateFontFamilyJson runs in the background and when the progress UI closes. The
 * isTaskRunning flag is set when download progress is shown and cleared on dismissal, so it blocks
 * a second pick while a batch is in flight.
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
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.obfontpicker.ui.view.ObFontAutofitRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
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
 * Registered as the adapter's item listener in setupAdapter, so taps on a family card arrive in
 * onItemAction.
 */
public class ObFontFreeFragment extends ProgressFragment implements ItemActionListener {

    private RelativeLayout rootLayout;
    private RelativeLayout errorView, emptyView;
    private ProgressBar errorProgressBar;

    /**
     * Created in setupAdapter over fontFamilyList and cleared in releaseViews; loadFontFamilies'
     * response handler calls notifyItemRangeInserted on it, so it must exist before the first
     * response arrives.
     */
    private FontCategoryAdapter fontAdapter;
    private ObFontAutofitRecyclerView fontRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onAttach and used as the context for requests, dialogs, colors and the file helper;
     * releaseResources sets it to null, and the network and download callbacks check it with
     * AppUtils.isContextAlive before touching the UI.
     */
    private Activity activity;
    /**
     * Built in onCreate, but releaseResources sets it to null, so every method that serializes or
     * parses JSON rebuilds it when it is null.
     */
    private Gson gson;
    public static String logTag = "ObFontFreeFragment";

    /**
     * The family whose files are being downloaded; updateFontFamilyJson reads it only after every
     * file of the batch has arrived, and isTaskRunning keeps onItemAction from replacing it
     * mid-batch.
     */
    private FontFamily selectedFontFamily;
    /**
     * Holds the fonts of the current batch, refilled by prepareDownloads; buildFontListForCatalog
     * later rewrites each entry's URL to its local file URI.
     */
    private ArrayList<Font> fontList = new ArrayList<>();
    /**
     * Shared by reference with fontAdapter; it only grows, through addNewFontFamilies, and its
     * size decides whether the error or empty view is shown.
     */
    private ArrayList<FontFamily> fontFamilyList = new ArrayList<>();
    private FileStorage fileHelper;
    /**
     * The three fields below belong to the ad dialog and stay null when plain progress is used
     * instead; updatePercentage checks them before writing progress there.
     */
    private ProgressBar downloadProgressBar;
    private TextView progressText;
    private AlertDialog downloadDialog;
    private AdManager adManager;

    /**
     * downloadedCount counts successful files, processedCount counts successes and failures
     * together, and totalFileCount is the batch size; prepareDownloads resets all three and
     * onFileDownloaded compares them.
     */
    private int downloadedCount = 0;
    private int totalFileCount = 0;
    private int processedCount = 0;
    /**
     * File URIs of fonts that were moved out of the shared cache folder during this batch;
     * updateFontFamilyJson drops the matching entries from the misc family's stored list.
     */
    private ArrayList<String> movedFilePaths = new ArrayList<>();

    /**
     * Sent as the isFree field of the catalog request body in loadFontFamilies.
     */
    private int isFree = 1;
    /**
     * Highest overall percentage already shown; updatePercentage only moves progress forward from
     * it, and showDownloadProgress resets it to 0 for each new batch.
     */
    private int lastPercentage = 0;
    /**
     * True from showDownloadProgress until dismissDownloadDialog; while true, onItemAction ignores
     * taps.
     */
    private boolean isTaskRunning = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity rather than the passed context; onAttach runs before onCreate,
        // so the helpers built there get a non-null activity.
        this.activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new AdManager(activity);
        fileHelper = new FileStorage(activity);
        gson = new Gson();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ob_font_category_fragment, container, false);
        rootLayout = view.findViewById(R.id.rootView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        FontConfigManager fontConfigManager = FontConfigManager.getInstance();
        // Pull-to-refresh is enabled only when getPullToRefreshEnabled() returns true.
        swipeRefreshLayout.setEnabled((fontConfigManager.getPullToRefreshEnabled()));
        fontRecyclerView = view.findViewById(R.id.listAllFont);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);
        TextView labelError = view.findViewById(R.id.labelError);
        // The error label text is a format string filled with the app name.
        String errMsg = String.format(getString(R.string.ob_font_err_error_list), getString(R.string.app_name));
        labelError.setText(errMsg);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are wired before setupAdapter and the first load, and setupAdapter must
        // precede loadFontFamilies because the response handler notifies fontAdapter.
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(activity, R.color.obFontColorStart),
                ContextCompat.getColor(activity, R.color.colorAccent),
                ContextCompat.getColor(activity, R.color.obFontColorEnd));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh refetches the catalog; families already in the list are kept
                // and only new catalog ids are appended.
                loadFontFamilies();
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the small spinner on the error view while the retry runs; updateErrorView
                // and updateEmptyView hide it again once the list has items.
                errorProgressBar.setVisibility(View.VISIBLE);
                loadFontFamilies();
            }
        });

        setupAdapter();
        loadFontFamilies();
    }


    /**
     * Binds the adapter to the grid using fontFamilyList itself, so later appends only need a
     * range notification, and registers this fragment for item taps.
     */
    private void setupAdapter() {
        fontAdapter = new FontCategoryAdapter(
                activity,
                new GlideImageLoader(activity.getApplicationContext()),
                fontFamilyList);
        fontAdapter.setListener(this);
        fontRecyclerView.setAdapter(fontAdapter);
    }


    /**
     * API call to fetch data from server
     */
    private void loadFontFamilies() {
        String url = FontConfigManager.getInstance().getFontCatalogUrl();
        String token = FontConfigManager.getInstance().getApiToken();
        // A missing or empty token skips the request and goes straight to guest login with action
        // 1, which calls this method again once a new token is stored.
        if (token != null && token.length() != 0) {

            CatalogSync catalogSync = new CatalogSync();
            catalogSync.setSubCategoryId(FontConfigManager.getInstance().getSubCategoryId());
            catalogSync.setIsFree(isFree);
            if (gson == null) {
                gson = new Gson();
            }
            // The body carries the configured sub-category id and isFree; the same JSON string is
            // also attached as a request parameter below.
            String json = gson.toJson(catalogSync, CatalogSync.class);

            Log.i(logTag, "API_TO_CALL: " + url + "\tRequest: \n" + json);

            // Turns the pull-to-refresh spinner on; onResponse always turns it off, while the
            // error handler does so only when the fragment is still added.
            showRefreshing();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            GsonRequest<FontFamilyResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, json, FontFamilyResponse.class, headers, new Response.Listener<FontFamilyResponse>() {
                @Override
                public void onResponse(FontFamilyResponse familyResponse) {
                    hideRefreshing();
                    // Skips all UI work when the activity is gone or the fragment has been
                    // removed.
                    if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                        //data found
                        if (familyResponse.getData() != null && familyResponse.getData().getFontFamily() != null && familyResponse.getData().getFontFamily().size() > 0) {
                            Log.i(logTag, "Data found");

                            // New families are appended at the end, so with 10 existing rows and 3
                            // new ones the insertion covers positions 10 to 12 before the grid
                            // animation replays.
                            int newItem = addNewFontFamilies(familyResponse.getData().getFontFamily());
                            if (newItem > 0) {
                                fontAdapter.notifyItemRangeInserted(fontFamilyList.size() - newItem, newItem);
                                runLayoutAnimation();
                            }
                        }

                        // With any families present both the error and empty views are hidden;
                        // with none the empty view is shown, even when the response had no data at
                        // all.
                        if (fontFamilyList.size() > 0) {
                            //list have data
                            updateErrorView();
                            updateEmptyView();
                        } else {
                            //Empty list
                            Log.e(logTag, "Empty list");
                            if (fontFamilyList.size() == 0) {
                                updateEmptyView();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(logTag, "Response:" + volleyError.getMessage());
                    if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                        hideRefreshing();
                        boolean errorVisible = true;
                        // ApiError carries an HTTP-like code; any other VolleyError goes to the
                        // generic message path below.
                        if (volleyError instanceof ApiError) {
                            ApiError apiError = (ApiError) volleyError;
                            Log.e(logTag, "Status Code: " + apiError.getCode());

                            switch (apiError.getCode()) {
                                // On 401 the error cause holds a replacement token, which is
                                // stored before the request is repeated; with an empty cause
                                // nothing further happens and the current views stay as they are.
                                case 401:
                                    errorVisible = false;
                                    // token expired
                                    String token = apiError.getErrCause();
                                    if (token != null && !token.isEmpty()) {
                                        FontConfigManager.getInstance().setApiToken(token);
                                        loadFontFamilies();
                                    }
                                    break;
                                // On 400 a fresh guest token is requested with action 1, and the
                                // error view is still updated so the user sees the failure until
                                // the reload succeeds.
                                case 400:
                                    errorVisible = true;
                                    // bad request
                                    loginAsGuest(1, 0);
                                    break;
                                default:
                                    break;
                            }

                            if (errorVisible) {
                                Log.e(logTag, "getAllBgImageRequest Response:" + apiError.getMessage());

                                updateErrorView();
                            }
                        } else {
                            // VolleyErrorHelper turns the error into a message that is only logged
                            // here; the error view then shows for an empty list.
                            String message = VolleyErrorHelper.getErrorMessage(volleyError, activity);
                            Log.e(logTag, "getAllBgImageRequest Response:" + message);
                            updateErrorView();
                        }

                    }
                }
            });


            if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {

                gsonRequest.addParam("api_name", url);
                gsonRequest.addParam("request_json", json);
                // The response is cached, but invalidate with fullExpire false only soft-expires
                // the stored entry, so Volley can deliver the cached copy and then refresh from
                // the network, calling onResponse twice; the catalog-id check in
                // addNewFontFamilies keeps the second delivery from adding duplicate rows.
                gsonRequest.setShouldCache(true);
                VolleyQueue.getInstance(activity.getApplicationContext()).getRequestQueue().getCache().invalidate(gsonRequest.getCacheKey(), false);
                // 60-second timeout, one retry, backoff multiplier 1.0.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                VolleyQueue.getInstance(activity.getApplicationContext()).add(gsonRequest);
            }
        } else {
            //need to get token first
            loginAsGuest(1, 0);
        }
    }


    /**
     * Fetches a guest session token; action 1 resumes loadFontFamilies and action 2 resumes
     * loadFontList for catalogId, which is ignored for action 1.
     */
    private void loginAsGuest(final int action, final int catalogId) {
        String url = FontConfigManager.getInstance().getGuestLoginUrl();
        // The login call sends an empty JSON object and no headers.
        String json = "{}";
        Log.i(logTag, "API_TO_CALL: " + url + "\nRequest:" + json);
        GsonRequest<GuestLoginResponse2> tokenGsonRequest = new GsonRequest<>(Request.Method.POST, url, json, GuestLoginResponse2.class, null, new Response.Listener<GuestLoginResponse2>() {
            @Override
            public void onResponse(GuestLoginResponse2 guestLoginResponse) {
                if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                    if (guestLoginResponse != null && guestLoginResponse.getResponse() != null && guestLoginResponse.getResponse().getSessionToken() != null) {
                        String token = guestLoginResponse.getResponse().getSessionToken();
                        if (token != null && token.length() > 0) {
                            // The token is stored and the listener told only when a session
                            // listener is registered; otherwise the token is dropped and no
                            // follow-up call runs.
                            if (FontConfigManager.getInstance().getSessionListener() != null) {

                                FontConfigManager.getInstance().setApiToken(token);
                                FontConfigManager.getInstance().getSessionListener().onSessionTokenChanged(token);
                                // Action values other than 1 and 2 store the token but start
                                // nothing.
                                switch (action) {
                                    case 1:
                                        loadFontFamilies();
                                        break;
                                    case 2:
                                        loadFontList(catalogId);
                                        break;

                                }

                            }
                        } else {
                            // A response whose session token is empty shows the error view when no
                            // families are loaded.
                            updateErrorView();

                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(logTag, "doGuestLoginRequest Response:" + volleyError.getMessage());
                if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                    updateErrorView();
                    String message = VolleyErrorHelper.getErrorMessage(volleyError, activity);
                    // Unlike the catalog error path, a failed guest login also shows its message
                    // in a snackbar.
                    Snackbar.make(fontRecyclerView, message, Snackbar.LENGTH_SHORT).show();
                }


            }
        });

        if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
            // Not cached, so each login reaches the server for a fresh token.
            tokenGsonRequest.setShouldCache(false);
            tokenGsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            VolleyQueue.getInstance(activity).add(tokenGsonRequest);
        }

    }


    /**
     * Appends every incoming family whose catalog id is not already in the list and returns how
     * many were appended, for the adapter range notification.
     */
    private int addNewFontFamilies(ArrayList<FontFamily> catalogDetailList) {
        // Matching runs against a snapshot taken before the loop, so two entries with the same id
        // inside one response are not compared to each other.
        ArrayList<FontFamily> dbList = new ArrayList<>();
        dbList.addAll(fontFamilyList);
        Log.i(logTag, "CatalogDetailList size: " + fontFamilyList.size());
        int newAdded = 0;

        for (FontFamily result : catalogDetailList) {
            int desId = result.getCatalogId();
            boolean found = false;

            for (FontFamily new_result : dbList) {
                // Null entries in the existing list are skipped; the inner loop keeps scanning
                // after a match, which does not change the result.
                if (new_result != null && new_result.getCatalogId() == desId) {
                    found = true;
                }
            }
            if (!found) {
                fontFamilyList.add(result);
                newAdded += 1;
            }
        }
        return newAdded;
    }


    private void runLayoutAnimation() {
        Log.i(logTag, " runLayoutAnimation ");
        // Reloads the grid's layout animation and schedules it so the next layout pass animates
        // the rows.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(fontRecyclerView.getContext(), R.anim.ob_font_grid_list_animation);
        fontRecyclerView.setLayoutAnimation(controller);
        fontRecyclerView.scheduleLayoutAnimation();
    }


    private void hideRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Shows the error view only when no family is loaded, and in both branches hides the empty
     * view and the retry spinner.
     */
    private void updateErrorView() {
        if (errorView != null && errorProgressBar != null && emptyView != null) {
            if (fontFamilyList == null || fontFamilyList.size() == 0) {
                errorView.setVisibility(View.VISIBLE);
                errorProgressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the empty view when no family is loaded and leaves the retry spinner untouched in that
     * case; otherwise hides all three views.
     */
    private void updateEmptyView() {
        if (errorView != null && errorProgressBar != null && emptyView != null) {
            if (fontFamilyList == null || fontFamilyList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                errorProgressBar.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onItemAction(int actionId, Object item) {

        if (!isTaskRunning) {
            if (item != null) {
                selectedFontFamily = (FontFamily) item;
                if (selectedFontFamily != null) {
                    // Families already recorded in the stored JSON and not marked corrupted are
                    // refused with a snackbar instead of being downloaded again.
                    if (!isCatalogInstalled(selectedFontFamily.getCatalogId())) {
                        loadFontList(selectedFontFamily.getCatalogId());
                    } else {
                        showSnackbar(R.string.ob_font_err_font_family_already_exist);
                    }
                }
            }
        } else {
            Log.e(logTag, "*****************  TASK IS RUNNING  *******************");
        }


    }

    /**
     * Fetches the font files of one catalog and hands them to prepareDownloads; without a token it
     * first goes through guest login with action 2.
     */
    private void loadFontList(final int catalogId) {
        String url = FontConfigManager.getInstance().getFontsByCatalogIdUrl();
        String token = FontConfigManager.getInstance().getApiToken();
        if (token != null && token.length() != 0) {

            CatalogSync catalogSync = new CatalogSync();
            // The body carries only the catalog id.
            catalogSync.setCatalogId(catalogId);

            if (gson == null) {
                gson = new Gson();
            }
            String json = gson.toJson(catalogSync, CatalogSync.class);

            Log.i(logTag, "API_TO_CALL: " + url + "\tRequest: \n" + json);
            // Opens the progress UI and sets isTaskRunning before the request, so further taps are
            // ignored even while the list is still loading.
            showDownloadProgress();

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            GsonRequest<FontListResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, json, FontListResponse.class, headers, new Response.Listener<FontListResponse>() {
                @Override
                public void onResponse(FontListResponse listResponse) {

                    if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                        //data found
                        if (listResponse.getData() != null && listResponse.getData().getFontList() != null && listResponse.getData().getFontList().size() > 0) {
                            // A non-empty list starts the downloads; an empty or missing list
                            // closes the progress UI with the retry message.
                            prepareDownloads(listResponse.getData().getFontList());
                        } else {
                            dismissDownloadDialog(true);
                        }
                    } else {
                        //context null
                        dismissDownloadDialog(true);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(logTag, "Response:" + volleyError.getMessage());
                    if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                        // Closes the progress UI and clears isTaskRunning before any retry,
                        // because a retried loadFontList opens a new progress UI of its own.
                        dismissDownloadDialog(true);
                        boolean errorVisible = true;

                        if (volleyError instanceof ApiError) {
                            ApiError apiError = (ApiError) volleyError;
                            Log.e(logTag, "Status Code: " + apiError.getCode());

                            switch (apiError.getCode()) {
                                // On 401 the error cause is stored as the new token and the same
                                // catalog is requested again; an empty cause ends the attempt
                                // silently after the dismissal above.
                                case 401:
                                    // token expired
                                    errorVisible = false;
                                    String token = apiError.getErrCause();
                                    if (token != null && !token.isEmpty()) {
                                        FontConfigManager.getInstance().setApiToken(token);
                                        loadFontList(catalogId);
                                    }
                                    break;
                                // On 400 a guest login with action 2 reloads this catalog
                                // afterwards, while the error message is shown right away.
                                case 400:
                                    // bad request
                                    errorVisible = true;
                                    loginAsGuest(2, catalogId);
                                    break;
                                default:
                                    break;
                            }

                            if (errorVisible) {
                                Log.e(logTag, "getAllBgImageRequest Response:" + apiError.getMessage());
                                updateErrorView();
                                // ApiError failures other than 401 show the error's own message in
                                // a snackbar.
                                Snackbar.make(fontRecyclerView, apiError.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            String message = VolleyErrorHelper.getErrorMessage(volleyError, activity);
                            Log.e(logTag, "getAllBgImageRequest Response:" + message);
                            updateErrorView();
                            Snackbar.make(fontRecyclerView, message, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            });


            if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                gsonRequest.setShouldCache(false);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
                VolleyQueue.getInstance(activity.getApplicationContext()).add(gsonRequest);
            }

        } else {
            //need to get token first
            loginAsGuest(2, catalogId);
        }
    }

    /**
     * Starts a batch: marks the task as running, resets the shown percentage, then chooses the
     * progress UI.
     */
    private void showDownloadProgress() {
        isTaskRunning = true;
        lastPercentage = 0;
        // Uses the inherited plain progress when the font cache is enabled, when isDownloading is
        // false, or when no advertisements are configured; only otherwise is the ad dialog used.
        if (FontConfigManager.getInstance().isFontCacheEnabled() || !FontConfigManager.getInstance().isDownloading() || FontConfigManager.getInstance().getAdvertiseList().size() == 0) {
            showProgress(getString(R.string.ob_font_downloading), "", 0);
        } else {
            showDownloadDialog();
        }
    }

    /**
     * Builds a non-cancelable dialog holding a native ad, a progress bar and a percentage label;
     * the two progress fields are kept so updatePercentage can write to them.
     */
    private void showDownloadDialog() {
        if (AppUtils.isContextAlive(activity)) {
            try {
                View dialogView = getLayoutInflater().inflate(R.layout.ob_font_download_native_ad_dialog, null);
                FrameLayout adContainer = dialogView.findViewById(R.id.adView_F);
                downloadProgressBar = dialogView.findViewById(R.id.progressBar);
                progressText = dialogView.findViewById(R.id.txtProgress);

                AlertDialog.Builder builder;
                // Devices on Lollipop or newer get the Material light alert theme; older ones use
                // the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }

                if (adManager != null) {
                    adManager.loadNativeAd(adContainer, R.string.ob_font_native_ad, 4, false);
                }

                // Not cancelable, so the dialog closes only through dismissDownloadDialog or
                // releaseViews.
                builder.setCancelable(false);
                builder.setView(dialogView);
                downloadDialog = builder.create();
                downloadDialog.show();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calculate last percentage on basis of totalFileCount
     *
     * @param percentage file download percentage
     */
    private void updatePercentage(int percentage) {

        // Combines per-file progress into an overall value: with 4 files, 1 already done and the
        // current file at 50, this gives (2 × 50) × 100 / 400 = 25.
        int totalProgress = totalFileCount * 100;
        int currantProgress = ((downloadedCount + 1) * percentage);

        int finalPercentage = currantProgress * 100 / totalProgress;

        Log.i(logTag, "updatePercentage: totalProgress : " + totalProgress + " currantProgress : " + currantProgress + " finalPercentage : " + finalPercentage + "percentage :" + percentage);

        // Progress only moves forward: a smaller value from another file finishing out of step is
        // dropped.
        if (finalPercentage > lastPercentage) {
            // Falls back to the inherited progress display under the same conditions as
            // showDownloadProgress, or when the dialog's views were never set.
            if (FontConfigManager.getInstance().isFontCacheEnabled() || !FontConfigManager.getInstance().isDownloading() || FontConfigManager.getInstance().getAdvertiseList().size() == 0 || downloadProgressBar == null || progressText == null) {
                lastPercentage = finalPercentage;
                Log.i(logTag, "updatePercentage:finalPercentage " + finalPercentage);
                showProgress(getString(R.string.ob_font_downloading), "", finalPercentage);
            } else {
                if (downloadProgressBar != null && progressText != null) {
                    lastPercentage = finalPercentage;
                    downloadProgressBar.setProgress(finalPercentage);
                    progressText.setText(finalPercentage + "%");
                } else {
                    lastPercentage = finalPercentage;
                    Log.i(logTag, "updatePercentage:finalPercentage " + finalPercentage);
                    showProgress(getString(R.string.ob_font_downloading), "", finalPercentage);
                }
            }
        }
    }

    /**
     * Ends a batch: hides the plain progress, closes the ad dialog if showing, optionally shows
     * the try-again message, and clears isTaskRunning so the next pick is accepted.
     */
    private void dismissDownloadDialog(boolean showError) {
        Log.e(logTag, "hideDownloadingProgressDialog: ");
        hideProgress();
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        if (showError) {
            showSnackbar(R.string.ob_font_err_try_again);
        }

        isTaskRunning = false;
    }

    /**
     * This will prepare font files to download using PRDownloader lib
     *
     * @param fonts : Font List
     */
    private void prepareDownloads(ArrayList<Font> fonts) {

        // The batch list is copied into fontList, which buildFontListForCatalog reads once every
        // file has been saved.
        if (fontList != null) {
            fontList.clear();
            fontList.addAll(fonts);
        }
        // Counters and moved paths are reset before any download starts, because a file already on
        // disk can call onFileDownloaded synchronously inside the loop below.
        movedFilePaths.clear();
        downloadedCount = 0;
        processedCount = 0;
        totalFileCount = fonts.size();

        // Every download starts at once; each ends in exactly one onFileDownloaded call on the
        // branches where the fragment is still attached, and completions may arrive in any order.
        for (Font font : fonts) {
            downloadFont(font.getCatalogId(), font.getFontUrl(), font.getFontFile());
        }
    }

    /**
     * Places one font file at fontsDir/catalogId/name, taking it from disk, from the shared cache
     * folder or from the network, and reports the outcome to onFileDownloaded.
     */
    private void downloadFont(final int catalogId, String url, final String name) {
        if (fileHelper != null) {
            // Names containing a slash or backslash, or equal to "." or "..", are refused and
            // counted as a failed file so the batch can still finish.
            if (!isPlainFileName(name)) {
                Log.e(logTag, "Invalid Font File Name : " + name);
                onFileDownloaded(false);
                return;
            }
            // Spaces in the URL are encoded before it is passed to PRDownloader.
            final String tempUrl = AppUtils.encodeSpaces(url);
            final String filePath = FontConfigManager.fontsDir + "/" + catalogId;
            boolean isCreate = fileHelper.createDirectory(filePath);

            // A file already present in the catalog folder counts as downloaded without any
            // network call.
            boolean isFileFound = fileHelper.doesPathExist(filePath + "/" + name);
            Log.e(logTag, "Font Cache Folder Path  : " + filePath + " IS CREATE : " + isCreate);
            Log.e(logTag, "Font URL : " + tempUrl);
            Log.e(logTag, "Font File Name : " + name);
            Log.e(logTag, "Saved File Exist ? " + isFileFound);

            if (!isFileFound) {
                //Verify is file preset in Cache directory
                if (fileHelper.fileExists(FontConfigManager.fontCacheDir) && fileHelper.doesPathExist(FontConfigManager.fontCacheDir + "/" + name)) {
                    //Found the file in Cache Dir then we will move this file to Category named Dir
                    fileHelper.moveFile(FontConfigManager.fontCacheDir + "/" + name, filePath + "/" + name);
                    // The move is checked by looking for the file at its new path rather than by a
                    // result from moveFile.
                    boolean moved = fileHelper.doesPathExist(filePath + "/" + name);
                    if (moved) {
                        Log.e(logTag, "Moved File Exist ? " + moved);
                        // Progress is pushed to 100 for this file before onFileDownloaded
                        // increments downloadedCount, because the formula already counts the
                        // current file as downloadedCount + 1.
                        updatePercentage(100);
                        // The recorded URI points at the file's former cache path, which
                        // updateFontFamilyJson compares with the misc family's stored font URLs.
                        String uri = AppUtils.toFileUri(FontConfigManager.fontCacheDir + "/" + name);
                        movedFilePaths.add(uri);
                        onFileDownloaded(true);
                        return;
                    } else {
                        // When the file did not arrive at the catalog folder, execution falls
                        // through to a network download.
                        Log.e(logTag, "Moved File Exist ? " + moved);
                    }

                }
                //File not found in Cache Dir or not moved, so we will download new file
                PRDownloader
                        .download(tempUrl, filePath, name)
                        .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                Log.e(logTag, " PRDownloader onStartOrResume");
                            }
                        })
                        .setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {
                                Log.e(logTag, " PRDownloader onPause");
                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                Log.e(logTag, " PRDownloader onCancel");
                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                Log.e(logTag, " PRDownloader onProgress " + progress);
                                // Converts bytes to a per-file percentage, for example 512 of 2048
                                // bytes gives 25, then folds it into the overall figure.
                                final int per = (int) ((progress.currentBytes * 100) / progress.totalBytes);
                                Log.i(logTag, "PRDownloader onProgress: per" + per);
                                if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                                    updatePercentage(per);
                                }
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // The batch counter advances only while the activity is alive and
                                // the fragment is added.
                                if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                                    String filename = filePath + "/" + name;
                                    String localPath = AppUtils.toFileUri(filename);
                                    Log.i(logTag, "Font saved at:" + localPath);
                                    Log.e(logTag, "Saved File Exist ? " + fileHelper.doesPathExist(filePath + "/" + name));
                                    onFileDownloaded(true);

                                }
                            }

                            @Override
                            public void onError(Error error) {
                                if (AppUtils.isContextAlive(activity) && ObFontFreeFragment.this.isAdded()) {
                                    // The failure is counted before any message, so the batch can
                                    // close; only connection and server errors get a snackbar.
                                    onFileDownloaded(false);
                                    if (error.isConnectionError()) {
                                        Log.e(logTag, "No internet connection");
                                        showSnackbar(R.string.ob_font_err_internet);
                                    } else if (error.isServerError()) {
                                        Log.e(logTag, "We are unable to connect with server. Please try again !");
                                        showSnackbar(R.string.ob_font_err_server);
                                    }

                                }
                            }
                        });
            } else {
                // The already-saved branch reports full progress for this file and counts it as
                // downloaded.
                final String localPath = AppUtils.toFileUri(filePath + "/" + name);
                Log.e(logTag, " Font Already Exist " + localPath);
                updatePercentage(100);
                onFileDownloaded(true);
            }
        }
    }


    /**
     * True for null and for any name without path separators that is not "." or ".."; downloadFont
     * uses it to keep files inside the catalog folder.
     */
    private boolean isPlainFileName(String name) {
        return name == null
                || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals("..") && !name.equals("."));
    }

    /**
     * Looks up the catalog id in the stored font list JSON; an entry flagged corrupted is treated
     * as not installed so it can be downloaded again.
     */
    private boolean isCatalogInstalled(int catalogId) {
        FontFamilyResponse familyResponse = parseFontFamilyJson(FontSessionManager.getInstance().getFontListJson());
        if (familyResponse != null && familyResponse.getData() != null && familyResponse.getData().getFontFamily() != null && familyResponse.getData().getFontFamily().size() > 0) {
            for (FontFamily dbFamily : familyResponse.getData().getFontFamily()) {
                if (dbFamily.getCatalogId() == catalogId && !dbFamily.getCorruptedCatalog()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called after every processed file of PRDownloader, downloaded or failed.
     * Once every file is downloaded we will add this font family to our local list;
     * if all files are processed but some failed, the download is reported as failed
     *
     * @param downloaded : boolean to tell these are download or fails
     */
    private void onFileDownloaded(boolean downloaded) {
        // Counts one finished file; when all succeed the stored JSON is updated and success is
        // shown, and dismissal then happens after that background update.
        if (downloaded) {
            downloadedCount = downloadedCount + 1;
            // All file downloaded
            if (totalFileCount == downloadedCount) {
                Log.i(logTag, "FontFamily Downloading Completed.");
                updateFontFamilyJson();
                showSnackbar(R.string.ob_font_download_success);
            }
        }

        // Every file, successful or not, counts toward processedCount.
        processedCount += 1;

        // processing is complete but not all files are downloaded
        if (processedCount == totalFileCount && totalFileCount != downloadedCount) {
            dismissDownloadDialog(true);
        }
    }


    /**
     * Runs in the background: points the selected family's fonts at their local files, prunes
     * moved entries from the misc family, merges the family into the stored list and saves it;
     * when finished the progress UI closes without an error.
     */
    private void updateFontFamilyJson() {
        new AsyncJob.AsyncJobBuilder<Boolean>().doInBackground(new AsyncJob.AsyncAction<Boolean>() {
            @Override
            public Boolean doAsync() {

                // With no selected family or no fonts, nothing is written and only the dismissal
                // runs.
                if (selectedFontFamily != null && fontList != null && fontList.size() > 0) {
                    //first add all font inside list
                    selectedFontFamily.setFontList(buildFontListForCatalog(selectedFontFamily.getCatalogId()));

                    //get latest json and add new added font file paths
                    FontFamilyResponse latestFamilyResponse = parseFontFamilyJson(FontSessionManager.getInstance().getFontListJson());

                    if (latestFamilyResponse != null) {
                        if (latestFamilyResponse.getData() != null && latestFamilyResponse.getData().getFontFamily() != null) {

                            try {
                                // Pruning runs only when this batch moved files out of the shared
                                // cache folder.
                                if (movedFilePaths != null && movedFilePaths.size() > 0) {
                                    Log.i(logTag, "updateFontFamilyJson: moveFiles size :" + movedFilePaths.size());

                                    for (FontFamily family : latestFamilyResponse.getData().getFontFamily()) {
                                        //check for misc (17122018 is the catalog id of the misc family)
                                        if (family.getCatalogId() == 17122018) {
                                            Log.i(logTag, "updateFontFamilyJson: Is Misc Found :" + true);
                                            if (family.getFontList() != null && family.getFontList().size() > 0) {

                                                for (String path : movedFilePaths) {
                                                    Log.i(logTag, "updateFontFamilyJson: moved url :" + path);

                                                    // Each moved path removes at most its first matching
                                                    // entry; the break right after remove keeps the
                                                    // index loop from skipping elements.
                                                    for (int i = 0; i < family.getFontList().size(); i++) {
                                                        Log.i(logTag, "updateFontFamilyJson: Misc url :" + family.getFontList().get(i).getFontUrl());
                                                        if (family.getFontList().get(i).getFontUrl().equals(path)) {
                                                            family.getFontList().remove(i);
                                                            Log.i(logTag, "updateFontFamilyJson: REMOVED MOVED FILES FROM JSON");
                                                            break;
                                                        }
                                                    }

                                                }
                                            }

                                            break;

                                        }
                                    }


                                    //check if Misc family have no item delete this item from Family list
                                    for (int i = 0; i < latestFamilyResponse.getData().getFontFamily().size(); i++) {
                                        // Only the first misc entry is examined; an empty one is
                                        // removed, and the break right after keeps the index loop
                                        // valid.
                                        if (latestFamilyResponse.getData().getFontFamily().get(i).getCatalogId() == 17122018) {
                                            if (latestFamilyResponse.getData().getFontFamily().get(i).getFontList() == null || latestFamilyResponse.getData().getFontFamily().get(i).getFontList().size() == 0) {
                                                latestFamilyResponse.getData().getFontFamily().remove(i);
                                                Log.i(logTag, "updateFontFamilyJson: MISC CATALOG REMOVED FROM JSON");
                                            }
                                            break;
                                        }
                                    }


                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }


                            // An existing entry with the same catalog id takes all values of the
                            // selected family and is marked not corrupted; with no match the
                            // family is added at the front.
                            boolean update = false;
                            for (FontFamily family : latestFamilyResponse.getData().getFontFamily()) {
                                // Objects.equals boxes both int ids and compares their values.
                                if (family != null && Objects.equals(family.getCatalogId(), selectedFontFamily.getCatalogId())) {
                                    selectedFontFamily.setCorruptedCatalog(false);
                                    family.setAllValues(selectedFontFamily);
                                    update = true;
                                    break;
                                }
                            }


                            if (!update) {
                                latestFamilyResponse.getData().getFontFamily().add(0, selectedFontFamily);
                            }

                            // Writes the merged list back to the session store, where
                            // isCatalogInstalled will find it.
                            saveFontFamilyJson(latestFamilyResponse);
                        }

                    }
                }


                // Always reports true; the result is only logged.
                return true;
            }
        }).doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                Log.i(logTag, "Result was: " + result);
                // Dismissal is skipped when the activity is no longer alive, which also leaves
                // isTaskRunning set.
                if (AppUtils.isContextAlive(activity))
                    dismissDownloadDialog(false);
            }
        }).create().start();
    }

    /**
     * Keeps only fonts with a non-empty URL and rewrites each URL in place to the file URI under
     * fontsDir/catalogId/fileName, so the stored JSON points at local files.
     */
    private ArrayList<Font> buildFontListForCatalog(final int catalogId) {
        final ArrayList<Font> fonts = new ArrayList<>();
        for (Font font : fontList) {
            if (font.getFontUrl() != null) {
                if (!font.getFontUrl().equals("")) {
                    String fileName = font.getFontFile();
                    String localPath = AppUtils.toFileUri(FontConfigManager.fontsDir + "/" + catalogId + "/" + fileName);
                    font.setFontUrl(localPath);
                    fonts.add(font);
                }
            }
        }
        return fonts;
    }

    /**
     * Gson returns null for a null or empty string, and callers check for a null result before
     * reading it.
     */
    private FontFamilyResponse parseFontFamilyJson(final String jsonString) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(jsonString, FontFamilyResponse.class);
    }

    /**
     * Serializes the whole response and replaces the stored font list JSON.
     */
    private void saveFontFamilyJson(FontFamilyResponse familyResponse) {
        if (gson == null) {
            gson = new Gson();
        }
        FontSessionManager.getInstance().setFontListJson(gson.toJson(familyResponse));
    }


    /**
     * Shows a short message anchored on the grid; it is skipped after the views are released, and
     * any exception is printed and ignored.
     */
    private void showSnackbar(final int stringId) {
        try {
            if (fontRecyclerView != null && AppUtils.isContextAlive(activity)) {
                Snackbar.make(fontRecyclerView, getString(stringId), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(logTag, "onDestroyView: ");
        // Views and their listeners are dropped when the view hierarchy goes away, while data
        // fields stay until onDestroy or onDetach.
        releaseViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(logTag, "onDestroy: ");
        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(logTag, "onDetach: ");
        releaseResources();
    }

    /**
     * Detaches adapter and listeners so nothing keeps references to the destroyed views, and
     * closes the download dialog; the dialog field itself is kept.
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

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(null);
            swipeRefreshLayout = null;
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

    /**
     * Called from both onDestroy and onDetach; the null checks make the second call harmless, and
     * afterwards the guarded callbacks find no live activity.
     */
    private void releaseResources() {
        if (activity != null) {
            activity = null;
        }
        if (fileHelper != null) {
            fileHelper = null;
        }
        if (gson != null) {
            gson = null;
        }
        if (logTag != null) {
            logTag = null;
        }

        if (downloadedCount != 0) {
            downloadedCount = 0;
        }

        if (totalFileCount != 0) {
            totalFileCount = 0;
        }

        if (processedCount != 0) {
            processedCount = 0;
        }

        if (isFree != 0) {
            isFree = 0;
        }

        if (selectedFontFamily != null) {
            selectedFontFamily = null;
        }
        if (fontList != null) {
            fontList.clear();
            fontList = null;
        }

        if (movedFilePaths != null) {
            movedFilePaths.clear();
            movedFilePaths = null;
        }

        if (fontFamilyList != null) {
            fontFamilyList.clear();
            fontFamilyList = null;
        }
    }

}
