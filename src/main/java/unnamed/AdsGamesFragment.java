/*
 * Fragment that fetches game-category ads from the server and shows them in three places. The
 * first five results go in an auto-advancing pager, the next five in a horizontal card list, and
 * the rest in a vertical list. onCreateView finds the views, and onViewCreated builds the list
 * adapters before it starts the POST request. The response handler refills the three shared lists
 * and notifies the adapters instead of building new list adapters. The pager ticker runs on a
 * DelayedTaskScheduler every 2500 ms: onPause cancels it and onResume posts it again. Teardown
 * happens in two steps, first views in onDestroyView, then data in onDestroy and onDetach.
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

public class AdsGamesFragment extends BaseAdsFragment {
  /**
   * Static, so the null assigned in releaseResources is seen by every instance of this fragment.
   */
  private static String tag = "ObAdsGamesFragment";

  private Activity activity;
  private ObAdsMyCardView hostFrontCard;
  private ObAdsMyViewPager advertisePager;
  private RelativeLayout sliderContainer;
  private RecyclerView otherItemsList;
  private RecyclerView featuredFirstList;
  private RelativeLayout errorView;
  private RelativeLayout emptyView;
  private ProgressBar progressBar;
  private SwipeRefreshLayout swipeRefresh;
  private LinearLayout itemListLayer;

  private AdsPagerAdapter pagerAdapter;
  private AdsCardAdapter firstListAdapter;
  private VerticalAdsAdapter otherListAdapter;
  private Runnable advertiseTicker;

  /**
   * Filled by index from the server result: 0 to 4 here, 5 to 9 in nextFiveAds, 10 and above in
   * remainingAds.
   */
  ArrayList<AppAd> firstFiveAds = new ArrayList<>();
  ArrayList<AppAd> nextFiveAds = new ArrayList<>();
  ArrayList<AppAd> remainingAds = new ArrayList<>();

  /**
   * Starts at -1, so the first tick takes the "currentItem + 1" branch rather than the
   * wrap-to-zero branch.
   */
  private int currentPage = -1;


  DelayedTaskScheduler timer = new DelayedTaskScheduler();
  /**
   * Set to 1 once the newly created ticker has been posted, so the creation path in
   * startAdvertiseTimer never queues it a second time.
   */
  private int timerScheduled = 0;


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Cached because network callbacks and teardown use it after the fragment may be detached;
    // releaseResources clears it.
    activity = getActivity();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // On the first resume the ticker does not exist yet, so it is created and posted. On later
    // resumes the existing ticker is cancelled and posted again with a fresh 2500 ms delay.
    startAdvertiseTimer();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.ob_ads_fragment_apps, container, false);

    hostFrontCard = (ObAdsMyCardView) rootView.findViewById(R.id.layoutFHostFront);
    advertisePager = (ObAdsMyViewPager) rootView.findViewById(R.id.pagerAdvertise);
    sliderContainer = (RelativeLayout) rootView.findViewById(R.id.sliderView);
    itemListLayer = (LinearLayout) rootView.findViewById(R.id.listItemLayer);
    otherItemsList = (RecyclerView) rootView.findViewById(R.id.listOtherItemFeatured);
    featuredFirstList = (RecyclerView) rootView.findViewById(R.id.listFirstFiveItemFeatured);
    progressBar = (ProgressBar) rootView.findViewById(R.id.errorProgressBar);
    errorView = (RelativeLayout) rootView.findViewById(R.id.errorView);
    emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);

    swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
    // Pulling to refresh is disabled, so the layout serves only as a spinner driven by showRefresh
    // and hideRefresh.
    swipeRefresh.setEnabled(false);

    TextView labelError = (TextView) rootView.findViewById(R.id.labelError);
    // The error text is the err_error_list format string filled with the app name.
    labelError.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));

    // Horizontal strip for nextFiveAds; nested scrolling is turned off so this list does not
    // scroll on its own inside the page.
    LinearLayoutManager firstListManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
    featuredFirstList.setLayoutManager(firstListManager);
    featuredFirstList.setNestedScrollingEnabled(false);

    LinearLayoutManager listManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    otherItemsList.setLayoutManager(listManager);
    otherItemsList.setNestedScrollingEnabled(false);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // setup card for advertise pager
    if (hostFrontCard != null) {
      hostFrontCard.setAspectRatio(2.0F, 1024.0F, 500.0F);
    }

    swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity,R.color.obAdsColorStart),
            ContextCompat.getColor(activity,R.color.colorAccent),
            ContextCompat.getColor(activity,R.color.obAdsColorEnd));

    // Adapters must exist before loadAds, because the response handler only notifies adapters that
    // are already set and never creates them.
    setupLists();
    loadAds(false);

    // Tapping the error view retries the request with the progress bar shown instead of the swipe
    // spinner.
    errorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        loadAds(true);
      }
    });
  }

  /**
   * The flag only chooses the loading indicator: the progress bar when true, the swipe-refresh
   * spinner when false. The category and platform ids are read from string resources and parsed
   * with Integer.valueOf, which throws NumberFormatException if a value is not numeric.
   */
  private void loadAds(boolean showProgressBar) {
    Log.i(tag, "getAllNewApp: ");
    if (showProgressBar) {
      showProgress();
    } else {
      showRefresh();
    }

    AdsCategoryFilter filterData = new AdsCategoryFilter();
    filterData.setCategoryId(Integer.valueOf(getResources().getString(R.string.category_game_id)));
    filterData.setPlatform(Integer.valueOf(getResources().getString(R.string.plateform_id)));

    String strReq = new Gson().toJson(filterData, AdsCategoryFilter.class);
    Log.i(tag, "API_TO_CALL: " + ServerConfig.advBaseUrl + "getAllAdvertiseByCategoryForMobile" + "\t" + "Request: \n" + strReq);
    GsonRequest<CategoryAdsResponse> jsonObjReq = new GsonRequest<CategoryAdsResponse>(Request.Method.POST,
            ServerConfig.advBaseUrl + "getAllAdvertiseByCategoryForMobile", strReq,
            CategoryAdsResponse.class, null,
            new Response.Listener<CategoryAdsResponse>() {

              @Override
              public void onResponse(CategoryAdsResponse response) {
                hideProgress();
                hideRefresh();

                if (AdsUtils.isActivityAlive(activity) && isAdded()) {
                  // The lists are cleared and refilled only when the result is non-empty. On a
                  // null or empty result, ads from an earlier load stay in place.
                  if (response.getData() != null && response.getData().getResult() != null && response.getData().getResult().size() != 0) {

                    firstFiveAds.clear();
                    nextFiveAds.clear();
                    remainingAds.clear();

                    // Example with 13 results: indices 0 to 4 go to firstFiveAds, 5 to 9 to
                    // nextFiveAds, and 10 to 12 to remainingAds.
                    for (int i = 0; i < response.getData().getResult().size(); i++) {
                      if (i < 5) {
                        firstFiveAds.add(response.getData().getResult().get(i));
                      } else if (i >= 5 && i < 10) {
                        nextFiveAds.add(response.getData().getResult().get(i));
                      } else {
                        remainingAds.add(response.getData().getResult().get(i));
                      }
                    }

                    // if exist then refresh view
                    showPagerAds();

                    if (firstListAdapter != null) {
                      firstListAdapter.notifyDataSetChanged();
                    }

                    if (otherListAdapter != null) {
                      otherListAdapter.notifyDataSetChanged();
                    }
                  }

                  // check if there is no new app...
                  if (firstFiveAds.size() == 0 && nextFiveAds.size() == 0) {
                    showEmptyView();
                  } else {
                    showAdsOrError();
                  }
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // The indicators are hidden first, and the snackbar appears only while the host is
                // alive. showAdsOrError then keeps any previously loaded ads visible, or shows the
                // error view if there are none.
                Log.e(tag, "doGuestLoginRequest Response:" + error.getMessage());

                hideProgress();
                hideRefresh();

                if (AdsUtils.isActivityAlive(activity) && isAdded()) {
                  String msg = VolleyErrorHelper.getErrorMessage(error, activity);
                  Snackbar.make(featuredFirstList, msg, Snackbar.LENGTH_LONG).show();
                }

                showAdsOrError();
              }
            });

    // Nothing is queued if the activity is finishing or the fragment is detached; the indicators
    // shown above then stay on.
    if (AdsUtils.isActivityAlive(activity) && isAdded()) {
      // set the request tag
      jsonObjReq.addParam("api_name", ServerConfig.advBaseUrl + "getAllAdvertiseByCategoryForMobile");
      jsonObjReq.addParam("request_json", strReq);
      // Caching stays on, but the existing entry is only soft-expired because invalidate is called
      // with false. Volley can then deliver the cached copy first and the network copy after it,
      // so onResponse may run twice. The clear-and-refill above keeps that repeat harmless.
      jsonObjReq.setShouldCache(true);

      // remove cache entry
      Cache cache = VolleyQueue.getInstance(activity).getRequestQueue().getCache();
      cache.invalidate(jsonObjReq.getCacheKey(), false);

      // Set a retry policy in case of SocketTimeout & ConnectionTimeout Exceptions
      jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(TimeoutConfig.timeoutMillis.intValue(), 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // Adding request to volley request queue
      VolleyQueue.getInstance(activity).addToRequestQueue(jsonObjReq);
    }
  }

  /**
   * Called from the response handler. When firstFiveAds is empty the pager is hidden and the
   * ticker is left alone.
   */
  public void showPagerAds() {
    if (advertisePager != null) {
      if (firstFiveAds.size() > 0) {
        advertisePager.setVisibility(View.VISIBLE);

        pagerAdapter = new AdsPagerAdapter(activity, firstFiveAds, new GlideImageLoader(activity));
        advertisePager.setAdapter(pagerAdapter);
        startAdvertiseTimer();
      } else {
        advertisePager.setVisibility(View.GONE);

        Log.i(tag, "getAllAdvertise: ObAdsAdvertise Not Available");
      }
    }
  }

  /**
   * The list named firstListAdapter shows nextFiveAds, and the other list shows remainingAds. Both
   * click handlers ignore ads that lack an id or whose URL is one character or shorter. Otherwise
   * they open the URL and report the click with 7 as the catId argument.
   */
  private void setupLists() {
    if (AdsUtils.isActivityAlive(activity)) {
      if (featuredFirstList != null && nextFiveAds != null) {
        firstListAdapter = new AdsCardAdapter(activity, new GlideImageLoader(activity), nextFiveAds);
        featuredFirstList.setAdapter(firstListAdapter);

        firstListAdapter.setListener(new AdClickListener() {
          @Override
          public void onAdClick(AppAd advertise) {
            if (advertise.getAdsId() != null && advertise.getUrl() != null && advertise.getUrl().length() > 1) {
              AdsUtils.openUrl(activity, advertise.getUrl());
              AdsManager.getInstance().trackAppInstall(advertise.getAdsId(), 7, true);
            }
          }
        });
      }

      if (otherItemsList != null && remainingAds != null) {
        otherListAdapter = new VerticalAdsAdapter(activity, new GlideImageLoader(activity), remainingAds);
        otherItemsList.setAdapter(otherListAdapter);

        otherListAdapter.setListener(new AdClickListener() {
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
   * There are two paths. If the ticker already exists, it is cancelled and posted again, which
   * resets its countdown. Otherwise it is created and posted once, guarded by timerScheduled. Any
   * Throwable is caught and printed.
   */
  private void startAdvertiseTimer() {
    Log.i(tag, "initAdvertiseTimer: ");

    try {
      if (advertiseTicker != null && timer != null) {
        Log.e(tag, "return initAdvertiseTimer");

        timer.cancel(advertiseTicker);

        timer.postDelayed(advertiseTicker, 2500);

        return;
      }

      advertiseTicker = new Runnable() {
        @Override
        public void run() {
          // The ticker reposts itself only while the scheduler, pager and pager adapter all exist,
          // so the chain stops once any of them is gone.
          if (timer != null && advertisePager != null && advertisePager.getAdapter() != null) {
            // Example with 5 pages and item 4 showing: this tick sets currentPage to 5. The next
            // tick sees 5 >= 5 and resets it to 0.
            if (currentPage >= advertisePager.getAdapter().getCount()) {
              currentPage = 0;
            } else {
              currentPage = advertisePager.getCurrentItem() + 1;
            }

            advertisePager.setCurrentItem(currentPage, true);

            timer.postDelayed(this, 2500);
          }
        }
      };

      // prevent multiple triggering
      if (timer != null && timerScheduled == 0) {
        timer.postDelayed(advertiseTicker, 2500);
        timerScheduled = 1;
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }


  /**
   * Does nothing but log once itemListLayer has been released. If there are pager ads, the empty,
   * error and progress views are hidden and the slider is shown. If not, the pager and lists are
   * hidden and the error view is shown. List visibility is then set again from nextFiveAds, so the
   * horizontal list can reappear even when the pager has no ads.
   */
  private void showAdsOrError() {
    if (itemListLayer != null) {
      if (firstFiveAds != null && firstFiveAds.size() != 0) {
        advertisePager.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        if (sliderContainer != null) {
          sliderContainer.setVisibility(View.VISIBLE);
        }
      } else {
        advertisePager.setVisibility(View.GONE);
        itemListLayer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        if (sliderContainer != null) {
          sliderContainer.setVisibility(View.GONE);
        }
      }

      if (nextFiveAds != null && nextFiveAds.size() != 0) {
        itemListLayer.setVisibility(View.VISIBLE);
      } else {
        itemListLayer.setVisibility(View.GONE);
      }
    } else {
      Log.i(tag, "showErrorView: ");
    }
  }

  /**
   * The empty view is shown only when nextFiveAds is empty as well.
   */
  private void showEmptyView() {
    if (emptyView == null) {
      return;
    }
    if (nextFiveAds != null && nextFiveAds.size() != 0) {
      emptyView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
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

  private void hideRefresh() {
    if (swipeRefresh != null) {
      swipeRefresh.setRefreshing(false);
    }
  }

  private void showRefresh() {
    if (swipeRefresh != null) {
      swipeRefresh.setRefreshing(true);
    }
  }


  @Override
  public void onPause() {
    super.onPause();

    // Stops auto-advancing while the fragment is not visible; onResume posts the ticker again.
    if (timer != null && advertiseTicker != null) {
      timer.cancel(advertiseTicker);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    Log.e(tag, "onDestroyView: ");

    releaseViews();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Log.e(tag, "onDestroy: ");

    // Both onDestroy and onDetach call this. The second call finds the fields already null or
    // zero, so repeating it is harmless.
    releaseResources();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    Log.e(tag, "onDetach: ");

    releaseResources();
  }

  /**
   * Detaches the adapters and click listeners, cancels the ticker and drops the view references.
   * The three ad lists are emptied but kept, unlike in releaseResources, which also sets them to
   * null.
   */
  private void releaseViews() {
    if (advertisePager != null) {
      advertisePager.setAdapter(null);
    }

    if (pagerAdapter != null) {
      pagerAdapter = null;
    }

    if (featuredFirstList != null) {
      featuredFirstList.setAdapter(null);
    }

    if (firstListAdapter != null) {
      firstListAdapter.setListener(null);
      firstListAdapter = null;
    }

    if (otherItemsList != null) {
      otherItemsList.setAdapter(null);
    }

    if (otherListAdapter != null) {
      otherListAdapter.setListener(null);
      otherListAdapter = null;
    }

    if (advertiseTicker != null) {
      if (timer != null) {
        timer.cancel(advertiseTicker);
      }
    }

    if (sliderContainer != null) {
      sliderContainer.removeAllViews();
      sliderContainer = null;
    }

    if (hostFrontCard != null) {
      hostFrontCard = null;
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

    if(itemListLayer != null){
      itemListLayer.removeAllViews();
      itemListLayer = null;
    }

    if(swipeRefresh != null){
      swipeRefresh.removeAllViews();
      swipeRefresh.setOnRefreshListener(null);
      swipeRefresh = null;
    }

    if(firstFiveAds != null){
      firstFiveAds.clear();
    }

    if(nextFiveAds != null){
      nextFiveAds.clear();
    }

    if(remainingAds != null){
      remainingAds.clear();
    }
  }

  /**
   * Clears the data fields and the scheduler. After this, startAdvertiseTimer and the ticker skip
   * all posting because the timer is null.
   */
  private void releaseResources() {
    if (activity != null) {
      activity = null;
    }

    if (tag != null) {
      tag = null;
    }

    if (firstFiveAds != null) {
      firstFiveAds.clear();
      firstFiveAds = null;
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

    if (timer != null) {
      timer = null;
    }

    if (advertiseTicker != null) {
      advertiseTicker = null;
    }

    if (timerScheduled != 0) {
      timerScheduled = 0;
    }
  }

}
