/*
 * Loads a Mobile Ads banner into a given AdView unless the user owns the pro upgrade, then shows
 * the view with a random entrance animation once an ad arrives. The constructor copies the pro
 * flag from the AppSettings singleton into a static field, and loadAd checks that copy before
 * sending the request built by buildAdRequest. The listener attached in loadAd reads AppSettings
 * again when the ad loads, so a purchase recorded between request and load hides the view instead
 * of showing it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class AdvertiseHandler4 {
    private Context context;
    /**
     * Static, so every instance shares one value; each constructor call overwrites it with the
     * current setting.
     */
    public static boolean hasPurchasedPro = false;

    public AdvertiseHandler4(Context context) {
        this.context = context;
        hasPurchasedPro = AppSettings.getInstance().isPurchasedPro();
    }

    /**
     * Every request lists the same fixed set of device ids as test devices, so those devices get
     * test ads rather than live ones.
     */
    public AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("794FFAE8B0FDCE37B11FA39A2DFB8958")
                .addTestDevice("3EC79687DCC37A3826EEE3589F4EEF8B")
                .addTestDevice("D8616E5D824954B887665318AE63EE45")
                .addTestDevice("7C318CE900FB6502FEA8853303D85A18")
                .addTestDevice("ED8C2DCE7DDFF9E26AB404F277A99539")
                .addTestDevice("3A8FEC9BB97E5EF6806CCA2ADEEFCF48")
                .addTestDevice("26875A739E544899130F179D3CBD15FA")
                .addTestDevice("D95A6237B324DB5C20C61DDC3B4BE486")
                .addTestDevice("A7541596EDD712C7BCB8EC41DCC81F36")
                .addTestDevice("332B0256B2C3BD89CCD458D2BB627487")
                .addTestDevice("3977F52B4D215C2AFAFDC6CC86C42931")
                .addTestDevice("ACD8AE2D52CA98FCDAAB7AAE20CF7F8D")
                .addTestDevice("E4E83242C3182507170343AC45097A1E")
                .addTestDevice("48C03391B420C3BEB9AFE60EDC3CFF83")
                .build();
    }

    public void loadAd(AdView adView) {

        Log.e("AdvertiseHandler", "Has purchased pro? "+hasPurchasedPro);
        // Pro users get no request and no listener, and the view's visibility is left as it is.
        if (hasPurchasedPro) return;

        AdRequest adRequest = buildAdRequest();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("AdvertiseHandler", "onAdClosed()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("AdvertiseHandler", "onAdLoaded()");

                // Checks the live setting rather than the static copy, which was read when this
                // handler was built.
                if (!AppSettings.getInstance().isPurchasedPro()) {
                    adView.setVisibility(View.VISIBLE);

                    // play random anim
                    playRandomAnimation(adView);
                } else {
                    // GONE also takes the view out of layout, so it occupies no space.
                    adView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Codes 0 to 3 are logged by name; any other code is ignored.
                switch (errorCode) {

                    case 0:
                        Log.i("AdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_INTERNAL_ERROR");
                        break;
                    case 1:
                        Log.i("AdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_INVALID_REQUEST");
                        break;
                    case 2:
                        Log.i("AdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                        break;
                    case 3:
                        Log.i("AdvertiseHandler", "onAdFailedToLoad()-> ERROR_CODE_NO_FILL");
                        break;
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("AdvertiseHandler", "onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("AdvertiseHandler", "onAdOpened()");
            }
        });

    }

    private void playRandomAnimation(AdView adView) {

        // Any Throwable from the animation library is printed here rather than escaping the ad
        // callback.
        try {
            // Each branch runs for 700 ms, with one or two repeats depending on the effect.
            switch (randomInt(1, 8)) {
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
                default:
                    // NO anim
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private static int randomInt(int min, int max) {
        Random random = new Random();
        // Inclusive range: for randomInt(1, 8), nextInt(8) gives 0 to 7 and adding 1 gives 1 to 8.
        // A new Random is created on every call.
        return random.nextInt((max - min) + 1) + min;
    }
}
