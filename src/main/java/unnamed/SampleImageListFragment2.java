/*
 * Shows a vertical, paged list of card samples for one catalog, fetched from a server with Volley
 * and backed by a fallback list of offline samples passed in as a JSON argument. The fragment
 * reads its arguments in onCreate. It builds the list and adapter in setupList, then calls
 * reloadList, which starts loadPage for page 1. When no session token is stored, loadPage first
 * runs a guest login and retries itself once the token arrives. Server errors and empty pages fall
 * back to the offline samples. Tapping a card either opens the editor through the host activity or
 * gates paid cards behind a daily reward, a saved-sample limit or sign-up. The cards list is
 * shared state for all of this. It can hold a null loading footer and a CardObject(-11) page
 * indicator, and every change to it is followed by the matching adapter notify call.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import androidx.fragment.app.Fragment;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.database.providers.BusinessCardContentProvider;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.BusinessCardMainActivity;
import com.ui.activity.EditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements IntBooleanCallback so that onOptionChanged can be registered as the adapter's
 * load-more listener in setupList.
 */
public class SampleImageListFragment2 extends Fragment implements IntBooleanCallback {

    public static final String TAG = "axm";
    /**
     * Backing list for the adapter. Besides real cards, it may hold a trailing null (loading
     * footer) and a CardObject with jsonId -11 (page indicator). The helper methods below check
     * for both before they remove anything.
     */
    private ArrayList<CardObject> cards = new ArrayList<>();
    /**
     * Ids of samples already saved in the local store. A paid card whose id is in this list opens
     * like a free one.
     */
    private ArrayList<Integer> cardIds = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView scrollTopButton;
    /**
     * Set once the offline samples have been added. It stops appendOfflineSamples from adding them
     * a second time, and reloadList clears it again.
     */
    private boolean allLoaded = false;
    private int orientation = ApiConfig.defaultSortOrder;
    /**
     * JSON text of the offline samples. loadOfflineSamples and appendOfflineSamples parse it into
     * JsonListData.
     */
    private String bgImageRes;
    /**
     * Only subCategoryId has an explicit initializer. onAttach replaces it with the resource
     * value, and onCreate fills the other two from the arguments.
     */
    private int catalogId, isFeatured, subCategoryId = 0;


    //Dependent objects
    private CardObject selectedCard;
    private DbUtils cardProviderHelper;
    private PurchaseItemDao localCardStore;
    private ImageLoader imageLoader;
    private Activity activity13;
    private CategoryImageAdapter3 adapter;
    private RelativeLayout errorView;
    private ProgressBar errorProgress;
    /**
     * Ad-free purchase state as seen in onCreate or the last onResume, so onResume can redraw the
     * list only when that state changes.
     */
    private boolean wasPurchased = false;

    private Handler handler;
    /**
     * True for 500 ms after a card click, so repeated taps in that window are ignored.
     * resetClickRunnable clears it.
     */
    private boolean clickLocked;
    private Runnable resetClickRunnable;

    public SampleImageListFragment2() {
    }

    /**
     * The caller must use this factory: onCreate only reads these four keys from the arguments
     * bundle, and no other setter exists.
     */
    public static SampleImageListFragment2 newInstance(String fileName, int orientation, int catalogId, int isFeatured) {
        SampleImageListFragment2 sampleImgListFragment = new SampleImageListFragment2();
        Bundle args = new Bundle();
        args.putString("bg_image_res", fileName);
        args.putInt("orientation", orientation);
        args.putInt("catalog_id", catalogId);
        args.putInt("is_featured", isFeatured);
        sampleImgListFragment.setArguments(args);
        return sampleImgListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "******   onAttach   *******");
        activity13 = getActivity();
        // The sticker_sub_cat_id string resource must hold a plain integer, otherwise
        // Integer.valueOf throws here during attach.
        subCategoryId = Integer.valueOf(getString(R.string.sticker_sub_cat_id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the purchase state before the first onResume comparison is made.
        wasPurchased = SessionManager.getInstance().isAdFreePurchased();
        localCardStore = new PurchaseItemDao(activity13);
        imageLoader = new GlideImageLoader(activity13);
        cardProviderHelper = new DbUtils(activity13);

        handler = new Handler();
        // Posted 500 ms after each accepted click to unlock clicks again. onDetach and
        // onDestroyView remove it.
        resetClickRunnable = new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        };

        // Without arguments, orientation stays at ApiConfig.defaultSortOrder, catalogId and
        // isFeatured stay 0, and bgImageRes stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            bgImageRes = bundle.getString("bg_image_res");
            orientation = bundle.getInt("orientation", ApiConfig.defaultSortOrder);
            catalogId = bundle.getInt("catalog_id");
            isFeatured = bundle.getInt("is_featured");
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sample_img_list, container, false);
        recyclerView = view.findViewById(R.id.listAllImgByCat);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is turned off for the user. The layout is still used as a spinner
        // through startRefreshing and stopRefreshing.
        swipeRefresh.setEnabled(false);

        scrollTopButton = view.findViewById(R.id.btnBottomTop);
        errorView = view.findViewById(R.id.errorView);
        TextView txtError = view.findViewById(R.id.labelError);
        errorProgress = view.findViewById(R.id.errorProgressBar);
        // The error label is built from the err_error_list format with the app name filled in.
        txtError.setText(String.format(getString(R.string.err_error_list),
                getString(R.string.app_name)));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get all saved sample ids from the local store
        if (localCardStore != null) {
            // Clearing first makes the list match the store exactly each time the view is
            // recreated, with no duplicate ids.
            cardIds.clear();
            cardIds.addAll(localCardStore.getSampleIds());
        }

        if (AppUtils2.isContextAlive(activity13) && isAdded()) {
            swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity13, R.color.colorStart),
                    ContextCompat.getColor(activity13, R.color.colorAccent), ContextCompat.getColor(activity13, R.color.colorEnd));
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });

        // Tapping the empty-state view shows its progress bar and retries from page 1.
        // hideEmptyState later hides the bar again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorProgress.setVisibility(View.VISIBLE);
                reloadList();
            }
        });
        // setupList must run before reloadList, because the response handlers in loadPage call the
        // adapter without a null check.
        setupList();
        reloadList();
    }

    /**
     * Creates the adapter and its three listeners. This is skipped if the activity is no longer
     * alive or the fragment is detached, and then adapter stays null.
     */
    private void setupList() {
        if (AppUtils2.isContextAlive(activity13) && isAdded()) {
            cards.clear();
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity13, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the same cards and cardIds lists that this fragment changes and
            // then reports through notify calls.
            adapter = new CategoryImageAdapter3(activity13, recyclerView, new GlideImageLoader(activity13.getApplicationContext()), cards, cardIds);
            recyclerView.setAdapter(adapter);

            adapter.setItemClickListener(new ItemCallback() {
                @SuppressLint("LongLogTag")
                @Override
                public void onItemSelected(int position, Object object) {
                    try {
                        // Debounce: a second tap 200 ms after the first returns here, and a tap
                        // after 500 ms goes through once resetClickRunnable has run.
                        if (clickLocked) return;
                        clickLocked = true;

                        if (handler != null && resetClickRunnable != null)
                            handler.postDelayed(resetClickRunnable, 500);

                        if (object != null && object instanceof CardObject) {
                            Log.i(TAG, "Card Click -> " + object.toString());
                            CardObject selectedJson = (CardObject) object;

                            if (selectedJson != null) {
                                selectedCard = selectedJson;
                                if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                                    // A card counts as locked only if it is not free, the user has
                                    // no ad-free purchase, and its id is not among the saved
                                    // samples. Any other card goes to showInterstitialThenEdit.
                                    if (selectedJson.getIsFree() == 0 && !SessionManager.getInstance().isAdFreePurchased() && cardIds != null && !cardIds.contains(selectedJson.getJsonId())) {
                                        // A locked card can be unlocked through the purchase
                                        // dialog only if today's reward is still unused and fewer
                                        // than 15 samples are saved. For example, with 15 saved or
                                        // a reward already taken today, the sign-up screen opens
                                        // instead.
                                        if (localCardStore != null && isTodayRewardAvailable2() && localCardStore.getSampleIds() != null && localCardStore.getSampleIds().size() < 15) {
                                            ((BusinessCardMainActivity) activity13).showPurchaseDialog(selectedJson.getSampleImage());
                                        } else {
                                            openSignupActivity();
                                        }
                                    } else {
                                        ((BusinessCardMainActivity) activity13).showInterstitialThenEdit();
                                    }
                                }
                            } else {
                                Log.e(TAG, "Selected Json is null");
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }

                @Override
                public void onItemToggled(int position, Boolean active) {
                }

                @Override
                public void onItemNamed(int position, String name) {
                }

                @Override
                public void onItemViewClick(View view, int pos) {
                }
            });

            adapter.setPageAppendListener(new ProgressCallback() {
                @Override
                public void onIndexChanged(int position) {
                    Log.i(TAG, "onPageAppendClick : " + position);
                    // The position the adapter reports is used as the page number to load, not as
                    // a list index.
                    final int pageIndex = position;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "List Size : " + cards.size());
                                // Drops the last list item, which is expected to be the page
                                // indicator, before onOptionChanged adds a loading footer in its
                                // place.
                                cards.remove(cards.size() - 1);
                                adapter.notifyItemRemoved(cards.size());

                                onOptionChanged(pageIndex, true);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onEnabledChanged(boolean shouldShow) {
                    if (shouldShow) {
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
            // The adapter calls onOptionChanged below when it wants the next page.
            adapter.setLoadMoreListener(this);
        }


    }


    @SuppressLint("LongLogTag")
    @Override
    public void onOptionChanged(int val, Boolean isMore) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The null item is the loading footer. removeLoadingFooter removes it again
                    // when a response or an offline fallback arrives.
                    cards.add(null);
                    adapter.notifyItemInserted(cards.size() - 1);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        if (isMore) {
            Log.e(TAG, "Load More -> ");
            // loadPage runs now, but the footer insert above runs only on a later UI pass, so the
            // footer is already in place by the time the network callback removes it.
            loadPage(Integer.valueOf(val), false);
        } else {
            Log.i(TAG, "Do nothing");
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        cards.remove(cards.size() - 1);
                        adapter.notifyItemRemoved(cards.size());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Clears every item, including indicator and footer, and resets allLoaded so the offline
     * samples can be added again. It then starts over at page 1.
     */
    private void reloadList() {
        cards.clear();
        allLoaded = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadPage(Integer.valueOf(1), false);
    }

    /**
     * Posts an empty JSON body to the guest login endpoint. When a non-empty session token comes
     * back, it is stored and loadPage runs again with the same page and loadMore values.
     */
    private void requestGuestLogin(final int page, final Boolean loadMore) {

        String upload = "{}";
        Log.i(TAG, "API_TO_CALL: " + ApiConfig.guestLoginUrl + "\nRequest:" + upload);
        GsonRequest<GuestLoginResponse> request = new GsonRequest<>(1, ApiConfig.guestLoginUrl, upload, GuestLoginResponse.class,
                null, new Response.Listener<GuestLoginResponse>() {
            @Override
            public void onResponse(final GuestLoginResponse response) {
                if (response != null && response.getResponse() != null && response.getResponse().getSessionToken() != null) {
                    String token = response.getResponse().getSessionToken();
                    Log.i(TAG, "doGuestLoginRequest Response Token received");
                    if (token != null && token.length() > 0) {
                        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                        // This retry takes the token branch of loadPage, because the token was
                        // stored just before. A response without a token ends the chain silently.
                        loadPage(Integer.valueOf(page), loadMore);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                    String errorMessage = VolleyErrorHelper.getErrorMessage(error, activity13);
                    // With no login, the offline samples are shown and a page indicator is
                    // appended, so the user can ask to load the page again.
                    loadOfflineSamples(page, true);
                    showSnackBar(getString(R.string.err_no_internet_templates));
                }
            }
        });

        // The request is only queued while the activity is alive and the fragment is added.
        // Otherwise nothing is sent and neither listener runs.
        if (AppUtils2.isContextAlive(activity13) && isAdded()) {
            request.setShouldCache(false);
            request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity13).addToRequestQueue(request);
        }
    }

    /**
     * Fetches one page of 10 samples for catalogId and subCategoryId, or starts a guest login
     * first if no token is stored. Duplicate cards are filtered out of the response before it is
     * appended. On the last page, the offline samples are added and allLoaded is set.
     */
    private void loadPage(Integer page, final Boolean loadMore) {
        removePageIndicator();
        String token = SessionManager.getInstance().getSessionToken();
        if (token == null || token.length() == 0) {
            requestGuestLogin(page, loadMore);
        } else {
            final CatalogRequest requestJson = new CatalogRequest();
            requestJson.setPage(page);
            requestJson.setCatalogId(catalogId);
            requestJson.setItemCount(10);
            requestJson.setSubCategoryId(subCategoryId);
            requestJson.setLastSyncTime("0");

            Gson gson = new Gson();
            String upload = gson.toJson(requestJson, CatalogRequest.class);

            // The spinner shows for an explicit load-more, or for page 1 while the list is still
            // empty. A later page with loadMore false, as onOptionChanged passes, relies on the
            // footer instead.
            if (loadMore || (page == 1 && cards.size() == 0)) {
                startRefreshing();
            }
            if (adapter != null) {
                // Load-more stays off while this request is in flight. The response turns it back
                // on only when the server reports more pages.
                adapter.setHasMore(false);
            }
            Log.i(TAG, "TOKEN: present");
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            Log.i(TAG, "API_TO_CALL: " + ApiConfig.sampleDataWebpUrl + "\tRequest: \n" + upload);
            GsonRequest<SyncResponse2> request = new GsonRequest<>(1, ApiConfig.sampleDataWebpUrl, upload, SyncResponse2.class,
                    headers, new Response.Listener<SyncResponse2>() {
                @Override
                public void onResponse(SyncResponse2 response) {
                    // Removes the footer and the indicator before any new items are added, so the
                    // new cards go in after the real ones only.
                    removeLoadingFooter();
                    removePageIndicator();
                    hideEmptyState();
                    if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                        // A response with no data or a null hasMore changes nothing else. Footer
                        // and indicator are already removed at this point.
                        if (response != null && response.getData() != null && response.getData().getHasMore() != null) {
                            if (response.getData().getSampleList() != null && response.getData().getSampleList().size() > 0) {
                                adapter.finishLoadingMore();
                                Log.i(TAG, "Sample List Size:" + response.getData().getSampleList().size());
                                // Drops cards whose jsonId is already in the list, so a repeated
                                // or overlapping page does not show duplicates.
                                ArrayList<CardObject> filteredList = new ArrayList<>(filterNewCards(response.getData().getSampleList()));

                                if (page == 1) {
                                    if (filteredList.size() > 0) {
                                        Log.i(TAG, "First Page Load : " + filteredList.size());
                                        int positionStart = cards.size();
                                        cards.addAll(filteredList);
                                        adapter.notifyItemRangeInserted(positionStart, filteredList.size());
                                    } else {
                                        Log.i(TAG, "Offline Page Load. ");
                                        // Page 1 with every card already present falls back to the
                                        // offline samples. loadOfflineSamples adds them only while
                                        // cards is empty.
                                        loadOfflineSamples(page, response.getData().getHasMore());
                                    }
                                } else {
                                    int positionStart = cards.size();
                                    cards.addAll(filteredList);
                                    adapter.notifyItemRangeInserted(positionStart, filteredList.size());
                                }
                            } else {
                                // An empty sample list also falls back. On page 2 or later, this
                                // only re-adds the page indicator when hasMore is true.
                                loadOfflineSamples(page, response.getData().getHasMore());
                            }
                            if (response.getData().getHasMore()) {
                                Log.i(TAG, "Has more data");
                                if (adapter != null) {
                                    // For example, after page 2 arrives with hasMore true, the
                                    // adapter is told to ask for page 3 next.
                                    adapter.setPage(page + 1);
                                    adapter.setHasMore(true);
                                }
                            } else {
                                if (adapter != null) {
                                    adapter.setHasMore(false);
                                    //load initial offline sample.
                                    appendOfflineSamples();
                                    allLoaded = true;
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "Activity Getting Null. ");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                        if (error instanceof ApiError) {
                            ApiError err = (ApiError) error;
                            boolean hasError = false;
                            int errCode = err.getCode();
                            Log.e(TAG, "Status Code: " + errCode);
                            // 400 starts a new guest login and retry. 401 retries with the token
                            // carried in the error cause. Any other code shows the error and falls
                            // back to offline samples.
                            switch (errCode) {
                                case 400:
                                    requestGuestLogin(page, loadMore);
                                    hasError = true;
                                    break;
                                case 401:
                                    //Reset token
                                    String newToken = err.getErrCause();
                                    // When a 401 carries no replacement token, nothing more
                                    // happens: no retry, no offline fallback and no message.
                                    if (newToken != null && !newToken.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(newToken);
                                        loadPage(page, loadMore);
                                    }
                                    break;
                                default:
                                    hasError = true;
                                    break;
                            }
                            // Only these error cases get a message. The offline fallback then also
                            // adds a page indicator, so the user can retry.
                            if (hasError) {
                                Log.e(TAG, "getAllSample Response:" + err.getMessage());
                                showSnackBar(error.getMessage());
                                loadOfflineSamples(page, true);
                            }
                        } else {
                            try {
                                String message = VolleyErrorHelper.getErrorMessage(error, activity13);
                                Log.e(TAG, "getAllSample Response:" + message);
                                showSnackBar(getString(R.string.err_no_internet_templates));
                                loadOfflineSamples(page, true);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    }
                }
            });

            // These parameters are added only to a request that is actually queued.
            if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                request.addParam("api_name", ApiConfig.sampleDataWebpUrl);
                request.addParam("request_json", upload);
                request.setShouldCache(true);
                // With false, Volley soft-expires the stored entry rather than removing it, so a
                // cached copy may be delivered while the request is still refreshed from the
                // network.
                VolleyQueue.getInstance(activity13).getRequestQueue().getCache().invalidate(request.getCacheKey(), false);
                request.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(activity13).addToRequestQueue(request);
            }
        }
    }

    /**
     * Returns the cards from newCards whose jsonId is not already in cards. For example, with
     * cards holding ids 5 and 7, a batch of 7 and 8 returns only 8. Null list entries are skipped
     * when comparing.
     */
    private ArrayList<CardObject> filterNewCards(ArrayList<CardObject> newCards) {
        ArrayList<CardObject> filtered = new ArrayList<>();
        // With an empty list, the whole batch is taken unchecked, and no image is preloaded in
        // this branch.
        if (cards.size() == 0) {
            filtered.clear();
            filtered.addAll(newCards);
        } else {
            if (newCards != null && newCards.size() != 0) {
                for (CardObject newJson : newCards) {
                    int tempId = newJson.getJsonId();
                    boolean hasIt = false;
                    for (CardObject json : cards) {
                        if (json != null && json.getJsonId() != null) {
                            if (json.getJsonId() == tempId) {
                                hasIt = true;
                            }
                        }
                    }
                    if (!hasIt) {
                        filtered.add(newJson);
                        // Only cards added to a non-empty list get their sample image preloaded.
                        cacheImage(newJson.getSampleImage());
                    }
                }
            }
        }
        return filtered;
    }

    /**
     * Ends the adapter's load-more state, then on the next UI pass appends one page indicator
     * (jsonId -11). It is not appended if one is already last.
     */
    private void addPageIndicator() {
        adapter.finishLoadingMore();

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is left unchanged when the last item already is an indicator, or
                    // when its jsonId is null.
                    if (cards.size() == 0 || (cards.get(cards.size() - 1).getJsonId() != null && cards.get(cards.size() - 1).getJsonId() != -11)) {
                        cards.add(new CardObject(-11));
                        adapter.notifyItemInserted(cards.size() - 1);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the spinner, then removes the loading footer only if it is the last item.
     */
    private void removeLoadingFooter() {
        stopRefreshing();

        if (cards.size() > 0) {
            if (cards.get(cards.size() - 1) == null) {
                //Remove empty pointer
                try {
                    cards.remove(cards.size() - 1);
                    adapter.notifyItemRemoved(cards.size());
                    Log.e(TAG, "Remove Page Indicator.");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes a page indicator that is last, or second last behind a footer. For example, [a, b,
     * -11, null] becomes [a, b, null], and index 2 is reported as removed.
     */
    private void removePageIndicator() {
        try {
            if (cards.size() > 0 && cards.get(cards.size() - 1) != null && cards.get(cards.size() - 1).getJsonId() != null && cards.get(cards.size() - 1).getJsonId() == -11) {
                cards.remove(cards.size() - 1);
                adapter.notifyItemRemoved(cards.size());
                Log.e(TAG, "Remove Page Indicator.");
            } else if (cards.size() > 1 &&
                    cards.get(cards.size() - 2) != null &&
                    cards.get(cards.size() - 2).getJsonId() != null &&
                    cards.get(cards.size() - 2).getJsonId() == -11) {
                cards.remove(cards.size() - 2);
                adapter.notifyItemRemoved(cards.size() - 1);
                Log.e(TAG, "Remove Page Indicator from second last position.");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void startRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Shows the error view only when no cards are present at all. Otherwise it hides the view.
     */
    private void showEmptyState() {
        if (cards == null || cards.size() == 0) {
            if (errorView != null && errorProgress != null) {
                errorView.setVisibility(View.VISIBLE);
                errorProgress.setVisibility(View.GONE);
            }
        } else {
            hideEmptyState();
        }
    }

    private void hideEmptyState() {
        if (errorView != null && errorProgress != null) {
            errorView.setVisibility(View.GONE);
            errorProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Clears footer and indicator. Then, only for page 1 with an empty list, fills it from the
     * offline JSON, or shows the empty state when that JSON holds no images. With layoutAdded
     * true, a page indicator follows.
     */
    private void loadOfflineSamples(int page, boolean layoutAdded) {
        removeLoadingFooter();
        removePageIndicator();

        if (page == 1 && (cards == null || cards.size() == 0)) {
            ArrayList<CardObject> offlineCards = new ArrayList<>();
            Gson gSon = new Gson();
            JsonListData jsonListData = gSon.fromJson(bgImageRes, JsonListData.class);
            if (jsonListData != null && jsonListData.getImageList() != null) {
                // The image list is written back to JSON and read again as CardObject[], which
                // turns it into card objects with Gson's field mapping.
                offlineCards.addAll(Arrays.asList(gSon.fromJson(gSon.toJson(jsonListData.getImageList()), CardObject[].class)));
            }

            if (offlineCards.size() > 0) {
                int positionStart = cards.size();
                cards.addAll(offlineCards);
                adapter.notifyItemRangeInserted(positionStart, offlineCards.size());
                allLoaded = true;
            } else {
                showEmptyState();
            }
        }
        // This is appended even when the offline samples were just added and allLoaded was set.
        if (layoutAdded) {
            addPageIndicator();
        }
    }

    /**
     * Adds the offline samples after the server cards when the server has no more pages. The
     * allLoaded check keeps them from appearing twice.
     */
    private void appendOfflineSamples() {
        removeLoadingFooter();
        removePageIndicator();

        if (!allLoaded) {
            ArrayList<CardObject> offlineCards = new ArrayList<>();
            Gson gSon = new Gson();
            JsonListData jsonListData = gSon.fromJson(bgImageRes, JsonListData.class);
            if (jsonListData != null && jsonListData.getImageList() != null) {
                offlineCards.addAll(Arrays.asList(gSon.fromJson(gSon.toJson(jsonListData.getImageList()), CardObject[].class)));
            }

            if (offlineCards.size() > 0) {
                int positionStart = cards.size();
                cards.addAll(offlineCards);
                adapter.notifyItemRangeInserted(positionStart, offlineCards.size());
                allLoaded = true;
            }
        }
    }

    /**
     * Opens the editor for selectedCard. Does nothing but log when no card has been selected yet.
     */
    public void onCancel2() {
        if (selectedCard != null) {
            if (selectedCard.getIsOffline() == 1) {
                Gson gSon = new Gson();
                String jsonForEditor = gSon.toJson(selectedCard, CardObject.class);

                // Offline cards pass their full JSON with id 0, so the editor gets the card body
                // directly.
                int checkingJsonId = 0;
                int isOffline = 1;
                float sampleWidth = selectedCard.getWidth();
                float sampleHeight = selectedCard.getHeight();
                String sampleImage = selectedCard.getSampleImage();
                openEditor(isOffline, checkingJsonId, jsonForEditor, sampleImage, sampleWidth, sampleHeight);
            } else {
                Log.e(TAG, "Download json from Server");
                // Server cards pass their jsonId and an empty JSON string, rather than a
                // serialized body.
                int checkingJsonId = selectedCard.getJsonId();
                int isOffline = 0;
                float sampleWidth = selectedCard.getWidth();
                float sampleHeight = selectedCard.getHeight();
                String sampleImage = selectedCard.getSampleImage();
                openEditor(isOffline, checkingJsonId, "", sampleImage, sampleWidth, sampleHeight);


            }
        } else {
            Log.e(TAG, "Selected item json object getting null");
        }
    }

    /**
     * Starts EditActivity with the sample's data and this fragment's orientation as extras. This
     * is skipped when the activity is gone or the fragment is detached.
     */
    public void openEditor(int isOffline, int jsonId, String jsonListObj, String sampleImage, float sampleWidth, float sampleHeight) {
        Log.e(TAG, "is_offline : " + isOffline);
        Log.e(TAG, "json_id : " + jsonId);
        Log.e(TAG, "jsonListObj : " + jsonListObj);
        Log.e(TAG, "sample_img : " + sampleImage);
        Log.e(TAG, "sample_width : " + sampleWidth);
        Log.e(TAG, "sample_height : " + sampleHeight);

        try {
            if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                Intent intent = new Intent(activity13, EditActivity.class);
                intent.putExtra("orientation", orientation);
                intent.putExtra("json_obj", jsonListObj);
                intent.putExtra("is_offline", isOffline);
                intent.putExtra("json_id", jsonId);
                intent.putExtra("sample_img", sampleImage);
                intent.putExtra("sample_width", sampleWidth);
                intent.putExtra("sample_height", sampleHeight);
                startActivity(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    // ================  Dependent method   ==================

    private void cacheImage(String imageName) {
        // Preloads a sample image so it is ready when the list shows it. The loader is recreated
        // if it is missing, and nothing happens if the context is gone.
        Log.e(TAG, "CacheImage()");
        if (imageLoader == null) {
            if (AppUtils2.isContextAlive(activity13) && isAdded()) {
                imageLoader = new GlideImageLoader(activity13);
            } else return;
        }

        // Both listener methods return false, so Glide goes on with its normal handling and the
        // SimpleTarget below still receives the drawable.
        imageLoader.preload(imageName, new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }, new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.i(TAG, "Cache Image Successfully.");
                    }
                }
                , false, Priority.NORMAL);
    }

    /**
     * Messages are shown only while getUserVisibleHint is true. That hint is true by default,
     * unless a host sets it otherwise.
     */
    private void showSnackBar(String message) {
        boolean isVisible = getUserVisibleHint();
        if (isVisible) {
            Log.i(TAG, "Show SnackBar");
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
        } else {
            Log.i(TAG, "Hide SnackBar");
        }
    }

    /**
     * Passes the value 4 under EXTRA_FRAGMENT_SIGNUP to BaseFragmentActivity.
     */
    public void openSignupActivity() {
        Intent intent = new Intent(activity13, BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        startActivity(intent);
    }

    /**
     * Saves or refreshes selectedCard in the local store and marks today's reward as used. It then
     * reloads the saved ids so the card counts as unlocked, redraws the list and opens the editor
     * through onCancel2. It does nothing without a selected card that has a jsonId.
     */
    public void saveSelectedCard() {
        if (localCardStore != null && cardProviderHelper != null &&
                selectedCard != null && selectedCard.getJsonId() != null) {
            // Existence is checked by the card's jsonId in the "sample_id" column of the purchase table.
            boolean isExist = cardProviderHelper.rowExists(BusinessCardContentProvider.SAMPLE_CONTENT_URI, null, "sample_id", selectedCard.getJsonId().longValue());
            if (isExist) {
                localCardStore.updateSampleData(selectedCard.getJsonId());
            } else {
                localCardStore.addSample(selectedCard);
            }
            //Update Reward Time
            SessionManager.getInstance().setRewardTime(AppUtils2.getCurrentDate());
            //Update Card Ids
            cardIds.clear();
            cardIds.addAll(localCardStore.getSampleIds());
            // The redraw updates every row, since the set of saved ids has changed.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            //Open Editor
            onCancel2();
        }
    }

    /**
     * Returns true when no reward was ever stored ("0"), or when the stored date is strictly
     * before today once both are parsed with AppUtils2.dateFormat. A reward stored today gives
     * false, and a parse failure also leaves false.
     */
    private boolean isTodayRewardAvailable2() {
        String lastRewarded = SessionManager.getInstance().getRewardTime();
        boolean isAvailable = false;
        if (!lastRewarded.equals("0")) {
            try {
                Date rewardDate = AppUtils2.dateFormat.parse(lastRewarded);
                Date today = AppUtils2.dateFormat.parse(AppUtils2.getCurrentDate());
                isAvailable = rewardDate.before(today);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            isAvailable = true;
        }
        Log.i(TAG, "isTodayRewardAvailable() ==> " + isAvailable);
        return isAvailable;
    }

    /**
     * When the ad-free purchase state has changed since it was last seen, the whole list is
     * redrawn, because that state decides which cards are locked.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: :)  isPurchase : " + wasPurchased + " CheckIsPurchase : " + SessionManager.getInstance().isAdFreePurchased());
        if (SessionManager.getInstance().isAdFreePurchased() != wasPurchased) {
            wasPurchased = SessionManager.getInstance().isAdFreePurchased();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unhooks the adapter from the list, and removes and drops the pending click-unlock task.
     * After this, the click debounce no longer schedules any unlock.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null && recyclerView != null) {
            //Detach adapter object
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (handler != null && resetClickRunnable != null) {
            handler.removeCallbacks(resetClickRunnable);
            handler = null;
            resetClickRunnable = null;
        }
    }

    /**
     * Unhooks the adapter from the list and cancels a pending unlock while keeping handler, then
     * clears clickLocked so the next view starts unlocked.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (handler != null && resetClickRunnable != null) {
            handler.removeCallbacks(resetClickRunnable);
            clickLocked = false;
        }
    }
}
