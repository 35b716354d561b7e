/*
 * Shows a screen of featured app ads: a horizontal strip holding the first five server results, a
 * vertical list holding the rest, and an auto-advancing pager filled from ads kept in a local
 * store. Once the view exists, the adapters are bound to shared lists, then a Volley POST built
 * with Gson asks for the ads. Its success callback splits the results between the two lists,
 * switches between the empty, error and list layers, and fills the pager if it is still empty. One
 * reused Runnable turns the pager every 2500 ms; onPause cancels it and onResume reschedules it.
 * Teardown runs in two stages: onDestroyView drops view references, then onDestroy and onDetach
 * drop the lists, the timer and the activity.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.obinhouseads.ui.view.ObAdsMyCardView;
import com.talrono.obinhouseads.ui.view.ObAdsMyViewPager;

import java.util.ArrayList;

public class FeaturedAdsFragment extends BaseAdsFragment {

    private static String TAG = "asr";
    private Activity activity;
    private ObAdsMyViewPager pager;
    private AdsPagerAdapter pagerAdapter;
    private RecyclerView firstFiveList;
    private RecyclerView otherItemsList;
    /**
     * firstFiveAds and otherAds are the very list objects handed to the adapters in setupAdapters,
     * so they are cleared and refilled in place, never replaced; a later notifyDataSetChanged then
     * shows the new contents.
     */
    ArrayList<AppAd> firstFiveAds = new ArrayList<>();
    ArrayList<AppAd> otherAds = new ArrayList<>();
    /**
     * Filled from the local ad store. An empty list means the slider still has to be loaded, and
     * both onResume and the success callback check for that.
     */
    private ArrayList<AppAd> sliderAds = new ArrayList<>();
    private AdsCardAdapter firstFiveAdapter;
    private VerticalAdsAdapter otherAdapter;
    private AdvertiseDao2 adsDao;
    private AdvertiseSyncManager cacheManager;
    private RelativeLayout errorView, emptyView;
    private ProgressBar progressBar;
    private LinearLayout listLayer;
    private ObAdsMyCardView cardView;
    private RelativeLayout sliderLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Overwritten from the pager's current item before it is first read, so the starting -1 never
     * takes part in paging.
     */
    private int currentPage = -1;
    DelayedTaskScheduler timer = new DelayedTaskScheduler();
    /**
     * Built once by startAdvertiseTimer and reposted by itself; onPause and releaseViews cancel it
     * by this reference.
     */
    private Runnable advertiseRunnable;
    /**
     * Set to 1 after the first post and reset to 0 only in releaseState.
     */
    private int timerStarted = 0;
    private boolean viewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onCreate builds the DAO and the sync manager from this activity, so it has to be stored
        // before onCreate runs.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsDao = new AdvertiseDao2(activity);
        cacheManager = new AdvertiseSyncManager(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // An empty slider list means nothing has been loaded yet, either on the first resume or
        // after releaseViews cleared it, so it is read from the store. Otherwise the timer that
        // onPause cancelled is started again.
        if (sliderAds != null && sliderAds.size() == 0) {
            Log.i(TAG, "onResume: IF");
            loadSliderAds();
        } else {
            Log.i(TAG, "onResume: ELSE");
            startAdvertiseTimer();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and layout managers are set here; adapters, colours and listeners
        // are attached later, in onViewCreated.
        View view = inflater.inflate(R.layout.ob_ads_fragment_apps, container, false);

        cardView = view.findViewById(R.id.layoutFHostFront);
        pager = view.findViewById(R.id.pagerAdvertise);
        sliderLayout = view.findViewById(R.id.sliderView);
        listLayer = view.findViewById(R.id.listItemLayer);
        otherItemsList = view.findViewById(R.id.listOtherItemFeatured);
        firstFiveList = view.findViewById(R.id.listFirstFiveItemFeatured);
        progressBar = view.findViewById(R.id.errorProgressBar);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // The pull gesture is turned off, so the refresh spinner only shows while startRefreshing
        // and stopRefreshing drive it around a request.
        swipeRefresh.setEnabled(false);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);

        TextView labelError = view.findViewById(R.id.labelError);
        // The app name is put into the err_error_list format string.
        labelError.setText(String.format(getString(R.string.err_error_list),
                getString(R.string.app_name)));

        LinearLayoutManager firstFiveListManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        firstFiveList.setLayoutManager(firstFiveListManager);

        LinearLayoutManager otherItemsListManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        otherItemsList.setLayoutManager(otherItemsListManager);
        otherItemsList.setNestedScrollingEnabled(false);

        // Lets the pager's child views draw outside its own bounds.
        pager.setClipChildren(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        if (cardView != null) {
            cardView.setAspectRatio(2.0f, 1024f, 500f);
        }
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.obAdsColorStart),
                ContextCompat.getColor(activity, R.color.colorAccent),
                ContextCompat.getColor(activity, R.color.obAdsColorEnd));

        // The adapters must exist before the fetch starts, because the success callback notifies
        // them only when they are non-null. Passing false shows the refresh spinner instead of the
        // progress bar.
        setupAdapters();
        fetchAdvertise(false);
        viewCreated = true;

        // Tapping the error view sends the same request again, this time with the progress bar
        // showing.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                fetchAdvertise(true);
            }
        });
    }

    /**
     * Both adapters get the shared lists and the same click handling. A click opens the ad URL and
     * reports it through trackAppInstall with code 7, but only when the ad has an id and a URL
     * longer than one character, so an empty or one-character URL is ignored.
     */
    private void setupAdapters() {
        // When the activity is not alive no adapters are created, and the later null checks then
        // skip notifying them.
        if (AdsUtils.isActivityAlive(activity)) {
            if (firstFiveList != null) {
                firstFiveAdapter = new AdsCardAdapter(activity, new GlideImageLoader(activity), firstFiveAds);
                firstFiveList.setAdapter(firstFiveAdapter);
                firstFiveAdapter.setListener(new AdClickListener() {
                    @Override
                    public void onAdClick(AppAd advertise) {
                        if (advertise.getAdsId() != null && advertise.getUrl() != null && advertise.getUrl().length() > 1) {
                            AdsUtils.openUrl(activity, advertise.getUrl());
                            AdsManager.getInstance().trackAppInstall(advertise.getAdsId(), 7, true);
                        }
                    }
                });
            }

            if (otherItemsList != null) {
                otherAdapter = new VerticalAdsAdapter(activity, new GlideImageLoader(activity), otherAds);
                otherItemsList.setAdapter(otherAdapter);
                otherAdapter.setListener(new AdClickListener() {
                    @Override
                    public void onAdClick(AppAd advertise) {
                        if (advertise.getAdsId() != null && advertise.getUrl() != null && advertise.getUrl().length() > 1) {
                            AdsUtils.openUrl(activity, advertise.getUrl());
                            AdsManager.getInstance().trackAppInstall(advertise.getAdsId(), 7, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Replaces the slider contents with the stored ads. If any exist, the slider is shown, a new
     * pager adapter is set and the timer starts. If none exist, the slider is hidden and
     * cacheAdvertise is called; sliderAds stays empty, so the next onResume or server response
     * tries again.
     */
    private void loadSliderAds() {
        Log.i(TAG, "getAllAdvertise: ");
        // adsDao is null only if onCreate has not run.
        if (adsDao != null) {
            sliderAds.clear();
            sliderAds.addAll(adsDao.getCacheAdvertises());
            Log.i(TAG, "getAllAdvertise: adsList.size : " + sliderAds.size());
            if (sliderAds.size() > 0) {
                if (sliderLayout != null) {
                    sliderLayout.setVisibility(View.VISIBLE);
                }
                pagerAdapter = new AdsPagerAdapter(activity, sliderAds, new GlideImageLoader(activity));
                pager.setAdapter(pagerAdapter);
                startAdvertiseTimer();
            } else {
                cacheAdvertise();
                if (sliderLayout != null) {
                    sliderLayout.setVisibility(View.GONE);
                }
                Log.i(TAG, "getAllAdvertise: ObAdsAdvertise Not Available");
            }
        }
    }

    /**
     * Asks the DAO for ads not yet cached and hands each one to cacheImages. When that list is
     * null or empty, cacheAllImages is called instead.
     */
    public void cacheAdvertise() {
        Log.i(TAG, "cacheAdvertise: ");
        if (adsDao != null) {
            ArrayList<AppAd> nonCacheObAdsAdvertise = adsDao.getNonCacheAdvertises();
            if (nonCacheObAdsAdvertise != null && nonCacheObAdsAdvertise.size() > 0) {
                Log.i(TAG, "cacheAdvertise: nonCacheObAdsAdvertise : " + nonCacheObAdsAdvertise);
                for (AppAd advertise : nonCacheObAdsAdvertise) {
                    cacheManager.cacheImages(advertise);
                }
            } else {
                cacheManager.cacheAllImages();
            }
        } else {
            Log.i(TAG, "obAdsAdvertiseDAO getting null");
        }
    }

    /**
     * Has two paths. Once the Runnable exists, any pending post of it is cancelled and it is
     * posted again, so the 2500 ms delay starts over. On the first call the Runnable is built and
     * posted, but only while timerStarted is 0.
     */
    private void startAdvertiseTimer() {
        Log.i(TAG, "initAdvertiseTimer: ");
        try {
            if (advertiseRunnable != null && timer != null) {
                Log.e(TAG, "return initAdvertiseTimer");
                timer.cancel(advertiseRunnable);
                timer.postDelayed(advertiseRunnable, 2500);
                return;
            }

            advertiseRunnable = new Runnable() {
                public void run() {
                    // After releaseState has nulled the timer, or once the pager has no adapter,
                    // this return ends the repeating chain.
                    if (timer == null || pager == null || pager.getAdapter() == null)
                        return;

                    // advance the slider, wrapping back to the first page
                    currentPage = pager.getCurrentItem() + 1;
                    // Wraps to the first page; for example, with 3 pages and item 2 showing, the
                    // next value is 3, which is not below 3, so it becomes 0.
                    if (currentPage >= pager.getAdapter().getCount()) {
                        currentPage = 0;
                    }
                    pager.setCurrentItem(currentPage, true);
                    // The Runnable schedules itself again, so it keeps repeating until it is
                    // cancelled or the check above stops it.
                    timer.postDelayed(this, 2500);
                }
            };

            if (timer != null && timerStarted == 0) {
                timer.postDelayed(advertiseRunnable, 2500);
                timerStarted = 1;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * The flag picks which spinner shows while the request runs; both the success and the error
     * callbacks hide both spinners.
     */
    private void fetchAdvertise(boolean showProgress) {
        if (showProgress) {
            showProgress();
        } else {
            startRefreshing();
        }

        AdsRequest adsRequest = new AdsRequest();
        adsRequest.setAppId(SessionManager2.getInstance().getAppId());
        // The platform id is kept as a string resource and parsed here, so a value that is not a
        // number makes Integer.valueOf throw.
        adsRequest.setPlatform(Integer.valueOf(getResources().getString(R.string.plateform_id)));
        Gson gson = new Gson();
        // The same JSON string is sent as the request body and is also added as the request_json
        // parameter below.
        String request_json = gson.toJson(adsRequest, AdsRequest.class);
        Log.i(TAG, "API_TO_CALL: " + ServerConfig.advBaseUrl + "getAllAdvertiseInFeaturedAdsForMobile\tRequest: \n" + request_json);

        GsonRequest<AppAdsResponse> gsonRequest = new GsonRequest<AppAdsResponse>(Request.Method.POST,
                ServerConfig.advBaseUrl + "getAllAdvertiseInFeaturedAdsForMobile",
                request_json,
                AppAdsResponse.class,
                null,
                new Response.Listener<AppAdsResponse>() {
                    @Override
                    public void onResponse(AppAdsResponse response) {
                        handleResponse(response);
                    }

                    // Both spinners are hidden before the liveness check, so they stop even when
                    // the rest of the handling is skipped.
                    public void handleResponse(AppAdsResponse response) {
                        hideProgress();
                        stopRefreshing();

                        if (!AdsUtils.isActivityAlive(activity) || !isAdded()) {
                            return;
                        }
                        // Both lists are cleared even when the response has no results, so an
                        // empty response ends in the empty state rather than keeping old rows.
                        firstFiveAds.clear();
                        otherAds.clear();

                        if (response != null && response.getData() != null && response.getData().getResult() != null && response.getData().getResult().size() > 0) {
                            // Indices 0 to 4 go to the strip and the rest to the vertical list;
                            // for example, 8 results split into 5 and 3, and 3 results split into
                            // 3 and 0.
                            for (int i=0; i<response.getData().getResult().size(); i++) {
                                if (i < 5){
                                    firstFiveAds.add(response.getData().getResult().get(i));
                                } else {
                                    otherAds.add(response.getData().getResult().get(i));
                                }
                            }
                        }
                        // The first five are filled before any others, so an empty strip means the
                        // response carried no results at all.
                        if(firstFiveAds.size() == 0) {
                            showEmptyState();
                        } else {
                            updateListVisibility();
                        }

                        // The stored slider ads are read only if none were loaded before, such as
                        // when onResume found the store empty.
                        if (sliderAds != null && sliderAds.size() == 0) {
                            loadSliderAds();
                        }

                        if (firstFiveAds.size() > 0 && firstFiveAdapter != null) {
                            firstFiveAdapter.notifyDataSetChanged();
                        }

                        if (otherAds.size() > 0 && otherAdapter != null) {
                            otherAdapter.notifyDataSetChanged();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the success path, this does not clear the lists. updateListVisibility
                // therefore keeps earlier results showing, and shows the error view only when the
                // strip is empty.
                Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                hideProgress();
                stopRefreshing();
                if (AdsUtils.isActivityAlive(activity) && isAdded()) {
                    String errorMessage = VolleyErrorHelper.getErrorMessage(error, activity);

                    // The snackbar is anchored to the strip view and only shown while the activity
                    // is alive and the fragment is added.
                    Snackbar snackbar = Snackbar.make(firstFiveList, errorMessage, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                updateListVisibility();

            }
        });
        // The request is queued only while the activity is alive.
        if (AdsUtils.isActivityAlive(activity)) {
            gsonRequest.addParam("api_name", ServerConfig.advBaseUrl + "getAllAdvertiseInFeaturedAdsForMobile");
            gsonRequest.addParam("request_json", request_json);
            gsonRequest.setShouldCache(true);
            // drop any cached response so the list is always fetched fresh
            Cache cache = VolleyQueue.getInstance(activity).getRequestQueue().getCache();
            cache.invalidate(gsonRequest.getCacheKey(), false);

            // Uses the timeout from TimeoutConfig with Volley's default retry count and backoff
            // multiplier.
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig.timeoutMillis,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(activity).addToRequestQueue(gsonRequest);
        }
    }

    /**
     * With an empty strip, the error view is shown and the list layer hidden. Otherwise the list
     * layer is shown and the empty view, the error view and the progress bar are hidden. It does
     * nothing once releaseViews has nulled listLayer or errorView.
     */
    private void updateListVisibility() {
        if (listLayer != null && errorView != null) {
            if(firstFiveAds.size() == 0) {
                errorView.setVisibility(View.VISIBLE);
                listLayer.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listLayer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With an empty strip, the empty view replaces the error view; otherwise the empty view, the
     * error view and the progress bar are hidden. It returns early once releaseViews has nulled
     * either view.
     */
    private void showEmptyState() {
        if (emptyView == null || errorView == null) {
            return;
        }
        if (firstFiveAds == null || firstFiveAds.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void startRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the slider while the fragment is paused; onResume starts it again through
        // startAdvertiseTimer.
        if (timer != null && advertiseRunnable != null) {
            timer.cancel(advertiseRunnable);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        releaseViews();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        releaseState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        releaseState();
    }

    /**
     * Detaches the adapters and their listeners, cancels the slider, removes child views and nulls
     * the view fields, so the null-checking helpers called by late callbacks do nothing. The data
     * lists are cleared but kept, so an empty sliderAds makes the next onResume load the slider
     * again.
     */
    private void releaseViews() {
        if (pager != null) {
            pager.setAdapter(null);
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (firstFiveList != null) {
            firstFiveList.setAdapter(null);
        }

        if (firstFiveAdapter != null) {
            firstFiveAdapter.setListener((AdClickListener) null);
            firstFiveAdapter = null;
        }

        if (otherItemsList != null) {
            otherItemsList.setAdapter(null);
        }

        if (otherAdapter != null) {
            otherAdapter.setListener((AdClickListener) null);
            otherAdapter = null;
        }
        if (advertiseRunnable != null && timer != null) {
            timer.cancel(advertiseRunnable);
        }

        if (sliderLayout != null) {
            sliderLayout.removeAllViews();
            sliderLayout = null;
        }

        if (emptyView != null) {
            emptyView = null;
        }

        if (errorView != null) {
            errorView.setOnClickListener(null);
            errorView = null;
        }

        if (progressBar != null) {
            progressBar= null;
        }

        if (listLayer != null) {
            listLayer.removeAllViews();
            listLayer = null;
        }

        if (swipeRefresh != null) {
            swipeRefresh.removeAllViews();
            swipeRefresh.setOnRefreshListener(null);
            swipeRefresh = null;
        }

        if (firstFiveAds != null) {
            firstFiveAds.clear();
        }

        if (otherAds != null) {
            otherAds.clear();
        }

        if (sliderAds != null) {
            sliderAds.clear();
        }

    }

    /**
     * Called from both onDestroy and onDetach, so it can run twice; each step is guarded, which
     * makes the second pass change nothing. With the timer nulled, a Runnable that is still
     * pending returns at its first check.
     */
    private void releaseState() {
        if (activity != null) {
            activity = null;
        }
        if (TAG != null) {
            TAG = null;
        }

        if (firstFiveAds != null) {
            firstFiveAds.clear();
            firstFiveAds = null;
        }

        if (otherAds != null) {
            otherAds.clear();
            otherAds = null;
        }

        if (sliderAds != null) {
            sliderAds.clear();
            sliderAds = null;
        }
        if (currentPage != 0) {
            currentPage = 0;
        }

        if (timer != null) {
            timer = null;
        }
        if (advertiseRunnable != null) {
            advertiseRunnable = null;
        }
        if (timerStarted != 0) {
            timerStarted = 0;
        }
    }

}
