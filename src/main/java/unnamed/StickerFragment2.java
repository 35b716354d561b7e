/*
 * Shows the sticker catalogs of one kind as tabs in a pager, with a leading "Pick Your Own" tab;
 * the kind comes from the "logo_sticker_type" argument. onViewCreated starts the ads for users
 * without the ad-free purchase and calls loadCatalog. loadCatalog gets a guest token first if
 * there is none, then posts the catalog request. Each response merges new catalogs into
 * catalogItems and rebuilds every page through setupViewPager. Interstitial and rewarded-video
 * callbacks act on whichever page the adapter last reported as current. onDestroyView drops view
 * references, while onDestroy and onDetach drop the host and helpers.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ui.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;

/**
 * Implements the rewarded-video listener and RewardedAdHandler's callback so the shared handler
 * can route ad events here. ItemCallback's onItemSelected opens one catalog full screen.
 */
public class StickerFragment2 extends ProgressBaseFragment implements RewardedAdHandler.RewardedAdCallback,
        RewardedVideoAdListener, View.OnClickListener, ItemCallback {

    private static final String logTag = "axw";

    private Activity hostActivity;
    /**
     * Catalogs collected across every load, in arrival order. Only addNewCatalogItems adds to it
     * and releaseResources empties it. Its size decides whether onViewCreated builds the pager
     * before the network answers.
     */
    private ArrayList<CatalogItem> catalogItems = new ArrayList<>();
    private ImageLoader contextStore;
    private ClickListener stickerSettings;
    private int initialPage = 1;
    private MyViewPager viewPager;
    private TextView progressIndicator;
    private ImageView cancelButton;
    private TabLayout tabLayout;
    private RelativeLayout errorView, emptyView;
    private ProgressBar errorProgressBar;
    private PurchaseItemDao purchaseStore;
    private StickerPagerAdapter pagerAdapter;
    private ProgressBar rewardProgressBar;
    private AdvertiseHandler bannerAdHelper;
    private TextView appTitle;
    private ImageView moreAppButton;
    private InterstitialAd interstitialAd;
    /**
     * Only created for users without the ad-free purchase; while it is null, startCountdown,
     * pauseCountdown and resumeCountdown do nothing.
     */
    private CountDownTimer2 countdownTimer;
    private FrameLayout bannerContainer;
    /**
     * rewardEarned is set by onRewarded and read when the video closes. videoRequested marks that
     * the user tapped "watch video" before an ad was ready, so the load callbacks act on it.
     */
    private boolean rewardEarned = false, videoRequested = false, purchaseFlowActive = false;
    private int delayMillis = 5000;

    /**
     * Default used when no arguments are given; otherwise replaced in onCreate and passed on to
     * every child fragment.
     */
    int orientation = 1;
    int logoStickerType = -1;    //1 - graphics, 2 - shape, 3 - text art

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for dialogs, request callbacks and the Volley queue; releaseResources sets it back
        // to null, which is why the callbacks check it with AppUtils2.isContextAlive before use.
        this.hostActivity = activity;

        // The child fragment manager makes the pages children of this fragment. onCreateView
        // builds a new adapter if releaseViews has dropped this one.
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contextStore = new GlideImageLoader(hostActivity.getApplicationContext());
        purchaseStore = new PurchaseItemDao(hostActivity);
        bannerAdHelper = new AdvertiseHandler(hostActivity);

        // Bundle.getInt yields 0 for a missing key. Example: arguments without "logo_sticker_type"
        // give 0, so no title case and no subcategory case in loadCatalog matches.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            orientation = bundle.getInt("orientation");
            logoStickerType = bundle.getInt("logo_sticker_type");
            Log.e(logTag, "ORIENTATION : " + orientation);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_fragment_main_new, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        progressIndicator = view.findViewById(R.id.txtProgressIndicator);
        cancelButton = view.findViewById(R.id.btnCancel);
        tabLayout = view.findViewById(R.id.tabLayout);
        errorView = view.findViewById(R.id.errorView);
        emptyView = view.findViewById(R.id.emptyView);
        errorProgressBar = view.findViewById(R.id.errorProgressBar);
        TextView errorText = view.findViewById(R.id.labelError);
        errorText.setText(String.format(getString(R.string.err_error_list), getString(R.string.app_name)));

        bannerContainer = view.findViewById(R.id.bannerAdView);
        moreAppButton = view.findViewById(R.id.btnMoreApp);
        // Keeps up to three pages on each side of the visible one alive, so nearby catalog pages
        // are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        // After releaseViews the adapter is null when the view is created again, for example on
        // return from the back stack.
        if (pagerAdapter == null) {
            pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        }
        appTitle = view.findViewById(R.id.txtAppTitle);

        // The handler is a shared instance, so registering on each view creation makes this
        // fragment the one that receives the rewarded-ad events.
        RewardedAdHandler.getInstance().setCallback(this);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!SessionManager.getInstance().isAdFreePurchased()) {
            //init banners for non purchased users
            loadBannerAd();
            createCountdownTimer();
            initInterstitialAd();

            //reward video ad request
            if (!RewardedAdHandler.getInstance().isLoaded()) {
                RewardedAdHandler.getInstance().loadAd();
            }
        }


        // Any value other than 1, 2 or 3 leaves the title text from the layout.
        switch (logoStickerType) {
            case 1:
                appTitle.setText(getString(R.string.graphics));
                break;
            case 2:
                appTitle.setText(getString(R.string.shape));
                break;
            case 3:
                appTitle.setText(getString(R.string.text_art));
                break;
        }

        cancelButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);

        // When catalogs survive from an earlier view, the pager is rebuilt at once and refreshed
        // without the indicator. With none, the progress indicator shows until the first answer.
        if (catalogItems.size() > 0) {
            setupViewPager();
            loadCatalog(false);
        } else {
            loadCatalog(true);
        }

        try {
            // repeat(-1) pulses the button without end. A failure of the animation only prints and
            // does not stop the rest of the setup.
            YoYo.with(Techniques.Pulse).duration(700).repeat(-1).playOn(moreAppButton);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Sends a second catalog request with the same indicator choice. Catalog ids already
        // present are skipped by addNewCatalogItems, so that answer rebuilds the pager only when
        // it brings new ids.
        if (catalogItems.size() > 0) {
            loadCatalog(false);
        } else {
            loadCatalog(true);
        }
    }

    private void setupViewPager() {
        // Rebuilds every tab from scratch. refresh empties the adapter, then "Pick Your Own" goes
        // in at index 0, followed by one StickerFragment per catalog in catalogItems order.
        // Example: two catalogs give three tabs, and the first catalog sits at index 1.
        Log.i(logTag, "setupViewPager");
        try {

            pagerAdapter.refresh();

            // The purchased ids are read once per rebuild and shared by the unlock check of each
            // page.
            ArrayList<Integer> purchasedIds = new ArrayList<>();
            purchasedIds.addAll(getPurchasedIds());

            BackgroundPickFragment pickFragment = new BackgroundPickFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("orientation", orientation);
            pickFragment.setArguments(bundle);
            String tabTitle = "Pick Your Own";
            pagerAdapter.addFragment(pickFragment, tabTitle);

            for (int i = 0; i < catalogItems.size(); i++) {
                StickerFragment stickerFragment = new StickerFragment();
                stickerFragment.setListener(stickerSettings);

                int catalogId = catalogItems.get(i).getCatalogId();
                // Only a value of 1 counts as free; any other value goes through the purchase
                // checks.
                Boolean isFree = catalogItems.get(i).getIsFree() == 1;

                Bundle args = new Bundle();
                args.putInt("catalog_id", catalogId);
                args.putInt("orientation", orientation);
                // "is_free" carries the combined unlock state, not just the catalog's own free
                // flag: free, the ad-free purchase, or a bought catalog id.
                args.putBoolean("is_free", isItemUnlocked(catalogId, isFree, purchasedIds));
                stickerFragment.setArguments(args);
                pagerAdapter.addFragment(stickerFragment, catalogItems.get(i).getName());
            }


            // Setting the adapter again and then linking the TabLayout makes the tabs take their
            // titles from getPageTitle.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

        } catch (Throwable t) {
            // A failure is only printed, so the pager may keep the pages added before the failure.
            t.printStackTrace();
        }
    }


    private ArrayList<Integer> getPurchasedIds() {
        // Returns a copy. The list is empty once releaseResources has cleared purchaseStore, which
        // makes every non-free catalog locked.
        if (purchaseStore != null) {
            return new ArrayList<>(purchaseStore.getCatalogIds());
        }

        return new ArrayList<>();
    }

    private boolean isItemUnlocked(int catalogId, boolean isFree, ArrayList<Integer> purchasedIds) {
        // Free catalogs and the ad-free purchase unlock at once; otherwise the catalog id must be
        // in the purchased list. Example: id 42, not free, purchased [7, 42] gives true; an empty
        // or null list gives false.
        if (isFree || SessionManager.getInstance().isAdFreePurchased()) {
            return true;
        }

        if (purchasedIds != null && purchasedIds.size() > 0) {
            return purchasedIds.contains(catalogId);
        }

        return false;
    }

    @Override
    public void onItemSelected(int position, Object item) {
        // Opens one catalog outside the pager. Unlike the pager pages, it gets no "is_free"
        // argument.
        CatalogItem catalogItem = (CatalogItem) item;
        if (catalogItem != null) {
            StickerFragment stickerFragment = new StickerFragment();
            stickerFragment.setListener(stickerSettings);

            Bundle bundle = new Bundle();
            bundle.putInt("catalog_id", catalogItem.getCatalogId());
            bundle.putInt("orientation", orientation);
            stickerFragment.setArguments(bundle);
            showFragment(stickerFragment);
        }
    }

    /**
     * Shows the fragment in main screen.
     */
    private void showFragment(Fragment fragment) {
        // Replaces whatever sits in the host's layoutTextFragment container. The class name is
        // used as tag and back-stack name, so Back returns here. Nothing happens when the activity
        // is no longer alive.
        Log.i(logTag, "fragment -> " + fragment.getClass().getName());
        if (AppUtils2.isContextAlive(getActivity())) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransactionHelper = fragmentManager.beginTransaction();
                fragmentTransactionHelper.addToBackStack(fragment.getClass().getName());
                fragmentTransactionHelper.replace(R.id.layoutTextFragment, fragment, fragment.getClass().getName());
                fragmentTransactionHelper.commit();
            }
        }
    }


    private void loadCatalog(final Boolean showView) {
        // showView only controls the progress indicator. The subcategory id comes from a numeric
        // string resource picked by logoStickerType; for other values it stays unset.
        String apiToCall = ApiConfig.catalogBySubCategoryIdUrl;
        CatalogSyncState catalogBySubCategoryIdRequest = new CatalogSyncState();
        switch (logoStickerType) {
            case 1:
                catalogBySubCategoryIdRequest.setSubCategoryId(Integer.parseInt(getString(R.string.graphics_sub_cat_id)));
                break;
            case 2:
                catalogBySubCategoryIdRequest.setSubCategoryId(Integer.parseInt(getString(R.string.shapes_sub_cat_id)));
                break;
            case 3:
                catalogBySubCategoryIdRequest.setSubCategoryId(Integer.parseInt(getString(R.string.text_art_sub_cat_id)));
                break;
        }
        String session_token = SessionManager.getInstance().getSessionToken();
        // Without a token the guest login runs first, and it reloads with showView false. On that
        // path the indicator is never shown, even for a caller that asked for it.
        if (session_token == null || session_token.length() == 0) {
            doGuestLogin(1);
        } else {

            // The same JSON is sent as the body and also attached as the "request_json" parameter
            // further down.
            String request_json = new Gson().toJson(catalogBySubCategoryIdRequest, CatalogSyncState.class);
            Log.i(logTag, "API_TO_CALL: " + apiToCall + "\tRequest: \n" + request_json);
            if (showView)
                showProgressIndicator();

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + session_token);
            GsonRequest<CategoryPageResponse> getAllBgImageRequest = new GsonRequest<CategoryPageResponse>(Request.Method.POST, apiToCall, request_json, CategoryPageResponse.class, headers,
                    new Response.Listener<CategoryPageResponse>() {
                        @Override
                        public void onResponse(CategoryPageResponse response) {
                            // Runs before the liveness check; it only touches views after null
                            // checks.
                            hideProgressIndicator();
                            // An answer that arrives after the fragment is detached or the host is
                            // gone is dropped.
                            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                                ArrayList<CatalogItem> catalogDetails = new ArrayList<>();
                                if (response.getResponse() != null && response.getResponse().getItems() != null && response.getResponse().getItems().size() != 0) {
                                    Log.i(logTag, "getAllBgImageCatalogRequest Response : " + response.getResponse().getItems().size());
                                    catalogDetails.clear();
                                    for (CatalogItem item : response.getResponse().getItems()) {
                                        // Featured catalogs (isFeatured other than 0) are never
                                        // shown in the pager.
                                        if (item.getIsFeatured() == 0) {
                                            catalogDetails.add(item);
                                        }
                                    }
                                }
                                if (catalogDetails.size() > 0) {
                                    ArrayList<CatalogItem> newItems = addNewCatalogItems(catalogDetails);

                                    // The pager is only rebuilt when the merge found ids not seen
                                    // before, so a repeated answer does not reset the tabs.
                                    if (newItems.size() > 0) {
                                        setupViewPager();
                                    }

                                    retryIfEmpty();

                                    setupPagerIfEmpty();
                                } else {
                                    Log.e(logTag, "Empty list");

                                    // An empty answer with nothing loaded earlier still builds the
                                    // pager, leaving only the "Pick Your Own" tab.
                                    if (catalogItems.size() == 0) {
                                        setupPagerIfEmpty();
                                    }
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a 401 with a non-empty cause, that cause is stored as the new session
                    // token and the same request is made again with the same showView. A 401
                    // without a cause stops there. On a 400 a fresh guest login runs, and like any
                    // other code it falls through to retryIfEmpty.
                    Log.e(logTag, "Response:" + error.getMessage());
                    if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                        Boolean doReattempt = true;
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e(logTag, "Status Code: " + apiError.getCode());
                            switch (apiError.getCode()) {
                                case 401:
                                    doReattempt = false;
                                    String errCause = apiError.getErrCause();
                                    if (errCause != null && !errCause.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(errCause);
                                        loadCatalog(showView);
                                    }
                                    break;
                                case 400:
                                    doGuestLogin(1);
                                    break;
                            }

                            if (doReattempt) {
                                Log.e(logTag, "getAllBgImageRequest Response:" + apiError.getMessage());
                                retryIfEmpty();
                            }
                        } else {
                            // Errors that are not ApiError only log the helper's message and then
                            // fall back to the single-tab pager if nothing is loaded.
                            String errorText = VolleyErrorHelper.getErrorMessage(error, hostActivity);
                            Log.e(logTag, "getAllBgImageRequest Response:" + errorText);
                            retryIfEmpty();
                        }
                    }
                    // Runs even when the fragment is gone; hideProgressIndicator null-checks its
                    // views.
                    hideProgressIndicator();
                }
            });

            // Volley's invalidate with fullExpire false soft-expires the cached entry. A cached
            // answer can then reach onResponse first, followed by the network answer; the merge in
            // addNewCatalogItems absorbs that repeat.
            if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                getAllBgImageRequest.addParam("api_name", apiToCall);
                getAllBgImageRequest.addParam("request_json", request_json);
                getAllBgImageRequest.setShouldCache(true);
                VolleyQueue.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(getAllBgImageRequest.getCacheKey(), false);
                // Timeout from ApiConfig, with Volley's default retry count and backoff
                // multiplier.
                getAllBgImageRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyQueue.getInstance(hostActivity.getApplicationContext()).add(getAllBgImageRequest);
            }
        }

    }

    private ArrayList<CatalogItem> addNewCatalogItems(ArrayList<CatalogItem> responseDetails) {
        // New entries are checked against a snapshot taken before the loop, so a repeated id
        // within one answer is not caught. Example: existing [5] and answer [5, 9, 9] add 9 twice.
        // Existing entries marked offline, and null entries, never block an id. Returns only the
        // entries added.
        ArrayList<CatalogItem> refDetails = new ArrayList<>();
        ArrayList<CatalogItem> newItems = new ArrayList<>();
        refDetails.addAll(catalogItems);
        Log.i(logTag, "catalogDetailList size: " + catalogItems.size());

        for (CatalogItem responseBgImageDetail : responseDetails) {
            int responsefeaturedIndex = responseBgImageDetail.getCatalogId();
            boolean doAdd = true;
            for (CatalogItem recyclerItem : refDetails) {
                if (recyclerItem != null && !recyclerItem.isOffline()) {
                    if (recyclerItem.getCatalogId().intValue() == responsefeaturedIndex) {
                        doAdd = false;
                    }
                }
            }
            Log.i(logTag, "Catalog_id: " + responseBgImageDetail.getCatalogId());
            if (doAdd) {
                catalogItems.add(responseBgImageDetail);
                newItems.add(responseBgImageDetail);
            }
        }

        return newItems;
    }

    private void doGuestLogin(final int val) {
        // Posts an empty JSON object without headers and with caching off, so every call reaches
        // the server. On a non-empty token it stores the token and, when val is 1, reloads the
        // catalogs without the indicator.
        String apiToCall = ApiConfig.guestLoginUrl;
        String request_json = "{}";
        Log.i(logTag, "API_TO_CALL: " + apiToCall + "\nRequest:" + request_json);

        GsonRequest<GuestLoginResponse> doGuestLoginRequest = new GsonRequest<>(Request.Method.POST, apiToCall, request_json, GuestLoginResponse.class, null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                            String token = response.getResponse().getSessionToken();

                            // An empty or missing token stores nothing and starts no reload, which
                            // ends the login-and-load cycle.
                            if (isAdded() && token != null && token.length() > 0) {
                                SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                                if (val == 1) {
                                    loadCatalog(false);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "doGuestLoginRequest Response:" + error.getMessage());
                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                    VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    // With nothing loaded, a failed login still leaves the "Pick Your Own" tab
                    // usable.
                    retryIfEmpty();
                }
            }
        });
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            doGuestLoginRequest.setShouldCache(false);
            doGuestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleyQueue.getInstance(hostActivity.getApplicationContext()).add(doGuestLoginRequest);
        }
    }

    @Override
    public void onItemToggled(int position, Boolean isFavorite) {
        //ignore
    }

    @Override
    public void onItemNamed(int position, String name) {
        //ignore
    }

    @Override
    public void onItemViewClick(View view, int position) {
        //ignore
    }


    @Override
    public void onClick(View v) {
        // Cancel finishes the whole host activity. A tap on the error view shows its spinner and
        // reloads with the indicator.
        switch (v.getId()) {
            case R.id.btnCancel:
                if (AppUtils2.isContextAlive(hostActivity))
                    hostActivity.finish();
                break;
            case R.id.errorView:
                errorProgressBar.setVisibility(View.VISIBLE);
                loadCatalog(true);
                break;
            case R.id.btnMoreApp:
                AdsManager.getInstance().openMainActivity(activity);
                break;
        }
    }

    /**
     * Hides the progress indicator from fragment.
     */
    private void hideProgressIndicator() {
        // Also dismisses the loading dialog. This is how the "loading ad" dialog closes once the
        // interstitial opens or a catalog answer arrives.
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.GONE);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showProgressIndicator() {
        // Shows only the text indicator; the dialog is controlled separately.
        if (progressIndicator != null) {
            progressIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created once and reused; hideProgressIndicator dismisses it.
     */
    private ProgressDialog loadingDialog;

    public void showLoadingDialog(int message) {
        // The message is only set when the dialog is first created. A later call with a different
        // message shows the first text again. The dialog cannot be cancelled by the user.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(hostActivity);
            loadingDialog.setMessage(getString(message));
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void retryIfEmpty() {
        // With no catalogs, this builds a pager holding only "Pick Your Own", so the screen is not
        // left without tabs.
        if (catalogItems.size() == 0) {
            setupViewPager();
        }
    }

    private void setupPagerIfEmpty() {
        // Same check as retryIfEmpty: a rebuild happens only while no catalog has been loaded.
        if (catalogItems.size() == 0) {
            setupViewPager();
        }
    }


    private void loadBannerAd() {
        // Needs the helper from onCreate; after releaseResources nothing is loaded.
        if (bannerAdHelper != null) {
            Log.i(logTag, "onViewCreated: advertiseHandler ");

            bannerAdHelper.loadBannerAd(bannerContainer, hostActivity, getString(R.string.banner_ad1),
                    true, true, null);
        }

    }

    private void hideBannerAd() {
        // Only hides the container; the ad view inside is left as it is.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void initInterstitialAd() {
        // The first load starts before the listener is set.
        interstitialAd = new InterstitialAd(hostActivity);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad3_inside_editor));


        loadInterstitialAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(logTag, "mInterstitialAd - onAdClosed()");
                // Starts loading the next interstitial before forwarding the pending selection, so
                // a later cancel can show an ad at once.
                loadInterstitialAd();
                selectCurrentSticker();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i(logTag, "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(logTag, "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Dismisses the "loading ad" dialog once the ad covers the screen.
                hideProgressIndicator();
                Log.i(logTag, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(logTag, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void loadInterstitialAd() {
        // Skips while a load is in progress, so repeated calls do not stack requests. It also
        // needs bannerAdHelper to build the ad request.
        if (interstitialAd != null && !interstitialAd.isLoading() && bannerAdHelper != null) {
            interstitialAd.loadAd(bannerAdHelper.createAdRequest());
        }
    }

    private boolean isInterstitialLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }

        return false;
    }

    public void onCancel2() {
        // Ad-free users go straight to the page. With an ad ready, a non-cancellable dialog shows
        // and the countdown runs; at its end the ad shows, and closing the ad forwards the
        // selection. Without an ad, one is requested and the selection goes through at once.
        if (SessionManager.getInstance().isAdFreePurchased()) {
            selectCurrentSticker();
        } else {
            if (isInterstitialLoaded()) {
                showLoadingDialog(R.string.loading_ad);
                startCountdown();
            } else {
                loadInterstitialAd();
                Log.e(logTag, "mInterstitialAd not loaded yet");
                selectCurrentSticker();
            }
        }
    }

    private void createCountdownTimer() {
        // 2000 ms in 1000 ms steps; at the end the interstitial is shown if it exists, otherwise
        // only the indicator and dialog are hidden.
        countdownTimer = new CountDownTimer2(2000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(logTag, "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (interstitialAd != null) {
                    Log.i(logTag, "run: mInterstitialAd");
                    interstitialAd.show();
                } else {
                    hideProgressIndicator();
                }
            }
        };
    }

    private void startCountdown() {
        // Called from onCancel2 only after the interstitial reported loaded.
        if (countdownTimer != null) {
            countdownTimer.start();
        }
    }

    private void pauseCountdown() {
        // Called from onPause, paired with resumeCountdown in onResume.
        if (countdownTimer != null) {
            countdownTimer.pause();
        }
    }


    private void resumeCountdown() {
        if (countdownTimer != null) {
            countdownTimer.resume();
        }
    }

    private void selectCurrentSticker() {
        // Forwards to the current page only when it is a StickerFragment; the "Pick Your Own" page
        // is ignored.
        Log.i(logTag, "selectSticker");

        if (pagerAdapter != null) {
            Fragment baseFragment = pagerAdapter.getCurrentFragment();
            if (baseFragment != null && baseFragment instanceof StickerFragment) {
                ((StickerFragment) (baseFragment)).onCancel2();
            }

        } else {
            Log.i(logTag, "adapter getting null.");
        }
    }


    /**
     * fragments and titles are parallel lists: addFragment appends to both, so index i is the page
     * and its tab title. getItem returns these prebuilt instances instead of creating new ones.
     */
    public class StickerPagerAdapter extends FragmentStatePagerAdapter {

        private Fragment currentFragment;
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        // no page state is kept
        @Override
        public Parcelable saveState() {
            // Returning null means the pager restores nothing on recreation; setupViewPager
            // rebuilds the pages instead.
            return null;
        }

        // fragment at the given position
        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        // number of pages
        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        // tab title of the given position
        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        // remembers the fragment handed over by the pager as the current one
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // currentFragment is what selectCurrentSticker, unlockAfterReward, the purchase button
            // and onActivityResult act on. Before the pager sets a primary page it is null, and
            // those paths do nothing.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }

            super.setPrimaryItem(container, position, object);
        }

        public void refresh() {
            // Tabs, child views and both lists are cleared before the adapter is detached and
            // attached again. The pager then sees zero pages until setupViewPager adds new ones.
            // It uses the outer pagerAdapter field, which is this instance when called from
            // setupViewPager.
            tabLayout.removeAllTabs();
            viewPager.removeAllViews();
            this.fragments.clear();
            this.titles.clear();
            viewPager.setAdapter(null);
            viewPager.setAdapter(pagerAdapter);
        }
    }


    @Override
    public void onResume() {
        Log.i(logTag, "onResume Call.");
        // Lets a countdown paused in onPause carry on.
        resumeCountdown();

        RewardedAdHandler.getInstance().resume();

        try {
            // Users with the ad-free purchase lose the banner and the "more apps" button. The try
            // covers a view that has already been released.
            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideBannerAd();
                moreAppButton.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i(logTag, "onPause Call.");
        // Paired with resumeCountdown in onResume.
        pauseCountdown();

        RewardedAdHandler.getInstance().pause();
        try {
            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideBannerAd();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }


        super.onPause();
    }



    @Override
    public void onDestroy() {
        Log.i(logTag, "**************Destroy******************");
        // The purchase dialog is dismissed before the resources are released, because it was built
        // on the host activity.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }

        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i(logTag, "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
        // Reward the user.
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i(logTag, "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(logTag, "onRewardedVideoAdClosed");
        // Closing without a reward unlocks nothing. rewardEarned is reset when the next video
        // opens.
        if (rewardEarned) {
            Log.i(logTag, "Rewarded video Successfully completed.");
            unlockAfterReward();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i(logTag, "onRewardedVideoAdFailedToLoad " + i);
        // Feedback only goes to a user who asked for the video. videoRequested stays true, so a
        // later successful load still shows the ad.
        if (videoRequested) {
            if (rewardProgressBar != null) {
                rewardProgressBar.setVisibility(View.GONE);
            }
            Toast.makeText(hostActivity, "Failed to load video. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i(logTag, "onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(logTag, "onRewardedVideoAdLoaded");
        // A video the user already asked for is shown as soon as it is ready.
        if (videoRequested) {
            if (rewardProgressBar != null) {
                rewardProgressBar.setVisibility(View.GONE);
            }
            RewardedAdHandler.getInstance().showAd(this);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(logTag, "onRewardedVideoAdOpened");
        // Clears both flags so a new video must earn its own reward, and later loads do not start
        // showing on their own.
        rewardEarned = false;
        videoRequested = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(logTag, "onRewardedVideoStarted");
    }

    private AlertDialog purchaseDialog;

    /**
     * Works only when the current page is a StickerFragment; otherwise the page stays locked and
     * the dialog stays open.
     */
    private void unlockAfterReward() {
        if (pagerAdapter != null) {
            Fragment baseFragment = pagerAdapter.getCurrentFragment();
            if (baseFragment != null && baseFragment instanceof StickerFragment) {
                ((StickerFragment) baseFragment).onPurchaseUnlocked();
                if (rewardProgressBar != null) {
                    rewardProgressBar.setVisibility(View.GONE);
                }

                if (purchaseDialog != null) {
                    purchaseDialog.dismiss();
                }
            }
        }
    }

    public void showPurchaseDialog() {
        try {
            // Only one purchase dialog at a time; a second call while it is showing does nothing.
            if (purchaseDialog != null && purchaseDialog.isShowing()) {
                return;
            }

            if (AppUtils2.isContextAlive(hostActivity)) {
                View content = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_sticker_purchase, null);

                RelativeLayout watchVideoButton = content.findViewById(R.id.btnWatchVideo);
                LinearLayout purchaseButton = content.findViewById(R.id.btnPurchase);
                ImageView closeButton = content.findViewById(R.id.btnClose);
                TextView heading = content.findViewById(R.id.txtTitle);
                TextView priceText = content.findViewById(R.id.textViewTitle);
                final ProgressBar bannerProgressBar = content.findViewById(R.id.bannerProgressBar);
                // The field is rebound to the bar of the newest dialog, and the reward callbacks
                // hide it there.
                rewardProgressBar = content.findViewById(R.id.progressRewardRetry);
                final ImageView previewImageView = content.findViewById(R.id.imgWallpaper);
                TextView termsNcond = content.findViewById(R.id.txtTerms);

                // These defaults apply when logoStickerType is not 1, 2 or 3.
                String termsText = getString(R.string.terms_n_cond_graphic);
                String itemLabel = "1 graphic";

                switch (logoStickerType) {
                    case 1:
                        priceText.setText(getString(R.string.unlimited_graphics));
                        heading.setText(getString(R.string.terms_n_title_graphic));
                        termsText = getString(R.string.terms_n_cond_graphic);
                        itemLabel = "1 graphic";
                        break;
                    case 2:
                        priceText.setText(getString(R.string.unlimited_shapes));
                        heading.setText(getString(R.string.terms_n_title_shape));
                        termsText = getString(R.string.terms_n_cond_shape);
                        itemLabel = "1 shape";
                        break;
                    case 3:
                        priceText.setText(getString(R.string.unlimited_textarts));
                        heading.setText(getString(R.string.terms_n_title_textart));
                        termsText = getString(R.string.terms_n_cond_textart);
                        itemLabel = "1 text art";
                        break;
                }

                SpannableString styledTerms = new SpannableString(termsText); // your full text
                if (styledTerms.length() > 0) {
                    try {
                        // "*Note:" is six characters long and is colored red; the item label gets
                        // the accent color. When either text is missing, indexOf gives -1 and
                        // setSpan throws. The catch then shows the plain text. Example: "1 shape"
                        // spans 7 characters from its index.
                        styledTerms.setSpan(new ForegroundColorSpan(Color.RED), termsText.indexOf("*Note:"), termsText.indexOf("*Note:") + 6, 0);
                        styledTerms.setSpan(new ForegroundColorSpan(ContextCompat.getColor(hostActivity, R.color.colorAccent)), termsText.indexOf(itemLabel), termsText.indexOf(itemLabel) + itemLabel.length(), 0);
                        termsNcond.setText(styledTerms);
                    } catch (Exception e) {
                        termsNcond.setText(termsText);
                        e.printStackTrace();
                    }
                } else {
                    termsNcond.setText(termsText);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                builder.setView(content);
                purchaseDialog = builder.create();
                purchaseDialog.show();
                // The window is only reachable once the dialog is shown, so the transparent
                // background is set after show.
                if (purchaseDialog.getWindow() != null) {
                    purchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                purchaseDialog.setCanceledOnTouchOutside(false);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseDialog.dismiss();
                    }
                });

                purchaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(logTag, "Launch purchase flow");

                        // Hands the purchase to the current StickerFragment with the sticker kind.
                        // When another page is current, the dialog stays open.
                        if (pagerAdapter != null) {
                            Fragment baseFragment = pagerAdapter.getCurrentFragment();
                            if (baseFragment != null && baseFragment instanceof StickerFragment) {
                                ((StickerFragment) baseFragment).openStickerCategory(logoStickerType);
                                purchaseDialog.dismiss();
                            }
                        }
                    }
                });

                watchVideoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A ready ad is shown at once. Otherwise the request is remembered and the
                        // spinner shown, and onRewardedVideoAdLoaded shows the ad when it arrives.
                        // Without network a snackbar is anchored to the close button.
                        if (NetworkUtils.isNetworkAvailable()) {
                            try {
                                if (RewardedAdHandler.getInstance().isLoaded()) {
                                    Log.i(logTag, " showRewardedAd");
                                    RewardedAdHandler.getInstance().showAd(StickerFragment2.this);
                                } else {
                                    videoRequested = true;
                                    if (rewardProgressBar != null) {
                                        rewardProgressBar.setVisibility(View.VISIBLE);
                                    }

                                    //reward video ad request
                                    if (!RewardedAdHandler.getInstance().isLoaded()) {
                                        RewardedAdHandler.getInstance().loadAd();
                                    }
                                }

                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else {
                            Snackbar.make(closeButton, "No internet connection.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go only to the "Pick Your Own" page when it is current; catalog pages never
        // receive them.
        if (pagerAdapter != null) {
            Fragment baseFragment = pagerAdapter.getCurrentFragment();
            if (baseFragment != null && baseFragment instanceof BackgroundPickFragment) {
                baseFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also called from onDestroy; a second run finds the fields already null and only empties
        // the list again.
        releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseViews();
    }

    private void releaseViews() {
        // Once this has run, pagerAdapter is null. selectCurrentSticker then only logs, and
        // onCreateView builds a new adapter.
        if (pagerAdapter != null) {
            if (viewPager != null) {
                viewPager.setAdapter(null);
                viewPager = null;
            }
        }

        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout = null;
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }


        if (emptyView != null) {
            emptyView = null;
        }

        if (errorView != null) {
            errorView.setOnClickListener(null);
            errorView.removeAllViews();
            errorView = null;
        }

        if (errorProgressBar != null) {
            errorProgressBar = null;
        }

        if (progressIndicator != null) {
            progressIndicator = null;
        }

        if (appTitle != null) {
            appTitle = null;
        }

        // The dialog holds views from this screen, so it is dismissed with them.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }

        if (rewardProgressBar != null) {
            rewardProgressBar = null;
        }
    }

    private void releaseResources() {
        // Drops the host and helper references. Emptying catalogItems means a reused instance
        // loads again with the progress indicator.
        if (pagerAdapter != null) {
            if (viewPager != null) {
                viewPager.setAdapter(null);
                viewPager = null;
            }
        }

        if (hostActivity != null) {
            hostActivity = null;
        }


        if (contextStore != null) {
            contextStore = null;
        }

        if (stickerSettings != null) {
            stickerSettings = null;
        }

        if (purchaseStore != null) {

            purchaseStore = null;
        }

        if (bannerAdHelper != null) {
            bannerAdHelper = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        if (catalogItems != null) {
            catalogItems.clear();
        }
    }


}
