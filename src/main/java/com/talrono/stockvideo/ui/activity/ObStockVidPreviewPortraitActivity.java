/*
 * Shows a stock video in a looping preview player and lets the user either take one of its tags
 * back to a list screen or download the clip into app storage and hand the saved path to an editor
 * callback. onCreate reads the StockVideo from the intent bundle, prepares folders, the tag strip
 * and ads, and then bindStockData starts the player through setExoPlayer, which plays a saved copy
 * when getMediaUrl finds one and the remote URL otherwise. The set-background button passes
 * through the storage permission check to downloadVideo, and both a finished download and an
 * existing file end in gotoEditor. The fields downloadStarted and loadingState carry state between
 * lifecycle callbacks, player events and download callbacks. The callback held in AppSettings must
 * be set, or onResume closes the screen.
 */
package com.talrono.stockvideo.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.digitalvideobusinesscardmakes.R;
import unnamed.AdvertiseHandler4;
import unnamed.AppSettings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import unnamed.DateUtils2;
import com.downloader.OnDownloadListener;
import com.downloader.Error;
import com.downloader.Progress;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import unnamed.FileStorage;
import unnamed.FileUtils;
import unnamed.SessionListener;
import unnamed.StockVideo;
import unnamed.TagClickListener;
import unnamed.TagListAdapter;

/**
 * Activity that is both the click handler for its own views and the listener for player events, so
 * the same instance is registered with every clickable view in onCreate and with each new player
 * in setExoPlayer.
 */
public class ObStockVidPreviewPortraitActivity extends AppCompatActivity implements View.OnClickListener, Player.EventListener {
    private static final String TAG = ObStockVidPreviewPortraitActivity.class.getName();

    private TextView byText;
    private TextView sourceText;
    private Button setBackgroundButton;
    private RecyclerView tagList;
    private ImageView backButton;
    private TagListAdapter tagAdapter;

    /**
     * Callback taken from AppSettings in onCreate; it may be null, so each use is guarded. It
     * receives onRefreshStart on pause, onRefreshEnd on resume and the saved path in gotoEditor.
     */
    private SessionListener editorLauncher;

    private RelativeLayout errorView;
    private ProgressBar errorProgressBar;

    /**
     * Absolute path of the StockImageFolder directory under the storage helper's files dir, set in
     * onCreate. downloadVideo writes clips here, and getMediaUrl looks here for an earlier
     * download.
     */
    String imageFolderPath = "";
    String croppedFolderPath = "";
    private String savedUrl = "";

    private SimpleExoPlayer player;
    private SimpleExoPlayerView playerView;
    private ProgressBar progressBar;
    private StockVideo stockItem;
    private FileStorage storageHelper;
    private ProgressDialog progressDialog;
    /**
     * Filled by bindStockData from the comma-separated tag string. setupTagList hands this same
     * list object to the adapter before it is filled.
     */
    private ArrayList<String> tags = new ArrayList<>();

    /**
     * Set to 1 by onTracksChanged and consumed by onPlayerStateChanged, which then shows the
     * player view once and resets it to 0.
     */
    private int loadingState = 0;
    /**
     * 1 while a download has been started, so onResume does not restart playback; onError puts it
     * back to 0.
     */
    private int downloadStarted = 0;
    /**
     * Read from "is_from_five_img" in the bundle and 0 if the bundle or key is absent; it picks
     * what a tag tap does in setupTagList.
     */
    private int fromFiveImage;

    private AdvertiseHandler4 adManager;
    private AdView adView;
    /**
     * Holds the value of AppSettings getAdCount; setupTagList passes it on as "orientation" and
     * opens the portrait list when it is 1 and the landscape list otherwise.
     */
    private int orientation;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // A missing callback means the result could not be delivered, so the screen closes; finish
        // does not return early, and the rest of onResume still runs.
        if (AppSettings.getInstance().getCallback() == null) {
            Log.i(TAG, "onResume: null");
            finish();
        } else {
            Log.i(TAG, "onResume: not null");
        }
        if (editorLauncher != null) {
            editorLauncher.onRefreshEnd();
        }
        if (player != null) {
            // downloadStarted becomes 1 once downloadVideo runs and is reset only when the download
            // fails. After that, returning to this screen keeps the preview paused.
            if (downloadStarted == 0) {
                player.setPlayWhenReady(true);
            } else {
                player.setPlayWhenReady(false);
            }
        }
        // Ads are checked again on every resume, so a change in the pro purchase state since
        // onCreate shows or hides the banner.
        if (adView != null) {
            if (!AppSettings.getInstance().isPurchasedPro()) {
                showAd();
            } else {
                hideAd();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ob_stock_vid_preview);
        // Without the bundle, stockItem stays null and bindStockData sets up no player or tags.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            stockItem = (StockVideo) bundle.getSerializable("stockObj");
            fromFiveImage = bundle.getInt("is_from_five_img");
            Log.i(TAG, "onCreate: isFromFive : " + fromFiveImage);
            Log.i(TAG, "onCreate: hit : " + stockItem.getId());
        }

        adManager = new AdvertiseHandler4(this);
        adView = (AdView) findViewById(R.id.adView);
        // The ad-count value is stored as the orientation used when a tag opens a list screen.
        orientation = AppSettings.getInstance().getAdCount();

        storageHelper = new FileStorage(this);
        byText = (TextView) findViewById(R.id.txtBy);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        sourceText = (TextView) findViewById(R.id.txtSource);
        setBackgroundButton = (Button) findViewById(R.id.btnSetBackground);
        tagList = (RecyclerView) findViewById(R.id.tagList);
        backButton = (ImageView) findViewById(R.id.btnBack);
        errorView = (RelativeLayout) findViewById(R.id.errorView);
        playerView = (SimpleExoPlayerView) findViewById(R.id.exo_player_view);
        editorLauncher = AppSettings.getInstance().getCallback();

        // The player view starts hidden and is shown by onPlayerStateChanged only after
        // onTracksChanged has marked the first tracks as loaded.
        playerView.setVisibility(View.GONE);

        byText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sourceText.setOnClickListener(this);
        setBackgroundButton.setOnClickListener(this);
        errorView.setOnClickListener(this);

        TextView labelError = (TextView) findViewById(R.id.labelError);

        errorProgressBar = (ProgressBar) findViewById(R.id.errorProgressBar);
        labelError.setText(String.format(getString(R.string.err_error_video_not_play), getString(R.string.app_name)));

        // Both folders are created if absent; mkdirs also builds missing parent directories for
        // the download folder, while the cropped folder uses mkdir.
        File stockFilePath = new File(storageHelper.getFilesDirPath() + File.separatorChar + "StockImageFolder");
        File croppedFilePath = new File(storageHelper.getFilesDirPath() + File.separatorChar + "StockCroppedImageFolder");
        if (!stockFilePath.exists()) {
            stockFilePath.mkdirs();
        }
        if (!croppedFilePath.exists()) {
            croppedFilePath.mkdir();
        }
        Log.i(TAG, "onViewCreated: get Absolute Path : " + stockFilePath.getAbsolutePath());
        Log.i(TAG, "onViewCreated: get Absolute Path : " + croppedFilePath.getAbsolutePath());

        imageFolderPath = stockFilePath.getAbsolutePath();
        croppedFolderPath = croppedFilePath.getAbsolutePath();

        // The tag list and its adapter exist before bindStockData adds tags, and the click
        // listener is ready before any tag shows.
        setupTagList();

        if (AppSettings.getInstance().isPurchasedPro() == false) {
            showAd();
        } else {
            hideAd();
        }

        bindStockData();
    }

    /**
     * Loads a banner through the ad handler; the null check covers a layout without an adView.
     */
    private void showAd() {
        if (adView != null) {
            adManager.loadAd(adView);
        }
    }

    /**
     * Hides the banner view for pro users; nothing is loaded.
     */
    private void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Every level from stockItem down to the large rendition's URL must be non-null before the
     * player is built and the text fields are filled; if any is null the screen keeps its empty
     * state.
     */
    private void bindStockData() {
        if (stockItem != null) {
            if (stockItem.getVideos() != null) {
                if (stockItem.getVideos().getLarge() != null) {
                    if (stockItem.getVideos().getLarge().getUrl() != null) {
                        Log.i(TAG, "setView: src : " + stockItem.getVideos().getLarge().getUrl());
                        setExoPlayer();
                        // The split eats spaces around each comma, so "city, night ,traffic"
                        // becomes the three tags "city", "night" and "traffic".
                        tags.addAll(Arrays.asList(stockItem.getTags().split("\\s*,\\s*")));
                        Log.i(TAG, "onViewCreated: arrTag size : " + tags.size());
                        sourceText.setText("Pixabay");
                        byText.setText(stockItem.getUser());
                        // Both credit labels are underlined to mark them as links; onClick opens a
                        // browser for each.
                        sourceText.setPaintFlags(sourceText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        byText.setPaintFlags(byText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
            }
        }
    }

    /**
     * Shows the retry view and hides its spinner, so a tap on errorView can start a new attempt.
     */
    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        errorProgressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the retry view and its spinner once tracks load; the spinner's GONE state is what lets
     * the next error tap retry again.
     */
    private void hideError() {
        errorView.setVisibility(View.GONE);
        errorProgressBar.setVisibility(View.GONE);
    }

    /**
     * Builds a new player for the URL from getMediaUrl and binds it to playerView; it is called
     * from bindStockData and again from the retry tap. Any exception is printed and the screen
     * keeps the old view state.
     */
    public void setExoPlayer() {
        try {
            String mediaURL = getMediaUrl();
            if (mediaURL != null) {
                Log.i(TAG, "setExoPlayer: mediaURL : " + mediaURL);

                // 1. Create a default TrackSelector
                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                ExoTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory();
                TrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);

                // 2. Create the player
                if (player != null) {
                    player.removeListener(this);
                    player.stop();
                    player.release();
                }
                player =
                        ExoPlayerFactory.newSimpleInstance(this, trackSelector);

                // Produces DataSource instances through which media data is loaded.
                DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory
                        ("ExoPlayer_Video");
                // Produces Extractor instances for parsing the media data.
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // This is the MediaSource representing the media to be played.

                ExtractorMediaSource videoSource;
                // A string beginning with "file" is read with a file data source, and anything
                // else goes through the HTTP factory, so a clip saved by downloadVideo plays
                // without the network.
                if (!mediaURL.startsWith("file")) {
                    videoSource = new ExtractorMediaSource(Uri.parse(mediaURL),
                            dataSourceFactory, extractorsFactory, null, null);
                } else {
                    DataSource.Factory localDataSource = new FileDataSourceFactory();
                    videoSource = new ExtractorMediaSource(Uri.parse(mediaURL),
                            localDataSource, new DefaultExtractorsFactory(), null, null);
                }
                playerView.setPlayer(player);
                player.prepare(videoSource);

                // The listener is added after prepare on the same thread, so loading events reach
                // onTracksChanged and onPlayerError for this source.
                player.addListener(this);

                // Playback does not start here; onResume sets play-when-ready to true unless a
                // download has started, and repeat mode one loops the single clip.
                player.setPlayWhenReady(false);
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                Log.i(TAG, "setExoPlayer: URL null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows tags in a horizontal strip. A tap either returns the tag to the caller or opens a list
     * screen for it, according to fromFiveImage.
     */
    public void setupTagList() {
        tagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new TagListAdapter(this, tags, 0);
        tagList.setAdapter(tagAdapter);

        tagAdapter.setListener(new TagClickListener() {
            @Override
            public void onTagClick(String tag) {
                Log.i(TAG, "OnSelectTag: " + tag);
                if (tag != null) {
                    // With 0, the tag goes back to the caller under "stockTag" with result code
                    // 199 and this screen closes.
                    if (fromFiveImage == 0) {
                        Log.i(TAG, "isFromFive: 0");
                        Intent intent = new Intent();
                        intent.putExtra("stockTag", tag);
                        setResult(199, intent);
                        finish();
                    } else if (fromFiveImage == 1) {
                        Log.i(TAG, "isFromFive: 1");
                        Bundle bundle = new Bundle();
                        bundle.putInt("orientation", orientation);
                        bundle.putString("stockTag", tag);
                        AppSettings.getInstance().setLocale(tag);
                        if (orientation == 1) {
                            Intent intent = new Intent(ObStockVidPreviewPortraitActivity.this, ObStockVidListPortraitActivity.class);
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(ObStockVidPreviewPortraitActivity.this, ObStockVidListLandscapeActivity.class);
                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The credit labels open the author's page, built from user name and user id joined by
        // "-", and the source's home page in a browser.
        if (id == R.id.txtBy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/users/" + stockItem.getUser() + "-" + stockItem.getUserId())));
        } else if (id == R.id.txtSource) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/en/")));
        } else if (id == R.id.btnSetBackground) {
            // The set-background button downloads only after both storage permissions are granted,
            // either now or in onRequestPermissionsResult.
            checkStoragePermissions();
        } else if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.errorView) {
            // A visible spinner means a retry is already running, so repeated taps do not build
            // several players; showError and hideError set it back to GONE.
            if (errorProgressBar != null && errorProgressBar.getVisibility() != View.VISIBLE) {
                errorProgressBar.setVisibility(View.VISIBLE);
                setExoPlayer();
            }
        }
    }

    //check for storage permission to download the video and save to local storage
    private void checkStoragePermissions() {
        Log.i(TAG, "checkForStoragePermissions");
        // Collects the storage permissions not yet granted; if none are missing, the download
        // starts at once, and otherwise they are requested with code 123, which
        // onRequestPermissionsResult matches.
        List<String> permissions = new ArrayList<>();
        addMissingPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
        addMissingPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissions.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 123);
            }
        } else {
            downloadVideo();
        }
    }

    /**
     * Adds the permission to the list when it is not granted. The boolean result is false only
     * when it is missing and no rationale should be shown on API 23 and up.
     */
    private boolean addMissingPermission(List<String> permissionList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Both permissions start as granted, and the loop overwrites only those that were
                // in the request; so if only WRITE was missing and is now granted, both read as
                // granted and the download begins.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                Log.e(TAG, "total permission: " + permissions.length);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission Granted");
                    downloadVideo();
                } else {
                    Toast.makeText(this, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Downloads the chosen rendition into imageFolderPath unless that file already exists, then
     * passes its file path to gotoEditor. Playback is paused and downloadStarted set to 1 so
     * onResume keeps it paused.
     */
    private void downloadVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }

        downloadStarted = 1;
        String URL;
        // The first rendition from large to medium to small that is narrower than 1920 and has a
        // non-empty URL is taken, with tiny as the fallback. For example, large at width 1920 is
        // skipped, and medium at 1280 with a URL wins. getMediaUrl uses the same order, so both
        // derive the same file name.
        if (stockItem.getVideos().getLarge().getWidth() < 1920 && !stockItem.getVideos().getLarge().getUrl().isEmpty()) {
            Log.i(TAG, "downloadImage: Large : width :" + stockItem.getVideos().getLarge().getWidth() + " : height : " + stockItem.getVideos().getLarge().getHeight());
            URL = stockItem.getVideos().getLarge().getUrl();
        } else if (stockItem.getVideos().getMedium().getWidth() < 1920 && !stockItem.getVideos().getMedium().getUrl().isEmpty()) {
            Log.i(TAG, "downloadImage: Medium : width :" + stockItem.getVideos().getMedium().getWidth() + " : height : " + stockItem.getVideos().getMedium().getHeight());
            URL = stockItem.getVideos().getMedium().getUrl();
        } else if (stockItem.getVideos().getSmall().getWidth() < 1920 && !stockItem.getVideos().getSmall().getUrl().isEmpty()) {
            Log.i(TAG, "downloadImage: Small : width :" + stockItem.getVideos().getSmall().getWidth() + " : height : " + stockItem.getVideos().getSmall().getHeight());
            URL = stockItem.getVideos().getSmall().getUrl();
        } else {
            Log.i(TAG, "downloadImage: Tiny : width :" + stockItem.getVideos().getTiny().getWidth() + " : height : " + stockItem.getVideos().getTiny().getHeight());
            URL = stockItem.getVideos().getTiny().getUrl();
        }

        String fileName = FileUtils.getFileName(URL + "Mp4");
        Log.i(TAG, "downloadImage: URL : " + URL);
        Log.i(TAG, "downloadImage: CACHE_FONT_FAMILY_PATH : " + imageFolderPath);
        Log.i(TAG, "downloadImage: fileName : " + fileName);
        // Only the part of the name before the first "?s=" is used as the file name; a name
        // without "?s=" is kept whole.
        String[] split = fileName.split("\\?s=");
        final String filePath = FileUtils.toFileUri(imageFolderPath + "/" + split[0]);
        // The existence check on the same folder and name that getMediaUrl uses lets a second tap
        // reuse the file without downloading again.
        if (!storageHelper.doesPathExist(imageFolderPath + "/" + split[0])) {
            // A non-cancelable spinner blocks the screen until the download listener closes it.
            showProgressDialog("Please wait...");
            PRDownloader.download(URL, imageFolderPath, split[0])
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress downloadProgress) {
                            Log.i(TAG, "onProgress: ");
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Log.i(TAG, "video saved at:" + filePath);
                            Log.e(TAG, "Saved File Exist ? " + storageHelper.doesPathExist(imageFolderPath + "/" + split[0]));
                            hideProgressDialog();
                            // The color argument is -1 on both paths into gotoEditor.
                            gotoEditor(filePath, -1);
                        }

                        @Override
                        public void onError(Error error) {
                            hideProgressDialog();
                            // Resetting the flag and resuming playback returns the screen to plain
                            // preview, so the button can be tapped again.
                            downloadStarted = 0;
                            if (player != null) {
                                player.setPlayWhenReady(true);
                            }
                            // The dialog is closed on every error. A network error shows the
                            // no-internet message, and any other error shows a retry message.
                            if (error.isConnectionError()) {
                                Snackbar.make(tagList, String.format(getString(R.string.err_no_internet), getString(R.string.application)), Snackbar.LENGTH_LONG).show();
                            } else {
                                Log.e(TAG, "We are unable to connect with server. Please try again !");
                                Toast.makeText(ObStockVidPreviewPortraitActivity.this, "We are unable to connect with server. Please try again !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Log.i(TAG, "downloadImage: file already exist");
            // No dialog was opened on this path; hideProgressDialog only dismisses one that is
            // showing.
            hideProgressDialog();
            gotoEditor(filePath, -1);
        }
    }

    /**
     * Returns the file path of an earlier download of the chosen rendition when it exists in
     * imageFolderPath, otherwise that rendition's remote URL; setExoPlayer then picks its data
     * source from the returned string.
     */
    public String getMediaUrl() {
        String URL;
        if (stockItem.getVideos().getLarge().getWidth() < 1920 && !stockItem.getVideos().getLarge().getUrl().isEmpty()) {
            Log.i(TAG, "downloadImage: Large : width :" + stockItem.getVideos().getLarge().getWidth() + " : height : " + stockItem.getVideos().getLarge().getHeight());
            URL = stockItem.getVideos().getLarge().getUrl();
        } else if (stockItem.getVideos().getMedium().getWidth() < 1920 && !stockItem.getVideos().getMedium().getUrl().isEmpty()) {
            Log.i(TAG, "downloadImage: Medium : width :" + stockItem.getVideos().getMedium().getWidth() + " : height : " + stockItem.getVideos().getMedium().getHeight());
            URL = stockItem.getVideos().getMedium().getUrl();
        } else if (stockItem.getVideos().getSmall().getWidth() < 1920 && !stockItem.getVideos().getSmall().getUrl().isEmpty()) {
            Log.i(TAG, "downloadImage: Small : width :" + stockItem.getVideos().getSmall().getWidth() + " : height : " + stockItem.getVideos().getSmall().getHeight());
            URL = stockItem.getVideos().getSmall().getUrl();
        } else {
            Log.i(TAG, "downloadImage: Tiny : width :" + stockItem.getVideos().getTiny().getWidth() + " : height : " + stockItem.getVideos().getTiny().getHeight());
            URL = stockItem.getVideos().getTiny().getUrl();
        }


        String fileName = FileUtils.getFileName(URL + "Mp4");
        Log.i(TAG, "getIsExist: URL : " + URL);
        Log.i(TAG, "getIsExist: CACHE_FONT_FAMILY_PATH : " + imageFolderPath);
        Log.i(TAG, "getIsExist: fileName : " + fileName);
        String[] split = fileName.split("\\?s=");
        final String savedFilePath = FileUtils.toFileUri(imageFolderPath + "/" + split[0]);
        // The path checked is the plain folder path plus name, while the returned value is the
        // toFileUri form that setExoPlayer tests for a "file" prefix.
        if (storageHelper.doesPathExist(imageFolderPath + "/" + split[0])) {
            Log.i(TAG, "Is Exist: ");
            Log.i(TAG, "getIsExist: savedFilePath : " + savedFilePath);
            return savedFilePath;
        } else {
            Log.i(TAG, "Not Is Exist: ");
            Log.i(TAG, "getIsExist: URL : " + URL);
            return URL;
        }

    }

    /**
     * Hands the path to the callback through onTokenSaved. It then returns RESULT_OK with
     * "img_path", "bg_color" and a fixed "orientation" of 1, and closes this screen.
     */
    private void gotoEditor(String path, int color) {
        // The callback is told of the path before the result intent is set and the screen closes.
        if (editorLauncher != null) {
            Log.i(TAG, "gotoEditor: IMG_PATH : if hello " + path);
            editorLauncher.onTokenSaved(path);
        }

        Intent intent = new Intent();
        intent.putExtra("img_path", path);
        intent.putExtra("bg_color", color);
        intent.putExtra("orientation", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Dismisses the dialog only when DateUtils2.isContextValid(this) is true and the dialog is
     * showing, so it can be called when no dialog was ever made.
     */
    public void hideProgressDialog() {
        if (DateUtils2.isContextValid(this)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The dialog is created once and reused; its message is set only at creation, so a later call
     * with a different message shows the first one.
     */
    public void showProgressDialog(String message) {
        if (DateUtils2.isContextValid(this)) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(message);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.i(TAG, "exoplayer : onTimelineChanged: ");
    }

    /**
     * The first track report means the media loaded, so the error view is hidden and loadingState
     * flags the next state change to reveal the player.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.i(TAG, "exoplayer : onTracksChanged: ");
        hideError();
        loadingState = 1;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.i(TAG, "exoplayer : onLoadingChanged: ");
    }

    /**
     * Only the first state change after tracks load swaps the spinner for the player view; later
     * changes see loadingState 0 and do nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(TAG, "exoplayer : onPlayerStateChanged: ");
        if (loadingState == 1) {
            progressBar.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            loadingState = 0;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.i(TAG, "exoplayer : onRepeatModeChanged: ");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i(TAG, "exoplayer : onShuffleModeEnabledChanged: ");
    }

    /**
     * A playback error hides the loading spinner and shows the retry view, which calls
     * setExoPlayer again when tapped.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.i(TAG, "exoplayer : onPlayerError: ");
        progressBar.setVisibility(View.GONE);
        showError();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i(TAG, "exoplayer : onPositionDiscontinuity: ");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.i(TAG, "exoplayer : onPlaybackParametersChanged: ");
    }

    @Override
    public void onSeekProcessed() {
        Log.i(TAG, "exoplayer : onSeekProcessed: ");
    }

    /**
     * Stopping and releasing the player frees its resources; setting it to null lets null checks
     * in other callbacks skip it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Pausing stops playback and tells the callback a refresh starts; onResume later sends the
     * matching onRefreshEnd.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (editorLauncher != null) {
            editorLauncher.onRefreshStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
