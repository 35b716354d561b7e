/*
 * Runs the app's home screen: a three-tab pager of featured samples, categories and the user's
 * designs, sitting under a collapsing header with a self-scrolling promo pager. For users without
 * the ad-free flag in SessionManager, it loads a banner, shows an interstitial after a two-second
 * countdown when a card is opened, and offers a rewarded video in a purchase dialog that unlocks a
 * sample template. Billing runs in the background: once ready, it looks up the products' prices,
 * and purchase updates set or clear the flag that the screen reads on later launches and resumes.
 * Shared state ties the parts together: the handler and advertiseRunnable pair drive the promo
 * auto-scroll, and pagerAdapter's current fragment decides what ad and reward callbacks act on.
 */
package com.ui.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.DialogInterface;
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

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ui.view.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdsManager;
import unnamed.AdvertiseDao;
import unnamed.AdvertiseHandler;
import androidx.appcompat.app.AlertDialog;
import unnamed.AppUtils2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import unnamed.BillingManager;
import unnamed.CardAdvertiseAdapter;
import unnamed.CategoryListFragment;
import androidx.core.content.ContextCompat;
import unnamed.CountDownTimer2;
import com.bumptech.glide.load.DataSource;
import unnamed.DeviceUtils;
import unnamed.FontConfigManager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.GlideImageLoader;
import com.bumptech.glide.request.RequestListener;
import unnamed.ImageLoader;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Priority;
import unnamed.MyCardsFragment;
import unnamed.MyDesignFragment;
import unnamed.NetworkUtils;
import com.android.billingclient.api.Purchase;
import com.codemybrainsout.ratingdialog.RatingDialog;
import unnamed.RewardedAdHandler;
import unnamed.SampleImageListFragment;
import unnamed.SessionManager;
import unnamed.ShapeConfigManager;
import com.android.billingclient.api.SkuDetails;
import unnamed.SkuDetailsListener;

/**
 * Acts as its own callback target for three roles: the shared rewarded-ad handler, the two header
 * buttons, and the rewarded-video event stream that sets and reads rewardEarned and
 * rewardLoadPending.
 */
public class NEWBusinessCardMainActivity extends AppCompatActivity implements RewardedAdHandler.RewardedAdCallback, View.OnClickListener, RewardedVideoAdListener {

    public static final String TAG = NEWBusinessCardMainActivity.class.getName();
    private TabLayout tabLayout;
    private MyViewPager mainPager;
    private MyViewPager advertisePager;
    private CirclePageIndicator advertiseIndicator;
    private ImageView moreAppButton;
    private YoYo.YoYoString pulseAnimation;
    private ImageView settingButton;
    private RelativeLayout toolbarButtons;
    private RelativeLayout advertiseContainer;
    private FrameLayout bannerAdContainer;
    private TextView appTitle;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /**
     * The toolbar's background from the layout, cast so it can cross-fade. It fades forward when
     * the header fully collapses and back when it expands; null-checked everywhere because ad-free
     * users get a plain gradient instead.
     */
    private TransitionDrawable toolbarTransition;
    /**
     * True only while the app bar is fully collapsed. The offset listener uses it to fire show or
     * hide once per state change, and onResume uses it to skip restarting the promo auto-scroll
     * while the promo pager is scrolled out of view.
     */
    boolean toolbarVisible = false;
    private ImageLoader cardLoader;
    /**
     * Set by onRewarded, cleared when a video opens, and read when it closes, so a template
     * unlocks only if this particular viewing paid out.
     */
    private boolean rewardEarned = false;
    /**
     * Marks that the user tapped "watch video" before an ad was ready. The load callbacks then
     * either show the ad at once or report the failure; without the flag, background loads would
     * pop up ads unasked.
     */
    private boolean rewardLoadPending = false;
    private Gson gson;
    /**
     * Two-second delay between tapping a card and showing the interstitial, during which a
     * non-cancelable spinner is displayed.
     */
    private CountDownTimer2 adCountDownTimer;
    private AdvertiseDao promoHelper;
    private InterstitialAd interstitialAd;
    private AdvertiseHandler adHelper;
    /**
     * When true at interstitial close, the close unlocks the rewarded template instead of opening
     * the editor for the current tab.
     */
    private boolean interstitialRewardPending = false;
    private AlertDialog purchaseDialog;
    /**
     * Next page index for the promo auto-scroll; wraps to zero past the adapter's last page.
     */
    private int advertiseIndex = 0;
    private ProgressBar rewardProgressBar;
    NEWBusinessCardMainActivity.SectionsAdapter pagerAdapter;
    private ProgressDialog progressDialog;
    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity. The auto-scroll runnable is posted and removed on it.
     */
    final Handler handler = new Handler();
    /**
     * Self-reposting promo scroller. It stays null when no promos exist, and every post or remove
     * site checks it first, so an empty promo list disables all scrolling.
     */
    private Runnable advertiseRunnable;
    /**
     * 0 until the first auto-scroll post, then 1, so setup never queues the first tick twice.
     */
    private int advertiseTimerStarted = 0;
    /**
     * Armed by one back press for two seconds; a second press inside that window exits.
     */
    private boolean exitPending = false;
    /**
     * Used as the Crashlytics log tag; replaced by the app_name string near the end of onCreate.
     */
    private String appName = "CardMaker";
    /**
     * Product ids and purchase-mode strings stay empty until onCreate reads them from resources.
     * The billing listener and queryInventory compare against them, so they must be filled before
     * initBilling runs.
     */
    private String adFreeProductId = "";
    private String monthlyProductId = "";
    private String sixMonthProductId = "";
    private String twelveMonthProductId = "";
    private String purchaseType = "";
    private String inAppType = "";
    private String subsType = "";
    private BillingManager billingManager;
    /**
     * Comes from the launching intent. When true, the design tab is created with this flag as an
     * argument and selected on start.
     */
    private boolean openedFromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first, before any billing work, because purchase matching and SKU queries compare
        // against these values.
        adFreeProductId = getString(R.string.PURCHASE_ID_AD_FREE);
        monthlyProductId = getString(R.string.MONTHLY_PURCHASE_ID);
        sixMonthProductId = getString(R.string.SIX_MONTHLY_PURCHASE_ID);
        twelveMonthProductId = getString(R.string.TWELVE_MONTHLY_PURCHASE_ID);
        purchaseType = getString(R.string.PURCHASE_TYPE);
        inAppType = getString(R.string.INAPP);
        subsType = getString(R.string.SUBS);

        // Shows the ad consent prompt. Picking the ad-free option opens BaseFragmentActivity with
        // fragment selector 4.
        AdvertiseHandler.requestConsent(this, new AdvertiseHandler.ConsentCallback() {
            @Override
            public void onAdFreeSelected() {
                Log.i(TAG, "User Clicked For Ad Free Version");
                Intent intentEditor = new Intent(NEWBusinessCardMainActivity.this, BaseFragmentActivity.class);
                intentEditor.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
                startActivity(intentEditor);
            }
        });

        // Registers this activity with the singleton rewarded handler so its load and reward
        // events arrive here.
        RewardedAdHandler.getInstance().setCallback(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extra defaults to false, which gives the normal tab layout opened on the
            // first tab.
            openedFromNotification = intent.getBooleanExtra("notification_id", false);
            Log.i(TAG, "onCreate: notification id" + openedFromNotification);
        }

        // All setup runs inside one catch-all. A failure at any step skips every later step, such
        // as the pager, promos or billing, but leaves the activity running.
        try {
            cardLoader = new GlideImageLoader(this);
            promoHelper = new AdvertiseDao(this);
            adHelper = new AdvertiseHandler(this);
            gson = new Gson();
        /* ---------- set Content View----------------- */
            setContentView(R.layout.activity_main_new);
            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
            appBarLayout = findViewById(R.id.appBarLayout);
            mainPager = findViewById(R.id.viewpager);
            tabLayout = findViewById(R.id.tabs);
            // Links tabs to the pager now; the tab labels appear once setupViewPager attaches the
            // adapter, through getPageTitle.
            tabLayout.setupWithViewPager(mainPager);

            advertisePager = findViewById(R.id.pagerAdvertise);
            advertiseIndicator = findViewById(R.id.advertiseIndicator);
            moreAppButton = findViewById(R.id.btnMoreApp);
            settingButton = findViewById(R.id.btnSetting);
            toolbarButtons = findViewById(R.id.layBtns);
            advertiseContainer = findViewById(R.id.layAdvertisePager);
            appTitle = findViewById(R.id.txtAppTitle);
            bannerAdContainer = findViewById(R.id.bannerAdView);

            toolbar = findViewById(R.id.toolbar);
            // Assumes the layout gives the toolbar a TransitionDrawable background. Any other
            // drawable throws here, and the outer catch then skips the rest of onCreate.
            toolbarTransition = (TransitionDrawable) toolbar.getBackground();

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                int lastOffset = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset runs from 0 when fully expanded to minus the scroll range
                    // when fully collapsed. With a 300 px range, an offset of -300 counts as
                    // collapsed and -299 already counts as expanded.
                    if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                        // The flag check keeps the fade and the timer reset from repeating on
                        // every scroll pixel.
                        if (!toolbarVisible) {
                            showToolbarContent();
                            toolbarVisible = true;
                        }
                    } else {
                        if (toolbarVisible) {
                            hideToolbarContent();
                            toolbarVisible = false;
                        }
                    }
                }
            });

            // The purchase flag is checked once at creation. Ads for a user already marked ad-free
            // are never requested; a purchase confirmed later is handled by hiding the views in
            // onResume and onPause.
            if (!SessionManager.getInstance().isAdFreePurchased()) {
                loadBannerAd();
                initCountDownTimer();
                initInterstitialAd();

                // Avoids discarding an already loaded rewarded video by requesting a new one.
                if (!RewardedAdHandler.getInstance().isLoaded()) {
                    RewardedAdHandler.getInstance().loadAd();
                }
            }


            setupViewPager(mainPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int currentTabIndex = tab.getPosition();
                    Log.i(TAG, "TAB Change..." + currentTabIndex);
                    NEWBusinessCardMainActivity context = NEWBusinessCardMainActivity.this;
                    // Hides the soft keyboard on every tab except index 1, the categories tab; the
                    // context check avoids touching a finishing activity.
                    if (tab.getPosition() != 1) {
                        if (AppUtils2.isContextAlive(context)) {
                            DeviceUtils.hideKeyboard(context);
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            // Lets neighbouring promo pages draw outside the pager's bounds so their edges show
            // beside the current page.
            advertisePager.setClipChildren(false);

            if (!SessionManager.getInstance().isAdFreePurchased()) {
                setupAdvertise();
            }

            moreAppButton.setOnClickListener(this);
            settingButton.setOnClickListener(this);

            try {
                // Endless 700 ms pulse on the more-apps button. The handle is kept so onDestroy
                // can stop it; the catch only guards the animation library.
                pulseAnimation = YoYo.with(Techniques.Pulse)
                        .duration(700)
                        .repeat(YoYo.INFINITE)
                        .playOn(moreAppButton);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Log.e(TAG, "*******************Check inventory to get purchase detail**************");

            appName = getString(R.string.app_name);
            // Billing starts last, after the product ids are set and the views exist, because its
            // error paths anchor snackbars on settingButton.
            initBilling();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i(TAG, "onResume Call.");

            // Continues any interstitial countdown that onPause froze, so a card tapped just
            // before leaving still gets its ad on return.
            resumeCountDownTimer();
            RewardedAdHandler.getInstance().resume();

            // Covers a purchase granted while the screen was away: the banner, promo header and
            // more-apps button disappear without recreating the activity.
            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideAdViews();
            }

            // Restarts auto-scroll only while the header is expanded. Removing first ensures a
            // single pending tick, the next one 5 seconds out.
            if (!toolbarVisible) {
                if (handler != null) {
                    if (advertiseRunnable != null) {
                        handler.removeCallbacks(advertiseRunnable);
                        handler.postDelayed(advertiseRunnable, 5000);
                    }
                }
            }

            // The adapter only knows the fragment ViewPager last marked primary; that fragment
            // gets an extra onResume call only if it is one of the two design-related types.
            if (pagerAdapter != null) {
                Fragment currentFragment = pagerAdapter.getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof MyDesignFragment) {
                        currentFragment.onResume();
                    }
                }

                if (currentFragment != null) {
                    if (currentFragment instanceof MyCardsFragment) {
                        currentFragment.onResume();
                    }
                }

            }


        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.i(TAG, "onPause Call.");
            // Freezes the interstitial countdown so the ad cannot appear while the activity is in
            // the background.
            pauseCountDownTimer();
            RewardedAdHandler.getInstance().pause();

            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideAdViews();
            }
            // Stops auto-scroll so the promo pager doesn't change pages while the screen is
            // hidden; onResume posts it again.
            if (handler != null) {
                if (advertiseRunnable != null) {
                    handler.removeCallbacks(advertiseRunnable);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when the header becomes fully collapsed: shows the toolbar buttons and title, colours
     * the toolbar, and stops promo scrolling because the promo pager is out of view.
     */
    private void showToolbarContent() {
        try {
            Log.e(TAG, "showToolBarContent");
            toolbarButtons.setVisibility(View.VISIBLE);

            // Ad-free users get a fixed gradient set directly; others get the 500 ms cross-fade of
            // the layout's transition drawable.
            if (SessionManager.getInstance().isAdFreePurchased()) {
                toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.app_gradient_square));
            } else {
                if (toolbarTransition != null) {
                    toolbarTransition.startTransition(500);
                }
            }
            appTitle.setVisibility(View.VISIBLE);

            if (handler != null) {
                if (advertiseRunnable != null) {
                    handler.removeCallbacks(advertiseRunnable);
                }
            }

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when the header leaves the collapsed state: fades the toolbar back, hides the title and
     * restarts promo scrolling 5 seconds later.
     */
    private void hideToolbarContent() {
        Log.e(TAG, "hideToolBardContent");
        if (toolbarTransition != null) {
            toolbarTransition.reverseTransition(500);
        }
        appTitle.setVisibility(View.GONE);
        if (handler != null) {
            if (advertiseRunnable != null) {
                handler.removeCallbacks(advertiseRunnable);
                handler.postDelayed(advertiseRunnable, 5000);
            }
        }
    }

    private void loadBannerAd() {
        if (adHelper != null) {
            // Fills bannerAdContainer with the ad unit from the banner_ad1 string through the
            // shared ad helper; skipped if the helper failed to construct.
            adHelper.loadBannerAd(bannerAdContainer, this, getString(R.string.banner_ad1), true, true, null);
        }
    }

    /**
     * Only the banner container is null-checked. The promo container and more-apps button are
     * assumed found, and the lifecycle callers wrap this in catch-alls.
     */
    private void hideAdViews() {
        if (bannerAdContainer != null) {
            bannerAdContainer.setVisibility(View.GONE);
        }

        advertiseContainer.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
        moreAppButton.setVisibility(View.INVISIBLE);
    }

    private void initInterstitialAd() {
        // Built on the application context and loaded at once, so an ad is usually ready by the
        // time a card is tapped.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad1_card_click));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "mInterstitialAd - onAdClosed()");
                // Requests the next ad right away so the following card tap can show one too.
                loadInterstitialAd();

                // Decides what the close leads to: the reward path unlocks a template and clears
                // the flag, and the normal path continues to the editor the tap asked for.
                if (interstitialRewardPending) {
                    Log.i(TAG, "Rewarded video FAIL to LOAD & Reward Interstitial SHOW successfully make free template");
                    interstitialRewardPending = false;
                    unlockRewardedTemplate();
                } else {
                    gotoEditCard();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i(TAG, "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG, "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The interstitial now covers the screen, so the "loading ad" spinner from
                // showItemClickAd is removed here rather than at tap time.
                dismissProgressDialog();
                Log.i(TAG, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            // Skips a new request while one is in flight; a failed load is only logged, and the
            // next close or tap tries again.
            if (!interstitialAd.isLoading()) {
                if (adHelper != null) {
                    interstitialAd.loadAd(adHelper.createAdRequest());
                }
            }
        }
    }

    /**
     * Entry point for opening a card. Ad-free users go straight to the editor. With a loaded ad,
     * the spinner shows, the 2 s timer's onFinish shows the ad, and the ad's close calls
     * gotoEditCard. Without one, a load is started for next time and the editor opens immediately.
     */
    public void showItemClickAd() {
        if (SessionManager.getInstance().isAdFreePurchased()) {
            gotoEditCard();
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                Log.i(TAG, "[showItemClickAd] mInterstitialAd:");
                showProgressDialog(R.string.loading_ad);
                startCountDownTimer();
            } else {
                loadInterstitialAd();
                Log.e(TAG, "mInterstitialAd not loaded yet");
                gotoEditCard();
            }
        }
    }


    private void initCountDownTimer() {
        // Counts down 2000 ms with a tick every 1000 ms; the ticks only log, and all work happens
        // in onFinish.
        adCountDownTimer = new CountDownTimer2(2000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Shows the ad after the delay; its onAdOpened then dismisses the spinner. With no
                // ad object, the spinner is dismissed here so the user isn't stuck behind it.
                if (interstitialAd != null) {
                    Log.i(TAG, "run: mInterstitialAd");
                    interstitialAd.show();
                } else {
                    dismissProgressDialog();
                }
            }
        };
    }

    private void startCountDownTimer() {
        if (adCountDownTimer != null) {
            adCountDownTimer.start();
        }
    }

    private void pauseCountDownTimer() {
        if (adCountDownTimer != null) {
            adCountDownTimer.pause();
        }
    }

    private void resumeCountDownTimer() {
        if (adCountDownTimer != null) {
            adCountDownTimer.resume();
        }
    }

    /**
     * Continues the action that an ad interrupted, chosen by the main pager's page: page 0 calls
     * onCancel2 on the featured fragment, page 2 opens the editor from the design fragment, and
     * page 1 does nothing.
     */
    private void gotoEditCard() {
        Log.i(TAG, "gotoEditCard");
        Log.e(TAG, " Page No : " + mainPager.getCurrentItem());
        final int pageNo = mainPager.getCurrentItem();
        Log.e(TAG, " Page No : " + pageNo);
        if (pagerAdapter != null && mainPager != null) {
            switch (pageNo) {
                case 0:

                    // The cast relies on page index and primary fragment matching; both come from
                    // the fixed tab order in setupViewPager.
                    SampleImageListFragment fragment = (SampleImageListFragment) pagerAdapter.getCurrentFragment();
                    if (fragment != null) {
                        fragment.onCancel2();
                    }
                    break;
                case 1:
                    break;
                case 2:
                    MyDesignFragment designFragment = (MyDesignFragment) pagerAdapter.getCurrentFragment();
                    if (designFragment != null) {
                        designFragment.openEditor();
                    }
                    break;
            }
        } else {
            Log.i(TAG, "adapter getting null.");
        }
    }

    /**
     * Tab order is fixed: 0 FEATURED, 1 CATEGORIES, 2 MY DESIGNS. gotoEditCard, the keyboard rule
     * and the notification jump to page 2 all depend on these positions.
     */
    private void setupViewPager(MyViewPager viewPager) {
        pagerAdapter = new NEWBusinessCardMainActivity.SectionsAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new SampleImageListFragment(), "FEATURED");
        pagerAdapter.addFragment(new CategoryListFragment(), "CATEGORIES");
        if (openedFromNotification) {
            Log.i(TAG, "setupViewPager: Notification False");
            Bundle bundle = new Bundle();
            MyDesignFragment fragment = new MyDesignFragment();
            // Passes the notification flag to the design fragment under the same "notification_id"
            // key the intent used.
            bundle.putBoolean("notification_id", openedFromNotification);
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment, "MY DESIGNS");
        } else {
            Log.i(TAG, "setupViewPager: Notification False");
            pagerAdapter.addFragment(new MyDesignFragment(), "MY DESIGNS");
        }
        viewPager.setAdapter(pagerAdapter);
        // Selected after the adapter is attached so page 2 exists when it is chosen.
        if (openedFromNotification) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the two header buttons: more-apps goes to the shared ads manager, and settings
        // opens BaseFragmentActivity with fragment selector 1. Switching on R.id values requires
        // them to be compile-time constants.
        switch (v.getId()) {
            case R.id.btnMoreApp:
                AdsManager.getInstance().openMainActivity(this);
                break;
            case R.id.btnSetting:
                Intent intent = new Intent(this, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates the auto-scroll runnable at most once; later calls return early when it already
     * exists. Ad-free users get the promo views hidden instead.
     */
    private void initAdvertiseTimer() {
        try {
            if (!SessionManager.getInstance().isAdFreePurchased()) {
                if (handler != null && advertiseRunnable != null) {
                    Log.e(TAG, "return initAdvertiseTimer");
                    return;
                }
                advertiseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Advances one page and wraps. With 3 promos, page 2 becomes index 3,
                        // which is not below the count 3, so it resets to 0.
                        advertiseIndex = advertisePager.getCurrentItem() + 1;
                        if (advertiseIndex >= advertisePager.getAdapter().getCount()) {
                            advertiseIndex = 0;
                        }
                        advertisePager.setCurrentItem(advertiseIndex, true);
                        // Reposts itself every 5 seconds, so the loop runs until some caller
                        // removes it from the handler.
                        handler.postDelayed(this, 5000);
                    }
                };
                // Queues only the first tick; the lifecycle and toolbar methods handle later stops
                // and restarts.
                if (advertiseTimerStarted == 0) {
                    handler.postDelayed(advertiseRunnable, 5000);
                    advertiseTimerStarted = 1;
                }
            } else {
                hideAdViews();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void setupAdvertise() {

        // Copies the shared promo list so the adapter works on its own snapshot.
        ArrayList advertisesList = new ArrayList<>(AdsManager.getInstance().getAdvertise());
        if (advertisesList.size() > 0) {
            CardAdvertiseAdapter adapter = new CardAdvertiseAdapter(NEWBusinessCardMainActivity.this, advertisesList, new GlideImageLoader(this));
            advertisePager.setAdapter(adapter);
            // getChildCount reports the pager's laid-out child views, which differ from the
            // adapter's page count.
            Log.i(TAG, "Total count : " + advertisePager.getChildCount());

            // Started only when promos exist; the empty branch leaves advertiseRunnable null,
            // which turns off every later auto-scroll call.
            initAdvertiseTimer();

            advertiseIndicator.setViewPager(advertisePager);
            advertiseIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.color_app_divider));
            advertiseIndicator.setFillColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            hideAdvertise();
        }
    }

    private void hideAdvertise() {
        advertiseContainer.setVisibility(View.GONE);
    }


    /**
     * Holds fragments and titles in two parallel lists that addFragment always grows together, so
     * a position indexes both. It also records the primary page's fragment for the activity to act
     * on.
     */
    class SectionsAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();
        private Fragment currentFragment;

        public SectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its manager has no fragment stored
            // for that position. After recreation, the fragment on screen can therefore be a
            // restored instance rather than the list entry.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                this.currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Second press inside the two-second window: normal back handling, then System.exit ends
        // the process.
        if (exitPending) {
            super.onBackPressed();
            System.exit(0);
            CategoryListFragment editorFragment = (CategoryListFragment) fragmentManager.findFragmentByTag(CategoryListFragment.class.getName());
            if (editorFragment != null) {
                exitPending = true;
            } else {
                Log.e(TAG, "editorFragment is null");
            }
            return;
        }
        // The counter is read before it is incremented, so the rating dialog shows on old values
        // 0, 3, 6 and so on; values 1 and 2 arm the exit toast instead. Once feedback is recorded,
        // every first press arms the toast.
        int feedbackCounter = SessionManager.getInstance().getFeedbackCounterHome();
        SessionManager.getInstance().setFeedbackCounterHome(feedbackCounter + 1);
        boolean isFeedbackGiven = SessionManager.getInstance().isFeedbackGiven();
        if (feedbackCounter % 3 == 0 && !isFeedbackGiven) {
            showRatingDialog();
        } else {
            // Arms the exit for 2 seconds; the posted runnable disarms it if no second press
            // arrives.
            exitPending = true;
            Toast.makeText(this, "press back again to exit app !", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }


    /**
     * Builds and shows the rating prompt. A rating of 4 or more clears the library's threshold,
     * which opens the store page and records feedback. Lower ratings lead to the feedback form,
     * whose submission sends the text with the last rating and also records feedback, which stops
     * future prompts.
     */
    private void showRatingDialog() {
        Log.e(TAG, "Show Rating Dialog");
        try {
            // A one-element array gives the anonymous listeners a mutable cell, because captured
            // locals must be effectively final. The form listener reads the value the rating
            // listener last stored.
            final float[] rating = {0};

            RatingDialog ratingDialog = new RatingDialog.Builder(NEWBusinessCardMainActivity.this)
                    .icon(ContextCompat.getDrawable(this, R.drawable.app_logo_with_shadow))
                    .threshold((float) 4)
                    .title("How was your experience with us?")
                    .titleTextColor(R.color.black)
                    .positiveButtonText("Not Now")
                    .negativeButtonText("Never")
                    .positiveButtonTextColor(R.color.colorPrimary)
                    .negativeButtonTextColor(R.color.grey_500)
                    .feedbackTextColor(R.color.black)
                    .formTitle("Submit Feedback")
                    .formHint("Tell us where we can improve")
                    .formSubmitText("Submit")
                    .formCancelText("Cancel")
                    .ratingBarColor(R.color.colorPrimary)
                    .playstoreUrl("http://play.google.com/store/apps/details?id=" + getPackageName())
                    .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                        @Override
                        public void onThresholdCleared(RatingDialog dialog, float rating, boolean thanksShown) {
                            AppUtils2.openPlayStore(NEWBusinessCardMainActivity.this, getPackageName());
                            SessionManager.getInstance().setFeedbackGiven(true);
                            dialog.dismiss();
                        }
                    })
                    .onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                        @Override
                        public void onRatingSelected(float ratingValue, boolean thanksShown) {
                            rating[0] = ratingValue;
                            Log.i(TAG, "RatingChanged :" + rating[0]);
                        }
                    })
                    .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedback) {
                            Log.i(TAG, "Rating Given by user :" + rating[0]);
                            AppUtils2.sendEmail(NEWBusinessCardMainActivity.this, "feedback@mail.example", "FeedBack (" + getString(R.string.app_name) + ")", feedback, rating[0]);
                            SessionManager.getInstance().setFeedbackGiven(true);
                        }
                    })
                    .build();
            // The library's builder has no cancel callback: backing out of the dialog is the
            // dialog's own cancel.
            ratingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            // Cancelling the prompt ends the process, the same result as the back
                            // press that opened it would otherwise lead to.
                            System.exit(0);
                        }
                    });

            ratingDialog.show();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing if no dialog was ever created; the interstitial paths call it both on open and
     * on a missing ad.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog(int msg) {
        // Created once and reused. The message is set only at creation, so later calls with a
        // different resource still show the first message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(msg));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Non-cancelable so the user waits out the ad countdown instead of dismissing the
            // spinner and tapping again.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }


    private void initBilling() {
        String paymentKey = getString(R.string.PaymentKey);
        // Wires billing events back into this screen: readiness triggers the price query, and
        // purchase updates and errors adjust the stored ad-free state.
        billingManager = new BillingManager(this, paymentKey, new BillingManager.BillingListener() {
            @Override
            public void onBillingReady() {
                Log.i(TAG, "onBillingClientSetupFinished()");
                queryInventory();
            }

            @Override
            public void onConsumed(String purchaseToken, int responseCode) {
                Log.i(TAG, "onConsumeFinished()" + responseCode);
            }

            @Override
            public void onPurchasesUpdated3(List<Purchase> list) {
                try {
                    // A null or empty list clears the stored purchase and the ad-free flag, so a
                    // later launch loads ads again.
                    if (list != null && list.size() > 0) {
                        Log.i(TAG, "onPurchasesUpdated() => " + list.size());
                        for (Purchase purchase : list) {
                            // Only the first SKU of each purchase is compared. The ad-free product
                            // takes the in-app path, the three plan ids take the subscription
                            // path, and other SKUs are ignored.
                            if (adFreeProductId.equals(purchase.getSkus().get(0))) {
                                Log.i(TAG, "onPurchasesUpdated: User has purchased consumable product.");
                                handlePurchase(purchase, true);
                            } else if (getPurchaseId(1).equals(purchase.getSkus().get(0))) {
                                Log.i(TAG, "onPurchasesUpdated: User has purchased monthly subs product.");
                                handlePurchase(purchase, false);
                            } else if (getPurchaseId(2).equals(purchase.getSkus().get(0))) {
                                Log.i(TAG, "onPurchasesUpdated: User has purchased six monthly subs product.");
                                handlePurchase(purchase, false);
                            } else if (getPurchaseId(3).equals(purchase.getSkus().get(0))) {
                                Log.i(TAG, "onPurchasesUpdated: User has purchased twelve monthly product.");
                                handlePurchase(purchase, false);
                            }
                        }
                    } else {
                        handleNoPurchase();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(int responseCode, String message) {
                switch (responseCode) {
                    case 1: // user canceled
                        // do nothing
                        break;
                    case 7: // item already owned
                        // An "already owned" error means the store holds the product, so access is
                        // granted according to the configured purchase mode.
                        refreshPurchaseAccess();
                        break;
                    default:
                        // Other errors show the store's message on a snackbar anchored to the
                        // settings button.
                        Snackbar.make(settingButton, message, Snackbar.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }


    /**
     * Builds the list of SKUs to price for the configured mode: one in-app product, or all three
     * subscription plans. It queries only when the manager reports response code 0, the billing
     * library's OK value.
     */
    private void queryInventory() {

        Log.e(TAG, "Setup successful. Querying inventory.");

        try {
            ArrayList<String> skuList = new ArrayList<String>();
            // Both the list contents and the query type follow the same mode check, so in-app ids
            // are never sent as subscriptions or the reverse.
            if (isInAppMode()) {
                skuList.add(adFreeProductId);
            } else {
                skuList.add(getPurchaseId(1));
                skuList.add(getPurchaseId(2));
                skuList.add(getPurchaseId(3));
            }
            if (billingManager != null && billingManager.getResponseCode() == 0) {
                if (isInAppMode()) {
                    querySkuDetailsInApp(skuList);
                } else {
                    querySkuDetailsSubs(skuList);
                }
            } else {
                Log.e(TAG, "initInAppPayment(): Either mBillingManager is null or billing client not setted up");
            }
        } catch (IllegalThreadStateException p) {
            // Thrown when another async operation is in progress
            // Report this to crashlytics
            try {
                String message = "Error querying inventory. Another async operation in progress.";
                Crashlytics.log(Log.ERROR, appName, message);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Saves the whole Purchase as Gson JSON in the session before granting access, so its details
     * stay available after this activity is gone.
     */
    private void handlePurchase(Purchase purchase, boolean isInApp) {
        Log.i(TAG, purchase.getSkus().get(0) + " Purchase successful.");
        Log.i(TAG, "Original JSON:" + purchase.getOriginalJson());

        Log.e(TAG, "*************** User Purchase successful  *****************");
        SessionManager.getInstance().setPurchasedDetail(gson.toJson(purchase));

        if (isInApp) {
            grantAdFreeAccess();
        } else {
            grantSubscriptionAccess();
        }
    }

    /**
     * Resets both stored purchase values; the empty string marks no purchase on record.
     */
    private void handleNoPurchase() {
        Log.e(TAG, "*************** User has not Purchase version *****************");
        SessionManager.getInstance().setPurchasedDetail("");
        SessionManager.getInstance().setAdFreePurchased(false);
    }

    /**
     * Queries in-app prices and stores the display price only for the ad-free product. Other
     * returned SKUs are logged and ignored, and a non-zero response code shows the manager's
     * description on a snackbar.
     */
    private void querySkuDetailsInApp(ArrayList<String> skuList) {
        billingManager.querySkuDetails("inapp", skuList, new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "Fetched onSkuDetail with responseCode" + responseCode + "\tskuDetailsList; " + skuDetailsList);
                if (responseCode == 0) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.e(TAG, "skuDetails : " + skuDetails);
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            String currency = skuDetails.getPriceCurrencyCode();

                            if (getString(R.string.PURCHASE_ID_AD_FREE).equals(sku)) {
                                Log.e(TAG, "Currant Price : " + price);
                                Log.e(TAG, "Currant Currency : " + currency);
                                SessionManager.getInstance().setPurchasePrice(price);
                            }
                        }
                    } else {
                        Log.e(NEWBusinessCardMainActivity.TAG, "skuDetailsList is null");
                    }
                } else {
                    String responseDesc2 = billingManager.getResponseDesc2(responseCode);
                    Snackbar.make(settingButton, responseDesc2, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Queries subscription prices and stores each plan's full SkuDetails as JSON under its own
     * session key. The per-month figures are only logged.
     */
    private void querySkuDetailsSubs(ArrayList<String> skuList) {
        billingManager.querySkuDetails("subs", skuList, new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                Log.i(TAG, "Fetched onSkuDetail with responseCode" + responseCode + "\tskuDetailsList; " + skuDetailsList);
                if (responseCode == 0) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.e(NEWBusinessCardMainActivity.TAG, "skuDetails : " + skuDetails);
                            String sku = skuDetails.getSku();
                            String price = skuDetails.getPrice();
                            String currency = skuDetails.getPriceCurrencyCode();
                            long price_amount_micros = skuDetails.getPriceAmountMicros();
                            // Whole currency units by integer division. For example, 29,990,000
                            // micros becomes 29; the six-month branch then gives 29 / 6 = 4 in
                            // long arithmetic before widening to 4.0.
                            long price_per_month = price_amount_micros / 1000000;
                            if (getPurchaseId(1).equals(sku)) {
                                float price_per_month_m = price_per_month / 1;
                                Log.e(NEWBusinessCardMainActivity.TAG, "MONTHLY Currant Price : " + price);
                                Log.e(NEWBusinessCardMainActivity.TAG, "MONTHLY Currant price_amount_micros : " + price_amount_micros);
                                Log.e(NEWBusinessCardMainActivity.TAG, "MONTHLY Currant price_per_month : " + price_per_month_m);
                                Log.e(NEWBusinessCardMainActivity.TAG, "MONTHLY Currant Currency : " + currency);
                                SessionManager.getInstance().setMonthlyPriceDetails(gson.toJson(skuDetails));
                            } else if (getPurchaseId(2).equals(sku)) {
                                float price_per_month_six_m = price_per_month / 6;
                                Log.e(NEWBusinessCardMainActivity.TAG, "SIX_MONTHLY Currant Price : " + price);
                                Log.e(NEWBusinessCardMainActivity.TAG, "SIX_MONTHLY Currant price_amount_micros : " + price_amount_micros);
                                Log.e(NEWBusinessCardMainActivity.TAG, "SIX_MONTHLY Currant price_per_month : " + price_per_month_six_m);
                                Log.e(NEWBusinessCardMainActivity.TAG, "SIX_MONTHLY Currant Currency : " + currency);
                                SessionManager.getInstance().setSixMonthlyPriceDetails(gson.toJson(skuDetails));
                            } else if (getPurchaseId(3).equals(sku)) {
                                float price_per_month_twelve_m = price_per_month / 12;
                                Log.e(NEWBusinessCardMainActivity.TAG, "TWELVE_MONTHLY Currant Price : " + price);
                                Log.e(NEWBusinessCardMainActivity.TAG, "TWELVE_MONTHLY Currant price_amount_micros : " + price_amount_micros);
                                Log.e(NEWBusinessCardMainActivity.TAG, "TWELVE_MONTHLY Currant price_per_month : " + price_per_month_twelve_m);
                                Log.e(NEWBusinessCardMainActivity.TAG, "TWELVE_MONTHLY Currant Currency : " + currency);
                                SessionManager.getInstance().setTwelveMonthlyPriceDetails(gson.toJson(skuDetails));
                            }
                        }
                    } else {
                        Log.e(NEWBusinessCardMainActivity.TAG, "skuDetailsList is null");
                    }
                } else {
                    String responseDesc2 = billingManager.getResponseDesc2(responseCode);
                    Snackbar.make(settingButton, responseDesc2, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Sets the ad-free flag, then feeds the freshly read flag, now true, into the font-cache and
     * shape managers so their premium features follow the purchase.
     */
    private void grantAdFreeAccess() {
        SessionManager.getInstance().setAdFreePurchased(true);
        FontConfigManager.getInstance().setFontCacheEnabled(SessionManager.getInstance().isAdFreePurchased());
        ShapeConfigManager.getInstance().setEnabled(SessionManager.getInstance().isAdFreePurchased());
    }

    /**
     * Subscription purchases unlock the same three settings as the one-time product.
     */
    private void grantSubscriptionAccess() {
        SessionManager.getInstance().setAdFreePurchased(true);
        FontConfigManager.getInstance().setFontCacheEnabled(SessionManager.getInstance().isAdFreePurchased());
        ShapeConfigManager.getInstance().setEnabled(SessionManager.getInstance().isAdFreePurchased());
    }

    /**
     * Chooses the grant path by the configured purchase mode, because the error that triggers it
     * carries no purchase object.
     */
    private void refreshPurchaseAccess() {
        if (isInAppMode()) {
            grantAdFreeAccess();
        } else {
            grantSubscriptionAccess();
        }
    }

    /**
     * In-app mode holds exactly when the PURCHASE_TYPE resource equals the INAPP resource string;
     * any other value means subscriptions.
     */
    private boolean isInAppMode() {
        return purchaseType.equals(inAppType);
    }

    /**
     * Maps 1, 2 and 3 to the monthly, six-month and twelve-month ids. Any other index yields an
     * empty string, which matches no real SKU.
     */
    private String getPurchaseId(int index) {
        switch (index) {
            case 1:
                return monthlyProductId;
            case 2:
                return sixMonthProductId;
            case 3:
                return twelveMonthProductId;
        }
        return "";
    }

    @Override
    public void onDestroy() {
        // Stops the endless pulse before the view goes away.
        if (pulseAnimation != null) {
            pulseAnimation.stop();
            pulseAnimation = null;
        }
        super.onDestroy();

       /* Manager for Notification.*/
        Log.i(TAG, "onDestroy: Destroy id :");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification posted under id 777, then dismisses the purchase dialog so its
        // window is not left attached to a destroyed activity.
        notificationManager.cancel(777);
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        if (billingManager != null) {
            // Releases the billing manager's connection when the screen is destroyed.
            billingManager.destroy();
        }
        Log.i(TAG, "onDestroy: ");
    }


    /*---------------------- F A I R   R E W A R D    P L A N    S T A R T    H E R E ----------------------*/


    @Override
    public void onRewarded(RewardItem reward) {
        Log.i(TAG, "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
        // Only records the reward; the unlock waits until the video closes, so the template
        // changes after the ad leaves the screen.
        rewardEarned = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i(TAG, "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG, "onRewardedVideoAdClosed");
        // A video closed before it paid out unlocks nothing, and the dialog stays open.
        if (rewardEarned) {
            Log.i(TAG, "Rewarded video Successfully completed.");
            unlockRewardedTemplate();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i(TAG, "onRewardedVideoAdFailedToLoad");
        // Background load failures stay silent; only a user-requested load hides the retry spinner
        // and shows the message.
        if (rewardLoadPending) {
            if (rewardProgressBar != null) {
                rewardProgressBar.setVisibility(View.GONE);
            }
            Toast.makeText(this, "Failed to load video. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i(TAG, "onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG, "onRewardedVideoAdLoaded");
        // Completes a user request made while no ad was ready: the spinner hides and the video
        // plays at once.
        if (rewardLoadPending) {
            if (rewardProgressBar != null) {
                rewardProgressBar.setVisibility(View.GONE);
            }
            RewardedAdHandler.getInstance().showAd(this);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG, "onRewardedVideoAdOpened");
        // Resets both flags per viewing, so a reward from an earlier video can't unlock on this
        // one and a later background load won't auto-show.
        rewardEarned = false;
        rewardLoadPending = false;
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(TAG, "onRewardedVideoStarted");
    }

    /**
     * Acts only when the featured tab is current. It toggles the card there, hides the retry
     * spinner and closes the purchase dialog; on other tabs the reward has no effect.
     */
    private void unlockRewardedTemplate() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null) {
                if (fragment instanceof SampleImageListFragment) {
                    ((SampleImageListFragment) fragment).toggleLocalCard();

                    if (rewardProgressBar != null) {
                        rewardProgressBar.setVisibility(View.GONE);
                    }

                    if (purchaseDialog != null) {
                        purchaseDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Shows the paywall for a locked sample, with an optional preview image. A second call while
     * it is open returns at once, so taps cannot stack dialogs.
     */
    @SuppressLint("InflateParams")
    public void showPurchaseDialog(final String image) {
        try {
            if (purchaseDialog != null) {
                if (purchaseDialog.isShowing()) {
                    return;
                }
            }

            View content = LayoutInflater.from(this).inflate(R.layout.dialog_purchase, null);
            final RelativeLayout buttonWatchVideo = content.findViewById(R.id.btnWatchVideo);
            final LinearLayout buttonPurchase = content.findViewById(R.id.btnPurchase);
            final ImageView buttonClose = content.findViewById(R.id.btnClose);
            final ProgressBar bannerProgressBar = content.findViewById(R.id.bannerProgressBar);
            // Stored in a field so the rewarded-video callbacks, which run outside this dialog,
            // can hide it.
            rewardProgressBar = content.findViewById(R.id.progressRewardRetry);
            final ImageView wallpaperImage = content.findViewById(R.id.imgWallpaper);
            final TextView txtTerms = content.findViewById(R.id.txtTerms);
            String nTc = getString(R.string.terms_n_cond_for_sample);
            SpannableString span = new SpannableString(nTc);

            if (span.length() > 0) {
                try {
                    // The first span expects "*Note:" at the start of the text; the second colours
                    // the five characters of "1 PRO". If a marker is missing, indexOf gives -1,
                    // setSpan throws, and the catch falls back to unstyled text.
                    span.setSpan(new ForegroundColorSpan(Color.RED), nTc.indexOf("*Note:"), 6, 0);
                    span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), nTc.indexOf("1 PRO"), nTc.indexOf("1 PRO") + 5, 0);
                    txtTerms.setText(span);
                } catch (Exception e) {
                    txtTerms.setText(nTc);
                    e.printStackTrace();
                }
            } else {
                txtTerms.setText(nTc);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(content);
            purchaseDialog = builder.create();
            // Shown before the window is touched because the dialog window is set up by show().
            // The transparent background then lets the layout's own shape show.
            purchaseDialog.show();

            if (purchaseDialog.getWindow() != null) {
                purchaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Outside taps no longer close it; the close button and the purchase and reward paths
            // do.
            purchaseDialog.setCanceledOnTouchOutside(false);

            // Loads the preview only for a non-empty image reference, with the spinner shown until
            // Glide reports a result. Returning false lets Glide finish its normal target handling
            // after the spinner is hidden, and a failure shows the placeholder image.
            if (image != null && !image.isEmpty()) {
                try {
                    bannerProgressBar.setVisibility(View.VISIBLE);
                    cardLoader.loadIntoWithOptions(wallpaperImage, image, new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException loadException, Object o, Target<Drawable> imageTarget, boolean b) {
                            bannerProgressBar.setVisibility(View.GONE);
                            wallpaperImage.setImageResource(R.drawable.app_img_loader);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> imageTarget, DataSource dataSource, boolean b) {
                            bannerProgressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, Priority.IMMEDIATE);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseDialog.dismiss();
                }
            });

            // Sends the user to sign-up through the featured fragment and then closes; on any
            // other tab the tap does nothing.
            buttonPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "Launch purchase flow");
                    if (pagerAdapter != null) {
                        Fragment fragment = pagerAdapter.getCurrentFragment();
                        if (fragment != null) {
                            if (fragment instanceof SampleImageListFragment) {
                                ((SampleImageListFragment) fragment).openSignUp();
                                purchaseDialog.dismiss();
                            }
                        }
                    }
                }
            });
            buttonWatchVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a connection, a ready video plays right away. Otherwise the tap is
                    // marked pending, the spinner shows and a load starts, and the loaded or
                    // failed callback finishes the request.
                    if (NetworkUtils.isConnected()) {
                        try {
                            if (RewardedAdHandler.getInstance().isLoaded()) {
                                Log.i(TAG, " showRewardedAd");
                                RewardedAdHandler.getInstance().showAd(NEWBusinessCardMainActivity.this);

                            } else {
                                rewardLoadPending = true;
                                if (rewardProgressBar != null) {
                                    rewardProgressBar.setVisibility(View.VISIBLE);
                                }
                                if (!RewardedAdHandler.getInstance().isLoaded()) {
                                    RewardedAdHandler.getInstance().loadAd();
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        String noInternet = "No internet connection.";
                        Snackbar.make(buttonClose, noInternet, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
