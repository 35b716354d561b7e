// Stand-in for VRGsoft's VideoCrop library (net.vrgsoft.videcrop; JitPack only, not served): an
// activity that crops the input video to the asked width:height ratio with ffmpeg, writes the
// output path it was given and finishes with RESULT_OK (RESULT_CANCELED when the crop fails or the
// user backs out).
package net.vrgsoft.videcrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import unnamed.FFmpegCallback;
import unnamed.FFmpegManager;
import unnamed.FfmpegTask;

public class VideoCropActivity extends Activity {

    private static final String TAG = "VideoCropActivity";
    private static final String EXTRA_INPUT = "VIDEO_CROP_INPUT_PATH";
    private static final String EXTRA_OUTPUT = "VIDEO_CROP_OUTPUT_PATH";
    private static final String EXTRA_RATIO_HEIGHT = "VIDEO_CROP_RATIO_HEIGHT";
    private static final String EXTRA_RATIO_WIDTH = "VIDEO_CROP_RATIO_WIDTH";

    private FfmpegTask task;

    /** The intent that crops inputPath into outputPath at ratioWidth:ratioHeight. */
    public static Intent a(Context context, String inputPath, String outputPath, float ratioHeight, float ratioWidth) {
        Intent intent = new Intent(context, VideoCropActivity.class);
        intent.putExtra(EXTRA_INPUT, inputPath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        intent.putExtra(EXTRA_RATIO_HEIGHT, ratioHeight);
        intent.putExtra(EXTRA_RATIO_WIDTH, ratioWidth);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ProgressBar progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Intent intent = getIntent();
        String input = stripScheme(intent.getStringExtra(EXTRA_INPUT));
        final String output = stripScheme(intent.getStringExtra(EXTRA_OUTPUT));
        float ratioHeight = intent.getFloatExtra(EXTRA_RATIO_HEIGHT, 0f);
        float ratioWidth = intent.getFloatExtra(EXTRA_RATIO_WIDTH, 0f);
        if (input == null || output == null || !FFmpegManager.getInstance(this).isSupported()) {
            fail("Video crop is not available");
            return;
        }
        File parent = new File(output).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The crop runs at once on the centred frame of the asked ratio, with no screen for the
        // user to place the frame or trim the clip, unlike the library's activity, which shows the
        // video with a movable crop area before cropping.
        String[] cmd = {"-y", "-i", input, "-vf", cropFilter(ratioWidth, ratioHeight),
                "-c:a", "copy", output};
        task = FFmpegManager.getInstance(this).execute(cmd, new FFmpegCallback() {
            @Override
            public void onSuccess(String message) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "crop failed: " + message);
                fail("Video crop failed");
            }
        });
    }

    /**
     * The largest centred frame of ratio width:height that fits the video, in even pixels. With no
     * usable ratio the frame is kept whole.
     */
    static String cropFilter(float ratioWidth, float ratioHeight) {
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            return "crop=trunc(iw/2)*2:trunc(ih/2)*2";
        }
        String r = String.format(Locale.US, "%f/%f", ratioWidth, ratioHeight);
        return "crop=trunc(min(iw\\,ih*" + r + ")/2)*2:trunc(min(ih\\,iw/(" + r + "))/2)*2";
    }

    private static String stripScheme(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    private void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (task != null && !task.isFinished()) {
            task.cancel();
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
