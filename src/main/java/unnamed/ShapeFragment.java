/*
 * Shows a horizontal, paged list of shape images from a remote catalog and passes the URL of a
 * tapped item to an edit callback. Pages are requested through Volley with a bearer session token.
 * When no token is held, or the server answers 400, a guest login gets one and the same page
 * request is repeated; a 401 that carries a new token triggers the same retry. Each page response
 * trims the trailing marker entries, appends the results to imageList (which the adapter shares),
 * and sets the adapter's next page and has-more flag. The error and empty layouts are toggled by
 * list size, and tapping either one reloads page 1.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the two state layouts and as the adapter's pagination
 * listener through onValueChanged. The adapter is given imageList itself in setupAdapter, so every
 * add or remove made here is followed by the matching notify call to keep adapter positions in
 * step with the list.
 */
public class ShapeFragment extends Fragment implements View.OnClickListener, OnToggleChangeListener {
    private static final String TAG = ShapeFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Set in onAttach by casting the context, so the host must be an Activity or the cast throws;
     * it is also used for the Volley queue and the adapter.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private ObCShapeHorizontalAdapter adapter;
    private EditCallback selectListener;
    /**
     * Holds ShapeConfigManager's isEnabled value as read in onCreate; onResume compares against it
     * to decide whether the list needs rebinding.
     */
    private boolean loginState;
    /**
     * The config manager's shape listener, told about each new session token before that token is
     * stored in the config manager.
     */
    private OnShapeActionListener tokenStore;
    private RelativeLayout emptyLayout, errorLayout;
    private String offlineJson;
    /**
     * Set true when the server reports no next page or when offline items are appended; reset by
     * reloadFirstPage; it guards loadOfflineIfEmpty.
     */
    private boolean lastPageReached = false;
    /**
     * Created in onCreateView and shared with the adapter. Besides catalog items it may hold a
     * trailing null (added by onValueChanged) and an item whose imgId is -11 (added by
     * showLoadingIndicator).
     */
    private ArrayList<ImagePage.PageItem> imageList;

    public ShapeFragment() {
    }

    /**
     * The listener is kept in a field, not in the arguments bundle. A fragment re-created by the
     * framework through the no-arg constructor therefore starts with a null selectListener, and
     * item taps do nothing until setSelectListener is called.
     */
    public static ShapeFragment newInstance(EditCallback selectListener) {
        ShapeFragment shapeFragment = new ShapeFragment();
        shapeFragment.setSelectListener(selectListener);
        return shapeFragment;
    }

    public void setSelectListener(EditCallback selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity makes this cast throw a ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ObCShapeFragment ");
        // Runs only while the adapter exists and the feature is enabled. It rebinds just once,
        // when the cached value changes from false to true: for example, false in onCreate and
        // true now sets loginState to true and refreshes every row. A change back to disabled is
        // not recorded here.
        if (null != adapter && ShapeConfigManager.getInstance().isEnabled()) {
            if (loginState != ShapeConfigManager.getInstance().isEnabled()) {
                Log.i(TAG, "onResume: notify data");
                loginState = ShapeConfigManager.getInstance().isEnabled();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read at creation so onResume has a baseline to compare against.
        loginState = ShapeConfigManager.getInstance().isEnabled();
        tokenStore = ShapeConfigManager.getInstance().getShapeListener();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // imageList is recreated on every view creation, so each new view starts with an empty
        // list; setupAdapter in onViewCreated needs it to be non-null.
        View rootView = inflater.inflate(R.layout.ob_cs_fragment_shape, container, false);
        recyclerView = rootView.findViewById(R.id.horiShapeListView);
        errorLayout = rootView.findViewById(R.id.errorView);
        emptyLayout = rootView.findViewById(R.id.emptyView);
        imageList = new ArrayList<>();
        return rootView;
    }

    /**
     * Called by the adapter as its pagination listener and from the page-append path in
     * setupAdapter. It posts a null placeholder onto the end of the list. It then either requests
     * currentPageNo or, when hasMore is false, posts removal of the last entry. Both list edits
     * are posted, so they run on the UI thread after this method returns.
     */
    @Override
    public void onValueChanged(int currentPageNo, Boolean hasMore) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                public void run() {
                    try {
                        if (imageList != null && adapter != null) {
                            // This null is the placeholder that removePageIndicator strips when a
                            // page response is handled.
                            imageList.add(null);
                            adapter.notifyItemInserted(imageList.size() - 1);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        if (hasMore) {
            Log.e(TAG, "Load More -> ");
            // The hasMore argument of loadShapes is only forwarded into retries after a login or
            // token refresh, so passing false here does not affect the page request.
            loadShapes(currentPageNo, false);
        } else {
            Log.i(TAG, "Do nothing");
            if (recyclerView != null) {
                recyclerView.post(new Runnable() {
                    public void run() {
                        try {
                            if (imageList != null && adapter != null) {
                                // Queued after the add above, so with hasMore false the
                                // placeholder is added and then taken off again; for example, size
                                // 50 becomes 51, then 50, with notifyItemRemoved(50).
                                imageList.remove(imageList.size() - 1);
                                adapter.notifyItemRemoved(imageList.size());
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView errorMessage = view.findViewById(R.id.labelError);
        progressBar = view.findViewById(R.id.errorProgressBar);
        // Formats the app name into the error text resource.
        errorMessage.setText(String.format(getString(R.string.ob_cs_err_error_list), getString(R.string.app_name)));
        errorLayout.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        // The adapter must exist before the first load so the notify calls from the response reach
        // it; setupAdapter also relies on the imageList created in onCreateView.
        setupAdapter();
        reloadFirstPage();
    }

    /**
     * Clears the shared list, resets the last-page flag, refreshes the adapter and requests page
     * 1. It is used only at view creation; the state-layout taps call loadShapes(1, false)
     * directly, without clearing the list.
     */
    private void reloadFirstPage() {
        if (imageList != null) {
            imageList.clear();
        }
        lastPageReached = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadShapes(1, false);
    }

    /**
     * POSTs an empty JSON object to the guest-login URL, using the configured URL when it is
     * non-empty and ApiConfig's default otherwise. A non-empty token is stored and the same
     * loadShapes call is reissued. An empty token stops the flow with no message, and a network
     * error shows the no-internet snackbar.
     */
    private void loginAsGuest(final int currentPageNo, final boolean hasMore) {
        try {
            String API_TO_CALL;
            if (ShapeConfigManager.getInstance().getGuestLoginUrl() != null && !ShapeConfigManager.getInstance().getGuestLoginUrl().isEmpty()) {
                API_TO_CALL = ShapeConfigManager.getInstance().getGuestLoginUrl();
            } else {
                API_TO_CALL = ApiConfig.guestLoginUrl;
            }
            String requestJson = "{}";
            Log.i(TAG, "API_TO_CALL: " + API_TO_CALL + "\n" + "Request:" + requestJson);
            GsonRequest<GuestLoginResponse3> guestLoginRequest = new GsonRequest<>(Request.Method.POST, API_TO_CALL,
                    requestJson, GuestLoginResponse3.class, null,
                    new Response.Listener<GuestLoginResponse3>() {
                        @Override
                        public void onResponse(GuestLoginResponse3 response) {
                            // Callbacks are ignored once the activity is no longer valid or the
                            // fragment is not added.
                            if (NetworkUtils2.isValidActivity(activity) && isAdded()) {
                                handleLoginResponse(response);
                            }
                        }

                        public void handleLoginResponse(GuestLoginResponse3 response) {
                            String guestToken = response.getResponse().getSessionToken();
                            Log.i(TAG, "doGuestLoginRequest Response Token received");
                            if (null != guestToken && guestToken.length() > 0) {
                                if (tokenStore != null) {
                                    tokenStore.onSessionTokenChanged(guestToken);
                                }
                                // tokenStore is notified first. The token is then stored in the
                                // config manager, which is where loadShapes reads it next.
                                ShapeConfigManager.getInstance().setSessionToken(guestToken);
                                // With a non-empty token now stored, loadShapes goes on to the
                                // page request instead of calling back into guest login.
                                loadShapes(currentPageNo, hasMore);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (NetworkUtils2.isValidActivity(activity) && isAdded()) {
                        Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                        showSnackbar(getString(R.string.ob_cs_err_no_internet));
                    }
                }
            });
            // Login responses are not cached, unlike the page request, which sets shouldCache to
            // true.
            guestLoginRequest.setShouldCache(false);
            // Volley's DefaultRetryPolicy with a retry count of 1 and a backoff multiplier of 1f
            // allows one extra attempt that uses the same timeout.
            guestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig2.TIMEOUT, 1, 1f));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(guestLoginRequest);
        } catch (Throwable ex) {
            // This catch covers only building and queueing the request; the listeners run later,
            // outside it.
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one catalog page of up to 50 items. A missing token is routed to guest login, which
     * calls back here. The response trims the marker entries, appends the results, updates the
     * adapter's paging state and toggles the state layouts. The error path retries after a 400 or
     * a 401 and shows messages for other failures.
     */
    public void loadShapes(final Integer currentPageNo, final boolean hasMore) {
        try {
            final String token = ShapeConfigManager.getInstance().getSessionToken();
            if (token == null || token.length() == 0) {
                loginAsGuest(currentPageNo, hasMore);
                return;
            }
            CatalogRequest shapeImageRequest = new CatalogRequest();
            shapeImageRequest.setCatalogId(ShapeConfigManager.getInstance().getShapeSubCategoryId());
            // Fixed page size of 50; currentPageNo is 1 for the first load and comes from the
            // adapter for later pages.
            shapeImageRequest.setItemCount(50);
            shapeImageRequest.setPage(currentPageNo);
            String requestJson = new Gson().toJson(shapeImageRequest, CatalogRequest.class);
            final String API_TO_CALL;
            // A non-empty URL from the config manager takes priority over ApiConfig's default.
            if (ShapeConfigManager.getInstance().getShapeListUrl() != null && !ShapeConfigManager.getInstance().getShapeListUrl().isEmpty()) {
                API_TO_CALL = ShapeConfigManager.getInstance().getShapeListUrl();
            } else {
                API_TO_CALL = ApiConfig.contentByCatalogIdUrl;
            }
            Log.i(TAG, "TOKEN: present");
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            if (adapter != null) {
                // Has-more is switched off while the request is in flight so the adapter does not
                // ask for another page; the response turns it back on only when isNextPage is
                // true.
                adapter.setHasMore(false);
            }
            Log.i(TAG, "API_TO_CALL: shapeImageRequest :- " + requestJson);
            Log.i(TAG, "API_TO_CALL: URL :- " + API_TO_CALL);
            GsonRequest<ImagePageResponse> shapePageRequest = new GsonRequest<>(Request.Method.POST,
                    API_TO_CALL, requestJson, ImagePageResponse.class, headers,
                    new Response.Listener<ImagePageResponse>() {
                        @Override
                        public void onResponse(ImagePageResponse response) {
                            handleResponse(response);
                        }

                        public void handleResponse(ImagePageResponse response) {
                            // Strips the trailing null placeholder first, then the -11 item at the
                            // last or second-to-last position, and hides all state layouts before
                            // the result is applied.
                            removePageIndicator();
                            removeLoadingIndicator();
                            hideStates();
                            if (NetworkUtils2.isValidActivity(activity) && isAdded()) {
                                if (response != null && response.getData() != null && response.getData().getResult() != null) {
                                    if (response.getData().getResult() != null && response.getData().getResult().size() > 0) {
                                        if (adapter != null) {
                                            adapter.blockAppend();
                                        }
                                        Log.i(TAG, "Stock Image List Size:" + response.getData().getResult().size());
                                        ArrayList<ImagePage.PageItem> moreImgList = new ArrayList<>(response.getData().getResult());
                                        // Page 1 and later pages both append to the end and notify
                                        // only the new range. For example, a list of 50 plus a
                                        // page of 50 becomes 100, with notifyItemRangeInserted(50,
                                        // 50).
                                        if (currentPageNo == 1) {
                                            if (moreImgList.size() > 0) { /*When First Page i.e. online List size > 0*/
                                                Log.i(TAG, "First Page Load : " + moreImgList.size());
                                                if (imageList != null) {
                                                    imageList.addAll(moreImgList);
                                                }
                                                if (adapter != null) {
                                                    adapter.notifyItemRangeInserted(imageList.size() - moreImgList.size(), moreImgList.size());
                                                }
                                            } else { /*When First Page i.e. online list size==0*/
                                                Log.i(TAG, "Offline Page Load. ");
                                                loadOfflineData(currentPageNo, response.getData().getIsNextPage());
                                            }
                                        } else { /* For pagination Pages*/
                                            if (imageList != null) {
                                                imageList.addAll(moreImgList);
                                            }
                                            if (adapter != null) {
                                                adapter.notifyItemRangeInserted(imageList.size() - moreImgList.size(), moreImgList.size());
                                            }
                                        }
                                    } else { /* Result list is empty. */
                                        // An empty result list goes to loadOfflineData together
                                        // with the server's next-page flag.
                                        loadOfflineData(currentPageNo, response.getData().getIsNextPage());
                                    }
                                    if (adapter != null) {
                                        // For example, a page 3 response with isNextPage true sets
                                        // the adapter's current page to 4 and turns has-more on,
                                        // so the next scroll asks for page 4.
                                        if (response.getData().getIsNextPage()) { /* When has Next Page. */
                                            Log.i(TAG, "Has more data");
                                            adapter.setCurrentPage(currentPageNo + 1);
                                            adapter.setHasMore(true);
                                        } else { /* Not has next Page. */
                                            adapter.setHasMore(false);
                                            // loadOfflineIfEmpty runs before lastPageReached is
                                            // set, so its !lastPageReached guard passes on the
                                            // first response that reports no next page.
                                            loadOfflineIfEmpty();
                                            lastPageReached = true;
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "Response Getting Null. ");
                                }
                            } else {
                                Log.e(TAG, "Activity Getting Null. ");
                            }
                            // This final layout pass runs even when the activity check above
                            // failed. A non-empty list makes both helpers hide every layout, while
                            // an empty list shows the empty layout.
                            if (imageList != null) {
                                if (imageList.size() > 0) {
                                    showErrorState();
                                    showEmptyState();
                                } else {
                                    Log.e(TAG, "ob_cs_empty_img list");
                                    if (imageList.size() == 0) {
                                        showEmptyState();
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (NetworkUtils2.isValidActivity(activity) && isAdded()) {
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e(TAG, "Status Code: " + apiError.getCode());
                            boolean showError = true;
                            // A 400 falls back to guest login and retries. A 401 treats errCause
                            // as a replacement token, stores it and retries; a 401 with no
                            // errCause ends quietly. Any other code shows the error's message in a
                            // snackbar and, on an empty list, the empty layout.
                            switch (apiError.getCode()) {
                                case 400:
                                    loginAsGuest(currentPageNo, hasMore);
                                    showError = false;
                                    break;
                                case 401:
                                    String newSessionToken = apiError.getErrCause();
                                    if (newSessionToken != null && !newSessionToken.isEmpty()) {
                                        if (tokenStore != null) {
                                            tokenStore.onSessionTokenChanged(newSessionToken);
                                        }
                                        ShapeConfigManager.getInstance().setSessionToken(newSessionToken);
                                        loadShapes(currentPageNo, hasMore);
                                    }
                                    showError = false;
                                    break;
                            }
                            if (showError) {
                                Log.e(TAG, "getAllCategory Response:" + apiError.getMessage());
                                showSnackbar(error.getMessage());
                                showEmptyState();
                            }
                        } else {
                            // The helper's message is only logged; the user sees the no-internet
                            // snackbar and, when the list is empty, the error layout.
                            String errorMsg = VolleyErrorHelper.getErrorMessage(error, activity);
                            Log.e(TAG, "getAllCategory Response:" + errorMsg);
                            showSnackbar(getString(R.string.ob_cs_err_no_internet));
                            showErrorState();
                        }
                    }
                }
            });
            shapePageRequest.addParam("api_name", API_TO_CALL);
            shapePageRequest.addParam("request_json", requestJson);
            shapePageRequest.setShouldCache(true);
            // One retry with the same timeout, matching the guest-login request.
            shapePageRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig2.TIMEOUT, 1, 1f));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(shapePageRequest);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the horizontal adapter only when the activity is valid and both the RecyclerView and
     * imageList exist. A tapped item's URL goes to selectListener. A page-append request swaps the
     * last entry for the null placeholder and then loads that page through onValueChanged.
     */
    private void setupAdapter() {
        if (NetworkUtils2.isValidActivity(activity)) {
            if (recyclerView != null && imageList != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new ObCShapeHorizontalAdapter(activity, new GlideImageLoader(activity),
                        recyclerView, imageList, ContextCompat.getColor(activity, android.R.color.transparent),
                        activity.getResources().getDrawable(R.drawable.ob_cs_bg_set_selected_border));
                recyclerView.setAdapter(adapter);
                if (adapter != null) {
                    adapter.setItemClickListener(new ItemClickListener2() {
                        @Override
                        public void onItemClick(String url) {
                            if (selectListener != null) {
                                selectListener.onShapeClick(url);
                            }
                        }
                    });
                    adapter.setPageAppendListener(new OnValueChangeListener() {
                        @Override
                        public void onIntValueChanged(int pageNo) {
                            Log.i(TAG, "onPageAppendClick : " + pageNo);
                            // Posted so the list edit happens on the UI thread after the adapter
                            // callback has returned.
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    try {
                                        if (imageList != null) {
                                            Log.i(TAG, "List Size : " + imageList.size());
                                            // The last entry is removed before onValueChanged
                                            // appends the null placeholder, so the trailing entry
                                            // is replaced while pageNo loads;
                                            // onValueChanged(pageNo, true) then requests that
                                            // page.
                                            imageList.remove(imageList.size() - 1);
                                            adapter.notifyItemRemoved(imageList.size());
                                            onValueChanged(pageNo, true);
                                        }
                                    } catch (Throwable ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onBooleanValueChanged(boolean hasMore) {

                        }
                    });
                    // Routes the adapter's pagination events into onValueChanged.
                    adapter.setPaginationListener(this);
                }
            }
        }
    }

    /**
     * Drops the marker entries, then tries offline items only for page 1 while the list is still
     * empty. Offline items are appended, and the last page marked as reached, only when listData
     * is non-empty; otherwise the error layout is shown. When the server reports another page, the
     * -11 item is appended afterwards.
     */
    private void loadOfflineData(int currentPageNo, boolean hasNextPage) {
        removePageIndicator();
        removeLoadingIndicator();
        if (currentPageNo == 1 && (imageList == null || imageList.size() == 0)) {
            ArrayList<ImagePage.PageItem> listData = new ArrayList<>();
            ImagePage json = new Gson().fromJson(offlineJson, ImagePage.class);
            if (json != null && json.getResult() != null) {
                json.getResult().size();
            }
            if (listData.size() > 0) {
                imageList.addAll(listData);
                if (adapter != null) {
                    adapter.notifyItemInserted(adapter.getItemCount());
                }
                lastPageReached = true;
            } else {
                showErrorState();
            }
        }
        if (hasNextPage) {
            showLoadingIndicator();
        }
    }

    /**
     * Does the same as the offline path above but runs only while lastPageReached is false and
     * shows no error layout when nothing is appended.
     */
    private void loadOfflineIfEmpty() {
        removePageIndicator();
        removeLoadingIndicator();
        if (!lastPageReached) {
            ArrayList<ImagePage.PageItem> listData = new ArrayList<>();
            ImagePage json = new Gson().fromJson(offlineJson, ImagePage.class);
            if (json != null && json.getResult() != null) {
                json.getResult().size();
            }
            if (listData.size() > 0) {
                imageList.addAll(listData);
                if (adapter != null) {
                    adapter.notifyItemInserted(adapter.getItemCount());
                }
                lastPageReached = true;
            }
        }
    }

    /**
     * Stops further appends and posts the addition of a PageItem with imgId -11, but only when the
     * list is empty or its last entry is not already that item, so repeated calls add at most one.
     * For example, [a, b] becomes [a, b, -11], and a second call leaves it unchanged.
     */
    private void showLoadingIndicator() {
        if (recyclerView != null && adapter != null) {
            adapter.blockAppend();
            recyclerView.post(new Runnable() {
                public void run() {
                    try {
                        if ((imageList != null && imageList.size() == 0) || ((imageList.get(imageList.size() - 1).getImgId()) != -11)) {
                            imageList.add(new ImagePage.PageItem(-11));
                            adapter.notifyItemInserted(imageList.size() - 1);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Removes a single trailing null placeholder and notifies its old position, which equals the
     * new size.
     */
    private void removePageIndicator() {
        if (imageList != null && imageList.size() > 0 && imageList.get(imageList.size() - 1) == null) {
            try {
                imageList.remove(imageList.size() - 1);
                adapter.notifyItemRemoved(imageList.size());
                Log.e(TAG, "Remove Page Indicator.");
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks the last entry and then the second-to-last one. The second check handles a null
     * placeholder that sits after the -11 item: for example, [a, -11, null] becomes [a, null] with
     * notifyItemRemoved(1).
     */
    private void removeLoadingIndicator() {
        try {
            if (imageList != null) {
                if (imageList.size() > 0 &&
                        imageList.get(imageList.size() - 1) != null && imageList.get(imageList.size() - 1).getImgId() != null
                        && imageList.get(imageList.size() - 1).getImgId() == -11) {
                    imageList.remove(imageList.size() - 1);
                    adapter.notifyItemRemoved(imageList.size());
                    Log.e(TAG, "Remove Page Indicator.");
                } else if (imageList.size() > 1 &&
                        imageList.get(imageList.size() - 2) != null && imageList.get(imageList.size() - 2).getImgId() != null
                        && imageList.get(imageList.size() - 2).getImgId() == -11) {
                    imageList.remove(imageList.size() - 2);
                    adapter.notifyItemRemoved(imageList.size() - 1);
                    Log.e(TAG, "Remove Page Indicator from second last position.");
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the error layout and hides the progress bar and empty layout only when the list is
     * empty; otherwise it hides every layout. It does nothing once clearViewRefs has nulled the
     * views.
     */
    private void showErrorState() {
        if (imageList == null || imageList.size() == 0) {
            if (errorLayout != null && progressBar != null && emptyLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            hideStates();
        }
    }

    /**
     * Shows the empty layout only when the list is empty, leaving the progress bar as it is; a
     * non-empty list hides every layout.
     */
    private void showEmptyState() {
        if (imageList == null || imageList.size() == 0) {
            if (emptyLayout != null && errorLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }
        } else {
            hideStates();
        }
    }

    /**
     * Acts only while all three views are non-null, so it is a no-op after clearViewRefs.
     */
    private void hideStates() {
        if (errorLayout != null && emptyLayout != null && progressBar != null) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.emptyView) {
            loadShapes(1, false);
        } else if (id == R.id.errorView) {
            loadShapes(1, false);
        }
    }

    /**
     * The snackbar is anchored to the RecyclerView, so nothing is shown once that view is gone.
     */
    public void showSnackbar(String message) {
        if (recyclerView != null) {
            Snackbar snack = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG);
            snack.show();
        }
    }

    @Override
    public void onDestroy() {
        // onDetach runs the same cleanup; whichever of the two runs second finds the fields
        // already null.
        super.onDestroy();
        clearAdapterRefs();
        clearViewRefs();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearAdapterRefs();
        clearViewRefs();
    }

    /**
     * Callbacks that arrive after cleanup see a null adapter and skip the notify calls guarded by
     * null checks; selectListener and tokenStore are dropped as well.
     */
    private void clearAdapterRefs() {
        if (adapter != null) {
            adapter = null;
        }
        if (selectListener != null) {
            selectListener = null;
        }
        if (tokenStore != null) {
            tokenStore = null;
        }
    }

    /**
     * The state views are nulled, which turns the layout helpers into no-ops. The RecyclerView
     * reference is kept, but its adapter is detached.
     */
    private void clearViewRefs() {
        if (emptyLayout != null) {
            emptyLayout = null;
        }
        if (errorLayout != null) {
            errorLayout = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }
}
