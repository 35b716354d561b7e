/*
 * Fetches the Apps-category ad list with one Volley POST and splits the result by position into
 * three tiers: items 0–4 go to an auto-rotating pager, 5–9 to a horizontal card list, and the rest
 * to a vertical list. The two list adapters are built once in onViewCreated over the same
 * ArrayList instances that each response clears and refills, so notifyDataSetChanged is enough to
 * update them. The pager adapter is rebuilt on every load because AdsPagerAdapter copies its input
 * list. Auto-scroll is a self-reposting runnable on DelayedTaskScheduler that ticks every 2500 ms;
 * it starts on resume and after each pager setup and is cancelled on pause and view teardown.
 * onDestroyView drops view references and empties the data lists, while onDestroy and onDetach
 * null the remaining state.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.talrono.obinhouseads.ui.view.ObAdsMyCardView;
import com.talrono.obinhouseads.ui.view.ObAdsMyViewPager;

import java.util.ArrayList;

/**
 * Displays in-app promo ads using card views, pager, and three list tiers.
 */
public class AppsFragment extends BaseAdsFragment {
    private static String TAG = "ObAdsAppsFragment";
    /**
     * Copy of the base class's activity field, taken in onAttach; adapters, colors and the Volley
     * queue all read this copy, and releaseState nulls it.
     */
    private Activity hostActivity;

    // UI
    private SwipeRefreshLayout swipeRefresh;
    private ObAdsMyCardView cardView;
    private ObAdsMyViewPager viewPager;
    /**
     * Despite its name, this list is given nextFiveAds (response items 5–9), not the first five.
     */
    private RecyclerView firstFiveRecycler;
    private RecyclerView otherRecycler;       // remaining
    private ProgressBar progressBar;
    private RelativeLayout errorView;
    private RelativeLayout sliderView;
    private RelativeLayout emptyView;
    private LinearLayout itemLayer;

    // Data
    ArrayList<AppAd> pagerAds = new ArrayList<>();
    /**
     * The same instance is handed to AdsCardAdapter, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<AppAd> nextFiveAds = new ArrayList<>();
    ArrayList<AppAd> remainingAds = new ArrayList<>();

    // Pager rotation
    DelayedTaskScheduler delayedScheduler = new DelayedTaskScheduler();
    /**
     * Set to 1 after the first post of advertiseRunnable, so the create branch of
     * startAdvertiseTimer posts at most once until releaseState resets it to 0.
     */
    private int timerScheduled = 0;
    /**
     * Only written by the runnable on each tick; starts at -1 and is set to 0 by releaseState.
     */
    private int currentPage = -1;
    private Runnable advertiseRunnable;

    // Adapters
    private AdsCardAdapter firstFiveAdapter;      // mid tier
    private AdsPagerAdapter pagerAdapter;         // hero
    private VerticalAdsAdapter otherAdapter;      // long tail

    /**
     * Called on attach to an activity; caches host activity.
     *
     * @param context host context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach fills the base field through setActivity only when the context is an
        // Activity; otherwise this copies whatever value the field already held.
        hostActivity = activity;
    }

    /**
     * Lifecycle entrypoint.
     *
     * @param savedInstanceState saved state (unused)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates views and initial UI wiring.
     *
     * @param inflater layout inflater
     * @param parent   parent container
     * @param state    saved state (unused)
     * @return root {@code View}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View root = inflater.inflate(R.layout.ob_ads_fragment_apps, parent, false);

        // Bind views
        cardView = root.findViewById(R.id.layoutFHostFront);
        viewPager = root.findViewById(R.id.pagerAdvertise);
        sliderView = root.findViewById(R.id.sliderView);
        itemLayer = root.findViewById(R.id.listItemLayer);
        otherRecycler = root.findViewById(R.id.listOtherItemFeatured);
        firstFiveRecycler = root.findViewById(R.id.listFirstFiveItemFeatured);
        progressBar = root.findViewById(R.id.errorProgressBar);
        errorView = root.findViewById(R.id.errorView);
        emptyView = root.findViewById(R.id.emptyView);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is disabled and no refresh listener is set; the spinner is still driven
        // directly by showRefresh and hideRefresh.
        swipeRefresh.setEnabled(false);

        ((TextView) root.findViewById(R.id.labelError)).setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));

        // First-five horizontal list
        LinearLayoutManager gcm = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        firstFiveRecycler.setLayoutManager(gcm);
        // Nested scrolling is turned off, so scroll gestures on both lists are not dispatched as
        // nested scrolling to an enclosing parent.
        firstFiveRecycler.setNestedScrollingEnabled(false);

        // Long-tail vertical list
        LinearLayoutManager gvm = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        otherRecycler.setLayoutManager(gvm);
        otherRecycler.setNestedScrollingEnabled(false);

        // Allow edge bleed on pager
        viewPager.setClipChildren(false);

        return root;
    }

    /**
     * Initializes colors, list adapters, and loads ads.
     *
     * @param view  root view
     * @param state saved state (unused)
     */
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        if (cardView != null) {
            cardView.setAspectRatio(2f, 1024, 500);
        }

        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(hostActivity, R.color.obAdsColorStart),
                ContextCompat.getColor(hostActivity, R.color.colorAccent),
                ContextCompat.getColor(hostActivity, R.color.obAdsColorEnd));

        // Adapters are created before the first load, so they are bound to the still-empty list
        // instances that the response fills later.
        setupRecyclerViews();

        // Initial load
        loadAdvertise(false);

        // A tap on the error view retries with the center progress bar rather than the swipe
        // spinner.
        errorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                loadAdvertise(true);
            }
        });
    }

    /**
     * Starts pager auto-scroll when returning to foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume before any load, this creates and posts the runnable, but its first
        // tick finds no pager adapter and does not repost; later resumes take the
        // cancel-and-repost branch.
        startAdvertiseTimer();
    }

    /**
     * Loads ads for the Apps category and partitions them across tiers.
     *
     * @param showProgress whether to show center progress
     */
    private void loadAdvertise(boolean showProgress) {
        // Spinner visibility
        if (showProgress) {
            // A retry from the error view shows the center progress bar.
            showProgress();
        } else {
            // The initial load uses the swipe spinner instead.
            showRefresh();
        }

        // Request payload
        AdsCategoryFilter ads = new AdsCategoryFilter();
        // Both ids are string resources parsed with Integer.valueOf, so a non-numeric resource
        // throws NumberFormatException here.
        ads.setCategoryId(Integer.valueOf(getResources().getString(R.string.category_app_id)));
        ads.setPlatform(Integer.valueOf(getResources().getString(R.string.plateform_id)));
        // The same JSON is used as the POST body and as the request_json parameter below.
        String ObAdsAdvertiseList = new Gson().toJson(ads, AdsCategoryFilter.class);

        Log.i(TAG, "API_TO_CALL: " + ServerConfig.advBaseUrl + "getAllAdvertiseByCategoryForMobile\tRequest: \n" + ObAdsAdvertiseList);

        // Success listener
        Response.Listener<CategoryAdsResponse> listener = new Response.Listener<CategoryAdsResponse>() {
            public void onResponse(CategoryAdsResponse response) {
                hideProgress();
                hideRefresh();
                // The spinners are hidden before this check, so they are reset even when the
                // result is then discarded.
                if (!AdsUtils.isActivityAlive(hostActivity) || !isAdded()) {
                    return;
                }
                // A missing or empty result leaves the three lists untouched, so content from an
                // earlier load stays on screen.
                if (response.getData() != null && response.getData().getResult() != null && response.getData().getResult().size() != 0) {
                    pagerAds.clear();
                    nextFiveAds.clear();
                    remainingAds.clear();

                    // Split by position: 0-4, 5-9, >=10
                    for (int i = 0; i < response.getData().getResult().size(); i++) {
                        // Example: 12 results put indices 0–4 in pagerAds, 5–9 in nextFiveAds and
                        // 10–11 in remainingAds; 3 results fill only pagerAds.
                        if (i < 5) {
                            pagerAds.add(response.getData().getResult().get(i));
                        } else if (i >= 5 && i < 10) {
                            nextFiveAds.add(response.getData().getResult().get(i));
                        } else {
                            remainingAds.add(response.getData().getResult().get(i));
                        }
                    }

                    // A new pager adapter is needed because AdsPagerAdapter copies pagerAds with
                    // addAll in its constructor; this also restarts the auto-scroll.
                    setupPagerAdapter();

                    if (firstFiveAdapter != null) {
                        firstFiveAdapter.notifyDataSetChanged();
                    }
                    if (otherAdapter != null) {
                        otherAdapter.notifyDataSetChanged();
                    }
                }
                // The empty state is considered only when both the pager and mid-tier lists are
                // empty, which also covers an empty response with nothing loaded before.
                if (pagerAds.size() == 0 && nextFiveAds.size() == 0) {
                    updateEmptyView();
                } else {
                    // Otherwise each layer's visibility is derived from pagerAds and nextFiveAds.
                    updateContentVisibility();
                }
            }
        };

        // Error listener
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                hideRefresh();
                if (AdsUtils.isActivityAlive(hostActivity) && isAdded()) {
                    String errString = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    // The snackbar is anchored to the mid-tier list and is shown only while the
                    // host is alive and the fragment is added.
                    Snackbar.make(firstFiveRecycler, errString, Snackbar.LENGTH_LONG).show();
                }
                // With no data loaded this shows the error view; with data from an earlier load,
                // the earlier content stays visible.
                updateContentVisibility();
            }
        };

        // Network
        GsonRequest<CategoryAdsResponse> gSonRequest = new GsonRequest<CategoryAdsResponse>(
                Request.Method.POST, ServerConfig.advBaseUrl + "getAllAdvertiseByCategoryForMobile",
                ObAdsAdvertiseList, CategoryAdsResponse.class, null, listener, errListener);

        // The request is queued only while the activity is alive and the fragment is added.
        if (AdsUtils.isActivityAlive(hostActivity) && isAdded()) {
            gSonRequest.addParam("api_name", ServerConfig.advBaseUrl + "getAllAdvertiseByCategoryForMobile");
            gSonRequest.addParam("request_json", ObAdsAdvertiseList);
            gSonRequest.setShouldCache(true);

            // Force refresh cache key
            VolleyQueue.getInstance(hostActivity).getRequestQueue().getCache().invalidate(gSonRequest.getCacheKey(), false);

            // Timeout comes from TimeoutConfig; the retry count and backoff multiplier are
            // Volley's defaults.
            gSonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    TimeoutConfig.timeoutMillis, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleyQueue.getInstance(hostActivity).addToRequestQueue(gSonRequest);
        }
    }

    /**
     * Starts or refreshes the periodic auto-scroll for the pager.
     */
    private void startAdvertiseTimer() {
        Log.i(TAG, "initAdvertiseTimer: ");

        try {
            // A runnable is built only when none exists; otherwise the existing one is
            // rescheduled.
            if (advertiseRunnable == null || delayedScheduler == null) {
                advertiseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // If the pager or its adapter is gone, the tick does nothing and does not
                        // repost, which ends the chain.
                        if (delayedScheduler != null && viewPager != null && viewPager.getAdapter() != null) {
                            // Example with 5 pages, starting on page 0: 1, 2, 3, 4, then 0.
                            currentPage = viewPager.getCurrentItem() + 1;
                            if (currentPage >= viewPager.getAdapter().getCount()) {
                                currentPage = 0;
                            }
                            viewPager.setCurrentItem(currentPage, true);

                            // The runnable reposts itself, so a single cancel removes the only
                            // pending tick.
                            delayedScheduler.postDelayed(this, 2500L);
                        }
                    }
                };

                // The post happens only when the scheduler exists and timerScheduled is still 0.
                if (delayedScheduler != null && timerScheduled == 0) {
                    delayedScheduler.postDelayed(advertiseRunnable, 2500L);
                    timerScheduled = 1;
                }
            } else {
                Log.e(TAG, "return initAdvertiseTimer");
                // Cancelling before reposting keeps one pending tick; without it, two chains would
                // each advance the pager, doubling the scroll rate.
                delayedScheduler.cancel(advertiseRunnable);
                delayedScheduler.postDelayed(advertiseRunnable, 2500L);
            }
        } catch (Throwable e) {
            // Any failure while scheduling is printed and swallowed, leaving auto-scroll
            // unscheduled.
            e.printStackTrace();
        }
    }

    /**
     * Configures the hero pager adapter when promos exist.
     */
    public void setupPagerAdapter() {
        if (viewPager != null) {
            // When no ads fall in the first tier, the pager is hidden and no timer is started.
            if (pagerAds.size() > 0) {
                viewPager.setVisibility(View.VISIBLE);
                pagerAdapter = new AdsPagerAdapter(hostActivity, pagerAds, new GlideImageLoader(hostActivity));
                viewPager.setAdapter(pagerAdapter);
                startAdvertiseTimer();
            } else {
                viewPager.setVisibility(View.GONE);
                Log.i(TAG, "getAllAdvertise: ObAdsAdvertise Not Available");
            }
        }
    }

    /**
     * Binds first-five and long-tail recycler adapters.
     */
    private void setupRecyclerViews() {
        if (AdsUtils.isActivityAlive(hostActivity)) {
            // nextFiveAds is handed over as-is; later loads update this adapter by refilling the
            // list.
            if (firstFiveRecycler != null && nextFiveAds != null) {
                // Mid tier
                firstFiveAdapter = new AdsCardAdapter(hostActivity, new GlideImageLoader(hostActivity), nextFiveAds);
                firstFiveRecycler.setAdapter(firstFiveAdapter);
                firstFiveAdapter.setListener(new AdClickListener() {
                    public void onAdClick(AppAd ad) {
                        // A click is ignored unless the ad has an id and a URL longer than one
                        // character.
                        if (ad.getAdsId() != null && ad.getUrl() != null && ad.getUrl().length() > 1) {
                            AdsUtils.openUrl(hostActivity, ad.getUrl());
                            // List clicks are tracked with 7, whereas pager taps in
                            // AdsPagerAdapter pass 1.
                            AdsManager.getInstance().trackAppInstall(ad.getAdsId(), 7, true);
                        }
                    }
                });
            }
            if (otherRecycler != null && remainingAds != null) {
                // Long tail
                otherAdapter = new VerticalAdsAdapter(hostActivity, new GlideImageLoader(hostActivity), remainingAds);
                otherRecycler.setAdapter(otherAdapter);
                otherAdapter.setListener(new AdClickListener() {
                    public void onAdClick(AppAd ad) {
                        if (ad.getAdsId() != null && ad.getUrl() != null && ad.getUrl().length() > 1) {
                            AdsUtils.openUrl(hostActivity, ad.getUrl());
                            AdsManager.getInstance().trackAppInstall(ad.getAdsId(), 7, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Toggles visibility of the pager/error/content layers based on data presence.
     */
    private void updateContentVisibility() {
        if (itemLayer != null) {
            // The pager layer follows pagerAds alone: an empty pager tier shows the error view and
            // hides the pager and slider.
            if (pagerAds == null || pagerAds.size() == 0) {
                itemLayer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                if (sliderView != null) {
                    sliderView.setVisibility(View.GONE);
                }
            } else {
                viewPager.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (sliderView != null) {
                    sliderView.setVisibility(View.VISIBLE);
                }
            }
            // This overrides the itemLayer setting above, so its final visibility depends only on
            // nextFiveAds; for example, an empty pager tier with 3 mid-tier items leaves itemLayer
            // visible next to the error view.
            if (nextFiveAds == null || nextFiveAds.size() == 0) {
                itemLayer.setVisibility(View.GONE);
            } else {
                itemLayer.setVisibility(View.VISIBLE);
            }
        } else {
            Log.i(TAG, "showErrorView: ");
        }
    }

    /**
     * Shows or hides the empty state depending on data availability.
     */
    private void updateEmptyView() {
        // emptyView is null after releaseViews, so a response arriving later returns here.
        if (emptyView == null) {
            return;
        }
        // Reached only when both tiers are empty, so in practice this branch shows the empty view.
        if (nextFiveAds == null || nextFiveAds.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the swipe refresh indicator if present.
     */
    private void hideRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Starts the swipe refresh indicator if present.
     */
    private void showRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Displays the loading indicator used for empty/first-load states.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading indicator.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses auto-scroll when leaving foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The runnable is kept, so the next onResume reposts it through the reschedule branch.
        if (delayedScheduler != null && advertiseRunnable != null) {
            delayedScheduler.cancel(advertiseRunnable);
        }
    }

    /**
     * Releases view-level references.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        // Views are released while data fields survive, so a later view can be rebuilt until
        // onDestroy or onDetach.
        releaseViews();
    }

    /**
     * Releases long-lived resources and state when fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // releaseState runs from both onDestroy and onDetach; the second call finds fields already
        // null and its guards skip them.
        releaseState();
    }

    /**
     * Releases detached fragment references.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: ");
        releaseState();
    }

    /**
     * Detaches and clears adapters, listeners, and child views.
     */
    private void releaseViews() {
        // Pager
        if (viewPager != null) {
            // The adapter is detached before the pager reference is dropped, so the pager releases
            // its pages through destroyItem.
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        // Recycler lists
        if (firstFiveRecycler != null) {
            firstFiveRecycler.setAdapter(null);
        }
        if (firstFiveAdapter != null) {
            firstFiveAdapter.setListener(null);
            firstFiveAdapter = null;
        }

        if (otherRecycler != null) {
            otherRecycler.setAdapter(null);
        }
        if (otherAdapter != null) {
            otherAdapter.setListener(null);
            otherAdapter = null;
        }

        // Auto-scroll
        if (advertiseRunnable != null && delayedScheduler != null) {
            // After this cancel no tick is pending; a tick that still ran would find viewPager
            // null and stop.
            delayedScheduler.cancel(advertiseRunnable);
        }

        // Layers
        if (sliderView != null) {
            // Children are removed before the reference is dropped.
            sliderView.removeAllViews();
            sliderView = null;
        }
        if (cardView != null) {
            cardView = null;
        }

        if (emptyView != null) {
            emptyView = null;
        }
        if (errorView != null) {
            errorView.setOnClickListener(null);
            errorView = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }
        if (itemLayer != null) {
            itemLayer.removeAllViews();
            itemLayer = null;
        }
        if (swipeRefresh != null) {
            swipeRefresh.removeAllViews();
            swipeRefresh.setOnRefreshListener(null);
            swipeRefresh = null;
        }

        // Data buckets
        if (pagerAds != null) {
            // The lists are emptied but kept, since the list adapters still hold these instances;
            // releaseState nulls them later.
            pagerAds.clear();
        }
        if (nextFiveAds != null) {
            nextFiveAds.clear();
        }
        if (remainingAds != null) {
            remainingAds.clear();
        }
    }

    /**
     * Nulls out fragment state.
     */
    private void releaseState() {
        if (hostActivity != null) {
            hostActivity = null;
        }
        if (TAG != null) {
            TAG = null;
        }
        if (pagerAds != null) {
            pagerAds.clear();
            pagerAds = null;
        }
        if (nextFiveAds != null) {
            nextFiveAds.clear();
            nextFiveAds = null;
        }
        if (remainingAds != null) {
            remainingAds.clear();
            remainingAds = null;
        }
        if (currentPage != 0) {
            currentPage = 0;
        }
        if (delayedScheduler != null) {
            // With the scheduler null, startAdvertiseTimer can still build a runnable but its null
            // check skips posting it.
            delayedScheduler = null;
        }
        if (advertiseRunnable != null) {
            advertiseRunnable = null;
        }
        // Resetting to 0 lets the create branch post again if the timer is started afresh.
        if (timerScheduled != 0) {
            timerScheduled = 0;
        }
    }
}
