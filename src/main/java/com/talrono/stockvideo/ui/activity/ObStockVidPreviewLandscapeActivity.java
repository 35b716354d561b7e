/*
 * Shows one stock video in a looping preview player and lets the user either pick one of its tags
 * or take the video itself. onCreate reads the StockVideo from the intent bundle, creates the
 * cache folders, binds the credit text, starts the player and builds the tag list. The player
 * plays a cached local copy when one exists and otherwise streams the remote URL. The
 * set-background button goes through a storage permission check to downloadVideo, which reuses or
 * downloads the file and returns its file URI through the session callback and the activity
 * result. Player callbacks switch between the loading spinner, the player view and the error view,
 * and downloadStarted keeps playback paused while a pick is under way.
 */
package com.talrono.stockvideo.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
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

import unnamed.AdvertiseHandler4;
import com.digitalvideobusinesscardmakes.R;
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

public class ObStockVidPreviewLandscapeActivity extends AppCompatActivity implements View.OnClickListener, Player.EventListener {
    private static final String TAG;
    private RecyclerView tagList;
    private ProgressBar progressBar;
    private TextView byText;
    private TextView sourceText;
    private Button setBackgroundButton;
    private ImageView backButton;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private ProgressDialog progressDialog;
    private FileStorage fileStorage;
    private SessionListener editorListener;
    private RelativeLayout errorView;
    private ProgressBar errorProgressBar;
    private AdvertiseHandler4 adManager;
    private AdView adView;
    /**
     * Set only from the intent bundle. It stays null when the intent has no "bundle" extra, and
     * bindStockData then leaves the preview and credits empty.
     */
    private StockVideo stockObj;
    private TagListAdapter tagAdapter;
    /**
     * Absolute path of the StockImageFolder cache, filled in onCreate. Downloads are written here,
     * and both resolveVideoUrl and downloadVideo look here for an existing copy before going to
     * the network.
     */
    String imageFolderPath = "";
    String croppedFolderPath = "";

    /**
     * Read from the bundle key is_from_five_img and 0 when that key is absent. In the tag handler,
     * 0 returns the tag to the caller, 1 opens a stock list for the tag, and any other value
     * ignores the tap.
     */
    private int isFromFive = 0;
    /**
     * Taken from AppSettings.getAdCount() in onCreate. The tag handler forwards it in the bundle,
     * and the value 1 opens the portrait list while any other value opens the landscape list.
     */
    private int orientation = 0;
    // set to 1 once the video has been picked, so playback does not resume
    private int downloadStarted = 0;
    private String lastUrl = "";
    /**
     * Filled by bindStockData and passed by reference to the TagListAdapter in setupTagList, so it
     * must be filled before the adapter is created.
     */
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Set to 1 by onTracksChanged and reset to 0 by the next onPlayerStateChanged, so the player
     * view is revealed, and the spinner hidden, once per track load.
     */
    private int videoReadyState = 0;

    @Override
    public void onResume() {
        super.onResume();
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "onResume: ");
        this.updatePlayback();
        if (AppSettings.getInstance().getCallback() == null) {
            Log.i(ObStockVidPreviewLandscapeActivity.TAG, "onResume: null");
            this.finish();
        } else {
            Log.i(ObStockVidPreviewLandscapeActivity.TAG, "onResume: not null");
        }

        if (this.editorListener != null) {
            this.editorListener.onRefreshEnd();
        }
        if (this.adView != null) {
            if (!AppSettings.getInstance().isPurchasedPro()) {
                this.loadAd();
            } else {
                this.hideAd();
            }
        }

    }

    public void updatePlayback() {
        // Keeps the preview paused for as long as downloadStarted is non-zero, so returning from
        // the progress dialog or from the background does not restart the video during a download.
        if (this.player != null) {
            if (this.downloadStarted == 0) {
                this.player.setPlayWhenReady(true);
            } else {
                this.player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ob_stock_vid_landscape_preview);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            stockObj = (StockVideo) bundle.getSerializable("stockObj");
            isFromFive = bundle.getInt("is_from_five_img");
            Log.i(TAG, "onCreate: isFromFive : " + isFromFive);
            Log.i(TAG, "onCreate: hit : " + stockObj.getId());
        }

        this.adManager = new AdvertiseHandler4(this);
        this.adView = this.findViewById(R.id.adView);
        this.orientation = AppSettings.getInstance().getAdCount();
        this.fileStorage = new FileStorage(this);
        this.byText = this.findViewById(R.id.txtBy);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.sourceText = this.findViewById(R.id.txtSource);
        this.setBackgroundButton = this.findViewById(R.id.btnSetBackground);
        this.tagList = this.findViewById(R.id.tagList);
        this.backButton = (ImageView) this.findViewById(R.id.btnBack);
        this.errorView = this.findViewById(R.id.errorView);
        this.playerView = this.findViewById(R.id.exo_player_view);
        this.editorListener = AppSettings.getInstance().getCallback();
        // The player view stays hidden until onPlayerStateChanged reveals it after the first track
        // load. Until then only the progress bar shows.
        this.playerView.setVisibility(View.GONE);
        this.byText.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.sourceText.setOnClickListener(this);
        this.errorView.setOnClickListener(this);
        this.setBackgroundButton.setOnClickListener(this);

        TextView labelView = this.findViewById(R.id.labelError);
        this.errorProgressBar = this.findViewById(R.id.errorProgressBar);
        labelView.setText(String.format(this.getString(R.string.err_error_video_not_play), this.getString(R.string.app_name)));

        // StockImageFolder holds the downloaded videos. StockCroppedImageFolder is only created
        // here and its path stored.
        File stockImgDataFolder = new File(this.fileStorage.getFilesDirPath() + File.separatorChar + "StockImageFolder");
        File stockCroppedDataFolder = new File(this.fileStorage.getFilesDirPath() + File.separatorChar + "StockCroppedImageFolder");
        if (!stockImgDataFolder.exists()) {
            stockImgDataFolder.mkdirs();
        }

        if (!stockCroppedDataFolder.exists()) {
            stockCroppedDataFolder.mkdir();
        }

        Log.i(TAG, "onViewCreated: get Absolute Path : " + stockImgDataFolder.getAbsolutePath());
        Log.i(TAG, "onViewCreated: get Absolute Path : " + stockCroppedDataFolder.getAbsolutePath());

        imageFolderPath = stockImgDataFolder.getAbsolutePath();
        croppedFolderPath = stockCroppedDataFolder.getAbsolutePath();

        this.bindStockData();
        this.setupTagList();

        if (!AppSettings.getInstance().isPurchasedPro()) {
            this.loadAd();
        } else {
            this.hideAd();
        }
    }

    private void loadAd() {
        if (this.adView != null) {
            this.adManager.loadAd(this.adView);
        }

    }

    private void hideAd() {
        if (this.adView != null) {
            this.adView.setVisibility(View.GONE);
        }

    }

    @SuppressLint("SetTextI18n")
    private void bindStockData() {
        if (this.stockObj != null) {
            if (this.stockObj.getVideos() != null && this.stockObj.getVideos().getLarge() != null && this.stockObj.getVideos().getLarge().getUrl() != null) {
                this.initPlayer();

                // Splits on commas together with the whitespace around them, so for example "beach
                // , sea,sunset" becomes beach, sea and sunset.
                this.tags.addAll(Arrays.asList(this.stockObj.getTags().split("\\s*,\\s*")));
                Log.i(TAG, "onViewCreated: arrTag size : " + this.tags.size());
                this.sourceText.setText("Pixabay");
                this.byText.setText(this.stockObj.getUser());
                // Flag value 8 is Paint.UNDERLINE_TEXT_FLAG. OR-ing it in keeps the label's other
                // paint flags.
                this.sourceText.setPaintFlags(this.sourceText.getPaintFlags() | 8);
                this.byText.setPaintFlags(this.byText.getPaintFlags() | 8);

                return;
            }

        }

    }


    private void showError() {
        this.errorView.setVisibility(View.VISIBLE);
        this.errorProgressBar.setVisibility(View.GONE);
    }

    private void hideError() {
        this.errorView.setVisibility(View.GONE);
        this.errorProgressBar.setVisibility(View.GONE);
    }

    public void initPlayer() {
        // Also serves as the retry action for the error view. Any earlier player is released
        // first, so a retry never leaves two players decoding at once. Any exception is only
        // printed, which leaves player null and the spinner still showing.
        try {
            String mediaURL = this.resolveVideoUrl();
            if (mediaURL != null) {
                Log.i(ObStockVidPreviewLandscapeActivity.TAG, "setExoPlayer: mediaURL : " + mediaURL);
                if (this.player != null) {
                    this.player.release();
                    this.player = null;
                }
                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                this.player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()));
                MediaSource videoSource;
                DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("ExoPlayer_Video");
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                // resolveVideoUrl returns a file: URI for a cached copy, which is read through
                // FileDataSourceFactory. Any other URL is streamed through the HTTP factory with
                // the user agent ExoPlayer_Video.
                if (!mediaURL.startsWith("file")) {
                    videoSource = new ExtractorMediaSource(Uri.parse(mediaURL), dataSourceFactory, extractorsFactory, null, null);
                } else {
                    FileDataSourceFactory fileDataSource = new FileDataSourceFactory();
                    videoSource = new ExtractorMediaSource(Uri.parse(mediaURL), fileDataSource, new DefaultExtractorsFactory(), null, null);
                }

                this.playerView.setPlayer(this.player);
                this.player.prepare(videoSource);
                // Registering this activity as listener drives onTracksChanged,
                // onPlayerStateChanged and onPlayerError, which manage the spinner, the player
                // view and the error view.
                this.player.addListener(this);
                // The player is prepared paused. The onResume that follows onCreate starts it
                // through updatePlayback, and repeat mode 1 (REPEAT_MODE_ONE) loops the clip.
                this.player.setPlayWhenReady(false);
                this.player.setRepeatMode(1);
            } else {
                Log.i(ObStockVidPreviewLandscapeActivity.TAG, "setExoPlayer: URL null");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupTagList() {
        // Lists the tags vertically. Tapping a tag either finishes with the tag as a result or
        // opens a stock video list searched by that tag, depending on isFromFive.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.tagList.setLayoutManager(layoutManager);
        this.tagAdapter = new TagListAdapter(this, this.tags, 0);
        this.tagList.setAdapter(this.tagAdapter);
        this.tagAdapter.setListener(new TagClickListener() {
            @Override
            public void onTagClick(String tag) {
                Log.i(ObStockVidPreviewLandscapeActivity.TAG, "OnSelectTag: " + tag);
                if (tag != null) {

                    if (ObStockVidPreviewLandscapeActivity.this.isFromFive == 0) {
                        Log.i(TAG, "isFromFive: 0");
                        Intent returningIntent = new Intent();
                        returningIntent.putExtra("stockTag", tag);
                        // Result code 199 with the extra stockTag tells the caller that a tag was
                        // chosen instead of a video.
                        ObStockVidPreviewLandscapeActivity.this.setResult(199, returningIntent);
                        ObStockVidPreviewLandscapeActivity.this.finish();
                    } else if (ObStockVidPreviewLandscapeActivity.this.isFromFive == 1) {
                        Log.i(TAG, "isFromFive: 1");
                        Intent intent;
                        Bundle bundle = new Bundle();
                        bundle.putInt("orientation", ObStockVidPreviewLandscapeActivity.this.orientation);
                        bundle.putString("stockTag", tag);
                        // The tag is also handed to AppSettings.setLocale before the list activity
                        // opens, and the current screen finishes, so back does not return to this
                        // preview.
                        AppSettings.getInstance().setLocale(tag);
                        if (ObStockVidPreviewLandscapeActivity.this.orientation == 1) {
                            intent = new Intent(ObStockVidPreviewLandscapeActivity.this, ObStockVidListPortraitActivity.class);
                            intent.putExtra("bundle", bundle);
                            ObStockVidPreviewLandscapeActivity.this.startActivity(intent);
                            ObStockVidPreviewLandscapeActivity.this.finish();
                        } else {
                            intent = new Intent(ObStockVidPreviewLandscapeActivity.this, ObStockVidListLandscapeActivity.class);
                            intent.putExtra("bundle", bundle);
                            ObStockVidPreviewLandscapeActivity.this.startActivity(intent);
                            ObStockVidPreviewLandscapeActivity.this.finish();
                        }
                    }

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The author label opens the author's page, built from the user name and the user id, and
        // the source label opens the site's home page in a browser. The set-background button
        // starts the permission check that leads to the download.
        int id = v.getId();
        if (id == R.id.txtBy) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/users/" + this.stockObj.getUser() + "-" + this.stockObj.getUserId()));
            startActivity(i);
        } else if (id == R.id.txtSource) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/en/"));
            startActivity(i);
        } else if (id == R.id.btnSetBackground) {
            this.checkStoragePermissions();
        } else if (id == R.id.btnBack) {
            this.finish();
        } else if (id == R.id.errorView) {
            // A visible errorProgressBar marks a retry already in progress, so repeated taps do
            // not rebuild the player while it is still loading.
            if (this.errorProgressBar != null && this.errorProgressBar.getVisibility() != View.VISIBLE) {
                this.errorProgressBar.setVisibility(View.VISIBLE);
                this.initPlayer();
            }
        }
    }


    private void checkStoragePermissions() {
        // Collects the storage permissions that are not yet granted. If any are missing, it
        // requests them with code 123, which onRequestPermissionsResult handles. If none are
        // missing, it downloads at once.
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "checkForStoragePermissions");
        List<String> listPermissionsNeeded = new ArrayList();
        this.addPermissionIfMissing(listPermissionsNeeded, "android.permission.READ_EXTERNAL_STORAGE");
        this.addPermissionIfMissing(listPermissionsNeeded, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (listPermissionsNeeded.size() > 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 123);
            }

        } else {
            downloadVideo();

        }
    }

    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        // A result of 0 is PERMISSION_GRANTED. The method returns false only when the permission
        // is missing and no rationale should be shown, and true in every other case.
        if (ContextCompat.checkSelfPermission(this, permission) != 0) {
            permissionsList.add(permission);
            if (Build.VERSION.SDK_INT >= 23 && !this.shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionState;
        if (requestCode != 123) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Both permissions default to 0 (granted), and only the ones actually requested are
            // overwritten, because a permission left out of the request was already granted. For
            // example, if only WRITE was requested and then denied, WRITE maps to -1 and READ
            // stays 0, so the toast shows.
            Map<String, Integer> perms = new HashMap();
            perms.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
            perms.put("android.permission.READ_EXTERNAL_STORAGE", 0);
            Log.e(TAG, "total permission: " + permissions.length);

            for (permissionState = 0; permissionState < permissions.length; ++permissionState) {
                perms.put(permissions[permissionState], grantResults[permissionState]);
            }

            permissionState = perms.get("android.permission.WRITE_EXTERNAL_STORAGE");
            int readExternalFilePermission = perms.get("android.permission.READ_EXTERNAL_STORAGE");

            if (permissionState == 0 && readExternalFilePermission == 0) {
                Log.i(ObStockVidPreviewLandscapeActivity.TAG, "Permission Granted");
                downloadVideo();

            } else {
                Toast.makeText(this, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }


    }

    private void downloadVideo() {
        // Pauses the preview and sets downloadStarted before any file work, so lifecycle callbacks
        // during the download do not restart playback. The rendition choice must match
        // resolveVideoUrl so that both look for the same cached file.
        if (this.stockObj == null) {
            return;
        }
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
        this.downloadStarted = 1;
        String mediaURL = "";

        // Takes the first of large, medium and small that is narrower than 1920 pixels and has a
        // non-empty URL, and otherwise falls back to tiny without checks. For example, a large of
        // 1920 is skipped and a medium of 1280 with a URL is chosen.
        if (this.stockObj.getVideos().getLarge().getWidth() < 1920 && !this.stockObj.getVideos().getLarge().getUrl().isEmpty()) {
            mediaURL = this.stockObj.getVideos().getLarge().getUrl();
        } else {
            if (this.stockObj.getVideos().getMedium().getWidth() < 1920 && !this.stockObj.getVideos().getMedium().getUrl().isEmpty()) {
                mediaURL = this.stockObj.getVideos().getMedium().getUrl();
            } else {
                if (this.stockObj.getVideos().getSmall().getWidth() < 1920 && !this.stockObj.getVideos().getSmall().getUrl().isEmpty()) {
                    mediaURL = this.stockObj.getVideos().getSmall().getUrl();
                } else {
                    mediaURL = this.stockObj.getVideos().getTiny().getUrl();
                }
            }
        }

        String fileName = FileUtils.getFileName(mediaURL);

        Log.i(TAG, "downloadImage: URL : " + mediaURL);
        Log.i(TAG, "downloadImage: CACHE_FONT_FAMILY_PATH : " + imageFolderPath);
        Log.i(TAG, "downloadImage: fileName : " + fileName);
        // Everything from ?s= onward is dropped from the name. For example, clip.mp4?s=abc is
        // saved and looked up as clip.mp4.
        String[] parts = fileName.split("\\?s=");
        String part1 = parts[0];

        final String savedPath = FileUtils.toFileUri(imageFolderPath + "/" + part1);

        // When a cached copy exists, no download starts and the file URI is returned at once. The
        // dismiss call does nothing if no dialog is showing.
        if (fileStorage.doesPathExist(imageFolderPath + "/" + part1)) {
            Log.i(TAG, "downloadImage: file already exist");
            this.dismissProgress();

            gotoEditor(savedPath, -1);

        } else {

            // showProgress shows nothing when the network is unavailable, yet the download is
            // still started and its error callback still runs.
            showProgress("Please wait...");
            PRDownloader.download(mediaURL, imageFolderPath, part1).build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress download) {
                            Log.i(TAG, "onProgress: ");
                        }
                    }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    Log.i(TAG, "video saved at:" + savedPath);

                    Log.e(TAG, "Saved File Exist ? " + fileStorage.doesPathExist(imageFolderPath + "/" + part1));

                    dismissProgress();

                    // The file URI built before the download is reused here, so the result path
                    // matches where PRDownloader wrote the file.
                    gotoEditor(savedPath, -1);

                }

                @Override
                public void onError(Error download) {
                    // Clears downloadStarted and resumes the preview, so the user can try again. A
                    // connection error shows only the no-internet message and returns early. Every
                    // other error, including a server error, shows the generic failure message.
                    dismissProgress();
                    downloadStarted = 0;
                    updatePlayback();
                    if (download.isConnectionError()) {

                        Snackbar.make(tagList, String.format(getString(R.string.err_no_internet), getString(R.string.application)), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    if (download.isServerError()) {
                        Log.e(TAG, "We are unable to connect with server. Please try again !");

                    }
                    Snackbar.make(tagList, "Download failed. Please try again !", Snackbar.LENGTH_LONG).show();

                }
            });

        }
    }


    public String resolveVideoUrl() {

        String mediaURL = "";

        if (this.stockObj.getVideos().getLarge().getWidth() < 1920 && !this.stockObj.getVideos().getLarge().getUrl().isEmpty()) {
            mediaURL = this.stockObj.getVideos().getLarge().getUrl();
        } else {
            if (this.stockObj.getVideos().getMedium().getWidth() < 1920 && !this.stockObj.getVideos().getMedium().getUrl().isEmpty()) {
                mediaURL = this.stockObj.getVideos().getMedium().getUrl();
            } else {
                if (this.stockObj.getVideos().getSmall().getWidth() < 1920 && !this.stockObj.getVideos().getSmall().getUrl().isEmpty()) {
                    mediaURL = this.stockObj.getVideos().getSmall().getUrl();
                } else {
                    mediaURL = this.stockObj.getVideos().getTiny().getUrl();
                }
            }
        }


        String fileName = FileUtils.getFileName(mediaURL);
        Log.i(TAG, "getIsExist: URL : " + mediaURL);
        Log.i(TAG, "getIsExist: CACHE_FONT_FAMILY_PATH : " + imageFolderPath);
        Log.i(TAG, "getIsExist: fileName : " + fileName);
        String[] parts = fileName.split("\\?s=");
        String part1 = parts[0];
        String filePath = imageFolderPath + "/" + part1;
        String savedFilePath = FileUtils.toFileUri(filePath);
        if (fileStorage.doesPathExist(imageFolderPath + "/" + part1)) {
            Log.i(TAG, "Is Exist: ");
            Log.i(TAG, "getIsExist: savedFilePath : " + savedFilePath);
            return savedFilePath;
        } else {
            Log.i(TAG, "Not Is Exist: ");
            Log.i(TAG, "getIsExist: URL : " + mediaURL);
            return mediaURL;
        }
    }


    private void gotoEditor(String imgPath, int bgColor) {
        // The session callback gets the path first. The caller then receives RESULT_OK (-1) with
        // img_path, bg_color (-1 from both call sites) and orientation 2, and the screen finishes.
        if (this.editorListener != null) {
            Log.i(TAG, "gotoEditor: IMG_PATH : " + imgPath);

            this.editorListener.onTokenSaved(imgPath);
        }
        Intent returningIntent = new Intent();
        returningIntent.putExtra("img_path", imgPath);
        returningIntent.putExtra("bg_color", bgColor);
        returningIntent.putExtra("orientation", 2);
        this.setResult(-1, returningIntent);
        this.finish();
    }

    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    public void showProgress(String message) {
        // Creates the dialog once and reuses it afterwards. It is indeterminate, uses spinner
        // style 0 and cannot be cancelled, so dismissProgress in the download callbacks is the
        // only way it closes.
        if (DateUtils2.isNetworkAvailable(this)) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage(message);
                this.progressDialog.setProgressStyle(0);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            } else if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }

        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onTimelineChanged: ");

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Track info arriving means the media loaded, so any error view from an earlier attempt is
        // hidden. videoReadyState is set so that the next state change reveals the player.
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onTracksChanged: ");
        this.hideError();
        this.videoReadyState = 1;


    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onLoadingChanged: ");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onPlayerStateChanged: ");
        if (this.videoReadyState == 1) {
            this.progressBar.setVisibility(View.GONE);
            this.playerView.setVisibility(View.VISIBLE);
            this.videoReadyState = 0;

        }

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onRepeatModeChanged: ");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onShuffleModeEnabledChanged: ");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The spinner is replaced by the error view, and tapping that view retries through
        // initPlayer.
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onPlayerError: ");

        this.progressBar.setVisibility(View.GONE);
        this.showError();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onPositionDiscontinuity: ");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onPlaybackParametersChanged: ");
    }

    @Override
    public void onSeekProcessed() {
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "exoplayer : onSeekProcessed: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "onDestroy: ");
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(ObStockVidPreviewLandscapeActivity.TAG, "onPause: ");
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }

        if (this.editorListener != null) {
            this.editorListener.onRefreshStart();
        }

    }

    static {
        TAG = ObStockVidListLandscapeActivity.class.getName();
    }
}
