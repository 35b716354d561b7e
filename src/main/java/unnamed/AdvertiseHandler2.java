package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * Loads banner and interstitial ads. Every load is skipped while PickerConfig.isAllowCreate() is
 * true, and that flag is read fresh on each call rather than cached.
 */
public class AdvertiseHandler2 {
    private Context context;
    public static int AD_TYPE_BANNER = 1, AD_TYPE_INTERSTITIAL = 2, AD_TYPE_REWARDED = 3;
    private InterstitialAd interstitialAd;
    private AdCallback adCallback;
    /**
     * Static, so it is shared by every handler. buildAdRequest can point it at the PickerConfig
     * selection, and later requests from any instance then use that list.
     */
    public static ArrayList<String> testDeviceIds = new ArrayList<>();

    static {
        Log.i("ObAdvertiseHandler", "static initializer: ");
        testDeviceIds.add("798B90488AF256C4BC0E4C5281260209");
        testDeviceIds.add("3E7D73F00A7D127EC8A820C76CCF9195");
        testDeviceIds.add("D8FFA77C43C7C17BCD3384C3A17883F5");
        testDeviceIds.add("7C2827E224D24EF56F14A7373C419DE6");
        testDeviceIds.add("EDD5E2B69561AA435191ECED3F5AB5E4");
        testDeviceIds.add("3A64E7645677E9D7DE7E63F7B77502AE");
        testDeviceIds.add("260B1EA5C54AA75DC3A3DBEB0D866235");
        testDeviceIds.add("D9BF3C6E4099A36CFEA04EA91FB35EEC");
        testDeviceIds.add("A7CB2ACDF0BB60185079870260ED32D1");
        testDeviceIds.add("33AE3418AF217281D81A3A623D8645EF");
        testDeviceIds.add("BCCA1BC938C7D4C1F5BC9BF720B3DB67");
        testDeviceIds.add("AC937B00BC98B55DC3143E874224D5F4");
        testDeviceIds.add("EA21DAE2341792FC9ACA928539E060E3");
        testDeviceIds.add("E4C6BDF2DFC7D027616A8EEA9AA9D717");
        testDeviceIds.add("5A721704B6FC604EDAEC12334A3D58E9");
        testDeviceIds.add("56DDBFCD071EF956A2ECA8AB7AE863B7");
    }
    public AdvertiseHandler2(Context context) {
        this.context = context;
        Log.i("ObAdvertiseHandler", "ObAdvertiseHandler: "+testDeviceIds.toString());
    }



    //AdRequest Builder
    public AdRequest buildAdRequest() {
        Log.i("ObAdvertiseHandler", "initAdRequest: ");
        Bundle extras = new Bundle();
        AdRequest.Builder builder = new AdRequest.Builder();
        // Add test device ids to ad
        if(PickerConfig.getInstance().getSelectedItems()!=null &&
                PickerConfig.getInstance().getSelectedItems().size()>0){
            // This replacement is not undone: once a non-empty selection has been seen, the
            // built-in ids above stay replaced, even if the selection later becomes empty or null.
            testDeviceIds=PickerConfig.getInstance().getSelectedItems();
        }
        for (String testDevice : testDeviceIds) {
            builder.addTestDevice(testDevice);
        }
        // An empty extras bundle is attached for the AdMob adapter. Every request built here goes
        // through this one method.
        return builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    /**
     * When isAllowCreate() is true, nothing is requested and the view's visibility is left as it
     * is. No listener is attached in that case either.
     */
    public void loadBannerAd(final AdView sp_adView) {
        Log.e("ObAdvertiseHandler", "Has purchased pro? " + PickerConfig.getInstance().isAllowCreate()+"");
        if (!(PickerConfig.getInstance().isAllowCreate())) {
                AdRequest adRequest = buildAdRequest();
                sp_adView.loadAd(adRequest);
                sp_adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.i("ObAdvertiseHandler", "onAdClosed()");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("ObAdvertiseHandler", "onAdLoaded()");
                        // The flag is checked again here because it can change between the request
                        // and the load. A view that finishes loading after the flag turns true is
                        // hidden.
                        if (!(PickerConfig.getInstance().isAllowCreate())) {
                            sp_adView.setVisibility(View.VISIBLE);
                        } else {
                            sp_adView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Error codes other than these four are not logged.
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                Log.i("ObAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_INTERNAL_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                Log.i("ObAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_INVALID_REQUEST");
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                Log.i("ObAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                Log.i("ObAdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_NO_FILL");
                                break;
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.i("ObAdvertiseHandler", "onAdLeftApplication()");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("ObAdvertiseHandler", "onAdOpened()");
                    }
                });

        }
    }




    //Init Interstitial Ad
        public void initInterstitialAd(String interstialAdId) {
            // Creates the interstitial and starts the first load. When isAllowCreate() is true,
            // interstitialAd stays null. Each call replaces the previous ad object and listener.
            Log.e("ObAdvertiseHandler", "[initInterstitialAdd] Has purchased Ad Free? " + PickerConfig.getInstance().isAllowCreate());
            if (!(PickerConfig.getInstance().isAllowCreate())) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(interstialAdId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // when interstital ad closes  set new Ad for this
                        requestNewInterstitial();
                        Log.i("ObAdvertiseHandler", "mInterstitialAd Closed");
                        if (adCallback != null) {
                            adCallback.onAdClosed(AD_TYPE_INTERSTITIAL);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i("ObAdvertiseHandler", "mInterstitialAd Loaded");
                        if (adCallback != null) {
                            adCallback.onAdLoaded(AD_TYPE_INTERSTITIAL);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Log.i("ObAdvertiseHandler", "mInterstitialAd Opened");
                        if (adCallback != null) {
                            adCallback.onAdOpened(AD_TYPE_INTERSTITIAL);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        Log.e("ObAdvertiseHandler", "mInterstitialAd Failed to Load");
                        if (adCallback != null) {
                            adCallback.onAdFailedToLoad(AD_TYPE_INTERSTITIAL);
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        Log.i("ObAdvertiseHandler", "mInterstitialAd Left Application");
                        if (adCallback != null) {
                            adCallback.onAdLeftApplication(AD_TYPE_INTERSTITIAL);
                        }
                    }
                });
                // The listener is attached before the first load, so no load event is missed.
                requestNewInterstitial();
            }
        }

        public void requestNewInterstitial() {
            // Uses interstitialAd without a null check, so initInterstitialAd must already have
            // created it while isAllowCreate() was false.
            Log.e("ObAdvertiseHandler", "[requestNewInterstitial]Has purchased pro? " + PickerConfig.getInstance().isAllowCreate());
            if (PickerConfig.getInstance().isAllowCreate()) return;
            AdRequest adRequest = buildAdRequest();
            interstitialAd.loadAd(adRequest);
        }

        public void showInterstitialAd() {
            // Whenever no ad is shown (ad-free, or not loaded yet), onAdClosed is reported at once
            // so the caller's flow continues just as after a real close.
            Log.e("ObAdvertiseHandler", "[showInterstitialAd]Has purchased pro? " + PickerConfig.getInstance().isAllowCreate());
            if (PickerConfig.getInstance().isAllowCreate()) {
                if (adCallback != null) {
                    adCallback.onAdClosed(AD_TYPE_INTERSTITIAL);
                }
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // Starts a load for the next attempt, then reports the close without waiting
                    // for that load.
                    requestNewInterstitial();
                    if (adCallback != null) {
                        adCallback.onAdClosed(AD_TYPE_INTERSTITIAL);
                    }
                }

            }
        }



    //Callback
    public interface AdCallback {
        /**
         * ad_type is one of the AD_TYPE_ constants. This class only sends AD_TYPE_INTERSTITIAL,
         * and banner events are never forwarded here.
         */
        void onAdClosed(int ad_type);

        void onAdOpened(int ad_type);

        void onAdLoaded(int ad_type);

        void onAdFailedToLoad(int ad_type);

        void onAdLeftApplication(int ad_type);
    }



    /**
     * Replaces any earlier callback. Null is allowed, because every call site checks for it.
     */
    public void setAdCallback(AdCallback adCallback) {
            this.adCallback = adCallback;
        }

    }
