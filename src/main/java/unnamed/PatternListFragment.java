/*
 * Loads and shows a horizontal list of pattern images and keeps its error and empty views in step
 * with each request's outcome. onViewCreated builds the adapter over the shared patterns list and
 * starts fetchPatterns. A successful response replaces that list's contents in place and notifies
 * the adapter. A failure shows the error or empty view only when nothing is listed yet. The
 * userVisible flag, set from setUserVisibleHint, decides whether connection snackbars appear.
 * Tapping either status view retries the fetch, and onDestroy and onDetach both drop the adapter,
 * list and callbacks.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
 * Horizontal list of pattern images fetched over Volley; tapping one hands its pattern string to
 * the EditCallback. Every list request needs a session token from ShapeConfigManager, and when
 * none is stored a guest login runs first and then calls fetchPatterns again.
 */
public class PatternListFragment extends Fragment implements View.OnClickListener {


    private static final String TAG = "atr";
    private EditCallback listener;
    public static PatternListFragment newInstance(@Nullable EditCallback listener) {
        PatternListFragment fragment = new PatternListFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    private ObCShapePatternAdapter adapter;
    /**
     * Shared by reference with the adapter. It is cleared and refilled, never replaced, so the
     * adapter sees new items; releaseReferences sets it to null.
     */
    private ArrayList<ImageListData.ImageUrlEntry> patterns = new ArrayList<>();
    private RecyclerView recyclerView;
    private RelativeLayout emptyView, errorView;
    private Activity activity;
    /**
     * True only while the pager reports this page visible. It gates the no-internet snackbars.
     */
    private boolean userVisible = false;
    private ProgressBar errorProgress;
    /**
     * When non-null, this is told of each new session token before the token is stored in
     * ShapeConfigManager.
     */
    private OnShapeActionListener sessionListener;

    public PatternListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity. That Activity is used for the layout
        // manager, the image loader, the colors, the network check and the request queue.
        activity = (Activity) context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
            // Redraws the items already held when the page becomes visible; no request is made
            // here.
            refreshAdapter();
        } else {
            userVisible = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ob_cs_fragment_image_back, container, false);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView = view.findViewById(R.id.patternList);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView errorLabel = view.findViewById(R.id.labelError);
        errorProgress = view.findViewById(R.id.errorProgressBar);
        // The error label's format string receives the app name.
        errorLabel.setText(String.format(getString(R.string.ob_cs_err_error_list), getString(R.string.app_name)));
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        setupRecyclerView();
        // A request starts on every view creation. Later retries come only from taps on the status
        // views.
        fetchPatterns();
    }
    /**
     * Does nothing until setupRecyclerView has built the adapter. Any throwable from the notify is
     * printed, not rethrown.
     */
    public void refreshAdapter() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The two colors are passed as ints resolved from transparent and colorAccent. The list is
        // the same object that fetch responses fill.
        adapter = new ObCShapePatternAdapter(activity,  new GlideImageLoader(activity),patterns,
                ContextCompat.getColor(activity,android.R.color.transparent),ContextCompat.getColor(activity,R.color.colorAccent));
        recyclerView.setAdapter(adapter);
            if (adapter != null) {
                adapter.setPatternClickListener(new PatternClickListener() {
                    @Override
                    public void onPatternClick(String imagePattern) {
                        // Taps are dropped when no EditCallback is set.
                        if (listener != null) {
                            Log.i(TAG, "onPatternClick: patternSrc : " + imagePattern);
                            listener.onPatternSelected(imagePattern);
                        }
                    }
                });
            }
    }

    private void requestGuestLogin() {
        try {
            String apiUrl;
            // A non-empty getGuestLoginUrl() value is used as the endpoint; otherwise the built-in
            // guest login URL is used.
            if (ShapeConfigManager.getInstance().getGuestLoginUrl() != null && !ShapeConfigManager.getInstance().getGuestLoginUrl().isEmpty()) {
                apiUrl = ShapeConfigManager.getInstance().getGuestLoginUrl();
            } else {
                apiUrl = ApiConfig.guestLoginUrl;
            }

            Log.i(TAG, "API_TO_CALL: " + apiUrl + "\n"+"Request:{}");

            // POSTs an empty JSON object with no headers, since no token exists yet.
            GsonRequest<GuestLoginResponse3> gsonRequest = new GsonRequest<GuestLoginResponse3>(Request.Method.POST,
                    apiUrl, "{}", GuestLoginResponse3.class, null,
                    new Response.Listener<GuestLoginResponse3>() {
                        @Override
                        public void onResponse(GuestLoginResponse3 response) {
                            handleLoginResponse(response);
                        }
                        public void handleLoginResponse(GuestLoginResponse3 response) {
                            // Both callbacks act only when NetworkUtils2 reports a network and the
                            // fragment is still added, so a response that arrives after detach
                            // changes nothing.
                            if (NetworkUtils2.isNetworkAvailable(activity)) {
                                if (!isAdded()) return;
                                String responseToken = response.getResponse().getSessionToken();
                                // A null or empty token ends the chain quietly: no fetch follows
                                // and no status view changes.
                                if (responseToken != null && responseToken.length() > 0) {
                                    if (sessionListener != null) {
                                        sessionListener.onSessionTokenChanged(responseToken);
                                    }
                                    // The token is stored before fetchPatterns runs, so that call
                                    // finds it and sends the list request instead of logging in
                                    // again.
                                    ShapeConfigManager.getInstance().setSessionToken(responseToken);
                                    fetchPatterns();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                    if (NetworkUtils2.isNetworkAvailable(activity)) {
                        if (!isAdded()) return;
                        // The returned message is discarded here. A failed login shows only a
                        // snackbar, and only while the page is visible.
                        VolleyErrorHelper.getErrorMessage(error, activity);
                        if (userVisible) {
                            showSnackbar(getString(R.string.ob_cs_err_no_internet));
                        }
                    }

                }
            });
            // Login responses are never cached, so each guest login reaches the server.
            gsonRequest.setShouldCache(false);
            // Uses the timeout from TimeoutConfig2 with Volley's default retry count and backoff
            // multiplier. The list request uses the same policy.
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            TimeoutConfig2.TIMEOUT,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                            .DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(gsonRequest);
        } catch (Throwable e) {
            // Any throwable while building or queueing the request is printed and swallowed,
            // leaving the status views as they were.
            e.printStackTrace();
        }
    }

    /**
     * Without a stored token this only starts a guest login, which calls back here once a token is
     * saved. Otherwise it POSTs a CatalogIdRequest built from getPatternCategoryId() with a Bearer
     * header, to the getPatternListUrl() override URL when that is non-empty.
     */
    public void fetchPatterns() {
        Log.i(TAG, "getCShapeByAPI: ");
            String token = ShapeConfigManager.getInstance().getSessionToken();
            // A null token and an empty token both count as missing.
            if (token == null || token.length() == 0) {
                requestGuestLogin();
                return;
            }
            CatalogIdRequest catalogIdRequest = new CatalogIdRequest();
            catalogIdRequest.setCatalogId(ShapeConfigManager.getInstance().getPatternCategoryId());
            // Gson serializes the request object into the body. The same string is also added as
            // the request_json param below.
            String jsonRequest = new Gson().toJson(catalogIdRequest, CatalogIdRequest.class);
            String apiUrl;
            if (ShapeConfigManager.getInstance().getPatternListUrl() != null && !ShapeConfigManager.getInstance().getPatternListUrl().isEmpty()) {
                apiUrl = ShapeConfigManager.getInstance().getPatternListUrl();
            } else {
                apiUrl = ApiConfig.imagesByCatalogIdAltUrl;
            }
            Map<String, String> volleyHeaders = new HashMap<>();
            // The header value is the stored token prefixed with "Bearer ".
            volleyHeaders.put("Authorization", "Bearer " + token);

            Log.i(TAG, "getCShapeByAPI: API_URL : " + apiUrl);
            Log.i(TAG, "getCShapeByAPI: JsonReq : " + jsonRequest);

            GsonRequest<ImageListResponse2> gsonRequest = new GsonRequest<ImageListResponse2>(Request.Method.POST, apiUrl,
                    jsonRequest, ImageListResponse2.class, volleyHeaders, new Response.Listener<ImageListResponse2>() {
                @Override
                public void onResponse(ImageListResponse2 response) {
                    handleImageListResponse(response);
                }
                public void handleImageListResponse(ImageListResponse2 response) {
                    if (NetworkUtils2.isNetworkAvailable(activity)) {
                        if (!isAdded()) return;
                        // A null response or null data is only logged; the current list and the
                        // status views stay as they were.
                        if (response != null && response.getData() != null) {
                            if (response.getData().getImageList() != null) {
                                // A non-empty list replaces the old contents in one step. For
                                // example, an old list of 5 and a response of 3 leaves 3 items and
                                // hides all status views. An empty list shows the empty view only
                                // when nothing is listed yet.
                                if(response.getData().getImageList().size()!=0) {
                                    Log.i(TAG, "Response abcd :" + response.getData().getImageList());
                                    // After releaseReferences the list is null, so the result is
                                    // dropped.
                                    if (patterns != null) {
                                        patterns.clear();
                                        patterns.addAll(response.getData().getImageList());
                                        hideStatusViews();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }else {
                                    //Image List Empty
                                    showEmptyView();
                                }
                            } else {
                                Log.i(TAG, "onResponse: Response Getting ob_cs_empty_img List");
                            }
                        } else {
                            Log.i(TAG, "onResponse: Response Getting Null");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (NetworkUtils2.isNetworkAvailable(activity)) {
                        if (!isAdded()) return;
                        // Only ApiError carries a status code here. Any other Volley error is
                        // handled as a connection failure in the else branch.
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e(TAG, "Status Code: " + apiError.getCode());
                            boolean isShowSnackbar = true;
                            //Status Code
                            switch (apiError.getCode()) {
                                // A 400 starts a fresh guest login and then also runs the 401
                                // handling. A token in errCause can therefore trigger a second
                                // fetch alongside the login's own refetch.
                                case 400:
                                    requestGuestLogin();
                                    // falls through to the session handling
                                case 401: // Session Error
                                    isShowSnackbar = false;
                                    // For session errors the error cause is read as the
                                    // replacement token. If it is null or empty, nothing is
                                    // retried and no status view changes.
                                    String sessionToken = apiError.getErrCause();
                                    if (sessionToken != null && !sessionToken.isEmpty()) {
                                        if (sessionListener != null) {
                                            sessionListener.onSessionTokenChanged(sessionToken);
                                        }
                                        ShapeConfigManager.getInstance().setSessionToken(sessionToken);
                                        fetchPatterns();
                                    }
                                    break;
                            }

                            // Codes other than 400 and 401 show the error's message in a snackbar,
                            // whether or not the page is visible, and then the empty view.
                            if (isShowSnackbar) {
                                Log.e(TAG, "getAllCategory Response : " + apiError.getMessage());
                                showSnackbar(error.getMessage());
                                showEmptyView();
                            }
                        } else {
                            String errorMsg = VolleyErrorHelper.getErrorMessage(error, activity);
                            Log.e(TAG, "getAllCategory Response :  " + errorMsg);
                            if (userVisible) {
                                showSnackbar(getString(R.string.ob_cs_err_no_internet));
                            }
                            // The error view appears only when no items are listed; otherwise the
                            // old items stay and the status views are hidden.
                            showError();
                        }
                    }
                }
            });
            gsonRequest.addParam("api_name", apiUrl);
            gsonRequest.addParam("request_json", jsonRequest);
            // Unlike the login call, list responses may be served from Volley's cache.
            gsonRequest.setShouldCache(true);
            gsonRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            TimeoutConfig2.TIMEOUT,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                            .DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity.getApplicationContext()).addToRequestQueue(gsonRequest);
    }


    private void showError() {
        // The condition holds when the list is null or empty, so a list nulled by release also
        // lands here.
        if (!(patterns != null && patterns.size() != 0)) {
            if (errorView != null && errorProgress != null && emptyView != null) {
                errorView.setVisibility(View.VISIBLE);
                // The progress bar and the empty view are hidden so only the error view shows.
                errorProgress.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

            }
        } else {
            hideStatusViews();
        }
    }

    private void showEmptyView() {
        if (!(patterns != null && patterns.size() != 0)) {
            // Needs only errorView and emptyView to be set; the progress bar's visibility is left
            // unchanged.
            if (errorView != null && emptyView != null) {
                Log.i(TAG, "showEmptyView: if");
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        } else {
            hideStatusViews();
        }
    }

    private void hideStatusViews() {
        // All three views must still be set, so after releaseViews this does nothing.
        if (errorView != null && errorProgress != null && emptyView != null) {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorProgress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        // Both status views retry the same fetch, which starts with a guest login when no token is
        // stored.
        int i = v.getId();
        if (i == R.id.emptyView) {
            fetchPatterns();
        } else if (i == R.id.errorView) {
            fetchPatterns();
        }
    }

    @Override
    public void onDestroy() {
        // Release runs on both destroy and detach. Every step checks for null first, so the second
        // run has no further effect.
        super.onDestroy();
        releaseReferences();
        releaseViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseReferences();
        releaseViews();
    }


    public void showSnackbar(String msg) {
        // recyclerView survives releaseViews, so a late message still has an anchor. Before
        // onCreateView there is no anchor and nothing is shown.
        if (recyclerView != null) {
            Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
        }
    }

    private void releaseViews() {
        // Detaches the adapter but keeps the RecyclerView field.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        if (emptyView != null)
            emptyView = null;
        if (errorView != null)
            errorView = null;
        if (errorProgress != null)
            errorProgress = null;
    }

    private void releaseReferences() {
        if (adapter != null)
            adapter = null;
        // A null list makes later responses skip the update, and makes showError and showEmptyView
        // treat the list as empty.
        if (patterns != null)
            patterns = null;
        if (listener != null)
            listener = null;
        if (sessionListener != null)
            sessionListener = null;
    }

}
