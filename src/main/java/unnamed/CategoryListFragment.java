/*
 * Lists the catalog categories held in the local category store, headed by a fixed custom-design
 * entry, and syncs them with a remote catalog endpoint. When the view is created, onCancel2 fills
 * the shared categories list from the store at once. A pull-to-refresh or a tap on the error view
 * calls fetchCategories, which posts a sync request, writes returned featured categories into the
 * store and then appends any stored ones not yet listed. Without a session token,
 * requestGuestLogin runs first and its success calls fetchCategories again. The adapter reads the
 * same categories list, so each change to it is followed by an adapter notification.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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
import com.ui.activity.BusinessCardMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the adapter's ItemCallback: row taps and the adapter's toggled state come back to the
 * overridden methods near the end of the class.
 */
public class CategoryListFragment extends ProgressBaseFragment implements ItemCallback {

    /**
     * Reads and writes the stored categories. It stays null when the host was not alive in
     * onCreate, and every use checks for that.
     */
    private SyncDao categoryStore;
    /**
     * Only used to test whether a catalog row with a given sync_catalog_id already exists before
     * choosing update or insert.
     */
    private DbUtils catalogSync;
    private RecyclerView recyclerView;
    private ProgressBar errorProgressBar;
    private RelativeLayout emptyView, errorView;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;
    private CategoryAdapter adapter;
    private Activity hostActivity;
    private CardView searchCard;
    /**
     * Backing list shared with the adapter. After onCancel2, index 0 is the custom-design entry
     * with catalog id -1 and real categories follow it.
     */
    private ArrayList<CatalogCategory> categories = new ArrayList<>();
    /**
     * Filled by buildGradientDrawables; the start and end lists are read pairwise by index.
     */
    private ArrayList<String> gradientStartColors = new ArrayList<>();
    private ArrayList<String> gradientEndColors = new ArrayList<>();

    /**
     * Sub-category sent with every sync request, parsed from a string resource in onAttach.
     */
    private int subCategoryId = 0;
    static final String TAG = "HomeCategoriesFragment";

    /**
     * Copies activity, which this class does not declare, into hostActivity, the context used by
     * every later step. Integer.valueOf throws NumberFormatException unless the sub-category
     * resource holds a decimal integer.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = activity;
        subCategoryId = Integer.valueOf(getString(R.string.sticker_sub_cat_id));
    }

    /**
     * Creates both store helpers only while the host is alive. Otherwise they stay null, local
     * reads return an empty list and sync writes are skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils2.isContextAlive(hostActivity)) {
            categoryStore = new SyncDao(hostActivity);
            catalogSync = new DbUtils(hostActivity);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        recyclerView = view.findViewById(R.id.listAllCategory);
        emptyView = view.findViewById(R.id.emptyView);
        searchCard = view.findViewById(R.id.laySearch);
        searchInput = view.findViewById(R.id.searchIP);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The swipe gesture is turned off here, so the refresh listener set in onViewCreated does
        // not fire from a pull while this stays disabled.
        swipeRefresh.setEnabled(false);
        errorView = view.findViewById(R.id.errorView);
        TextView labelError = view.findViewById(R.id.labelError);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);

        // The error label's string is a format pattern that takes the app name as its argument.
        labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Hides any open soft keyboard for the host window when the list view is built.
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(hostActivity.getWindow().getDecorView().getWindowToken(), 0);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(hostActivity, R.color.colorStart),
                ContextCompat.getColor(hostActivity, R.color.colorAccent),
                ContextCompat.getColor(hostActivity, R.color.colorEnd));

        // Refresh path: calls fetchCategories(true), which also shows the swipe spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchInput.setCursorVisible(false);
                reloadCategories();
            }
        });

        // A tap on the error view shows its progress bar and fetches with false, so the swipe
        // spinner is not started; showErrorView or hideErrorView later hides that progress bar.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorProgressBar.setVisibility(View.VISIBLE);
                fetchCategories(false);
            }
        });

        // setupAdapter must run before onCancel2, which adds rows and notifies the adapter; in the
        // other order the adapter would still be null.
        setupAdapter();

        // Shows the stored categories straight away. No network fetch happens here, only on
        // refresh or an error-view tap.
        onCancel2();


        // Returning true for the search action consumes it; other actions fall through to default
        // handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (!charSequence.equals("")) {
                    if (categories.size() == 0) {
                        Log.i(TAG, "onTextChanged: categoryList:=0");
                    } else
                        Log.i(TAG, "onTextChanged: categoryList > 0");
                    // The query is passed upper-cased to the adapter's filter; the size checks
                    // above only log.
                    adapter.filter(charSequence.toString().toUpperCase());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Called by the adapter: true swaps the list for the empty view and false swaps back. Both
     * views are null-checked because onDestroyView clears recyclerView.
     */
    @Override
    public void onItemToggled(int position, Boolean isChecked) {
        Log.i(TAG, "isChecked : "+isChecked);
        if (emptyView != null && recyclerView != null) {
            if (isChecked) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the list from scratch: clears it, puts the custom-design entry first, then appends
     * every stored category. With none stored, the list holds only that entry (size 1), so
     * showErrorView shows the error view.
     */
    private void onCancel2() {
        categories.clear();
        // Catalog id -1 marks the custom-design row. onItemSelected routes it to the sign-up
        // screen, and filterNewCategories treats a stored category with id -1 as already listed.
        categories.add(new CatalogCategory(-1, getString(R.string.btnCustomDesign), 0));
        ArrayList<CatalogCategory> archiveList = new ArrayList<>(loadLocalCategories());
        if (archiveList.size() > 0) {
            categories.addAll(archiveList);
            adapter.notifyItemInserted(adapter.getItemCount());
            adapter.resetFilter();
            hideErrorView();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            showErrorView();
        }
    }

    /**
     * Pull-to-refresh entry point; passes true so the spinner is shown.
     */
    private void reloadCategories() {
        fetchCategories(true);
    }

    /**
     * Ends the spinner started by startRefreshing; both also hide the search cursor. It runs at
     * the start of each sync response and on the error paths that show the error view.
     */
    private void stopRefreshing() {
        searchInput.setCursorVisible(false);
        swipeRefresh.setRefreshing(false);
    }

    private void startRefreshing() {
        searchInput.setCursorVisible(false);
        swipeRefresh.setRefreshing(true);
    }

    /**
     * Posts a sync request for subCategoryId and the stored last sync time, authorised with the
     * session token. The boolean only decides whether the swipe spinner is started, and it is
     * carried unchanged through guest login and 401 retries. With a null or empty token, guest
     * login runs first and calls this method again on success. Any throwable while building or
     * queueing the request is printed and dropped, leaving the view as it was.
     */
    public void fetchCategories(boolean fetchFromLocalDB) {
        try {
            String token = SessionManager.getInstance().getSessionToken();
            if (token == null || token.length() == 0) {
                requestGuestLogin(0, fetchFromLocalDB);
            } else {
                if (fetchFromLocalDB) {
                    startRefreshing();
                }
                CatalogSyncState request = new CatalogSyncState();
                request.setSubCategoryId(subCategoryId);
                request.setLastSyncTime(SessionManager.getInstance().getCategoryLastSyncDate());

                Gson gson = new Gson();
                // The request body is CatalogSyncState serialised by Gson after the two setters
                // above.
                String requestJson = gson.toJson(request, CatalogSyncState.class);

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                Log.i(TAG, "API_TO_CALL: " + ApiConfig.catalogBySubCategoryIdWithLastSyncTimeUrl + "\t" + "Request: " + "\n" + requestJson);

                GsonRequest<SyncResponse> gsonRequest = new GsonRequest<>(Request.Method.POST,
                        ApiConfig.catalogBySubCategoryIdWithLastSyncTimeUrl,
                        requestJson, SyncResponse.class, headers,
                        new Response.Listener<SyncResponse>() {
                            // Only categories with isFeatured equal to 1 are stored: each is
                            // updated when a catalog row with its id as sync_catalog_id exists,
                            // else inserted. For example, featured ids 5 (already stored) and 9
                            // (new) plus a non-featured 12 give an update of 5, an insert of 9,
                            // and 12 ignored. Writes are skipped if the fragment is no longer
                            // added or the host is gone, but appendNewCategories still runs in
                            // every case.
                            @Override
                            public void onResponse(SyncResponse response) {
                                stopRefreshing();
                                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                                    if (response != null && response.getData() != null) {
                                        if (response.getData().getCategoryList() != null) {
                                            if (response.getData().getCategoryList().size() > 0) {
                                                Log.i(TAG, "Category List :" + response.getData().getCategoryList().size());
                                                for (CatalogCategory item : response.getData().getCategoryList()) {
                                                    if (item.getIsFeatured() == 1) {
                                                        if (catalogSync != null && categoryStore != null) {
                                                            boolean isExists = catalogSync.rowExists(BusinessCardContentProvider.CATALOG_CONTENT_URI, null, "sync_catalog_id", Long.valueOf(item.getCatalogId()));
                                                            if (isExists) {
                                                                categoryStore.updateCategory(item);
                                                            } else {
                                                                categoryStore.addCategory(item);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.e(TAG, "Sample List size getting 0");
                                            }
                                        } else {
                                            Log.e(TAG, "List Getting Null. ");
                                        }
                                    } else {
                                        Log.e(TAG, "Response Getting Null. ");
                                    }
                                } else {
                                    Log.e(TAG, "Activity Getting Null. ");
                                }

                                // Reads the store again and appends what the list lacks, so new
                                // rows come from the store rather than directly from the response.
                                appendNewCategories();
                            }
                        },
                        new Response.ErrorListener() {
                            // Errors are ignored once the fragment is detached or the host is
                            // gone. Apart from a 401 that retried, every ApiError shows a snackbar
                            // with its message and the error view. A 400 additionally starts a
                            // guest login whose success fetches again, while the error view is
                            // shown meanwhile. Errors that are not ApiError show the no-internet
                            // message instead.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                                    boolean errorShown = true;
                                    if (error instanceof ApiError) {
                                        ApiError err = (ApiError) error;
                                        Log.e(TAG, "Status Code: " + err.getCode());
                                        switch (err.getCode()) {
                                            // the error cause carries a new session token
                                            case 401: {
                                                String sessionToken = err.getErrCause();
                                                if (sessionToken != null && !sessionToken.isEmpty()) {
                                                    SessionManager.getInstance().setSessionToken(sessionToken);
                                                    // Retries the same fetch with the new token. When
                                                    // the cause holds no token, nothing is retried and
                                                    // the error view is shown.
                                                    fetchCategories(fetchFromLocalDB);
                                                    errorShown = false;
                                                }
                                                break;
                                            }

                                            case 400:
                                                requestGuestLogin(0, fetchFromLocalDB);
                                                break;
                                        }
                                        if (errorShown) {
                                            Log.e(TAG, "getAllCategory Response:" + err.getMessage());
                                            if (recyclerView != null) {
                                                Snackbar.make(recyclerView, error.getMessage(), Snackbar.LENGTH_LONG).show();
                                            }
                                            stopRefreshing();
                                            showErrorView();
                                        }
                                    } else {
                                        Log.e(TAG, "getAllCategory Response:" + VolleyErrorHelper.getErrorMessage(error, hostActivity));
                                        if (recyclerView != null) {
                                            Snackbar.make(recyclerView, getString(R.string.err_no_internet_categories), Snackbar.LENGTH_LONG).show();
                                        }
                                        stopRefreshing();
                                        showErrorView();
                                    }
                                }
                            }
                        }
                );

                // The request is queued only while the host is alive. Caching is off, so each call
                // goes to the network; the timeout comes from ApiConfig, with Volley's default
                // retry count and backoff.
                if (AppUtils2.isContextAlive(hostActivity)) {
                    gsonRequest.setShouldCache(false);
                    gsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    VolleyQueue.getInstance(hostActivity.getApplicationContext()).addToRequestQueue(gsonRequest);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends only stored categories whose catalog id is not already listed, then notifies the
     * adapter and hides the error view. If nothing is new, showErrorView decides by list size, so
     * a list already holding real categories keeps showing them rather than the error view.
     */
    private void appendNewCategories() {
        ArrayList<CatalogCategory> resultList = new ArrayList<>(filterNewCategories(loadLocalCategories()));
        if (resultList.size() > 0) {
            categories.addAll(resultList);
            adapter.notifyItemInserted(adapter.getItemCount());
            adapter.resetFilter();
            hideErrorView();
            if (emptyView != null && recyclerView != null) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            showErrorView();
        }
    }

    /**
     * Returns the items of list whose catalog id matches no row in categories, keeping their
     * order. A copy of categories is scanned for each item, so the cost grows as the product of
     * both sizes. Example: listed ids -1, 5, 7 and stored ids 5, 7, 9 give just 9. Null rows in
     * categories are skipped, and duplicates within list are all kept.
     */
    private ArrayList<CatalogCategory> filterNewCategories(ArrayList<CatalogCategory> list) {
        ArrayList<CatalogCategory> updatedList = new ArrayList<>();
        ArrayList<CatalogCategory> tempList = new ArrayList<>();
        tempList.addAll(categories);
        int catalogId;
        boolean isExist;
        Log.i(TAG, "categoryList size: " + categories.size());
        for (CatalogCategory newItem : list) {
            catalogId = newItem.getCatalogId();
            isExist = false;
            for (CatalogCategory existingItem : tempList) {
                if (existingItem != null) {
                    if (existingItem.getCatalogId() == catalogId) {
                        isExist = true;
                    }
                }
            }
            Log.i(TAG, "Catalog_id: " + newItem.getCatalogId());
            if (!isExist) {
                updatedList.add(newItem);
            }
        }
        return updatedList;
    }

    /**
     * Posts an empty JSON object to the guest login URL without headers. On success with a
     * non-empty token, the token is saved and flow 0 calls fetchCategories again with the same
     * boolean; any other flow value stops there, and every caller here passes 0. On failure, while
     * the host is alive, it shows the no-internet snackbar, stops the spinner and shows the error
     * view.
     */
    private void requestGuestLogin(int flow, final boolean fetchFromLocalDB) {
        try {
            String request = "{}";
            Log.i(TAG, "API_TO_CALL: " + ApiConfig.guestLoginUrl + "\nRequest:" + request);
            GsonRequest<GuestLoginResponse> gsonRequest = new GsonRequest<GuestLoginResponse>(Request.Method.POST,
                    ApiConfig.guestLoginUrl,
                    request,
                    GuestLoginResponse.class,
                    null,
                    new Response.Listener<GuestLoginResponse>() {
                        @Override
                        public void onResponse(GuestLoginResponse response) {
                            // With a null or empty token nothing further happens, and the spinner
                            // is left as it was.
                            String sessionToken = response.getResponse().getSessionToken();
                            if (sessionToken != null && sessionToken.length() > 0) {
                                SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                                if (flow == 0)
                                    fetchCategories(fetchFromLocalDB);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                            if (AppUtils2.isContextAlive(hostActivity)) {
                                VolleyErrorHelper.getErrorMessage(error, hostActivity);
                                Snackbar.make(recyclerView, getString(R.string.err_no_internet_categories), Snackbar.LENGTH_LONG).show();
                                stopRefreshing();
                                showErrorView();
                            }
                        }
                    }
            );
            if (AppUtils2.isContextAlive(hostActivity)) {
                gsonRequest.setShouldCache(false);
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(hostActivity.getApplicationContext()).addToRequestQueue(gsonRequest);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh list of every stored category, or an empty one when the store was never
     * created.
     */
    private ArrayList<CatalogCategory> loadLocalCategories() {
        ArrayList<CatalogCategory> categoryList = new ArrayList<>();
        if (categoryStore != null) {
            categoryList.clear();
            categoryList.addAll(categoryStore.getCategories());
            Log.i(TAG, "Total Category : " + categoryList.size());
        }
        return categoryList;
    }

    /**
     * Builds one left-to-right gradient per index from the start and end colour lists, 26 pairs,
     * for the adapter rows. The colours are appended to the field lists on each run, and the loop
     * reads them pairwise, so the end list must be at least as long as the start list.
     */
    private ArrayList<GradientDrawable> buildGradientDrawables() {
        ArrayList<GradientDrawable> gradients = new ArrayList<>();
        gradientStartColors.add("#d62739");
        gradientStartColors.add("#506ff1");
        gradientStartColors.add("#6095fd");
        gradientStartColors.add("#d57eeb");
        gradientStartColors.add("#fdbd72");
        gradientStartColors.add("#00bcff");
        gradientStartColors.add("#6e7cff");
        gradientStartColors.add("#a339c9");
        gradientStartColors.add("#36c930");
        gradientStartColors.add("#26e9a3");
        gradientStartColors.add("#8d53df");
        gradientStartColors.add("#f093fb");
        gradientStartColors.add("#4facfe");
        gradientStartColors.add("#43e97b");
        gradientStartColors.add("#fa709a");
        gradientStartColors.add("#30cfd0");
        gradientStartColors.add("#667eea");
        gradientStartColors.add("#2af598");
        gradientStartColors.add("#ff0844");
        gradientStartColors.add("#ff758c");
        gradientStartColors.add("#f83600");
        gradientStartColors.add("#874da2");
        gradientStartColors.add("#0fd850");
        gradientStartColors.add("#209cff");
        gradientStartColors.add("#243949");
        gradientStartColors.add("#616161");
        gradientEndColors.add("#ed5565");
        gradientEndColors.add("#e58df2");
        gradientEndColors.add("#96fcf7");
        gradientEndColors.add("#fcc889");
        gradientEndColors.add("#ff9997");
        gradientEndColors.add("#40d3f9");
        gradientEndColors.add("#ff53ff");
        gradientEndColors.add("#ef7b7b");
        gradientEndColors.add("#cfe14b");
        gradientEndColors.add("#0fbdd9");
        gradientEndColors.add("#6ebdf4");
        gradientEndColors.add("#f5576c");
        gradientEndColors.add("#00f2fe");
        gradientEndColors.add("#38f9d7");
        gradientEndColors.add("#fee140");
        gradientEndColors.add("#330867");
        gradientEndColors.add("#764ba2");
        gradientEndColors.add("#009efd");
        gradientEndColors.add("#ffb199");
        gradientEndColors.add("#ff7eb3");
        gradientEndColors.add("#f9d423");
        gradientEndColors.add("#c43a30");
        gradientEndColors.add("#f9f047");
        gradientEndColors.add("#68e0cf");
        gradientEndColors.add("#517fa4");
        gradientEndColors.add("#9bc5c3");

        for (int i = 0; i < gradientStartColors.size(); i++) {
            String strColorStart = gradientStartColors.get(i);
            String strColorEnd = gradientEndColors.get(i);
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.parseColor(strColorStart), Color.parseColor(strColorEnd)});
            gradients.add(gradient);
        }
        return gradients;
    }

    /**
     * The adapter gets the shared categories list itself, so later addAll calls on categories show
     * once the adapter is notified; this fragment receives its click callbacks.
     */
    private void setupAdapter() {
        adapter = new CategoryAdapter(hostActivity, categories, buildGradientDrawables());
        adapter.setOnCategoryClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens BusinessCardMainActivity with the catalog id under the "catalog_id" extra; nothing
     * happens if the host is gone.
     */
    private void openCatalog(int catalogId) {
        try {
            if (AppUtils2.isContextAlive(hostActivity)) {
                Intent intent = new Intent(hostActivity, BusinessCardMainActivity.class);
                intent.putExtra("catalog_id", catalogId);
                startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The threshold is 2 because index 0 holds the custom-design entry, so a list of size 1 has no
     * real category. With two or more rows, the error view is hidden instead and a failed refresh
     * keeps showing earlier data. Otherwise the search card loses its elevation, the error view
     * replaces the empty view and its progress bar is hidden.
     */
    private void showErrorView() {
        Log.i(TAG, " showErrorView : " + categories.size());
        if (categories != null && categories.size() >= 2) {
            hideErrorView();
        } else if (errorView != null && errorProgressBar != null && emptyView != null) {
            searchCard.setCardElevation(0);
            errorView.setVisibility(View.VISIBLE);
            errorProgressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the search card elevation from dim_3 and hides the error view and its progress bar,
     * only while the fragment is added and the host is alive.
     */
    private void hideErrorView() {
        Log.i(TAG, "hideErrorView: ");
        if (AppUtils2.isContextAlive(hostActivity)) {
            if (isAdded() && errorView != null && errorProgressBar != null) {
                searchCard.setCardElevation(hostActivity.getResources().getDimension(R.dimen.dim_3));
                errorView.setVisibility(View.GONE);
                errorProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rows with catalog id -1 open the sign-up screen with value 9; others open their catalog. An
     * item that is not a CatalogCategory throws ClassCastException, which is printed and dropped.
     */
    @Override
    public void onItemSelected(int position, Object item) {
        try {
            CatalogCategory catalogCategory = (CatalogCategory) item;
            int catalogId = -1;
            if (catalogCategory.getCatalogId() != -1) {
                catalogId = catalogCategory.getCatalogId();
                openCatalog(catalogId);
            } else {
                // the custom design entry
                openSignUp(9);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemViewClick(View view, int position) {
    }

    @Override
    public void onItemNamed(int position, String subCatName) {
    }

    /**
     * Starts BaseFragmentActivity with the given int under the "EXTRA_FRAGMENT_SIGNUP" extra.
     */
    private void openSignUp(int extraFragmentSignup) {
        Intent intent = new Intent(hostActivity, BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", extraFragmentSignup);
        startActivity(intent);
    }

    /**
     * Detaches the adapter and nulls recyclerView, so the recyclerView null checks in the response
     * and error handlers skip view work for replies that arrive later. Whichever of onDestroyView
     * and onDetach runs first does the work, and the other then finds recyclerView null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null && recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

}
