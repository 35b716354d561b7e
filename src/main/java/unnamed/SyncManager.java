/*
 * Keeps the local card database in step with the server through a chain of Volley requests, each
 * started from the previous request's response listener. A full run begun with
 * startSync(API_DELETE_CATALOG) first removes catalogs the server reports deleted, then preloads
 * the first featured samples, then fetches changed featured catalogs, and then walks every locally
 * stored catalog page by page, upserting its samples and caching their images. Each step needs a
 * session token: an empty token, a 400 reply, or a 401 reply carrying a new token sends it through
 * loginAsGuest or a direct retry that repeats the same step. The fields categories, categoryIndex,
 * pageNumber and samples hold the walk's progress between callbacks, so two chains on one instance
 * would share and disturb that progress. addOfflineCatalogs separately seeds the catalog table
 * from a bundled asset.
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
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.database.providers.BusinessCardContentProvider;
import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SyncManager {

    /**
     * Codes read by startSync. The sync methods also pass API_SYNC_FEATURED_FIRST_PAGE and
     * API_GET_ALL_LIVE_CATALOG back into startSync to move the chain on, so changing these values
     * changes which step follows which.
     */
    private static final int API_DELETE_SAMPLE_JSON = 0;
    private static final int API_DELETE_CATALOG = 1;
    private static final int API_GET_ALL_LIVE_CATALOG = 2;
    private static final int API_SYNC_FEATURED_FIRST_PAGE = 3;

    // Which call to repeat once the guest login has delivered a session token.
    private static final int LOGIN_RETRY_LIVE_CATEGORIES = 0;
    /**
     * These values reuse 0 to 4 and overlap the startSync codes numerically, but only
     * loginAsGuest's switch reads them, so neither set may be passed to the other's method.
     */
    private static final int LOGIN_RETRY_SAMPLES = 1;
    private static final int LOGIN_RETRY_DELETED_SAMPLES = 2;
    private static final int LOGIN_RETRY_DELETED_CATALOGS = 3;
    private static final int LOGIN_RETRY_FEATURED_FIRST_PAGE = 4;

    private Context context;

    private SampleDao sampleDao;
    private SyncDao catalogDao;
    private DbUtils databaseUtils;
    /**
     * Recreated lazily in cacheBitmap and cacheDrawable if it is ever null.
     */
    private ImageLoader imageLoader;

    /**
     * This page counter is used by fetchSamples. fetchSamples resets it to 1 only after a
     * catalog's last page. fetchFeaturedFirstPage always asks for page 1.
     */
    private int pageNumber = 1;
    /**
     * Catalogs read back from the local database after each live category response, not the
     * server's list, so catalogs stored by earlier runs or by addOfflineCatalogs are walked too.
     */
    private ArrayList<CatalogCategory> categories = new ArrayList<>();
    /**
     * Shared buffer: fetchFeaturedFirstPage appends new featured samples to it, and fetchSamples
     * clears it at page 1 of each catalog, then gathers every page there until the last page has
     * arrived and the whole buffer is written.
     */
    private ArrayList<CardObject> samples = new ArrayList<>();

    /**
     * Position in categories of the catalog being fetched. It is reset to 0 whenever categories
     * is refilled.
     */
    private int categoryIndex = 0;
    /**
     * Sent with the live category, sample, featured and deleted-catalog requests.
     */
    private int subCategoryId = 0;

    public SyncManager(Context context) {
        this.context = context;
        this.sampleDao = new SampleDao(this.context);
        this.catalogDao = new SyncDao(this.context);
        this.databaseUtils = new DbUtils(this.context);
        this.imageLoader = new GlideImageLoader(this.context);
        // Integer.valueOf throws NumberFormatException if the resource text is not a decimal
        // integer, so a bad resource makes construction fail.
        subCategoryId = Integer.valueOf(this.context.getString(R.string.sticker_sub_cat_id));
    }

    /**
     * Runs one step of the chain. Code API_DELETE_CATALOG begins a full run that continues on its
     * own through the featured first page, live categories and the per-catalog sample walk; codes
     * not listed fall to the default and do nothing.
     */
    public void startSync(int apiNumber) {
        switch (apiNumber) {
            case API_DELETE_SAMPLE_JSON:
                Log.i("Sync", "startSyncProcess:API_DELETE_SAMPLE_JSON ");
                break;
            case API_DELETE_CATALOG:
                Log.i("Sync", "startSyncProcess: API_DELETE_CATALOG");
                syncDeletedCatalogs();
                break;
            case API_GET_ALL_LIVE_CATALOG:
                Log.i("Sync", "startSyncProcess: API_GET_ALL_LIVE_CATALOG");
                fetchLiveCategories();
                break;
            case API_SYNC_FEATURED_FIRST_PAGE:
                Log.i("Sync", "startSyncProcess: API_SYNC_FEATURED_FIRST_PAGE");
                fetchFeaturedFirstPage();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for catalogs of subCategoryId changed since the stored category sync time, upserts the
     * featured ones, rebuilds categories from the database and starts the sample walk at index 0.
     */
    private void fetchLiveCategories() {
        Log.i("Sync", "getAllLiveCategory: ");
        try {
            String token = SessionManager.getInstance().getSessionToken();

            // With no token, the guest login stores one and calls this method again through
            // LOGIN_RETRY_LIVE_CATEGORIES.
            if (token == null || token.length() == 0) {
                loginAsGuest(LOGIN_RETRY_LIVE_CATEGORIES);
                return;
            }

            CatalogRequest catalogRequest = new CatalogRequest();
            catalogRequest.setSubCategoryId(subCategoryId);
            // Sending the last sync time lets the server return only catalogs changed since then;
            // the time in the response replaces it below once the reply is handled.
            catalogRequest.setLastSyncTime(SessionManager.getInstance().getCategoryLastSyncDate());
            String request = new Gson().toJson(catalogRequest, CatalogRequest.class);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            Log.i("Sync", "API_TO_CALL: " + ApiConfig.catalogBySubCategoryIdWithLastSyncTimeUrl + "\tRequest: \n" + request);
            GsonRequest<SyncResponse> jsObjRequest = new GsonRequest<>(
                    Request.Method.POST, ApiConfig.catalogBySubCategoryIdWithLastSyncTimeUrl,
                    request, SyncResponse.class, headers,
                    new Response.Listener<SyncResponse>() {

                        @Override
                        public void onResponse(SyncResponse response) {
                            handleCategoryResponse(response);
                        }

                        public void handleCategoryResponse(SyncResponse response) {
                            // context is assigned only in the constructor, so this check fails
                            // only if null was passed in.
                            if (context != null) {
                                if (response != null && response.getData() != null) {
                                    if (response.getData().getCategoryList() != null) {
                                        if (response.getData().getCategoryList().size() > 0) {
                                            Log.i("Sync", "Category List :" + response.getData().getCategoryList().size());
                                            for (CatalogCategory catalog : response.getData().getCategoryList()) {
                                                // Only catalogs with isFeatured == 1 are stored; the
                                                // rest of the response is dropped. The existence
                                                // check on sync_catalog_id makes a repeated catalog
                                                // an update instead of a second insert.
                                                if (catalog.getIsFeatured() == 1) {
                                                    if (databaseUtils != null && catalogDao != null) {
                                                        if (databaseUtils.rowExists(BusinessCardContentProvider.CONTENT_URI_SYNC_CATALOG, null, "sync_catalog_id", Long.valueOf(catalog.getCatalogId())))
                                                            catalogDao.updateCategory(catalog);
                                                        else
                                                            catalogDao.addCategory(catalog);
                                                    }
                                                }
                                            }
                                        } else {
                                            Log.e("Sync", "Sample List size getting 0");
                                        }
                                        // Refilled from the database rather than the response, so
                                        // a reply with an empty list still lets fetchSamples walk
                                        // catalogs stored before.
                                        categories.clear();
                                        categories.addAll(loadLocalCategories());
                                        categoryIndex = 0;
                                        Log.i("Sync", "Category List 2:" + categories.size());
                                        // Saved before the sample walk starts, so a later failure
                                        // in fetchSamples does not make the next run ask for these
                                        // catalogs again.
                                        SessionManager.getInstance().setCategoryLastSyncDate(response.getData().getLastSyncTime());
                                        // Then each stored catalog's samples (getJsonSampleDataWithLastSyncTime_webp).
                                        fetchSamples();
                                    } else {
                                        Log.e("Sync", "List Getting Null. ");
                                    }
                                } else {
                                    Log.e("Sync", "Response Getting Null. ");
                                }
                            } else {
                                Log.e("Sync", "Activity Getting Null. ");
                            }
                        }
                    }, new Response.ErrorListener() {

                // A 400 triggers a fresh guest login and a repeat of this call. A 401 must carry a
                // replacement token in getErrCause; it is stored and the call repeats, while an
                // empty cause does nothing. Any other code, and any error that is not an ApiError,
                // ends the chain here with only a log line.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e("Sync", "Status Code: " + apiError.getCode());

                            switch (apiError.getCode()) {
                                case 400:
                                    loginAsGuest(LOGIN_RETRY_LIVE_CATEGORIES);
                                    break;
                                case 401:
                                    String accessToken = apiError.getErrCause();
                                    if (accessToken != null && !accessToken.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(accessToken);
                                        fetchLiveCategories();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else
                            Log.e("Sync", "getAllWallpaper Response:" + VolleyErrorHelper.getErrorMessage(error, context));
                    }
                }
            });
            // Volley neither stores nor serves a cached reply for this request, so each call
            // reaches the network.
            jsObjRequest.setShouldCache(false);
            // One retry with backoff multiplier 1.0: Volley grows the timeout by itself times the
            // multiplier, so for a timeout of T the first attempt waits T and the retry 2T.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1.0f));

            VolleyQueue.getInstance(context).add(jsObjRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of samples for categories[categoryIndex] and calls itself from its
     * listener, first for that catalog's next page and then for the next catalog, until
     * categoryIndex passes the end of categories.
     */
    private void fetchSamples() {
        Log.i("Sync", "getAllSample: ");
        try {
            String token = SessionManager.getInstance().getSessionToken();

            if (token == null || token.length() == 0) {
                loginAsGuest(LOGIN_RETRY_SAMPLES);
                return;
            }

            // An index past the end gives 0, which stops the walk at the return below; a catalog
            // whose id is 0 would stop it the same way. Example: with 3 categories, after the
            // third catalog completes categoryIndex is 3, catalogId is 0 and the walk ends. Being
            // final, catalogId keeps the id this request was made for inside the listener, even
            // after categoryIndex moves on.
            final int catalogId = categories.size() > categoryIndex ? categories.get(categoryIndex).getCatalogId() : 0;

            Log.i("Sync", "Catalog Id : " + catalogId);

            if (catalogId == 0) return;

            // Page 1 starts a catalog, so the buffer drops the previous catalog's samples and any
            // featured samples added by fetchFeaturedFirstPage; later pages keep appending.
            if (pageNumber == 1) {
                samples.clear();
            }

            CatalogRequest sampleRequest = new CatalogRequest();
            sampleRequest.setPage(pageNumber);
            sampleRequest.setCatalogId(catalogId);
            // Up to 100 samples per page; larger catalogs need several pages through the hasMore
            // loop below.
            sampleRequest.setItemCount(100);
            sampleRequest.setSubCategoryId(subCategoryId);
            // The per-catalog sync time stored when this catalog's walk last completed, so only
            // samples changed since then come back.
            sampleRequest.setLastSyncTime(catalogDao.getLastSyncTime(catalogId));
            String request = new Gson().toJson(sampleRequest, CatalogRequest.class);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            Log.i("Sync", "API_TO_CALL: " + ApiConfig.sampleDataWebpUrl + "\tRequest: \n" + request);
            GsonRequest<SyncResponse2> jsObjRequest = new GsonRequest<>(
                    Request.Method.POST, ApiConfig.sampleDataWebpUrl,
                    request, SyncResponse2.class, headers,
                    new Response.Listener<SyncResponse2>() {

                        @Override
                        public void onResponse(SyncResponse2 response) {
                            handleSampleResponse(response);
                        }

                        public void handleSampleResponse(SyncResponse2 response) {
                            if (context != null) {
                                if (response != null && response.getData() != null) {
                                    if (response.getData().getSampleList() != null) {
                                        if (response.getData().getSampleList().size() > 0) {
                                            Log.i("Sync", "Sample List :" + response.getData().getSampleList().size());
                                            if (samples != null) {
                                                samples.addAll(response.getData().getSampleList());
                                            }
                                        } else {
                                            Log.e("Sync", "Sample List size getting 0");
                                        }

                                        // When hasMore is true, pageNumber goes up and the next
                                        // page is requested, keeping the pages already buffered.
                                        // Example: for 250 changed samples at 100 per page, if
                                        // pages 1 and 2 report more and page 3 returns 50, samples
                                        // holds all 250 before any is written.
                                        if (response.getData().getHasMore() != null && response.getData().getHasMore()) {
                                            Log.e("Sync", "Next Page Available");
                                            pageNumber++;
                                            Log.i("Sync", "Call Next Page No. : " + pageNumber);
                                            fetchSamples();
                                        } else {
                                            Log.e("Sync", "Next Page Not Available.");
                                            if (samples != null) {
                                                for (CardObject sample : samples) {
                                                    // Each buffered sample is stamped with this
                                                    // catalog's id and then upserted by json_id, so a
                                                    // sample already stored is updated rather than
                                                    // duplicated.
                                                    sample.setCatalogId(catalogId);
                                                    if (databaseUtils != null && sampleDao != null) {
                                                        if (databaseUtils.rowExists(BusinessCardContentProvider.CONTENT_URI_SAMPLE, null, "json_id", Long.valueOf(sample.getJsonId())))
                                                            sampleDao.updateSample(sample);
                                                        else
                                                            sampleDao.addSample(sample);
                                                        // Starts a low-priority image download per sample;
                                                        // the row is flagged as cached only when the bitmap
                                                        // arrives.
                                                        cacheBitmap(sample.getSampleImage(), sample.getJsonId());
                                                    }
                                                }
                                            }

                                            Log.e("Sync", "Catalog " + catalogId + " Sample Sync Completed.");
                                            // Reset so the next catalog starts at page 1, which
                                            // also makes fetchSamples clear the buffer.
                                            pageNumber = 1;
                                            // Stores the response's sync time for this catalog, or
                                            // "0" when it is null or empty, updating the status
                                            // row if one exists and otherwise adding one with the
                                            // catalog's name.
                                            if (catalogDao.hasCatalog(catalogId))
                                                catalogDao.updateSyncStatus(catalogId, response.getData().getLastSyncTime() == null
                                                        || response.getData().getLastSyncTime().length() == 0 ? "0" : response.getData().getLastSyncTime());
                                            else
                                                catalogDao.addSyncStatus(response.getData().getLastSyncTime() == null
                                                        || response.getData().getLastSyncTime().length() == 0 ? "0" : response.getData().getLastSyncTime()
                                                        , catalogId, categories.size() > categoryIndex ? categories.get(categoryIndex).getName() : "");
                                            // Move to the next catalog; the call below ends the
                                            // walk once the index passes the end.
                                            categoryIndex++;
                                            fetchSamples();
                                        }
                                    } else {
                                        // A null sample list stops the walk here, leaving
                                        // pageNumber and categoryIndex where they were.
                                        Log.e("Sync", "Data Getting Null. ");
                                    }
                                } else {
                                    Log.e("Sync", "Response Getting Null. ");
                                }
                            } else {
                                Log.e("Sync", "Activity Getting Null. ");
                            }
                        }
                    }, new Response.ErrorListener() {

                // Same token handling as the live category step. Any other failure ends the walk
                // with pageNumber and categoryIndex unchanged, so a later run of fetchSamples on
                // this instance resumes from that page and catalog.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e("Sync", "Status Code: " + apiError.getCode());

                            switch (apiError.getCode()) {
                                case 400:
                                    loginAsGuest(LOGIN_RETRY_SAMPLES);
                                    break;
                                case 401:
                                    String accessToken = apiError.getErrCause();
                                    if (accessToken != null && !accessToken.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(accessToken);
                                        fetchSamples();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else
                            Log.e("Sync", "getAllWallpaper Response:" + VolleyErrorHelper.getErrorMessage(error, context));
                    }
                }
            });
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1.0f));

            VolleyQueue.getInstance(context).add(jsObjRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the first 10 samples without a catalog id and with sync time "0", adds the unseen ones
     * to samples and preloads their images, then hands over to the live category sync for every
     * outcome except the auth cases.
     */
    private void fetchFeaturedFirstPage() {
        Log.i("Sync", "getFirstFeaturesSample: ");
        try {
            String token = SessionManager.getInstance().getSessionToken();

            if (token == null || token.length() == 0) {
                loginAsGuest(LOGIN_RETRY_FEATURED_FIRST_PAGE);
                return;
            }

            CatalogRequest sampleRequest = new CatalogRequest();
            // Fixed page 1 with catalogId 0 and sync time "0" means this request never depends on
            // stored progress and ignores pageNumber.
            sampleRequest.setPage(1);
            sampleRequest.setCatalogId(0);
            sampleRequest.setItemCount(10);
            sampleRequest.setSubCategoryId(subCategoryId);
            sampleRequest.setLastSyncTime("0");
            String request = new Gson().toJson(sampleRequest, CatalogRequest.class);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            Log.i("Sync", "API_TO_CALL: " + ApiConfig.sampleDataWebpUrl + "\tRequest: \n" + request);
            GsonRequest<SyncResponse2> jsObjRequest = new GsonRequest<>(
                    Request.Method.POST, ApiConfig.sampleDataWebpUrl,
                    request, SyncResponse2.class, headers,
                    new Response.Listener<SyncResponse2>() {

                        @Override
                        public void onResponse(SyncResponse2 response) {
                            handleFeaturedResponse(response);
                        }

                        public void handleFeaturedResponse(SyncResponse2 response) {
                            if (context != null) {
                                if (response != null && response.getData() != null) {
                                    if (response.getData().getSampleList() != null) {
                                        if (response.getData().getSampleList().size() > 0) {
                                            Log.i("Sync", "Sample List :" + response.getData().getSampleList().size());
                                            // filterNewSamples drops samples whose jsonId is
                                            // already in samples, so repeated calls do not buffer
                                            // the same sample twice.
                                            ArrayList<CardObject> featuredSampleList = filterNewSamples(response.getData().getSampleList());
                                            if (samples != null && featuredSampleList.size() > 0) {
                                                samples.addAll(featuredSampleList);
                                                // Preloads every entry now in samples, not only the
                                                // ones just added.
                                                for (CardObject sample : samples) {
                                                    cacheDrawable(sample.getSampleImage());
                                                }
                                            }
                                        } else {
                                            Log.e("Sync", "Sample List size getting 0");
                                        }
                                    } else {
                                        Log.e("Sync", "Data Getting Null. ");
                                    }
                                } else {
                                    Log.e("Sync", "Response Getting Null. ");
                                }
                                // Reached for an empty or null reply too, so the chain moves on to
                                // live categories whenever context is set.
                                startSync(API_GET_ALL_LIVE_CATALOG);
                            } else {
                                Log.e("Sync", "Activity Getting Null. ");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e("Sync", "Status Code: " + apiError.getCode());

                            // 400 and 401 repeat this step after getting a token; every other
                            // failure, and any error that is not an ApiError, skips to the live
                            // category sync so the chain continues.
                            switch (apiError.getCode()) {
                                case 400:
                                    loginAsGuest(LOGIN_RETRY_FEATURED_FIRST_PAGE);
                                    break;
                                case 401:
                                    String accessToken = apiError.getErrCause();
                                    if (accessToken != null && !accessToken.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(accessToken);
                                        fetchFeaturedFirstPage();
                                    }
                                    break;
                                default:
                                    startSync(API_GET_ALL_LIVE_CATALOG);
                                    break;
                            }
                        } else {
                            Log.e("Sync", "getAllWallpaper Response:" + VolleyErrorHelper.getErrorMessage(error, context));
                            startSync(API_GET_ALL_LIVE_CATALOG);
                        }
                    }
                }
            });
            jsObjRequest.addParam("api_name", ApiConfig.sampleDataWebpUrl);
            jsObjRequest.addParam("request_json", request);
            // The only request in this class that Volley may store in its cache.
            jsObjRequest.setShouldCache(true);
            // Volley keeps the stored entry but marks it fully expired when fullExpire is true. It
            // then goes to the network and delivers one response, so this listener runs once and
            // starts the live category sync once. filterNewSamples keeps repeated calls from
            // adding the same jsonIds again.
            VolleyQueue.getInstance(context).getRequestQueue().getCache().invalidate(jsObjRequest.getCacheKey(), true);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1.0f));

            VolleyQueue.getInstance(context).add(jsObjRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every locally stored sample jsonId, deletes the ones the server lists back as deleted,
     * then moves on to the live category sync.
     */
    private void syncDeletedSamples() {
        Log.i("Sync", "getAllDeleteJson: ");
        try {
            String token = SessionManager.getInstance().getSessionToken();

            if (token == null || token.length() == 0) {
                loginAsGuest(LOGIN_RETRY_DELETED_SAMPLES);
                return;
            }

            SubCategoryIds subCategoryIds = new SubCategoryIds();
            subCategoryIds.setJsonIdList(sampleDao.getSampleJsonIds());
            String request = new Gson().toJson(subCategoryIds, SubCategoryIds.class);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            Log.i("Sync", "API_TO_CALL: " + ApiConfig.deletedJsonIdUrl + "\tRequest: \n" + request);
            GsonRequest<IdListResponse> jsObjRequest = new GsonRequest<>(
                    Request.Method.POST, ApiConfig.deletedJsonIdUrl,
                    request, IdListResponse.class, headers,
                    new Response.Listener<IdListResponse>() {

                        @Override
                        public void onResponse(IdListResponse response) {
                            handleDeletedSamplesResponse(response);
                        }

                        public void handleDeletedSamplesResponse(IdListResponse response) {
                            Log.i("Sync", "Data:" + response.getData());
                            if (context != null) {
                                if (response.getData() != null) {
                                    if (response.getData() != null && response.getData().getJsonIdList() != null
                                            && response.getData().getJsonIdList().size() > 0) {
                                        Log.i("Sync", "Delete Json Id List :" + response.getData().getJsonIdList().size());
                                        for (Integer id : response.getData().getJsonIdList()) {
                                            if (databaseUtils != null && sampleDao != null) {
                                                // Only ids with a matching json_id row are deleted;
                                                // unknown ids are logged and skipped, so receiving
                                                // the same list twice changes nothing more.
                                                if (databaseUtils.rowExists(BusinessCardContentProvider.CONTENT_URI_SAMPLE, null, "json_id", Long.valueOf(id))) {
                                                    Log.e("Sync", id + "Exist !!");
                                                    sampleDao.deleteSample(id);
                                                } else {
                                                    Log.e("Sync", id + "Not Exist !!");
                                                }
                                            } else
                                                Log.e("Sync", "databaseUtils Or sampleDAO getting null.");
                                        }
                                    } else {
                                        Log.e("Sync", "Delete Json Id not Found.");
                                    }
                                }
                                // Runs after any reply whose handler reaches here, whether or not
                                // ids were returned.
                                startSync(API_GET_ALL_LIVE_CATALOG);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e("Sync", "Status Code: " + apiError.getCode());

                            // Same token handling as the other steps; every other failure still
                            // continues to the live category sync.
                            switch (apiError.getCode()) {
                                case 400:
                                    loginAsGuest(LOGIN_RETRY_DELETED_SAMPLES);
                                    break;
                                case 401:
                                    String accessToken = apiError.getErrCause();
                                    if (accessToken != null && !accessToken.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(accessToken);
                                        syncDeletedSamples();
                                    }
                                    break;
                                default:
                                    startSync(API_GET_ALL_LIVE_CATALOG);
                                    break;
                            }
                        } else {
                            Log.e("Sync", "getAllWallpaper Response:" + VolleyErrorHelper.getErrorMessage(error, context));
                            startSync(API_GET_ALL_LIVE_CATALOG);
                        }
                    }
                }
            });
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1.0f));

            VolleyQueue.getInstance(context).add(jsObjRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of a full run: sends the local catalog ids with subCategoryId, deletes the
     * catalogs the server reports deleted, then starts the featured first page.
     */
    private void syncDeletedCatalogs() {
        Log.i("Sync", "getAllDeleteCatalog: ");
        try {
            String token = SessionManager.getInstance().getSessionToken();

            if (token == null || token.length() == 0) {
                loginAsGuest(LOGIN_RETRY_DELETED_CATALOGS);
                return;
            }

            SubCategoryIds catalogIds = new SubCategoryIds();
            catalogIds.setCatalogIdList(catalogDao.getCatalogIds());
            catalogIds.setSubCategoryId(subCategoryId);
            String request = new Gson().toJson(catalogIds, SubCategoryIds.class);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            Log.i("Sync", "API_TO_CALL: " + ApiConfig.deletedCatalogIdUrl + "\tRequest: \n" + request);
            GsonRequest<IdListResponse> jsObjRequest = new GsonRequest<>(
                    Request.Method.POST, ApiConfig.deletedCatalogIdUrl,
                    request, IdListResponse.class, headers,
                    new Response.Listener<IdListResponse>() {

                        @Override
                        public void onResponse(IdListResponse response) {
                            handleDeletedCatalogsResponse(response);
                        }

                        public void handleDeletedCatalogsResponse(IdListResponse response) {
                            Log.i("Sync", "Data:" + response.getData());
                            if (context != null) {
                                if (response.getData() != null) {
                                    if (response.getData() != null && response.getData().getCatalogIdList() != null
                                            && response.getData().getCatalogIdList().size() > 0) {
                                        Log.i("Sync", "Delete Catalog Id List :" + response.getData().getCatalogIdList().size());
                                        for (Integer id : response.getData().getCatalogIdList()) {
                                            if (databaseUtils != null && catalogDao != null) {
                                                // Catalogs are matched on sync_catalog_id; ids with
                                                // no row are logged and skipped.
                                                if (databaseUtils.rowExists(BusinessCardContentProvider.CONTENT_URI_SYNC_CATALOG, null, "sync_catalog_id", Long.valueOf(id))) {
                                                    Log.e("Sync", id + "Exist !!");
                                                    catalogDao.deleteCatalog(id);
                                                } else {
                                                    Log.e("Sync", id + "Not Exist !!");
                                                }
                                            } else
                                                Log.e("Sync", "databaseUtils Or sampleDAO getting null.");
                                        }
                                    } else {
                                        Log.e("Sync", "Delete Json Id not Found.");
                                    }
                                }
                                // Next step of the chain after any handled reply, with or without
                                // deleted ids.
                                startSync(API_SYNC_FEATURED_FIRST_PAGE);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (context != null) {
                        if (error instanceof ApiError) {
                            ApiError apiError = (ApiError) error;
                            Log.e("Sync", "Status Code: " + apiError.getCode());

                            switch (apiError.getCode()) {
                                case 400:
                                    loginAsGuest(LOGIN_RETRY_DELETED_CATALOGS);
                                    break;
                                case 401:
                                    String accessToken = apiError.getErrCause();
                                    if (accessToken != null && !accessToken.isEmpty()) {
                                        SessionManager.getInstance().setSessionToken(accessToken);
                                        syncDeletedCatalogs();
                                    }
                                    break;
                                default:
                                    // Non-auth failures still go on to the featured step so one
                                    // failed deletion check does not stop the run.
                                    startSync(API_SYNC_FEATURED_FIRST_PAGE);
                                    break;
                            }
                        } else {
                            Log.e("Sync", "getAllWallpaper Response:" + VolleyErrorHelper.getErrorMessage(error, context));
                            startSync(API_SYNC_FEATURED_FIRST_PAGE);
                        }
                    }
                }
            });
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiConfig.defaultTimeoutMs, 1, 1.0f));

            VolleyQueue.getInstance(context).add(jsObjRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a guest session with an empty JSON body and no headers, since no token exists yet,
     * stores the returned token and repeats the step named by apiNumber.
     */
    private void loginAsGuest(final int apiNumber) {
        Log.i("Sync", "doGuestLogin: ");
        try {
            Log.i("Sync", "API_TO_CALL: " + ApiConfig.guestLoginUrl + "\nRequest:{}");
            GsonRequest<GuestLoginResponse> request = new GsonRequest<>(
                    Request.Method.POST, ApiConfig.guestLoginUrl, "{}",
                    GuestLoginResponse.class,
                    null, new Response.Listener<GuestLoginResponse>() {
                @Override
                public void onResponse(GuestLoginResponse response) {
                    handleGuestLoginResponse(response);
                }

                public void handleGuestLoginResponse(GuestLoginResponse response) {
                    String accessToken = response.getResponse().getSessionToken();
                    Log.i("Sync", "doGuestLoginRequest Response Token received: " + (accessToken != null && accessToken.length() > 0));
                    // An empty or missing token leaves the session unchanged and repeats no step,
                    // so the chain ends here.
                    if (accessToken != null && accessToken.length() > 0) {
                        SessionManager.getInstance().setSessionToken(response.getResponse().getSessionToken());
                        switch (apiNumber) {
                            case LOGIN_RETRY_LIVE_CATEGORIES:
                                fetchLiveCategories();
                                break;
                            case LOGIN_RETRY_SAMPLES:
                                fetchSamples();
                                break;
                            case LOGIN_RETRY_DELETED_SAMPLES:
                                syncDeletedSamples();
                                break;
                            case LOGIN_RETRY_DELETED_CATALOGS:
                                syncDeletedCatalogs();
                                break;
                            case LOGIN_RETRY_FEATURED_FIRST_PAGE:
                                fetchFeaturedFirstPage();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A failed login only logs; the step that asked for it is not repeated, so the
                // chain stops.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Sync", "doGuestLoginRequest Response:" + error.getMessage());
                    if (context != null)
                        VolleyErrorHelper.getErrorMessage(error, context);
                }
            });
            // The request is queued only when a context exists, because VolleyQueue.getInstance
            // takes it.
            if (this.context != null) {
                request.setShouldCache(false);
                request.setRetryPolicy(new DefaultRetryPolicy(
                        ApiConfig.defaultTimeoutMs, 1, 1.0f));
                VolleyQueue.getInstance(context).add(request);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a sample's image through the image loader and, once the bitmap is delivered, sets
     * the cache flag on the sample row with that jsonId.
     */
    private void cacheBitmap(final String bitmapUrl, final int jsonId) {
        try {
            Log.e("Sync", "CacheImage() ");
            if (imageLoader == null) {
                imageLoader = new GlideImageLoader(context);
            }
            imageLoader.loadBitmap(null, bitmapUrl, new RequestListener<Bitmap>() {
                // Returning false from both listener methods lets Glide go on to deliver the
                // result to the target below instead of treating the event as handled.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.i("Sync", "LoadFailed");
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Log.i("Sync", "ResourceReady");
                    return false;
                }
            }, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    try {
                        // A fresh CardObject carries just the url, jsonId and flag 1 that
                        // updateIsCache receives.
                        CardObject sampleJson = new CardObject();
                        sampleJson.setSampleImage(bitmapUrl);
                        sampleJson.setIsCache(1);
                        sampleJson.setJsonId(jsonId);
                        if (sampleDao != null)
                            sampleDao.updateIsCache(sampleJson);
                    } catch (Throwable e) {
                        // Database errors in this callback are caught here so a failed flag update
                        // does not escape into Glide's delivery.
                        e.printStackTrace();
                    }
                }
            }, Priority.LOW);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads an image at immediate priority without touching the database; success is only
     * logged and failure is silent.
     */
    private void cacheDrawable(final String drawableUrl) {
        Log.e("Sync", "CacheImage()");
        if (imageLoader == null) {
            imageLoader = new GlideImageLoader(context);
        }
        imageLoader.preload(drawableUrl, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Log.i("Sync", "Cache Image Successfully.");
            }
        }, false, Priority.IMMEDIATE);
    }

    /**
     * Returns the samples in newSampleJson whose jsonId is not already in samples. Example: with
     * samples holding jsonIds 5 and 7 and new ids 5 and 9, only 9 is returned. Duplicates inside
     * newSampleJson are both kept, and each new item is checked by a full scan of samples.
     */
    private ArrayList<CardObject> filterNewSamples(ArrayList<CardObject> newSampleJson) {
        ArrayList<CardObject> catalogJsonList = new ArrayList<>();
        // With an empty buffer every new sample is taken without comparison.
        if (samples.size() == 0) {
            catalogJsonList.clear();
            catalogJsonList.addAll(newSampleJson);
        } else {
            if (newSampleJson != null && newSampleJson.size() != 0) {
                for (CardObject newSample : newSampleJson) {
                    boolean isMatch = false;
                    int newSampleJsonId = newSample.getJsonId();
                    for (CardObject oldSampleJson : samples) {
                        // Null entries in samples are skipped rather than matched.
                        if (oldSampleJson != null && oldSampleJson.getJsonId() == newSampleJsonId) {
                            isMatch = true;
                        }
                    }
                    if (!isMatch) {
                        catalogJsonList.add(newSample);
                    }
                }
            }
        }
        return catalogJsonList;
    }

    /**
     * Parses the bundled category.json asset into card objects, each holding a catalog id, name
     * and json list; only addOfflineCatalogs reads the result.
     */
    private ArrayList<CardObject> loadOfflineCategories() {
        ArrayList<CardObject> list = new ArrayList<>();
        String categoriesData = AppUtils.readAssetText(context, "category.json");
        Gson gson = new Gson();
        CategoryListResponse catalogCategoryResponse = gson.fromJson(categoriesData, CategoryListResponse.class);

        list.addAll(catalogCategoryResponse.getData().getCardObjects());
        Log.i("Sync", "getAllCategory() -> Offline list size: " + list.size());
        return list;
    }

    /**
     * Reads all catalogs from the database into a new list, which stays empty if catalogDao is
     * null.
     */
    private ArrayList<CatalogCategory> loadLocalCategories() {
        ArrayList<CatalogCategory> list = new ArrayList<>();
        if (catalogDao != null) {
            list.clear();
            list.addAll(catalogDao.getCategories());
        }
        return list;
    }

    /**
     * Seeds the catalog table from the bundled asset, so loadLocalCategories also returns these
     * catalogs for the sample walk. Each entry's json list is wrapped in JsonListData and stored
     * as a JSON string, through updateCategoryOffline when the id already exists and addCategory
     * otherwise.
     */
    public void addOfflineCatalogs() {
        Log.e("Sync", " setAddLocalCategoryInDb Add Offline Catalog.");
        ArrayList<CardObject> sampleImageCategoryList = loadOfflineCategories();
        JsonListData data;
        Gson gson = new Gson();
        for (CardObject sampleCategory : sampleImageCategoryList) {
            if (databaseUtils != null && catalogDao != null) {
                data = new JsonListData();
                data.setImageList(sampleCategory.getJsonList());
                String categoryDataString = gson.toJson(data);
                // Existence is checked on sync_catalog_id, the same key the live category sync
                // uses, so running this again or after a sync updates rows instead of duplicating
                // them.
                if (databaseUtils.rowExists(BusinessCardContentProvider.CONTENT_URI_SYNC_CATALOG, null, "sync_catalog_id", Long.valueOf(sampleCategory.getCatalogId()))) {
                    Log.e("Sync", "updateCategory");
                    catalogDao.updateCategoryOffline(new CatalogCategory(sampleCategory.getCatalogId(), sampleCategory.getName(), 1, categoryDataString));
                } else {
                    Log.e("Sync", "addCategory");
                    catalogDao.addCategory(new CatalogCategory(sampleCategory.getCatalogId(), sampleCategory.getName(), 1, categoryDataString));
                }
            } else
                Log.e("Sync", "databaseUtils OR syncDAO getting null");
        }
    }

}
