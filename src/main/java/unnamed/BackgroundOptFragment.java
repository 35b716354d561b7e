/*
 * Shows a tabbed background picker. The first tab is always a "Pick Your Own" page, followed by
 * one BackgroundFragment page for each non-featured catalog that the server returns for a
 * sub-category id. Catalogs are fetched with a Volley POST that carries a bearer session token.
 * When no token is stored, a guest login obtains one and then repeats the fetch. Each response is
 * merged into catalogDetailList, and the pager is rebuilt only when new catalog ids arrive. Unless
 * ad-free has been purchased, the class also runs a banner, an interstitial shown after a
 * countdown before preview, and a rewarded video that unlocks the current image; both paths finish
 * by calling onImageSelected on the page the adapter reports as current.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.talrono.stockvideo.ui.activity.ObStockVidListLandscapeActivity;
import com.talrono.stockvideo.ui.activity.ObStockVidListPortraitActivity;
import com.ui.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;

/**
 * Receives callbacks from several sources: the shared rewarded-ad handler, clicks on its own
 * buttons, item events from child lists, and rewarded-video lifecycle events. Of the ItemCallback
 * methods, only onItemSelected does anything.
 */
public class BackgroundOptFragment extends ProgressBaseFragment implements RewardedAdHandler.RewardedAdCallback, View.OnClickListener, ItemCallback, RewardedVideoAdListener {
    /**
     * The host activity. It serves as the Context for the image loader, the DAO, dialogs and the
     * Volley queue, and as the object checked with isContextAlive before any network callback
     * touches the UI.
     */
    private Activity hostActivity;
    //Declare variables
    private ProgressDialog progressDialog;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private TextView txtProgressIndicator;
    private ImageView btnCancel;
    private ImageView moreAppButton;
    private YoYo.YoYoString pulseAnimation;
    private ImageView search;
    /**
     * Holds every catalog accumulated across loads; shown code only appends to it. Whether it is
     * empty decides both the loading-indicator choice in onViewCreated and whether the fallback
     * rebuild of the pager runs.
     */
    private ArrayList<CatalogItem> catalogDetailList;

    private BackgroundPagerAdapter pagerAdapter;
    private int initialPage;
    private ImageLoader imageLoader;
    private PurchaseItemDao purchaseItemDao;
    private ClickListener listener;
    /**
     * Defaults to portrait and is overridden from the arguments. It is forwarded to every catalog
     * page and chooses between the portrait and landscape stock-video list.
     */
    int orientation;
    /**
     * SAMPLE_HEIGHT, SAMPLE_WIDTH and CREATE_YOUR_OWN come from the arguments and are copied
     * unchanged into the bundle of every page the pager builds.
     */
    private float SAMPLE_HEIGHT;
    private float SAMPLE_WIDTH;
    private boolean CREATE_YOUR_OWN;


    private RelativeLayout errorView;
    private RelativeLayout emptyView;
    private ProgressBar errorProgressBar;
    private InterstitialAd mInterstitialAd;
    /**
     * Delays showing a loaded interstitial after the "loading ad" dialog appears. It is paused in
     * onPause and resumed in onResume, so leaving the screen holds the countdown instead of
     * showing the ad in the background.
     */
    private CountDownTimer2 countDownTimer;
    private AdvertiseHandler advertiseHandler;
    private FrameLayout bannerAdView;
    private AlertDialog stickerDialog;
    /**
     * Set in onRewarded and cleared in onRewardedVideoAdOpened. When the video closes, the image
     * is applied only if the flag was set during that showing.
     */
    private boolean rewarded = false;
    private ProgressBar progressRewardRetry;
    /**
     * Set when the user asks for a video that has not loaded yet. The load callbacks then show the
     * ad or a failure toast only while this is true, and the flag is cleared when an ad opens.
     */
    private boolean awaitingRewardedAd = false;
    private boolean pendingFlag = false;
    /**
     * Parsed from a string resource in onAttach and serialized into every catalog request as the
     * sub-category filter.
     */
    private int subCategoryId = 0;
    boolean pickerAdded = false;
    /**
     * The ratio pair passed to every page. In create-your-own mode it copies the sample size; for
     * example, sample 1080 by 1920 gives a ratio of 1080 by 1920. Otherwise it is read from the
     * arguments, and getFloat returns 0 when a key is absent.
     */
    private float imageRatioWidth = 0;
    private float imageRatioHeight = 0;

    /**
     * Read once, when the class is initialised, from the AppSettings singleton, and used as the
     * request code for the stock-video activity.
     */
    private static final int requestCode = AppSettings.getInstance().getRequestCode();

    /**
     * Sets defaults for when no arguments are supplied: an empty catalog list, portrait
     * orientation, zero sample sizes and create-your-own off.
     */
    public BackgroundOptFragment() {
        catalogDetailList = new ArrayList<>();
        initialPage = 1;
        orientation = Configuration.ORIENTATION_PORTRAIT;
        SAMPLE_HEIGHT = 0;
        SAMPLE_WIDTH = 0;
        CREATE_YOUR_OWN = false;


    }

    /**
     * Runs before onCreate and onCreateView. It creates the pager adapter with the child fragment
     * manager, so the pages are nested inside this fragment, and the adapter exists before any
     * catalog callback calls setupViewPager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = activity;
        // Integer.parseInt throws NumberFormatException if the resource text is not a plain
        // decimal integer, which would stop the fragment from attaching.
        subCategoryId = Integer.parseInt(getString(R.string.bg_sub_cat_id));
        //Initialize pager
        pagerAdapter = new BackgroundPagerAdapter(getChildFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initializing image loader
        imageLoader = new GlideImageLoader(hostActivity);
        //Initializing purchase item dao
        purchaseItemDao = new PurchaseItemDao(hostActivity);
        advertiseHandler = new AdvertiseHandler(hostActivity);
        Bundle args = getArguments();
        // With no arguments, every field keeps its constructor default, and the ratio fields stay
        // at 0.
        if (args != null) {
            orientation = args.getInt("orientation");
            SAMPLE_HEIGHT = args.getFloat("sample_height");
            SAMPLE_WIDTH = args.getFloat("sample_width");
            CREATE_YOUR_OWN = args.getBoolean("selected_create_your_own");
            // Create-your-own mode takes the ratio from the sample size; any other mode reads the
            // explicit image_ratio keys.
            if (CREATE_YOUR_OWN){
                Log.i("BackgroundOptFragment", "onCreate: isFromCreateYourOwn imageRatioWidth: " + imageRatioWidth);
                Log.i("BackgroundOptFragment", "onCreate: isFromCreateYourOwn imageRatioHeight: " + imageRatioHeight);
                imageRatioWidth = SAMPLE_WIDTH;
                imageRatioHeight = SAMPLE_HEIGHT;
            }
            else {
                Log.i("BackgroundOptFragment", "onCreate: imageRatioWidth : "+imageRatioWidth);
                Log.i("BackgroundOptFragment", "onCreate: imageRatioHeight : "+imageRatioHeight);
                imageRatioWidth = args.getFloat("image_ratio_width");
                imageRatioHeight = args.getFloat("image_ratio_height");
            }

            Log.i("BackgroundOptFragment", "SAMPLE_HEIGHT:  " + args.getFloat("sample_height"));
            Log.i("BackgroundOptFragment", "SAMPLE_WIDTH:  " + args.getFloat("sample_width"));
            Log.i("BackgroundOptFragment", "CREATE_YOUR_OWN:  " + args.getBoolean("selected_create_your_own"));
            Log.e("BackgroundOptFragment", "ORIENTATION : " + orientation);
            Log.e("BackgroundOptFragment", "imageRatioWidth : " + imageRatioWidth);
            Log.e("BackgroundOptFragment", "imageRatioHeight : " + imageRatioHeight);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and looks up the pager, tabs, progress text, search, error and empty
        // views, the more-apps button and the banner container. Every later method relies on these
        // references.
        View v = inflater.inflate(R.layout.background_fragment_main_new, container, false);
        //Get param id
        viewPager = (MyViewPager) v.findViewById(R.id.viewpager);
        txtProgressIndicator = (TextView) v.findViewById(R.id.txtProgressIndicator);
        btnCancel = (ImageView) v.findViewById(R.id.btnCancel);
        search = v.findViewById(R.id.btn_search);

        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        errorView = (RelativeLayout) v.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) v.findViewById(R.id.emptyView);
        errorProgressBar = (ProgressBar) v.findViewById(R.id.errorProgressBar);
        TextView errMesageTv = v.findViewById(R.id.labelError);

        // Fills the error label by formatting the err_error_list string with the app name.
        errMesageTv.setText (String.format(getString(R.string.err_error_list), getString( R.string.app_name)));
        moreAppButton=v.findViewById(R.id.btnMoreApp);
        bannerAdView=v.findViewById(R.id.bannerAdView);
        // Keeps three pages on each side of the current one alive, so nearby catalog pages are not
        // recreated on every swipe.
        viewPager.setOffscreenPageLimit(3);

        // Registers this fragment with the singleton rewarded-ad handler. Whichever fragment
        // registered last is the one that receives its callbacks.
        RewardedAdHandler.getInstance().setCallback(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With ad-free purchased, none of the ad objects are created. countDownTimer and
        // mInterstitialAd then stay null, so the countdown helpers do nothing and
        // showAdThenPreview goes straight to the preview.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadBanner();
            createCountdownTimer();
            createInterstitialAd();

            if (!RewardedAdHandler.getInstance().isLoaded()) {
                RewardedAdHandler.getInstance().loadAd();
            }
        }

        //Handle cancel button click here
        btnCancel.setOnClickListener(this);
        search.setOnClickListener(this);
        errorView.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);
        // The first load, with no catalogs held, shows the progress text. A recreated view that
        // already has catalogs refreshes silently in the background.
        if (catalogDetailList.size()<=0) {
            loadCatalogs(true);
        } else{
            loadCatalogs(false);
        }
        // Starts an endlessly repeating YoYo pulse on the more-apps button, which onDestroyView
        // stops. Throwable is caught so that an animation failure cannot break view setup.
        try
        {
            Techniques t =  Techniques.Pulse;
            pulseAnimation = YoYo.with(t)
                    .duration(700)
                    .repeat(YoYo.INFINITE)
                    .playOn(moreAppButton);
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
if (catalogDetailList.size() > 0) {
            loadCatalogs(false);
        } else {
            loadCatalogs(true);
        }
    }

    /**
     * Rebuilds every page from scratch: reset the adapter, add the picker page at position 0, then
     * add one page per catalog in list order, so catalog i ends up at position i + 1. Any
     * Throwable is caught and printed, which can leave the pager only partly filled.
     */
    private void setupViewPager() {
        Log.i("BackgroundOptFragment", "setupViewPager");
        try {
            //Clear adapter
            pagerAdapter.reset();
            //Get purchased catalog ids
            ArrayList<Integer> purchasedCatalogIds = new ArrayList<>();
            // Fetches the purchased catalog ids once per rebuild rather than once per catalog.
            purchasedCatalogIds.addAll(loadCatalogIds());

            {
                // The picker page receives the sizing keys and the create-your-own flag, but no
                // catalog id and no orientation.
                Bundle pickCatalogOptions = new Bundle();
                BackgroundPickYourOwnFragment photosFragment = new BackgroundPickYourOwnFragment();
                pickCatalogOptions.putFloat("sample_width", SAMPLE_WIDTH);
                pickCatalogOptions.putFloat("sample_height", SAMPLE_HEIGHT);
                pickCatalogOptions.putFloat("image_ratio_width", imageRatioWidth);
                pickCatalogOptions.putFloat("image_ratio_height", imageRatioHeight);
                pickCatalogOptions.putBoolean("selected_create_your_own", CREATE_YOUR_OWN);

                photosFragment.setArguments(pickCatalogOptions);
                pickerAdded = true;
                pagerAdapter.addFragment(photosFragment, "Pick Your Own");

            }
            for (int i = 0; i < catalogDetailList.size(); i++) {
                BackgroundFragment fragment = new BackgroundFragment();
                fragment.setListener(listener);

                int catalogId = catalogDetailList.get(i).getCatalogId();

                // Only a stored value of exactly 1 counts as free; 0 or any other value is treated
                // as paid.
                Boolean isFree = catalogDetailList.get(i).getIsFree() == 1;

                boolean catalogAccessible = false;

                if (isAccessible(catalogId, isFree, purchasedCatalogIds)) {
                    catalogAccessible = true;
                } else {
                    catalogAccessible = false;
                }
                Bundle catalogOptions = new Bundle();

                catalogOptions.putInt("catalog_id", catalogId);
                catalogOptions.putInt("orientation", orientation);
                // The "is_free" key carries accessibility, not the raw free flag. A paid catalog
                // the user has bought, or any catalog when ad-free is owned, is sent as true.
                catalogOptions.putBoolean("is_free", catalogAccessible);
                catalogOptions.putBoolean("selected_create_your_own", CREATE_YOUR_OWN);
                catalogOptions.putFloat("sample_width", SAMPLE_WIDTH);
                catalogOptions.putFloat("sample_height", SAMPLE_HEIGHT);
                catalogOptions.putFloat("image_ratio_width", imageRatioWidth);
                catalogOptions.putFloat("image_ratio_height", imageRatioHeight);
                fragment.setArguments(catalogOptions);
                pagerAdapter.addFragment(fragment, catalogDetailList.get(i).getName());
            }
            //Set adapter to pager

            viewPager.setAdapter(pagerAdapter);
            // Each rebuild returns the selection to the picker page, and the tabs are then rebound
            // to the new adapter.
            viewPager.setCurrentItem(0);
            //Set pager to tab
            tabLayout.setupWithViewPager(viewPager);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list so that the caller can modify it; a null DAO gives an empty list.
     */
    private ArrayList<Integer> loadCatalogIds() {
        if (purchaseItemDao != null) {
            return new ArrayList<>(purchaseItemDao.getCatalogIds());
        }
        return new ArrayList<>();
    }

    /**
     * A catalog is accessible if it is free, if ad-free has been purchased, or if its id is in the
     * purchased list. For example, paid catalog 12 with purchases [5, 12] returns true, and with
     * an empty or null list it returns false.
     */
    private boolean isAccessible(int catalogId, boolean isFree, ArrayList<Integer> purchasedCatalogIds) {
        if (isFree || SessionManager.getInstance().isAdFreePurchased()) {
            return true;
        } else {
            if (purchasedCatalogIds != null && purchasedCatalogIds.size() > 0) {
                if (purchasedCatalogIds.contains(catalogId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Only the four views given this listener in
        // onViewCreated reach here.
        switch (v.getId()) {
            case R.id.btnCancel:
                hostActivity.finish();
                break;
            case R.id.btnMoreApp:
                 // The more-apps screen opens only while the host activity is still alive.
                 if(AppUtils2.isContextAlive(hostActivity)) {
                AdsManager.getInstance().openMainActivity(hostActivity);
                 }
                break;
            case R.id.btn_search:
                // Disables search for 100 ms so that a quick double tap cannot start two
                // stock-video activities.
                search.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Do something after 100ms
                        search.setEnabled(true);
                    }
                }, 100);
                // Clears the stored locale setting before the stock-video screen opens.
                AppSettings.getInstance().setLocale("");
                startStockVideoActivity();
                break;
            // Tapping the error view shows its spinner and retries the load with the visible
            // indicator.
            case R.id.errorView:
                errorProgressBar.setVisibility(View.VISIBLE);
                loadCatalogs(true);
                break;
        }
    }
    /**
     * Create-your-own mode always opens the portrait list, whatever the orientation. Otherwise
     * portrait opens the portrait list and any other value opens the landscape one. The result
     * comes back to this fragment under requestCode.
     */
    private void startStockVideoActivity() {
        Intent intent = null;
        if (CREATE_YOUR_OWN){
            intent = new Intent(hostActivity, ObStockVidListPortraitActivity.class);
        }else{
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent = new Intent(hostActivity, ObStockVidListPortraitActivity.class);
            } else {
                intent = new Intent(hostActivity, ObStockVidListLandscapeActivity.class);
            }
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the chosen catalog as a full-screen page instead of as a tab. Unlike setupViewPager,
     * this bundle leaves out the "is_free" and "selected_create_your_own" keys. A null item is
     * ignored.
     */
    @Override
    public void onItemSelected(final int position, Object object) {
        final CatalogItem item = (CatalogItem) object;
        if (item != null) {
            BackgroundFragment fragment = new BackgroundFragment();
            fragment.setListener(listener);
            Bundle args = new Bundle();
            args.putInt("catalog_id", item.getCatalogId());
            args.putFloat("image_ratio_width", imageRatioWidth);
            args.putFloat("image_ratio_height", imageRatioHeight);
            args.putFloat("sample_height", SAMPLE_HEIGHT);
            args.putFloat("sample_width", SAMPLE_WIDTH);
            args.putInt("orientation", orientation);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    //Show fragment
    private void showFragment(Fragment fragment) {
        // Replaces the activity-level container layoutTextFragment and adds the change to the back
        // stack, so Back returns to this picker. If the activity is gone or this fragment is
        // detached, the new fragment is silently dropped.
        Log.i("BackgroundOptFragment", "fragment -> " + fragment.getClass().getName());
        if (AppUtils2.isContextAlive(getActivity()) && isAdded()) {
            FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                //Add to back stack
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.replace(R.id.layoutTextFragment, fragment, fragment.getClass().getName());
                //Commit transaction
                transaction.commit();
            }
        }
    }

    /**
     * Sends a POST with the sub-category id as JSON and a bearer token. activeLoading controls
     * whether the progress text is shown, and the value is passed on unchanged to a retry after a
     * 401 response.
     */
    private void loadCatalogs(final Boolean activeLoading) {
        String apiToCall = ApiConfig.catalogBySubCategoryIdUrl;
        CatalogSyncState catalogState = new CatalogSyncState();
        catalogState.setSubCategoryId(subCategoryId);

        String token = SessionManager.getInstance().getSessionToken();
        // With no token, a guest login starts instead and this call ends. The guest-login success
        // path calls loadCatalogs(false), so that retried load never shows the indicator.
        if (token == null || token.length() == 0) {
            doGuestLogin(1);
            return;
        }
        // The request body is Gson's serialization of a CatalogSyncState whose sub-category id has
        // been set.
        String loginRequestInString = new Gson().toJson(catalogState, CatalogSyncState.class);

        Log.i("BackgroundOptFragment", "API_TO_CALL: " + apiToCall + "\tRequest: \n" + loginRequestInString);
        if(activeLoading) {
            showLoadingIndicator();
        }
        Log.i("BackgroundOptFragment", "TOKEN: <hidden>");
        Map<String, String> authHeader = new HashMap<>();
        authHeader.put("Authorization", ("Bearer " + token));
        final GsonRequest<CategoryPageResponse> jsonRequest = new GsonRequest<CategoryPageResponse>(
                Request.Method.POST,
                apiToCall, loginRequestInString,
                CategoryPageResponse.class,
                authHeader,
                new Response.Listener<CategoryPageResponse>() {
                    @Override
                    public void onResponse(CategoryPageResponse response) {
                        // The progress indicator is hidden before the aliveness check, so it
                        // clears even when the rest of the response is ignored.
                        onCancel2();
                        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                            ArrayList<CatalogItem> catalogItems = new ArrayList<>();
                            // A null response, null items or an empty list all leave catalogItems
                            // empty, and the empty-list branch below handles them.
                            if (response.getResponse() == null || response.getResponse().getItems() == null || response.getResponse().getItems().size() == 0) {
                            } else {
                                Log.i("BackgroundOptFragment", "getAllBgImageCatalogRequest Response : " + response.getResponse().getItems().size());
                                catalogItems.clear();
                                for (CatalogItem catalogItemDetail : response.getResponse().getItems()) {
                                    // Only items with isFeatured equal to 0 become tabs; featured
                                    // catalogs are dropped.
                                    if (catalogItemDetail.getIsFeatured() == 0) {
                                        catalogItems.add(catalogItemDetail);
                                    }
                                }
                            }
                            if (catalogItems.size() > 0) {
                                // Only catalogs with ids not seen before are appended. The pager
                                // is rebuilt only when at least one is new, so a repeated
                                // identical response keeps the current tabs and selection.
                                ArrayList<CatalogItem> newCatalogs = addNewCatalogItems(catalogItems);
                                if (newCatalogs.size() > 0) {
                                    setupViewPager();
                                }
                                setupPagerIfEmpty();
                                setupPagerIfEmptyRetry();
                            } else {
                                Log.e("BackgroundOptFragment", "Empty list");
                                // An empty response while no catalogs are held still builds the
                                // pager, which then shows only the picker page.
                                if (catalogDetailList.size() == 0) {
                                    setupPagerIfEmptyRetry();
                                }
                            }
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BackgroundOptFragment", "Response:" + error.getMessage());

                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                    boolean loadErrorItems = true;
                    // ApiError carries an HTTP-like code. Other VolleyError types, such as
                    // timeouts or no connection, go to the generic branch.
                    if (error instanceof ApiError) {
                        ApiError apiError = (ApiError) error;
                        Log.e("BackgroundOptFragment", "Status Code: " + apiError.getCode());
                        switch (apiError.getCode()) {
                            // For 401, the error cause is treated as a replacement token: it is
                            // stored and the same load is repeated. If the cause is empty, nothing
                            // further happens and no fallback pager is built.
                            case 401:
                                String newToken = apiError.getErrCause();
                                if (newToken != null && !newToken.isEmpty()) {
                                    SessionManager.getInstance().setSessionToken(newToken);
                                    loadCatalogs(activeLoading);
                                }
                                loadErrorItems = false;
                                break;
                            // For 400, a fresh guest login is started, and the fallback pager is
                            // also built at once if no catalogs are held.
                            case 400:
                                doGuestLogin(1);
                                loadErrorItems = true;
                                break;
                        }
                        if (loadErrorItems) {
                            Log.e("BackgroundOptFragment", "getAllBgImageRequest Response:" + apiError.getMessage());
                            setupPagerIfEmpty();

                        }
                    } else {
                        Log.e("BackgroundOptFragment", "getAllBgImageRequest Response:" + VolleyErrorHelper.getErrorMessage(error, hostActivity));
                        setupPagerIfEmpty();
                    }
                }
                // The indicator and the dialog are cleared on every error, whatever the fragment's
                // state.
                onCancel2();

            }
        });


        // The request is queued only while the host is alive and this fragment is attached;
        // otherwise the load is silently skipped.
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            jsonRequest.addParam("api_name", apiToCall);
            jsonRequest.addParam("request_json", loginRequestInString);
            // Caching is on, but the existing entry's soft expiry is invalidated. Under Volley's
            // rules, a cached copy can therefore be delivered first and the network result
            // afterwards, so onResponse may run twice. addNewCatalogItems makes the second
            // delivery harmless.
            jsonRequest.setShouldCache(true);
            //Invalidate an existing entry.
            VolleyQueue.getInstance(hostActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(jsonRequest.getCacheKey(), false);
            // With one retry and a backoff multiplier of 1, Volley doubles the timeout for the
            // second attempt. For example, 10000 ms becomes 20000 ms, so there are at most two
            // attempts.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1f));
            VolleyQueue.getInstance(hostActivity.getApplicationContext()).add(jsonRequest);
        }
    }

    /**
     * Compares ids against a snapshot of the list taken before the loop. An existing entry marked
     * offline does not count as a match, so an online catalog with the same id is appended beside
     * it. Two items with one id in the same response are both appended, because the snapshot does
     * not include either of them.
     */
    private ArrayList<CatalogItem> addNewCatalogItems(ArrayList<CatalogItem> items) {
        ArrayList<CatalogItem> temp = new ArrayList<>();
        ArrayList<CatalogItem> newCatalogs = new ArrayList<>();
        temp.addAll(catalogDetailList);
        Log.i("BackgroundOptFragment", "catalogDetailList size: " + catalogDetailList.size());
        for (CatalogItem item : items) {
            int catalogId = item.getCatalogId();
            boolean exist = false;
            for (CatalogItem item1 : temp) {
                if (item1 != null && !item1.isOffline()) {
                    if (item1.getCatalogId() == catalogId) {
                        exist = true;
                    }
                }
            }
            Log.i("BackgroundOptFragment", "Catalog_id: " + item.getCatalogId());
            if (!exist) {
                catalogDetailList.add(item);
                newCatalogs.add(item);
            }
        }
        // Returns only the appended items; the caller uses its size to decide whether to rebuild
        // the pager.
        return newCatalogs;
    }

    /**
     * Posts an empty JSON object with no auth header, and the result is never cached. An
     * attemptCount of 1 triggers a silent catalog reload after success; any other value only
     * stores the token.
     */
    private void doGuestLogin(final int attemptCount) {
        String apiToCall = ApiConfig.guestLoginUrl;

        String loginRequestInString = "{}";
        Log.i("BackgroundOptFragment", "API_TO_CALL: " + apiToCall + "\n" + "Request:" + loginRequestInString);

        final GsonRequest<GuestLoginResponse> jsonRequest = new GsonRequest<GuestLoginResponse>(
                Request.Method.POST,
                apiToCall, loginRequestInString,
                GuestLoginResponse.class,
                null,
                new Response.Listener<GuestLoginResponse>() {
                    @Override
                    public void onResponse(GuestLoginResponse response) {
                        // Assumes the response body has a non-null inner response.
                        String token = response.getResponse().getSessionToken();
                        Log.i("BackgroundOptFragment", "doGuestLoginRequest Response Token : <hidden>");
                        // The token is stored only while the fragment is attached and the token is
                        // non-empty. Otherwise the reload does not happen and the pager stays as
                        // it was.
                        if (isAdded() && token != null && token.length() > 0) {
                            SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                            switch (attemptCount) {
                                case 1:
                                    loadCatalogs(false);
                                    break;
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BackgroundOptFragment", "doGuestLoginRequest Response:" + error.getMessage());
                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                    VolleyErrorHelper.getErrorMessage(error, hostActivity);
                    // On guest-login failure, the picker-only pager is built if there are no
                    // catalogs, so the screen is not left blank.
                    setupPagerIfEmpty();

                }
            }
        });

        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1f));
            VolleyQueue.getInstance(hostActivity.getApplicationContext()).add(jsonRequest);
        }
    }

    /**
     * Hides the progress text and dismisses the dialog if one has been created. It is called from
     * both network callbacks, when the interstitial opens, and when the countdown ends without an
     * ad.
     */
    public void onCancel2() {
        txtProgressIndicator.setVisibility(View.GONE);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showLoadingIndicator() {
        txtProgressIndicator.setVisibility(View.VISIBLE);
    }
    /**
     * The dialog is created once and then reused. The message is set only at creation, so a later
     * call with a different resource id still shows the first text. The dialog cannot be cancelled
     * by the user.
     */
    public void showProgressDialog(int message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setMessage(getString(message));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Builds the pager only when no catalogs are held, so a failed or empty load still gives the
     * user the picker page.
     */
    private void setupPagerIfEmpty() {
     {
            if (catalogDetailList.size() == 0) {
                setupViewPager();
            }
        }
    }

    private void setupPagerIfEmptyRetry() {
        {
            if (catalogDetailList.size() == 0) {
                setupViewPager();
            }
        }
    }
    /**
     * Requests a banner into bannerAdView using the banner_ad1 unit id. It is skipped if no
     * advertise handler was created.
     */
    private void loadBanner() {
        if (advertiseHandler != null) {
            advertiseHandler.loadBannerAd(bannerAdView, hostActivity, getString(R.string.banner_ad1), true, true, null);
        }
    }
    /**
     * Hides the banner and the more-apps button, then anchors search to the parent's end edge so
     * it takes the freed space. This assumes search sits in a RelativeLayout.
     */
    private void hideAdViews() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
        moreAppButton.setVisibility(View.GONE);
        if(search!=null){
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)search.getLayoutParams();
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            search.setLayoutParams(relativeParams);
        }
    }
    /**
     * Creates the interstitial and starts loading it straight away. Closing the ad starts loading
     * the next one and then opens the preview, so the preview follows the ad.
     */
    private void createInterstitialAd() {
        mInterstitialAd = new InterstitialAd(hostActivity);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad3_inside_editor));
        loadInterstitialAd();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("BackgroundOptFragment", "mInterstitialAd - onAdClosed()");
                // Starts the next load before the preview, so a later showAdThenPreview can find
                // an ad ready.
                loadInterstitialAd();
                gotoPreviewVideo();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.i("BackgroundOptFragment", "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("BackgroundOptFragment", "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad dismisses the "loading ad" dialog that showAdThenPreview raised.
                onCancel2();
                Log.i("BackgroundOptFragment", "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("BackgroundOptFragment", "mInterstitialAd - onAdLoaded()");
            }
        });

    }
    private void loadInterstitialAd() {
        // Skips the request while a load is already in progress or before the interstitial exists.
        // It also needs the advertise handler, which builds the request.
        if (mInterstitialAd != null && !mInterstitialAd.isLoading()) {
            if (advertiseHandler != null) {
                mInterstitialAd.loadAd(advertiseHandler.createAdRequest());
            }
        }
    }
    private boolean isInterstitialLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }
    /**
     * There are three paths. With ad-free purchased, the preview opens at once. With an ad loaded,
     * a dialog appears and the countdown starts; its end shows the ad, and closing the ad opens
     * the preview. With no ad loaded, a load is requested and the preview opens at once.
     */
    public void showAdThenPreview() {
        if (SessionManager.getInstance().isAdFreePurchased()) {
            gotoPreviewVideo();
            return;
        }
        if (isInterstitialLoaded()) {
            showProgressDialog(R.string.loading_ad);
            startCountdown();
        } else {
            loadInterstitialAd();
            Log.e("BackgroundOptFragment", "mInterstitialAd not loaded yet");
            gotoPreviewVideo();
        }
    }
    private void createCountdownTimer() {
        // The timer is built with 2000 and 1000 as its first two arguments. onTick only logs, and
        // onFinish shows the interstitial, or only clears the dialog if the interstitial is null.
        countDownTimer = new CountDownTimer2(2000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("BackgroundOptFragment", "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (mInterstitialAd != null) {
                    Log.i("BackgroundOptFragment", "run: mInterstitialAd");
                    mInterstitialAd.show();
                } else {
                    onCancel2();
                }
            }
        };


    }
    /**
     * The three countdown helpers do nothing when ad-free mode skipped creating the timer.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }
    private void pauseCountdown() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }
    private void resumeCountdown() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }
    /**
     * Passes the preview to the page the adapter reports as current. If that is the picker page,
     * or nothing has been reported yet, no preview happens.
     */
    private void gotoPreviewVideo() {
        Log.i("BackgroundOptFragment", "gotoPreviewVideo");
        if (pagerAdapter != null) {
            Fragment f = pagerAdapter.getCurrentFragment();
            if (f != null && f instanceof BackgroundFragment) {
                ((BackgroundFragment) f).onImageSelected();
            }
        } else {
            Log.i("BackgroundOptFragment", "adapter getting null.");
        }
    }

    /**
     * An inner class, so reset can reach the outer tabLayout, viewPager and pagerAdapter.
     * fragments and titles are parallel lists that stay index-aligned because addFragment appends
     * to both together.
     */
    public class BackgroundPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final ArrayList<String> titles;
        /**
         * Holds whatever object the pager last passed to setPrimaryItem; it is null until the
         * pager first does so.
         */
        private  Fragment currentFragment;

        public BackgroundPagerAdapter(FragmentManager manager) {
            super(manager);
            fragments = new ArrayList<>();
            titles = new ArrayList<>();
        }

        public Fragment getCurrentFragment()
        {
            return currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Does not call notifyDataSetChanged. setupViewPager attaches the adapter again after
         * adding all the pages.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The pager calls this for the page it treats as selected. The stored fragment is the
         * target for the preview, purchase and reward actions.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        //Reset items
        public void reset() {
            // Clears the tabs, the pager's child views and both lists, then detaches and
            // reattaches the adapter so the pager drops its cached pages. viewPager and tabLayout
            // must both still be set when this runs.
            tabLayout.removeAllTabs();
            viewPager.removeAllViews();
            fragments.clear();
            titles.clear();
            viewPager.setAdapter(null);
            viewPager.setAdapter(pagerAdapter);
        }

    }

    /**
     * Resumes a countdown paused in onPause, so a pending interstitial is still shown. It also
     * hides the ads again in case ad-free was bought while the user was away.
     */
    @Override
    public void onResume() {
        Log.i("BackgroundOptFragment", "onResume Call.");
        resumeCountdown();
        RewardedAdHandler.getInstance().resume();
        try {
            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideAdViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onResume();
    }
    @Override
    public void onPause() {
        Log.i("BackgroundOptFragment", "onPause Call.");
        pauseCountdown();
        RewardedAdHandler.getInstance().pause();
        try {
            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideAdViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Dismisses the purchase dialog so that its window is not left attached to a finishing
     * activity.
     */
    @Override
    public void onDestroy() {
        if (stickerDialog != null) {
            stickerDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Only logs the reward; the earned flag set on the next line is what matters when the
        // video closes.
        Log.i("BackgroundOptFragment", "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("BackgroundOptFragment", "onRewardedVideoAdLeftApplication");
    }

    /**
     * The image is applied only if a reward was earned during this showing. Closing early just
     * dismisses the video and leaves the dialog open.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("BackgroundOptFragment", "onRewardedVideoAdClosed");

        if (rewarded) {
            Log.i("BackgroundOptFragment", "Rewarded video Successfully completed.");
            applyRewardedImage();
        }

    }

    /**
     * A failed load shows the toast only when the user is actively waiting for a video. Background
     * preloads fail silently.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("BackgroundOptFragment", "onRewardedVideoAdFailedToLoad");

        if (awaitingRewardedAd) {
            if (progressRewardRetry != null) {
                progressRewardRetry.setVisibility(View.GONE);
            }
            Toast.makeText(hostActivity, "Failed to load video. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i("BackgroundOptFragment", "onRewardedVideoCompleted");
    }
    /**
     * When the user is waiting, a newly loaded ad is shown at once and the retry spinner is
     * hidden.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("BackgroundOptFragment", "onRewardedVideoAdLoaded");
        if (awaitingRewardedAd) {
            if (progressRewardRetry != null) {
                progressRewardRetry.setVisibility(View.GONE);
            }
            RewardedAdHandler.getInstance().showAd(this);
        }

    }
    /**
     * Resets both flags when the video opens, so each showing must earn its own reward and later
     * loads do not pop up an ad unasked.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("BackgroundOptFragment", "onRewardedVideoAdOpened");

        rewarded = false;
        awaitingRewardedAd = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("BackgroundOptFragment", "onRewardedVideoStarted");
    }
    /**
     * Applies the reward through the current page's onImageSelected, then hides the spinner and
     * closes the purchase dialog. Nothing happens if the current page is not a BackgroundFragment.
     */
    private void applyRewardedImage() {
        if (pagerAdapter != null) {
            Fragment f = pagerAdapter.getCurrentFragment();
            if (f != null && f instanceof BackgroundFragment) {
                ((BackgroundFragment) f).onImageSelected();
                if (progressRewardRetry != null) {
                    progressRewardRetry.setVisibility(View.GONE);
                }
                if (stickerDialog != null) {
                    stickerDialog.dismiss();
                }
            }
        }
    }

    /**
     * Only one dialog is shown at a time. It offers closing, buying (handled by the current page's
     * openSignup) or watching a video, and any Throwable during setup is caught.
     */
    public void showPurchaseDialog() {
        try {
            if (stickerDialog != null && stickerDialog.isShowing()) {
                return;
            }
            View view = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_sticker_purchase, null);
            RelativeLayout btnWatchVideo = (RelativeLayout) view.findViewById(R.id.btnWatchVideo);
            LinearLayout btnPurchase = (LinearLayout) view.findViewById(R.id.btnPurchase);
            ImageView btnClose = (ImageView) view.findViewById(R.id.btnClose);
            TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            ProgressBar bannerProgressBar = (ProgressBar) view.findViewById(R.id.bannerProgressBar);
            // Kept in a field so that the rewarded-ad callbacks can hide the spinner after the
            // dialog's own code has finished.
            progressRewardRetry = (ProgressBar) view.findViewById(R.id.progressRewardRetry);
            ImageView imgWallpaper = (ImageView) view.findViewById(R.id.imgWallpaper);
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            TextView textViewTerms = (TextView) view.findViewById(R.id.txtTerms);

            txtTitle.setText(getString(R.string.terms_n_title_background));
            textViewTitle.setText(getString(R.string.unlimited_backgrounds));
            String StrTerms = getString(R.string.terms_n_cond_background);
            SpannableString spannableString = new SpannableString(StrTerms);

            if (spannableString.length() > 0) {
                try {
                    // Both markers are found with indexOf. If either is missing, -1 is passed to
                    // setSpan, which throws, and the catch block shows the plain text instead.
                    spannableString.setSpan(new ForegroundColorSpan(Color.RED), StrTerms.indexOf("*Note:"), 6, 0);
                    // The accent colour covers the seven characters of "1 Video".
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(hostActivity, R.color.colorAccent)), StrTerms.indexOf("1 Video"), StrTerms.indexOf("1 Video") + 7, 0);
                    textViewTerms.setText(spannableString);
                } catch (Exception e) {
                    textViewTerms.setText(StrTerms);
                    e.printStackTrace();
                }
            } else {
                textViewTerms.setText(StrTerms);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setView(view);
            stickerDialog = builder.create();
            stickerDialog.show();
            if (stickerDialog.getWindow() != null) {
                stickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Touching outside does not close the dialog; only the close button, a purchase or an
            // earned reward does.
            stickerDialog.setCanceledOnTouchOutside(false);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerDialog.dismiss();
                }
            });
            // The dialog is dismissed only when the current page is a BackgroundFragment that can
            // start the purchase flow; on the picker page the tap does nothing.
            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("BackgroundOptFragment", "Launch purchase flow");
                    if (pagerAdapter != null) {
                        Fragment f = pagerAdapter.getCurrentFragment();
                        if (f != null && f instanceof BackgroundFragment) {
                            ((BackgroundFragment) f).openSignup();
                            stickerDialog.dismiss();
                        }
                    }
                }
            });
            // With a network connection, this shows a ready video at once. Otherwise it sets the
            // waiting flag, shows the spinner and requests a load, and onRewardedVideoAdLoaded
            // shows the video when it arrives.
            btnWatchVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        try {
                            if (RewardedAdHandler.getInstance().isLoaded()) {
                                Log.i("BackgroundOptFragment", " showRewardedAd");
                                RewardedAdHandler.getInstance().showAd(BackgroundOptFragment.this);
                            } else {
                                awaitingRewardedAd = true;
                                if (progressRewardRetry != null) {
                                    progressRewardRetry.setVisibility(View.VISIBLE);
                                }
                                if (!RewardedAdHandler.getInstance().isLoaded()) {
                                    RewardedAdHandler.getInstance().loadAd();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The message is anchored to the close button so that the snackbar appears
                        // within the dialog.
                        Snackbar.make(btnClose, "No internet connection.", Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the adapter and drops the pager reference so the pages are no longer held. Once
     * this runs, reset and setupViewPager can no longer use the pager.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (pagerAdapter!= null) {

            if (viewPager!= null) {
                viewPager.setAdapter(null);
                viewPager=null;
            }
        }
    }
    /**
     * Stops the infinite pulse and releases the pager, which keeps the animation and the pages
     * from outliving the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pulseAnimation != null) {
            pulseAnimation.stop();
            pulseAnimation = null;
        }
        if (pagerAdapter != null) {

            if (viewPager != null) {
                viewPager.setAdapter(null);
                viewPager=null;
            }
        }
    }

    /**
     * Required by ItemCallback; toggling an item has no effect on this screen.
     */
    @Override
    public void onItemToggled(int position, Boolean isToggled) {

    }

    /**
     * Required by ItemCallback; naming an item has no effect on this screen.
     */
    @Override
    public void onItemNamed(int position, String name) {

    }
    /**
     * Required by ItemCallback; item view clicks have no effect on this screen.
     */
    @Override
    public void onItemViewClick(View v, int position) {
    }
}
