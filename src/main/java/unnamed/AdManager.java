/*
 * Fills ad slots from three sources. AdMob banner and interstitial ads are loaded and shown unless
 * FontConfigManager reports isFontCacheEnabled as true. In-house entries from FontConfigManager's
 * advertise list are inflated into native-style layouts, with Glide loading their images and
 * clicks opening the entry's URL in a browser. AdMob unified native ads are also collected into a
 * list that drops duplicates by matching their content fields. The instance state shared across
 * these calls is appList, listUnifiedNativeAds, recentlyUpdated and mInterstitialAd.
 * initInterstitialAdd must run before requestNewInterstitial or showInterstitialAd, and
 * interstitial events reach an optional AdHandlerListener.
 */
package unnamed;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Holds per-instance ad state built around a single Context; refreshAd casts that Context to
 * Activity, so native-style slots can only be filled when it is one.
 */
public class AdManager implements Serializable {
    /**
     * Layout selectors for refreshAd: SMALL, MEDIUM, LARGE and FULL_SCREEN each pick a layout, and
     * any other value falls back to the MEDIUM layout. MEDIUM is also the adType passed to every
     * interstitial callback.
     */
    public static final int CONST_NATIVE_AD_TYPE_SMALL = 1;
    public static final int CONST_NATIVE_AD_TYPE_MEDIUM = 2;
    public static final int CONST_NATIVE_AD_TYPE_LARGE = 3;
    public  static final int CONST_NATIVE_AD_TYPE_FULL_SCREEN = 4;

    /**
     * Null until initInterstitialAdd runs past its flag check, and each later call replaces it
     * with a fresh instance.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so one list is shared by every instance; it is filled once by the static block and
     * every entry is registered on each request built by initAdRequest.
     */
    public static ArrayList<String> testDeviceList = new ArrayList<>();
    /**
     * In-house entries, copied from FontConfigManager at construction, refilled in refreshAd only
     * when empty, and reordered in place by each refresh's shuffle.
     */
    ArrayList<AdsAdvertise> appList = new ArrayList<>();
    /**
     * Native ads kept from loadFirstNativeAd; a duplicate replaces its match in place, and
     * destroyNativeAds destroys every entry and empties the list.
     */
    ArrayList<UnifiedNativeAd> listUnifiedNativeAds = new ArrayList<>();
    /**
     * Indices in listUnifiedNativeAds that were replaced or appended after the first load; the
     * very first ad added to an empty list is not recorded, and a replaced index is only added
     * once.
     */
    ArrayList<Integer> recentlyUpdated = new ArrayList<>();

    /**
     * Optional; every interstitial callback checks it for null before calling it.
     */
    private AdHandlerListener adHandlerListener;

    private Context context;

    static {
        // Runs once when the class loads, so the test-device list is built a single time for every
        // instance.
        Log.i("ObFontAdvertiseHandler", "static initializer: ");
        testDeviceList.add("794FFAE8B0FDCE37B11FA39A2DFB8958");
        testDeviceList.add("3EC79687DCC37A3826EEE3589F4EEF8B");
        testDeviceList.add("D8616E5D824954B887665318AE63EE45");
        testDeviceList.add("7C318CE900FB6502FEA8853303D85A18");
        testDeviceList.add("ED8C2DCE7DDFF9E26AB404F277A99539");
        testDeviceList.add("26875A739E544899130F179D3CBD15FA");
        testDeviceList.add("D95A6237B324DB5C20C61DDC3B4BE486");
        testDeviceList.add("A7541596EDD712C7BCB8EC41DCC81F36");
        testDeviceList.add("332B0256B2C3BD89CCD458D2BB627487");
        testDeviceList.add("BC5C0E6BDB2B322E8595CB8E05E596C0");
        testDeviceList.add("ACD8AE2D52CA98FCDAAB7AAE20CF7F8D");
        testDeviceList.add("EA3174851A4914AA1A7F9363BB9AB738");
        testDeviceList.add("E4E83242C3182507170343AC45097A1E");
        testDeviceList.add("5A402EBB7BB4ECF960EFA1B6EB48ECDE");
        testDeviceList.add("568074CF004CE7229C3C7A24775B8C20");
        testDeviceList.add("95CE9D6C2AA27AC282E1116DB25150CB");
        testDeviceList.add("278513755270BA5A80511539D9ADDB07");
        testDeviceList.add("923043F03E46F7198821351D041FED4E");
        testDeviceList.add("E5699AB6450A47DBEA2CEDD742A4DE5B");
        testDeviceList.add("26FF354B48CD5EC0912B0990993AD824");
        testDeviceList.add("45404B00C11A8DFD94204261E89A9687");
        testDeviceList.add("2883F3940CCFED0DCE3463DC60C7F69D");
    }

    public AdManager(Context context) {
        this.context = context;
        appList.clear();
        // addAll copies the current entries into this instance's own list; later changes to the
        // manager's list are not seen unless appList becomes empty and refreshAd refills it.
        appList.addAll(FontConfigManager.getInstance().getAdvertiseList());
        Log.i("ObFontAdvertiseHandler", "ObFontAdvertiseHandler: " + testDeviceList.toString());
    }

    //-----------------------------------------------------------------------------
    // AdMob Ads Initialization
    //-----------------------------------------------------------------------------
    public AdRequest initAdRequest() {
        // Builds a fresh request on every call by registering every entry of testDeviceList as a
        // test device and attaching an empty extras bundle for the AdMob adapter. Banner, native
        // and interstitial loads all go through here.
        Log.i("ObFontAdvertiseHandler", "initAdRequest: ");
        Bundle extras = new Bundle();
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        for (String testDevice : testDeviceList) {
            adRequestBuilder.addTestDevice(testDevice);
        }
        return adRequestBuilder
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
    //-----------------------------------------------------------------------------
    // End AdMob Ads Initialization
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // AdMob Banner Ads Load
    //-----------------------------------------------------------------------------
    public void loadBannerAdd(AdView adView) {
        // Requests a banner into the given AdView, or does nothing when the cache flag is enabled.
        // On success the view is shown with a random entry animation.
        Log.e("ObFontAdvertiseHandler", "Has purchased pro? " + FontConfigManager.getInstance().isFontCacheEnabled());
        if (FontConfigManager.getInstance().isFontCacheEnabled()) {
            return;
        }

        AdRequest adRequest = this.initAdRequest();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("ObFontAdvertiseHandler", "onAdClosed()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("ObFontAdvertiseHandler", "onAdLoaded()");
                // The flag is checked again when the ad arrives, so if it turned on while the
                // request was running, the banner is hidden instead of shown.
                if (!FontConfigManager.getInstance().isFontCacheEnabled()) {
                    adView.setVisibility(View.VISIBLE);
                    playBannerAnimation(adView);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailedToLoad(int adErrorCode) {
                super.onAdFailedToLoad(adErrorCode);
                // Only these four codes are logged by name; any other code falls through the
                // switch with nothing beyond the superclass call.
                switch (adErrorCode) {
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Log.i("ObFontAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                        break;

                    case AdRequest.ERROR_CODE_NO_FILL:
                        Log.i("ObFontAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_NO_FILL");
                        break;

                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Log.i("ObFontAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_INVALID_REQUEST");
                        break;

                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Log.i("ObFontAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_INTERNAL_ERROR");
                        break;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("ObFontAdvertiseHandler", "onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("ObFontAdvertiseHandler", "onAdOpened()");
            }
        });
    }
    //-----------------------------------------------------------------------------
    // End AdMob Banner Ads Load
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // AdMob Native Ads Populate
    //-----------------------------------------------------------------------------
    public void loadNativeAd(FrameLayout adFrameLayout, int adsType, int layoutType, boolean isAnim) {

        // Entry point for an in-house native slot: it fills the frame through refreshAd, or hides
        // the frame when the cache flag is enabled. adsType is only logged further down.
        Log.i("ObFontAdvertiseHandler", "loadNativeAd: "+adsType);
        if (!FontConfigManager.getInstance().isFontCacheEnabled()) {

            refreshAd(adFrameLayout, adsType, layoutType, isAnim);
        }else {
            adFrameLayout.setVisibility(View.GONE);
        }
    }
    /**
     * resAdId is a string resource holding the ad unit id. Each call starts one load, and each
     * native ad delivered is merged into listUnifiedNativeAds by the callback below.
     */
    public void loadFirstNativeAd(int resAdId){

        Log.i("ObFontAdvertiseHandler", "loadFirstNativeAd: ");
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(resAdId));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // An empty list takes the first ad as is and returns before any index is recorded
                // in recentlyUpdated.
                if (listUnifiedNativeAds == null || listUnifiedNativeAds.isEmpty()){
                    Log.i("ObFontAdvertiseHandler", " First Native Ad Added.");
                    listUnifiedNativeAds.add(unifiedNativeAd);
                    return;
                }

                Log.i("ObFontAdvertiseHandler", " Add in to array");
                boolean isExist = false;
                // Linear scan; only the first entry whose content matches is replaced, so at most
                // one existing ad is swapped per load.
                for (int i = 0; i < listUnifiedNativeAds.size(); i++) {

                    // Two ads count as the same only when headline, body, call to action, star
                    // rating, price, advertiser and store all match. For example, the same
                    // headline and body with prices "Free" and null do not match, so the new ad is
                    // appended.
                    if (listUnifiedNativeAds.get(i).getHeadline().equals(unifiedNativeAd.getHeadline())
                            && TextUtils.equals(listUnifiedNativeAds.get(i).getBody(), unifiedNativeAd.getBody())
                            && TextUtils.equals(listUnifiedNativeAds.get(i).getCallToAction(), unifiedNativeAd.getCallToAction())
                            && isSameStarRating(listUnifiedNativeAds.get(i), unifiedNativeAd)
                            && isSamePrice(listUnifiedNativeAds.get(i), unifiedNativeAd)
                            && isSameAdvertiser(listUnifiedNativeAds.get(i), unifiedNativeAd)
                            && isSameStore(listUnifiedNativeAds.get(i), unifiedNativeAd)) {

                        Log.e("ObFontAdvertiseHandler", "UnifiedNativeAd Already Exist in List: ");
                        // The old ad is destroyed before its slot is overwritten, because after
                        // the set call the list no longer holds a reference to it and it could not
                        // be released later by destroyNativeAds.
                        destroySingleAd(listUnifiedNativeAds.get(i)); //--- destroy existing ad
                        listUnifiedNativeAds.set(i, unifiedNativeAd);
                        // Keeps recentlyUpdated free of repeats; replacing index 0 twice records 0
                        // only once.
                        if (!recentlyUpdated.contains(i) && listUnifiedNativeAds != null && listUnifiedNativeAds.size() > 0) {

                            recentlyUpdated.add(i); //--- add updated index
                            Log.i("ObFontAdvertiseHandler", "UnifiedNativeAd recentlyUpdated recently update index : " + recentlyUpdated.toString());
                        }
                        isExist = true;
                        break;
                    } else {
                        Log.i("ObFontAdvertiseHandler", "UnifiedNativeAd Not Exist in List: ");
                    }
                }

                // No match was found, so the ad is appended as a new entry.
                if (!isExist) {
                    Log.e("ObFontAdvertiseHandler", "UnifiedNativeAd Add in List ");
                    listUnifiedNativeAds.add(unifiedNativeAd); //---Add new ad

                    if (listUnifiedNativeAds != null && listUnifiedNativeAds.size() > 0) {
                        // Records the index of the ad just appended: a list of size 2 grows to 3,
                        // so index 2 is added.
                        recentlyUpdated.add(listUnifiedNativeAds.size() - 1); //--- add updated index
                        Log.i("ObFontAdvertiseHandler", "UnifiedNativeAd recentlyUpdated recently update index : " + recentlyUpdated.toString());
                    }
                }
            }
        });

        // Creates and sets up the new ad options.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // Video assets in loaded native ads start muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // Creates the ad loader and loads a new ad.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            // Failures are only logged, and only a network error gets an extra named message; no
            // retry is made here.
            @Override
            public void onAdFailedToLoad(int adErrorCode) {
                Log.e("ObFontAdvertiseHandler", "UnifiedNativeAdView onAdFailedToLoad():" + adErrorCode);
                switch (adErrorCode) {
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Log.i("ObFontAdvertiseHandler", "UnifiedNativeAdView onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                        break;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("ObFontAdvertiseHandler", "UnifiedNativeAdView onAdLoaded()");
            }
        }).build();
        // Starts the single load for this call using the shared request settings.
        adLoader.loadAd(initAdRequest());
    }
    /**
     * Replaces whatever the frame holds with a freshly inflated ad layout, picks one in-house
     * entry at random, and shows or hides the frame depending on whether an entry was available.
     * It does nothing when the context is no longer alive or the frame is null.
     */
    public void refreshAd(FrameLayout adFrameLayout, int adsType, int layoutType, boolean isAnim) {

        Log.i("ObFontAdvertiseHandler", "refreshAd: " + adsType + "\tnativeAdType: " + layoutType);
        if (AppUtils.isContextAlive(context) && adFrameLayout != null) {

            try {
                //-------------------------------------------------
                // Define Small, Medium & Large
                // Layout For Ad
                //-------------------------------------------------
                int adLayoutRes;
                // Picks the layout resource; any layoutType outside 1 to 4 uses the medium layout.
                switch (layoutType) {

                    case CONST_NATIVE_AD_TYPE_SMALL:

                        adLayoutRes = R.layout.ob_font_ad_home_native_small;
                        break;

                    case CONST_NATIVE_AD_TYPE_MEDIUM:

                        adLayoutRes = R.layout.ob_font_ad_content_native;
                        break;

                    case CONST_NATIVE_AD_TYPE_LARGE:

                        adLayoutRes = R.layout.ob_font_ad_home_content_native_comman;
                        break;

                    case CONST_NATIVE_AD_TYPE_FULL_SCREEN:

                        adLayoutRes = R.layout.ob_font_ad_home_content_native_full_screen;
                        break;

                    default:

                        adLayoutRes = R.layout.ob_font_ad_content_native;
                }

                // Every branch above assigns a real layout resource, so this check passes for each
                // layoutType.
                if (adLayoutRes != 0) {

                    // Old children are removed before the new layout is added so repeated
                    // refreshes do not stack layouts. Because removal happens before the Activity
                    // cast, a non-Activity context leaves the frame empty, with the exception
                    // caught below.
                    try {
                        //---------------------------------------------------------------------------------
                        // Remove previous ad views first
                        // then attach the new one
                        //---------------------------------------------------------------------------------
                        adFrameLayout.removeAllViews();
                        Activity activity = (Activity) context;
                        LayoutInflater adInflater = activity.getLayoutInflater();
                        View adLayout = adInflater.inflate(adLayoutRes, null);
                        adFrameLayout.addView(adLayout);

                        //------------------------- init App List -------
                        if (appList != null && appList.isEmpty()) {

                            // Refills from FontConfigManager only when the list has been emptied,
                            // so a non-empty list keeps its current entries.
                            appList.addAll(FontConfigManager.getInstance().getAdvertiseList());
                        }
                        // A filled list whose first entry is null is treated like an empty one,
                        // and the frame is hidden.
                        if (appList != null && appList.size() > 0 && appList.get(0) != null) {

                            Log.i("ObFontAdvertiseHandler", "refreshAd 1 : appList size : " + appList.size());
                            // Shuffling and then taking index 0 gives a random entry; the shuffle
                            // reorders this instance's list for later calls too.
                            Collections.shuffle(appList);

                            // Only SMALL uses the small populator; MEDIUM, LARGE, FULL_SCREEN and
                            // unknown types all use the large one, which expects the extra views
                            // of those layouts.
                            switch (layoutType) {

                                case CONST_NATIVE_AD_TYPE_SMALL:

                                    populateSmallAd(adLayout, appList.get(0), isAnim);
                                    break;

                                case CONST_NATIVE_AD_TYPE_MEDIUM:
                                case CONST_NATIVE_AD_TYPE_LARGE:
                                case CONST_NATIVE_AD_TYPE_FULL_SCREEN:
                                default:

                                    populateLargeAd(adLayout, appList.get(0), isAnim);
                                    break;
                            }

                            // Shown only after population finished without throwing; if it threw,
                            // the frame's visibility is left as it was.
                            adFrameLayout.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("ObFontAdvertiseHandler", "refreshAd 2 : appList size : " + 0);
                            adFrameLayout.setVisibility(View.GONE);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Null-safe comparison: both null counts as equal, and exactly one null counts as different.
     * For example, 4.5 against null gives false, and 4.5 against 4.5 gives true through equals.
     */
    private boolean isSameStarRating(UnifiedNativeAd storedAd, UnifiedNativeAd loadedAd) {

        if (storedAd.getStarRating() == null && loadedAd.getStarRating() == null) {
            return true;
        } else if (storedAd.getStarRating() != null && loadedAd.getStarRating() != null) {
            return storedAd.getStarRating().equals(loadedAd.getStarRating());
        } else {
            return false;
        }
    }

    /**
     * Same null rule as the star rating check, applied to the price text.
     */
    private boolean isSamePrice(UnifiedNativeAd storedAd, UnifiedNativeAd loadedAd) {

        if (storedAd.getPrice() == null && loadedAd.getPrice() == null) {
            return true;
        } else if (storedAd.getPrice() != null && loadedAd.getPrice() != null) {
            return storedAd.getPrice().equals(loadedAd.getPrice());
        } else {
            return false;
        }
    }
    /**
     * Same null rule applied to the advertiser name.
     */
    private boolean isSameAdvertiser(UnifiedNativeAd storedAd, UnifiedNativeAd loadedAd) {

        if (storedAd.getAdvertiser() == null && loadedAd.getAdvertiser() == null) {
            return true;
        } else if (storedAd.getAdvertiser() != null && loadedAd.getAdvertiser() != null) {
            return storedAd.getAdvertiser().equals(loadedAd.getAdvertiser());
        } else {
            return false;
        }
    }
    /**
     * Same null rule applied to the store name.
     */
    private boolean isSameStore(UnifiedNativeAd storedAd, UnifiedNativeAd loadedAd) {

        if (storedAd.getStore() == null && loadedAd.getStore() == null) {
            return true;
        } else if (storedAd.getStore() != null && loadedAd.getStore() != null) {
            return storedAd.getStore().equals(loadedAd.getStore());
        } else {
            return false;
        }
    }
    /**
     * Destroys each non-null cached native ad and then clears both the list and recentlyUpdated,
     * so no stale indices remain. An empty list is left untouched.
     */
    public void destroyNativeAds() {

        if (listUnifiedNativeAds != null && listUnifiedNativeAds.size() > 0) {
            for (UnifiedNativeAd unifiedNativeAd : listUnifiedNativeAds) {

                if (unifiedNativeAd != null) {

                    unifiedNativeAd.destroy();
                    Log.e("ObFontAdvertiseHandler", "UnifiedNativeAd: Native Ad Destroy Successfully.");
                }
            }
            listUnifiedNativeAds.clear();
            recentlyUpdated.clear();
        }
    }

    /**
     * Null-tolerant destroy for the one ad being replaced during de-duplication.
     */
    private void destroySingleAd(UnifiedNativeAd unifiedNativeAd) {

        if (unifiedNativeAd != null) {

            unifiedNativeAd.destroy();
            Log.e("ObFontAdvertiseHandler", "UnifiedNativeAd: Single Ad Destroy Successfully.");
        }
    }
    //-----------------------------------------------------------------------------
    // End AdMob Native Ads Populate
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // AdMob Ad View Creation
    //-----------------------------------------------------------------------------
    private void populateSmallAd(View nativeAd, AdsAdvertise app, boolean isAnim) {

        // Binds an in-house entry into the small layout. The layout must contain all five ids used
        // here, or the resulting exception is caught in refreshAd. The spinner stays visible until
        // Glide reports success or failure for the icon.
        final ProgressBar progressBar = nativeAd.findViewById(R.id.progressBar);
        final ImageView appIcon = nativeAd.findViewById(R.id.ad_app_icon);
        final TextView headline = nativeAd.findViewById(R.id.ad_text_headline);
        final TextView body = nativeAd.findViewById(R.id.ad_text_body);
        final Button callToAction = nativeAd.findViewById(R.id.ad_call_to_action);

        headline.setText(app.getName());
        body.setText(app.getAppDescription());
        progressBar.setVisibility(View.VISIBLE);

        //------- load image async ------
        GlideImageLoader imageLoader = new GlideImageLoader(context);
        // Both callbacks return false, so Glide still applies the loaded drawable or its failure
        // handling to the ImageView itself; the callbacks only hide the spinner.
        imageLoader.loadImage(appIcon, app.getAppLogoThumbnailImg(), new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });

        ////----------------------------------------------------------
        ///--- General app click listener
        ////----------------------------------------------------------
        headline.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        // Each view gets its own listener carrying the same ad id and URL, so tapping the
        // headline, icon, body or button all open the same link.
        appIcon.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        body.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        callToAction.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        // refreshAd always passes true for isButtonText through this call, so the animation is
        // chosen from the eight short effects.
        if (isAnim) animateView(nativeAd, true);
    }

    /**
     * Binds an in-house entry into the medium, large or full-screen layout, loading the icon and a
     * feature graphic in parallel with separate spinners. The layout must contain every id looked
     * up here.
     */
    private void populateLargeAd(View nativeAd, AdsAdvertise app, boolean isAnim) {

        final ProgressBar progressBar = nativeAd.findViewById(R.id.progressBar);
        final ProgressBar bannerProgressBar = nativeAd.findViewById(R.id.progressBarBanner);
        final ImageView appIcon = nativeAd.findViewById(R.id.ad_app_icon);
        final ImageView featureImage = nativeAd.findViewById(R.id.ad_image);
        final TextView headline = nativeAd.findViewById(R.id.ad_text_headline);
        final TextView body = nativeAd.findViewById(R.id.ad_text_body);
        final Button callToAction = nativeAd.findViewById(R.id.ad_call_to_action);
        // Star rating, price and store are hidden for every in-house entry, since nothing from it
        // is bound to them.
        nativeAd.findViewById(R.id.ad_stars).setVisibility(View.GONE);
        nativeAd.findViewById(R.id.ad_text_price).setVisibility(View.GONE);
        nativeAd.findViewById(R.id.ad_store).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        //------- load image async ------
        GlideImageLoader imageLoader = new GlideImageLoader(context);
        // The icon is hidden on failure so an empty frame is not left where it would be; on
        // success it is shown again in case an earlier load had hidden it.
        imageLoader.loadImage(appIcon, app.getAppLogoThumbnailImg(), new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                appIcon.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                appIcon.setVisibility(View.VISIBLE);
                return false;
            }
        }, Priority.IMMEDIATE);

        // Picks the feature graphic URL: content type 2 uses the animated GIF URL and any other
        // value uses the compressed image. A null or empty choice leaves the URL null; for
        // example, type 2 with an empty GIF stays null even when a compressed image exists.
        String featureGraphicImageUrl = null;
        // content type 2 uses the animated feature graphic
        if (app.getContentType() != null && app.getContentType().intValue() == 2) {
            if (app.getFeatureGraphicGif() != null && app.getFeatureGraphicGif().length() > 0) {
                featureGraphicImageUrl = app.getFeatureGraphicGif();
            }
        } else {
            if (app.getFgCompressedImg() != null && app.getFgCompressedImg().length() > 0) {
                featureGraphicImageUrl = app.getFgCompressedImg();
            }
        }
        bannerProgressBar.setVisibility(View.VISIBLE);
        imageLoader = new GlideImageLoader(context);
        // On failure the feature image is hidden along with its spinner, so the card collapses to
        // the text and icon.
        imageLoader.loadImage(featureImage, featureGraphicImageUrl, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                featureImage.setVisibility(View.GONE);
                bannerProgressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                bannerProgressBar.setVisibility(View.GONE);
                featureImage.setVisibility(View.VISIBLE);
                return false;
            }
        }, Priority.IMMEDIATE);


        ////----------------------------------------------------------
        //---- Set Ad Data
        ////----------------------------------------------------------
        headline.setText(app.getName());
        // Headline is limited to two lines and body to three, both ending with an ellipsis, so
        // long descriptions cannot stretch the card.
        body.setText(app.getAppDescription());
        headline.setMaxLines(2);
        headline.setEllipsize(TextUtils.TruncateAt.END);
        body.setMaxLines(3);
        body.setEllipsize(TextUtils.TruncateAt.END);

        ////----------------------------------------------------------
        ///--- General app click listener
        ////----------------------------------------------------------
        headline.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        // The feature image also opens the link here, unlike the small layout, which has no
        // feature image.
        body.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        appIcon.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        featureImage.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        callToAction.setOnClickListener(new AdClickListener(app.getAdsId(), app.getUrl()));
        if (isAnim) animateView(nativeAd, true);
    }

    /**
     * Inner class, so it opens links through the manager's context.
     */
    class AdClickListener implements View.OnClickListener {

        String url = "";
        int adsId = 0;

        public AdClickListener(int aId, String ul) {
            url = ul;
            adsId = aId;
        }

        @Override
        public void onClick(View v) {

            int resId = v.getId();
            // Opens the link only for clicks on one of the five ad view ids; every view wired in
            // the populate methods carries one of them.
            if (resId == R.id.ad_text_headline ||
                    resId == R.id.ad_text_body ||
                    resId == R.id.ad_app_icon ||
                    resId == R.id.ad_image ||
                    resId == R.id.ad_call_to_action) {

                AppUtils.openUrlInBrowser(context, url);
            }
        }
    }
    //-----------------------------------------------------------------------------
    // End AdMob Ad View Creation
    //-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    // Start AdMob Interstitial Ads Load
    //-----------------------------------------------------------------------------
    public void initInterstitialAdd(String adUnitId) {
        // Creates a new interstitial for the given ad unit and immediately requests its first ad,
        // or returns early and leaves mInterstitialAd unset when the cache flag is enabled.
        Log.e("ObFontAdvertiseHandler", "Has purchased Ad Free? " + FontConfigManager.getInstance().isFontCacheEnabled());
        if (FontConfigManager.getInstance().isFontCacheEnabled()) {
            return;
        }

        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnitId);
        requestNewInterstitial();
    }
    public void requestNewInterstitial() {
        // Loads the next ad into the current interstitial, or does nothing when the cache flag is
        // enabled; the interstitial must already have been created by initInterstitialAdd.
        Log.e("ObFontAdvertiseHandler", "Has purchased pro? " + FontConfigManager.getInstance().isFontCacheEnabled());
        if (FontConfigManager.getInstance().isFontCacheEnabled()) {
            return;
        }
        AdRequest adRequest = initAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }
    public boolean isInterstitialAdLoaded() {

        // Reports false whenever the cache flag is enabled, even if an ad was loaded before the
        // flag changed.
        Log.e("ObFontAdvertiseHandler", "Has purchased pro? " + FontConfigManager.getInstance().isFontCacheEnabled());
        if (FontConfigManager.getInstance().isFontCacheEnabled()) {
            return false;
        }
        return (mInterstitialAd != null && mInterstitialAd.isLoaded());
    }
    public void showInterstitialAd() {
        // Shows only an ad that is already loaded; otherwise the call does nothing and no listener
        // is attached. The cache flag is not checked here.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The listener is replaced on every show. It drives the reload cycle and forwards each
            // event to adHandlerListener.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    super.onAdClosed();
                    // Requests the next ad as soon as this one closes, so a later show has one
                    // ready; that load's result comes back through onAdLoaded or onAdFailedToLoad
                    // below.
                    requestNewInterstitial();
                    Log.i("ObFontAdvertiseHandler", "mInterstitialAd Closed");
                    if (adHandlerListener != null) {
                        // Every interstitial event reports CONST_NATIVE_AD_TYPE_MEDIUM as its
                        // adType, so listeners cannot tell which callback came from which ad type
                        // through this value.
                        adHandlerListener.onClosed(CONST_NATIVE_AD_TYPE_MEDIUM);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i("ObFontAdvertiseHandler", "mInterstitialAd Loaded");
                    if (adHandlerListener != null) {
                        adHandlerListener.onLoaded(CONST_NATIVE_AD_TYPE_MEDIUM);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.i("ObFontAdvertiseHandler", "mInterstitialAd Opened");
                    if (adHandlerListener != null) {
                        adHandlerListener.onOpened(CONST_NATIVE_AD_TYPE_MEDIUM);
                    }
                }

                @Override
                public void onAdFailedToLoad(int adErrorCode) {
                    super.onAdFailedToLoad(adErrorCode);
                    Log.e("ObFontAdvertiseHandler", "mInterstitialAd Failed to Load");
                    if (adHandlerListener != null) {
                        adHandlerListener.onFailedToLoad(CONST_NATIVE_AD_TYPE_MEDIUM);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.i("ObFontAdvertiseHandler", "mInterstitialAd Left Application");
                    if (adHandlerListener != null) {
                        adHandlerListener.onLeftApplication(CONST_NATIVE_AD_TYPE_MEDIUM);
                    }
                }
            });
        }
    }
    //-----------------------------------------------------------------------------
    // End AdMob Interstitial Ads Load
    //-----------------------------------------------------------------------------


    //---------------------------------------------------------------------
    // Start Ads Animation
    //---------------------------------------------------------------------
    private void playBannerAnimation(AdView adView) {

        try {
            // Draws a number from 1 to 8 inclusive, so each case below can occur and the default
            // is never reached. Every effect runs for 700 ms and repeats once or twice.
            int randSelectNum = randomInRange(1, 8);
            switch (randSelectNum) {

                case 1:

                    YoYo.with(Techniques.Flash)
                            .duration(700)
                            .repeat(1)
                            .playOn(adView);
                    break;

                case 2:

                    YoYo.with(Techniques.FadeIn)
                            .duration(700)
                            .repeat(2)
                            .playOn(adView);
                    break;

                case 3:

                    YoYo.with(Techniques.Landing)
                            .duration(700)
                            .repeat(1)
                            .playOn(adView);
                    break;

                case 4:

                    YoYo.with(Techniques.FlipInX)
                            .duration(700)
                            .repeat(1)
                            .playOn(adView);
                    break;

                case 5:

                    YoYo.with(Techniques.Shake)
                            .duration(700)
                            .repeat(2)
                            .playOn(adView);
                    break;

                case 6:

                    YoYo.with(Techniques.BounceIn)
                            .duration(700)
                            .repeat(2)
                            .playOn(adView);
                    break;

                case 7:

                    YoYo.with(Techniques.RubberBand)
                            .duration(700)
                            .repeat(2)
                            .playOn(adView);
                    break;

                case 8:

                    YoYo.with(Techniques.StandUp)
                            .duration(700)
                            .repeat(2)
                            .playOn(adView);
                    break;

                default:
                    break;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    private void animateView(View animateView, boolean isButtonText) {
        // Starts at 1, but the value is replaced by the random draw before the switch.
        int randSelectNum = 1;
        try {
            // isButtonText true draws 5 to 12, the short effects; false draws 1 to 4, which loop
            // forever.
            randSelectNum = randomInRange((isButtonText) ? 5 : 1, (isButtonText ? 12 : 4));
            switch (randSelectNum) {

                //--- 4 types of animation --------------
                case 1:

                    // A repeat of -1 keeps these four effects looping without end on the view.
                    YoYo.with(Techniques.Flash)
                            .duration(1350)
                            .repeat(-1)
                            .playOn(animateView);
                    break;

                case 2:

                    YoYo.with(Techniques.FadeIn)
                            .duration(1350)
                            .repeat(-1)
                            .playOn(animateView);
                    break;

                case 3:

                    YoYo.with(Techniques.Shake)
                            .duration(1350)
                            .repeat(-1)
                            .playOn(animateView);
                    break;

                case 4:

                    YoYo.with(Techniques.BounceIn)
                            .duration(1350)
                            .repeat(-1)
                            .playOn(animateView);
                    break;

                //--- 8 types of animation --------------
                case 5:

                    // These eight effects use the same durations and repeat counts as the banner
                    // animation.
                    YoYo.with(Techniques.Flash)
                            .duration(700)
                            .repeat(1)
                            .playOn(animateView);
                    break;

                case 6:

                    YoYo.with(Techniques.FadeIn)
                            .duration(700)
                            .repeat(2)
                            .playOn(animateView);
                    break;

                case 7:

                    YoYo.with(Techniques.Landing)
                            .duration(700)
                            .repeat(1)
                            .playOn(animateView);
                    break;

                case 8:

                    YoYo.with(Techniques.FlipInX)
                            .duration(700)
                            .repeat(1)
                            .playOn(animateView);
                    break;

                case 9:

                    YoYo.with(Techniques.Shake)
                            .duration(700)
                            .repeat(2)
                            .playOn(animateView);
                    break;

                case 10:

                    YoYo.with(Techniques.BounceIn)
                            .duration(700)
                            .repeat(2)
                            .playOn(animateView);
                    break;

                case 11:

                    YoYo.with(Techniques.RubberBand)
                            .duration(700)
                            .repeat(2)
                            .playOn(animateView);
                    break;

                case 12:

                    YoYo.with(Techniques.StandUp)
                            .duration(700)
                            .repeat(2)
                            .playOn(animateView);
                    break;

                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Inclusive on both ends: for the range 5 to 12, nextInt(8) gives 0 to 7, and adding 5 yields
     * 5 to 12. A new Random is created on each call.
     */
    private static int randomInRange(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }
    //-----------------------------------------------------------------------------
    // End Animations
    //-----------------------------------------------------------------------------


    public void setAdHandlerListener(AdHandlerListener listener) {
        // Replaces any earlier listener; passing null turns the interstitial callbacks off.
        adHandlerListener = listener;
    }

    /**
     * Receives interstitial events from showInterstitialAd's listener, and each call carries the
     * adType value CONST_NATIVE_AD_TYPE_MEDIUM.
     */
    public interface AdHandlerListener {
        void onOpened(int adType);
        void onClosed(int adType);
        void onLoaded(int adType);
        void onLeftApplication(int adType);
        void onFailedToLoad(int adType);
    }
}
