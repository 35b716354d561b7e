package com.ui.videotrim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.digitalvideobusinesscardmakes.R;
import com.ui.videotrim.features.trim.VideoTrimmerActivity;
import com.ui.videotrim.widget.ZVideoView;

import net.vrgsoft.videcrop.VideoCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import testsupport.Wait;
import unnamed.MediaUtils;
import unnamed.RangeSeekBar;

/**
 * Job 10: an own video (as the picker hands it to BackgroundPickYourOwnFragment) is trimmed to
 * the range chosen on the trimmer's bar, then cropped to the card's ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimAndCropTest {

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString().trim();
    }

    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void trimsToTheChosenRangeThenCrops() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=320x240:d=8:r=10",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", picked.getAbsolutePath());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .putExtra("selected_video", picked.getAbsolutePath());
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, start).setup().get();
        // The device's player opens the clip and reports its length.
        ZVideoView video = trimmer.findViewById(R.id.video_loader);
        assertEquals(picked.getAbsolutePath(), shadowOf(video).getVideoURIString());
        shadowOf(video).setDuration(8000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        ViewGroup seekBarLayout = trimmer.findViewById(R.id.seekBarLayout);
        Wait.until(() -> seekBarLayout.getChildCount() > 0, 5000);
        RangeSeekBar bar = (RangeSeekBar) seekBarLayout.getChildAt(0);
        View root = trimmer.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // 0..8 s on the bar (5 s at least): move the start to 1 s and the end to 7 s.
        float left = MediaUtils.margin;
        float span = bar.getWidth() - 2f * MediaUtils.margin;
        drag(bar, left - 5, left + span / 8);
        drag(bar, left + span + 5, left + span * 7 / 8);
        assertEquals(1000, bar.getSelectedMinValue(), 50);
        assertEquals(7000, bar.getSelectedMaxValue(), 50);

        trimmer.findViewById(R.id.finishBtn).performClick();
        Wait.until(trimmer::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        String trimmed = shadowOf(trimmer).getResultIntent().getStringExtra("selected_trim_video");
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", trimmed));
        assertEquals(6.0, seconds, 0.5);

        // The crop BackgroundPickYourOwnFragment asks for next, at a 4:5 card.
        File cropped = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CROP/out.mp4");
        Intent crop = VideoCropActivity.a(RuntimeEnvironment.getApplication(), trimmed, cropped.getAbsolutePath(), 5f, 4f);
        VideoCropActivity cropper = Robolectric.buildActivity(VideoCropActivity.class, crop).setup().get();
        Wait.until(cropper::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        String[] size = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", cropped.getAbsolutePath()).split(",");
        assertEquals(4.0 / 5.0, Double.parseDouble(size[0]) / Double.parseDouble(size[1]), 0.02);
    }
}
