/*
 * Keeps the font picker's settings in one shared object and manages its font catalog, a JSON text
 * held by FontSessionManager. init must run first: it sets the storage folders and seeds the
 * catalog from a bundled asset when the stored one is empty. downloadFonts fetches fonts into the
 * cache folder one by one and counts results in shared counters. When the last one finishes, it
 * writes the fonts into the text catalog (id 17122018) and calls back the listener.
 * refreshFontCatalog posts the last sync time, deletes the font files the server lists, and drops
 * those fonts from the stored JSON.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrono.obfontpicker.ui.activity.ObFontBaseFragmentActivity;
import com.talrono.obfontpicker.ui.activity.ObFontMainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.downloader.PRDownloader;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;

/**
 * Singleton whose setters return the instance, so a host can chain its settings; the download
 * counters and lists below are shared by every download run.
 */
public class FontConfigManager {

    private static final String TAG = "ObFontConfigManager";

    /**
     * Set by init to the files folder plus "/fonts"; stays empty until init runs.
     */
    public static String fontsDir = "";
    /**
     * The folder for downloaded fonts, fontsDir plus "/17122018"; each cached font is stored here
     * under its own file name.
     */
    public static String fontCacheDir = "";

    private static FontConfigManager instance;
    /**
     * Created by init; parseCatalog, fetchCorruptedFontList and deleteFonts create it on demand so
     * they also work before init.
     */
    private Gson gson;
    private Context context;
    private String appFilesDir = "";
    private String apiToken = "";
    private String guestLoginUrl = "";
    private String fontsByCatalogIdUrl = "";
    private String corruptedFontListUrl = "";
    private String fontCatalogUrl = "";
    private int subCategoryId = 0;
    private Boolean pullToRefreshEnabled = false;
    private int toolbarTitleColor = 0;
    private int backIconResId = 0;
    private int toolbarTitleResId = 0;
    private boolean fontCacheEnabled = true;
    private ArrayList<String> fontFileNames = new ArrayList<>();
    /**
     * Holds a single advertise object in JSON form, which getAdvertiseList parses.
     */
    private String advertiseJson = "";
    /**
     * Only stored and read through its getter and setter; the download methods here don't change
     * it.
     */
    private boolean downloading = false;
    /**
     * Built by init, and rebuilt on demand by downloadFonts and deleteFonts if it is still null.
     */
    private FileStorage fileManager;

    private AssetManager assetManager;
    private FontSelectListener sessionListener;
    /**
     * The callback for the current download run, set by downloadFonts and cleared by reset.
     */
    private FontListCallback downloadListener;
    private ArrayList<String> testDeviceIds = new ArrayList<>();

    /**
     * Created on the first call and shared afterwards, so every caller sees the same settings and
     * download state.
     */
    public static FontConfigManager getInstance() {
        if (instance == null) instance = new FontConfigManager();
        return instance;
    }

    /**
     * Must run before any download or sync, since it sets the context, the folders and the catalog
     * JSON those paths read.
     */
    public void init(Context context) {
        this.context = context;
        gson = new Gson();

        // The session store is set up before loadOfflineJsonIfNeeded reads it, and PRDownloader
        // before any downloadFont call.
        FontSessionManager.getInstance().init(context);
        PRDownloader.initialize(context);

        this.fileManager = new FileStorage(context);
        // With a files folder path P, fontsDir becomes P/fonts and fontCacheDir P/fonts/17122018;
        // setAppFilesDir does not change either.
        fontsDir = fileManager.getFilesDirPath() + "/fonts";
        fontCacheDir = fontsDir + "/17122018";

        VolleyQueue.getInstance(context);
        NetworkUtils.init(context);
        // Runs after the session store is ready; it only fills the catalog when the stored JSON is
        // empty, so an earlier saved catalog is kept.
        loadOfflineJsonIfNeeded();
        getAssetManager(context);
    }


    /**
     * Caches the first context's assets; later calls return that cached manager and ignore their
     * argument.
     */
    public AssetManager getAssetManager(Context context) {
        if (assetManager == null) {
            assetManager = context.getAssets();
        }
        return assetManager;
    }

    /**
     * Only syncs the deleted-font list; fetchCorruptedFontList returns without a request when no
     * API token is set.
     */
    public void refreshFontCatalog() {
        fetchCorruptedFontList();
    }

    public String getAppFilesDir() {
        return appFilesDir;
    }

    /**
     * The app's files folder (the pair of the getter above). fontsDir stays init's
     * files/fonts, so fonts still land in the font cache folder, files/fonts/17122018.
     */
    public FontConfigManager setAppFilesDir(String appFilesDir) {
        this.appFilesDir = appFilesDir;
        return this;
    }


    public String getApiToken() {
        return apiToken;
    }

    public FontConfigManager setApiToken(String apiToken) {
        this.apiToken = apiToken;
        return this;
    }

    public String getGuestLoginUrl() {
        return guestLoginUrl;
    }

    public FontConfigManager setGuestLoginUrl(String guestLoginUrl) {
        this.guestLoginUrl = guestLoginUrl;
        return this;
    }

    public String getFontCatalogUrl() {
        return fontCatalogUrl;
    }

    public FontConfigManager setFontCatalogUrl(String fontCatalogUrl) {
        this.fontCatalogUrl = fontCatalogUrl;
        return this;
    }

    public String getFontsByCatalogIdUrl() {
        return fontsByCatalogIdUrl;
    }

    public FontConfigManager setFontsByCatalogIdUrl(String fontsByCatalogIdUrl) {
        this.fontsByCatalogIdUrl = fontsByCatalogIdUrl;
        return this;
    }

    public String getCorruptedFontListUrl() {
        return corruptedFontListUrl;
    }

    public FontConfigManager setCorruptedFontListUrl(String corruptedFontListUrl) {
        this.corruptedFontListUrl = corruptedFontListUrl;
        return this;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public FontConfigManager setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
        return this;
    }

    public Boolean getPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    public FontConfigManager setPullToRefreshEnabled(Boolean pullToRefreshEnabled) {
        this.pullToRefreshEnabled = pullToRefreshEnabled;
        return this;
    }

    public int getToolbarTitleColor() {
        return toolbarTitleColor;
    }

    public FontConfigManager setToolbarTitleColor(int toolbarTitleColor) {
        this.toolbarTitleColor = toolbarTitleColor;
        return this;
    }

    public int getBackIconResId() {
        return backIconResId;
    }

    public FontConfigManager setBackIconResId(int backIconResId) {
        this.backIconResId = backIconResId;
        return this;
    }

    public int getToolbarTitleResId() {
        return toolbarTitleResId;
    }

    public FontConfigManager setToolbarTitleResId(int toolbarTitleResId) {
        this.toolbarTitleResId = toolbarTitleResId;
        return this;
    }

    public boolean isFontCacheEnabled() {
        return fontCacheEnabled;
    }

    public FontConfigManager setFontCacheEnabled(boolean fontCacheEnabled) {
        this.fontCacheEnabled = fontCacheEnabled;
        return this;
    }

    public ArrayList<String> getFontFileNames() {
        return fontFileNames;
    }

    public FontConfigManager setFontFileNames(ArrayList<String> fontFileNames) {
        this.fontFileNames = fontFileNames;
        return this;
    }


    public String getAdvertiseJson() {
        return advertiseJson;
    }

    /**
     * Returns a list with at most one entry: empty for a null or empty JSON, otherwise the single
     * object Gson parses, unless the parse gives null.
     */
    public ArrayList<AdsAdvertise> getAdvertiseList() {
        ArrayList<AdsAdvertise> adsAdvertiseList = new ArrayList<>();
        String advertiseJson = getAdvertiseJson();

        if (advertiseJson == null || advertiseJson.isEmpty()) {
            return adsAdvertiseList;
        }

        AdsAdvertise adsAdvertise = gson.fromJson(advertiseJson, AdsAdvertise.class);
        if (adsAdvertise != null) {
            Log.i(TAG, "getAdvertise: ads" + adsAdvertise.toString());
            adsAdvertiseList.add(adsAdvertise);
        }
        return adsAdvertiseList;
    }

    public FontConfigManager setAdvertiseJson(String advertiseJson) {
        this.advertiseJson = advertiseJson;
        return this;
    }


    public boolean isDownloading() {
        return downloading;
    }

    public FontConfigManager setDownloading(boolean downloading) {
        this.downloading = downloading;
        return this;
    }

    /**
     * The activity takes priority over the fragment, so the picker's result returns to whichever
     * of them started it. With neither usable, only an error is logged.
     */
    public void launchFontPicker(Activity activity, Fragment fragment, int rqCode) {
        try {
            final Intent intent = new Intent();

            if (activity != null) {
                intent.setClass(activity, ObFontMainActivity.class);
                activity.startActivityForResult(intent, rqCode);
            } else if (fragment != null && fragment.getActivity() != null) {
                intent.setClass(fragment.getActivity(), ObFontMainActivity.class);
                fragment.startActivityForResult(intent, rqCode);
            } else {
                Log.e(TAG, "you must call from() first");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Starts the fragment host only when the activity is still alive, passing the extra
     * EXTRA_FRAGMENT_SIGNUP with value 1.
     */
    public void openFontFragmentActivity(Activity context) {
        if (AppUtils.isContextAlive(context)) {
            Intent intent = new Intent(context, ObFontBaseFragmentActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 1);
            context.startActivity(intent);
        }
    }

    public String getSessionJson() {
        return FontSessionManager.getInstance().getFontListJson();
    }

    /**
     * Parses the stored JSON on every call, so changes to the returned object are not kept unless
     * they are written back to the session store.
     */
    public FontFamilyResponse getFontCatalog() {
        return parseCatalog(FontSessionManager.getInstance().getFontListJson());
    }

    /**
     * Gson is created here on demand, so the later saveCatalog call in saveCatalogWithLocalFonts
     * always finds it set.
     */
    private FontFamilyResponse parseCatalog(String json) {
        if (gson == null) gson = new Gson();
        return gson.fromJson(json, FontFamilyResponse.class);
    }


    public FontConfigManager setSessionListener(FontSelectListener sessionListener) {
        this.sessionListener = sessionListener;
        return this;
    }

    public FontSelectListener getSessionListener() {
        return sessionListener;
    }


    /**
     * An empty stored catalog is replaced by the bundled asset ob_font_json.json; a stored one is
     * never overwritten here.
     */
    private void loadOfflineJsonIfNeeded() {
        if (FontSessionManager.getInstance().getFontListJson().isEmpty()) {
            Log.i(TAG, "manageOfflineJson: Add Offline json in session.");
            String offlineJson = readOfflineJson();
            FontSessionManager.getInstance().setFontListJson(offlineJson);
        }
    }

    private String readOfflineJson() {
        String str = AppUtils.readAssetText(context, "ob_font_json.json");
        return str;
    }


    /**
     * Starts one asynchronous download per font and returns at once. Results arrive through
     * onFontDownloadFinished, which calls the callback when the last font finishes.
     */
    public void downloadFonts(ArrayList<Font> fontList, FontListCallback callback) {

        if (fileManager == null) fileManager = new FileStorage(context);

        // The lists from any earlier run are cleared before the new fonts are copied in, so the
        // merge only sees this run's fonts.
        downloadedFonts.clear();
        fontsToDownload.clear();
        fontsToDownload.addAll(fontList);
        setDownloadListener(callback);

        // The result of creating the folder is only logged; downloads go ahead even if it is
        // false.
        boolean isCreated = fileManager.createDirectory(fontCacheDir);
        Log.e(TAG, "Font Cache Folder Path " + " : " + fontCacheDir + " IS CREATE : " + isCreated);

        // The counters are reset only when there is work; totalFontCount must be set before the
        // first downloadFont call, since a font that already exists reports finished at once.
        if (fontsToDownload != null && fontsToDownload.size() > 0) {
            downloadedCount = 0;
            completedCount = 0;
            totalFontCount = fontsToDownload.size();
            failedUrls = "";

            for (Font font : fontsToDownload) {
                downloadFont(font);
            }
        } else if (downloadListener != null) {
            Log.e(TAG, "downloadJsonFont: onError");
            downloadListener.onFontSelected("");
            downloadListener.onRetry();
        }
    }


    private void setDownloadListener(FontListCallback callback) {
        this.downloadListener = callback;
    }

    /**
     * The host's ad test-device ids, passed next to its other settings and kept for
     * getTestDeviceIds.
     */
    public FontConfigManager setTestDeviceIds(ArrayList<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
        return this;
    }

    public ArrayList<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    /**
     * Checks the file name, reuses a font already in the cache folder, and otherwise downloads it.
     * Each branch reports exactly one finish to onFontDownloadFinished.
     */
    private void downloadFont(final Font font) {

        String fontUrl = font.getFontUrl();
        // Spaces in the URL are encoded before it is used for the download or for failedUrls.
        fontUrl = AppUtils.encodeSpaces(fontUrl);

        final String fileName = font.getFontFile();
        // A name that fails the path check counts as a failed font but is not added to failedUrls,
        // so the failure text can be empty.
        if (!isInsideCacheDir(fileName)) {
            Log.e(TAG, "Font file name does not resolve inside cache folder : " + fileName);
            onFontDownloadFinished(false);
            return;
        }
        // Whether the font is already cached decides between downloading and reusing the saved
        // file.
        boolean fileExist = fileManager.doesPathExist(fontCacheDir + "/" + fileName);

        Log.e(TAG, "Font URL : " + fontUrl);
        Log.e(TAG, "Font File Name : " + fileName);
        Log.e(TAG, "Saved File Exist ? " + fileExist);

        if (!fileExist) {
            final String finalFontUrl = fontUrl;
            PRDownloader.download(fontUrl, fontCacheDir, fileName)
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            Log.e(TAG, " PRDownloader onProgress " + progress);
                        }
                    }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    Log.i(TAG, "Font saved at:" + AppUtils.toFileUri(fontCacheDir + "/" + fileName));
                    boolean isSaved = fileManager.doesPathExist(fontCacheDir + "/" + fileName);
                    Log.e(TAG, "Saved File Exist ? " + isSaved);

                    // The file check only decides whether the font joins downloadedFonts; the
                    // finish is counted as a success either way.
                    if (isSaved) {
                        downloadedFonts.add(font);
                    }
                    onFontDownloadFinished(true);
                }

                @Override
                public void onError(Error error) {
                    // Only server errors add the URL to failedUrls, one per line; connection and
                    // other errors are counted as failures without a URL.
                    if (error.isConnectionError()) {
                        Log.e(TAG, "No internet connection");
                    } else if (error.isServerError()) {
                        failedUrls = failedUrls + finalFontUrl + "\n";
                        Log.e(TAG, "We are unable to connect with server. Please try again !");
                    }
                    onFontDownloadFinished(false);
                }

            });
        } else {
            // A cached file is reused without a download and counts at once as a success.
            Log.e(TAG, " Font Already Exist " + AppUtils.toFileUri(fontCacheDir + "/" + fileName));
            downloadedFonts.add(font);
            onFontDownloadFinished(true);
        }
    }


    /**
     * Resolves the name against the cache folder with the canonical path, so "..", absolute names
     * and links are judged by where they really point.
     */
    private boolean isInsideCacheDir(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;
        try {
            File base = new File(fontCacheDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // For base B, "a.ttf" gives B/a.ttf, which starts with B plus the separator and
            // passes; "../a.ttf" resolves outside B and fails. "." resolves to B itself, which
            // lacks the trailing separator and also fails.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Kept by package access; downloadFonts fills fontsToDownload, and downloadFont adds each font
     * whose file is in place to downloadedFonts.
     */
    ArrayList<Font> fontsToDownload = new ArrayList<>();
    ArrayList<Font> downloadedFonts = new ArrayList<>();
    private int downloadedCount = 0;
    private int totalFontCount = 0;
    private int completedCount = 0;
    private String failedUrls = "";

    /**
     * Counts each finished font. With 3 fonts all succeeding, the third success makes
     * downloadedCount 3, saves the catalog and calls onReset; the error branch is then skipped
     * because both counts are equal.
     */
    private void onFontDownloadFinished(boolean success) {
        if (success) {
            downloadedCount = downloadedCount + 1;
            if (totalFontCount == downloadedCount) {
                Log.i(TAG, "FontFamily Downloading Completed.");
                saveCatalogWithLocalFonts();
                if (downloadListener != null) {
                    downloadListener.onReset();
                }
            }
        }

        completedCount = completedCount + 1;
        // With 3 fonts and one failure, completedCount reaches 3 while downloadedCount is 2. The
        // fonts that succeeded are saved, the failed URLs are passed to onFontSelected, then
        // onRetry. No listener means nothing is saved.
        if (completedCount == totalFontCount && totalFontCount != downloadedCount) {
            if (downloadListener != null) {
                Log.i(TAG, "updateDownloadCounter: onError");
                saveCatalogWithLocalFonts();
                downloadListener.onFontSelected(failedUrls);
                downloadListener.onRetry();
            }
        }
    }

    /**
     * Merges this run's downloaded fonts into the text catalog and stores the catalog again. It
     * does nothing when the stored catalog has no font families.
     */
    private void saveCatalogWithLocalFonts() {
        FontFamilyResponse catalog = parseCatalog(FontSessionManager.getInstance().getFontListJson());
        if (catalog == null || catalog.getData() == null || catalog.getData().getFontFamily() == null || catalog.getData().getFontFamily().size() <= 0) {
            return;
        }

        boolean isExist = false;
        for (FontFamily family : catalog.getData().getFontFamily()) {
            // Only the first family with this id receives the fonts, since the loop stops there.
            if (family.getCatalogId() == 17122018) {

                // Each font is inserted at the front, so they end up in reverse order: downloaded
                // A then B gives B, A, followed by the existing fonts.
                for (Font font : getDownloadedFontList()) {
                    family.getFontList().add(0, font);
                }

                isExist = true;
                break;
            }
        }

        // Without a text catalog, a new free, online family named Text is created with the fonts
        // in download order.
        if (!isExist) {
            FontFamily family = new FontFamily();
            family.setCatalogId(17122018);
            family.setName("Text");
            family.setIsFree(1);
            family.setIsOffline(0);
            family.setFontList(new ArrayList<>(getDownloadedFontList()));
            // Adds catalog item to the end of list.
            catalog.getData().getFontFamily().add(family);
        }
        saveCatalog(catalog);
    }

    /**
     * Gson is already set here, because the caller's parseCatalog call creates it.
     */
    private void saveCatalog(FontFamilyResponse catalog) {
        String json = gson.toJson(catalog);
        FontSessionManager.getInstance().setFontListJson(json);
    }



    /**
     * Changes each downloaded Font in place: its URL becomes the file URI of its cached file, so
     * the saved catalog points at local files. Fonts with a null or empty URL are left out.
     */
    private ArrayList<Font> getDownloadedFontList() {
        ArrayList<Font> downloadedFontList = new ArrayList<>();

        if (downloadedFonts != null && downloadedFonts.size() > 0) {
            for (Font font : downloadedFonts) {
                if (font.getFontUrl() != null && !font.getFontUrl().equals("")) { // if any font url is empty from server side
                    String fileName = font.getFontFile();
                    font.setFontUrl(AppUtils.toFileUri(fontCacheDir + "/" + fileName));
                    downloadedFontList.add(font);
                }
            }
        }
        return downloadedFontList;
    }

    /**
     * Drops the callback and both font lists; the counters keep their values until the next
     * downloadFonts run with fonts sets them again.
     */
    public void reset() {
        if (downloadListener != null) downloadListener = null;
        if (fontsToDownload != null) fontsToDownload.clear();
        if (downloadedFonts != null) downloadedFonts.clear();
    }


    /**
     * Posts the last deleted-font sync time with a Bearer token. On success it stores the new sync
     * time and deletes the fonts listed in the response.
     */
    private void fetchCorruptedFontList() {

        String url = FontConfigManager.getInstance().getCorruptedFontListUrl();
        String sessionToken = FontConfigManager.getInstance().getApiToken();

        // Without a token no request is made, so nothing is synced until setApiToken or guestLogin
        // supplies one.
        if (sessionToken == null || sessionToken.length() == 0) {
            return;
        }

        CatalogSync catalogSync = new CatalogSync();
        catalogSync.setLastSyncTime(FontSessionManager.getInstance().getDeletedFontSyncTime());
        if (gson == null) gson = new Gson();

        String str = gson.toJson(catalogSync, CatalogSync.class);
        Log.i(TAG, "API_TO_CALL: " + url + "\tRequest: \n" + str);
        Log.i(TAG, "TOKEN: [hidden]");

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + sessionToken);

        GsonRequest<FontFamilyListResponse> mgr = new GsonRequest<FontFamilyListResponse>(
                Request.Method.POST,
                url,
                str,
                FontFamilyListResponse.class,
                headers,
                new Response.Listener<FontFamilyListResponse>() {
                    @Override
                    public void onResponse(final FontFamilyListResponse response) {
                        // Both the sync time and the deletion are skipped once the context is no
                        // longer alive.
                        if (AppUtils.isContextAlive(context)) {
                            if (response.getData() != null) {
                                // The sync time is stored before any deletion, so the next request
                                // asks only for changes after it.
                                FontSessionManager.getInstance().setDeletedFontSyncTime(response.getData().getSyncTime());
                            }
                            if (response.getData() != null && response.getData().getFontFamilies() != null && response.getData().getFontFamilies().size() > 0) {
                                deleteFonts(response.getData().getFontFamilies());
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Response:" + error.getMessage());
                if (AppUtils.isContextAlive(context)) {
                    boolean isShowErrorMessage = true;

                    if (error instanceof ApiError) {
                        ApiError apiError = (ApiError) error;
                        Log.e(TAG, "Status Code: " + apiError.getCode());

                        switch (apiError.getCode()) {
                            case 401:
                                // A 401 carries a new token in its error cause; it is stored and
                                // the request is sent again. Without one, the sync stops quietly.
                                String entryToken = apiError.getErrCause();
                                if (entryToken != null && !entryToken.isEmpty()) {
                                    FontConfigManager.getInstance().setApiToken(entryToken);
                                    fetchCorruptedFontList();
                                }
                                isShowErrorMessage = false;
                                break;

                            case 400:
                                // A 400 starts a guest login, which repeats this request once it
                                // gets a token.
                                guestLogin();
                                break;
                        }

                        if (isShowErrorMessage) {
                            Log.e(TAG, "getAllBgImageRequest Response:" + apiError.getMessage());
                        }

                    } else {
                        String errorMessage = VolleyErrorHelper.getErrorMessage(error, context);
                        Log.e(TAG, "getAllBgImageRequest Response:" + errorMessage);
                    }
                }

            }
        });

        if (AppUtils.isContextAlive(context)) {
            mgr.setShouldCache(false);
            // Volley's policy here allows 60000 ms per attempt, one retry and a backoff multiplier
            // of 1.0.
            mgr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            VolleyQueue.getInstance(context.getApplicationContext()).add(mgr);
        }
    }


    /**
     * Posts an empty JSON body with no headers. A returned token is used only when a session
     * listener is set: it is stored, the listener is told, and the deleted-font sync runs again.
     */
    private void guestLogin() {
        Log.i(TAG, "API_TO_CALL: " + FontConfigManager.getInstance().getGuestLoginUrl() + "\n" + "Request:{}");

        GsonRequest<GuestLoginResponse2> mgr = new GsonRequest<GuestLoginResponse2>(
                Request.Method.POST,
                FontConfigManager.getInstance().getGuestLoginUrl(),
                "{}",
                GuestLoginResponse2.class,
                null,
                new Response.Listener<GuestLoginResponse2>() {
                    @Override
                    public void onResponse(final GuestLoginResponse2 response) {
                        if (AppUtils.isContextAlive(context)) {
                            if (response != null && response.getResponse() != null && response.getResponse().getSessionToken() != null) {
                                String rsToken = response.getResponse().getSessionToken();
                                Log.i(TAG, "doGuestLoginRequest Response Token : [hidden]");
                                if (rsToken != null && rsToken.length() > 0) {
                                    // Without a session listener the new token is dropped and no
                                    // sync follows.
                                    if (FontConfigManager.getInstance().getSessionListener() != null) {
                                        FontConfigManager.getInstance().setApiToken(rsToken);
                                        FontConfigManager.getInstance().getSessionListener().onSessionTokenChanged(rsToken);
                                        fetchCorruptedFontList();
                                    }
                                }
                            }
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "doGuestLoginRequest Response:" + error.getMessage());
                if (AppUtils.isContextAlive(context)) {
                    // The error text is worked out only while the context is alive, and it is not
                    // shown or stored here.
                    VolleyErrorHelper.getErrorMessage(error, context);
                }
            }

        });

        if (AppUtils.isContextAlive(context)) {
            mgr.setShouldCache(false);
            mgr.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            VolleyQueue.getInstance(context).add(mgr);
        }
    }

    /*
     * Removes the fonts listed in the deleted-font response from storage and from the stored catalog json.
     * Fonts are matched by font id within the catalog of the same id; when that catalog is not stored,
     * they are matched by file name within the text catalog (id 17122018).
     */
    private void deleteFonts(ArrayList<FontFamily> deletedFontFamily) {
        Log.i(TAG, "deleteFont: CALLED");

        // Collects only the fonts whose files really existed and were deleted; just these are
        // removed from the JSON later.
        ArrayList<Font> deletedFontList = new ArrayList<>();
        // A fresh parse of the stored catalog; its changes are written back at the end only if
        // some font was deleted.
        FontFamilyResponse obFontCategoryResponse = getFontCatalog();

        if (fileManager == null) fileManager = new FileStorage(context);

        if (deletedFontFamily != null && deletedFontFamily.size() > 0 && obFontCategoryResponse != null
                && obFontCategoryResponse.getData() != null && obFontCategoryResponse.getData().getFontFamily() != null
                && obFontCategoryResponse.getData().getFontFamily().size() > 0) {

            Log.i(TAG, "deleteFont: total deleted Font : " + deletedFontFamily.size());
            for (int i = 0; i < deletedFontFamily.size(); i++) {

                int deletedCatId = deletedFontFamily.get(i).getCatalogId();
                if (deletedFontFamily.get(i).getFontList() != null && deletedFontFamily.get(i).getFontList().size() > 0) {

                    boolean isFind = false;
                    // Set in the loop below to the last family with the text catalog id, since the
                    // loop never stops early.
                    int miscTextCatalogIndex = -1;
                    // Loop is find out the catalog by deletedJsonInCatalog catId.
                    for (int j = 0; j < obFontCategoryResponse.getData().getFontFamily().size(); j++) {
                        int catalogItemCatid = obFontCategoryResponse.getData().getFontFamily().get(j).getCatalogId();

                        if (catalogItemCatid == 17122018) {
                            miscTextCatalogIndex = j;
                        }

                        // IF find out catalog than we used to find out each font in delete font list and find in catalog too
                        if (deletedCatId == catalogItemCatid) {
                            isFind = true;
                            for (int k = 0; k < deletedFontFamily.get(i).getFontList().size(); k++) {
                                if (deletedFontFamily.get(i).getFontList().get(k) != null && deletedFontFamily.get(i).getFontList().get(k).getFontId() != null) {
                                    int deleteFontId = deletedFontFamily.get(i).getFontList().get(k).getFontId();

                                    // For each deleted font id, scans the matching family and
                                    // stops at the first stored font with that id.
                                    for (int m = 0; m < obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().size(); m++) {

                                        if (obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().get(m) != null
                                                && obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().get(m).getFontId() != null
                                                && obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().get(m).getFontUrl() != null
                                                && !obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().get(m).getFontUrl().isEmpty()) {

                                            int fontId = obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().get(m).getFontId();
                                            String fontUrl = obFontCategoryResponse.getData().getFontFamily().get(j).getFontList().get(m).getFontUrl();

                                            if (deleteFontId == fontId) {
                                                Log.e(TAG, "deleteFont ID & storedFont ID is MATCH ! ");

                                                if (fileManager != null && fileManager.doesPathExist(fontUrl.replace("file://", ""))) {
                                                    Log.e(TAG, "deleteFont: FONT DELETED SUCCESSFULLY : " + fileManager.deleteFile(fontUrl.replace("file://", "")));
                                                    deletedFontList.add(deletedFontFamily.get(i).getFontList().get(k));
                                                } else {
                                                    Log.i(TAG, "deleteFont: FONT NOT EXIST URL : " + fontUrl);
                                                }
                                                break;
                                            }
                                        } else {
                                            Log.e(TAG, "deleteFont: WE FOND SOME FONT WITHOUT ID OR NULL IN STORED CATALOG FONTS WHILE CHECK DELETED FONT ID : " + deleteFontId);
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "deleteFont: SKIP FONT BECAUSE FONT OR ID IS EMPTY OR NULL");
                                }
                            }
                        }
                    }

                    // If deleted catalog id is not exist in our catalog json then check in text font catalog with file name.
                    if (!isFind) {
                        Log.i(TAG, "deleteFont: DELETED CATALOG ID IS NOT EXIST IN STORE JSON");
                        Log.i(TAG, "deleteFont: START FINDING FONTS IN TEMP FOLDER");
                        for (int k = 0; k < deletedFontFamily.get(i).getFontList().size(); k++) {

                            // A deleted font needs a non-null id to be handled here, even though
                            // it is matched by file name.
                            if (deletedFontFamily.get(i).getFontList().get(k) != null && deletedFontFamily.get(i).getFontList().get(k).getFontId() != null) {
                                String deletedFontFile = deletedFontFamily.get(i).getFontList().get(k).getFontFile();

                                // Without a text catalog in the stored JSON, fonts from an unknown
                                // catalog cannot be matched and are only logged.
                                if (miscTextCatalogIndex != (-1)) {

                                    for (int m = 0; m < obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().size(); m++) {

                                        if (obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m) != null
                                                && obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m).getFontFile() != null
                                                && !obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m).getFontFile().isEmpty()
                                                && obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m).getFontUrl() != null
                                                && !obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m).getFontUrl().isEmpty()) {

                                            String textFontFileName = obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m).getFontFile();
                                            String textFontURI = obFontCategoryResponse.getData().getFontFamily().get(miscTextCatalogIndex).getFontList().get(m).getFontUrl();

                                            // Stored and deleted fonts are matched by exact file
                                            // name; the first match ends the scan.
                                            if (textFontFileName.equals(deletedFontFile)) {
                                                Log.e(TAG, "deleteFontFileName & storedFontFileName is MATCH ! ");

                                                if (fileManager != null && fileManager.doesPathExist(textFontURI.replace("file://", ""))) {
                                                    Log.e(TAG, "deleteFont: FONT DELETED SUCCESSFULLY : " + fileManager.deleteFile(textFontURI.replace("file://", "")));
                                                    deletedFontList.add(deletedFontFamily.get(i).getFontList().get(k));
                                                } else {
                                                    Log.i(TAG, "deleteFont: FONT NOT EXIST URL : " + textFontURI);
                                                }
                                                break;
                                            }
                                        } else {
                                            Log.e(TAG, "deleteFont: WE FOUND SOME FONT WITHOUT ID OR NULL IN STORED MISC CATALOG FONTS WHILE CHECK DELETED FONT ID : " + deletedFontFile);
                                        }
                                    }

                                } else {
                                    Log.e(TAG, "deleteFont: MISC FONT NOT EXIST IN STORED JSON");
                                }
                            } else {
                                Log.e(TAG, "deleteFont: SKIP FONT BECAUSE FONT OR ID IS EMPTY OR NULL");
                            }
                        }
                    }

                } else {
                    Log.e(TAG, "deleteFont: DELETED CATALOG IS EMPTY OR NULL");
                }
            }


            // Here we are remove the font from catalog json which are deleted from app.
            // If deleted list has any font than remove from catalog and store them again into session.
            if (deletedFontList.size() > 0) {
                // Each deleted font is removed from every family, not only the one where it
                // matched, by equal id or by equal file name.
                for (Font deletedFont : deletedFontList) {
                    if (deletedFont != null) {
                        Iterator<FontFamily> familyIterator = obFontCategoryResponse.getData().getFontFamily().iterator();
                        while (familyIterator.hasNext()) {
                            FontFamily family = familyIterator.next();
                            Iterator<Font> fontIterator = family.getFontList().iterator();
                            while (fontIterator.hasNext()) {
                                Font font = fontIterator.next();
                                if (font != null && font.getFontId() != null && deletedFont.getFontId() != null) {
                                    if (deletedFont.getFontId().equals(font.getFontId())) {
                                        Log.i(TAG, "deleteFont: FONT REMOVE FROM JSON " + deletedFont.toString());
                                        fontIterator.remove();
                                        family.setCorruptedCatalog(true);
                                        // Skips the file-name check for a font already removed,
                                        // since calling remove twice on the same iterator element
                                        // would throw.
                                        continue;
                                    }
                                }
                                if (font != null && font.getFontFile() != null && deletedFont.getFontFile() != null) {
                                    if (deletedFont.getFontFile().equals(font.getFontFile())) {
                                        Log.i(TAG, "deleteFont: FONT REMOVE FROM JSON " + deletedFont.toString());
                                        fontIterator.remove();
                                        family.setCorruptedCatalog(true);
                                    }
                                }
                            }

                            // A family whose last font was removed is dropped from the catalog
                            // entirely.
                            if (family.getFontList().size() == 0) {
                                Log.i(TAG, "deleteFont: FONT FAMILY REMOVE FROM JSON " + family.toString());
                                familyIterator.remove();
                            }
                        }
                    }
                }

                if (gson == null) gson = new Gson();
                // The changed catalog replaces the stored JSON, so later getFontCatalog calls no
                // longer list the deleted fonts.
                FontSessionManager.getInstance().setFontListJson(gson.toJson(obFontCategoryResponse));
            }
        } else {
            Log.i(TAG, " obFontCategoryResponse OR obFontFamilies may be null or empty.");
        }
    }


}
