/*
 * Shows a searchable, paged list of stock videos fetched from a remote API with Volley, and opens
 * a portrait or landscape preview screen for the video the user taps. The search text is stored
 * through AppSettings' locale setting, and loadStockVideos reads its query from there rather than
 * from the text box. refreshView and searchVideos check the pro flag, today's reward count and the
 * page-index limit, then either start a page-1 load or show an upgrade dialog. Paging runs through
 * adapter callbacks into onToggle, which appends a null loading row before the next page is
 * requested; placeholder rows are removed before and after each load. When no client id is stored,
 * a guest login gets a session token first and then repeats the load.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.stockvideo.ui.activity.ObStockVidPreviewLandscapeActivity;
import com.talrono.stockvideo.ui.activity.ObStockVidPreviewPortraitActivity;
import com.talrono.stockvideo.ui.view.AutofitRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;

public class StockVideoListFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, SwipeRefreshLayout.OnRefreshListener, ToggleListener2 {
    private static final String TAG = "avi";
    /**
     * Read once, when the class is initialised, from the AppSettings singleton; it is passed to
     * startActivityForResult for both preview screens.
     */
    private static final int previewRequestCode = AppSettings.getInstance().getRequestCode();
    /**
     * searchVideos compares this with previousSearch, trimmed and lower-cased, to decide whether a
     * new search should run at all.
     */
    String currentSearch = "";
    String previousSearch = "";
    private TextView goButton;
    private ImageView bottomTopButton;
    private RecyclerView tagList;
    private EditText searchEdit;
    private ImageView backButton;
    private AutofitRecyclerView imageList;
    private TextView infoButton;
    private SwipeRefreshLayout swipeRefresh;
    private StockVideoPagingAdapter imageAdapter;
    private TagListAdapter tagAdapter;
    /**
     * The same list object is handed to StockVideoPagingAdapter in setupLists, so every add or
     * remove here must be followed by the matching notify call. Besides real videos, the tail can
     * hold a null loading row or a marker item.
     */
    private ArrayList<StockVideo> stockImages = new ArrayList<>();
    private ArrayList<String> tagNames = new ArrayList<>();
    private RelativeLayout errorView;
    private RelativeLayout emptyView;
    /**
     * Reset to false by refreshView and set to true once the server reports no next page;
     * loadCachedItems only acts while it is false.
     */
    private boolean allPagesLoaded = false;
    private String searchQuery = "";
    /**
     * While true, the next successful response or a 201 error adds one to the reward count and
     * clears the flag, so one search counts once.
     */
    private boolean rewardPending = true;
    /**
     * Filled in onViewCreated from the configuration; gotoPreviewScreen opens the portrait preview
     * when it equals 1 (Configuration.ORIENTATION_PORTRAIT) and the landscape one otherwise.
     */
    private int orientation;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private RecyclerView infoTagList;
    private TextView byText;
    private TextView sourceText;
    private AdView adView;
    private String cachedJson;
    private InterstitialAd interstitialAd;
    /**
     * Set when a list item is tapped and read later by gotoPreviewScreen, which may run only after
     * an interstitial ad has closed.
     */
    private StockVideo selectedImage;
    /**
     * Created in onCreateView; loadBannerAd and requestNewAd both depend on it, so it must exist
     * before any ad is loaded.
     */
    private AdvertiseHandler4 adRequestHelper;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context is cast to Activity, so attaching to any other context type throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();
        // adView is bound in onCreateView, so this check skips ad work if a resume happens without
        // a view. For non-pro users, each resume loads the banner again and builds a fresh
        // interstitial.
        if (adView != null) {
            if (!AppSettings.getInstance().isPurchasedPro()) {
                loadBannerAd();
                loadInterstitialAd();

            } else {
                hideBannerAd();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ob_stock_vid_list, container, false);

        // Built before setupViews and the ad calls below, because loadBannerAd and
        // loadInterstitialAd both use it.
        adRequestHelper = new AdvertiseHandler4(activity);
        setupViews(view);

        if (!AppSettings.getInstance().isPurchasedPro()) {
            loadBannerAd();
            loadInterstitialAd();

        } else {
            hideBannerAd();
        }

        // Restores the last stored search into the box and moves the cursor to the end; any
        // exception is only logged, and the view is still returned.
        try {
            if (AppSettings.getInstance().getLocale() != null) {
                searchQuery = AppSettings.getInstance().getLocale();
                searchEdit.setText(searchQuery);
                searchEdit.setSelection(searchEdit.getText().length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void loadBannerAd() {
        if (adView != null) {
            adRequestHelper.loadAd(adView);
        }
    }

    private void hideBannerAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view used later. Pull-to-refresh is disabled here, so the spinner is only driven
     * from code, and onRefresh just stops it.
     */
    private void setupViews(View view) {
        adView = view.findViewById(R.id.adView);
        infoButton = view.findViewById(R.id.btnInfo);
        imageList = view.findViewById(R.id.stockImageList);
        tagList = view.findViewById(R.id.stockStickTagList);
        searchEdit = view.findViewById(R.id.edtSearchImage);
        goButton = view.findViewById(R.id.btnGo);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        bottomTopButton = view.findViewById(R.id.btnBottomTop);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        backButton = view.findViewById(R.id.btnBack);

        TextView labelError = view.findViewById(R.id.labelError);
        progressBar = view.findViewById(R.id.errorProgressBar);
        // The error label is a string resource with the app name substituted in.
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        swipeRefresh.setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Resources resources = getResources();
        // Captured once per view creation; a later rotation is not re-read here.
        orientation = resources.getConfiguration().orientation;

        // The horizontal tag bar is filled from a string-array resource; addAll appends, so a
        // recreated view adds the resources again to the same field list.
        String[] arrayTags = resources.getStringArray(R.array.stock_tag_list);
        tagNames.addAll(Arrays.asList(arrayTags));

        if (AppSettings.getInstance().getLocale() != null) {
            searchQuery = AppSettings.getInstance().getLocale();
        }
        // currentSearch takes the stored locale even when it is null; the next block then
        // overwrites it with searchQuery when that is non-empty.
        currentSearch = AppSettings.getInstance().getLocale();
        Log.i(TAG, "onAttach: Orientation : " + orientation);

        if (searchQuery != null && !searchQuery.equals("")) {
            currentSearch = searchQuery;
            AppSettings.getInstance().setLocale(currentSearch);
            Log.i(TAG, "onViewCreated: tagName : " + currentSearch);
        }
        // The adapters must exist before refreshView, because refreshView notifies imageAdapter
        // and the load path enables or disables its paging.
        setupLists();

        refreshView();

        // Listeners are registered after the first page-1 load has been started.
        searchEdit.setOnEditorActionListener(this);
        swipeRefresh.setOnRefreshListener(this);
        bottomTopButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        goButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Clears the list and starts a page-1 load along one of four branches, which differ in whether
     * the load counts toward today's reward. An empty stored search or a pro user loads without
     * counting. A stockTag argument, with a reward available and page index at or above the count,
     * loads and counts. The third branch also loads and counts. Otherwise the upgrade dialog is
     * shown, the stored search is cleared, and page 1 loads with an empty query.
     */
    private void refreshView() {
        stockImages.clear();
        allPagesLoaded = false;

        if (imageAdapter != null) {
            // Tells the adapter the list was emptied before the new load starts, so it does not
            // keep drawing stale rows.
            imageAdapter.notifyDataSetChanged();
        }
        String s = null;
        // The tag passed in the fragment arguments only decides which branch runs; it is not used
        // as the query itself.
        Bundle bundle = getArguments();
        if (bundle != null) {
            s = bundle.getString("stockTag");
            Log.i(TAG, "refreshView: EXTRA_STOCK_TAG : " + s);
        } else {
            Log.i(TAG, "refreshView: bundle null");
        }
        Log.i(TAG, "refreshView: getRewardDate : " + RewardSessionManager.getInstance().getRewardTime());
        Log.i(TAG, "refreshView: ObStockVidAppUtils.getDate() : " + DateUtils2.getTodayDate());
        Log.i(TAG, "refreshView: getReward : " + AppSettings.getInstance().getPageIndex() + " == " + RewardSessionManager.getInstance().getRewardCount());
        if (AppSettings.getInstance().getLocale().isEmpty() || AppSettings.getInstance().isPurchasedPro()) {
            Log.i(TAG, "refreshView: tag is empty or isPurchase");
            Log.i(TAG, "refreshView: tag : " + AppSettings.getInstance().getLocale());
            rewardPending = false;
            loadStockVideos(1, true);
        } else if ((isTodayRewardAvailable() && AppSettings.getInstance().getPageIndex() >= RewardSessionManager.getInstance().getRewardCount()) && (s != null && !s.isEmpty())) {
            Log.i(TAG, "refreshView: !s.isEmpty() ");
            rewardPending = true;
            loadStockVideos(1, true);
        } else if (searchEdit.getText().equals("") || AppSettings.getInstance().getPageIndex() > RewardSessionManager.getInstance().getRewardCount() && isTodayRewardAvailable()) {
            Log.i(TAG, "refreshView: edtSearchImage:");
            rewardPending = true;
            loadStockVideos(1, true);
        } else {
            Log.i(TAG, "refreshView: !edtSearchImage: ");
            showUpgradeDialog();
            AppSettings.getInstance().setLocale("");
            loadStockVideos(1, true);
        }
    }

    /**
     * Sets up the horizontal tag bar and the paged video list, then registers three callbacks on
     * them: tag taps, item taps, and paging and scroll events.
     */
    public void setupLists() {
        tagList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new TagListAdapter(activity, tagNames, 0);
        tagList.setAdapter(tagAdapter);

        imageAdapter = new StockVideoPagingAdapter(activity, new GlideImageLoader(activity), imageList, stockImages);
        imageList.setAdapter(imageAdapter);

        // A tapped tag goes through the same path as typed text: it is written into the box and
        // searchVideos runs.
        tagAdapter.setListener(new TagClickListener() {
            @Override
            public void onTagClick(String tag) {
                Log.i(TAG, "OnSelectTag: " + tag);
                currentSearch = tag;
                searchEdit.setText(currentSearch);
                searchEdit.setSelection(searchEdit.getText().length());
                searchVideos();
            }
        });
        // A tap on the item menu opens the info dialog. A plain tap stores the video and goes to
        // the preview, through an interstitial ad if one is loaded.
        imageAdapter.setOnStockImageListener(new StockItemListener() {
            @Override
            public void onItemAction(boolean onMenu, Object object, int position) {
                if (onMenu) {
                    Log.i(TAG, "OnStockImageMenuClick: ");
                    showImageInfoDialog(object);
                } else {
                    selectedImage = (StockVideo) object;
                    if (selectedImage != null) {
                        showInterstitialOrPreview();
                    }
                }
            }

            @Override
            public void onCleared(int position) {

            }
        });

        imageAdapter.setPageAppendListener(new ValueListener() {
            @Override
            public void onIndexChanged(int newIndex) {
                Log.i(TAG, "onPageAppendClick : " + newIndex);
                // Posting defers the list change to the RecyclerView's message queue, so it does
                // not run while the adapter is still inside its own callback.
                imageList.post(() -> appendPage(newIndex));
            }

            private void appendPage(int newIndex) {
                try {
                    Log.i(TAG, "List Size : " + stockImages.size());
                    // Drops the current last row before onToggle appends a null loading row and
                    // requests newIndex. On an empty list, remove(-1) throws and the catch below
                    // swallows it.
                    stockImages.remove(stockImages.size() - 1);
                    imageAdapter.notifyItemRemoved(stockImages.size());

                    onToggle(newIndex, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Shows the scroll-to-top button when the adapter signals true and hides it otherwise;
            // the visibility is checked first so an unchanged state is not set again.
            @Override
            public void onStateChanged(boolean showApply) {
                if (showApply) {
                    if (bottomTopButton.getVisibility() != View.VISIBLE) {
                        bottomTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (bottomTopButton.getVisibility() != View.GONE) {
                        bottomTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Routes the adapter's load-more requests to onToggle on this fragment.
        imageAdapter.setPageLoadListener(this);

    }

    /**
     * Builds and shows a dialog with the video's author, source and tags. Tapping a tag closes it
     * and searches for that tag, and tapping the author or source opens a browser. Any error while
     * building it is caught and only printed.
     */
    private void showImageInfoDialog(Object object) {
        try {
            if (object instanceof StockVideo) {
                Log.i(TAG, "Card Click -> " + object.toString());
                StockVideo stockVideo = (StockVideo) object;

                if (stockVideo != null) {
                    // A one-element array lets the anonymous click listeners below refer to a
                    // dialog that is only created after they are declared, while still meeting the
                    // effectively-final rule.
                    final AlertDialog[] dialog = new AlertDialog[1];

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    LayoutInflater inflater = getLayoutInflater();
                    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.ob_stock_vid_img_info_dialog, null);
                    builder.setView(view);
                    sourceText = view.findViewById(R.id.txtSource);
                    byText = view.findViewById(R.id.txtBy);
                    infoTagList = view.findViewById(R.id.txtTag);
                    TextView btnClose = view.findViewById(R.id.btnClose);

                    // Splits on commas with any surrounding whitespace, e.g. "sea , beach,sky"
                    // becomes ["sea", "beach", "sky"].
                    ArrayList<String> tagNames = new ArrayList<>(Arrays.asList(stockVideo.getTags().split("\\s*,\\s*")));
                    infoTagList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    // This reassigns the tagAdapter field, so from here on the field points to the
                    // dialog's adapter and not the main tag bar's.
                    tagAdapter = new TagListAdapter(activity, tagNames, 1);
                    infoTagList.setAdapter(tagAdapter);
                    tagAdapter.notifyDataSetChanged();

                    byText.setText(stockVideo.getUser());
                    sourceText.setText("Pixabay");
                    // The underline flag is OR-ed into the existing paint flags, so other flags
                    // already set stay in place.
                    byText.setPaintFlags(byText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    sourceText.setPaintFlags(sourceText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    dialog[0] = builder.create();
                    dialog[0].show();

                    tagAdapter.setListener(new TagClickListener() {
                        @Override
                        public void onTagClick(String tag) {
                            Log.i(TAG, "OnSelectTag: " + tag);
                            dialog[0].dismiss();
                            searchEdit.setText(tag);
                            searchEdit.setSelection(searchEdit.getText().length());
                            searchVideos();
                        }
                    });
                    byText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The profile address is built from the user name and user id joined
                            // by a hyphen. The dialog is dismissed after the browser starts.
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/users/" + stockVideo.getUser() + "-" + stockVideo.getUserId()));
                            startActivity(browse);
                            dialog[0].dismiss();
                        }
                    });
                    sourceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/en/"));
                            startActivity(browse);
                            dialog[0].dismiss();
                        }
                    });
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog[0].dismiss();
                        }
                    });
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * POSTs an empty JSON object to the configured base URL, or to the default guest-login URL
     * when none is set. On success, a non-null session token is stored as the client id, and the
     * load is repeated with the same page and progress flag. If the token is null, the client id
     * stays empty, so the repeated load calls this method again.
     */
    private void requestGuestLogin(final int pageNo, final boolean showProgress) {
        try {

            String apiToCall = (AppSettings.getInstance().getBaseUrl() != null && !AppSettings.getInstance().getBaseUrl().isEmpty()) ? AppSettings.getInstance().getBaseUrl() : ApiConfig.loginForGuestUrl;
            final String request = "{}";
            Log.i(TAG, "API_TO_CALL: " + apiToCall + "\nRequest:" + request);
            GsonRequest<GuestLoginResponse4> guestRequest = new GsonRequest<>(Request.Method.POST, apiToCall, request, GuestLoginResponse4.class, null, new Response.Listener<GuestLoginResponse4>() {
                @Override
                public void onResponse(GuestLoginResponse4 response) {
                    handleGuestLogin(response);
                }

                public void handleGuestLogin(GuestLoginResponse4 response) {

                    String token = response.getData().getSessionToken();
                    AppSettings.getInstance().getCallback();

                    if (token != null) {
                        AppSettings.getInstance().setClientId(token);
                        Log.i(TAG, "doGuestLoginRequest Response Token received");
                    }

                    loadStockVideos(pageNo, showProgress);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the error view appears only if the list is empty, and a snackbar
                    // is shown only when the device is online.
                    showErrorState();
                    dismissProgress();
                    Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                    try {
                        if (DateUtils2.isOnline(activity)) {
                            VolleyErrorHelper.getErrorMessage(error, activity);
                            Snackbar.make(imageList, String.format(getString(R.string.err_no_internet), getString(R.string.application)), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Login responses are never cached; timeout comes from TimeoutConfig2 with Volley's
            // default retry count and backoff.
            guestRequest.setShouldCache(false);
            guestRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig2.TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyQueue.getInstance(activity.getApplicationContext()).add(guestRequest);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Loads one page of videos. It first clears any leftover marker row and makes sure a client id
     * exists, logging in as a guest if not. It then POSTs the page number and the stored search as
     * JSON with a Bearer header. Paging stays disabled while the request is in flight. The
     * response appends hits to the shared list and re-enables paging only when the server says a
     * next page exists.
     */
    public void loadStockVideos(final Integer pageNo, final boolean showProgress) {
        try {
            removeIndicatorItems();

            String clientId = AppSettings.getInstance().getClientId();

            // Without a token, the request is not sent; requestGuestLogin calls this method again
            // with the same arguments once it has one.
            if (clientId == null || clientId.length() == 0) {
                requestGuestLogin(pageNo, showProgress);
                return;
            }
            if (showProgress) {
                swipeRefresh.setRefreshing(true);
            }
            Log.i(TAG, "Stock Image : getStockVideoByAPI: currSearch : " + currentSearch);

            StockImageRequest stockImageRequest = new StockImageRequest();
            stockImageRequest.setPage(pageNo);
            // The query comes from the stored locale, not from currentSearch, so callers must
            // store the search text before calling this.
            stockImageRequest.setSearchQuery(AppSettings.getInstance().getLocale());
            final String request = new Gson().toJson(stockImageRequest, StockImageRequest.class);

            // The spinner also shows for the very first, empty page-1 load, even when showProgress
            // is false.
            if (showProgress || (pageNo == 1 && stockImages.size() == 0)) {
                showRefreshing();
            }
            if (imageAdapter != null) {
                // Stops the adapter from asking for another page until the response decides
                // whether more pages exist.
                imageAdapter.setLoadMoreEnabled(false);
            }

            Log.i(TAG, "TOKEN: [hidden]");

            Map<String, String> tokenMap = new HashMap<>();
            tokenMap.put("Authorization", "Bearer " + clientId);

            // Uses the override URL stored under getToken when it is non-empty, otherwise the
            // default videos endpoint.
            String apiToCall = (AppSettings.getInstance().getToken() != null && !AppSettings.getInstance().getToken().isEmpty()) ? AppSettings.getInstance().getToken() : ApiConfig.videosFromPixabayUrl;
            Log.i(TAG, "API_TO_CALL: stockImageRequest : " + request);
            Log.i(TAG, "API_TO_CALL: " + apiToCall + "\tRequest: \n" + request);
            GsonRequest<VideoResponse> apiRequest = new GsonRequest<>(Request.Method.POST, apiToCall, request, VideoResponse.class, tokenMap, new Response.Listener<VideoResponse>() {
                @Override
                public void onResponse(VideoResponse response) {
                    handleVideoResponse(response);
                }

                // Placeholder rows and the spinner are cleared first, so insert positions below
                // match the real item count.
                public void handleVideoResponse(VideoResponse response) {
                    removePageIndicator();
                    removeIndicatorItems();
                    hideStatusViews();
                    swipeRefresh.setRefreshing(false);

                    try {
                        // Counts this search toward today's reward once; the flag stops later
                        // pages of the same search from counting again.
                        if (rewardPending) {
                            RewardSessionManager.getInstance().setRewardCount(RewardSessionManager.getInstance().getRewardCount() + 1);
                            Log.i(TAG, "refreshView: --getRewardCount-- " + RewardSessionManager.getInstance().getRewardCount());
                            rewardPending = false;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // The list is only changed while online and while the fragment is attached;
                    // otherwise the response is only logged.
                    if (DateUtils2.isOnline(activity) && isAdded()) {
                        if (response != null && response.getData() != null && response.getData().getResult() != null) {

                            List<StockVideo> stockImages = null;
                            if (response.getData().getResult().getHits() != null && response.getData().getResult().getHits().size() > 0) {

                                if (imageAdapter != null) {
                                    // Locks further page appends in the adapter before the new
                                    // rows are inserted.
                                    imageAdapter.lockPageAppend();
                                }

                                Log.i(TAG, "Stock Image List Size:" + response.getData().getResult().getHits().size());

                                stockImages = new ArrayList<>(response.getData().getResult().getHits());
                                if (pageNo == 1) {
                                    if (stockImages.size() > 0) {
                                        Log.i(TAG, "First Page Load : " + stockImages.size());
                                        // The start position is taken before addAll, e.g. 20
                                        // existing rows plus 20 hits gives
                                        // notifyItemRangeInserted(20, 20).
                                        int insertStart = StockVideoListFragment.this.stockImages.size();
                                        StockVideoListFragment.this.stockImages.addAll(stockImages);

                                        if (imageAdapter != null) {
                                            imageAdapter.notifyItemRangeInserted(insertStart, stockImages.size());
                                        }
                                    } else {
                                        Log.i(TAG, "Offline Page Load. ");
                                        handleEmptyPage(pageNo, response.getData().getIsNextPage());
                                    }

                                } else {
                                    int insertStart = StockVideoListFragment.this.stockImages.size();
                                    StockVideoListFragment.this.stockImages.addAll(stockImages);
                                    if (imageAdapter != null) {
                                        imageAdapter.notifyItemRangeInserted(insertStart, stockImages.size());
                                    }
                                }

                            } else {
                                handleEmptyPage(pageNo, response.getData().getIsNextPage());
                            }

                            // With a next page, the adapter will ask for pageNo + 1, e.g. after
                            // page 3 it requests page 4. Without one, paging is switched off for
                            // good.
                            if (imageAdapter != null) {
                                if (response.getData().getIsNextPage()) {
                                    Log.i(TAG, "Has more data");
                                    imageAdapter.setCurrentPage(pageNo + 1);
                                    imageAdapter.setLoadMoreEnabled(true);
                                } else {
                                    imageAdapter.setLoadMoreEnabled(false);
                                    // loadCachedItems runs before allPagesLoaded is set, because
                                    // it only acts while the flag is still false.
                                    loadCachedItems();
                                    allPagesLoaded = true;
                                }
                            }
                        } else {
                            Log.e(TAG, "Response Getting Null. ");
                        }
                    } else {
                        Log.e(TAG, "Activity Getting Null. ");
                    }

                    // Here stockImages is the local hits list that shadows the field; the two
                    // state methods it calls check the field list, hiding the status views when
                    // that list has rows.
                    if (stockImages.size() > 0) {
                        showErrorState();
                        showEmptyState();
                    } else {
                        Log.e(TAG, "Empty list");
                        if (stockImages.size() == 0) {
                            showEmptyState();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path does nothing when offline or detached from the activity.
                    final Activity activity = getActivity();
                    if (DateUtils2.isOnline(activity) && isAdded()) {

                        dismissProgress();

                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;

                            Log.e(TAG, "Status Code: " + apiError.getCode());
                            boolean isException = true;

                            // 400 starts a new guest login and then falls through into the 401
                            // handling. 401 notifies the session callback with the error cause and
                            // retries the same page, but only when a cause is present. A 400 with
                            // a cause therefore sends both a login and a load. 201 counts the
                            // reward. 201 and every other code then go to the snackbar and
                            // empty-state branch below.
                            switch (apiError.getCode()) {
                                case 400:
                                    requestGuestLogin(pageNo, showProgress);
                                    // Falls through to the 401 handling
                                case 401: {
                                    isException = false;

                                    String errCause = apiError.getErrCause();
                                    if (errCause != null && !errCause.isEmpty()) {
                                        SessionListener callback = AppSettings.getInstance().getCallback();
                                        if (callback != null && errCause != null) {
                                            callback.onSessionError(errCause);
                                        }
                                        loadStockVideos(pageNo, showProgress);
                                    }
                                }
                                break;

                                case 201: {
                                    isException = true;

                                    try {
                                        if (rewardPending) {
                                            RewardSessionManager.getInstance().setRewardCount(RewardSessionManager.getInstance().getRewardCount() + 1);
                                            Log.i(TAG, "refreshView: --getRewardCount-- " + RewardSessionManager.getInstance().getRewardCount());
                                            rewardPending = false;
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (isException) {
                                Log.e(TAG, "getAllCategory Response: " + apiError.getMessage());
                                try {
                                    Snackbar.make(imageList, error.getMessage(), Snackbar.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                swipeRefresh.setRefreshing(false);
                                // Passing true for the next-page flag appends the marker row after
                                // the empty page is handled.
                                handleEmptyPage(pageNo, true);
                                showEmptyState();
                            }
                        } else {
                            // Errors that are not ApiError, such as timeouts or connection
                            // failures, log a message when online and always show the no-internet
                            // snackbar and the error view.
                            try {
                                if (DateUtils2.isOnline(activity)) {
                                    String errorMessage = VolleyErrorHelper.getErrorMessage(error, activity);
                                    Log.e(TAG, "getAllCategory Response  :" + errorMessage);
                                }

                                Snackbar.make(imageList, String.format(getString(R.string.err_no_internet), getString(R.string.application)), Snackbar.LENGTH_LONG).show();

                                swipeRefresh.setRefreshing(false);
                                handleEmptyPage(pageNo, true);
                                showErrorState();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // The endpoint and the request JSON are also sent as parameters, in addition to the
            // request body.
            apiRequest.addParam("api_name", apiToCall);
            apiRequest.addParam("request_json", request);
            // Unlike the login request, page responses may be served from Volley's cache.
            apiRequest.setShouldCache(true);
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig2.TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyQueue.getInstance(activity.getApplicationContext()).add(apiRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears placeholder rows. For an empty first page, it shows the error view when there are
     * still no items, and it appends the marker row whenever the server reports another page.
     */
    private void handleEmptyPage(int pageNo, boolean hasNextPage) {

        removePageIndicator();
        removeIndicatorItems();

        if (pageNo == 1 && (stockImages == null || stockImages.size() == 0)) {

            List<StockVideo> stockImages = new ArrayList<>();
            CachedStockResult cachedStockResult = new Gson().fromJson(cachedJson, CachedStockResult.class);
            if (cachedStockResult != null) {
                cachedStockResult.getHits();
            }

            if (stockImages.size() > 0) {
                this.stockImages.addAll(stockImages);

                if (imageAdapter != null) {
                    imageAdapter.notifyItemInserted(imageAdapter.getItemCount());
                }
                allPagesLoaded = true;
            } else {
                showErrorState();
            }
        }

        if (hasNextPage) {
            addLoadingIndicator();
        }
    }

    /**
     * Clears placeholder rows, and only does more while not every page has been loaded.
     */
    private void loadCachedItems() {
        removePageIndicator();
        removeIndicatorItems();

        if (!allPagesLoaded) {
            List<StockVideo> stockImages = new ArrayList<>();
            CachedStockResult cachedResult = new Gson().fromJson(cachedJson, CachedStockResult.class);

            if (cachedResult != null && cachedResult.getHits() != null) {
                cachedResult.getHits().size();
            }

            if (stockImages.size() > 0) {
                this.stockImages.addAll(stockImages);

                if (imageAdapter != null) {
                    imageAdapter.notifyItemInserted(imageAdapter.getItemCount());
                }
                allPagesLoaded = true;
            }
        }
    }

    /**
     * Locks paging and posts the marker item to the end of the list. The check means repeated
     * calls add at most one marker, and a trailing null loading row blocks it, because the null
     * test fails before the id test.
     */
    private void addLoadingIndicator() {
        if (imageAdapter != null) {
            imageAdapter.lockPageAppend();
        }
        imageList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A StockVideo with id -11 serves as the loading indicator item
                    if (stockImages.size() == 0 || stockImages.get(stockImages.size() - 1) != null && stockImages.get(stockImages.size() - 1).getId() != -11) {
                        stockImages.add(new StockVideo(-11));

                        if (imageAdapter != null) {
                            imageAdapter.notifyItemInserted(stockImages.size() - 1);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the spinner and removes a trailing null loading row, as added by onToggle.
     * notifyItemRemoved gets the size after removal, which is the old index, e.g. 21 rows become
     * 20 and index 20 is reported.
     */
    private void removePageIndicator() {
        hideRefreshing();

        if (stockImages.size() > 0 && stockImages.get(stockImages.size() - 1) == null) {
            try {
                stockImages.remove(stockImages.size() - 1);
                imageAdapter.notifyItemRemoved(stockImages.size());
                Log.e(TAG, "Remove Page Indicator.");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Removes a marker row whose user id is -11, either from the end or from second-to-last, which
     * happens when a null loading row was added after it. In the second case, e.g. 22 rows with
     * the marker at 20 become 21, and index 20 is reported. If imageAdapter is null, the exception
     * is caught here.
     */
    private void removeIndicatorItems() {
        try {
            if (stockImages.size() > 0 && stockImages.get(stockImages.size() - 1) != null && stockImages.get(stockImages.size() - 1).getUserId() != null && stockImages.get(stockImages.size() - 1).getUserId() == -11) {
                stockImages.remove(stockImages.size() - 1);
                imageAdapter.notifyItemRemoved(stockImages.size());
                Log.e(TAG, "Remove Page Indicator.");
            } else if (stockImages.size() > 1 && stockImages.get(stockImages.size() - 2) != null && stockImages.get(stockImages.size() - 2).getUserId() != null && stockImages.get(stockImages.size() - 2).getUserId() == -11) {
                stockImages.remove(stockImages.size() - 2);
                imageAdapter.notifyItemRemoved(stockImages.size() - 1);
                Log.e(TAG, "Remove Page Indicator from second last position.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * The error view only appears when the list is empty; with any rows, all status views are
     * hidden instead.
     */
    private void showErrorState() {
        if (stockImages != null && stockImages.size() != 0) {
            hideStatusViews();
        } else {
            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Like showErrorState, but it shows the empty view and leaves the progress bar as it is.
     */
    private void showEmptyState() {
        if (stockImages != null && stockImages.size() != 0) {
            hideStatusViews();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    private void hideStatusViews() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called by the adapter for load-more, and by the page-append listener. The null loading row
     * is posted first. With showProgress true, the next page loads without the pull spinner;
     * otherwise a second posted task removes the last row. The queue runs the posts in order, so
     * that task removes the row just added.
     */
    @Override
    public void onToggle(final int nextPage, Boolean showProgress) {
        imageList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    stockImages.add(null);
                    if (imageAdapter != null) {
                        imageAdapter.notifyItemInserted(stockImages.size() - 1);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        if (showProgress) {
            Log.e(TAG, "Load More -> ");
            loadStockVideos(nextPage, false);
        } else {
            Log.i(TAG, "Do nothing");
            imageList.post((new Runnable() {
                @Override
                public void run() {
                    try {
                        stockImages.remove(stockImages.size() - 1);
                        imageAdapter.notifyItemRemoved(stockImages.size());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }));
        }
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnGo) {
            Log.i(TAG, "stockVid: onClick: ");
            searchVideos();
        } else if (viewId == R.id.errorView) {
            progressBar.setVisibility(View.VISIBLE);
            refreshView();
        } else if (viewId == R.id.btnBottomTop) {
            imageList.scrollToPosition(0);
        } else if (viewId == R.id.btnBack) {
            // The keyboard is hidden while the focused view still exists, before the host activity
            // finishes.
            hideKeyboard();
            activity.finish();
        } else if (viewId == R.id.btnInfo) {
            showInfoDialog();
        }
    }

    /**
     * Returns whether a counted search is still allowed today, and resets the daily counter as a
     * side effect. If the stored reward time is not today and is below today's value, the time is
     * set to today, the count to 0, and it returns true without checking the limit. Otherwise it
     * returns false when the stored time is later than today or the page index is at most the
     * count, e.g. index 5 with count 5 gives false and count 4 gives true.
     */
    private boolean isTodayRewardAvailable() {
        Log.i(TAG, "isTodayRewardAvailable: " + RewardSessionManager.getInstance().getRewardCount());

        Long lastRewardDate = RewardSessionManager.getInstance().getRewardTime();
        Long todayRewardDate = DateUtils2.getTodayDate();
        Log.i(TAG, "isTodayRewardAvailable: lastRewardDate_ : " + lastRewardDate);
        Log.i(TAG, "isTodayRewardAvailable: todayRewardDate_ : " + todayRewardDate);
        Log.i(TAG, "isTodayRewardAvailable: is Today : " + DateUtils.isToday(lastRewardDate));
        boolean isTodayRewardAvailable = true;
        if (!DateUtils.isToday(lastRewardDate) && lastRewardDate < todayRewardDate) {
            RewardSessionManager.getInstance().setRewardTime(DateUtils2.getTodayDate());
            RewardSessionManager.getInstance().setRewardCount(0);
        } else if (lastRewardDate > todayRewardDate || AppSettings.getInstance().getPageIndex() <= RewardSessionManager.getInstance().getRewardCount()) {
            isTodayRewardAvailable = false;
        }

        Log.i(TAG, "isTodayRewardAvailable: " + isTodayRewardAvailable);
        return isTodayRewardAvailable;
    }

    /**
     * Writes the tag into the box and stores it as the query, then reloads from page 1. It must be
     * stored first because loadStockVideos reads the query from AppSettings.
     */
    public void searchTag(String tag) {

        searchEdit.setText(tag);
        searchEdit.setSelection(searchEdit.getText().length());
        Log.i(TAG, "notifyStockList: edtSearchImage.getText().toString() : " + searchEdit.getText().toString());

        AppSettings.getInstance().setLocale(searchEdit.getText().toString());

        refreshView();
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: vid list fragment");

        // Results without an intent are ignored; the request code is not checked here.
        if (data == null)
            return;
        // An OK result forwards the image path and background colour, defaulting to white, as the
        // host activity's own result and then closes it.
        if (resultCode == Activity.RESULT_OK) {
            int bgColor = data.getIntExtra("bg_color", Color.WHITE);
            String imageFilePath = data.getStringExtra("img_path");

            Intent returnIntent = new Intent();
            returnIntent.putExtra("img_path", imageFilePath);
            returnIntent.putExtra("bg_color", bgColor);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
            Log.i(TAG, "onActivityResult: " + imageFilePath);
        } else if (199 == resultCode) {
            Log.i(TAG, "onActivityResult: EXTRA_STOCK_TAG");
            String tag = data.getStringExtra("stockTag");

            searchEdit.setText(tag);
            searchEdit.setSelection(searchEdit.getText().length());
            searchVideos();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the Enter key or the IME Done action starts a search. Returning false lets the
        // default editor handling still run.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            Log.i(TAG, "stockVid: Enter pressed");

            searchVideos();
        }
        return false;
    }

    /**
     * Runs a search from the text box. The previous query is read from storage and the new text is
     * stored before any decision, so the later reload reads the new query. Non-pro users with new,
     * non-empty text either get the upgrade dialog or a reload, depending on reward state. Pro
     * users, or an emptied box, reload whenever the text changed. Text equal to the previous
     * search after trimming and lower-casing, e.g. "Ocean " and "ocean", does nothing. Errors
     * inside the decision are caught and only printed.
     */
    public void searchVideos() {
        Log.i(TAG, "stockVid: searchVideoByKeyword: ");
        // Pro users always pass this check; for others, both search strings must be non-null.
        if (AppSettings.getInstance().isPurchasedPro() || (previousSearch != null && currentSearch != null)) {

            hideKeyboard();
            previousSearch = AppSettings.getInstance().getLocale();
            Log.i(TAG, "searchVideoByKeyword: preSearch : " + previousSearch);
            // An empty box gives an empty string, which the branch below treats as a change that
            // reloads without reward checks.
            currentSearch = (!searchEdit.getText().toString().equals("")) ? searchEdit.getText().toString() : "";
            Log.i(TAG, "searchVideoByKeyword: currSearch : " + currentSearch);

            AppSettings.getInstance().setLocale(currentSearch);

            try {
                if (!currentSearch.isEmpty() && !AppSettings.getInstance().isPurchasedPro()) {

                    if (!previousSearch.trim().toLowerCase().equals(currentSearch.trim().toLowerCase())) {

                        if (!isTodayRewardAvailable() || AppSettings.getInstance().getPageIndex() <= RewardSessionManager.getInstance().getRewardCount()) {
                            Log.i(TAG, "searchVideoByKeyword: show dialog ");
                            showUpgradeDialog();
                        } else {
                            Log.i(TAG, "searchVideoByKeyword: today or not reach rewq.");
                            searchTag(AppSettings.getInstance().getLocale());
                        }
                    }
                } else {
                    if (!previousSearch.trim().toLowerCase().equals(currentSearch.trim().toLowerCase())) {
                        Log.i(TAG, "searchVideoByKeyword: ispurchase or empty");
                        searchTag(AppSettings.getInstance().getLocale());
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * Shows a non-cancelable upgrade dialog with text built from the page index. Both buttons
     * clear the stored search. The upgrade button only acts when a session callback is set: it
     * then dismisses the dialog and calls onCancel2, and otherwise it does nothing.
     */
    @SuppressLint("SetTextI18n")
    private void showUpgradeDialog() {

        Log.i(TAG, "stockVid: displayUpgradeDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_upgrade_dialog, null);
        builder.setView(view);
        ImageView closeDialogButton = view.findViewById(R.id.btnCloseDialog);
        TextView warnText = view.findViewById(R.id.txtWarn);
        TextView noteText = view.findViewById(R.id.txtNote);
        CardView upgradeButton = view.findViewById(R.id.btnUpgradeNow);
        // builder.show() creates and displays the dialog in one call; the transparent background
        // is applied to its window afterwards.
        AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        warnText.setText(String.format(getString(R.string.unlimited_warn_txt), AppSettings.getInstance().getPageIndex()));
        noteText.setText(String.format(getString(R.string.unlimited_note_txt), AppSettings.getInstance().getPageIndex()));
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppSettings.getInstance().setLocale("");
            }
        });
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionListener callback = AppSettings.getInstance().getCallback();
                if (callback != null) {
                    dialog.dismiss();
                    AppSettings.getInstance().setLocale("");
                    callback.onCancel2();

                }
            }
        });

    }

    public void showInfoDialog() {
        // The message string is formatted with the page index. The positive button opens the
        // address held in a string resource, and the close button does nothing beyond closing.
        ConfirmDialog3 dialog = ConfirmDialog3.newInstance("Usage rights", String.format(getString(R.string.learn_more_info_dailog), AppSettings.getInstance().getPageIndex()), "LEARN MORE", "CLOSE");
        dialog.setListener(new ConfirmListener2() {
            @Override
            public void onResult(DialogInterface dialog, int resultCode, Object extra) {

                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.OB_STOCK_VIDEO_INFO)));
                    startActivity(browse);
                    Log.i(TAG, "onDialogClick: yes");
                }
            }
        });

        // The dialog is shown only while the device is online; otherwise the call does nothing
        // visible.
        if (DateUtils2.isOnline(activity)) {
            ConfirmDialog3.showDialog(dialog, activity);
        }
    }

    /**
     * Creates a new interstitial on every call, with its ad unit id taken from AppSettings, and
     * requests an ad right away. The listener's onAdClosed preloads the next ad and then opens the
     * preview, which is how a tap that showed an ad still reaches the preview.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId(AppSettings.getInstance().getApiKey());

        requestNewAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "mInterstitialAd - onAdClosed()");

                requestNewAd();
                gotoPreviewScreen();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i(TAG, "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG, "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void requestNewAd() {

        if (interstitialAd != null) {
            // A null interstitial is skipped; the request is built by the shared helper.
            AdRequest adRequest = adRequestHelper.buildAdRequest();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Pro users go straight to the preview. Otherwise a loaded ad is shown and the preview opens
     * when it closes; if no ad is ready, a new one is requested and the preview opens at once.
     */
    public void showInterstitialOrPreview() {
        if (AppSettings.getInstance().isPurchasedPro()) {
            gotoPreviewScreen();
            return;
        }

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            requestNewAd();
            Log.e(TAG, "mInterstitialAd not loaded yet");
            gotoPreviewScreen();
        }
    }

    /**
     * Packs the selected video, the orientation and a zero flag under the "bundle" extra, and
     * starts the preview activity for a result with previewRequestCode.
     */
    private void gotoPreviewScreen() {
        Log.i(TAG, "gotoPreviewScreen: ");
        Bundle bundle = new Bundle();
        bundle.putSerializable("stockObj", selectedImage);
        bundle.putInt("orientation", orientation);
        bundle.putInt("is_from_five_img", 0);
        if (orientation == 1) {
            Intent intent = new Intent(activity, ObStockVidPreviewPortraitActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, previewRequestCode);

        } else {
            Intent intent = new Intent(activity, ObStockVidPreviewLandscapeActivity.class);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, previewRequestCode);
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // getCurrentFocus() can return null when nothing has focus; the
                // NullPointerException that follows is caught below.
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapters are detached from their RecyclerViews and the fields nulled; many callbacks
        // check imageAdapter for null, so they skip work after this.
        if (imageAdapter != null && imageList != null) {
            imageList.setAdapter(null);
            imageAdapter = null;
        }

        if (tagAdapter != null && tagList != null) {
            tagList.setAdapter(null);
            tagAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onDetach repeats the same cleanup; the null checks make whichever of the two runs second
        // do nothing.
        if (imageAdapter != null && imageList != null) {
            imageList.setAdapter(null);
            imageAdapter = null;
        }

        if (tagAdapter != null && tagList != null) {
            tagList.setAdapter(null);
            tagAdapter = null;
        }
    }

}
