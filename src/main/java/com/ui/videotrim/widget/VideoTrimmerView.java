/*
 * Lets the user choose part of a video and trim it. A video view plays the clip, a horizontal
 * RecyclerView shows thumbnail frames, and a RangeSeekBar above the frames selects start and end
 * times. When the player is prepared, the bar and its pixel-to-time scales are built, and frames
 * are extracted and appended on the UI thread. Dragging the bar or scrolling the strip rewrites
 * startTime and endTime, with scrollOffsetMs adding the strip's scroll to the bar's values.
 * Playback runs a marker animation and a handler loop that pauses at endTime. Save passes the
 * range to MediaUtils.trimVideo, whose outcome reaches the host's TrimCallback.
 */
package com.ui.videotrim.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.BusinessCardApplication;

import java.util.concurrent.TimeUnit;

import unnamed.FFmpegManager;
import iknow.android.utils.thread.BackgroundExecutor;
import unnamed.FileStorage;
import unnamed.FrameAdapter;
import unnamed.FrameCallback;
import unnamed.MediaUtils;
import unnamed.RangeSeekBar;
import unnamed.SpacingItemDecoration;
import iknow.android.utils.thread.UiThreadExecutor;
import unnamed.TrimCallback;

public class VideoTrimmerView extends FrameLayout {

    private Context context;
    private ImageView btnBack;


    private RelativeLayout surfaceLayout;
    private ZVideoView videoView;
    private ImageView playButton;

    private LinearLayout seekBarLayout;
    private ImageView positionIcon;

    /**
     * Pixel width of the strip for one 60-second window; initRangeSeekBar multiplies it for longer
     * videos.
     */
    private int frameTotalWidth = MediaUtils.usableWidth;
    private long currentTimeMs = 0;
    /**
     * Time in ms that the strip's scroll adds to the bar's selected values to give positions in
     * the whole video.
     */
    private long scrollOffsetMs = 0;
    private Handler handler = new Handler();

    private int durationMs = 0;
    /**
     * Set by the host on pause; onVideoPrepared clears it.
     */
    private boolean restoreState;
    private Uri videoUri;

    private int frameCount;

    private long startTime;
    private long endTime;
    /**
     * The last range derived from the bar, kept so scrolling back to the strip's start can restore
     * the start time.
     */
    private long lastStartMs;
    private long lastEndMs;
    /**
     * Set in initRangeSeekBar: pixelsPerMs places the marker for times in the visible window, and
     * msPerPixel turns strip scroll pixels into time.
     */
    private float pixelsPerMs;
    private float msPerPixel;

    private RangeSeekBar rangeSeekBar;
    private int lastScrollX;
    /**
     * In onScrolled, moves smaller than this many pixels since the last handled scroll are
     * ignored.
     */
    private int scrollThreshold;
    private boolean isUserScrolling;
    private boolean isScrollPending;

    private String trimPath = "";

    private RecyclerView frameRecyclerView;
    private FrameAdapter frameAdapter;

    private TrimCallback trimListener;
    private static final String TAG = VideoTrimmerView.class.getSimpleName();
    private String label = "";
    private ValueAnimator playingAnimator;
    private FileStorage fileUtil;
    private boolean enabled = true;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.video_trimmer_view, this, true);


        btnBack = findViewById(R.id.btnBack);
        surfaceLayout =  findViewById(R.id.layout_surface_view);
        videoView =  findViewById(R.id.video_loader);
        playButton =  findViewById(R.id.icon_video_play);
        seekBarLayout =  findViewById(R.id.seekBarLayout);
        positionIcon =  findViewById(R.id.positionIcon);
        frameRecyclerView =  findViewById(R.id.video_frames_recyclerView);
        frameRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        frameAdapter = new FrameAdapter(this.context);
        frameRecyclerView.setAdapter(frameAdapter);
        frameRecyclerView.addOnScrollListener(scrollListener);

        setupClickListeners();
        checkFfmpegSupport();
        fileUtil = new FileStorage(getContext());
        if (fileUtil != null) {
            // Trimmed output goes into a folder under the app's files directory, which is created
            // here when it is missing.
            trimPath = fileUtil.getFilesDirPath() + "/" + BusinessCardApplication.trimMode + "/";
            Log.i(TAG, "onCreate: Trim Path is : " + trimPath);
            if (fileUtil.fileExists(trimPath)) {
                trimPath = trimPath;
            } else {
                Log.i(TAG, "onCreate: ");
                fileUtil.createDirectory(trimPath);
            }
        }
    }

    private void checkFfmpegSupport() {
        if (FFmpegManager.getInstance(context).isSupported()) {
            Log.i(TAG, "ffmpeg is supported");
        } else {
            Log.i(TAG, "ffmpeg is not supported");
        }
    }


    private void initRangeSeekBar() {
        try {
            // The bar is built only once; a later prepare keeps the existing bar and scales.
            if (rangeSeekBar != null) return;

            startTime = 0;

            int minValue = 0;
            int rangeWidth;
            long seconds;
            if (durationMs <= 60000) {
                // if video is less or 1 min

                frameCount = 10;
                // Ten frames fill exactly one strip width, and the bar spans the whole video.
                rangeWidth = frameTotalWidth;
                endTime = durationMs;
                Log.i(TAG, "initRangeSeekBarView: Right Possition : " + endTime);
            } else {
                // if video is greater 1 min

                float scale = 1f * durationMs / 60000;
                frameCount = Math.round(10 * scale);
                rangeWidth = (frameTotalWidth / 10) * frameCount;
                endTime = 60000;

                seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);

                Log.i(TAG, "initRangeSeekBarView: seconds : " + seconds);


            }


            frameRecyclerView.addItemDecoration(new SpacingItemDecoration(MediaUtils.margin, frameCount));
            rangeSeekBar = new RangeSeekBar(context, (long) minValue, (long) endTime);
            rangeSeekBar.setSelectedMinValue((long)minValue);
            rangeSeekBar.setSelectedMaxValue((long)endTime);
            rangeSeekBar.setRangeValues((long)minValue, (long)endTime);
            rangeSeekBar.setMinShootTime(5000L);
            rangeSeekBar.setNotifyWhileDragging(true);
            rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
            seekBarLayout.addView(rangeSeekBar);

            // With the numbers above, msPerPixel is 150000 / 2500 = 60 ms per strip pixel and
            // pixelsPerMs is 1000 / 60000. A 30000 ms video uses 1000 px for both, giving 30 and
            // 1/30.
            msPerPixel = 1f * durationMs / rangeWidth * 1f;
            pixelsPerMs = 1f * frameTotalWidth / (endTime - startTime);
        } catch (IllegalArgumentException e) {
            //do nothing
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void setVideoUri(final Uri videoUri) {
        this.videoUri = videoUri;

        // Loading the URI leads to onVideoPrepared through the listener set in
        // setupClickListeners, and the bar and thumbnails are built there.
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();


    }

    private void extractFrames(final Context context, final Uri uri, final int frameCount, final long startTime, final long endTime) {

        // The index is ignored and bitmaps are appended in callback order. Null frames are
        // skipped, so the strip can hold fewer than frameCount items.
        MediaUtils.extractFrames(context, uri, frameCount, startTime, endTime, new FrameCallback<Bitmap, Integer>() {
            @Override
            public void onFrameExtracted(final Bitmap bitmap, Integer index) {
                if (bitmap == null) {
                    return;  // ensure we have a valid bitmap
                }

                // Adapter changes go through UiThreadExecutor so the RecyclerView is changed on
                // the UI thread.
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {

                        frameAdapter.addBitmap(bitmap);
                        Log.i(TAG, "run: ");
                    }
                }, 0);
            }
        });

    }



    private void onCancelClicked() {
        trimListener.onCancelled();
    }

    private void onVideoPrepared(MediaPlayer mp) {
        try {
            Log.i(TAG, "videoPrepared: ");
            ViewGroup.LayoutParams params = videoView.getLayoutParams();


            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            int layout_width = surfaceLayout.getWidth();
            int layout_height = surfaceLayout.getHeight();

            // Portrait video fills the surface layout. Landscape video keeps the full width and
            // scales the height by aspect ratio: 1920x1080 in a 1080 px layout gives 1080 * 1080 /
            // 1920 = 607 px.
            if (videoHeight > videoWidth) {


                params.width = layout_width;
                params.height = layout_height;

            } else {

                params.width = layout_width;
                params.height = (int) (params.width * (videoHeight / (float) videoWidth));
            }

            // The duration has to be set before initRangeSeekBar, which derives frameCount,
            // endTime and both scales from it.
            durationMs = videoView.getDuration();

            // Both branches seek to currentTimeMs; when a restore is pending, the flag is only
            // cleared.
            if (!getRestoreState()) {
                seekTo((int) currentTimeMs);
            } else {
                setRestoreState(false);
                seekTo((int) currentTimeMs);
            }
            initRangeSeekBar();

            // Clearing first keeps a repeated prepare from appending a second set of thumbnails.
            frameAdapter.clear();

            extractFrames(context, videoUri, frameCount, 0, durationMs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void onVideoCompletion() {
        // Completion rewinds to the range start rather than to the start of the file.
        seekTo(startTime);
        setPlayPauseViewIcon(false);
    }

    private void togglePlayPause() {
        // The position is captured before toggling, so a restarted marker animation begins where
        // playback stands.
        currentTimeMs = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            videoView.pause();
            stopPlayingAnimation();

        } else {
            videoView.start();
            startPlayback();
        }
        setPlayPauseViewIcon(videoView.isPlaying());
    }

    public void pauseVideo() {

        // Acts only while playing: it rewinds to startTime and hides the marker.
        if (videoView.isPlaying()) {
            seekTo(startTime);
            videoView.pause();
            stopPlayingAnimation();
            setPlayPauseViewIcon(false);
            positionIcon.setVisibility(GONE);


        }

    }

    public void setOnTrimVideoListener(TrimCallback onTrimVideoListener) {
        trimListener = onTrimVideoListener;
    }

    private void setupClickListeners() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked();
            }
        });

        findViewById(R.id.finishBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onPrepared: ");
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                onVideoPrepared(mp);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompletion();
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });

    }

    private void onSaveClicked() {

        if (videoView.isPlaying()) {
            videoView.pause();
            stopPlayingAnimation();
            setPlayPauseViewIcon(false);

        }
        // endTime stays 0 until the range has been set up, so saving before that does nothing.
        if (endTime > 0) {
            Log.i(TAG, "onSaveClicked: Right Poss : Not Zero : ");
            // The trim outcome reaches the host through trimListener rather than through a return
            // value.
            MediaUtils.trimVideo(context, videoUri.getPath(), trimPath, startTime, endTime, trimListener);
        } else {
            Log.i(TAG, "onSaveClicked: Right Poss : Is Zero : ");
        }
    }

    private void seekTo(long msec) {
        videoView.seekTo((int) msec);
    }

    private boolean getRestoreState() {
        return restoreState;
    }

    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    private void setPlayPauseViewIcon(boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.drawable.ic_pause_video : R.drawable.ic_play_video_white);

    }

    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
            // Bar values are relative to the visible window, and adding scrollOffsetMs turns them
            // into video times. For example, a bar range of 5000–20000 with an offset of 12000
            // gives 17000–32000.
            startTime = minValue + scrollOffsetMs;
            lastStartMs = startTime;
            currentTimeMs = startTime;
            endTime = maxValue + scrollOffsetMs;
            lastEndMs = endTime;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.i(TAG, "onRangeSeekBarValuesChanged: ");
                    isUserScrolling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.i(TAG, "ACTION_MOVE: ");
                    isUserScrolling = true;
                    // While a thumb is dragged, the player previews the frame under that thumb; on
                    // release it returns to the range start.
                    seekTo((int) (pressedThumb == RangeSeekBar.Thumb.MIN ? startTime : endTime));
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "ACTION_UP: ");
                    isUserScrolling = false;
                    seekTo((int) startTime);
                    break;
                default:
                    break;
            }

            rangeSeekBar.setRangeValues(startTime, endTime);


        }


    };


    // Utility to determine current scroll offset position
    private int getScrollOffset() {
        // Assumes all items have equal width: the scroll is the first visible index times its
        // width minus its left edge. Index 2, width 100 and left -30 give 230 px. Without a view
        // it returns the first visible position, or 0 without a layout manager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) frameRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = 0;
        if (layoutManager != null) {
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleItem = layoutManager.findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleItem != null) {
                return (firstVisibleItemPosition) * firstVisibleItem.getWidth() - firstVisibleItem.getLeft();
            }
        }
        return firstVisibleItemPosition;
    }

    private void startPlayback() {
        // Cancelling first keeps two animators or two handler loops from running at once.
        stopPlayingAnimation();
        startPlayingAnimation();
        handler.post(progressUpdater);
    }

    private void startPlayingAnimation() {

        try {


            if (endTime > 0) {

                Log.i(TAG, "playingAnimation: Not Zero :");
                if (positionIcon.getVisibility() == GONE) {
                    positionIcon.setVisibility(VISIBLE);
                }
                FrameLayout.LayoutParams params = (LayoutParams) positionIcon.getLayoutParams();
                // Marker x is the margin plus the window-relative time times pixelsPerMs. With
                // margin 10, pixelsPerMs 0.02, current time 5000, end time 30000 and no scroll,
                // the marker moves from 110 to 610 px.
                int pixels1 = (int) (MediaUtils.margin + (currentTimeMs - scrollOffsetMs) * pixelsPerMs);
                int pixels2 = (int) (MediaUtils.margin + (endTime - scrollOffsetMs) * pixelsPerMs);
                playingAnimator = ValueAnimator.ofInt(pixels1, pixels2)
                        .setDuration((endTime - scrollOffsetMs) - (currentTimeMs - scrollOffsetMs));
                playingAnimator.setInterpolator(new LinearInterpolator());
                playingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.leftMargin = (Integer) animation.getAnimatedValue();
                        positionIcon.setLayoutParams(params);
                    }
                });
                playingAnimator.start();
            } else {
                Log.i(TAG, "playingAnimation: Zero");
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayingAnimation() {
        positionIcon.clearAnimation();
        // Removing progressUpdater here is what ends the polling loop in updateVideoProgress.
        handler.removeCallbacks(progressUpdater);
        if (playingAnimator != null && playingAnimator.isRunning()) {
            playingAnimator.cancel();
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            isUserScrolling = false;
            final int scrollX = getScrollOffset();
            // lastScrollX is not updated on an ignored move, so small moves add up until they pass
            // the threshold.
            if (Math.abs(lastScrollX - scrollX) < scrollThreshold) {
                isScrollPending = false;
                return;
            }

            // A scroll of exactly minus the margin counts as the strip's start: the offset resets
            // and the start returns to the last range saved from the bar.
            if (scrollX == ((-MediaUtils.margin))) {


                Log.i(TAG, "onScrolled: pos IF");
                scrollOffsetMs = 0;

                startTime = lastStartMs;
                currentTimeMs = startTime;
                endTime = rangeSeekBar.getSelectedMaxValue();


            } else {
                Log.i(TAG, "onScrolled: ELSE");
                isUserScrolling = true;
                // Scroll pixels become a time offset: msPerPixel 60, scrollX 40 and margin 10 give
                // 3000 ms, which is added to both bar values.
                scrollOffsetMs = (long) (msPerPixel * (scrollX + MediaUtils.margin));
                startTime = rangeSeekBar.getSelectedMinValue() + scrollOffsetMs;
                endTime = rangeSeekBar.getSelectedMaxValue() + scrollOffsetMs;
                currentTimeMs = startTime;

            }
            // Any handled scroll stops playback and hides the marker before seeking to the new
            // start.
            if (videoView.isPlaying()) {
                videoView.pause();
                stopPlayingAnimation();
                setPlayPauseViewIcon(false);
            }
            positionIcon.setVisibility(GONE);
            seekTo(startTime);
            rangeSeekBar.setRangeValues(startTime, endTime);
            rangeSeekBar.invalidate();
            lastScrollX = scrollX;
        }
    };
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };

    private void updateVideoProgress() {
        long currentPosition = videoView.getCurrentPosition();
        Log.d(TAG, "updateVideoProgress currentPosition = " + currentPosition);
        // The check reposts itself until the position reaches endTime. It then resets to startTime
        // and pauses, and pauseVideo also seeks back to startTime.
        if (currentPosition >= endTime) {
            currentTimeMs = startTime;
            stopPlayingAnimation();
            pauseVideo();
        } else {
            handler.post(progressUpdater);
        }
    }

    public void release() {
        // Stops the marker and the progress loop, then cancels pending tasks on both executors.
        stopPlayingAnimation();
        BackgroundExecutor.cancelAll("", true);
        UiThreadExecutor.cancelAll("");
    }

}
