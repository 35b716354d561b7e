/*
 * Shows one category of downloadable music as a paged list, and lets the user preview, download
 * and open each track. On creation, refreshView clears the list and calls loadPage, which posts a
 * JSON page request with a bearer token. The response passes through filterUniqueItems, which
 * marks tracks already saved in the local audio table, before the rows are appended to
 * responseArrayList and the adapter is notified. The adapter's load-more callbacks drive later
 * pages through onLoadMore. A click on a row either opens the saved file in a player or trimmer
 * dialog, or starts a PRDownloader download with a progress dialog that may carry a native ad.
 * After a download finishes, the track is written to the database through the shared music object.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.downloader.PRDownloader;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.downloader.OnStartOrResumeListener;
import com.downloader.OnPauseListener;
import com.downloader.OnCancelListener;
import com.downloader.Status;

/**
 * A fragment and the adapter's LoadMoreListener in one class; the list and the adapter are kept in
 * step by mutating responseArrayList here and then calling the matching notify method on the
 * adapter.
 */
public class AudioListFragment extends BaseFragment implements LoadMoreListener {

    private static final String TAG = "AudioListFragment";

    MusicListAdapter obCategoryMusicListAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerCategoryView;
    private View layoutEmptyView, layoutErrorView;
    private ImageView btnBottomTop;

    private int categoryId;
    private String categoryName;

    private ArrayList<Object> adsList = null;

    /**
     * Backing rows for the adapter; a null entry is a loading row, and an entry whose image id is
     * -11 is a page indicator that removePageIndicator drops.
     */
    private ArrayList<MusicItem> responseArrayList = new ArrayList<>();
    /**
     * Last preview dialog opened from a row; kept so a later download click can close it first.
     */
    AudioPickerPlayDialog obBottomDialogPlayDownloadFragment;


    private AudioDatabaseHelper obaudiopickermusicDatabaseHelper;
    private AdvertiseHandler2 obAdvertiseHandler;


    /**
     * One AudioItem reused for every download: toMusic fills it, and onDownloadComplete inserts it
     * and stores the returned id on it.
     */
    private AudioItem music;

    /**
     * Id of the latest PRDownloader task; the status check in downloadSelectedFile and the
     * dialog's Cancel button both use it.
     */
    private int downloadId;
    /**
     * Progress dialog of the current download; kept so download callbacks and onDestroy can
     * dismiss it.
     */
    private AlertDialog dialog;

    private AudioDao audioDAO;

    /**
     * The helpers, the DAO and the ad handler are built only when the host activity is alive;
     * later methods use them without a null check, so they rely on this having run first.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MediaUtils.isContextAlive(baseActivity)) {
            music = new AudioItem();
            obaudiopickermusicDatabaseHelper = new AudioDatabaseHelper(baseActivity);
            audioDAO = new AudioDao(baseActivity);
            obAdvertiseHandler = new AdvertiseHandler2(baseActivity);
        }
        // The category id goes into every page request and the name goes into every built file
        // name, so both must come in through the arguments.
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getInt("CATEGORY_ID_PASS");
            categoryName = args.getString("CATEGORY_NAME_PASS");
            Log.i(TAG, "onCreate(): ID:" +categoryId + " NAME: " +categoryName);
            setToolbarTitle(categoryName);
            setToolbarTitleColor(R.color.obaudiopicker_color_toolbar_title);
        }

    }

    /**
     * Inflates the list layout, keeps the views the other methods toggle, and starts the banner ad
     * through the handler made in onCreate.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obaudiopicker_layout_download_musiclist_category, container, false);

        layoutEmptyView = view.findViewById(R.id.layoutEmptyViewCategory);
        layoutErrorView = view.findViewById(R.id.layoutErrorView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        btnBottomTop = (ImageView) view.findViewById(R.id.btnBottomTop);
        recyclerCategoryView = (RecyclerView) view.findViewById(R.id.recyclerCategoryMusicList);

        AdView adView = view.findViewById(R.id.adView);
        obAdvertiseHandler.loadBannerAd(adView);
        return view;
    }


    /**
     * Wires pull-to-refresh and the retry tap, then builds the adapter and loads page one;
     * setupAdapter must run before refreshView because loadPage calls the adapter directly.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (MediaUtils.isContextAlive(baseActivity)) {
            swipeRefresh.setColorSchemeColors(ContextCompat.getColor(baseActivity, R.color.obaudiopickerColorStart),
                    ContextCompat.getColor(baseActivity, R.color.colorAccent), ContextCompat.getColor(baseActivity, R.color.obaudiopickerColorEnd));
        }
        // Pull-to-refresh works only when the picker config reports multi-select; refreshView
        // still runs once below either way.
        swipeRefresh.setEnabled(PickerConfig.getInstance().getMultiSelect());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refreshView();
            }
        });

        layoutErrorView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Log.i(TAG, "[onClick] ");
                refreshView();
            }
        });
        hideErrorView();
        setupAdapter();
        refreshView();

    }

    /**
     * Creates a vertical list bound to responseArrayList and attaches the row-click, page-append
     * and load-more listeners; it clears the list first so a rebuilt view starts empty.
     */
    private void setupAdapter() {
        responseArrayList.clear();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false);
        recyclerCategoryView.setLayoutManager(linearLayoutManager);
        obCategoryMusicListAdapter = new MusicListAdapter(baseActivity, recyclerCategoryView, responseArrayList, categoryName);
        recyclerCategoryView.setAdapter(obCategoryMusicListAdapter);
        obCategoryMusicListAdapter.setItemClickListener(new ResultListener() {
                                                            // Blocks repeated clicks for 500 ms.
                                                            boolean isEnabledClick = true;
                                                            @Override
                                                            public void onResult(int position, Object object) {
                                                                // The flag is a field of this one listener object,
                                                                // so a play click and a detail click share the same
                                                                // guard.
                                                                if (isEnabledClick) {
                                                                    Log.i(TAG, "[onItemClick]startAudioEditor " + isEnabledClick);
                                                                    isEnabledClick = false;
                                                                    // The adapter passes the row's MusicItem as the
                                                                    // click object; the cast relies on that.
                                                                    MusicItem musicItem = (MusicItem) object;
                                                                    // A saved track is opened from disk at the path
                                                                    // built by buildFileName; the file name must match
                                                                    // the one used when the file was downloaded, or the
                                                                    // path points at nothing.
                                                                    if (musicItem.isDownloaded()) {
                                                                        Log.i(TAG, "is Downloaded already");
                                                                        if (musicItem.getTitle() != null && musicItem.getDuration() != null && musicItem.getAudioFile() != null && categoryName != null) {
                                                                            Log.i(TAG, "onItemClick : TITLE: " + (musicItem.getTitle()) + " TIME: " + musicItem.getDuration() + "URl: " + musicItem.getAudioFile());
                                                                            String path = PickerConfig.getInstance().getDownloadPath();
                                                                            String fileName = buildFileName(musicItem.getAudioFile(), musicItem.getTitle() , categoryName);
                                                                            String songPath = MediaUtils.validateFileUrl(path + File.separator + fileName);
                                                                            startAudioEditor(songPath, musicItem.getTitle() , musicItem.getDuration());
                                                                        }
                                                                    } else {
                                                                        // Closes any open preview so the download progress
                                                                        // dialog is not stacked on it.
                                                                        if(obBottomDialogPlayDownloadFragment != null){
                                                                            obBottomDialogPlayDownloadFragment.dismissAllowingStateLoss();
                                                                        }
                                                                        downloadSelectedFile(musicItem, position);
                                                                        Log.i(TAG, "ITEM CLICk:" + position + " ITEm URl: " + musicItem.getAudioFile());
                                                                    }

                                                                }
                                                                // The re-enable is scheduled on every call, even an
                                                                // ignored one, so the guard always lifts about 500
                                                                // ms after the latest click.
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override public void run() {
                                                                      isEnabledClick = true;
                                                                    }
                                                                }, 500);
                                                            }

                                                            // Opens a preview dialog for a row with its URL,
                                                            // title, download state, duration and credit info;
                                                            // the trimmer switch inside it follows the
                                                            // single-select setting.
                                                            @Override
                                                            public void onDetailedResult(int position, String urlLink, String title, boolean isDownload, String duration, CreditNote count) {
                                                                if (isEnabledClick) {
                                                                Log.i(TAG, "[onItemClick] obBottomDialogPlayDownloadFragment " + isEnabledClick);
                                                                isEnabledClick = false;
                                                                Log.i(TAG, "Call Item Adapter");
                                                                obBottomDialogPlayDownloadFragment = new AudioPickerPlayDialog();
                                                                try {
                                                                    if (MediaUtils.isContextAlive(baseActivity)) {
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putString("FILE_URI", urlLink);
                                                                        bundle.putString("FILE_TITLE", title);
                                                                        bundle.putBoolean("FILE_IS_DOWNLOAD", isDownload);
                                                                        bundle.putBoolean("TRIMMER_ENABLE", PickerConfig.getInstance().getSingleSelect());
                                                                        bundle.putString("FILE_TIME", duration);
                                                                        bundle.putSerializable("JSON_MUSIC_CREDIT_INFO_LIST", count);
                                                                        obBottomDialogPlayDownloadFragment.setArguments(bundle);

                                                                        obBottomDialogPlayDownloadFragment.show(baseActivity.getSupportFragmentManager(), obBottomDialogPlayDownloadFragment.getTag());
                                                                    } else {
                                                                        Log.e(TAG, "not found() not open");
                                                                    }
                                                                } catch (Exception e) {
                                                                    Log.e(TAG, " Audio Picker Couldn't start editor (music)");
                                                                }
                                                                }
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override public void run() {
                                                                        isEnabledClick = true;
                                                                    }
                                                                }, 500);

                                                            }

                                                        }
        );
        // Called by the adapter when a page-append row is tapped: it drops the last row and
        // requests that page as if more items remain.
        obCategoryMusicListAdapter.setPageAppendListener(new StatusListener() {
            @Override
            public void onCountChanged(int onPageAppend) {
                Log.i(TAG, "onPageAppendClick : " + onPageAppend);
                recyclerCategoryView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "List Size : " + responseArrayList.size());
                            // Removes the last row, which is taken to be the append row; on an
                            // empty list remove throws, the catch swallows it, and onLoadMore is
                            // then skipped.
                            responseArrayList.remove(responseArrayList.size() - 1);
                            obCategoryMusicListAdapter.notifyItemRemoved(responseArrayList.size());
                            onLoadMore(onPageAppend,true);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onEnabledChanged(boolean isShow) {
                Log.e(TAG, "showBottomToTop isShow : " + isShow);
            }
        });

        // Lets the adapter call onLoadMore below when the user scrolls to the end.
        obCategoryMusicListAdapter.setLoadMoreListener(AudioListFragment.this);
    }

    /**
     * Opens a downloaded file: a play dialog when single-select is off, or the trimmer dialog when
     * it is on.
     */
    private void startAudioEditor(String songPath, String name, String songDuration) {
        Log.i(TAG, "[startAudioEditor] Duration: " + songDuration);
        // In the play branch FILE_IS_DOWNLOAD is always true and TRIMMER_ENABLE always false,
        // because the file is already on disk.
        if (!PickerConfig.getInstance().getSingleSelect()) {

            AudioPickerPlayDialog playerFragment = new AudioPickerPlayDialog();
            String finalPath = String.valueOf(MediaUtils.validateFileUrl(songPath));
            Log.i(TAG, "[startAudioEditor] Audio apth:" + finalPath);
            try {
                if (MediaUtils.isContextAlive(baseActivity) && baseActivity.getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("FILE_URI", finalPath);
                    bundle.putString("FILE_TITLE", name);
                    bundle.putString("FILE_TIME", songDuration);
                    bundle.putBoolean("FILE_IS_DOWNLOAD", true);
                    bundle.putBoolean("TRIMMER_ENABLE", false);
                    playerFragment.setArguments(bundle);
                    playerFragment.show(baseActivity.getSupportFragmentManager(), playerFragment.getTag());
                } else {
                    Log.e(TAG, "startAudioEditor() not open");
                }
            } catch (Exception e) {
                Log.i(TAG, "[startAudioEditor] " + e.getLocalizedMessage());
                Log.e(TAG, "[startAudioEditor] ", e);
                Log.e("Audio Picker", "Couldn't start editor");
            }
        } else {

            // The trimmer gets the raw songPath; the caller has already passed it through
            // validateFileUrl.
            AudioTrimDialogFragment editorFragment = new AudioTrimDialogFragment();
            try {
                if (MediaUtils.isContextAlive(baseActivity) && baseActivity.getSupportFragmentManager() != null) {
                    Bundle bundle = new Bundle();
                    Log.i(TAG, "startAudioEditor()" + songPath);
                    bundle.putString("FILE_URI", songPath);
                    bundle.putString("FILE_TITLE", name);
                    bundle.putString("FILE_TIME", songDuration);
                    editorFragment.setArguments(bundle);
                    editorFragment.show(baseActivity.getSupportFragmentManager(), editorFragment.getTag());
                } else {
                    Log.e(TAG, "startAudioEditor() not open");
                }

            } catch (Exception e) {
                Log.i(TAG, "[startAudioEditor] " + e.getLocalizedMessage());
                Log.e(TAG, " Audio Picker Couldn't start editor (Trimmer)");

            }
        }

    }

    /**
     * Adds a loading row, then either fetches currentPage or, when no more items exist, takes the
     * row away again.
     */
    @Override
    public void onLoadMore(int currentPage, Boolean hasMoreItem) {
        recyclerCategoryView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The add is posted to the list's message queue, so it runs after the current
                    // layout pass and after the synchronous loadPage call below has started the
                    // request.
                    responseArrayList.add(null);
                    obCategoryMusicListAdapter.notifyItemInserted(responseArrayList.size() - 1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // loadPage runs at once, while the posted add is still pending; its removePageIndicator
        // call therefore sees the list before the null row is added.
        if (hasMoreItem) {
            Log.e(TAG, "Load More -> ");
            loadPage(currentPage, false);
        } else {
            Log.i(TAG, "Do nothing");
            // Posted after the add, so the queue runs add then remove and the null row is never
            // left behind when there are no more items.
            recyclerCategoryView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        responseArrayList.remove(responseArrayList.size() - 1);
                        obCategoryMusicListAdapter.notifyItemRemoved(responseArrayList.size());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Starts over: empties the rows, redraws the empty list, and loads page one with the refresh
     * spinner.
     */
    private void refreshView() {
        responseArrayList.clear();
        if (obCategoryMusicListAdapter != null) {
            obCategoryMusicListAdapter.notifyDataSetChanged();
        }
        Log.i(TAG, "[refreshView] ");
        loadPage(1, true);

    }

    /**
     * Builds and sends one page request; the response appends rows and updates the adapter's page
     * state, and the error handler may retry, close the activity or show the error view.
     */
    private void loadPage(final Integer currentPage, final Boolean swipeToRefresh) {
        // Drops any page indicator left from the last page before this one is requested.
        removePageIndicator();

        // The bearer token and the endpoint URL are read from the picker config under these getter
        // names.
        final String authKey = PickerConfig.getInstance().getAlbumName();
        String apiToCall = PickerConfig.getInstance().getEmptyMessage();
        // With no token nothing is sent; a toast is shown only when the fragment is still
        // attached.
        if (authKey == null || authKey.length() == 0) {
            if (MediaUtils.isContextAlive(baseActivity) && isAdded()) {
                Toast.makeText(baseActivity, "Session Expired", Toast.LENGTH_LONG).show();
            }
            return;
        }

        CatalogRequest musicRequest = new CatalogRequest();
        musicRequest.setPage(currentPage);
        musicRequest.setCatalogId(categoryId);
        // Twenty items are requested per page; the server's next-page flag, not this count,
        // decides whether another page is loaded.
        musicRequest.setItemCount(20);

        String jsonToSent = new Gson().toJson(musicRequest, CatalogRequest.class);
        // The spinner shows for a pull or tap refresh, or for the very first load into an empty
        // list, but not for scroll paging.
        if (swipeToRefresh || (currentPage == 1 && responseArrayList.size() == 0)) {
            showRefreshing();
        }
        // Load-more stays off while the request is in flight and is switched back on only when a
        // response reports a next page.
        obCategoryMusicListAdapter.setHasMoreData(false);
        Log.i(TAG, "TOKEN: ***");
        Map<String, String> headers = new HashMap<>();
        // Sent as a bearer Authorization header; a 401 reply carries the new token used for the
        // retry below.
        headers.put("Authorization", "Bearer " + authKey);

        Log.i(TAG, "API_TO_CALL: " + apiToCall + "\tRequest: \n" + jsonToSent);

        GsonRequest<MusicResponse> mRequest = new GsonRequest<MusicResponse>(Request.Method.POST, apiToCall, jsonToSent, MusicResponse.class, headers, new Response.Listener<MusicResponse>() {
            @Override
            public void onResponse(MusicResponse response) {
                // The spinner, trailing loading row, page indicator and error view are cleared
                // before the attached check, so they reset even when the response is then ignored.
                stopLoading();
                removePageIndicator();
                hideErrorView();

                // A response that lands after the fragment is detached changes nothing more.
                if (baseActivity == null || !isAdded()) {
                    Log.e(TAG, "Activity Getting Null. ");
                    return;
                }
                // Rows and paging change only when the response has a body and a non-null
                // next-page flag; otherwise the list is left as it is.
                if (response != null && response.getResponse() != null && response.getResponse().getIsNextPage() != null) {

                    if (response.getResponse().getMusicArrayList().size() > 0) {
                        // An empty page skips this block, so the adapter's load-more is not
                        // disabled and no rows are added.
                        obCategoryMusicListAdapter.disableLoadMore();
                        ArrayList<MusicItem> uniqueList = new ArrayList<>(filterUniqueItems(response.getResponse().getMusicArrayList()));
                        Log.i(TAG, "uniqueList()"+uniqueList);
                        // On page one an empty filtered list adds nothing; later pages append
                        // whatever filterUniqueItems kept.
                        if (currentPage == 1) {
                            if (uniqueList.size() > 0) {
                                Log.i(TAG, "First Page Load : " + uniqueList.size());
                                responseArrayList.addAll(uniqueList);
                                // The inserted range starts where the old list ended: with 20 rows
                                // and 15 new ones the size becomes 35 and the range is 20 to 34.
                                obCategoryMusicListAdapter.notifyItemRangeInserted(responseArrayList.size() - uniqueList.size(), uniqueList.size());
                            } else {
                                Log.i(TAG, "Offline Page Load. ");
                            }
                        } else {
                            responseArrayList.addAll(uniqueList);
                            obCategoryMusicListAdapter.notifyItemRangeInserted(responseArrayList.size() - uniqueList.size(), uniqueList.size());
                        }
                    }

                    // The adapter's next page is this page plus one, so a scroll after page 2 asks
                    // for page 3.
                    if (response.getResponse().getIsNextPage()) {
                        Log.i(TAG, "Has more data");
                        obCategoryMusicListAdapter.setCurrentPage(currentPage + 1);
                        obCategoryMusicListAdapter.setHasMoreData(true);
                    } else {
                        obCategoryMusicListAdapter.setHasMoreData(false);
                    }
                    // The empty view is shown only when no rows exist after this response; this
                    // method never hides it.
                    showEmptyView();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Activity obContext = baseActivity;
                if (!MediaUtils.isContextAlive(baseActivity) || !isAdded()) {
                    return;
                }
                // Decides whether the spinner is stopped and a snackbar shown for an ApiError; a
                // 401 turns both off.
                boolean isShow = true;
                if (error instanceof ApiError) {
                    ApiError apiErr = (ApiError) error;
                    Log.e(TAG, "Status Code: " + apiErr.getCode());
                    switch (apiErr.getCode()) {
                        // A 401 carries a new token in its error cause; it is saved and the same
                        // page is requested again with the same refresh flag.
                        case 401:
                            String newToken = apiErr.getErrCause();
                            if (newToken != null && !newToken.isEmpty()) {
                                PickerConfig.getInstance().setAlbumName(newToken);
                                loadPage(currentPage, swipeToRefresh);  //  Refresh Token  and load again.
                            }
                            // No snackbar for a 401 even when no token came back; then no retry is
                            // made, and the error view below may still appear.
                            isShow = false;
                            break;
                        // A 400 sets result code 66666 on the host activity and finishes it.
                        case 400:
                            baseActivity.setResult(66666);
                            baseActivity.finish();
                            break;
                    }
                    // Reached for a 400 and for any code other than 401, with the error's own
                    // message in the snackbar.
                    if (isShow) {
                        stopLoading();
                        Log.e(TAG, "isShow() getAudioByCategory ResponseOb:" + apiErr.getMessage());
                        Snackbar.make(recyclerCategoryView, error.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Any other Volley failure clears the indicator and spinner and shows a
                    // message produced by VolleyErrorHelper.
                    removePageIndicator();
                    stopLoading();
                    String errorMessage = VolleyErrorHelper.getErrorMessage(error, obContext);
                    Log.e(TAG, "hidePageLoadView() getAudioByCategory ResponseOb:" + errorMessage);
                    Snackbar.make(recyclerCategoryView, errorMessage, Snackbar.LENGTH_LONG).show();
                }
                Log.i(TAG, " responseArrayList.size() " + responseArrayList.size());
                // The error view appears only when the list holds no rows, so a failed later page
                // keeps the rows already shown.
                showErrorView();
            }
        });

        // Extra params that GsonRequest receives along with the JSON body.
        mRequest.addParam("AUDIO_PICKER", apiToCall);
        mRequest.addParam("REQUEST_JSON", jsonToSent);
        // Caching stays on, but the entry is soft-invalidated below; with false Volley only marks
        // it for refresh, so a cached copy can be delivered before the network reply and
        // onResponse can run twice.
        mRequest.setShouldCache(true);

        //  Invalidate the cached response so that it is fetched from the server.
        VolleyQueue.getInstance(baseActivity.getApplicationContext()).getRequestQueue().getCache().invalidate(mRequest.getCacheKey(), false);
        // A 60 second timeout with Volley's default retry count and backoff multiplier.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(baseActivity).addToRequestQueue(mRequest);

    }


    /**
     * Marks each fetched track as downloaded when its built file name equals that of a saved
     * track; for later pages it also drops tracks whose image id is already in the list.
     */
    private ArrayList<MusicItem> filterUniqueItems(ArrayList<MusicItem> response) {
        ArrayList<MusicItem> uniqueList = new ArrayList<>();

       // Every call reads the full saved-audio table, and each incoming track is compared against
       // every saved row.
       List<AudioItem> newDownloadList = audioDAO.getAllAudio();
        Log.i(TAG, "newDownloadList()"+newDownloadList.toString());
        // The first fill of an empty list keeps every incoming item, including ones that repeat
        // within the same page; only the downloaded flag is set.
        if (responseArrayList.size() == 0) {
            uniqueList.clear();


            // Match example: with a suffix set, an incoming track and a saved track that both
            // build to Happy_Song_Pop_Hits_a.mp3 make the incoming one downloaded.
            for (MusicItem data : response) {
                if (data != null) {
                    for (AudioItem musicItem : newDownloadList) {


                        if (musicItem != null) {

                            if (data.getAudioFile() != null && data.getTitle() != null) {
                                String jsonFileName = buildFileName(data.getAudioFile(), data.getTitle()  , categoryName);
                                String offlineDownloadedFileName = buildFileName(musicItem.getUrl(), musicItem.getTitle() , categoryName);
                                if (jsonFileName.equals(offlineDownloadedFileName)) {
                                    data.setDownloaded(true);
                                    Log.i(TAG, "MUSIC DOWNLOAD : " + jsonFileName);
                                    Log.i(TAG, "MUSIC DOWNLOAD : " + offlineDownloadedFileName);
                                }
                            }
                        }

                    }
                }
            }
            // The original list object is added, so flags set on its items above carry into the
            // rows.
            uniqueList.addAll(response);
        } else {
            // A null or empty later page yields an empty list, and the caller then appends
            // nothing.
            if (response == null || response.size() == 0) {
                return uniqueList;
            }
            for (MusicItem data : response) {
              // The image id is unboxed into an int, so the match below compares values rather
              // than Integer references.
              int  dataId =  data.getImgId();
                Log.i(TAG, "getUniqueJsonList() DATA: " + data.toString());
                boolean isFound = false;
                // Null rows, such as the loading row, and rows without an image id are skipped in
                // the duplicate check.
                for (MusicItem item : responseArrayList) {
                    if (item != null && item.getImgId() != null && item.getImgId() == dataId) {
                        isFound = true;
                    }
                }
                if (!isFound) {
                    // The singleton list just walks this one track through the same saved-file
                    // match as the first page.
                    for (MusicItem musicItem : Collections.singletonList(data)) {
                        if (musicItem != null) {
                            for (AudioItem metadata : newDownloadList) {

                                if (metadata != null) {

                                    if (musicItem.getAudioFile() != null && musicItem.getTitle() != null) {
                                        String jsonFileName = buildFileName(musicItem.getAudioFile(), musicItem.getTitle()  , categoryName);
                                        String offlineDownloadedFileName = buildFileName(metadata.getUrl(), metadata.getTitle() , categoryName);
                                        if (jsonFileName.equals(offlineDownloadedFileName)) {
                                            musicItem.setDownloaded(true);
                                            Log.i(TAG, "MUSIC DOWNLOAD : " + jsonFileName);
                                            Log.i(TAG, "MUSIC DOWNLOAD : " + offlineDownloadedFileName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Only tracks whose image id is not already in the list get through; the order
                    // of the page is kept.
                    uniqueList.add(data);
                }
            }

        }
        return uniqueList;
    }

    /**
     * Stops the spinner and removes a trailing null loading row if one is there.
     */
    private void stopLoading() {
        hideRefreshing();
        if (responseArrayList.size() > 0 && responseArrayList.get(responseArrayList.size() - 1) == null) {
            try {
                responseArrayList.remove(responseArrayList.size() - 1);
                obCategoryMusicListAdapter.notifyItemRemoved(responseArrayList.size());
                Log.e(TAG, "Remove Page Indicator.");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // Items with image id -11 are page indicators.
    private void removePageIndicator() {
        // The indicator is looked for at the last slot, then at the second last, where it sits
        // when a loading row has been added after it.
        try {
            if (responseArrayList.size() > 0 && responseArrayList.get(responseArrayList.size() - 1) != null
                    && responseArrayList.get(responseArrayList.size() - 1).getImgId() != null && responseArrayList.get(responseArrayList.size() - 1).getImgId() == -11) {
                responseArrayList.remove(responseArrayList.size() - 1);
                obCategoryMusicListAdapter.notifyItemRemoved(responseArrayList.size());
                Log.e(TAG, "Remove Page Indicator from last position.");
            } else if (responseArrayList.size() > 1 && responseArrayList.get(responseArrayList.size() - 2) != null
                    && responseArrayList.get(responseArrayList.size() - 2).getImgId() != null && responseArrayList.get(responseArrayList.size() - 2).getImgId() == -11) {
                // After removal the old index size-2 equals the new size-1: with 10 rows and the
                // indicator at 8, the size drops to 9 and row 8 is notified.
                responseArrayList.remove(responseArrayList.size() - 2);
                obCategoryMusicListAdapter.notifyItemRemoved(responseArrayList.size() - 1);
                Log.e(TAG, "Remove Page Indicator from second last position.");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void hideRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void showRefreshing() {
        swipeRefresh.setRefreshing(true);
    }

    private void hideErrorView() {
        layoutErrorView.setVisibility(View.GONE);
    }

    /**
     * Shown only for an empty list; success hides it through hideErrorView in onResponse.
     */
    private void showErrorView() {
        if (responseArrayList == null || responseArrayList.size() == 0) {
            layoutErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView() {
        if (responseArrayList == null || responseArrayList.size() == 0) {
            layoutEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The one naming rule for saved tracks, used by clicks, downloads, the downloaded check and
     * toMusic, so changing it affects how all four find files.
     */
    private String buildFileName(String url, String title , String catName) {
        String fileName = MediaUtils.getFileName(url);
        // With no suffix configured the name is just the file name taken from the URL.
        if (PickerConfig.getInstance().getSuffix() == null || PickerConfig.getInstance().getSuffix().isEmpty()) {

            Log.i(TAG, "FILE NAME: Original: -->" + " " + fileName);
        } else {

            // Otherwise the title and category, with spaces turned into underscores, are put
            // before the URL file name: title Happy Song, category Pop Hits and a.mp3 give
            // Happy_Song_Pop_Hits_a.mp3.
            String processName = title.replace(" ", "_");
            String catNameNew = catName.replace(" ", "_");
            fileName = processName + "_" + catNameNew + "_"+  fileName;

            Log.i(TAG, "FILE NAME: Unique-->" + " " + fileName);
        }
        return fileName;
    }

    /**
     * Downloads a track into the configured folder under buildFileName's name, with a progress
     * dialog, and on success stores it and refreshes its row.
     */
    private void downloadSelectedFile(MusicItem data, int position) {
        String url = data.getAudioFile();
        String title = data.getTitle();
        String fileName = buildFileName(url, title, categoryName);
        String path = PickerConfig.getInstance().getDownloadPath();

        Double size = data.getSize();
        Log.i(TAG, "[downloadSelectedFile]  file size:" + size);
        Log.i(TAG, "[downloadSelectedFile] size: " + size);
        long availableStorage = MediaUtils.getFreeSpaceMb();
        Log.i(TAG, "[downloadSelectedFile] availableStorage" + availableStorage);

        // The track's size is compared with the value from MediaUtils.getFreeSpaceMb; the check is
        // skipped when the activity is gone.
        if (availableStorage < size && MediaUtils.isContextAlive(baseActivity)) {
            Toast.makeText(baseActivity, "Not Enough Space", Toast.LENGTH_LONG).show();
            return;
        }

        Log.i(TAG, "downloadSelectedFile() url: " + url + " path: " + path + " file name: " + title + " position: " + position);
        Log.i(TAG, "[downloadSelectedFile] getStatus:" + PRDownloader.getStatus(downloadId));
        // Only one download at a time: while the last task is running or queued, a new click does
        // nothing.
        if (PRDownloader.getStatus(downloadId) != Status.RUNNING && PRDownloader.getStatus(downloadId) != Status.QUEUED) {


            showDownloadingDialog();
            // The id is kept so the Cancel button and the next status check refer to this task.
            downloadId = PRDownloader.download(url, path, fileName)
                    .build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            Log.e(TAG, "PRDownloader onStartOrResume");
                        }
                    }).setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                            Log.e(TAG, "PRDownloader onPause");
                        }
                    }).setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            Log.i(TAG, "Cancel");

                            dismissDownloadDialog();

                        }
                    }).setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // Whole percent from bytes: 512000 of 2048000 bytes gives 25.
                            long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                            updateProgress((int) progressPercent);
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The path is rebuilt from the same folder and name the download was
                            // given.
                            String audioPath = MediaUtils.validateFileUrl(path + File.separator + fileName);
                            dismissDownloadDialog();
                            Log.i(TAG, "Audio saved at:" + audioPath);
                            data.setDownloaded(true);
                            // toMusic is called inside this log argument and it fills the shared
                            // music object, so the insert below relies on this line having run.
                            Log.i(TAG, "data user" + new Gson().toJson(toMusic(data), AudioItem.class));

                            // The row id returned by the insert is stored back on the shared
                            // object.
                            music.setId(audioDAO.insertAudio(music));

                            Log.i(TAG, "OnDownloadListener");
                            // Redraws only the clicked row so it shows the downloaded state.
                            obCategoryMusicListAdapter.notifyItemChanged(position);
                        }
                        @Override
                        public void onError(Error error) {
                            // The dialog is closed and its bar reset before the toast, so the next
                            // download starts from an indeterminate bar.
                            if (dialog != null) {
                                dismissDownloadDialog();
                                updateProgress(0);

                            }
                            Log.e(TAG, " PRDownloader onError  is From Local : " + error);
                            Log.e(TAG, " PRDownloader onError  is From Local : " + error.isServerError());
                            // Only connection and server errors produce a toast; any other error
                            // is logged only.
                            if (error.isConnectionError() && MediaUtils.isContextAlive(baseActivity)) {
                                Log.e(TAG, "No internet connection");
                                Toast.makeText(baseActivity, getString(R.string.obaudiopicker_err_no_internet), Toast.LENGTH_LONG).show();

                            } else if (error.isServerError() && MediaUtils.isContextAlive(baseActivity)) {
                                Log.e(TAG, "We are unable to connect with server. Please try again !");
                                Toast.makeText(baseActivity, getString(R.string.obaudiopicker_err_server_enable), Toast.LENGTH_LONG).show();

                            }
                        }
                    });


        }

    }

    /**
     * The bar and text belong to the dialog made last by showDownloadingDialog; before one exists
     * nothing happens.
     */
    private void updateProgress(int progress) {
        if (exportProgressBar != null && exportProgressText != null) {
            exportProgressBar.setProgress(progress);
            // Zero shows an indeterminate bar, so a reset reads as waiting rather than as 0
            // percent done.
            if (progress == 0) {
                exportProgressBar.setIndeterminate(true);
            } else {
                exportProgressBar.setIndeterminate(false);
            }
            exportProgressText.setText(progress + "%");
        }

    }

    /**
     * Only the dialog is closed; the download itself keeps running unless it was cancelled.
     */
    private void dismissDownloadDialog() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Set each time showDownloadingDialog inflates its layout, so progress always goes to the
     * latest dialog.
     */
    private ProgressBar exportProgressBar;
    private TextView exportProgressText;

    /**
     * Builds the modal progress dialog, with a native ad area when creation is not allowed, and
     * stores it in dialog.
     */
    private void showDownloadingDialog() {
        if (MediaUtils.isContextAlive(baseActivity)) {
            try {
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.obaudiopicker_dialog_download, null);
                LinearLayout layNativeView = (LinearLayout) view.findViewById(R.id.layNativeView);
                exportProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                exportProgressText = (TextView) view.findViewById(R.id.txtProgress);
                exportProgressBar.setIndeterminate(true);
                AlertDialog.Builder builder;
                // The Material light alert theme is used on API 21 and later, the app's own style
                // below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(baseActivity, android.R.style.Theme_Material_Light_Dialog_Alert);

                } else {
                    builder = new AlertDialog.Builder(baseActivity, R.style.AlertDialogStyle);
                }
                // The ad area is hidden when creation is allowed; otherwise loadNativeAd decides
                // whether to show it.
                if (!PickerConfig.getInstance().isAllowCreate()){

                    FrameLayout fl_adplaceholder = ((FrameLayout) view.findViewById(R.id.fl_adplaceholder));
                    Log.i(TAG, "[showDownloadingDialog] ");
                    loadNativeAd(fl_adplaceholder,layNativeView);
                }else {
                    layNativeView.setVisibility(View.GONE);
                }

                // Not cancelable by back press or outside touch, so the Cancel button is the only
                // way to stop a download.
                builder.setCancelable(false);
                builder.setView(view);
                // Cancelling the task triggers its cancel listener, which closes this dialog.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.i(TAG, "CANCEL BUTTON: " + which);
                        PRDownloader.cancel(downloadId);


                    }
                });

                // Stored so the download callbacks and onDestroy can dismiss it.
                dialog = builder.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Loads one native ad into the given frame and shows the surrounding layout only after an ad
     * arrives.
     */
    private void loadNativeAd(FrameLayout jobcategoryViewHolder, LinearLayout layNativeView) {
        if (baseActivity == null || !isAdded() || jobcategoryViewHolder == null) {
            return;
        }
        try {
            String noAdUnitIdFound = getString(R.string.obaudiopicker_native_ad);

            // An empty ad unit id string hides the ad area and no request is made.
            if (noAdUnitIdFound == null || noAdUnitIdFound.length() <= 0) {
                layNativeView.setVisibility(View.GONE);
                return;
            }
            // An ad is requested only when multiple is allowed and creation is not; otherwise the
            // area is hidden.
            if (PickerConfig.getInstance().isAllowMultiple() && !PickerConfig.getInstance().isAllowCreate()){
                Log.i(TAG, "[refreshAd] native Ad" + PickerConfig.getInstance().isAllowMultiple());
                AdLoader.Builder builder = new AdLoader.Builder(baseActivity, noAdUnitIdFound);
                // Kept hidden until an ad is bound, so a failed request leaves no empty box.
                layNativeView.setVisibility(View.GONE);

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        Log.e(TAG, "UnifiedNativeAdView onUnifiedNativeAdLoaded()");
                        try {
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.obaudiopicker_ad_content_native, null);
                            bindNativeAd(unifiedNativeAd, adView);

                            jobcategoryViewHolder.removeAllViews();
                            jobcategoryViewHolder.addView(adView);
                            layNativeView.setVisibility(View.VISIBLE);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                    }
                });
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withNativeAdOptions(adOptions);
                // A network failure shows a short toast; a no-fill hides the area; other codes are
                // only logged.
                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e(TAG, "UnifiedNativeAdView onAdFailedToLoad():" + errorCode);
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                if (MediaUtils.isContextAlive(baseActivity)) {
                                    Toast.makeText(baseActivity, R.string.obaudiopicker_err_no_internet, Toast.LENGTH_SHORT).show();
                                }
                                Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                layNativeView.setVisibility(View.GONE);
                                Log.i(TAG, "[onAdFailedToLoad] -->ERROR_CODE_NO_FILL ");
                                break;

                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.i(TAG, "UnifiedNativeAdView onAdLoaded()");
                    }
                }).build()
                        .loadAd(new AdvertiseHandler2(baseActivity).buildAdRequest());
            }else {
                layNativeView.setVisibility(View.GONE);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * Fills the native ad layout from the ad's assets and registers each view with the ad view.
     */
    private void bindNativeAd(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        VideoController vc = unifiedNativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView)
                adView.findViewById(R.id.ad_media);
        ProgressBar progressBar = adView.findViewById(R.id.progressBar);

        adView.setMediaView(mediaView);
        // With no advertiser the install headline view is used, otherwise the content headline
        // view; only one of them is visible.
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.findViewById(R.id.ad_install_text_headline).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.ad_content_text_headline).setVisibility(View.GONE);
            adView.setHeadlineView(adView.findViewById(R.id.ad_install_text_headline));
        } else {
            adView.findViewById(R.id.ad_install_text_headline).setVisibility(View.GONE);
            adView.findViewById(R.id.ad_content_text_headline).setVisibility(View.VISIBLE);
            adView.setHeadlineView(adView.findViewById(R.id.ad_content_text_headline));
        }

        adView.setBodyView(adView.findViewById(R.id.ad_text_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_text_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));


        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        progressBar.setVisibility(View.GONE);
        // Icon, price, store and rating are optional, and each view is hidden when its asset is
        // null.
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getStoreView()).setImageResource(R.drawable.obaudiopicker_ic_google_play);
        }
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered and filled, so the ad is tied to the
        // finished layout.
        adView.setNativeAd(unifiedNativeAd);

    }



    /**
     * Copies a track's title, tag, saved path, duration and URL into the shared music object and
     * returns it.
     */
    private AudioItem toMusic(MusicItem data) {

        // When music is null a fresh, unfilled AudioItem is made and returned without copying;
        // fields are copied only when music already exists.
        if (music == null) {
            music = new AudioItem();
        } else {


            music.setTitle(data.getTitle());
            music.setAlbum_name(data.getTag());

            // The saved path joins the download folder and buildFileName's name, the same path the
            // download wrote to.
            String filePath = PickerConfig.getInstance().getDownloadPath()
                    .concat(File.separator)
                    .concat(buildFileName(data.getAudioFile(),data.getTitle() , categoryName));

            music.setData(filePath);
            music.setDuration(data.getDuration());
            music.setUrl(data.getAudioFile());

        }
        // The same object each time, so callers see the latest copied track.
        return music;
    }


    /**
     * Cancels every PRDownloader task and closes the progress dialog when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling all tasks also stops any download started elsewhere through PRDownloader in
        // this process.
        PRDownloader.cancelAll();
        if(dialog != null){
		    dismissDownloadDialog();
	    }

    }
}
