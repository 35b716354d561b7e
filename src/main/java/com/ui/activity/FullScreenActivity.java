/*
 * Full-screen preview of a single media file whose path, orientation and aspect ratio arrive as
 * intent extras. The card view is sized to the given ratio and the screen orientation is locked.
 * The file extension then picks a view: GIF files go to the GifImageView, MP4 files to the
 * VideoView, and anything else is loaded through the image loader into the same GifImageView. A
 * banner ad is loaded at the bottom. Video playback follows the activity lifecycle: it restarts on
 * resume, pauses on pause, stops on stop and is released on destroy.
 */
package com.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.digitalvideobusinesscardmakes.R;
import com.ui.view.MyCardView;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AdvertiseHandler;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import unnamed.GlideImageLoader;
import unnamed.ImageLoader;
import unnamed.FileUtils2;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * The type Full screen activity.
 */
public class FullScreenActivity extends AppCompatActivity {

    private String imagePath;
    private int orientation;
    /**
     * Both ratio parts default to 1, which onCreate treats as "no ratio given" and uses for a
     * square card.
     */
    private float imageRatioWidth = 1;
    private float imageRatioHeight = 1;
    private GifImageView gifImageView;
    private VideoView videoView;
    private MyCardView cardView;
    private ProgressBar progressBar;
    private FrameLayout bannerAdContainer;
    private ImageView closeButton;
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.activity_full_screen_image);
        gifImageView = (GifImageView) findViewById(R.id.imageViewTest);
        cardView = (MyCardView) findViewById(R.id.layoutFHostFront);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        closeButton = (ImageView) findViewById(R.id.btnClose);
        videoView = (VideoView) findViewById(R.id.firstSurface);
        videoView.setRepeatMode(2);
        videoView.setScaleType(ScaleType.NONE);
        videoView.setMeasureBasedOnAspectRatioEnabled(false);

        imageLoader = new GlideImageLoader(getApplicationContext());
        final Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("img_path");
            // Defaults to 1, meaning portrait; any other value locks the screen to landscape.
            orientation = intent.getIntExtra("orientation", 1);
            imageRatioWidth = intent.getFloatExtra("image_ratio_width", 1);
            imageRatioHeight = intent.getFloatExtra("image_ratio_height", 1);
            Log.i("FullScreenActivity", "IMG_PATH: " + imagePath + " Ori_type: " + orientation +
                    " imageRatioWidth : " + imageRatioWidth + " imageRatioHeight : " + imageRatioHeight);

        }

        try {

            if (cardView == null) {
                cardView = (MyCardView) findViewById(R.id.layoutFHostFront);
            }
            float ratio;
            // The ratio is applied only when both parts differ from 1: 16 by 9 gives about 1.78.
            // If either part equals 1, for example 1 by 4, the card falls back to a ratio of 1.
            if (imageRatioHeight != 1 && imageRatioWidth != 1) {
                ratio = imageRatioWidth / imageRatioHeight;
                cardView.setCardRatio(ratio, imageRatioWidth, imageRatioHeight);
            } else {
                ratio = 1;
                cardView.setCardRatio(ratio, imageRatioWidth, imageRatioHeight);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        AdvertiseHandler advertiseHandler = new AdvertiseHandler(this);
        bannerAdContainer = (FrameLayout) findViewById(R.id.bannerAdView);
        Log.i("FullScreenActivity", "onViewCreated: advertiseHandler ");
        advertiseHandler.loadBannerAd(bannerAdContainer,
                this,
                getString(R.string.banner_ad1),
                true,
                true,
                null);

        try {

            // A null path shows the loader placeholder image instead of media.
            if (imagePath != null) {
                String fileExtension = FileUtils2.getFileExtension(imagePath);
                // getFileExtension lowercases, so "GIF" and "MP4" match too.
                switch (fileExtension) {
                    case "gif":
                        gifImageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        gifImageView.setImageURI(Uri.parse(FileUtils2.toFileUriString(imagePath)));
                        break;

                    case "mp4":
                        progressBar.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        playVideo(FileUtils2.toFileUriString(imagePath));
                        break;

                    default:
                        progressBar.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        imageLoader.loadInto(gifImageView,
                                FileUtils2.toFileUriString(imagePath),
                                new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e,
                                                     Object model,
                                                     Target<Drawable> target,
                                                     boolean isFirstResource) {

                                        progressBar.setVisibility(View.GONE);

                                        // Returning false lets Glide go on with its default
                                        // handling, so on success the drawable is still set into
                                        // gifImageView.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource,
                                                     Object model,
                                                     Target<Drawable> target,
                                                     DataSource dataSource,
                                                     boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                });
                        break;
                }

            } else {
                progressBar.setVisibility(View.GONE);
                gifImageView.setImageResource(R.drawable.app_img_loader);
            }
        } catch (Throwable t) {
            // Any failure while choosing or loading the media only hides the progress bar and
            // prints the error.
            progressBar.setVisibility(View.GONE);
            t.printStackTrace();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void playVideo(String url) {
        progressBar.setVisibility(View.VISIBLE);
        if (url.startsWith("file://")) {
            try {
                videoView.setVideoURI(Uri.parse(url));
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
        } else if (url.startsWith("http://") || url.startsWith("https://")) {

            try {
                videoView.setVideoURI(Uri.parse(url));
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
            Log.i("FullScreenActivity", "2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // restart() replays the video each time the activity comes back to the foreground,
            // after onPause paused it.
            videoView.restart();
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
            videoView.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("FullScreenActivity", "onDestroy: Fullscreen Activity Destroy");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification posted by this app when the preview closes.
        notificationManager.cancelAll();
        releaseVideo();
        super.onDestroy();

    }

    private void releaseVideo() {
        if (videoView != null) {
            videoView.release();
        }
    }

}
