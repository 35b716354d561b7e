/*
 * Hosts the trimmer view for the video path passed in the "selected_video" extra and acts as its
 * TrimCallback. It forwards pause and destroy to the view. On a successful trim it returns both
 * the trimmed and the original path with RESULT_OK. Cancelling releases the view and closes
 * without setting a result.
 */
package com.ui.videotrim.features.trim;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.digitalvideobusinesscardmakes.R;

import unnamed.BaseSetupActivity;
import androidx.databinding.DataBindingUtil;
import unnamed.TrimCallback;
import unnamed.VideoTrimBindingBase;

public class VideoTrimmerActivity extends BaseSetupActivity implements TrimCallback {
    private VideoTrimBindingBase binding;
    private String selectedVideoPath = "";
    private ProgressDialog progressDialog;

    @Override
    public void setupViews() {
        Log.i("robin", "initUI: ");
        // The layout is bound and set here, inside setupViews, not in onCreate.
        binding = (VideoTrimBindingBase) DataBindingUtil.setContentView(this, R.layout.activity_video_trim);
        Intent extraIntent = getIntent();
        String path = "";
        if (extraIntent != null) {
            path = extraIntent.getStringExtra("selected_video");
            // The original path is kept so it can be returned next to the trimmed path in
            // onTrimmed.
            selectedVideoPath = path;
        }
        if (binding.trimmerView != null) {

            binding.trimmerView.setOnTrimVideoListener(VideoTrimmerActivity.this);
            binding.trimmerView.setVideoUri(Uri.parse(path));
        }
    }

    @Override
    public void onResume() {
        Log.i("robin", "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("robin", "onPause: ");
        super.onPause();
        // Pausing and setting the restore flag tell the view to consume that flag on its next
        // prepare.
        binding.trimmerView.pauseVideo();
        binding.trimmerView.setRestoreState(true);

    }

    @Override
    public void onDestroy() {
        Log.i("robin", "onDestroy: ");
        super.onDestroy();
        // Frees the view's animation, handler loop and executor tasks when the screen goes away.
        binding.trimmerView.release();
    }


    @Override
    public void onTrimFailed() {
        dismissProgressDialog();
    }

    @Override
    public void onTrimmed(String fullVideoPath) {
        dismissProgressDialog();
        Log.i("robin", "onFinishTrim: "+fullVideoPath);
        binding.trimmerView.pauseVideo();

        // A null path dismisses the dialog and pauses playback but leaves the screen open with no
        // result.
        if (fullVideoPath != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_trim_video", fullVideoPath);
            intent.putExtra("selected_video", selectedVideoPath);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * The finally block always clears the field, even if dismiss throws, so the next
     * showProgressDialog builds a fresh dialog.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void onCancelled() {
        binding.trimmerView.release();
        finish();
    }


    /**
     * Reuses a single dialog and only replaces its message when one is already present.
     */
    private ProgressDialog showProgressDialog(String messageEnglish) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", messageEnglish);
        }
        progressDialog.setMessage(messageEnglish);

        return progressDialog;
    }




}
