/*
 * Shows a paged grid of shape images fetched from a catalog endpoint, lets the user pick one to
 * crop the configured image with, and hands the cropped path back to its caller. onCreate reads
 * the image path from ShapeConfigManager, builds the adapter in setupList and calls resetAndLoad,
 * which requests page 1 through loadPage. When no session token is stored, loadPage first runs
 * requestGuestLogin, which stores a token and calls loadPage again. Each catalog response appends
 * its items to shapeList, the list the adapter also holds, and re-arms the adapter's load-more
 * with the next page number. Placeholder rows at the end of the list (a null row or a footer item
 * with id -11) are added and stripped around each request. The error and empty views become
 * visible only while shapeList is empty.
 */
package com.talrono.obshapecrop.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.obshapecrop.ui.view.ObCShapeAutofitRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.ApiError;
import unnamed.AdvertiseHandler3;
import com.digitalvideobusinesscardmakes.R;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.CatalogRequest;
import unnamed.GlideImageLoader;
import unnamed.GsonRequest;
import unnamed.GuestLoginResponse3;
import unnamed.ImagePage.PageItem;
import unnamed.ImagePageResponse;
import unnamed.NetworkUtils2;
import unnamed.ObCShapeImageAdapter;
import unnamed.OnItemsLoadedListener;
import unnamed.OnToggleChangeListener;
import unnamed.OnValueChangeListener;
import unnamed.ShapeConfigManager;
import unnamed.ShapePreferences;
import unnamed.TimeoutConfig2;
import unnamed.VolleyErrorHelper;
import unnamed.VolleyQueue;

/**
 * Acts as the click handler for the retry, cancel and back-to-top views, as the swipe-refresh
 * listener, and as the adapter's toggle listener, which calls back into onValueChanged.
 */
public class ObCShapeListActivity extends AppCompatActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, OnToggleChangeListener {

    // Create a static string that appears as a tag with code log
    private static final String logTag = ObCShapeListActivity.class.getName();

    /**
     * Disabled in onCreate, so it serves only as a progress spinner driven by startRefresh and
     * stopRefresh.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The same instance is passed to the adapter, so every add or remove here must be followed by
     * the matching notify call. Entries may be a null progress row or a footer item whose image id
     * is -11. The field is set to null in onDestroy, which is why most list code checks it for
     * null first.
     */
    private ArrayList<PageItem> shapeList = new ArrayList<>();
    private ObCShapeAutofitRecyclerView shapeListView;
    /**
     * Shown and hidden by the adapter through onBooleanValueChanged, and scrolls the list to the
     * top when clicked.
     */
    private ImageView backToTopButton;
    private AdvertiseHandler3 bannerAdLoader;

    // When set, the banner ad stays hidden
    private boolean loggedIn;

    // Declare a boolean variable to hold the condition of whether the user is on the last page or not
    private boolean isLastPage = false;

    // State views shown when the list failed to load or is empty
    private RelativeLayout errorView;
    private TextView errorLabel;
    private ProgressBar errorProgressBar;
    private RelativeLayout emptyView;
    private ObCShapeImageAdapter shapeAdapter;
    private AdView adView;
    /**
     * Stays null when the configured path is null or empty. In that case setupList and loading are
     * skipped and the no-image error is shown instead.
     */
    private String imagePath = null;

    // Create a Override for the event called when the activity is resumed
    @Override
    public void onResume() {
        super.onResume();

        Log.i(logTag, "onResume: ");

        // Re-read on every resume so that a change made while another screen was open takes
        // effect. When the flag is set, the rows are redrawn and the banner is hidden; otherwise a
        // banner is requested.
        loggedIn = ShapeConfigManager.getInstance().isEnabled();
        if (loggedIn) {
            if (shapeAdapter != null) {
                shapeAdapter.notifyDataSetChanged();
                hideAd();
            }
        } else {
            loadAd();
        }
    }

    // Create an Override for the event called when the activity is starting
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ob_cs_activity_shape_list);

        // Check the custom event is implemented or not
        if (ShapeConfigManager.getInstance().getShapeListener() == null) {
            // Without a shape listener, the activity closes before any view is bound or any
            // request is made.
            finish();
            return;
        }

        Log.i(logTag, "onCreate: ");

        loggedIn = ShapeConfigManager.getInstance().isEnabled();

        // Check the status of getImagePath is empty or not
        if (ShapeConfigManager.getInstance().getImagePath() != null && !ShapeConfigManager.getInstance().getImagePath().isEmpty()) {
            imagePath = ShapeConfigManager.getInstance().getImagePath();
            Log.i(logTag, "onCreate: filePath : " + imagePath);
        }

        // Initialization of the Swipe Refresh Layout
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // Initialize of the RecyclerView
        shapeListView = findViewById(R.id.shapeListView);

        // Initialization of the ImageView
        backToTopButton = findViewById(R.id.btnBottomTop);

        // Initialization of the cancel button
        ImageView btnCancel = findViewById(R.id.btnCancel);

        // Initialization of the AdView
        adView = findViewById(R.id.adView);
        // Create the banner ad loader
        bannerAdLoader = new AdvertiseHandler3(this);

        errorView = findViewById(R.id.errorView);
        emptyView = findViewById(R.id.emptyView);

        // Initialization of the Error Label TextView
        errorLabel = findViewById(R.id.labelError);

        errorProgressBar = findViewById(R.id.errorProgressBar);

        // Show the generic list error message
        this.errorLabel.setText(String.format(getString(R.string.ob_cs_err_error_list), getString(R.string.app_name)));

        // Disable the refresh functionality when false
        this.swipeRefresh.setEnabled(false);
        // Set the configuration and operation that happens when an item is refreshed
        this.swipeRefresh.setOnRefreshListener(this);
        // Create Onclick listener of  imageview
        this.backToTopButton.setOnClickListener(this);
        // Create Onclick listener of closeButton
        btnCancel.setOnClickListener(this);

        // With an image path, the error view doubles as a retry button that reloads from page 1
        // through onClick. Without one, it is not clickable.
        if (imagePath != null && !imagePath.isEmpty()) {
            errorView.setOnClickListener(this);
            setupList();
            resetAndLoad();
        } else {
            errorView.setOnClickListener(null);
            errorLabel.setText(R.string.ob_cs_err_no_img_found);
            showErrorView();
        }

        if (!ShapeConfigManager.getInstance().isEnabled()) {
            // Show ads
            loadAd();
        }
    }

    // Create a function for hiding ad
    private void hideAd() {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    // Create a function to load ad
    private void loadAd() {
        // Does nothing when the layout has no ad view.
        if (adView != null)
            bannerAdLoader.loadBannerAdd(adView);
    }

    // Create a function for reset
    private void resetAndLoad() {
        // Clearing the list and the last-page flag before asking for page 1 makes a retry start
        // from an empty grid. notifyDataSetChanged keeps the adapter in step with the cleared
        // list.
        if (shapeList != null) {
            shapeList.clear();
        }
        isLastPage = false;
        if (shapeAdapter != null)
            shapeAdapter.notifyDataSetChanged();
        // Although pullToRefresh is false, loadPage still shows the spinner because the page is 1
        // and the list is empty.
        loadPage(1, false);
    }

    /**
     * Creates the list adapter and registers its listeners.
     */
    public void setupList() {
        if (shapeListView != null && shapeList != null) {
            // The adapter receives the shared shapeList and the image path, so it renders exactly
            // what this activity adds and removes.
            shapeAdapter = new ObCShapeImageAdapter(this, new GlideImageLoader(this), shapeListView, shapeList,imagePath);
            shapeListView.setAdapter(shapeAdapter);
        }

        if (shapeAdapter != null) {
            // A tap stores the chosen position in ShapePreferences, resets the background type to
            // 1 and the background position to 0, and opens the editor with the shape URL and
            // image path packed in a bundle under the key "bundle".
            shapeAdapter.setItemClickListener(new OnItemsLoadedListener() {
                @Override
                public void onItemsLoaded(String shapeUrl, ArrayList<PageItem> selectedList, int listPosition) {
                    // Create a new bundle
                    Bundle bundle = new Bundle();
                    bundle.putString("shapeUrl", shapeUrl);
                    bundle.putString("img_path", imagePath);

                    ShapePreferences.getInstance().setSelectedShapePosition(listPosition);
                    ShapePreferences.getInstance().setBackgroundType(1);
                    ShapePreferences.getInstance().setBackgroundPosition(0);

                    // Create a new intent with useful parameters
                    Intent intent = new Intent(ObCShapeListActivity.this, ObCShapeMainActivity.class);
                    intent.putExtra("bundle", bundle);
                    // Request code 1001 is the only code that onActivityResult acts on.
                    startActivityForResult(intent, 1001);
                }
            });
            shapeAdapter.setOnValueChangeListener(new OnValueChangeListener() {
                @Override
                public void onIntValueChanged(int page) {
                    // Removes the last entry and then calls onValueChanged with load-more set. On
                    // an empty list, remove(-1) throws, the catch absorbs it, and onValueChanged
                    // is not reached.
                    Log.i(logTag, "onPageAppendClick : " + page);
                    if (shapeListView != null) {
                        // The change is posted rather than made inline, because a RecyclerView may
                        // not have its adapter changed while it is computing a layout or
                        // scrolling.
                        shapeListView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (shapeList != null && shapeAdapter != null) {
                                        shapeList.remove(shapeList.size() - 1);
                                        shapeAdapter.notifyItemRemoved(shapeList.size());
                                        onValueChanged(page, true);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBooleanValueChanged(boolean val) {
                    if (val) {
                        // Checking the current visibility first avoids redundant setVisibility
                        // calls on every scroll event.
                        if (backToTopButton.getVisibility() != View.VISIBLE) {
                            backToTopButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (backToTopButton.getVisibility() != View.GONE) {
                            backToTopButton.setVisibility(View.GONE);
                        }
                    }
                }
            });
            shapeAdapter.setOnToggleChangeListener(this);
        }
    }

    // Create an Override for the event called when the activity you launched exits, giving you the requestCode you started it with,
    // the resultCode it returned, and any additional data from it
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(logTag, "onActivityResult: requestCode : " + requestCode);
        // Only a RESULT_OK with non-null data is relayed. Any other result leaves this list open
        // so the user can pick again.
        if (requestCode == 1001) {
            Log.i(logTag, "onActivityResult: 31122018");
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //get the crop image url
                    String croppedImagePath = data.getStringExtra("crop_result");
                    Log.i(logTag, "onActivityResult: mPath : " + croppedImagePath);
                    //Intent to return back from Shape Activity
                    Intent i = new Intent();
                    i.putExtra("CSHAPE_PATH", croppedImagePath);
                    // The crop_result extra is copied into CSHAPE_PATH and returned with the fixed
                    // result code 31122018, and the activity then finishes.
                    setResult(31122018, i);
                    finish();
                }
            }
        }

    }

    // Create a method that is implemented when the value is changed according to the page and if the value changes is loadMore
    @Override
    public void onValueChanged(final int page, Boolean isGoingToLoadMore) {
        // Posts a null placeholder at the end of the list, which removePageIndicator strips when
        // the response arrives. When load-more is false, a second post removes that same entry;
        // posts run in order, so the list ends unchanged. Example: with 50 items and page 2, the
        // list briefly holds 51 entries, drops back to 50 on response, then grows to 100.
        if (shapeListView != null) {
            shapeListView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shapeAdapter != null && shapeList != null) {
                            shapeList.add(null);
                            shapeAdapter.notifyItemInserted(shapeList.size() - 1);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (isGoingToLoadMore) {
            Log.e(logTag, "Load More -> ");
            // loadPage runs before the posted insert does, so its removeIndicators call cannot see
            // the new null row.
            loadPage(page, false);
        } else {
            Log.i(logTag, "Do nothing");
            if (shapeListView != null) {
                shapeListView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (shapeAdapter != null && shapeList != null) {
                                shapeList.remove(shapeList.size() - 1);
                                shapeAdapter.notifyItemRemoved(shapeList.size());
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * This method is called to get the bearer string for performing API call.
     */
    private void requestGuestLogin(final int page, final boolean pullToRefresh) {
        // Posts the body "{}" with no headers to the guest login URL. A non-empty token is stored
        // in ShapeConfigManager, passed to the listener, and followed by a second loadPage call
        // with the same page and flag. That call now finds the token and sends the catalog
        // request.
        Log.i(logTag, "API_TO_CALL: " + ShapeConfigManager.getInstance().getGuestLoginUrl() + "\nRequest:{}");
        final String url = ShapeConfigManager.getInstance().getGuestLoginUrl();

        GsonRequest<GuestLoginResponse3> guestTokenRequest = new GsonRequest<GuestLoginResponse3>(
                Request.Method.POST,
                url,
                "{}",
                GuestLoginResponse3.class,
                null,
                new Response.Listener<GuestLoginResponse3>() {
                    @Override
                    public void onResponse(GuestLoginResponse3 response) {
                        handleGuestLogin(response);
                    }

                    public void handleGuestLogin(GuestLoginResponse3 response) {
                        // The response can arrive after the activity has finished, so views are
                        // touched only while NetworkUtils2.isValidActivity allows it.
                        if (NetworkUtils2.isValidActivity(ObCShapeListActivity.this)) {

                            if (response == null || response.getResponse() == null
                                    || response.getResponse().getSessionToken() == null) {
                                // showErrorView reveals the error view only when the list is
                                // empty; otherwise it just hides the state views.
                                showErrorView();
                            } else {
                                String guestToken = response.getResponse().getSessionToken();
                                Log.i(logTag, "doGuestLoginRequest Response Token received");

                                if (guestToken != null && guestToken.length() > 0) {

                                    // If the listener has gone, the token is not stored and the
                                    // page is not retried.
                                    if (ShapeConfigManager.getInstance().getShapeListener() != null) {
                                        // Stored here so that the retried loadPage reads it back
                                        // through getSessionToken.
                                        ShapeConfigManager.getInstance().setSessionToken(guestToken);
                                        ShapeConfigManager.getInstance().getShapeListener().onSessionTokenChanged(guestToken);
                                        loadPage(page, pullToRefresh);
                                    }
                                } else {
                                    showErrorView();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(logTag, "doGuestLoginRequest Response:" + error.getMessage());
                        if (NetworkUtils2.isValidActivity(ObCShapeListActivity.this)) {
                            // Shows the error view, which is visible only for an empty list, plus
                            // a snackbar with the helper's text for this error.
                            showErrorView();
                            final String errorMessage = VolleyErrorHelper
                                    .getErrorMessage(error, ObCShapeListActivity.this);
                            showSnackbar(errorMessage);
                        }
                    }
                });

        if (NetworkUtils2.isValidActivity(this)) {
            // Caching is off, so every login reaches the server. The retry policy uses
            // TimeoutConfig2.TIMEOUT as the initial timeout, together with Volley's default retry
            // count and backoff multiplier.
            guestTokenRequest.setShouldCache(false);
            guestTokenRequest.setRetryPolicy(new DefaultRetryPolicy(
                    TimeoutConfig2.TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(ObCShapeListActivity.this).addToRequestQueue(guestTokenRequest);
        }
    }

    /**
     * The API call handler.
     */
    public void loadPage(final Integer page, final boolean pullToRefresh) {

        // Any exception thrown while the request is being built is printed and swallowed, and in
        // that case no request is queued.
        try {

            // Strips a footer item left by an earlier page before new items are appended, so it
            // does not end up between old and new rows.
            removeIndicators();

            String bearerToken = ShapeConfigManager.getInstance().getSessionToken();
            if (bearerToken == null || bearerToken.length() == 0) {
                // Returns without sending anything; the guest login callback calls loadPage again
                // once a token exists.
                requestGuestLogin(page, pullToRefresh);
                return;
            }
            /**
             * Create the API call variables
             * API NAME,API POST PARAMETERS AS HASH MAP
             * CALL GSON REQUEST
             * THEN PARSE RESPONSE FOR LOADING FOR LIST
             */
            if (pullToRefresh) {
                startRefresh();
            }

            CatalogRequest catalogRequest = new CatalogRequest();
            catalogRequest.setCatalogId(ShapeConfigManager.getInstance().getShapeSubCategoryId());
            // Fifty items per page. Pages are numbered from 1, and the response handler asks the
            // adapter for page + 1 next.
            catalogRequest.setItemCount(50);
            catalogRequest.setPage(page);
            Gson gson = new Gson();
            String jsonQuery = gson.toJson(catalogRequest, CatalogRequest.class);
            // The spinner is started for a pull-to-refresh or for the first load into an empty
            // list. startRefresh checks isRefreshing, so starting it twice is harmless.
            if (shapeList != null && (pullToRefresh ||
                    (page == 1 && shapeList.size() == 0)))
                startRefresh();
            String api_name = null;
            // The configured shape list URL is used when it is non-empty; otherwise the fixed
            // catalog URL from ApiConfig is used.
            if (ShapeConfigManager.getInstance().getShapeListUrl() != null && !ShapeConfigManager.getInstance().getShapeListUrl().isEmpty()) {
                api_name = ShapeConfigManager.getInstance().getShapeListUrl();
            } else {
                // Fallback endpoint used when no shape list URL is configured.
                api_name = ApiConfig.contentByCatalogIdUrl;
            }
            final String token = bearerToken;
            Log.i(logTag, "TOKEN: available");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + token);
            // Load-more is switched off while this request is in flight. Only the response handler
            // switches it back on, and only when the server reports a next page.
            if (shapeAdapter != null)
                shapeAdapter.setLoadMoreEnabled(false);
            Log.i(logTag, "API_TO_CALL: stockImageRequest : " + jsonQuery);
            Log.i(logTag, "API_TO_CALL: " + api_name + "\tRequest: \n" + jsonQuery);

            GsonRequest<ImagePageResponse> imagePageRequest = new GsonRequest<ImagePageResponse>(
                    Request.Method.POST,
                    api_name,
                    jsonQuery,
                    ImagePageResponse.class,
                    headers,
                    new Response.Listener<ImagePageResponse>() {
                        @Override
                        public void onResponse(ImagePageResponse response) {
                            handleImagePage(response);
                        }

                        public void handleImagePage(ImagePageResponse response) {
                            if (NetworkUtils2.isValidActivity(ObCShapeListActivity.this)) {
                                // Placeholders, state views and the spinner are cleared before
                                // anything is appended, so new items follow only real rows.
                                removePageIndicator();
                                removeIndicators();
                                hideStateViews();
                                stopRefresh();
                                // With no usable data, nothing is appended and load-more stays off
                                // from before the request. The state-view check below then shows
                                // the empty view if the list is empty.
                                if (response == null || response.getData() == null
                                        || response.getData().getResult() == null) {
                                    Log.e(logTag, "Response Getting Null. ");
                                } else {
                                    if (response.getData().getResult() != null &&
                                            response.getData().getResult().size() > 0) {
                                        if (shapeAdapter != null) {
                                            shapeAdapter.setLoaded();
                                        }
                                        Log.i(logTag, "Stock Image List Size:" + response.getData().getResult().size());
                                        ArrayList<PageItem> list = new ArrayList<>(response.getData().getResult());
                                        if (page == 1) {
                                            if (list.size() > 0) {
                                                Log.i(logTag, "First Page Load : " + list.size());
                                                if (shapeList != null && shapeAdapter != null) {
                                                    // Items are appended after the current last index.
                                                    // Example: 50 rows plus 50 new ones gives
                                                    // notifyItemRangeInserted(50, 50).
                                                    int insertStart = shapeList.size();
                                                    shapeList.addAll(list);
                                                    shapeAdapter.notifyItemRangeInserted(insertStart, list.size());
                                                }
                                            } else {
                                                Log.i(logTag, "Offline Page Load. ");
                                                handleEmptyResult(page, response.getData().getIsNextPage());
                                            }
                                        } else {
                                            if (shapeList != null && shapeAdapter != null) {
                                                int insertStart = shapeList.size();
                                                shapeList.addAll(list);
                                                shapeAdapter.notifyItemRangeInserted(insertStart, list.size());
                                            }
                                        }
                                    } else {
                                        // An empty result array is handled like a missing page,
                                        // and the next-page flag decides whether a loading footer
                                        // is added.
                                        handleEmptyResult(page, response.getData().getIsNextPage());
                                    }
                                    if (shapeAdapter != null) {
                                        if (response.getData().getIsNextPage()) {
                                            Log.i(logTag, "Hello Has more data");
                                            // Example: after page 1 reports more data, the adapter
                                            // is told to request page 2 when load-more fires.
                                            shapeAdapter.setNextPage(page + 1);
                                            shapeAdapter.setLoadMoreEnabled(true);
                                        } else {
                                            shapeAdapter.setLoadMoreEnabled(false);
                                            // markListEnd runs before the flag is set, because it
                                            // returns early once isLastPage is already true.
                                            markListEnd();
                                            isLastPage = true;
                                        }
                                    }
                                }
                                // With items present, both show calls fall through to
                                // hideStateViews. With an empty list, the empty view is shown and
                                // the error view is hidden.
                                if (shapeList != null) {
                                    if (shapeList.size() > 0) {
                                        showErrorView();
                                        showEmptyView();
                                    } else {
                                        Log.e(logTag, "ob_cs_empty_img list");

                                        if (shapeList.size() == 0) {
                                            showEmptyView();
                                        }
                                    }
                                } else {
                                    showEmptyView();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (NetworkUtils2.isValidActivity(ObCShapeListActivity.this)) {
                                if (error instanceof ApiError) {
                                    ApiError apiError = (ApiError) error;
                                    final int errorCode = apiError.getCode();
                                    Log.e(logTag, "Status Code: " + errorCode);
                                    boolean displayAlert = true;
                                    switch (errorCode) {
                                        // A 400 starts a guest login and then falls through into
                                        // the 401 handling. So a 400 that also carries a cause
                                        // triggers both a login and a direct retry. Neither 400
                                        // nor 401 shows a snackbar.
                                        case 400:
                                            // Register Login API, then continue with the 401 handling
                                            requestGuestLogin(page, pullToRefresh);
                                        case 401:
                                            String errorCause = apiError.getErrCause();
                                            // A 401 with a cause stores the token carried in the
                                            // cause and retries the same page. A
                                            // 401 without a cause retries nothing and shows
                                            // nothing.
                                            if (errorCause != null && !errorCause.isEmpty()) {
                                                // Store the token carried by the cause
                                                if (ShapeConfigManager.getInstance().getShapeListener() != null) {
                                                    ShapeConfigManager.getInstance().setSessionToken(errorCause);
                                                    ShapeConfigManager.getInstance().getShapeListener().onSessionTokenChanged(errorCause);
                                                }
                                                //Retry this request
                                                loadPage(page, pullToRefresh);
                                            }
                                            displayAlert = false;
                                            break;
                                        // Any other status shows the server message in a snackbar
                                        // and stops the spinner. handleEmptyResult is called with
                                        // isNextPage set to true, so a loading footer is appended,
                                        // and the empty view appears only if the list is empty.
                                        default:
                                            displayAlert = true;
                                            break;
                                    }
                                    if (displayAlert) {
                                        // Display detailed error message
                                        Log.e(logTag, "getAllCategory Response:" + apiError.getMessage());
                                        showSnackbar(error.getMessage());
                                        stopRefresh();
                                        handleEmptyResult(page, true);
                                        showEmptyView();

                                    }
                                } else {
                                    // For non-API errors the helper's message is only logged; the
                                    // user sees the fixed no-internet text, and the error view
                                    // appears if the list is empty.
                                    final String message = VolleyErrorHelper.getErrorMessage(error, ObCShapeListActivity.this);
                                    Log.e(logTag, "getAllCategory Response:" + message);
                                    showSnackbar(getString(R.string.ob_cs_err_no_internet));
                                    stopRefresh();
                                    handleEmptyResult(page, true);
                                    showErrorView();
                                }
                            }
                        }
                    }
            );

            // api_name and request_json are attached as request params, in addition to the JSON
            // body passed to the constructor.
            imagePageRequest.addParam("api_name", api_name);
            imagePageRequest.addParam("request_json", jsonQuery);
            // Unlike the login request, this request allows caching, and it is queued with the
            // application context.
            imagePageRequest.setShouldCache(true);
            imagePageRequest.setRetryPolicy(new DefaultRetryPolicy(
                    TimeoutConfig2.TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(imagePageRequest);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a helper method which handles empty data result from APIs.
     */
    private void handleEmptyResult(int page, boolean isNextPage) {
        // Strips both kinds of placeholder first. For page 1 with nothing loaded, the error view
        // is shown. A true isNextPage then appends a loading footer whatever the page number.
        removePageIndicator();
        removeIndicators();
        if (page == 1) {
            if (shapeList == null || shapeList.size() == 0) {
                /**
                 * Call empty result add default list
                 */
                ArrayList<PageItem> demo_items = new ArrayList<PageItem>();
                if (demo_items.size() > 0) {
                    shapeList.addAll(demo_items);
                    if (shapeAdapter != null) {
                        shapeAdapter.notifyItemInserted(shapeAdapter.getItemCount());
                    }
                    isLastPage = true;
                } else {
                    showErrorView();
                }
            }
        }
        if (isNextPage) {
            showLoadingFooter();
        }
    }

    /**
     * Called when the last page was reached and no more items can be loaded.
     */
    private void markListEnd() {
        // Strips placeholders whenever it is called, even when the end of the list has already
        // been marked.
        removePageIndicator();
        removeIndicators();
        if (isLastPage)
            return;
        /**
         * Add the end-of-list items
         */
        ArrayList<PageItem> demo_items = new ArrayList<PageItem>();
        if (demo_items.size() > 0 && shapeList != null) {
            shapeList.addAll(demo_items);
            if (shapeAdapter != null) {
                shapeAdapter.notifyItemInserted(shapeAdapter.getItemCount());
            }
            isLastPage = true;
        }
    }

    /**
     * Adds loading status footer added from here. Number of paged has no
     * relation with number of items.
     */
    private void showLoadingFooter() {
        // Calls setLoaded on the adapter, then posts the footer append so it does not run during a
        // layout pass.
        if (shapeAdapter != null) {
            shapeAdapter.setLoaded();
        }
        if (shapeListView != null) {
            shapeListView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shapeList != null) {
                            // The footer is added only if the list is empty or does not already
                            // end with id -11, so repeated calls leave one footer. A null last
                            // row, or a null image id, makes this check throw, and the catch
                            // absorbs it without adding a footer.
                            if ((shapeList.size() == 0 || shapeList.get(shapeList.size() - 1).getImgId() != -11)) {
                                shapeList.add(new PageItem(-11));
                                if (shapeAdapter != null) {
                                    shapeAdapter.notifyItemInserted(shapeList.size() - 1);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Remove the null progress item that is added at the list end for pagination.
     */
    private void removePageIndicator() {
        stopRefresh();
        // Removes only a trailing null row. Footer items are left to removeIndicators.
        if (shapeList != null && shapeAdapter != null && shapeList.size() > 0 && shapeList.get(shapeList.size() - 1) == null) {
            try {
                shapeList.remove(shapeList.size() - 1);
                shapeAdapter.notifyItemRemoved(shapeList.size());
                Log.e(logTag, "Remove Page Indicator.");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove progress bar or any paging indicator from list.
     * This is to ensure there is no such item when next page is loaded.
     */
    private void removeIndicators() {
        try {
            if (shapeList != null && shapeAdapter != null) {
                // Removes a -11 footer from the last position, or from the one before it when
                // another row was appended after it. Example: with 52 entries, the footer at 50
                // and a row at 51, index 50 is removed and notifyItemRemoved(50) is sent, which is
                // the new size minus 1.
                if (shapeList.size() > 0 &&
                        shapeList.get(shapeList.size() - 1) != null &&
                        shapeList.get(shapeList.size() - 1).getImgId() != null &&
                        shapeList.get(shapeList.size() - 1).getImgId() == -11) {
                    shapeList.remove(shapeList.size() - 1);
                    shapeAdapter.notifyItemRemoved(shapeList.size());
                    Log.e(logTag, "Remove Page Indicator.");
                }else if (shapeList.size() > 1 &&
                        shapeList.get(shapeList.size() - 2) != null &&
                        shapeList.get(shapeList.size() - 2).getImgId() != null &&
                        shapeList.get(shapeList.size() - 2).getImgId() == -11) {
                    shapeList.remove(shapeList.size() - 2);
                    shapeAdapter.notifyItemRemoved(shapeList.size() - 1);
                    Log.e(logTag, "Remove Page Indicator from second last position.");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops swipe refresher top view.
     */
    private void stopRefresh() {
        // Both spinner helpers check the current state first, so repeated calls are harmless.
        if (this.swipeRefresh != null && this.swipeRefresh.isRefreshing())
            this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Starts swipe refreshers top view.
     */
    private void startRefresh() {
        if (this.swipeRefresh != null && !this.swipeRefresh.isRefreshing())
            this.swipeRefresh.setRefreshing(true);
    }

    /**
     * Acts only when all three state views are bound. A non-empty list hides every state view
     * instead, and the retry progress bar is hidden whenever the error view is shown.
     */
    private void showErrorView() {
        if (errorView != null && errorProgressBar != null && emptyView != null) {
            if (shapeList != null && shapeList.size() != 0) {
                hideStateViews();
            } else {
                errorView.setVisibility(View.VISIBLE);
                errorProgressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Unlike showErrorView, this leaves the retry progress bar as it is.
     */
    private void showEmptyView() {
        if (errorView != null && emptyView != null) {
            if (shapeList != null && shapeList.size() != 0) {
                hideStateViews();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }

    private void hideStateViews() {
        if (errorView != null && errorProgressBar != null && emptyView != null) {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called on swipe refresh; only stops the refresh indicator.
     */
    @Override
    public void onRefresh() {
        // A swipe does not reload anything; it only clears the spinner.
        stopRefresh();

    }

    /**
     * Common on click handler for all views.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.errorView) {
            // The progress bar stays visible until the next response hides the state views, or
            // until a failure calls showErrorView again.
            errorProgressBar.setVisibility(View.VISIBLE);
            resetAndLoad();
        } else if (i == R.id.emptyView) {
            /**
             * Just retry data when tried for failed case
             */
            resetAndLoad();
        } else if (i == R.id.btnCancel) {
            // Finishes without calling setResult, so the caller gets no cropped path.
            ObCShapeListActivity.this.finish();
        } else if (i == R.id.btnBottomTop) {
            if (shapeListView != null) {
                shapeListView.scrollToPosition(0);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the RecyclerView and then drops the references. Volley
        // callbacks that arrive later are stopped by the isValidActivity checks, and the posted
        // runnables find null fields.
        clearViews();
        releaseAdapterRefs();
    }

    /**
     * Display snackbar using given message.
     *
     * @param msg Message string
     */
    public void showSnackbar(String msg) {
        // The snackbar is anchored on the list view and is skipped once that view has been
        // released.
        if (shapeListView != null) {
            Snackbar.make(shapeListView, msg, Snackbar.LENGTH_LONG).show();
        }
    }

    private void releaseAdapterRefs() {
        if (shapeAdapter != null) {
            shapeAdapter = null;
        }
        if (shapeList != null) {
            shapeList = null;
        }
        if (bannerAdLoader != null) {
            bannerAdLoader = null;
        }
    }

    private void clearViews() {
        if (shapeListView != null)
            shapeListView.setAdapter(null);
        if (swipeRefresh != null) {
            swipeRefresh = null;
        }
        if (backToTopButton != null) {
            backToTopButton = null;
        }
        if (errorLabel != null) {
            errorLabel = null;
        }
        if (errorView != null) {
            errorView = null;
        }
        if (emptyView != null) {
            emptyView = null;
        }
        if (errorProgressBar != null) {
            errorProgressBar = null;
        }
        if (adView != null) {
            adView = null;
        }
    }
}
