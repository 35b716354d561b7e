/*
 * Shows a horizontal strip of up to five stock videos loaded from a paged POST API, with error and
 * empty views around it. onViewCreated sets up the list and calls refresh, which clears items and
 * calls fetchVideos for page 1. fetchVideos needs a client id from AppSettings; when none is
 * stored it calls loginAsGuest, and a non-empty token from that login triggers fetchVideos again.
 * Taps open a preview, the full list or an info dialog. Portrait or landscape activities are
 * chosen by the orientation captured in onCreateView.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.stockvideo.ui.activity.ObStockVidListLandscapeActivity;
import com.talrono.stockvideo.ui.activity.ObStockVidListPortraitActivity;
import com.talrono.stockvideo.ui.activity.ObStockVidPreviewLandscapeActivity;
import com.talrono.stockvideo.ui.activity.ObStockVidPreviewPortraitActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;

public class StockVideoFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "avh";
    /**
     * Read once when the class loads, so a later change to the AppSettings value does not reach
     * this field. Every activity started here uses it.
     */
    private static final int requestCode = AppSettings.getInstance().getRequestCode();
    /**
     * Set in onCreateView from the current configuration and used to choose between the portrait
     * and landscape activities.
     */
    private int orientation;
    private Activity activity;
    private Bundle bundle;

    /**
     * Holds the strip's rows: after a successful load, up to five hits followed by one null entry.
     * Whether it is empty is what selects the error and empty views.
     */
    private ArrayList<StockVideo> items = new ArrayList<>();
    private ProgressBar dataProgress;
    private RelativeLayout errorView;
    private RelativeLayout emptyView;
    private RecyclerView itemList;
    private StockVideoAdapter adapter;
    private TextView seeAllView;
    private ProgressBar errorProgress;
    private VideoResponse response;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any Context this fragment is attached to is cast to Activity. activity is then used for
        // the adapters, dialogs, intents and the Volley queue.
        this.activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return, for example after a preview activity. adapter is null after
        // onDestroyView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_five_ob_stock_vid_item, container, false);

        //Screen Orientation
        int orientation = getResources().getConfiguration().orientation;

        // Captured at view creation, so the activity opened by a tap follows the orientation at
        // that time.
        this.orientation = orientation;

        dataProgress = (ProgressBar) view.findViewById(R.id.dataLoadProgress);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        itemList = (RecyclerView) view.findViewById(R.id.fiveStockItemList);

        seeAllView = (TextView) view.findViewById(R.id.seeAllStockImage);
        errorProgress = (ProgressBar) view.findViewById(R.id.errorProgressBar);
        TextView txtError = (TextView) view.findViewById(R.id.labelError);
        String appName = getString(R.string.app_name);
        // The app name fills the format argument of err_error_list.
        String text = String.format(getString(R.string.err_error_list), appName);
        txtError.setText(text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList must run before refresh so the adapter exists when refresh and the network
        // callbacks call notifyDataSetChanged.
        setupList();
        refresh();
        seeAllView.setOnClickListener(this);
        errorView.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a redraw; hiding the page leaves the rows as they are.
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    private void refresh() {
        // Clearing first means the empty and error views can reappear if the new load fails,
        // because both of them check for an empty list.
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Always loads page 1 without the progress loader; a retry from the error view shows
        // errorProgress instead.
        fetchVideos(1, false);
    }

    private void setupList() {
        // Rows scroll horizontally. The adapter receives the items list and an image loader.
        itemList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new StockVideoAdapter(activity, new GlideImageLoader(activity), items);
        itemList.setAdapter(adapter);
        adapter.setOnItemClickListener(new StockItemListener() {
            @Override
            public void onItemAction(boolean isMenuClick, Object object, int position) {
                // A menu tap opens the info dialog; any other tap opens a full-screen preview of
                // that video.
                if (isMenuClick) {
                    showImageInfo(object);
                } else {
                    final StockVideo stockObj = (StockVideo) object;
                    //Go to Selected Item Fullscreen
                    Bundle bundle = new Bundle();
                    // The preview receives stockObj, the saved orientation and is_from_five_img =
                    // 1, all wrapped in one extra named bundle.
                    bundle.putSerializable("stockObj", stockObj);
                    bundle.putInt("orientation", orientation);
                    bundle.putInt("is_from_five_img", 1);
                    // Any orientation other than portrait, including undefined, opens the
                    // landscape preview.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        Log.i(TAG, "OnStockImageMenuClick: stockObj : " + stockObj.getId());
                        Intent intent = new Intent(activity, ObStockVidPreviewPortraitActivity.class);
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, requestCode);
                    } else {
                        Log.i(TAG, "OnStockImageMenuClick: stockObj : " + stockObj.getId());
                        Intent intent = new Intent(activity, ObStockVidPreviewLandscapeActivity.class);
                        intent.putExtra("bundle", bundle);
                        startActivityForResult(intent, requestCode);
                    }
                }
            }

            @Override
            public void onCleared(int itemCount) {
                // onCleared ignores itemCount. It stores an empty string with setLocale and opens
                // the full list, the same as the see-all button.
                AppSettings.getInstance().setLocale("");
                openFullList();
            }
        });
    }

    private void openFullList() {
        Intent intent;
        // Same rule as the preview: only ORIENTATION_PORTRAIT picks the portrait list.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            intent = new Intent(activity, ObStockVidListPortraitActivity.class);
        } else {
            intent = new Intent(activity, ObStockVidListLandscapeActivity.class);
        }
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, requestCode);
    }

    private void showImageInfo(Object object) {
        // Any Throwable raised while building the dialog is caught and printed, and the method
        // returns without rethrowing.
        try {
            if (object != null && object instanceof StockVideo) {
                Log.i(TAG, "Card Click -> " + object.toString());
                final StockVideo stockObj = (StockVideo) object;
                if (stockObj != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final View layout = getLayoutInflater().inflate(R.layout.ob_stock_vid_img_info_dialog, null);
                    builder.setView(layout);
                    sourceText = (TextView) layout.findViewById(R.id.txtSource);
                    authorText = (TextView) layout.findViewById(R.id.txtBy);
                    tagListView = (RecyclerView) layout.findViewById(R.id.txtTag);
                    final TextView btnClose = (TextView) layout.findViewById(R.id.btnClose);
                    // Splits on commas with any surrounding whitespace: "city , night,road" gives
                    // [city, night, road].
                    final ArrayList<String> tagList = new ArrayList<String>((Arrays.asList(stockObj.getTags().split("\\s*,\\s*"))));
                    tagListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    // Mode 1 gives each tag the separate, underlined row layout.
                    tagAdapter = new TagListAdapter(activity, tagList, 1);
                    tagListView.setAdapter(tagAdapter);
                    authorText.setText(stockObj.getUser());
                    sourceText.setText("Pixabay");
                    authorText.setPaintFlags(authorText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    sourceText.setPaintFlags(sourceText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // The final one-element array lets the listeners below, created after show(),
                    // reach the same dialog.
                    final AlertDialog[] dialogs = {builder.create()};
                    dialogs[0].show();
                    // The listener is set after the adapter is attached. TagListAdapter reads it
                    // at click time, so rows bound before this still report.
                    tagAdapter.setListener(new TagClickListener() {
                        @Override
                        public void onTagClick(String tag) {
                            Log.i(TAG, "OnSelectTag: " + tag);
                            if (dialogs[0] != null) {
                                if (dialogs[0].isShowing()) {
                                    dialogs[0].dismiss();
                                }
                            }
                            // A tapped tag is stored with setLocale before the full list opens;
                            // see-all stores an empty string instead.
                            if (tag != null) {
                                AppSettings.getInstance().setLocale(tag);
                            }

                            openFullList();

                        }
                    });
                    authorText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The profile URL joins the user name and the user id with a hyphen;
                            // user "ab" with id 12 ends in /users/ab-12.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/users/" + stockObj.getUser() + "-" + stockObj.getUserId()));
                            startActivity(intent);
                            if (dialogs[0] != null) {
                                if (dialogs[0].isShowing()) {
                                    dialogs[0].dismiss();
                                }
                            }
                        }
                    });
                    sourceText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/en/"));
                            startActivity(intent);
                            if (dialogs[0] != null) {
                                if (dialogs[0].isShowing()) {
                                    dialogs[0].dismiss();
                                }
                            }
                        }
                    });
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogs[0].dismiss();
                        }
                    });
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.seeAllStockImage) {
            // Disabling the view for 100 ms drops a second tap that arrives before the handler
            // re-enables it, so one tap opens one list.
            seeAllView.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    seeAllView.setEnabled(true);
                }
            }, 100);
            // Stores an empty string with setLocale before opening, as onCleared does and unlike a
            // tag tap.
            AppSettings.getInstance().setLocale("");
            openFullList();
        } else if (id == R.id.errorView) {
            // Only the error view's own spinner shows. refresh calls fetchVideos with showLoader
            // false, so dataProgress is not shown.
            errorProgress.setVisibility(View.VISIBLE);
            refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private RecyclerView tagListView;
    private TagListAdapter tagAdapter;
    private TextView authorText;
    private TextView sourceText;

    /**
     * Loads one page of videos into the strip. Without a stored client id it only calls
     * loginAsGuest, which calls back here once a token is saved. With a client id it posts the
     * page request through the Volley queue. Any Throwable raised while building the request is
     * caught and printed.
     */
    public void fetchVideos(final Integer page, final boolean showLoader) {
        try {

            String guestLogin = AppSettings.getInstance().getClientId();
            // A null or empty client id means there is no session yet.
            if (guestLogin == null || guestLogin.length() == 0) {
                loginAsGuest(page, showLoader);
            } else {

                if (showLoader) {
                    showProgress();
                }
                StockImageRequest stockImageRequest = new StockImageRequest();
                // The body is the Gson JSON of a request holding this page and an empty search
                // query. The same JSON is also added as the request_json param.
                stockImageRequest.setPage(page);
                stockImageRequest.setSearchQuery("");
                String inputJson = new Gson().toJson(stockImageRequest, StockImageRequest.class);
                String url;
                // A non-empty getToken() value from AppSettings is used as the request URL;
                // otherwise the fixed video URL from ApiConfig is used.
                if (AppSettings.getInstance().getToken() != null && !AppSettings.getInstance().getToken().isEmpty()) {
                    url = AppSettings.getInstance().getToken();
                } else {
                    url = ApiConfig.videosFromPixabayUrl;
                }
                String guestToken = guestLogin;
                Log.i(TAG, "TOKEN: [hidden]");
                Map<String, String> requestHeaders = new HashMap<>();
                // The stored client id is sent as the bearer token.
                requestHeaders.put("Authorization", "Bearer " + guestToken);

                Log.i(TAG, "API_TO_CALL: stockImageRequest : " + inputJson);
                Log.i(TAG, "API_TO_CALL: " + url + "\tRequest: \n" + inputJson);

                GsonRequest<VideoResponse> gsonRequest = new GsonRequest<VideoResponse>(Request.Method.POST,
                        url,
                        inputJson,
                        VideoResponse.class,
                        requestHeaders,
                        new Response.Listener<VideoResponse>() {
                            @Override
                            public void onResponse(VideoResponse videoResponse) {
                                // State views and both spinners are reset before the response is
                                // checked, so a retry's errorProgress disappears whatever the
                                // response holds.
                                hideStates();
                                hideProgress();
                                // Results are dropped once the fragment is no longer added, so a
                                // late response does not fill a detached list.
                                if (activity != null && isAdded()) {
                                    if (videoResponse != null && videoResponse.getData() != null && videoResponse.getData().getResult() != null) {
                                        if (videoResponse.getData().getResult().getHits() != null) {
                                            Log.i(TAG, "Stock Video List Size:" + videoResponse.getData().getResult().getHits().size());
                                            response = videoResponse;
                                            // An empty hit list leaves items untouched, so
                                            // whatever refresh left decides the state shown below.
                                            if (videoResponse.getData().getResult().getHits().size() > 0) {
                                                items.clear();
                                                // Copies at most five hits. A shorter list throws
                                                // IndexOutOfBoundsException for each missing index,
                                                // and each is caught; with 3 hits, indexes 3 and 4
                                                // throw, leaving 3 items.
                                                for (int i = 0; i < 5; i++) {
                                                    try {
                                                        if (videoResponse.getData().getResult().getHits().get(i) != null) {
                                                            items.add(videoResponse.getData().getResult().getHits().get(i));
                                                        }
                                                    } catch (IndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // A null entry is appended after the hits, so a load
                                                // with 3 hits gives items a size of 4.
                                                items.add(null);
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                Log.i(TAG, "onResponse: Stock Video size 0");
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "Response Getting Null. ");
                                    }
                                } else {

                                    Log.e(TAG, "Activity Getting Null. ");
                                }
                                // With rows present, both calls fall through to hideStates; with
                                // no rows, the empty view shows.
                                if (items.size() > 0) {
                                    showErrorState();
                                    showEmptyState();
                                } else {
                                    Log.e(TAG, "Empty list");
                                    if (items.size() == 0) {
                                        showEmptyState();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Offline, every error shows the error state and the no-internet message.
                        hideProgress();
                        if (DateUtils2.isNetworkAvailable(activity)) {
                            // Online ApiError responses are handled by status code. Other Volley
                            // errors show the no-internet message and the error state.
                            if (error instanceof ApiError) {
                                ApiError errorObj = (ApiError) error;
                                boolean handled = false;
                                Log.e(TAG, "Status Code: " + errorObj.getCode());
                                switch (errorObj.getCode()) {
                                    case 400:
                                        loginAsGuest(page, showLoader);
                                        // no break: a 400 also goes through the 401 handling
                                    case 401: {
                                        // A 401, or a 400 after its guest login is queued, retries
                                        // the same page only when the error carries a cause
                                        // message; that message first goes to the session
                                        // callback. Either way the case counts as handled, so no
                                        // snackbar or empty state follows.
                                        String message = errorObj.getErrCause();
                                        if (message != null && !message.isEmpty()) {
                                            SessionListener callback = AppSettings.getInstance().getCallback();
                                            if (callback != null) {
                                                callback.onSessionError(message);
                                            }
                                            fetchVideos(page, showLoader);
                                        }
                                        handled = true;
                                        break;
                                    }
                                }
                                // Any other status code shows the error's message in a snackbar
                                // and falls back to the empty state.
                                if (!handled) {
                                    String errorMessage = errorObj.getMessage();
                                    Log.e(TAG, "getAllCategory Response:" + errorMessage);
                                    try {
                                        Snackbar.make(itemList, error.getMessage(), Snackbar.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    hideProgress();
                                    showEmptyState();
                                }
                            } else {
                                try {
                                    // The network is re-checked here only to log a detailed
                                    // message; the snackbar shows the no-internet text either way.
                                    if (DateUtils2.isNetworkAvailable(activity)) {
                                        String errorMessage = VolleyErrorHelper
                                                .getErrorMessage(error, activity);
                                        Log.e(TAG, "getAllCategory Response:" + errorMessage);
                                    }
                                    Snackbar.make(itemList,
                                            String.format(getString(R.string.err_no_internet),
                                                    getString(R.string.application)),
                                            Snackbar.LENGTH_LONG)
                                            .show();
                                    hideProgress();
                                    showErrorState();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            showErrorState();
                            try {
                                Snackbar.make(itemList,
                                        String.format(getString(R.string.err_no_internet),
                                                getString(R.string.application)),
                                        Snackbar.LENGTH_LONG)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // api_name carries the chosen URL and request_json carries the body, both as
                // request params.
                gsonRequest.addParam("api_name", url);
                gsonRequest.addParam("request_json", inputJson);
                // Caching is on for this page request but off for the guest login below.
                gsonRequest.setShouldCache(true);
                // Uses the timeout from TimeoutConfig2.TIMEOUT with Volley's default retry count
                // and backoff multiplier.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig2.TIMEOUT,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // activity must have been set by onAttach by now; a null activity throws here, and
                // the catch below takes it.
                VolleyQueue.getInstance(activity.getApplicationContext()).add(gsonRequest);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void showProgress() {
        dataProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        dataProgress.setVisibility(View.GONE);
    }

    private void showErrorState() {
        // The error view shows only while items is empty; otherwise every state view is hidden.
        if (items == null || items.size() == 0) {
            errorView.setVisibility(View.VISIBLE);
            errorProgress.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            hideStates();
        }
    }

    private void showEmptyState() {
        // Like showErrorState, the empty view shows only while items is empty. errorProgress is
        // left as it was.
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            hideStates();
        }
    }

    private void hideStates() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorProgress.setVisibility(View.GONE);
    }

    /**
     * Posts an empty JSON object with no headers to the guest login URL. A non-empty session token
     * in the reply is stored, and fetchVideos runs again with the same page and loader flag.
     */
    private void loginAsGuest(int page, boolean showLoader) {
        try {
            String url;
            // A non-empty getBaseUrl() value from AppSettings overrides ApiConfig.loginForGuestUrl
            // as the login URL.
            if (AppSettings.getInstance().getBaseUrl() != null && !AppSettings.getInstance().getBaseUrl().isEmpty()) {
                url = AppSettings.getInstance().getBaseUrl();
            } else {
                url = ApiConfig.loginForGuestUrl;
            }
            Log.i(TAG, "API_TO_CALL: " + url + "\nRequest:{}");

            GsonRequest<GuestLoginResponse4> gsonRequest = new GsonRequest<GuestLoginResponse4>(Request.Method.POST,
                    url,
                    "{}",
                    GuestLoginResponse4.class,
                    null,
                    new Response.Listener<GuestLoginResponse4>() {
                        @Override
                        public void onResponse(GuestLoginResponse4 guestLogin) {
                            // Process the json
                            String token = guestLogin.getData().getSessionToken();
                            SessionListener callback = AppSettings.getInstance().getCallback();
                            // A non-empty token becomes the client id that fetchVideos sends as its
                            // bearer token. Only then is fetchVideos called again with the same
                            // arguments.
                            if (token != null && !token.isEmpty()) {
                                // save token
                                AppSettings.getInstance().setClientId(token);
                                Log.i(TAG, "doGuestLoginRequest Response Token received");
                                fetchVideos(page, showLoader);
                            } else {
                                // Without a token, the strip shows the error view if items is
                                // empty, and fetchVideos is not retried.
                                hideProgress();
                                showErrorState();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error state is shown whatever the network state; the snackbar appears
                    // only when a network is available.
                    showErrorState();
                    hideProgress();
                    Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                    if (DateUtils2.isNetworkAvailable(activity)) {

                        String errorMessage;
                        try {
                            errorMessage = VolleyErrorHelper
                                    .getErrorMessage(error, activity);
                            Snackbar.make(itemList,
                                    String.format(getString(R.string.err_no_internet),
                                            getString(R.string.application)),
                                    Snackbar.LENGTH_LONG)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The login request is not cached, unlike the page request.
            gsonRequest.setShouldCache(false);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig2.TIMEOUT,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyQueue.getInstance(activity.getApplicationContext()).add(gsonRequest);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroyView and onDetach both drop the adapters; whichever of them runs second finds
        // them already null and does nothing.
        if (adapter != null && itemList != null) {
            itemList.setAdapter(null);
            adapter = null;
        }
        if (tagAdapter != null) {
            tagAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached from the list and dropped with the view. setupList creates a new
        // one if a view is created again.
        if (adapter != null && itemList != null) {
            itemList.setAdapter(null);
            adapter = null;
        }
        if (tagAdapter != null) {
            tagAdapter = null;
        }
    }
}
