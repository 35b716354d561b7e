package unnamed;

import android.content.Context;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardedAdHandler {

    private static RewardedAdHandler instance;

    private RewardedVideoAd rewardedVideoAd;
    private Context context;

    /**
     * Set on the first load failure and never cleared, so only one automatic retry happens in this
     * handler's lifetime.
     */
    private boolean retryAttempted = false;
    private RewardedAdCallback callback;
    private AdvertiseHandler adRequestBuilder;

    /**
     * Lazily creates one shared instance; init must still be called on it.
     */
    public static RewardedAdHandler getInstance() {
        if (instance == null) {
            instance = new RewardedAdHandler();
        }
        return instance;
    }

    /**
     * Must run before loadAd, which uses context and rewardedVideoAd without null checks. Starts
     * the first load right away.
     */
    public void init(Context context) {
        this.context = context;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        adRequestBuilder = new AdvertiseHandler(context);
        this.loadAd();
    }

    public void setCallback(RewardedAdCallback callback) {
        this.callback = callback;
    }

    /**
     * False before init.
     */
    public boolean isLoaded() {
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isLoaded();
        }
        return false;
    }

    /**
     * Does nothing once the ad-free purchase is recorded. Each call registers a new listener,
     * replacing the previous one.
     */
    public void loadAd() {

        Log.i("AdRewardedHandler", "Has purchased pro ? " + SessionManager.getInstance().isAdFreePurchased());

        if (!SessionManager.getInstance().isAdFreePurchased()) {
            Log.i("AdRewardedHandler", "loadRewardedVideoAd: Load Reward video Ad : " + SessionManager.getInstance().isAdFreePurchased());
            rewardedVideoAd.loadAd(context.getString(R.string.rewarded_video_ad1), adRequestBuilder.createAdRequest());


            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i("AdRewardedHandler", "onRewardedVideoAdLoaded: ");
                    if (callback != null) {
                        callback.onRewardedVideoAdLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.i("AdRewardedHandler", "onRewardedVideoAdOpened: ");
                    if (callback != null) {
                        callback.onRewardedVideoAdOpened();
                    }
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.i("AdRewardedHandler", "onRewardedVideoStarted: ");
                    if (callback != null) {
                        callback.onRewardedVideoStarted();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.i("AdRewardedHandler", "onRewardedVideoAdClosed: ");
                    if (callback != null) {
                        callback.onRewardedVideoAdClosed();
                        // Reloading after close or completion happens only while a callback is
                        // set.
                        if (!isLoaded()) {
                            loadAd();
                        }
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.i("AdRewardedHandler", "onRewarded: " + rewardItem);
                    if (callback != null) {
                        callback.onRewarded(rewardItem);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.i("AdRewardedHandler", "onRewardedVideoAdLeftApplication: ");
                    if (callback != null) {
                        callback.onRewardedVideoAdLeftApplication();
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.i("AdRewardedHandler", "onRewardedVideoAdFailedToLoad: " + errorCode);
                    // The retry is issued even with no callback set; the callback hears of the
                    // failure afterwards.
                    if (!retryAttempted) {
                        retryAttempted = true;
                        if (!isLoaded()) {
                            loadAd();
                        }
                    }
                    if (callback != null) {
                        callback.onRewardedVideoAdFailedToLoad(errorCode);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.i("AdRewardedHandler", "onRewardedVideoCompleted: ");
                    if (callback != null) {
                        callback.onRewardedVideoCompleted();
                        if (!isLoaded()) {
                            loadAd();
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier callback even if no ad is shown. Does nothing when no ad is loaded;
     * errors from show are only printed.
     */
    public void showAd(RewardedAdCallback callback) {

        this.setCallback(callback);

        Log.i("AdRewardedHandler", "showRewardedAd: ");

        if (!SessionManager.getInstance().isAdFreePurchased()) {
            try {
                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            Log.i("AdRewardedHandler", " USER HAS PURCHASE VERSION showRewardedAd Failed. ");
        }
    }


    /**
     * Forwards the lifecycle event to the SDK with the context from init; no-op before init.
     */
    public void resume() {
        Log.i("AdRewardedHandler", "onResume: Resume Call :");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(context);
        }

    }


    public void pause() {
        Log.i("AdRewardedHandler", "onPause: Pause Call : ");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(context);
        }
    }

    public interface RewardedAdCallback {
        void onRewardedVideoAdClosed();

        /**
         * Receives the error code passed to onRewardedVideoAdFailedToLoad.
         */
        void onRewardedVideoAdFailedToLoad(int i);

        void onRewardedVideoAdLeftApplication();

        void onRewardedVideoAdLoaded();

        void onRewardedVideoAdOpened();

        void onRewardedVideoStarted();

        void onRewarded(RewardItem rewardItem);

        void onRewardedVideoCompleted();
    }
}
