/*
 * Shows adaptive banner ads in a caller-supplied container and runs the consent flow that decides
 * whether those ads may be personalized. requestConsent asks the consent SDK for the user's status
 * and, when it is still unknown, loads and shows a consent form; the stored status is read later
 * by createAdRequest, which marks requests non-personalized when required and registers the static
 * list of test devices. loadBannerAd inflates a banner layout with loading and failed views, sizes
 * the ad to the screen width, loads it and, unless the caller gives a listener, manages those
 * views from ad events. The static consentForm field lets the form's load callback reach the form
 * it belongs to.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class AdvertiseHandler {

    private Context context;
    /**
     * Static because showConsentForm is static and its listener calls show on this field once
     * loading finishes; each new form replaces the previous one.
     */
    private static ConsentForm consentForm;
    /**
     * Public and mutable; filled by the static block below before any instance exists. Every
     * request built by createAdRequest registers all entries, so an id added later applies from
     * the next request on.
     */
    public static ArrayList<String> testDeviceIds=new ArrayList<>();

    public AdvertiseHandler(Context context) {
        this.context = context;
        Log.i(TAG, "AdvertiseHandler: "+testDeviceIds.toString());
    }

    public static final String TAG="AdvertiseHandler";
    static{
        Log.i(TAG, "static initializer: ");
        testDeviceIds.add("794FFAE8B0FDCE37B11FA39A2DFB8958");
        testDeviceIds.add("3EC79687DCC37A3826EEE3589F4EEF8B");
        testDeviceIds.add("D8616E5D824954B887665318AE63EE45");
        testDeviceIds.add("7C318CE900FB6502FEA8853303D85A18");
        testDeviceIds.add("ED8C2DCE7DDFF9E26AB404F277A99539");
        testDeviceIds.add("26875A739E544899130F179D3CBD15FA");
        testDeviceIds.add("D95A6237B324DB5C20C61DDC3B4BE486");
        testDeviceIds.add("A7541596EDD712C7BCB8EC41DCC81F36");
        testDeviceIds.add("332B0256B2C3BD89CCD458D2BB627487");
        testDeviceIds.add("BC5C0E6BDB2B322E8595CB8E05E596C0");
        testDeviceIds.add("ACD8AE2D52CA98FCDAAB7AAE20CF7F8D");
        testDeviceIds.add("EA3174851A4914AA1A7F9363BB9AB738");
        testDeviceIds.add("E4E83242C3182507170343AC45097A1E");
        testDeviceIds.add("5A402EBB7BB4ECF960EFA1B6EB48ECDE");
        testDeviceIds.add("568074CF004CE7229C3C7A24775B8C20");
        testDeviceIds.add("95CE9D6C2AA27AC282E1116DB25150CB");
        testDeviceIds.add("278513755270BA5A80511539D9ADDB07");
        testDeviceIds.add("26FF354B48CD5EC0912B0990993AD824");
        testDeviceIds.add("CB932B2DA01D17AD9E6E8CD95B79DAEE");
        testDeviceIds.add("45404B00C11A8DFD94204261E89A9687");
        testDeviceIds.add("95CE9D6C2AA27AC282E1116DB25150CB");
        testDeviceIds.add("52263DECA14543D9FD5ADC4908A13B8D");
        testDeviceIds.add("93A7D58B16F82D76B832189042361B1E");
        testDeviceIds.add("26FF354B48CD5EC0912B0990993AD824");
        testDeviceIds.add("CB932B2DA01D17AD9E6E8CD95B79DAEE");
        testDeviceIds.add("3ADCA9E692509E4798309F8E932D3E76");
        testDeviceIds.add("360CC855215456C3005C3774CE72261C");
        testDeviceIds.add("9AFDC39C47C30FB81EDA44B013CDE2B1");
        testDeviceIds.add("2FB3CA210964B6D743069576020F51FF");
        testDeviceIds.add("EA3174851A4914AA1A7F9363BB9AB738");
        testDeviceIds.add("E5699AB6450A47DBEA2CEDD742A4DE5B");
        testDeviceIds.add("D8F95E9694EC13857DB308B6339873CE");
        testDeviceIds.add("23B0FA03176127915AADD0DAB5A44B85");
        testDeviceIds.add("2AAC6E46AAC7E6B13FF4F952539304EC");
        testDeviceIds.add("93A7D58B16F82D76B832189042361B1E");
        testDeviceIds.add("186219E42DD901ADD1B7820AA6A94875");
        testDeviceIds.add("ABE5B353B3DB124163FF3D96D94256D8");
        testDeviceIds.add("F56EAA7E67F0270023528122DB9BD3F7");
        testDeviceIds.add("E222094FE4445E690869668888CAF45C");
        testDeviceIds.add("FE090677C2B14B6C7C37C4975D846336");
        testDeviceIds.add("9ED1DB0EAAA49A1AF9107CA66A97FB4B");
        testDeviceIds.add("F1905C30353548EE66CB72CFF628E0DB");
        testDeviceIds.add("C78C87EA1CA059AFA53014EAEC7621A0");
        testDeviceIds.add("08DBA6B481366B6B2F6B89B67415FB2C");
    }

    /**
     * Reads the consent status at call time, so a status stored after requestConsent finishes
     * applies to the next request. Only NON_PERSONALIZED adds the extra; any other status sends an
     * empty extras bundle.
     */
    public AdRequest createAdRequest() {

        Log.i(TAG, "initAdRequest: ");

        Bundle extras = new Bundle();
        if (ConsentInformation.getInstance(context).getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            // The "npa" = "1" network extra asks the AdMob adapter for non-personalized ads.
            extras.putString("npa", "1");
        }

        AdRequest.Builder builder=new AdRequest.Builder();
        for(String id:testDeviceIds) {
            builder.addTestDevice(id);
        }
        return builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
    }

    /**
     * Fills adContainer with one banner or hides it. Each failed precondition (null or empty adId,
     * dead activity, ad-free purchase, ads blocked, no inflater, no layout, no ad size) ends in
     * setVisibility(GONE), so callers never have to hide the container themselves; a null
     * adContainer makes the call do nothing. againTry only decides whether a loaded ad is
     * animated, and adspaceTop chooses which of the two dividers is shown.
     */
    public void loadBannerAd(final FrameLayout adContainer, final Activity activity, String adId, final boolean againTry, boolean adspaceTop, final AdListener listener){
        if(adContainer!=null && AppUtils2.isContextAlive(activity) && adId!=null && !adId.isEmpty()){
            if(!SessionManager.getInstance().isAdFreePurchased() && !ApiConfig.adsBlocked){
                Log.i(TAG, "loadBannerAd: ENABLE_ADS ");

                // Clearing first lets the same container be reused across calls without stacking
                // old banners.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.VISIBLE);
                LayoutInflater inflater=activity.getLayoutInflater();
                if(inflater!=null) {
                    Log.i(TAG, "loadBannerAd: inflate layout");
                    View adLayout = inflater.inflate(R.layout.ad_banner_view_layout, null);
                    if(adLayout!=null) {
                        Log.i(TAG, "loadBannerAd: adLayout is not null ");
                        adContainer.addView(adLayout);

                        final AdView adView = new AdView(activity);
                        adView.setAdUnitId(adId);

                        final FrameLayout adViewContainer = (FrameLayout) adLayout.findViewById(R.id.adViewContainer);
                        View dividerTop = adLayout.findViewById(R.id.dividerTop);
                        View dividerBottom = adLayout.findViewById(R.id.dividerBottom);
                        final LinearLayout layLoadingView = (LinearLayout) adLayout.findViewById(R.id.layLoadingView);
                        final LinearLayout layFailedView = (LinearLayout) adLayout.findViewById(R.id.layFailedView);

                        adViewContainer.removeAllViews();
                        adViewContainer.addView(adView);

                        if (adspaceTop) {
                            dividerTop.setVisibility(View.VISIBLE);
                            dividerBottom.setVisibility(View.GONE);
                        } else {
                            dividerTop.setVisibility(View.GONE);
                            dividerBottom.setVisibility(View.VISIBLE);
                        }

                        // The loading view stays visible until the built-in listener's onAdLoaded
                        // hides it.
                        layLoadingView.setVisibility(View.VISIBLE);
                        // Tapping the failed view retries with a freshly built request, so a
                        // consent status changed in the meantime is honored on retry.
                        layFailedView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                layLoadingView.setVisibility(View.VISIBLE);
                                layFailedView.setVisibility(View.GONE);
                                adView.loadAd(createAdRequest());
                            }
                        });

                        // Null when the activity is no longer alive or has no window manager; that
                        // case hides the container instead of loading.
                        AdSize adSize = getAdSize(activity);

                        if (adSize != null) {
                            adView.setAdSize(adSize);

                            adView.loadAd(createAdRequest());

                            // A caller-supplied listener replaces the built-in one, so the loading
                            // and failed views and the animation are then left to the caller.
                            if(listener!=null){
                                adView.setAdListener(listener);
                            }
                            else {
                                adView.setAdListener(new AdListener() {

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        Log.i(TAG, "onAdClosed()");
                                        if (listener != null) {
                                            listener.onAdClosed();
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        Log.i(TAG, "onAdLoaded()");
                                        layLoadingView.setVisibility(View.GONE);
                                        layFailedView.setVisibility(View.GONE);

                                        // Re-checks purchase and block state because either may
                                        // change while the request is in flight; if so the freshly
                                        // loaded banner's container is hidden.
                                        if (SessionManager.getInstance().isAdFreePurchased() || ApiConfig.adsBlocked) {
                                            adContainer.setVisibility(View.GONE);
                                        } else {
                                            // Only calls with againTry set get an attention
                                            // animation on load.
                                            if (againTry) {
                                                playAnimation(adView);
                                            }
                                        }

                                        if (listener != null) {
                                            listener.onAdLoaded();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        super.onAdFailedToLoad(i);
                                        //switch: case: error-codes
                                        switch (i) {
                                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_INTERNAL_ERROR");
                                                adContainer.setVisibility(View.GONE);
                                                break;
                                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_INVALID_REQUEST");
                                                adContainer.setVisibility(View.GONE);
                                                break;
                                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                                                adContainer.setVisibility(View.GONE);
                                                break;
                                            case AdRequest.ERROR_CODE_NO_FILL:
                                                Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_NO_FILL");
                                                adContainer.setVisibility(View.GONE);
                                                break;
                                        }
                                        if (listener != null) {
                                            listener.onAdFailedToLoad(i);
                                        }
                                    }

                                    @Override
                                    public void onAdLeftApplication() {
                                        super.onAdLeftApplication();
                                        Log.i(TAG, "onAdLeftApplication()");
                                        if (listener != null) {
                                            listener.onAdLeftApplication();
                                        }
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        super.onAdOpened();
                                        Log.i(TAG, "onAdOpened()");
                                        if (listener != null) {
                                            listener.onAdOpened();
                                        }
                                    }
                                });
                            }
                        }
                        else{
                            Log.e(TAG, "loadAdaptiveBanner: adSize getting Null.");
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    else{
                        adContainer.setVisibility(View.GONE);
                    }
                }
                else{
                    adContainer.setVisibility(View.GONE);
                }
            }
            else{
                adContainer.setVisibility(View.GONE);
            }
        }
        else if(adContainer!=null){
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the screen width from pixels to dp, since the adaptive size call takes dp. Example:
     * 1080 px at density 2.625 gives (int)(1080 / 2.625) = 411 dp. The returned size keeps that
     * width with a height the SDK picks for the current orientation.
     */
    private AdSize getAdSize(Activity activity) {
        if(AppUtils2.isContextAlive(activity)){
            // Determine the screen width to use for the ad width.
            WindowManager windowManager = (WindowManager) activity.getWindowManager();
            if(windowManager!=null){
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);


                float density = outMetrics.density;


                float adWidthPixels = outMetrics.widthPixels;

                // The cast truncates, so fractional dp are dropped rather than rounded.
                int adWidth = (int) (adWidthPixels / density);
                // Get adaptive ad size and return for setting on the ad view.
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
            }
            else{
                return null;
            }
        }
        else{
            return null;
        }
    }


    /**
     * Picks one of eight YoYo effects at random, each lasting 700 ms and repeated once or twice;
     * any throwable is caught, so an animation problem never disturbs the loaded ad.
     */
    private void playAnimation(AdView adView) {
        try {
            int randIndex = randomInt(1, 8);
            switch (randIndex) {
                case 1:
                    YoYo.with(Techniques.Flash).duration(700).repeat(1).playOn(adView);
                    break;
                case 2:
                    YoYo.with(Techniques.FadeIn).duration(700).repeat(2).playOn(adView);
                    break;
                case 3:
                    YoYo.with(Techniques.Landing).duration(700).repeat(1).playOn(adView);
                    break;
                case 4:
                    YoYo.with(Techniques.FlipInX).duration(700).repeat(1).playOn(adView);
                    break;
                case 5:
                    YoYo.with(Techniques.Shake).duration(700).repeat(2).playOn(adView);
                    break;
                case 6:
                    YoYo.with(Techniques.BounceIn).duration(700).repeat(2).playOn(adView);
                    break;
                case 7:
                    YoYo.with(Techniques.RubberBand).duration(700).repeat(2).playOn(adView);
                    break;
                case 8:
                    YoYo.with(Techniques.StandUp).duration(700).repeat(2).playOn(adView);
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Inclusive on both ends: for (1, 8), nextInt(8) yields 0 to 7 and adding 1 gives 1 to 8,
     * matching the eight switch cases.
     */
    private static int randomInt(int from, int to) {
        Random r = new Random();
        return from + r.nextInt(to - from + 1);
    }

    /**
     * Starts the consent check for the activity; users who bought the ad-free option return at
     * once, so the callback is never invoked for them. The result arrives asynchronously: only an
     * UNKNOWN status opens the form, other statuses leave nothing more to do here, and a failed
     * update is only logged.
     */
    public static void requestConsent(final Activity activity, final ConsentCallback callback) {

        String TAG = "AdvertiseHandler";
        Log.e(TAG, "Has purchased pro? " + SessionManager.getInstance().isAdFreePurchased());

        if (SessionManager.getInstance().isAdFreePurchased()) {
            return;
        }

        // Only logged; whether the form appears depends on the updated status in the listener
        // below.
        boolean isInERU = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
        Log.i(TAG, "isInERU :: " + isInERU);

        // With debugConsent set, the SDK treats this device as a test device located in the EEA,
        // so the form path can be exercised from anywhere.
        if (ApiConfig.debugConsent) {
            ConsentInformation.getInstance(activity).addTestDevice("26875A739E544899130F179D3CBD15FA");
            ConsentInformation.getInstance(activity).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        // The consent lookup takes an array of publisher ids; here a single one comes from the
        // string resources.
        String[] publisherIds = { activity.getString(R.string.publisher_id) };
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.i(TAG, "onConsentInfoUpdated : " + consentStatus);
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    showConsentForm(activity,  callback);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "onFailedToUpdateConsentInfo : " + errorDescription);
            }
        });
    }

    /**
     * Returns null if the address cannot be parsed as a URL.
     */
    private static URL getPrivacyPolicyUrl() {
        URL privacyUrl = null;

        try {
            privacyUrl = new URL(ServerConfig.privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

    /**
     * Implemented by callers of requestConsent to react when the user picks the ad-free choice on
     * the form.
     */
    public interface ConsentCallback {
        void onAdFreeSelected();
    }

    /**
     * Builds a form offering personalized, non-personalized and ad-free choices and starts loading
     * it. Loading is asynchronous and the form is shown from onConsentFormLoaded, so show runs
     * only after loading completes. The callback fires only when the form closes with the user
     * preferring ad-free. Any exception while building or loading is printed and reported through
     * AppUtils2.logException instead of being thrown.
     */
    private static void showConsentForm(Context activity, final ConsentCallback callback) {
        try {
            consentForm = new ConsentForm.Builder(activity, getPrivacyPolicyUrl())
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            Log.i(TAG, "onConsentFormLoaded()");
                            consentForm.show();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            Log.i(TAG, "onConsentFormOpened()");
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            Log.i(TAG, "onConsentFormClosed() :: Status : " + consentStatus + " \tuserPrefersAdFree: " + userPrefersAdFree);
                            if (userPrefersAdFree) {
                                if (callback != null) {
                                    callback.onAdFreeSelected();
                                }
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            Log.e(TAG, "onConsentFormError()" + errorDescription);
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();

            // Must follow build; showing happens only in the listener once this load finishes.
            consentForm.load();
        } catch (Exception e) {
            e.printStackTrace();

            AppUtils2.logException(new Throwable("Display Consent Form issue Resolution : call Try/Catch Error : " + e));
        }
    }

}
