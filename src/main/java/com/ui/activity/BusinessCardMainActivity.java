/*
 * Shows the card catalog as tabs over a pager with one fragment per category read from the local
 * repository, and opens on the category whose id came in with the intent. Unless the ad-free
 * purchase is recorded, it loads banner, interstitial and rewarded ads and turns a strip of
 * advertisements every five seconds while the app bar is expanded. Opening a card goes through
 * showInterstitialThenEdit: loading dialog, timer, interstitial, and closing the interstitial
 * tells the current page to carry on. The purchase dialog offers a rewarded video or a purchase,
 * and an earned reward makes the current page save its selected card. The adapter's current
 * fragment and the reward flags are the state these paths share.
 */
package com.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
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

import androidx.appcompat.widget.Toolbar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ui.view.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import unnamed.AdsManager;
import unnamed.AdvertiseDao;
import unnamed.AdvertiseHandler;
import unnamed.ApiConfig;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import unnamed.BillingManager;
import unnamed.CardAdvertiseAdapter;
import unnamed.CatalogCategory;
import androidx.core.content.ContextCompat;
import unnamed.CountDownTimer2;
import com.bumptech.glide.load.DataSource;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.GlideImageLoader;
import com.bumptech.glide.request.RequestListener;
import unnamed.ImageLoader;
import com.bumptech.glide.request.target.Target;
import unnamed.JsonListData;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Priority;
import unnamed.NetworkUtils;
import unnamed.RewardedAdHandler;
import unnamed.SampleImageListFragment2;
import unnamed.SessionManager;
import unnamed.SyncDao;

/**
 * The rewarded-video callbacks below are how this activity learns the outcome of a video asked for
 * from the purchase dialog; onCreate registers this instance with the RewardedAdHandler singleton.
 */
public class BusinessCardMainActivity extends AppCompatActivity implements RewardedAdHandler.RewardedAdCallback,View.OnClickListener,RewardedVideoAdListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ImageView moreAppButton,backButton;
    private YoYo.YoYoString pulseAnimation;
    private RelativeLayout advertiseLayout,buttonsLayout;
    private FrameLayout bannerAdView;
    private FloatingActionButton collectionButton;

    private Runnable advertiseRunnable;
    private MyViewPager viewPager,advertisePager;
    private CirclePageIndicator advertiseIndicator;

    private AdvertiseDao adHelper;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    private TransitionDrawable toolbarTransition;

    /**
     * True while the app bar is fully collapsed. Only the offset listener flips it, so the show
     * and hide methods run once per change rather than on every scroll offset.
     */
    boolean toolbarVisible = false;
    private SyncDao catalogRepository;
    private ArrayList<CatalogCategory> catalogs = new ArrayList<>();
    private ArrayList<Fragment> cardPages = new ArrayList<>();
    CardPagerAdapter cardPagerAdapter;
    private AlertDialog purchaseDialog;

    private InterstitialAd interstitialAd;
    private CountDownTimer2 rewardTimer;
    /**
     * Stays -1 when the intent has no "catalog_id" extra; then selectCatalogPosition moves nothing
     * unless some catalog really has id -1.
     */
    private int catalogId = -1;

    /**
     * Set by onRewarded and cleared when a video opens, so only a reward earned during the current
     * showing counts at close.
     */
    private boolean rewardEarned = false;
    /**
     * True when the user tapped the video button before an ad was loaded; the load and fail
     * callbacks act only while it is set, and opening a video clears it.
     */
    private boolean rewardRequested = false;
    /**
     * Read when the interstitial closes: if set, it is cleared and the card is saved as after a
     * reward instead of taking the plain edit path.
     */
    private boolean rewardFallbackPending = false;

    private ProgressBar rewardRetryProgress;
    private BillingManager rewardedVideoManager;

    /**
     * Target page of the advertisement strip, recomputed on each tick from the page on screen.
     */
    private int advertiseIndex = 0;
    final Handler handler = new Handler();
    /**
     * 0 until the first tick is posted, then 1, so startAdvertiseTimer posts the initial tick only
     * once.
     */
    private int advertiseTimerStarted = 0;
    private boolean initialized = false;
    private String appName = "CardMaker";
    /**
     * Read from string resources at the start of onCreate.
     */
    private String adFreePurchaseId = "",monthlyPurchaseId="",sixMonthlyPurchaseId="",twelveMonthlyPurchaseId="";

    private AdvertiseHandler bannerAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure in setup is only printed, so fields set after the failing step stay null for
        // the rest of the activity's life.
        try {
            adFreePurchaseId = getString(R.string.PURCHASE_ID_AD_FREE);
            monthlyPurchaseId = getString(R.string.MONTHLY_PURCHASE_ID);
            sixMonthlyPurchaseId = getString(R.string.SIX_MONTHLY_PURCHASE_ID);
            twelveMonthlyPurchaseId = getString(R.string.TWELVE_MONTHLY_PURCHASE_ID);


            imageLoader = new GlideImageLoader(this);
            adHelper = new AdvertiseDao(this);
            bannerAdManager = new AdvertiseHandler(this);
            // Registered before the layout is set, so rewarded events reach this instance even if
            // a later step fails.
            RewardedAdHandler.getInstance().setCallback(this);
            setContentView(R.layout.activity_main);

            catalogRepository = new SyncDao(this);
            catalogId = getIntent().getIntExtra("catalog_id",-1);
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

            viewPager = (MyViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            advertisePager = (MyViewPager) findViewById(R.id.pagerAdvertise);
            advertiseIndicator = (CirclePageIndicator) findViewById(R.id.advertiseIndicator);
            moreAppButton = (ImageView) findViewById(R.id.btnMoreApp);
            backButton = (ImageView) findViewById(R.id.btnBack);

            buttonsLayout = (RelativeLayout) findViewById(R.id.layBtns);
            advertiseLayout = (RelativeLayout) findViewById(R.id.layAdvertisePager);
            collectionButton = (FloatingActionButton) findViewById(R.id.btnMyCollection);
            bannerAdView = (FrameLayout) findViewById(R.id.bannerAdView);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The cast needs the toolbar background in the layout to be a TransitionDrawable;
            // showToolbarContent and hideToolbarContent run it forward and back.
            toolbarTransition = (TransitionDrawable) toolbar.getBackground();

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                        int lastOffset = -1;
                        @Override
                        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            // Collapsed means the offset has used the whole scroll range, e.g.
                            // range 300 and offset -300; any smaller offset counts as expanded.
                            if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {//Collapsed
                                if (!toolbarVisible) {
                                    showToolbarContent();
                                    toolbarVisible = true;
                                }
                            }else{
                                if(toolbarVisible){
                                    hideToolbarContent();
                                    toolbarVisible = false;
                                }
                            }
                        }
                    });

            collectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent fragmentIntent = new Intent(BusinessCardMainActivity.this,BaseFragmentActivity.class);
                    fragmentIntent.putExtra("EXTRA_FRAGMENT_SIGNUP", 7);
                    startActivity(fragmentIntent);
                }
            });


            // The ad-free purchase skips every ad: no banner, no reward timer, no interstitial and
            // no rewarded preload.
            if(!SessionManager.getInstance().isAdFreePurchased()) {
                loadBannerAd();
                createRewardTimer();
                setupInterstitialAd();

                // Preloads the rewarded video only if the shared handler has none ready, so a
                // video loaded earlier is reused.
                if (!RewardedAdHandler.getInstance().isLoaded()) {
                     RewardedAdHandler.getInstance().loadAd();
                }
            }

            catalogs.clear();

            Boolean isFeatureRequired =  Boolean.parseBoolean(getString(R.string.is_featured_category_required));
            // The catalog list must be filled before setupCardPages, since the pages and the
            // adapter's count and titles all come from it.
            catalogs.addAll(buildCatalogList());

            setupCardPages(viewPager);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Log.e("BusinessMainActivity", "TAB Change...");
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Lets neighbouring advertisement pages draw outside the pager's own bounds.
            advertisePager.setClipChildren(false);
            if(!SessionManager.getInstance().isAdFreePurchased()) {
                setupAdvertisePager();
            }
            moreAppButton.setOnClickListener(this);
            backButton.setOnClickListener(this);

            try {
                pulseAnimation = YoYo.with(Techniques.Pulse).duration(700).repeat(YoYo.INFINITE).playOn(moreAppButton);
            }catch (Throwable e){
                e.printStackTrace();
            }

            // Runs after the pages exist, because it selects a pager position by catalog index.
            selectCatalogPosition();

            Log.e("BusinessMainActivity", "*******************Check inventory to get purchase detail**************");

            appName = getString(R.string.app_name);

        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    /**
     * Scans catalogs in order and moves both the tab strip and the pager to the first one whose id
     * equals catalogId; with no match the pager stays on page 0.
     */
    private void selectCatalogPosition(){
        for(int iCtr =0 ;iCtr<catalogs.size();iCtr++){
            if(catalogs.get(iCtr).getCatalogId() == catalogId){
                tabLayout.setScrollPosition(iCtr, 0f, true);
                viewPager.setCurrentItem(iCtr);
                Log.i("BusinessMainActivity","Match !!!");
                break;
            }
            Log.i("BusinessMainActivity","Not Match !!!");
        }
    }

    @Override
    public void onResume() {
        try {
            Log.i("BusinessMainActivity", "onResume Call.");
            resumeRewardTimer();
            RewardedAdHandler.getInstance().resume();
            if(SessionManager.getInstance().isAdFreePurchased()){
                hideAds();
            }
            // The strip only turns while the app bar is expanded; removing before posting keeps a
            // single pending tick, five seconds after resuming.
            if(!toolbarVisible) {
                if (handler != null && advertiseRunnable != null) {
                    handler.removeCallbacks(advertiseRunnable);
                    handler.postDelayed(advertiseRunnable, 5000);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            Log.i("BusinessMainActivity", "onPause Call.");
            // Pairs with resumeRewardTimer in onResume, and removing the runnable stops the strip
            // while the activity is not in front.
            pauseRewardTimer();
            RewardedAdHandler.getInstance().pause();
            if(SessionManager.getInstance().isAdFreePurchased()){
                hideAds();
            }
            if (handler != null && advertiseRunnable != null) {
                handler.removeCallbacks(advertiseRunnable);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Runs when the app bar collapses: shows the toolbar buttons, switches the background and
     * stops the advertisement strip, which is scrolled out of view.
     */
    private void showToolbarContent(){
        try {
            Log.e("BusinessMainActivity", "showToolBarContent");
            buttonsLayout.setVisibility(View.VISIBLE);

            if (SessionManager.getInstance().isAdFreePurchased()) {
                // With the ad-free purchase the background is replaced by the gradient outright
                // instead of running the transition.
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.app_gradient_square));
            } else {
                if (toolbarTransition != null) {
                    toolbarTransition.startTransition(500);
                }
            }


            if (handler != null && advertiseRunnable != null) {
                handler.removeCallbacks(advertiseRunnable);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when the app bar expands again: reverses the background transition and restarts the
     * strip with its first tick five seconds later.
     */
    private void hideToolbarContent(){
        try {
            Log.e("BusinessMainActivity", "hideToolBardContent");
            if (toolbarTransition != null) {
                toolbarTransition.reverseTransition(500);
            }
            if (handler != null && advertiseRunnable != null) {
                handler.removeCallbacks(advertiseRunnable);
                handler.postDelayed(advertiseRunnable, 5000);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void loadBannerAd(){
        if(bannerAdManager!=null) {
            bannerAdManager.loadBannerAd(bannerAdView, this, getString(R.string.banner_ad1),true,true,null);
        }
    }

    /**
     * Hides the banner and the advertisement strip; the more-apps button is made invisible rather
     * than gone, so it keeps its place in the layout.
     */
    private void hideAds(){
        if(bannerAdView!=null){
            bannerAdView.setVisibility(View.GONE);
        }
        advertiseLayout.setVisibility(View.GONE);
        moreAppButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the interstitial with the application context and starts loading it; the listener set
     * after it drives what happens once the ad closes.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("BusinessMainActivity","mInterstitialAd - onAdClosed()");

                // Loads the next interstitial right away so a later card tap can find one ready.
                loadInterstitialAd();

                if(rewardFallbackPending) {
                    Log.i("BusinessMainActivity","Rewarded video FAIL to LOAD & Reward Interstitial SHOW successfully make free template");
                    rewardFallbackPending = false;
                    openEditCardAfterReward();
                }else {
                    // The normal end of the ad path: the current page goes on with the card it was
                    // opening.
                    gotoEditCard();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("BusinessMainActivity","mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("BusinessMainActivity","mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // The loading dialog from showInterstitialThenEdit stays up until the ad actually
                // opens.
                BusinessCardMainActivity.this.dismissProgress();
                Log.i("BusinessMainActivity","mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("BusinessMainActivity","mInterstitialAd - onAdLoaded()");
            }
        });
    }

    /**
     * Skips a new request while one is loading, and needs bannerAdManager to build the request.
     */
    private void loadInterstitialAd(){
        if(interstitialAd!=null) {
            if (interstitialAd != null && !interstitialAd.isLoading()) {
                if(bannerAdManager!=null){
                    interstitialAd.loadAd(bannerAdManager.createAdRequest());
                }
            }
        }
    }

    /**
     * Three cases: ad-free goes straight to the card; a loaded interstitial shows the loading
     * dialog and starts the timer, and the card is opened later from onAdClosed; otherwise a new
     * load is asked for and the card opens now without an ad.
     */
    public void showInterstitialThenEdit() {
        if(SessionManager.getInstance().isAdFreePurchased()){
            gotoEditCard();
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showLoadingDialog(R.string.loading_ad);
            startRewardTimer();
        } else {
            loadInterstitialAd();
            Log.e("BusinessMainActivity", "mInterstitialAd not loaded yet");
            gotoEditCard();
        }
    }

    private void createRewardTimer(){
        // When the timer finishes it shows the interstitial; if none was created it only removes
        // the loading dialog so the screen is not left blocked.
        rewardTimer = new CountDownTimer2(2000, 1000,true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("BusinessMainActivity", "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {

                if(interstitialAd!=null){
                    Log.i("BusinessMainActivity", "run: mInterstitialAd");
                    interstitialAd.show();
                }else{
                    dismissProgress();
                }
            }
        };
    }


    /**
     * Used by showInterstitialThenEdit; onPause and onResume pause and resume the same timer with
     * the activity.
     */
    private void startRewardTimer(){
        if(rewardTimer!=null){
            rewardTimer.start();
        }
    }

    private void pauseRewardTimer(){
        if(rewardTimer!=null){
            rewardTimer.pause();
        }
    }

    private void resumeRewardTimer(){
        if(rewardTimer!=null){
            rewardTimer.resume();
        }
    }

    /**
     * The cast holds because setupCardPages adds only SampleImageListFragment2 pages; with no
     * primary page set yet, nothing happens.
     */
    private void gotoEditCard() {
        Log.i("BusinessMainActivity", "gotoEditCard");
        if(cardPagerAdapter!=null){
            SampleImageListFragment2 fragment = (SampleImageListFragment2) cardPagerAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.onCancel2();
            }
        }
    }


    /**
     * Returns a new list, empty when there is no repository, which leaves the pager with no pages.
     */
    private ArrayList<CatalogCategory> buildCatalogList(){
        ArrayList<CatalogCategory> tempCatalog = new ArrayList<>();
        if(catalogRepository!=null){
            tempCatalog.clear();
            tempCatalog.addAll(catalogRepository.getCategories());
        }
        return tempCatalog;
    }
    /**
     * Pages come from cardPages but count and titles come from catalogs, so both lists must stay
     * the same length; setupCardPages builds one page per catalog.
     */
    class CardPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds each live fragment by position: filled on instantiate and cleared on destroy.
         */
        SparseArray<Fragment> fragmentCache = new SparseArray<>();
        /**
         * The page the pager last made primary; null until the pager first calls setPrimaryItem.
         */
        private Fragment currentFragment;

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return cardPages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment the FragmentManager already holds for this
            // position instead of calling getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position).getName();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the visible page so the ad and reward paths act on the card the user sees.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * The adapter is attached first and told of the full page list after the loop fills cardPages.
     */
    private void setupCardPages(MyViewPager viewPager) {
        try {
            cardPagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(cardPagerAdapter);
            cardPages.clear();

            Boolean isFeatureRequired =  Boolean.parseBoolean(getString(R.string.is_featured_category_required));
            
            for (int iCtr = 0; iCtr < catalogs.size(); iCtr++) {

                // An offline catalog gets only the image list from its stored JSON, copied into a
                // fresh JsonListData and serialized again; other catalogs get "{}" as their
                // initial data.
                if(catalogs.get(iCtr).getIs_offline() == 1){
                    JsonListData listData = new JsonListData();
                    Gson gson = new Gson();
                    JsonListData listJon = gson.fromJson(catalogs.get(iCtr).getOffline_json(),JsonListData.class);
                    listData.setImageList(listJon.getImageList());
                    String jsonToSend = gson.toJson(listData);
                    cardPages.add(SampleImageListFragment2.newInstance(jsonToSend, ApiConfig.defaultLayoutType, catalogs.get(iCtr).getCatalogId(),0));
                }else {
                    cardPages.add(SampleImageListFragment2.newInstance("{}", ApiConfig.defaultLayoutType, catalogs.get(iCtr).getCatalogId(),0));
                }
            }
            cardPagerAdapter.notifyDataSetChanged(); // total change in adapter.
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {

        // The same listener serves both buttons, told apart by view id.
        switch(v.getId()){
            case R.id.btnMoreApp:
                Log.i("BusinessMainActivity", "onClick: btnMoreApp");
                AdsManager.getInstance().openMainActivity(this);
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
        }

    }



    /**
     * Returns at once if the runnable already exists, so only one rotation loop ever runs; with
     * the ad-free purchase it hides the ads instead.
     */
    private void startAdvertiseTimer(){
        try {
            if(!SessionManager.getInstance().isAdFreePurchased()) {
                if (handler != null && advertiseRunnable != null) {
                    Log.e("BusinessMainActivity", "return initAdvertiseTimer");
                    return;
                }
                advertiseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Steps one past the page on screen and wraps to page 0 past the last
                        // page. With 3 ads, from page 2 the next tick shows page 0.
                        advertiseIndex = advertisePager.getCurrentItem() + 1;
                        if (advertiseIndex >= advertisePager.getAdapter().getCount()) {
                            advertiseIndex = 0;
                        }
                        advertisePager.setCurrentItem(advertiseIndex, true);

                        // Posts itself again, so the strip keeps turning every five seconds until
                        // the callbacks are removed.
                        handler.postDelayed(this, 5000);
                    }
                };

                if (advertiseTimerStarted == 0) {
                    handler.postDelayed(advertiseRunnable, 5000);
                    advertiseTimerStarted = 1;
                }
            }else{
                hideAds();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Works on a copy of the advertisement list; with none, the strip is hidden and no timer
     * starts.
     */
    private void setupAdvertisePager(){
        ArrayList advertises = new ArrayList<>(AdsManager.getInstance().getAdvertise());
        if(advertises.size()>0) {
            CardAdvertiseAdapter advertiseAdapter = new CardAdvertiseAdapter(this, advertises,new GlideImageLoader(this));
            advertisePager.setAdapter(advertiseAdapter);

            Log.i("BusinessMainActivity", "Total count : " + advertisePager.getChildCount());

            startAdvertiseTimer();

            // The indicator is attached after the adapter so it knows the page count.
            advertiseIndicator.setViewPager(advertisePager);
            advertiseIndicator.setStrokeColor(ContextCompat.getColor(this,R.color.color_app_divider));
            advertiseIndicator.setFillColor(ContextCompat.getColor(this, R.color.colorAccent));
        }else{
            hideAdvertise();
        }
    }
    private void hideAdvertise(){
        advertiseLayout.setVisibility(View.GONE);
    }

    /**
     * Only dismisses; the dialog object is kept and shown again by showLoadingDialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is built once, so msgId only sets the text on the first call; later calls reshow
     * it with the first message.
     */
    public void showLoadingDialog(int msgId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(msgId));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }


    @Override
    public void onDestroy() {
        // Closes the purchase dialog so its window does not outlive the activity.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        if(rewardedVideoManager!=null){
            rewardedVideoManager.destroy();
        }
        // Stops the endless pulse on the more-apps button started in onCreate.
        if (pulseAnimation != null) {
            pulseAnimation.stop();
            pulseAnimation = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("BusinessMainActivity", "onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
        // Only records the reward; the card is saved when the video closes.
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("BusinessMainActivity", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("BusinessMainActivity", "onRewardedVideoAdClosed");

        // Closing without a reward does nothing, so the purchase dialog stays open for another
        // choice.
        if(rewardEarned){
            Log.i("BusinessMainActivity","Rewarded video Successfully completed.");
            openEditCardAfterReward();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

        Log.i("BusinessMainActivity", "onRewardedVideoAdFailedToLoad");

        // Only tells the user when they asked for the video; a background preload that fails stays
        // silent.
        if(rewardRequested) {
            if(rewardRetryProgress!=null){
                rewardRetryProgress.setVisibility(View.GONE);
            }
            Toast.makeText(BusinessCardMainActivity.this, "Failed to load video. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i("BusinessMainActivity", "onRewardedVideoCompleted");

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("BusinessMainActivity", "onRewardedVideoAdLoaded");
        // A video the user asked for is shown as soon as it loads, and its spinner is hidden
        // first.
        if(rewardRequested) {
            if(rewardRetryProgress!=null){
                rewardRetryProgress.setVisibility(View.GONE);
            }
            RewardedAdHandler.getInstance().showAd(this);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("BusinessMainActivity", "onRewardedVideoAdOpened");
        // Resets both flags so this showing must earn its own reward and a later load is not shown
        // by itself.
        rewardEarned = false;
        rewardRequested = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("BusinessMainActivity", "onRewardedVideoStarted");
    }

    /**
     * Saves the current page's selected card, then hides the retry spinner and closes the purchase
     * dialog; nothing happens unless the current page is a SampleImageListFragment2.
     */
    private void openEditCardAfterReward(){
        if(cardPagerAdapter!=null){
            Fragment fragment = cardPagerAdapter.getCurrentFragment();
            if (fragment != null  && fragment instanceof SampleImageListFragment2) {
                ((SampleImageListFragment2) fragment).saveSelectedCard();
                if(rewardRetryProgress!=null){
                    rewardRetryProgress.setVisibility(View.GONE);
                }
                if(purchaseDialog!=null){
                    purchaseDialog.dismiss();
                }
            }
        }
    }

    public void showPurchaseDialog(String featureImageURL){
        //Show dialog here....
        try {
            // At most one purchase dialog at a time; each new one is inflated fresh and replaces
            // the retry-spinner reference.
            if(purchaseDialog!=null && purchaseDialog.isShowing()){
                return;
            }
            View dialogView = LayoutInflater.from(BusinessCardMainActivity.this).inflate(R.layout.dialog_purchase, null);
            RelativeLayout btnVideoReward = (RelativeLayout) dialogView.findViewById(R.id.btnWatchVideo);
            LinearLayout btnPurchase = (LinearLayout) dialogView.findViewById(R.id.btnPurchase);
            ImageView btnClose = (ImageView) dialogView.findViewById(R.id.btnClose);
            final ProgressBar bannerProgress = (ProgressBar) dialogView.findViewById(R.id.bannerProgressBar);
            rewardRetryProgress = (ProgressBar) dialogView.findViewById(R.id.progressRewardRetry);
            final ImageView wallpaper = (ImageView) dialogView.findViewById(R.id.imgWallpaper);

            TextView txtTerms = (TextView) dialogView.findViewById(R.id.txtTerms);

            final String termsCond =   getString(R.string.terms_n_cond_for_sample);
            SpannableString spannable = new SpannableString(termsCond);
            // Colours the range from the index of "*Note:" to 6 red, e.g. 0 to 6 when the text
            // begins with "*Note:"; if setSpan rejects the range, the catch sets the plain text.
            if(spannable.length()>0) {
                try {
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), termsCond.indexOf("*Note:"), 6, 0);
                    txtTerms.setText(spannable);
                }catch (Exception e){
                    txtTerms.setText(termsCond);
                    e.printStackTrace();
                }
            }else {
                txtTerms.setText(termsCond);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(BusinessCardMainActivity.this);
            builder.setView(dialogView);
            purchaseDialog = builder.create();
            purchaseDialog.show();

            if(purchaseDialog.getWindow()!=null) {
                purchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // The user must leave through the close button or one of the two actions.
            purchaseDialog.setCanceledOnTouchOutside(false);

            // The banner image only loads for a non-empty URL; either outcome hides the spinner,
            // and returning false leaves Glide to update the target as usual.
            if(featureImageURL!=null && !featureImageURL.isEmpty()) {
                try{
                    bannerProgress.setVisibility(View.VISIBLE);
                    imageLoader.loadIntoWithOptions(wallpaper, featureImageURL, new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            bannerProgress.setVisibility(View.GONE);
                            // A failed load shows the placeholder image instead of an empty frame.
                            wallpaper.setImageResource(R.drawable.app_img_loader);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            bannerProgress.setVisibility(View.GONE);
                            return false;
                        }
                    }, Priority.IMMEDIATE);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseDialog.dismiss();
                }
            });

            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("BusinessMainActivity", "Launch purchase flow");
                    if(cardPagerAdapter!=null){
                        Fragment fragment = cardPagerAdapter.getCurrentFragment();
                        // Purchase is handed to the current page; the dialog closes only if that
                        // page is a SampleImageListFragment2.
                        if (fragment != null && fragment instanceof SampleImageListFragment2) {
                            ((SampleImageListFragment2) fragment).openSignupActivity();
                            purchaseDialog.dismiss();
                        }
                    }
                }
            });

            btnVideoReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the video is not tried and a snackbar says why.
                    if(!NetworkUtils.isOnline()){
                        Snackbar.make(btnClose,"No internet connection.",Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        // A ready video is shown at once; otherwise rewardRequested and the
                        // spinner wait for onRewardedVideoAdLoaded, which shows it, or for the
                        // fail callback, which reports it.
                        if (RewardedAdHandler.getInstance().isLoaded()) { // Then get the ad
                            Log.i("BusinessMainActivity"," showRewardedAd");
                            RewardedAdHandler.getInstance().showAd(BusinessCardMainActivity.this);
                        }else{
                            rewardRequested = true;
                            if(rewardRetryProgress!=null) {
                                rewardRetryProgress.setVisibility(View.VISIBLE);
                            }
                            if (!RewardedAdHandler.getInstance().isLoaded()) {
                                RewardedAdHandler.getInstance().loadAd();
                           }
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

}
