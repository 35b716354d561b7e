/*
 * Previews a chosen background or sticker before it is used: plain images load straight into an
 * ImageView, while an mp4 shows its thumbnail, is downloaded into the app's files folder (or
 * reused if already there) and then loops in a VideoView. Tapping select hands the current video
 * path to VideoCropActivity under request code 200, with an output path fixed in onCreate. When
 * that returns OK, the output file's URI is either returned as this activity's result to the
 * sticker or background screen, or, in the create-your-own flow, wrapped into a new blank
 * TemplateJson that is stored through ReEditDao and opened in an editor. imagePath is shared
 * state: it starts as the incoming extra and is replaced by a local file URI once the video is on
 * disk. Playback follows the activity lifecycle, and onDestroy cancels any pending download before
 * releasing the player.
 */
package com.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.BusinessCardApplication;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;

import java.util.ArrayList;

import net.vrgsoft.videcrop.VideoCropActivity;

import unnamed.ApiConfig;
import unnamed.ReEditDao;
import unnamed.DbUtils;
import unnamed.BackgroundJson;
import unnamed.FrameStyle;
import unnamed.TemplateJson;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import unnamed.GlideImageLoader;
import unnamed.ImageLoader;
import unnamed.FileStorage;
import unnamed.AppUtils2;
import unnamed.FileUtils2;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    private String imagePath;
    /**
     * Shown in the preview ImageView while an mp4 is still downloading.
     */
    private String thumbnailPath;
    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT to choose the sticker screen; the intent
     * default of 1 equals that constant.
     */
    private int orientation;
    /**
     * Zero selects the background-change result; any other value, including the default 1, selects
     * the sticker or create-your-own route.
     */
    private int isFromSticker;
    private boolean isFromCreateYourOwn = false;

    /**
     * designRepository stores the serialized new design; dataHelper is only checked for null
     * before saving.
     */
    private ReEditDao designRepository;
    private TemplateJson designData;
    private DbUtils dataHelper;

    private ProgressBar progressBar;
    private ImageView closeButton;
    private RelativeLayout errorView;

    // VIDEO VIEW
    private VideoView videoView;
    private LinearLayout videoLayout;

    // IMAGE VIEW FOR SHOWING IMAGE PREVIEW
    private ImageView previewImageView;

    // CUSTOM SIZE
    private float sampleHeight = 0f;
    /**
     * Custom canvas size from the caller; createCustomDesign does nothing unless both are
     * positive.
     */
    private float sampleWidth = 0f;

    private boolean isReady = false;

    private LinearLayout selectButton;

    private String pendingPath = "";

    private ImageLoader imageLoader;
    /**
     * Aspect values handed to the crop screen; they stay 0 when the extras are absent.
     */
    private float imageRatioWidth = 0f;
    private float imageRatioHeight = 0f;


    private FileStorage fileManager;
    /**
     * Chosen once per activity instance so the result handler reads the same file that was passed
     * to the crop screen.
     */
    private String cropOutputPath = "";
    private String cropFolder = "";
    /**
     * Id returned by PRDownloader, kept so onDestroy can cancel the transfer.
     */
    private int downloadId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Helpers are built before the crop folder and any loading code reads them.
        dataHelper = new DbUtils(this);
        designRepository = new ReEditDao(this);
        fileManager = new FileStorage(getApplicationContext());
        imageLoader = new GlideImageLoader(getApplicationContext());
        System.gc();
        if (fileManager != null) {
            // The trailing slash lets the millisecond file name append directly, giving "<files
            // dir>/<cropMode>/<millis>.mp4".
            cropFolder = fileManager.getFilesDirPath() + "/" + BusinessCardApplication.cropMode + "/";
            cropOutputPath = cropFolder + System.currentTimeMillis() + ".mp4";
            Log.i("PreviewActivity", "onCreate: Crop Path is : " + cropFolder);

            // The directory is created only when it is missing, so a repeat visit reuses the
            // existing folder.
            if (fileManager.fileExists(cropFolder)) {
                cropFolder = cropFolder;
            } else {
                Log.i("PreviewActivity", "onCreate: ");
                // Create folder
                fileManager.createDirectory(cropFolder);
            }
        }


        previewImageView = findViewById(R.id.imageViewTest);

        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.btnClose);
        videoView = findViewById(R.id.firstSurface);
        selectButton = findViewById(R.id.btnSelect);
        videoLayout = findViewById(R.id.layoutVideo);
        errorView = findViewById(R.id.errorView);

        TextView labelError = findViewById(R.id.labelError);
        labelError.setText(getString(R.string.err_download_video));

        selectButton.setOnClickListener(this);

        videoView.setRepeatMode(2);
        videoView.setScaleType(ScaleType.FIT_CENTER);


        Intent i = getIntent();
        if (i != null) {
            imagePath = i.getStringExtra("img_path");
            thumbnailPath = i.getStringExtra("img_path_thumbnail");

            // Missing extras fall back to portrait and to the sticker route.
            orientation = i.getIntExtra("orientation", 1);
            isFromSticker = i.getIntExtra("is_from_sticker", 1);

            isFromCreateYourOwn = i.getBooleanExtra("selected_create_your_own", false);
            sampleHeight = i.getFloatExtra("sample_height", 0);
            sampleWidth = i.getFloatExtra("sample_width", 0);

            // In create-your-own the crop ratio is the canvas itself, so a 1080 wide by 1920 high
            // canvas passes height 1920 and width 1080 to the crop screen.
            if (isFromCreateYourOwn) {
                imageRatioHeight = sampleHeight;
                imageRatioWidth = sampleWidth;
            } else {
                imageRatioWidth = i.getFloatExtra("image_ratio_width", 0f);
                imageRatioHeight = i.getFloatExtra("image_ratio_height", 0f);
            }


            Log.e("PreviewActivity", "ori_type : " + orientation);
            Log.e("PreviewActivity", "URL : " + imagePath);
            Log.e("PreviewActivity", "URL THUMBNAIL : " + thumbnailPath);
            Log.e("PreviewActivity", "isFromSticker : " + isFromSticker);
            Log.e("PreviewActivity", "isFromCreateYourown : " + isFromCreateYourOwn);
            Log.e("PreviewActivity", "customHeight : " + sampleHeight);
            Log.e("PreviewActivity", "customWidth : " + sampleWidth);

            Log.i("PreviewActivity", "onCreate: imageRatioWidth:" + imageRatioWidth);
            Log.i("PreviewActivity", "onCreate: imageRatioHeight : " + imageRatioHeight);
        }

        try {
            if (imagePath != null) {

                // Only an "mp4" extension takes the video route; every other extension, including
                // none, is treated as an image.
                switch (FileUtils2.getFileExtension(imagePath)) {
                    case "mp4":
                        // The progress bar stays up here because it is hidden only once the
                        // downloaded video is prepared, or when an error is shown.
                        progressBar.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.GONE);
                        previewImageView.setVisibility(View.VISIBLE);

                        // Returning false from both callbacks lets Glide still place the thumbnail
                        // itself.
                        imageLoader.loadIntoWithOptions(
                                previewImageView, thumbnailPath, new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                },
                                Priority.IMMEDIATE
                        );

                        downloadVideo(imagePath);

                        break;
                    default:
                        // For images there is nothing to prepare, so the bar is hidden at once and
                        // the listener hides it again on either outcome.
                        progressBar.setVisibility(View.GONE);
                        previewImageView.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.GONE);

                        imageLoader.loadInto(
                                previewImageView, imagePath, new RequestListener<Drawable>() {

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }


                                }
                        );
                        break;
                }
            } else {
                // Without a path nothing can be loaded, so the error view is shown instead.
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            // Any failure while parsing the extension or starting a load only hides the progress
            // bar; the screen stays open.
            progressBar.setVisibility(View.GONE);
            t.printStackTrace();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The error view acts as a retry: it reshows progress and reruns the download with the
        // current imagePath.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                downloadVideo(imagePath);
            }
        });
    }

    /**
     * Resolves the URL to a file in the appName folder under the files directory, downloading it
     * only when that file is absent, and then plays it through setVideoView.
     */
    private void downloadVideo(String url) {
        // Hidden first so a retry does not leave the old error showing over the new attempt.
        errorView.setVisibility(View.GONE);
        if (fileManager != null) {

            String cacheFolderPath = fileManager.getFilesDirPath() + "/" + BusinessCardApplication.appName;
            String fileName = AppUtils2.getFileName(url);

            Long tsLong = System.currentTimeMillis() / 1000;
            String timeStamp = tsLong.toString();
            // A URL with no usable file name falls back to the current time in seconds plus
            // ".mp4".
            if (fileName.isEmpty()) {
                fileName = timeStamp + ".mp4";
            }


            // The folder is created before the existence check; its result is only logged and does
            // not change the flow.
            boolean createFolderSuccess = fileManager.createDirectory(cacheFolderPath);
            boolean videoAlreadyExists = fileManager.doesPathExist(cacheFolderPath + "/" + fileName);

            Log.e("PreviewActivity", "Video Cache Folder Path  : " + cacheFolderPath + " IS CREATE : " + createFolderSuccess);
            Log.e("PreviewActivity", "Video URL : " + url);
            Log.e("PreviewActivity", "Video File Name : " + fileName);
            Log.e("PreviewActivity", "File Exist ? " + videoAlreadyExists);


            if (!videoAlreadyExists) {
                // The anonymous listener needs an effectively final copy, because fileName may be
                // reassigned above.
                String finalFileName = fileName;
                // The returned id is kept in downloadId for cancellation in onDestroy.
                downloadId = PRDownloader.download(url, cacheFolderPath, finalFileName)
                        .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                // Download started or resumed
                                Log.e("PreviewActivity", " PRDownloader onStartOrResume");
                            }
                        })
                        .setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {
                                // Download paused
                                Log.e("PreviewActivity", " PRDownloader onPause");
                            }
                        })
                        .setOnCancelListener(new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Download cancelled
                                Log.e("PreviewActivity", " PRDownloader onCancel");
                            }
                        })
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Update progress
                                Log.e("PreviewActivity", " PRDownloader onProgress " + progress);
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Download completed
                                Log.i("PreviewActivity", "onDownloadComplete: ");

                                // On completion the thumbnail is swapped for the video layout and
                                // its Glide request is cleared.
                                videoLayout.setVisibility(View.VISIBLE);
                                previewImageView.setVisibility(View.GONE);

                                imageLoader.clear(previewImageView);
                                String fullPath = cacheFolderPath + "/" + finalFileName;
                                String imgString = FileUtils2.toFileUriString(fullPath);
                                Log.i("PreviewActivity", "Video saved at:" + imgString);

                                boolean errorFileExixt = fileManager.doesPathExist(cacheFolderPath + "/" + finalFileName);
                                Log.e("PreviewActivity", "Saved File Exist ? " + errorFileExixt);

                                imagePath = imgString;
                                setVideoView(imagePath);
                            }

                            @Override
                            public void onError(Error error) {
                                // Error occurred during download
                                Log.e("PreviewActivity", " PRDownloader onError" + error);

                                // A failed download hides both preview surfaces and shows the
                                // tappable error view, which calls this method again.
                                progressBar.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                previewImageView.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);

                                imageLoader.clear(previewImageView);
                            }
                        });
            } else {
                // Cache hit: the same swap to the video layout happens without any network
                // request.
                String imageFullPath = cacheFolderPath + "/" + fileName;
                String imgString = FileUtils2.toFileUriString(imageFullPath);
                Log.e("PreviewActivity", " Video Already Exist " + imgString);

                this.imagePath = imgString;

                videoLayout.setVisibility(View.VISIBLE);
                previewImageView.setVisibility(View.GONE);

                setVideoView(imagePath);

            }

        }
    }

    private void setVideoView(String path) {
        videoLayout.setVisibility(View.VISIBLE);
        Log.e("PreviewActivity", "setVideoView : " + path);
        // On a playback error, local or remote, the progress bar hides and the error view shows.
        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                Log.i("PreviewActivity", "onError: ");
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // The two branches differ only in the scheme they accept.
        if (path.startsWith("file://")) {
            try {
                videoView.setVideoURI(Uri.parse(path));
                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        videoView.start();
                        progressBar.setVisibility(View.GONE);
                    }
                });

            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            try {
                videoView.setVideoURI(Uri.parse(path));
                videoView.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        videoView.start();
                        progressBar.setVisibility(View.GONE);

                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }

            Log.i("PreviewActivity", "2");
        }
    }

    @Override
    public void onResume() {
        // restart plays from the beginning on every resume; any exception it throws is printed and
        // not rethrown.
        super.onResume();
        try {
            if (videoView != null) {
                videoView.restart();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            // stopPlayback on stop complements pause in onPause.
            videoView.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        // The pending download is cancelled first so it does not keep running after this screen is
        // gone; the player is released before the superclass call.
        PRDownloader.cancel(downloadId);
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 200 must match the check in onActivityResult; imagePath is the local URI
        // once the download finished, and the ratio is passed height first, then width.
        Intent i = VideoCropActivity.a(PreviewActivity.this, imagePath, cropOutputPath, imageRatioHeight, imageRatioWidth);
        startActivityForResult(i, 200);

    }

    private void createCustomDesign(String backgroundUrl) {
        // Runs only in create-your-own with a positive canvas size; otherwise nothing is saved and
        // the activity stays open.
        if (sampleWidth > 0 && sampleHeight > 0 && isFromCreateYourOwn) {

            // Builds a blank template: the canvas size, offline and free flags, the background
            // image set to the given URI with an empty color, a default frame, and empty text,
            // image-sticker and sticker lists.
            designData = new TemplateJson();
            designData.setWidth(sampleWidth);
            designData.setHeight(sampleHeight);
            designData.setIsOffline(1);
            designData.setIsFree(1);

            BackgroundJson backgroundJson = new BackgroundJson();

            backgroundJson.setBackgroundColor("");
            backgroundJson.setBackgroundImage(backgroundUrl);

            designData.setBackgroundJson(backgroundJson);

            FrameStyle frameStyle = new FrameStyle();
            designData.setFrameJson(frameStyle);

            designData.setTextJson(new ArrayList<>());
            designData.setImageStickerJson(new ArrayList<>());
            designData.setStickerJson(new ArrayList<>());

            saveDesign(designData);
        }
    }

    /**
     * Serializes the template with Gson and inserts it through addJsonData; the editor opens only
     * when the returned id is not -1.
     */
    private void saveDesign(TemplateJson designData) {

        if (dataHelper != null) {

            ReEditDao reEditDao = designRepository;
            if (reEditDao != null) {
                Gson gson = new Gson();
                String json = gson.toJson(designData);
                int id = Integer.valueOf(reEditDao.addJsonData(json));

                if (id != -1) {
                    // Open Editor by sending data as json
                    openEditor(designData, id);
                }
            }
        }
    }

    /**
     * Picks the editor from the template's shape and passes the same bundle to either one under
     * the "bundle" key, finishing this screen so back does not return here.
     */
    private void openEditor(TemplateJson designData, int id) {
        if (designData != null) {

            // 1 = portrait (width not greater than height), 0 = landscape
            int jsonOrientation = designData.getWidth() - designData.getHeight() <= 0
                    ? 1
                    : 0;

            Log.e("PreviewActivity", "Orientation : " + jsonOrientation);


            // The editor is not started if the context is no longer alive or the flow is not
            // create-your-own.
            if (AppUtils2.isContextAlive(PreviewActivity.this) && isFromCreateYourOwn) {

                // A match with ApiConfig.defaultLayoutType opens EditorActivity; any other value
                // opens LandScapEditorActivity.
                if (jsonOrientation == ApiConfig.defaultLayoutType) {
                    Intent intent = new Intent(PreviewActivity.this, EditorActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", jsonOrientation);
                    bundle.putInt("re_edit_id", id);
                    bundle.putBoolean("selected_create_your_own", isFromCreateYourOwn);
                    bundle.putSerializable("json_obj", designData);

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(PreviewActivity.this, LandScapEditorActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("orientation", jsonOrientation);
                    bundle.putInt("re_edit_id", id);
                    bundle.putBoolean("selected_create_your_own", isFromCreateYourOwn);
                    bundle.putSerializable("json_obj", designData);

                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                    finish();
                }
            } else {
                Log.i("PreviewActivity", "gotoEditor: ELSE");
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("PreviewActivity", "onActivityResult : BackgroundPickYourownFragment " + requestCode);
        // Only a successful return from request 200 is handled; a cancelled crop leaves this
        // screen as it is.
        if (requestCode == 200 && resultCode == RESULT_OK) {

            Log.i("PreviewActivity", "onActivityResult: RESULT_OK " + cropOutputPath);
            Log.i("PreviewActivity", "onActivityResult: data is : " + data);

            // From here on the local cropOutputPath holds the file URI form, so every result intent and the
            // saved background image get the URI and not the bare path.
            String cropOutputPath = FileUtils2.toFileUriString(this.cropOutputPath);

            // A result that arrives while loading is still in progress or the error view is
            // showing is ignored.
            if (progressBar.getVisibility() == View.VISIBLE ||
                    errorView.getVisibility() == View.VISIBLE) {
                return;
            }

            // Routing: a non-zero isFromSticker with create-your-own builds and saves a new
            // design, a non-zero one otherwise returns the URI to a sticker screen, and zero
            // returns it as a background.
            if (imagePath != null && !imagePath.isEmpty()) {

                if (isFromSticker != 0) {
                    if (isFromCreateYourOwn) {

                        Log.i("PreviewActivity", "onClick: isFromCreateYourown: " + isFromCreateYourOwn);
                        Log.i("PreviewActivity", "onClick: IMG_PATH is : " + imagePath);

                        createCustomDesign(cropOutputPath);

                    } else {

                        // Portrait returns the StickerActivityPortrait intent and any other value
                        // the landscape one; both carry the URI and the orientation.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            Log.i("PreviewActivity", "onClick: sticker Protrait : " + cropOutputPath);
                            Intent intent = new Intent(PreviewActivity.this, StickerActivityPortrait.class);
                            intent.putExtra("img_path", cropOutputPath);
                            intent.putExtra("orientation", orientation);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Log.i("PreviewActivity", "onClick: sticker Protrait 1: " + cropOutputPath);
                            Intent intent = new Intent(PreviewActivity.this, StickerActivityLandscape.class);
                            intent.putExtra("img_path", cropOutputPath);
                            intent.putExtra("orientation", orientation);
                            setResult(RESULT_OK, intent);
                            finish();
                        }


                    }
                } else {

                    // Both orientation branches pause, stop and release the player before
                    // returning the crop URI and orientation as the result and finishing.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        onPause();

                        onStop();
                        releasePlayer();
                        Log.i("PreviewActivity", "onClick: template background change  Portrait:" + imagePath);
                        Intent intent = new Intent(PreviewActivity.this, BackgroundActivityPortrait.class);
                        intent.putExtra("img_path", cropOutputPath);
                        intent.putExtra("orientation", orientation);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        onPause();
                        onStop();
                        releasePlayer();
                        Log.i("PreviewActivity", "onClick: template background change  Portrait1:" + imagePath);
                        Intent intent = new Intent(PreviewActivity.this, BackgroundActivityPortrait.class);
                        intent.putExtra("img_path", cropOutputPath);
                        intent.putExtra("orientation", orientation);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        }
    }
}
