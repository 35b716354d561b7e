/*
 * Shows a vertical, paged list of sample cards fetched from a server, and opens the editor or an
 * unlock flow when a card is tapped. loadSamples drives every fetch: when no session token is
 * stored it first gets one through requestGuestToken, then posts a page request with Volley. The
 * response handler drops cards already shown, appends the rest and records whether another page
 * exists. The cards list is shared by all these methods: a null entry is the loading footer and a
 * card with json id -11 is the page indicator, both kept at the tail. Taps are throttled for 500
 * ms, and the ad-free purchase flag and the locally stored sample ids decide whether a tapped card
 * is locked.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.database.providers.BusinessCardContentProvider;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SampleImageListFragment extends ProgressBaseFragment implements IntBooleanCallback {

    public static final String logTag = "axi";
    private Activity hostActivity;
    /**
     * Rows in display order. Besides real cards it may hold a trailing null (loading footer) and a
     * CardObject(-11) (page indicator), so code that reads the tail must expect both.
     */
    private ArrayList<CardObject> cards = new ArrayList<>();
    /**
     * Json ids of samples stored in the local database. They are refreshed in onViewCreated and
     * toggleLocalCard, and a paid card whose id is here opens without the unlock flow.
     */
    private ArrayList<Integer> localCardIds = new ArrayList<>();
    private SyncDao cardStore;
    private CategoryImageAdapter3 adapter;
    private RecyclerView recyclerView;
    private ImageView scrollTopButton;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout errorLayout;
    private ProgressBar errorProgress;
    private CardObject selectedCard;
    /**
     * Sent unchanged to the editor as the "orientation" extra; nothing in this class changes it.
     */
    private int orientation = ApiConfig.defaultSortOrder;
    private ImageLoader imageCache;
    /**
     * Replaced in onAttach by the integer read from a string resource, and sent with every sample
     * page request.
     */
    private int subCategoryId = 0;
    private PurchaseItemDao localDb;
    private DbUtils cardQueryHelper;
    /**
     * Ad-free state as last seen. onResume compares it with the current state to tell whether the
     * rows must be redrawn.
     */
    private boolean purchasedAtResume = false;
    private Handler clickHandler;
    private Runnable clickResetTask;
    /**
     * True for 500 ms after an accepted tap; any tap while it is set is ignored.
     */
    private boolean clickLocked;



    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.e(logTag, "******   onAttach   *******");
        // The cast needs the host to be an Activity. Later code also casts it to
        // NEWBusinessCardMainActivity when a card is tapped.
        this.hostActivity = (Activity) activity;
        // Integer.valueOf throws NumberFormatException if the resource text is not a whole number,
        // so the resource must hold digits only.
        this.subCategoryId = Integer.valueOf(getString(R.string.sticker_sub_cat_id));
        // First snapshot of the purchase flag, so the first onResume after attaching sees no
        // change unless the flag changed in between.
        this.purchasedAtResume = SessionManager.getInstance().isAdFreePurchased();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cardStore = new SyncDao(hostActivity);
        this.localDb = new PurchaseItemDao(hostActivity);
        this.imageCache = new GlideImageLoader(hostActivity);
        this.cardQueryHelper = new DbUtils(hostActivity);
        // The no-argument Handler binds to the looper of the current thread, here the main thread,
        // so clickResetTask runs on the UI thread and clickLocked is only touched there.
        clickHandler = new Handler();
        clickResetTask = new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
                Log.i(logTag,"** run: IsClick "+clickLocked);
            }
        };
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        recyclerView = layoutView.findViewById(R.id.listAllImgByCat);
        swipeRefresh = layoutView.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is off for the user, but startRefresh and stopRefresh still show and
        // hide the spinner from code while a page loads.
        swipeRefresh.setEnabled(false);
        scrollTopButton = layoutView.findViewById(R.id.btnBottomTop);
        errorLayout = layoutView.findViewById(R.id.errorView);
        TextView errorLabel = layoutView.findViewById(R.id.labelError);
        errorProgress = layoutView.findViewById(R.id.errorProgressBar);
        // The error text is a format string that takes the app name as its argument.
        errorLabel.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved ids must be loaded before setupAdapter hands localCardIds to the adapter, so
        // locked or unlocked markers are right on the first draw.
        if (localDb != null) {
            localCardIds.clear();
            localCardIds.addAll(localDb.getSampleIds());
        }
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            swipeRefresh.setColorSchemeColors(
                    ContextCompat.getColor(hostActivity, R.color.colorStart),
                    ContextCompat.getColor(hostActivity, R.color.colorAccent),
                    ContextCompat.getColor(hostActivity, R.color.colorEnd));
        }
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });
        // Tapping the error view shows its own progress bar and retries page 1; hideErrorView and
        // showErrorView hide that bar again when the request ends.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorProgress.setVisibility(View.VISIBLE);
                reloadFirstPage();
            }
        });
        // The adapter must exist before reloadFirstPage, because the response handler calls
        // adapter methods without a null check.
        setupAdapter();
        reloadFirstPage();
    }

    private void setupAdapter() {
        // Returns without building an adapter when the host is gone. In that case adapter stays
        // null, and later calls that use it unchecked end in the catch blocks.
        if (!AppUtils2.isContextAlive(hostActivity) || !isAdded()) return;
        cards.clear();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The fragment changes cards and localCardIds in place and then sends the matching notify
        // call, so every add or remove below is paired with one.
        adapter = new CategoryImageAdapter3(hostActivity, recyclerView, new GlideImageLoader(hostActivity.getApplicationContext()), cards, localCardIds);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onItemSelected(int position, Object jsonObj) {
                try{
                    // Throttle: the first tap sets the lock and posts clickResetTask 500 ms later.
                    // For example, taps at 0 ms and 300 ms run only the first; a tap at 600 ms
                    // runs again.
                    if (!clickLocked) {
                        clickLocked = true;
                        // The handler and task are created again here because onDetach and
                        // onDestroyView set both to null.
                        if(clickHandler == null) {
                            clickHandler = new Handler();
                        }
                        if(clickResetTask == null) {
                            clickResetTask = new Runnable() {
                                @Override
                                public void run() {
                                    clickLocked = false;
                                    Log.i(logTag,"** run: IsClick "+clickLocked);
                                }
                            };
                        }
                        if (clickHandler != null && clickResetTask != null) {
                            Log.i(logTag,"** Handler Call onItemClick: ");
                            clickHandler.postDelayed(clickResetTask, 500);
                        }
                        if (jsonObj != null && jsonObj instanceof CardObject) {
                            Log.i(logTag,"** Card Click -> "+ jsonObj.toString());
                            selectedCard = (CardObject) jsonObj;
                            if (selectedCard != null) {
                                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                                    // Unlock rule: a paid card (isFree 0) is locked unless ad-free
                                    // is purchased or its id is already stored locally. Locked
                                    // cards open the purchase dialog only when a reward is
                                    // available today and fewer than 15 samples are stored; with
                                    // 15 stored it opens sign-up. Unlocked cards go to
                                    // showItemClickAd.
                                    if (selectedCard.getIsFree() == 0 &&
                                            !SessionManager.getInstance().isAdFreePurchased() &&
                                            localCardIds != null &&
                                            !localCardIds.contains(selectedCard.getJsonId())) {
                                        // Both branches below need the host to be
                                        // NEWBusinessCardMainActivity. Any other host makes the
                                        // cast throw, and the outer catch logs it.
                                        if(localDb != null && isRewardAvailableToday() && localDb.getSampleIds() != null && localDb.getSampleIds().size() < 15){
                                            ((NEWBusinessCardMainActivity)hostActivity).showPurchaseDialog(selectedCard.getSampleImage());
                                        } else {
                                            openSignUp();
                                        }
                                    } else {
                                        ((NEWBusinessCardMainActivity)hostActivity).showItemClickAd();
                                    }
                                }
                            } else {
                                Log.e(logTag, "Selected Json is null");
                            }
                        }
                    }else{
                        Log.i(logTag,"** onItemClick: IsClick True....");
                    }
                }catch (Throwable t){
                    t.printStackTrace();
                }
            }

            @Override
            public void onItemViewClick(View view, int position) {
                // None
            }

            @Override
            public void onItemToggled(int position, Boolean item) {

            }

            @Override
            public void onItemNamed(int position, String name) {
                // None
            }
        });
        // The adapter reports a page number here when it asks for more rows; the scroll-top
        // button's visibility is also driven from this listener.
        adapter.setPageAppendListener(new ProgressCallback() {
            @Override
            public void onIndexChanged(int page) {
                Log.i(logTag, "onPageAppendClick : " + page);
                // Run on the list's next message-loop turn so the removal does not change the data
                // while the RecyclerView is laying out or scrolling.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(logTag, "List Size : " + cards.size());
                            // Drops the last row before requesting the page. The remove call
                            // throws when cards is empty, and the catch then also skips
                            // onOptionChanged.
                            cards.remove(cards.size() - 1);
                            adapter.notifyItemRemoved(cards.size());
                            onOptionChanged(page, true);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onEnabledChanged(boolean isShow) {
                if (isShow) {
                    if (scrollTopButton.getVisibility() != View.VISIBLE) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scrollTopButton.getVisibility() != View.GONE) {
                        scrollTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The adapter's load-more requests arrive in onOptionChanged below.
        adapter.setLoadMoreListener(SampleImageListFragment.this);
    }


    /**
     * Load-more callback: appends a null footer row, then either fetches the page or, when
     * firstLoad is false, removes the footer again. Both footer changes are posted, so they run
     * after loadSamples has already started and after its call to removePageIndicator.
     */
    @Override
    public void onOptionChanged(int page, Boolean firstLoad) {
        if (recyclerView == null) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    cards.add(null);
                    adapter.notifyItemInserted(cards.size() - 1);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        // Only a true firstLoad fetches anything; false just shows the footer for one loop turn
        // and removes it.
        if (firstLoad) {
            Log.e(logTag, "Load More -> ");
            loadSamples(page, false);
        } else {
            Log.i(logTag, "Do nothing");
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cards.remove(cards.size() - 1);
                        adapter.notifyItemRemoved(cards.size());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Restarts paging from page 1. Passing true makes loadSamples show the refresh spinner even
     * while the list is being cleared.
     */
    private void reloadFirstPage() {
        cards.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadSamples(1, true);
    }

    //request for guest access token
    private void requestGuestToken(final int page, final Boolean isLoadFromServer) {
        // Posts an empty JSON object with no headers and no caching. A non-empty session token in
        // the reply is stored and the original page load is retried.
        Log.i(logTag, "API_TO_CALL: " + ApiConfig.guestLoginUrl + "\nRequest:" + "{}");
        GsonRequest<GuestLoginResponse> request = new GsonRequest<>(Request.Method.POST, ApiConfig.guestLoginUrl, "{}", GuestLoginResponse.class, null, new Response.Listener<GuestLoginResponse>() {
            @Override
            public void onResponse(GuestLoginResponse response) {
                if (response != null && response.getResponse() != null && response.getResponse().getSessionToken() != null) {
                    String accessToken = response.getResponse().getSessionToken();
                    // An empty token counts as failure, just like a missing one, so the page shows
                    // the error view rather than looping back into loadSamples.
                    if (accessToken != null && accessToken.length() > 0) {
                        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                        loadSamples(page, isLoadFromServer);
                    } else {
                        stopRefresh();
                        showErrorView();
                    }
                } else {
                    stopRefresh();
                    showErrorView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "doGuestLoginRequest Response:" + error.getMessage());
                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                    VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    hideErrorView();
                    // Passing true adds the page indicator row, so the user can try the page
                    // again.
                    onLoadFailed(page, true);
                    showSnackbar(getString(R.string.err_no_internet_templates));
                }
            }
        });
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(hostActivity).add(request);
        }
    }

    /**
     * Fetches one page of 10 samples. The shared session token is sent as a Bearer header, and
     * without a token the call goes through requestGuestToken first. Every exception thrown while
     * building or queuing the request is caught and printed.
     */
    private void loadSamples(final Integer page, final Boolean isLoadFromServer) {
        Log.i(logTag, "getAllSample: ");
        try {
            removePageIndicator();
            // && binds tighter than ||, so the spinner shows on any server load, or on page 1 when
            // the list is empty. A later page with isLoadFromServer false shows only the footer
            // row.
            if (isLoadFromServer || page == 1 && cards.size() == 0) {
                startRefresh();
            }
            final String tempToken = SessionManager.getInstance().getSessionToken();
            if (tempToken == null || tempToken.length() == 0) {
                requestGuestToken(page, isLoadFromServer);
                return;
            }
            CatalogSyncState sampleRequest = new CatalogSyncState();
            sampleRequest.setPage(page);
            sampleRequest.setCatalogId(0);
            sampleRequest.setItemCount(10);
            sampleRequest.setSubCategoryId(subCategoryId);
            sampleRequest.setLastSyncTime(String.valueOf(0));
            String sampleReqJson = new Gson().toJson(sampleRequest, CatalogSyncState.class);
            // hasMore stays false while the request is in flight. Only a response reporting more
            // data sets it back to true, along with the next page number.
            if (adapter != null) {
                adapter.setHasMore(false);
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + tempToken);
            Log.i(logTag, "API_TO_CALL: " + ApiConfig.sampleDataWebpUrl + "\tRequest: \n" + sampleReqJson);

            GsonRequest<SyncResponse2> request = new GsonRequest(Request.Method.POST, ApiConfig.sampleDataWebpUrl, sampleReqJson, SyncResponse2.class, headers, new Response.Listener<SyncResponse2>() {
                @Override
                public void onResponse(SyncResponse2 response) {
                    handleSampleResponse(response);
                }

                public void handleSampleResponse(SyncResponse2 response) {
                    // The footer and the page indicator are removed before any cards are added, so
                    // new rows are inserted straight after the last real card.
                    removeLoadingFooter();
                    removePageIndicator();
                    hideErrorView();
                    if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                        // A response with no hasMore flag changes nothing beyond the cleanup
                        // above.
                        if (response != null && response.getData() != null && response.getData().getHasMore() != null ) {
                            if (response.getData().getSampleList() != null && response.getData().getSampleList().size() > 0) {
                                adapter.finishLoadingMore();
                                Log.i(logTag, "Sample List Size:" + response.getData().getSampleList().size());
                                // Duplicates are dropped by json id. For example, with ids 5 and 7
                                // shown and a reply of 7 and 9, only 9 is appended.
                                ArrayList<CardObject> tmpCardList = new ArrayList<>(filterNewCards(response.getData().getSampleList()));
                                if (page == 1) {
                                    if (tmpCardList.size() > 0) {
                                        Log.i(logTag, "First Page Load : " + tmpCardList.size());
                                        cards.addAll(tmpCardList);
                                        // Start index of the inserted range. For example, with 20
                                        // rows before and 10 new cards, the range starts at 30 −
                                        // 10 = 20 and has 10 items.
                                        adapter.notifyItemRangeInserted(cards.size() - tmpCardList.size(), tmpCardList.size());
                                        onSamplesLoaded();
                                    } else {
                                        Log.i(logTag, "Offline Page Load. ");
                                        // A first page that left no new cards is handled like a
                                        // failed load; with an empty list that shows the error
                                        // view.
                                        onLoadFailed(page, response.getData().getHasMore());
                                    }
                                } else {
                                    cards.addAll(tmpCardList);
                                    adapter.notifyItemRangeInserted(cards.size() - tmpCardList.size(), tmpCardList.size());
                                }
                            } else {
                                onLoadFailed(page, response.getData().getHasMore());
                            }
                            if (response.getData().getHasMore()) {
                                Log.i(logTag, "Has more data");
                                if (adapter != null) {
                                    // The next request will ask for page + 1. For example, page 2
                                    // reporting more data sets the adapter to page 3.
                                    adapter.setPage(page + 1);
                                    adapter.setHasMore(true);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.setHasMore(false);
                                }
                            }
                        }
                    } else {
                        Log.e(logTag, "Activity Getting Null. ");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error){
                    if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                        boolean isRequestFailure = true;
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e(logTag, "Status Code: " + apiError.getCode());
                            // 400 starts a new guest-token request and the retry that follows it.
                            // isRequestFailure stays true, so the failure handling below also
                            // runs.
                            switch (apiError.getCode()) {
                                case 400:
                                    //request new session token
                                    requestGuestToken(page, isLoadFromServer);
                                    break;
                                // For a 401, the error cause carries the replacement session
                                // token, which is stored before retrying. If the cause is empty,
                                // the page is handled as a failed load below.
                                case 401:
                                    //session expired
                                    String errorMessage = apiError.getErrCause();
                                    if (errorMessage != null && !errorMessage.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(errorMessage);
                                        loadSamples(page, isLoadFromServer);
                                        isRequestFailure = false;
                                    }
                                    break;
                                default:
                                    //nothing to handle
                                    break;
                            }
                            if (isRequestFailure) {
                                Log.e(logTag, "getAllSample Response:" + apiError.getMessage());
                                showSnackbar(error.getMessage());
                                onLoadFailed(page, true);
                            }
                        } else {
                            String errorMessage = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                            Log.e(logTag, "getAllSample Response:" + errorMessage);
                            showSnackbar(getString(R.string.err_no_internet_templates));
                            onLoadFailed(page, true);
                        }
                    }
                }
            });
            // Cache keys depend on the request, and the params carry the URL and body. invalidate
            // with fullExpire false leaves Volley's cached entry soft-expired: a cached copy can
            // be delivered first and the network reply after it, and filterNewCards drops the
            // repeats.
            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                request.addParam("api_name", ApiConfig.sampleDataWebpUrl);
                request.addParam("request_json", sampleReqJson);
                request.setShouldCache(true);
                VolleyQueue.getInstance(hostActivity).getRequestQueue().getCache().invalidate(request.getCacheKey(), false);
                request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(hostActivity).add(request);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onSamplesLoaded() {
    }

    /**
     * Returns the cards from a reply that are not yet in the list. Matching is by json id, with
     * null rows and rows without an id skipped. When the list is empty every card is returned as
     * is, with no image preload; otherwise each new card's sample image is preloaded.
     */
    private ArrayList<CardObject> filterNewCards(ArrayList<CardObject> newCards) {
        ArrayList<CardObject> _cardsCache = new ArrayList<>();
        if (cards.size() == 0) {
            _cardsCache.clear();
            _cardsCache.addAll(newCards);
            return _cardsCache;
        } else {
            if (newCards == null || newCards.size() == 0) {
                return _cardsCache;
            }
            for (CardObject newCard : newCards) {
                int loadJsonId = newCard.getJsonId();
                boolean found = false;
                for (CardObject oldCard : cards) {
                    // getJsonId() is compared with the unboxed int loadJsonId, so the Integer is
                    // unboxed and the ids are compared by value, not by reference.
                    if (oldCard != null && oldCard.getJsonId() != null && oldCard.getJsonId() == loadJsonId) {
                        found = true;
                    }
                }
                if (!found) {
                    _cardsCache.add(newCard);
                    cacheImage(newCard.getSampleImage());
                }
            }
            return _cardsCache;
        }
    }

    // a card with json id -11 stands for the page indicator row
    private void addPageIndicator() {
        // The adapter's load-more state is ended before the indicator is added. The add itself is
        // posted to the next loop turn.
        adapter.finishLoadingMore();
        if (recyclerView == null) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Adds the indicator when the list is empty, or when the last row has an id
                    // other than -11, so no two indicators sit side by side. A null footer at the
                    // tail makes getJsonId throw, which the catch logs.
                    if (cards.size() == 0 || cards.get(cards.size() - 1).getJsonId() != null && cards.get(cards.size() - 1).getJsonId() != -11) {
                        cards.add(new CardObject(-11));
                        adapter.notifyItemInserted(cards.size() - 1);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Also stops the refresh spinner, because the page request has ended whether or not the footer
     * row is present.
     */
    private void removeLoadingFooter() {
        stopRefresh();
        if (cards.size() > 0 && cards.get(cards.size() - 1) == null) {
            try {
                cards.remove(cards.size() - 1);
                adapter.notifyItemRemoved(cards.size());
                Log.e(logTag, "Remove Page Indicator.");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The indicator may be last, or one before a trailing footer. For example, [A, B, −11, null]
     * removes index 2; after the remove the size is 3, so position 3 − 1 = 2 is reported.
     */
    private void removePageIndicator() {
        try {
            if (cards.size() > 0 && cards.get(cards.size() - 1) != null &&
                    cards.get(cards.size() - 1).getJsonId() != null &&
                    cards.get(cards.size() - 1).getJsonId() == -11) {
                cards.remove(cards.size() - 1);
                adapter.notifyItemRemoved(cards.size());
                Log.e(logTag, "Remove Page Indicator from last position.");
            } else if (cards.size() > 1 && cards.get(cards.size() - 2) != null &&
                    cards.get(cards.size() - 2).getJsonId() != null &&
                    cards.get(cards.size() - 2).getJsonId() == -11) {
                cards.remove(cards.size() - 2);
                adapter.notifyItemRemoved(cards.size() - 1);
                Log.e(logTag, "Remove Page Indicator from second last position.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void stopRefresh() {
        swipeRefresh.setRefreshing(false);
    }

    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * The full-screen error shows only when no rows exist. With rows present the list stays
     * visible and the error view is hidden.
     */
    private void showErrorView() {
        if (cards == null || cards.size() == 0) {
            if (errorLayout != null && errorProgress != null) {
                errorLayout.setVisibility(View.VISIBLE);
                errorProgress.setVisibility(View.GONE);
            }
        } else {
            hideErrorView();
        }
    }

    private void hideErrorView() {
        if (errorLayout != null && errorProgress != null) {
            errorLayout.setVisibility(View.GONE);
            errorProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a page gave no new cards or the request failed. It clears the footer and
     * indicator, shows the error view when page 1 left the list empty, and adds a page indicator
     * when more data may exist.
     */
    private void onLoadFailed(int page, boolean hasMore) {
        removeLoadingFooter();
        removePageIndicator();
        if (page == 1 && (cards == null || cards.size() == 0)) {
            ArrayList<CardObject> offlineCards = new ArrayList<>();
            if (offlineCards.size() > 0) {
                cards.addAll(offlineCards);
                adapter.notifyItemInserted(adapter.getItemCount());
                onSamplesLoaded();
            } else {
                showErrorView();
            }
        }
        if (hasMore) {
            addPageIndicator();
        }
    }

    /**
     * Opens the editor for selectedCard. An offline card (isOffline 1) passes its full JSON with
     * id 0; any other card passes its id and an empty JSON string.
     */
    public void onCancel2() {
        if (selectedCard != null) {
            if (selectedCard.getIsOffline() == 1) {
                String jsonListObj = new Gson().toJson(selectedCard, CardObject.class);
                startEditActivity(1, 0, jsonListObj, selectedCard.getSampleImage(), selectedCard.getWidth(), selectedCard.getHeight());
            } else {
                Log.e(logTag, "Download json from Server");
                startEditActivity(0, selectedCard.getJsonId(), "", selectedCard.getSampleImage(), selectedCard.getWidth(), selectedCard.getHeight());
            }
        } else {
            Log.e(logTag, "Selected item json object getting null");
        }
    }

    private void cacheImage(String imageUrl) {
        Log.e(logTag,"CacheImage()");
        // The loader is created again when missing, but only while the host is alive and the
        // fragment is attached.
        if (imageCache == null) {
            if ((!AppUtils2.isContextAlive(hostActivity) || !isAdded())) return;
            imageCache = new GlideImageLoader(hostActivity);
        }
        // Both listener methods return false, so Glide still delivers the result to the
        // SimpleTarget, which only logs.
        imageCache.preload(imageUrl, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean b) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> glideAnimation) {
                Log.i(logTag, "Cache Image Successfully.");
            }
        }, false, Priority.NORMAL);
    }

    private void showSnackbar(String error) {
        // Shown only while the fragment is marked visible and the list view still exists, because
        // Snackbar needs a view to anchor to.
        if (getUserVisibleHint() && recyclerView != null) {
            Snackbar.make(recyclerView, error, Snackbar.LENGTH_LONG).show();
        }
    }


    /**
     * Starts EditActivity with the card's id, JSON, image and size as extras, but only while the
     * host is alive and the fragment is attached. Any exception from starting it is caught and
     * printed.
     */
    public void startEditActivity(int isOffline, int lastSelectedId, String jsonListObj, String sampleImg, float sampleWidth, float sampleHeight) {
        Log.e(logTag, "is_offline : " + isOffline);
        Log.e(logTag, "json_id : " + lastSelectedId);
        Log.e(logTag, "jsonListObj : " + jsonListObj);
        Log.e(logTag, "sample_img : " + sampleImg);
        Log.e(logTag, "sample_width : " + sampleWidth);
        Log.e(logTag, "sample_height : " + sampleHeight);
        try {
            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                Intent sendIntent = new Intent(hostActivity, EditActivity.class);
                sendIntent.putExtra("orientation", orientation);
                sendIntent.putExtra("json_obj", jsonListObj);
                sendIntent.putExtra("is_offline", isOffline);
                sendIntent.putExtra("json_id", lastSelectedId);
                sendIntent.putExtra("sample_img", sampleImg);
                sendIntent.putExtra("sample_width", sampleWidth);
                sendIntent.putExtra("sample_height", sampleHeight);
                startActivity(sendIntent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void openSignUp() {
        Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        startActivity(intent);
    }


    /**
     * Stores selectedCard locally: the row for its id is updated if it exists, or a new one is
     * added. The reward time is then set to today, the stored ids are reloaded, the rows are
     * redrawn and the editor opens. Nothing happens without a selected card that has an id.
     */
    public void toggleLocalCard() {
        if (localDb != null && cardQueryHelper != null && selectedCard != null && selectedCard.getJsonId() != null) {
            if (cardQueryHelper.rowExists(BusinessCardContentProvider.SAMPLE_CONTENT_URI, null, "sample_id", Long.valueOf(selectedCard.getJsonId()))) {
                localDb.updateSampleData(selectedCard.getJsonId());
            } else {
                localDb.addSample(selectedCard);
            }
            // Setting the reward time to today makes isRewardAvailableToday false until the date
            // changes, so the next locked card goes to sign-up instead of the purchase dialog.
            SessionManager.getInstance().setRewardTime(AppUtils2.getCurrentDate());
            localCardIds.clear();
            localCardIds.addAll(localDb.getSampleIds());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            onCancel2();
        }
    }

    /**
     * A stored value of "0" means available. Otherwise the reward is available only if the stored
     * date is strictly before today under AppUtils2.dateFormat; a stored date equal to today gives
     * false, yesterday gives true. A parse failure is logged and leaves false.
     */
    private boolean isRewardAvailableToday() {
        String rewardTime = SessionManager.getInstance().getRewardTime();
        Boolean isAvailable = false;
        if (!rewardTime.equals("0")) {
            try {
                isAvailable = AppUtils2.dateFormat.parse(rewardTime).before(AppUtils2.dateFormat.parse(AppUtils2.getCurrentDate()));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            isAvailable = true;
        }
        Log.i(logTag, "isTodayRewardAvailable() ==> " + isAvailable);
        return isAvailable;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(logTag, "onResume: :)  isPurchase : " + purchasedAtResume + " CheckIsPurchase : " + SessionManager.getInstance().isAdFreePurchased());
        // Redraws all rows only when the ad-free state changed since the last snapshot, for
        // example after a purchase made in another screen, so locked markers match the new state.
        if (SessionManager.getInstance().isAdFreePurchased() != purchasedAtResume) {
            purchasedAtResume = SessionManager.getInstance().isAdFreePurchased();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching the adapter and dropping recyclerView makes later posts in onOptionChanged and
        // addPageIndicator return early, because both check for a null list view.
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        // Removes a pending clickResetTask so it cannot run after the fragment is gone; the tap
        // handler builds a new handler and task on the next accepted tap.
        if (clickHandler != null && clickResetTask != null) {
            clickHandler.removeCallbacks(clickResetTask);
            clickHandler = null;
            clickResetTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same cleanup as onDetach, since the view can be destroyed while the fragment stays
        // attached. Both paths check for null, so running them twice is harmless.
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (clickHandler != null && clickResetTask != null) {
            clickHandler.removeCallbacks(clickResetTask);
            clickHandler = null;
            clickResetTask = null;
        }
    }
}
