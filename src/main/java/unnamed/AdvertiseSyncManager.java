/*
 * Keeps the local advertise table in step with the server and downloads ad images ahead of time.
 * syncAdvertises posts the app id, the locally stored advertise ids and the last sync time; the
 * reply removes the listed ids, upserts the returned ads and starts image caching for each one.
 * cacheImages downloads a banner and a logo per ad and marks each as cached in the DAO on success,
 * and cacheAllImages reruns that for the ads the DAO returns. A 400 or 401 reply can rerun the
 * sync once.
 */
package unnamed;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Priority;
import com.digitalvideobusinesscardmakes.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrono.obinhouseads.core.database.providers.ObAdsContentProvider;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseSyncManager {
    private Context context;
    private AdvertiseDao2 advertiseDao;
    private DatabaseUtils databaseUtils;
    /**
     * Refilled from each reply's link list, so it holds only the latest batch, not the whole
     * table.
     */
    private ArrayList<AppAd> adList = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Set only just before a token retry and cleared by every reply, success or error, so a second
     * 400 or 401 in a row does not retry again.
     */
    private boolean tokenRetried = false;

    public AdvertiseSyncManager(Context context) {
        this.context = context;
        advertiseDao = new AdvertiseDao2(context);
        databaseUtils = new DatabaseUtils(context);
        imageLoader = new GlideImageLoader(context);
    }

    /**
     * The request is queued and handled in Volley callbacks, so this returns before any database
     * change happens.
     */
    public void syncAdvertises() {
        if (advertiseDao == null) {
            return;
        }
        AdsRequest request = new AdsRequest();
        request.setAppId(SessionManager2.getInstance().getAppId());
        request.setAdvertiseIdList(advertiseDao.getAdvertiseIds());
        // Holds "0" until a reply has stored a time.
        request.setLastSyncTime(SessionManager2.getInstance().getAdvertiseLastSync());
        // The plateform_id string resource must hold a decimal integer, or Integer.valueOf throws
        // before any request is sent.
        request.setPlatform(Integer.valueOf(context.getString(R.string.plateform_id)));

        String str = new Gson().toJson(request, AdsRequest.class);

        Log.i("ObAdsSyncAdvertise", "API_TO_CALL: " + ServerConfig.advBaseUrl + "getLinkWithLastSyncTime" + "\tRequest: " + "\n" + str);

        GsonRequest<AdvertiseSyncResponse> gsonRequest = new GsonRequest<AdvertiseSyncResponse>(
                Request.Method.POST,
                ServerConfig.advBaseUrl + "getLinkWithLastSyncTime",
                str,
                AdvertiseSyncResponse.class,
                null,
                new Response.Listener<AdvertiseSyncResponse>() {
                    @Override
                    public void onResponse(AdvertiseSyncResponse response) {
                        // Any success ends a retry chain, so a later failure may retry once again.
                        tokenRetried = false;

                        Context activity = context;
                        if (AdsUtils.isActivityAlive(activity)) {
                            if (response != null && response.getData() != null) {
                                // The new sync time is saved before the id and link lists are
                                // applied.
                                SessionManager2.getInstance().setAdvertiseLastSync(response.getData().getLastSyncTime());

                                // Ids listed by the server are deleted only if a row with that
                                // adv_id exists; unknown ids are only logged.
                                if (response.getData().getAdvertiseIdList() != null && response.getData().getAdvertiseIdList().size() > 0) {
                                    for (Integer integer : response.getData().getAdvertiseIdList()) {
                                        if (databaseUtils != null && advertiseDao != null) {
                                            if (databaseUtils.isRowExists(ObAdsContentProvider.advertiseUri, null, "adv_id", Long.valueOf(integer))) {
                                                Log.e("ObAdsSyncAdvertise", integer + "Exist !!");
                                                advertiseDao.deleteAdvertise(integer);
                                            } else {
                                                Log.e("ObAdsSyncAdvertise", integer + "Not Exist !!");
                                            }
                                        } else {
                                            Log.e("ObAdsSyncAdvertise", "obAdsDatabaseUtils Or obAdsAdvertiseDAO getting null.");
                                        }
                                    }
                                }


                                if (response.getData().getLinkList() != null && response.getData().getLinkList().size() > 0) {
                                    Log.i("ObAdsSyncAdvertise", "ObAdsAdvertise List :" + response.getData().getLinkList().size());
                                    if (adList != null) {
                                        // Cleared first so ads from an earlier reply are not
                                        // written again.
                                        adList.clear();
                                        adList.addAll(response.getData().getLinkList());
                                    }

                                    if (adList != null) {
                                        for (AppAd ad : adList) {
                                            if (databaseUtils != null && advertiseDao != null) {
                                                // Upsert by adsId: an existing adv_id row is
                                                // updated, otherwise a row is inserted, and then
                                                // image caching starts for that ad.
                                                if (databaseUtils.isRowExists(ObAdsContentProvider.advertiseUri, null, "adv_id", Long.valueOf(ad.getAdsId()))) {
                                                    advertiseDao.updateAdvertise(ad);
                                                } else {
                                                    advertiseDao.insertAdvertise(ad);
                                                }
                                                cacheImages(ad);
                                            }
                                        }
                                    }
                                } else {
                                    Log.e("ObAdsSyncAdvertise", "ObAdsAdvertise Getting Null. ");
                                }
                            } else {
                                Log.e("ObAdsSyncAdvertise", "Response Getting Null. ");
                            }
                        } else {
                            Log.e("ObAdsSyncAdvertise", "Activity Getting Null. ");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Example: a first 400 with a cause finds canRetry true, saves the token,
                        // sets tokenRetried and runs syncAdvertises again; if that also fails with
                        // 400, canRetry is false, the flag is cleared and nothing more happens.
                        boolean canRetry = !tokenRetried;
                        // Cleared up front so any path that does not retry leaves the next sync
                        // free to retry.
                        tokenRetried = false;
                        Context activity = context;
                        if (activity != null) {
                            // A 400 or 401 with a non-empty cause stores that value as the session
                            // token and reruns the whole sync once. Other codes are only logged.
                            if (error instanceof ApiError) {
                                ApiError ae = (ApiError) error;
                                Log.e("ObAdsSyncAdvertise", "Status Code: " + ae.getCode());
                                switch (ae.getCode()) {
                                    case 401:
                                    case 400:
                                        String oldAccessToken = ae.getErrCause();
                                        // A null or empty cause gives no token to store, so no
                                        // retry is made.
                                        if (canRetry && oldAccessToken != null && !oldAccessToken.isEmpty()) {
                                            SessionManager2.getInstance().setSessionToken(oldAccessToken);
                                            tokenRetried = true;
                                            syncAdvertises();
                                        }
                                        break;
                                }
                            } else {
                                // Errors that are not ApiError are only logged, with a message
                                // built by VolleyErrorHelper.
                                Log.e("ObAdsSyncAdvertise", "getAllWallpaper Response:" + VolleyErrorHelper.getErrorMessage(error, activity));
                            }
                        }
                    }
                }
        );

        // Volley neither serves this POST from its cache nor stores the reply, so each sync
        // reaches the server.
        gsonRequest.setShouldCache(false);

        // With a backoff multiplier of 1, Volley adds the current timeout to itself on each retry,
        // e.g. a 10 s timeout becomes 20 s on the retry.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(TimeoutConfig.timeoutMillis.intValue(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, /* num retries */
                (float) 1  /* backoff multiplier */
        );
        gsonRequest.setRetryPolicy(retryPolicy);

        VolleyQueue.getInstance(context).addToRequestQueue(gsonRequest);
    }

    /**
     * Runs cacheImages for each ad returned by getNonCacheAdvertises; inside, an image whose flag
     * is already 1 is not downloaded again.
     */
    public void cacheAllImages() {
        List<AppAd> uncachedLinksList = new ArrayList<>();
        if (advertiseDao != null) {
            uncachedLinksList = advertiseDao.getNonCacheAdvertises();
            for (AppAd ad : uncachedLinksList) {
                cacheImages(ad);
            }
        } else {
            Log.i("ObAdsSyncAdvertise", "obAdsAdvertiseDAO getting null");
        }
    }

    public void cacheImages(final AppAd ad) {
        Log.e("ObAdsSyncAdvertise", "cacheImage()");
        // The loader is recreated if it is missing, so caching does not depend on the
        // constructor's instance.
        if(imageLoader == null){
            imageLoader = new GlideImageLoader(context);
        }
        // When the context check fails nothing is downloaded and the cache flags stay as they are.
        if (AdsUtils.isActivityAlive(context)) {
            String bannerImage = "";
            // contentType 2 picks the GIF feature graphic and any other value the compressed one;
            // a null URL leaves the banner as "" and skips its download.
            if (ad.getContentType() == 2) {//fg gif
                if (ad.getFeatureGraphicGif() != null)
                    bannerImage = ad.getFeatureGraphicGif();
            } else {
                if (ad.getFgCompressedImg() != null)
                    bannerImage = ad.getFgCompressedImg();
            }
            String logoImage = ad.getAppLogoThumbnailImg();

            //start banner caching
            if (bannerImage != null && !bannerImage.isEmpty() && ad.getIsBannerCache() == 0) {
                // The request listener returns false so Glide still delivers the image to the
                // target below; only that target's callback marks the ad as cached, so a failed
                // download leaves the flag at 0.
                imageLoader.loadIntoTargetWithOptions(bannerImage, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }, new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.i("ObAdsSyncAdvertise", "Cache Banner Successfully.");
                        try {
                            // The flag is set on the in-memory ad before the DAO writes it, and
                            // any error in that write is only printed.
                            ad.setIsBannerCache(1);
                            if (advertiseDao != null) {
                                advertiseDao.updateBannerCacheTag(ad);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }, false, Priority.IMMEDIATE);
            }

            //start logo caching
            if (logoImage != null && !logoImage.isEmpty() && ad.getIsLogoCache() == 0) {// update cache
                // Same flow as the banner, using the logo thumbnail URL and the logo flag.
                imageLoader.loadIntoTargetWithOptions(logoImage,
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }, new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                Log.i("ObAdsSyncAdvertise", "Cache Logo Successfully.");
                                try {
                                    ad.setIsLogoCache(1);
                                    if (advertiseDao != null) {
                                        advertiseDao.updateLogoCacheTag(ad);
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }, false, Priority.IMMEDIATE
                );
            }
        } else {
            Log.i("ObAdsSyncAdvertise", "cacheImage: else part");
        }
    }
}
