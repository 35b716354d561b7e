/*
 * Downloads and caches the images of advertisements that are not cached yet, and records each
 * success through the DAO. cacheAll asks AdvertiseDao for the non-cached ads and passes each one
 * to cacheImage2. That method starts up to two Glide preloads per ad: the compressed foreground
 * (banner) image and the app-logo thumbnail. Each preload runs asynchronously. Only its success
 * callback sets the ad's flag to 1 and calls the DAO, so a load that fails or never finishes
 * leaves the flag at 0. The Context passed to the constructor is kept and checked for liveness
 * before any load starts.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;

public class AdvertiseCacheManager {

    private Context context;
    private DbUtils advertiseCache;
    private AdvertiseDao advertiseDao;
    private ImageLoader imageLoader;
    private int categoryId=0;
    private ArrayList<AppAd> advertiseList=new ArrayList<>();

    public AdvertiseCacheManager(Context context) {
        this.context = context;
        advertiseDao=new AdvertiseDao(context);
        advertiseCache = new DbUtils(context);
        imageLoader=new GlideImageLoader(context);
        // Parses the adv_cat_id string resource as an int; if the resource value is not numeric,
        // the constructor throws NumberFormatException.
        categoryId= Integer.parseInt(this.context.getString(com.digitalvideobusinesscardmakes.R.string.adv_cat_id));
    }

    public void cacheAll(){
        ArrayList<AppAd> advertiseList=new ArrayList();
        if(advertiseDao!=null){
            // Each returned ad goes through cacheImage2, which returns as soon as its loads are
            // scheduled, so this loop never waits for a download.
            advertiseList=advertiseDao.getNonCachedAdvertises();
            for (AppAd advertise:advertiseList){
                cacheImage2(advertise);
            }
        }else {
            Log.i("SyncAdvertise","advertiseDAO getting null");
        }
    }

    private void cacheImage2(final AppAd advertise) {
        Log.e("SyncAdvertise","cacheImage()");
        // Recreates the loader when it is null, so preload is never called on a null loader.
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader(context);
        }
        Log.i("SyncAdvertise", "Is Context Valid : " + AppUtils2.isContextAlive(context));
        // When the context is no longer alive, no load starts for this ad and both of its flags
        // stay as they were.
        if (AppUtils2.isContextAlive(context)) {
            String bannerImgURL = advertise.getFgCompressedImg();
            String logoImgURL = advertise.getAppLogoThumbnailImg();
            if (bannerImgURL != null && !bannerImgURL.isEmpty()) {
                // Only a flag of exactly 0 triggers a download, so 1 or any other value skips the
                // banner.
                if (advertise.getIsBannerCache() == 0) {
                    imageLoader.preload(bannerImgURL, new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable result, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false from both Glide listener methods leaves the result
                            // to the target below, so a successful load still reaches its
                            // onResourceReady.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }, new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transitionFactory) {
                            Log.i("SyncAdvertise","Cache Banner Successfully.");
                            try {
                                // The in-memory flag is set before the DAO write; any Throwable
                                // from either step is printed and swallowed, and nothing retries
                                // it here.
                                advertise.setIsBannerCache(1);
                                if(advertiseDao!=null){
                                    advertiseDao.markBannerCached(advertise);
                                }
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }

                        }
                    }, false, Priority.NORMAL);
                }
            }
            if (logoImgURL != null && !logoImgURL.isEmpty()) {
                // The logo follows the same check and flow as the banner, but uses the logo flag
                // and markLogoCached.
                if (advertise.getIsLogoCache() == 0) {
                    imageLoader.preload(logoImgURL, new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable result, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }
                    }, new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transitionFactory) {
                            Log.i("SyncAdvertise","Cache Logo Successfully.");
                            try {
                                advertise.setIsLogoCache(1);
                                if (advertiseDao != null) {
                                    advertiseDao.markLogoCached(advertise);
                                }
                            } catch (Throwable e1) {
                                e1.printStackTrace();
                            }

                        }
                    }, false, Priority.NORMAL);
                }
            }
        }
    }

}
