/*
 * Wraps Google Mobile Ads banner and interstitial handling for one Activity. Each load path and
 * the readiness check first test ShapeConfigManager.isEnabled() and AdConfig.adFree, and return
 * early when either is true. Every request comes from initAdRequest, which registers the static
 * test device list. initInterstitialAdd must run before requestNewInterstitial or
 * showInterstitialAd. Once an interstitial is shown, its events go to an optional AdEventListener,
 * and closing it requests the next one. A loaded banner is made visible and given a random
 * animation.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class AdvertiseHandler3 implements Serializable {

    private static final String TAG = "AdvertiseHandler";
    /**
     * Shared by every instance and filled once by the static block. Each id is added to every
     * AdRequest built by initAdRequest, so those devices receive test ads instead of live ones.
     */
    public static ArrayList<String> testDeviceList = new ArrayList<>();

    static {
        // Runs once, when the class is first loaded and before any constructor, so the list is
        // complete by the first initAdRequest call.
        Log.i(TAG, "static initializer: ");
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
        testDeviceList.add("B50AE60496D718575CF14497C991CDE4");
        testDeviceList.add("E4E83242C3182507170343AC45097A1E");
        testDeviceList.add("5A402EBB7BB4ECF960EFA1B6EB48ECDE");
        testDeviceList.add("568074CF004CE7229C3C7A24775B8C20");
        testDeviceList.add("95CE9D6C2AA27AC282E1116DB25150CB");
        testDeviceList.add("278513755270BA5A80511539D9ADDB07");
    }

    /**
     * Null until setAdHandlerListener is called, so every interstitial callback checks for null
     * before forwarding.
     */
    private AdEventListener adHandlerListener;
    /**
     * Stays null until initInterstitialAdd runs while ads are allowed; the load and show paths
     * depend on this.
     */
    private InterstitialAd mInterstitialAd;
    private Activity context;
    ArrayList<UnifiedNativeAd> listUnifiedNativeAds = new ArrayList<>();
    ArrayList<Integer> recentlyUpdated = new ArrayList<>();

    /**
     * The Activity is kept so initInterstitialAdd can build an InterstitialAd bound to it.
     */
    public AdvertiseHandler3(Activity context) {
        this.context = context;
        Log.i(TAG, "AdvertiseHandler: " + testDeviceList.toString());
    }

    /**
     * Builds a fresh request on each call. The loop registers every test device id, and an empty
     * extras Bundle is attached under the AdMob adapter, so no network-specific options are sent.
     */
    public AdRequest initAdRequest() {
        Log.i(TAG, "initAdRequest: ");
        Bundle extras = new Bundle();
        AdRequest.Builder builder = new AdRequest.Builder();
        for (String device : testDeviceList) {
            builder.addTestDevice(device);
        }
        return builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    /**
     * Does nothing when the user is ad-free. Otherwise it starts the banner load and attaches a
     * listener that decides visibility once the ad arrives.
     */
    public void loadBannerAdd(final AdView adView) {
        Log.e(TAG, "Has purchased pro? " + ShapeConfigManager.getInstance().isEnabled());
        if (ShapeConfigManager.getInstance().isEnabled() || AdConfig.adFree) return;
        adView.loadAd(initAdRequest());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "onAdClosed()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "onAdLoaded()");
                // The flags are checked again at load time because they may have changed while the
                // request was in flight; in that case the loaded banner is hidden rather than
                // shown.
                if (ShapeConfigManager.getInstance().isEnabled() || AdConfig.adFree) {
                    adView.setVisibility(View.GONE);
                } else {
                    adView.setVisibility(View.VISIBLE);
                    // Only a banner that is kept visible gets an entrance animation.
                    playRandomAnimation(adView);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // Only these four codes are logged. Any other code matches no case and produces no
                // log line.
                switch (i) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_INTERNAL_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_INVALID_REQUEST");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_NO_FILL");
                        break;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG, "onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "onAdOpened()");
            }
        });
    }

    /**
     * Creates the interstitial, sets its unit id and starts the first load right away. Calling it
     * again replaces the earlier object.
     */
    public void initInterstitialAdd(String adUnitId) {
        Log.e(TAG, "Has purchased Ad Free? " + ShapeConfigManager.getInstance().isEnabled());
        if (ShapeConfigManager.getInstance().isEnabled() || AdConfig.adFree) return;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnitId);
        requestNewInterstitial();
    }

    /**
     * Requires initInterstitialAdd to have created mInterstitialAd first, since loadAd is called
     * on it directly. Returns without loading when ad-free.
     */
    public void requestNewInterstitial() {
        Log.e(TAG, "Has purchased pro? " + ShapeConfigManager.getInstance().isEnabled());
        if (ShapeConfigManager.getInstance().isEnabled() || AdConfig.adFree) return;
        mInterstitialAd.loadAd(initAdRequest());
    }

    /**
     * Returns false whenever the user is ad-free, even if an ad was loaded earlier. This lets
     * callers gate showInterstitialAd on it.
     */
    public boolean isInterstitialAdLoaded() {
        Log.e(TAG, "Has purchased pro? " + ShapeConfigManager.getInstance().isEnabled());
        if(ShapeConfigManager.getInstance().isEnabled() || AdConfig.adFree) return false;
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Does nothing unless an ad is loaded, and does not check the ad-free flags itself. A new
     * AdListener is attached each time an ad is shown and replaces the previous one.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The next ad is requested as soon as this one closes. Its loaded or failed
                    // result comes back through this same listener, so subscribers then receive
                    // onAdLoaded2 or onAdFailedToLoad2 for the following ad.
                    requestNewInterstitial();
                    Log.i(TAG, "mInterstitialAd Closed");
                    if (adHandlerListener != null) {
                        // Every callback in this listener passes the value 2 to the matching
                        // AdEventListener method.
                        adHandlerListener.onAdClosed2(2);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i(TAG, "mInterstitialAd Loaded");
                    if (adHandlerListener != null) {
                        adHandlerListener.onAdLoaded2(2);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.i(TAG, "mInterstitialAd Opened");
                    if (adHandlerListener != null) {
                        adHandlerListener.onAdOpened2(2);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e(TAG, "mInterstitialAd Failed to Load");
                    if (adHandlerListener != null) {
                        adHandlerListener.onAdFailedToLoad2(2);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.i(TAG, "mInterstitialAd Left Application");
                    if (adHandlerListener != null) {
                        adHandlerListener.onAdLeftApplication2(2);
                    }
                }
            });
        }
    }

    /**
     * Plays one of eight YoYo effects, each with duration 700, repeated once or twice depending on
     * the case. Any Throwable is printed and swallowed, so an animation failure never stops the
     * banner from showing.
     */
    private void playRandomAnimation(AdView adView) {
        try {
            // randomInt(1, 8) gives 1 to 8 inclusive, so every case can be chosen.
            switch (randomInt(1, 8)) {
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
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inclusive on both ends. For (1, 8), high - low + 1 = 8, nextInt(8) yields 0..7, and adding
     * low gives 1..8. A new Random is made per call. If high < low, the bound is not positive and
     * nextInt throws IllegalArgumentException.
     */
    private static int randomInt(int low, int high) {
        Random r = new Random();
        return r.nextInt(high - low + 1) + low;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setAdHandlerListener(AdEventListener listener) {
        adHandlerListener = listener;
    }

    /**
     * Callbacks that mirror the interstitial AdListener events. This class always passes 2 as
     * AdsValue.
     */
    public interface AdEventListener {
        void onAdOpened2(int AdsValue);

        void onAdClosed2(int AdsValue);

        void onAdLoaded2(int AdsValue);

        void onAdLeftApplication2(int AdsValue);

        void onAdFailedToLoad2(int AdsValue);
    }
}
