/*
 * Loads an audio file on a worker thread, draws it in a waveform with start and end markers inside
 * a bottom-sheet dialog, plays the chosen range and writes that range to a new file.
 * onCreateDialog binds the views and calls loadFromFile2, whose thread builds the AudioFileReader
 * and MediaPlayer, then posts finishOpeningSoundFile back to the main thread to hand the reader to
 * the waveform and place the markers. Marker, waveform and time-dialog callbacks change the shared
 * fields startPos, endPos, offset and targetOffset, and updateDisplay turns them into waveform
 * drawing, time labels and marker margins. Saving runs in SaveRingtoneTask, which writes the
 * frames between the markers and passes the output path and rounded duration to the host's
 * FileOperationListener.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.talrono.audiopicker.ui.view.MarkerView;
import com.talrono.audiopicker.ui.view.WaveformView;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for its own waveform and both markers, for the AudioFileReader during
 * loading and saving, and for the time-edit dialog it opens, so almost all state changes arrive
 * through the callback methods below and end in updateDisplay.
 */
public class AudioTrimDialogFragment extends BaseBottomSheetDialogFragment implements View.OnClickListener,
        FileOperationListener, AudioFileReader.ProgressListener, MarkerView.a,
        WaveformView.a {

    // duration in seconds of the trimmed audio, returned to the listener
    private int trimDuration = 0;
    /**
     * Time of the last load-progress update, taken from currentTimeMillis; reportLoadProgress
     * updates the UI only when more than 100 ms have passed since it.
     */
    private long lastProgressTime;
    private AudioFileReader soundFile;
    /**
     * Set true when loading or saving starts and false in onDismiss; the load thread checks it
     * before posting finishOpeningSoundFile, and reportLoadProgress returns it to the reader.
     */
    private boolean loadingActive;
    private WaveformView waveformView;
    private ImageView startEndButton,cancelButton,playPauseButton;
    private TextView startTimeText, endTimeText, runningTimeText,statusText;
    private View recordingLayout, contentLayout;
    private ImageView playButton;
    private ImageView backButton;
    protected TextView titleView;
    private ProgressBar loadProgressBar;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private MediaPlayer mediaPlayer;
    /**
     * Measured width of the waveform view, refreshed in d(); half of it is used to centre a marker
     * or the playhead in the view.
     */
    private int viewportWidth;
    /**
     * Largest waveform position, read from waveformView.g(); clampPosition bounds all marker and
     * scroll positions to 0..maxPos, so before the file is loaded every clamp yields 0.
     */
    private int maxPos;
    /**
     * Start and end of the selection in waveform positions; updateDisplay subtracts offset from
     * them to get marker margins in pixels.
     */
    private int startPos;
    private int endPos;
    /**
     * Current horizontal scroll of the waveform; updateDisplay moves it towards targetOffset step
     * by step or by the fling speed.
     */
    private int offset;
    /**
     * Scroll goal that updateDisplay eases offset towards; setTargetOffset keeps it between 0 and
     * maxPos minus half the viewport.
     */
    private int targetOffset;
    /**
     * Remaining fling speed; updateDisplay adds a thirtieth of it to offset on each call and
     * reduces it by 80 until it reaches 0.
     */
    private int flingVelocity;
    /**
     * Playback range in milliseconds passed to MediaPlayer.seekTo; updateDisplay pauses once the
     * player position reaches playEndPos.
     */
    private int playStartPos;
    private int playEndPos;
    private boolean isPlaying;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * True while a marker or the waveform is being dragged; setTargetOffset ignores new goals then
     * and updateDisplay skips easing and flinging.
     */
    private boolean isDragging;
    /**
     * Touch x where the current drag began; marker drags and waveform scrolls both measure their
     * movement from it.
     */
    private float dragStartPos;
    private float markerStartX;
    private int scrollStartOffset;
    /**
     * Selection as it was when a marker drag began; marker move callbacks add the drag distance to
     * these, not to the live values, so movement does not accumulate.
     */
    private int markerStartPos;
    private int markerEndPos;
    /**
     * Touch-down time for the waveform; c() treats a release within 300 ms of it as a tap.
     */
    private long touchDownTime;
    private String fileTitle;
    private Handler handler;
    private String title;
    private float density;
    private int startMarkerInset;
    private int endMarkerInset;
    private int markerTopMargin;
    private int markerMargin;
    private FileOperationListener listener;
    private Thread loadSoundFileThread;
    private Thread saveThread;
    private ProgressDialog saveProgressDialog;
    private String fileTime;
    private String originalName;
    /**
     * Blocks a second open of the time-edit dialog until 500 ms after the first click.
     */
    boolean canClick = true;
    /**
     * Set by the keyboard-move callbacks and cleared by b() and b(MarkerView); while true, d()
     * does not refresh just because offset differs from targetOffset.
     */
    private boolean markerAdjusting;

    private String fileUri;
    private File audioFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement FileOperationListener; otherwise only a toast is
            // shown and listener stays null, so onPostExecute delivers no result after a save.
            if (activity != null) {
                if (activity instanceof FileOperationListener) {
                    listener = (FileOperationListener) activity;
                } else {
                    Toast.makeText(context, " must implement ObAudioPickerListener", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("ObBottomDialogFragment", "baseActivity is null");
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.obaudiopicker_layout_trim_music, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // make the bottom sheet non-hideable through its private behavior field
        try {
            // If the field is missing or inaccessible, the exception is only printed and the sheet
            // keeps its default hideable behaviour.
            Field behaviorField = dialog.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);
            behavior.setHideable(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        // Clears player, loader and adjustment state before the views are bound; loadFromFile2 and
        // loadGui below rely on both.
        mediaPlayer = null;
        isPlaying = false;
        loadProgressBar = null;
        loadSoundFileThread = null;
        saveThread = null;
        soundFile = null;
        markerAdjusting = false;
        handler = new Handler();
        contentLayout= view.findViewById(R.id.layMainContent);
        waveformView = (WaveformView) view.findViewById(R.id.waveform);
        startEndButton = (ImageView) view.findViewById(R.id.AdjustmentEndStart);
        startEndButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.textTitle);
        statusText = (TextView) view.findViewById(R.id.errorMsg);
        loadProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        //action button
        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        startMarker = (MarkerView) view.findViewById(R.id.startmarker);
        endMarker = (MarkerView) view.findViewById(R.id.endmarker);
        startTimeText = (TextView) view.findViewById(R.id.StartText);
        endTimeText = (TextView) view.findViewById(R.id.EndText);
        runningTimeText = (TextView) view.findViewById(R.id.RunningText);
        cancelButton = (ImageView) view.findViewById(R.id.btnCancel);
        playPauseButton = (ImageView) view.findViewById(R.id.btnPlay);

        recordingLayout = view.findViewById(R.id.layoutRecording);
        Button btnDone = (Button) view.findViewById(R.id.btnAddmusic);
        btnDone.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);

        // Created once here and shown by SaveRingtoneTask.onPreExecute; reportSaveProgress writes
        // its message and progress.
        saveProgressDialog = new ProgressDialog(activity);
        saveProgressDialog.setIndeterminate(true);
        saveProgressDialog.setCancelable(false);
        saveProgressDialog.setMax(100);


        // Reads FILE_TITLE, FILE_URI and FILE_TIME; originalName is the configured suffix when it
        // is non-empty, otherwise the file name derived from the URI, and becomes the base of the
        // output file name.
        if (getArguments() != null) {
            fileTitle = getArguments().getString("FILE_TITLE");
            fileUri = getArguments().getString("FILE_URI");
            originalName = PickerConfig.getInstance().getSuffix() != null && PickerConfig.getInstance().getSuffix().length() > 0 ? PickerConfig.getInstance().getSuffix() : MediaUtils.getFileName(fileUri);
            fileTime = getArguments().getString("FILE_TIME");
            Log.i("ObBottomDialogFragment", "onCreateDialog() time: " + fileTime);

            Log.i("ObBottomDialogFragment", "onCreateDialog() mFilename: " + fileUri);
            Log.i("ObBottomDialogFragment", "[onCreateDialog] title :" + fileTitle);
            Log.i("ObBottomDialogFragment", "[onCreateDialog] mOriginalFileName :" + originalName);
            title = getArguments().getString("FILE_TITLE");
            //setting title
            titleView.setText(title);
        }
        // loadFromFile2 only starts the worker thread; its finishOpeningSoundFile runnable is
        // posted to the main-thread handler and cannot run before this method returns, so loadGui
        // has set density and the listeners by then.
        loadFromFile2();
        loadGui();
        return dialog;
    }

    /*
    ==Helper==
    sets up the waveform and marker views
*/
    private void loadGui() {
        Log.i("ObBottomDialogFragment", "[loadGui] ");

        // Density-scaled sizes: at density 3.0 the insets are 3 and 54 pixels, the top margin 75
        // and the margin 30.
        final Activity activity = this.activity;
        if (activity == null || !isAdded()) {
            return;
        } else {
            Log.i("ObBottomDialogFragment", "loadGui:activity is not null ");
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // screen density used to scale marker insets and margins
            density = metrics.density;
            startMarkerInset = (int) (1.0f * density);
            endMarkerInset = (int) (18.0f * density);
            markerTopMargin = (int) (25.0f * density);
            markerMargin = (int) (10.0f * density);
            updatePlayIcon();
            waveformView.setListener(this);
            maxPos = 0;
            // The load thread has normally just started, so soundFile is still null here; only
            // when it is already set and waveformView.a() returns false is loading started again.
            if (soundFile != null && !waveformView.a()) {
                Log.i("ObBottomDialogFragment", "loadGui: mSoundFile && mWaveformView not null");
                loadFromFile2();

            } else {
                Log.i("ObBottomDialogFragment", "mSoundFile ELSE ");
            }
            startMarker.setListener((MarkerView.a) this);
            startMarker.setAlpha(1f);
            startMarker.setFocusable(true);
            startMarker.setFocusableInTouchMode(true);
            startMarkerVisible = true;
            endMarker.setListener((MarkerView.a) this);
            endMarker.setAlpha(1f);
            endMarker.setFocusable(true);
            endMarker.setFocusableInTouchMode(true);
            endMarkerVisible = true;
            try {
                // Every layout pass then re-runs updateDisplay, so marker margins follow view size
                // changes; this is why updateDisplay avoids setting unchanged layout params.
                endMarker.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                updateDisplay();
                            }
                        });
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e("ObBottomDialogFragment", "[loadGui] " + e.getLocalizedMessage());
            }


        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the time-edit dialog with the current start, end and full duration in
        // milliseconds, parsed from the label texts and FILE_TIME; playback is paused first so the
        // labels stay still.
        if (id == R.id.AdjustmentEndStart) {
            if (canClick) {
                canClick = false;
                pausePlayback();
                BottomEditTimeFragment dialog = new BottomEditTimeFragment();
                String start = startTimeText.getText().toString();
                String end = endTimeText.getText().toString();
                long startTime = MediaUtils.parseTimeToMillis(start);
                long endTime = MediaUtils.parseTimeToMillis(end);
                long duration = MediaUtils.parseTimeToMillis(fileTime);
                Log.i("ObBottomDialogFragment", "onClick()-->" + duration);
                if (MediaUtils.isContextAlive(getActivity()) && isAdded()) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("START_TIME", startTime);
                    bundle.putLong("END_TIME", endTime);
                    bundle.putLong("END_DURATION", duration);
                    dialog.setArguments(bundle);
                    dialog.setCallback(this);
                    dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());

                }

                // Re-enables the button after 500 ms whether or not the dialog was shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canClick = true;
                    }
                }, 500);

            }
        } else if (id == R.id.play) {
            // play from the start marker
            startPlayback(startPos);

        } else if (id == R.id.btnAddmusic) {
            startSaveRingtone();
        } else if (id == R.id.back) {
            // The back button dismisses first and then pauses; pausePlayback still works after
            // onDismiss has released the player because it checks mediaPlayer for null.
            Log.i("ObBottomDialogFragment", "Click on Back");
            dismissAllowingStateLoss();
            pausePlayback();
        }

    }


    /**
     * Checks the file on the main thread, then parses it and prepares the player on a new thread;
     * every outcome on that thread is handed back to the main thread through handler or
     * runOnUiThread, since views may not be touched from the worker.
     */
    private void loadFromFile2() {

        Log.i("ObBottomDialogFragment", "loadFromFile() ");

        if (activity == null || !isAdded()) {
            Log.e("ObBottomDialogFragment", "loadFromFile activity is null");
            return;
        }

        audioFile = MediaUtils.toFile(fileUri);
        Log.i("ObBottomDialogFragment", "loadFromFile() file name:" + fileUri + " file: " + audioFile);
        if (audioFile != null && audioFile.exists()) {
            // Starting the clock here makes the first progress report wait 100 ms.
            lastProgressTime = currentTimeMillis();
            loadingActive = true;
            statusText.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.VISIBLE);
            final AudioTrimDialogFragment fragment = this;

            loadSoundFileThread = new Thread() {
                public void run() {
                    try {
                        // This fragment is passed as the progress listener, so reportLoadProgress
                        // is called on this worker thread while the file is read.
                        soundFile = AudioFileReader.create(audioFile.getAbsolutePath(), fragment);
                        if (soundFile == null) {
                            Log.e("ObBottomDialogFragment", "run: mSoundFile is null");
                            // A null reader gets a message from the extension: "Song.MP3" splits
                            // into ["song", "mp3"] and names type mp3, while a name with no dot
                            // gives one part and the message about a missing extension.
                            String[] components = audioFile.getName()
                                    .toLowerCase()
                                    .split("\\.");
                            String err;
                            if (components.length < 2) {
                                err = "Sorry, we can't edit a file if it doesn't have an extension like .mp3 or .wav";

                            } else {
                                err = "Sorry, we are not yet able to edit files of type " + components[components.length - 1];
                            }
                            final String message = err;
                            // The toast and dismiss are posted to the main thread; the worker then
                            // returns without creating a player.
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    Activity activity = AudioTrimDialogFragment.this.activity;

                                    if (activity != null && isAdded()) {
                                        Toast.makeText(activity,message, Toast.LENGTH_LONG).show();
                                    }
                                    dismissAllowingStateLoss();

                                }
                            };
                            handler.post(runnable);
                            return;
                        }
                        // initialize the media player for the loaded file

                        mediaPlayer = new MediaPlayer();
                        // prepare() blocks, which is acceptable here because this runs on the
                        // worker thread.
                        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepare();
                        // Switches from the loading layout to the content layout through
                        // runOnUiThread before the waveform is filled in.
                        showLoadedState();

                        // loadingActive is false when onDismiss ran during loading, so a dismissed
                        // dialog never gets finishOpeningSoundFile.
                        if (loadingActive == true) {
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    finishOpeningSoundFile();
                                }
                            };
                            handler.post(runnable);
                        } else {

                            Log.i("ObBottomDialogFragment", "[run] + else " + loadingActive);
                        }

                    } catch (final Throwable t) {
                        // Any failure, including player setup, ends in a toast and a dismiss on
                        // the main thread.
                        Log.i("ObBottomDialogFragment", "[run] Throwable ");
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.i("ObBottomDialogFragment", "[run] ");
                                final Activity activity = AudioTrimDialogFragment.this.activity;
                                if (activity != null && isAdded()) {
                                    Toast.makeText(activity, getString(R.string.obaudiopicker_err_read_audio), Toast.LENGTH_LONG).show();
                                }
                                dismissAllowingStateLoss();
                            }
                        };
                        handler.post(runnable);
                        return;
                    }
                }
            };
            loadSoundFileThread.start();

        } else {
            // A missing file hides the progress views and closes the dialog without starting a
            // thread.
            Toast.makeText(activity, "This file is not exists, please select another file", Toast.LENGTH_SHORT).show();
            Log.e("ObBottomDialogFragment", fileUri + " is not exists");
            loadingActive = false;
            loadProgressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            dismissAllowingStateLoss();
        }


    }

    /*
   ==Helper==
   shows the content layout once the audio is loaded
     */
    private void showLoadedState() {
        try {
            final Activity activity = this.activity;
            if (activity == null || !isAdded()) {
                // activity is no longer valid, don't do anything!
                return;
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        recordingLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        loadProgressBar.setVisibility(View.GONE);
                        statusText.setVisibility(View.GONE);
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void finishOpeningSoundFile() {
        // Runs on the main thread after loading; gives the reader to the waveform, reads maxPos
        // from it and resets scroll and fling state before placing the markers.
        if (soundFile != null) {
            try {
                // pass the loaded sound file to the waveform view
                waveformView.setSoundFile(soundFile);
                waveformView.a(density);
                maxPos = waveformView.g();
                Log.i("ObBottomDialogFragment", "MAX POS: " + maxPos);
                isDragging = false;
                offset = 0;
                targetOffset = 0;
                flingVelocity = 0;
                // resetMarkers sets positions from waveformView.b(0.0) and b(20.0); endPos is then
                // capped at maxPos when the second one lies past the end of the waveform.
                resetMarkers();
                if (endPos > maxPos) endPos = maxPos;

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Log.i("ObBottomDialogFragment", "finishOpeningSoundFile: mSoundFile Is null");
            Toast.makeText(activity, R.string.obaudiopicker_err_read_audio, Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }
    }

    private void updatePlayIcon() {
        if (isPlaying) {
            playButton.setImageResource(R.drawable.obaudiopicker_ic_pause);
        } else {
            playButton.setImageResource(R.drawable.obaudiopicker_ic_play);
        }

    }

    @Override
    public void a(MarkerView marker) {

    }

    /**
     * Centres the view on the focused marker by setting targetOffset only, then redraws 100 ms
     * later; d() and updateDisplay carry out the scroll.
     */
    @Override
    public void b(MarkerView marker) {
        Log.i("ObBottomDialogFragment", "[markerFocus] ");
        markerAdjusting = false;
        if (marker == startMarker) {
            scrollToStart();
        } else {
            scrollToEnd();
        }
        //handler - UI thread
        if (isAdded()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateDisplay();
                }
            }, 100);
        }

    }

    @Override
    public void a() {

    }

    /**
     * Ends a keyboard adjustment so d() resumes easing towards targetOffset, then redraws once.
     */
    @Override
    public void b() {
        markerAdjusting = false;
        updateDisplay();
    }

    /**
     * Sets loadingActive so reportLoadProgress would again return true, and pauses any playback
     * before the write starts.
     */
    private void startSaveRingtone() {
        loadingActive = true;
        if (isPlaying)
            pausePlayback();

        new SaveRingtoneTask().execute();

    }

    @Override
    public void onFileReady(String output, int totalDuration, String fileTitle) {

    }


    /**
     * Receives start and end in milliseconds from the time-edit dialog; each is truncated to whole
     * seconds before waveformView.b, so 12,750 ms is placed at second 12, while the label first
     * shows the full 12,750 ms.
     */
    @Override
    public void onProgress(long startTime, long endTime) {

        Log.i("ObBottomDialogFragment", "[OnUpdateResult] Start Time: " + startTime + " End Time:" + endTime);

        try {
            // An empty formatTime result means the waveform is not ready, and the label is left
            // unchanged; updateDisplay then rewrites both labels from the new positions.
            long startSeconds = TimeUnit.MILLISECONDS.toSeconds(startTime);
            startPos = waveformView.b(startSeconds);
            String setStartTimeTextLabel = formatTime(startPos);
            if (!setStartTimeTextLabel.equals("")) {
                String formatedStartTime = MediaUtils.formatMillis(startTime);
                Log.i("ObBottomDialogFragment", "[OnUpdateResult] Start Time: " + formatedStartTime);
                startTimeText.setText(formatedStartTime);
            }
            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start and end are handled in separate try blocks, so a failure on the start does not
        // keep the end from updating.
        try {

            long endSeconds = TimeUnit.MILLISECONDS.toSeconds(endTime);
            Log.i("ObBottomDialogFragment", "[OnUpdateResult] " + endTime);
            endPos = waveformView.b(endSeconds);
            String setEndTimeTextLabel = formatTime(endPos);
            if (!setEndTimeTextLabel.equals("")) {
                String formatedEndTime = MediaUtils.formatMillis(endTime);
                endTimeText.setText(formatedEndTime);
            }
            updateDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called on the load thread; the UI is updated at most once per 100 ms and only through
     * runOnUiThread and post.
     */
    @Override
    public boolean reportLoadProgress(double fractionComplete) {

        long now = currentTimeMillis();
        if (now - lastProgressTime > 100) {
            // Scales the fraction by the bar's max; with a max of 100, 0.456 gives 45 and the
            // message for 21 to 50.
            final int progressPercent = (int) (loadProgressBar.getMax() * fractionComplete);
            final String message;
            if (progressPercent <= 20) {
                message = "Please wait.. ";
            } else if (progressPercent <= 50) {
                message = "Please wait..";
            } else if (progressPercent <= 70) {
                message = "We are processing your file";
            } else if (progressPercent <= 99) {
                message = "Near to complete";
            } else {
                message = "Processing done";
            }
            // The percentage text is skipped when the fragment is detached, but the bar update is
            // still posted through the view itself.
            final Activity activity = this.activity;
            if (activity == null || !isAdded()) {

            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        statusText.setText(progressPercent + "%\n" + message);
                    }
                });
            }
            loadProgressBar.post(new Runnable() {
                public void run() {
                    loadProgressBar.setProgress(progressPercent);
                }
            });
            lastProgressTime = now;
        }

        // update load progress percent;
        return loadingActive;
    }


    /**
     * The value is cast straight to int, so it is treated as a percentage already: 42.7 shows 42,
     * and 0.5 shows 0; the dialog text is not updated at 100 or above.
     */
    @Override
    public boolean reportSaveProgress(double fractionComplete) {

        Log.i("ObBottomDialogFragment", "[reportProgressSave] ");
        final int progressPercent = (int) fractionComplete;

        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (saveProgressDialog != null) {

                        if (progressPercent < 100) {
                            saveProgressDialog.setMessage("Saving.. " + progressPercent + "%");
                            saveProgressDialog.setProgress(progressPercent);
                        }

                    } else {
                        Log.i("ObBottomDialogFragment", "ReportProgressSave(): null progress dialog ");
                    }
                }
            });
        }

        return false;
    }

    /**
     * Runs on the SaveRingtoneTask background thread; the configured format chooses the extension,
     * and every case except WAV returns from exportToFile, while WAV builds its path and continues
     * with the write below.
     */
    private String saveInSelectedFormat() {
        String outPath = "";
        if (PickerConfig.getInstance().getListener() != null) {
            switch (PickerConfig.getInstance().getListener()) {
                case MP3:
                    return exportToFile(originalName, ".mp3");
                case M4A:
                    return exportToFile(originalName, ".m4a");
                case WAV:
                    outPath = makeRingtoneFilename2(originalName, ".wav");
                    break;
                case AAC:
                    return exportToFile(originalName, ".aac");
                case AMR:
                    return exportToFile(originalName, ".amr");
                case OGG:
                    return exportToFile(originalName, ".ogg");
                default:
                    return exportToFile(originalName, ".mp3");
            }
        } else {
            return exportToFile(originalName, ".mp3");
        }

        // Positions go through waveformView.a twice, first the int overload and then the double
        // one, to get the frame indices handed to writeFile.
        double startTime = waveformView.a(startPos);
        double endTime = waveformView.a(endPos);
        int startFrame = waveformView.a(startTime);
        int endFrame = waveformView.a(endTime);
        // Rounds the length in seconds to the nearest whole: 25.4 minus 5.0 gives 20.4 plus 0.5,
        // so 20, while 20.6 gives 21; anything under 0.5 gives 0, which onPostExecute rejects.
        trimDuration = (int) (endTime - startTime + 0.5);
        Log.i("ObBottomDialogFragment", "[saveRingtone] trimPathDuration: " + trimDuration);
        File wav = new File(outPath);
        Log.i("ObBottomDialogFragment", "[saveRingtone] wav");
        try {
            soundFile.writeFile(wav, startFrame, endFrame - startFrame);
        } catch (final Throwable t) {
            Snackbar.make(waveformView, getString(R.string.obaudiopicker_err_save_audio), Snackbar.LENGTH_LONG).show();
            // A failed write deletes any partial output and returns an empty path.
            if (wav.exists()) {
                wav.delete();
            }
            outPath = "";
            t.printStackTrace();
        }
        return outPath;
    }

    /**
     * Writes the frames from startFrame for endFrame minus startFrame frames into the named file
     * and returns its path, or an empty string when writing fails.
     */
    private String exportToFile(String originalName, String exportType) {
        Log.i("ObBottomDialogFragment", "[saveRingtone] " + exportType);
        String outPath = makeRingtoneFilename2(originalName, exportType);
        Log.i("ObBottomDialogFragment", "exportType: outPath: " + outPath);
        double startTime = waveformView.a(startPos);
        double endTime = waveformView.a(endPos);
        int startFrame = waveformView.a(startTime);
        int endFrame = waveformView.a(endTime);
        trimDuration = (int) (endTime - startTime + 0.5);

        File wav = new File(outPath);
        try {
            soundFile.writeFile(wav, startFrame, endFrame - startFrame);
        } catch (Exception e) {
            // An empty path tells onPostExecute the save failed, so no result is delivered and the
            // dialog stays open.
            Snackbar.make(waveformView, getString(R.string.obaudiopicker_err_save_audio), Snackbar.LENGTH_LONG).show();
            if (wav.exists()) {
                wav.delete();
            }
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            outPath = "";
        }
        return outPath;
    }

    /**
     * Builds the output path: the configured prefix directory if non-empty, otherwise
     * obaudiopicker/music under external storage; the file name is the configured suffix if
     * non-empty, otherwise the title, plus the extension, for example song.mp3.
     */
    private String makeRingtoneFilename2(CharSequence title, String extension) {
        Log.i("ObBottomDialogFragment", "makeRingtoneFilename: title: " + title);

        String parentDir = PickerConfig.getInstance().getPrefix();
        if (parentDir != null && parentDir.length() > 0) {
            File file = new File(parentDir);
            file.mkdirs();
            parentDir = parentDir + File.separator;
            Log.i("ObBottomDialogFragment", "makeRingtoneFilename()=> custom parentDir:" + parentDir);
        } else {
            String externalRootDir = Environment.getExternalStorageDirectory().getPath();
            if (!externalRootDir.endsWith("/")) {
                externalRootDir += "/";
            }
            parentDir = externalRootDir + "obaudiopicker/music/";
            File parentDirFile = new File(parentDir);
            parentDirFile.mkdirs();
            Log.i("ObBottomDialogFragment", "makeRingtoneFilename()=> parentDirFile:" + parentDirFile);
            // fall back to the storage root if the music folder could not be created
            if (!parentDirFile.isDirectory()) {
                // The storage root itself is used when the music folder could not be created.
                parentDir = externalRootDir;
            }
        }
        String filename;
        String prefix = PickerConfig.getInstance().getSuffix();
        if (prefix != null && prefix.length() > 0) {
            filename = parentDir + prefix + extension;
            Log.i("ObBottomDialogFragment", "[makeRingtoneFilename] " + filename);
            // The read-only open only logs when the file is absent; the same name is returned
            // whether or not a file already exists there.
            try {
                RandomAccessFile rndAccessFile = new RandomAccessFile(new File(filename), "r");
                rndAccessFile.close();

            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else {
            filename = parentDir + title + extension;
            try {
                RandomAccessFile accessFile = new RandomAccessFile(new File(filename), "r");
                accessFile.close();
            } catch (Throwable th) {

                th.printStackTrace();
            }
        }
        return filename;
    }

    /**
     * Takes a waveform position; if playback is already running it pauses instead, so the play
     * button and a tap on the waveform act as toggles.
     */
    private synchronized void startPlayback(int pos) {
        if (mediaPlayer == null) {
            return;
        }
        if (isPlaying) {
            pausePlayback();
            return;
        }

        try {
            // The end depends on where play starts: with startPos 100 and endPos 400, a start at
            // 50 stops at 100, at 250 stops at 400, and at 500 plays to maxPos.
            playStartPos = waveformView.c(pos);
            if (pos < startPos) {
                playEndPos = waveformView.c(startPos);
            } else if (pos > endPos) {
                playEndPos = waveformView.c(maxPos);
            } else {
                playEndPos = waveformView.c(endPos);
            }

            // The completion listener covers the end of the file; stopping at playEndPos is done
            // in updateDisplay, which d() calls while isPlaying.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    pausePlayback();
                }
            });
            isPlaying = true;
            mediaPlayer.seekTo(playStartPos);
            mediaPlayer.start();
            updateDisplay();
            updatePlayIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks mediaPlayer for null and only pauses a running player, so onResume, onPause and
     * onDismiss can all call it in any state.
     */
    private synchronized void pausePlayback() {
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        waveformView.setPlayback(-1);
        isPlaying = false;
        updatePlayIcon();
    }

    /**
     * Pausing here as well as in onPause means the fragment comes back from any lifecycle change
     * with playback stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("ObBottomDialogFragment", "*********** onResume() ***********");
        pausePlayback();

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.e("ObBottomDialogFragment", "*********** onPause() ***********" + loadingActive);

        pausePlayback();

    }

    /**
     * Interrupts a running loader and drops its reader, clears loadingActive so a late load is not
     * finished, then stops and releases the player before resetting the play state.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        Log.e("ObBottomDialogFragment", "*********** onDismiss() *********** ");
        if (loadSoundFileThread != null && loadSoundFileThread.isAlive()) {
            Log.e("ObBottomDialogFragment", "mLoadSoundFileThread is live!!");
            interruptThread(loadSoundFileThread);
            soundFile = null;
        }
        // Set false even when no loader runs, so a reader still parsing gets false from
        // reportLoadProgress and the thread skips finishOpeningSoundFile.
        loadingActive = false;
        loadSoundFileThread = null;
        interruptThread(saveThread);
        saveThread = null;

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        pausePlayback();
    }

    /**
     * Interrupts only a live thread and prints any error instead of throwing.
     */
    private void interruptThread(Thread thread) {
        try {
            if (thread != null) {
                if (thread.isAlive()) {
                    thread.interrupt();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Applies all shared state to the views: playback progress, fling or easing of offset, the
     * waveform selection, both time labels and both marker positions; it is synchronized with
     * startPlayback and pausePlayback.
     */
    private synchronized void updateDisplay() {
        if (isAdded()) {

        } else {
            Log.e("ObBottomDialogFragment", "updateDisplay activity is null");
            return;
        }

        // While playing, the running label and playhead follow the player, the target is set so
        // the playhead sits mid-view, and playback stops once the position reaches playEndPos.
        if (isPlaying) {
            int now = mediaPlayer.getCurrentPosition();
            String formatedEndTime = MediaUtils.formatMillis(now);
            runningTimeText.setText(formatedEndTime);

            int inter_times = waveformView.b(now);
            waveformView.setPlayback(inter_times);
            setTargetOffset(inter_times - viewportWidth / 2);
            if (now >= playEndPos) {
                pausePlayback();
            }

        }
        // Scrolling is skipped during a drag, because the drag callbacks set offset directly.
        if (!isDragging) {
            if (flingVelocity != 0) {
                // Fling example: speed 900 adds 30 and drops to 820, then adds 27 and drops to
                // 740; once within 80 of zero it becomes 0 after one more step.
                int deceleration = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                offset += deceleration;
                // Hitting either bound stops the fling, and targetOffset follows offset so easing
                // does not pull it back.
                if (offset + viewportWidth / 2 > maxPos) {
                    offset = maxPos - viewportWidth / 2;
                    flingVelocity = 0;
                }
                if (offset < 0) {
                    offset = 0;
                    flingVelocity = 0;
                }
                targetOffset = offset;
            } else {
                // Easing moves a tenth of the gap when it is over 10, otherwise one step: target
                // 200 from 100 moves 10, a gap of 5 moves 1.
                int delta = targetOffset - offset;
                int result;
                if (delta > 10) {
                    result = (delta) / 10;
                } else if (delta > 0) {
                    result = 1;

                } else if (delta < -10) {
                    result = (delta) / 10;

                } else if (delta < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
                offset += result;
            }
        }

        // The waveform gets the selection and scroll before being redrawn.
        waveformView.a(startPos, endPos, offset);
        waveformView.invalidate();

        startMarker.setContentDescription("Start marker " + formatTime(startPos));
        endMarker.setContentDescription("End marker " + formatTime(endPos));

        String startTimeTextLabel = formatTime(startPos);
        if (!startTimeTextLabel.equals("")) {
            String formattedStartTime = MediaUtils.formatSeconds(startTimeTextLabel);
            startTimeText.setText(formattedStartTime);
        }

        // Start marker margin: startPos 50 with offset 200 and inset 1 gives -151; with a 40-pixel
        // marker the right edge is at -111, so the marker is hidden and pinned at 0.
        int startMarkerLeft = startPos - offset - startMarkerInset;
        // A marker coming back into view is shown again through a posted runnable rather than at
        // once.
        if (startMarkerLeft + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                if (isAdded()) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startMarkerVisible = true;
                            startMarker.setAlpha(1f);
                        }
                    }, 0);
                }
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startMarkerLeft = 0;
        }

        String endTimeTextLabel = formatTime(endPos);
        if (!endTimeTextLabel.equals("")) {
            String formatedEndTime = MediaUtils.formatSeconds(endTimeTextLabel);
            endTimeText.setText(formatedEndTime);
        }

        // The end marker is placed so its right edge, minus the inset, lines up with endPos.
        int endMarkerLeft = endPos - offset - endMarker.getWidth() + endMarkerInset;
        if (endMarkerLeft + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                if (isAdded()) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            endMarkerVisible = true;
                            endMarker.setAlpha(1f);
                        }
                    }, 0);
                }

            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endMarkerLeft = 0;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both markers use the start marker's width and height for the negative right and bottom
        // margins.
        params.setMargins(startMarkerLeft, markerTopMargin, -startMarker.getWidth(), -startMarker.getHeight());
        // updateDisplay also runs on every global layout: new params would ask for another layout
        // pass, so they are set only when the marker moved (else the layout never settles).
        if (!sameMargins(startMarker, params))
        startMarker.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(endMarkerLeft, markerTopMargin, -startMarker.getWidth(), -startMarker.getHeight());
        if (!sameMargins(endMarker, params))
        endMarker.setLayoutParams(params);
    }

    /**
     * Compares all four margins; params of any other type count as different, so they get
     * replaced.
     */
    private static boolean sameMargins(View view, RelativeLayout.LayoutParams params) {
        if (!(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return false;
        }
        RelativeLayout.LayoutParams current = (RelativeLayout.LayoutParams) view.getLayoutParams();
        return current.leftMargin == params.leftMargin && current.topMargin == params.topMargin
                && current.rightMargin == params.rightMargin && current.bottomMargin == params.bottomMargin;
    }

    private void resetMarkers() {

        startPos = waveformView.b(0.0);
        endPos = waveformView.b(20.0);
    }


    /**
     * Limits a position to 0..maxPos; scroll positions from b(float) use this too, so they can go
     * past the maxPos minus half-viewport limit that setTargetOffset applies.
     */
    private int clampPosition(int pos) {
        if (pos < 0)
            pos = 0;

        if (pos > maxPos)
            pos = maxPos;
        return pos;
    }

    /**
     * Sets the goal so the start marker sits mid-view and redraws at once; scrollToStart only sets
     * the goal and leaves the move to later redraws.
     */
    private void scrollAndUpdateToStart() {
        int halfScreenSize = viewportWidth / 2;
        int firstsetOffset = startPos - halfScreenSize;
        setOffsetAndUpdate(firstsetOffset);
    }

    private void scrollToStart() {
        int halfScreenSize = viewportWidth / 2;
        int firstsetOffset = startPos - halfScreenSize;
        setTargetOffset(firstsetOffset);
    }

    private void scrollAndUpdateToEnd() {

        int halfScreenSize = viewportWidth / 2;
        int offsetGoal = endPos - halfScreenSize;
        String result = String.valueOf(offsetGoal);
        setOffsetAndUpdate(endPos - halfScreenSize);
    }

    private void scrollToEnd() {
        int halfScreenSize = viewportWidth / 2;
        int offsetGoal = endPos - halfScreenSize;
        setTargetOffset(offsetGoal);
    }

    private void setOffsetAndUpdate(int offset) {
        setTargetOffset(offset);
        updateDisplay();
    }

    /**
     * Does nothing during a drag; the upper clamp comes first, so with maxPos 1000 and a 600-pixel
     * view the goal is at most 700, and when maxPos is under half the view the lower clamp makes
     * it 0.
     */
    private void setTargetOffset(int targetOffset) {
        if (isDragging) {
            return;
        }
        this.targetOffset = targetOffset;
        if (this.targetOffset + viewportWidth / 2 > maxPos) {
            this.targetOffset = maxPos - viewportWidth / 2;
        }
        if (this.targetOffset < 0) {
            this.targetOffset = 0;
        }
    }

    /*
    Formats a waveform position as a seconds label
     */
    public String formatTime(int ms) {
        // Returns an empty string until waveformView.b() is true; callers read the empty string as
        // not ready and leave their labels alone.
        if (waveformView != null && waveformView.b()) {
            formatSeconds(waveformView.a(ms));

            return formatSeconds(waveformView.a(ms));
        } else {
            return "";
        }
    }

    private String formatSeconds(double time) {
        int seconds = (int) time;
        // Despite the name this is hundredths: 12.345 gives 34.5 plus 0.5, so 35 and "12.35", and
        // 3.05 gives "3.05" through the zero padding.
        int tenthSeconds = (int) (100 * (time - seconds) + 0.5);

        // Rounding can reach 100: 3.999 gives 99.9 plus 0.5, so 100, which carries into the
        // seconds and leaves "4.00".
        if (tenthSeconds >= 100) {
            seconds++;
            tenthSeconds -= 100;
            if (tenthSeconds < 10) {
                tenthSeconds *= 10;
            }
        }
        String ret;
        if (tenthSeconds < 10)
            ret = seconds + "." + "0" + tenthSeconds;
        else
            ret = seconds + "." + tenthSeconds;
        return ret;
    }


    /*
    ==Marker Listener==
    control for marker movement
     */
    @Override
    public void a(MarkerView marker, float mDensity) {
        // Starts a marker drag: stops playback, blocks scroll goals, and records the touch x and
        // the current selection for c(MarkerView, float).
        pausePlayback();
        isDragging = true;
        dragStartPos = mDensity;
        markerStartX = mDensity;
        markerStartPos = startPos;
        markerEndPos = endPos;
    }

    /**
     * Ends a marker drag; a start marker recentres the view on itself, while an end marker only
     * does so after endPos was capped at maxPos.
     */
    @Override
    public void b(MarkerView marker, float mDenstiy) {

        isDragging = false;
        if (marker == startMarker) {
            // if start marker slided
            scrollAndUpdateToStart();
        } else {
            if (endPos > maxPos) {
                endPos = maxPos;
                scrollAndUpdateToEnd();
            }
        }

    }

    @Override
    public void c(MarkerView marker, float mDensity) {
        // Distance is measured from the drag start, so each call sets positions from the saved
        // markerStartPos and markerEndPos.
        float delta = mDensity - dragStartPos;
        float x = markerStartX;
        if (marker == startMarker) {
            Log.i("ObBottomDialogFragment", "IF START MARKER ");
            // Dragging the start marker shifts the whole selection: from 100 and 400, a drag of 50
            // gives 150 and 450, each clamped; when start comes within one marker width of end it
            // is set to endPos minus that width.
            if (startPos + startMarker.getWidth() >= endPos) {
                startPos = clampPosition(endPos - startMarker.getWidth());
            } else {
                startPos = clampPosition((int) (markerStartPos + delta));
            }
            endPos = clampPosition((int) (markerEndPos + delta));

        } else {
            Log.i("ObBottomDialogFragment", "ELSE");
            // Dragging the end marker moves only endPos, and if it falls a marker width or more
            // below start it is put one marker width after start.
            if (endPos + endMarker.getWidth() <= startPos) {
                endPos = clampPosition(startPos + endMarker.getWidth());
            } else {

                endPos = clampPosition((int) (markerEndPos + delta));
            }
            if (endPos > maxPos) {
                endPos = maxPos;
            }
        }
        // Final guard so the selection is never reversed after clamping.
        if (endPos < startPos) {
            endPos = clampPosition(startPos + endMarker.getWidth());
        }

        updateDisplay();
    }

    /*
    == Keyboard Movement Listener==
     */
    @Override
    public void a(MarkerView marker, int velocity) {
        // Moves a marker left by velocity positions; for the start marker the end moves by the
        // amount start really moved, so start 5 with velocity 10 clamps to 0 and the end drops by
        // 5, not 10.
        markerAdjusting = true;
        Log.i("ObBottomDialogFragment", "[markerLeft] ");
        if (marker == startMarker) {
            int saveStart = startPos;
            startPos = clampPosition(startPos - velocity);
            endPos = clampPosition(endPos - (saveStart - startPos));
            scrollAndUpdateToStart();
        }
        if (marker == endMarker) {
            if (endPos == startPos) {

                startPos = clampPosition(startPos - velocity);
                Log.i("ObBottomDialogFragment", "[markerLeft] ");
                // When both markers meet, the start moves left and the end is set one marker width
                // after it without clamping.
                endPos = startPos + endMarker.getWidth();
            } else {
                endPos = clampPosition(endPos - velocity);
            }
            scrollAndUpdateToEnd();
        }
        updateDisplay();
    }

    @Override
    public void b(MarkerView marker, int velocity) {
        Log.i("ObBottomDialogFragment", "[markerRight] ");
        markerAdjusting = true;
        if (marker == startMarker) {
            int saveStart = startPos;
            // The start marker moves right and carries the end by the same distance; both are
            // capped at maxPos, which can make the selection shorter at the far end.
            startPos = startPos + velocity;
            if (startPos > maxPos)
                startPos = maxPos;
            endPos += startPos - saveStart;
            if (endPos > maxPos)
                endPos = maxPos;
            scrollAndUpdateToStart();
        }
        // The end marker alone moves right, capped at maxPos, and the view recentres on it.
        if (marker == endMarker) {
            endPos = endPos + velocity;
            if (endPos > maxPos)
                endPos = maxPos;
            scrollAndUpdateToEnd();
        }
        updateDisplay();
    }

    /*
    ==Wave form Listener==
    Listener trigged for any touch on Wave form
     */
    @Override
    public void a(float x) {

        // Begins a waveform drag: records the touch x, the scroll origin and the time, and stops
        // any fling.
        isDragging = true;
        dragStartPos = x;
        scrollStartOffset = offset;
        flingVelocity = 0;
        touchDownTime = currentTimeMillis();
    }

    @Override
    public void b(float x) {
        // Moving the finger left scrolls right: origin 300, touch started at 500, now at 450,
        // gives offset 350.
        offset = clampPosition((int) (scrollStartOffset + (dragStartPos - x)));
        updateDisplay();
    }

    @Override
    public void c() {
        isDragging = false;
        targetOffset = offset;
        // Only a release within 300 ms counts as a tap; the tapped position is the touch x plus
        // the current scroll.
        if (currentTimeMillis() - touchDownTime < 300) {
            if (isPlaying) {
                // Seek to the touched position, or pause if it is outside the play range.
                int seekMs = waveformView.c((int) (dragStartPos + offset));
                // A tap inside the current play range seeks there; a tap outside it pauses.
                if (seekMs >= playStartPos && seekMs < playEndPos) {
                    mediaPlayer.seekTo(seekMs);
                } else {
                    pausePlayback();
                }
            } else {
                // Start play from the point the user touched.
                startPlayback((int) (dragStartPos + offset));
            }
        }
    }

    @Override
    public void c(float velocity) {
        isDragging = false;
        targetOffset = offset;
        // The fling speed is stored negated, so a positive velocity lowers offset as updateDisplay
        // applies it.
        flingVelocity = (int) (-velocity);
        updateDisplay();
    }

    @Override
    public void d() {
        // track the waveform's measured width and refresh while scrolling or playing
        viewportWidth = waveformView.getMeasuredWidth();
        // A pending scroll is held back while markerAdjusting is set, but playback and flinging
        // still refresh the view.
        if ((targetOffset != offset) && !markerAdjusting) {
            updateDisplay();
        } else if (isPlaying) {
            updateDisplay();
        } else if (flingVelocity != 0) {
            updateDisplay();
        }

    }

    /**
     * After waveformView.d() the fragment re-reads start, end, max and offset from the waveform
     * and makes the scroll goal equal to the new offset, so easing does not move the view
     * afterwards.
     */
    @Override
    public void e() {
        waveformView.d();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.g();
        offset = waveformView.getOffset();
        targetOffset = offset;
        updateDisplay();
    }

    /**
     * Same as e() but after waveformView.f(), keeping the fragment's positions in the waveform's
     * current units.
     */
    @Override
    public void f() {
        waveformView.f();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.g();
        offset = waveformView.getOffset();
        targetOffset = offset;
        updateDisplay();
    }

    /**
     * Milliseconds from the monotonic nanoTime clock, not wall time; only differences between two
     * calls are meaningful, as in the 100 ms and 300 ms checks.
     */
    private long currentTimeMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Runs the save off the main thread: the dialog is shown before and dismissed after, and the
     * result is handled on the main thread.
     */
    class SaveRingtoneTask extends AsyncTask<Void, Integer, String> {


        protected void onPreExecute() {
            super.onPreExecute();
            saveProgressDialog.show();
        }

        /**
         * Returns the output path, or an empty string when writing failed.
         */
        protected String doInBackground(Void... voids) {
            return saveInSelectedFormat();

        }

        protected void onPostExecute(String mOutputFormatedValue) {
            super.onPostExecute(mOutputFormatedValue);
            saveProgressDialog.dismiss();
            // Nothing happens for an empty path or a missing listener; a duration of 0 gives a
            // toast and keeps the dialog open for a longer selection.
            if (mOutputFormatedValue != null && mOutputFormatedValue.length() > 0) {
                Log.i("ObBottomDialogFragment", "onPostExecute()" + mOutputFormatedValue);
                if (listener != null) {
                    // Delivers the path, the rounded duration in seconds and the title from the
                    // arguments, then closes the dialog.
                    if (trimDuration == 0) {
                        Toast.makeText(activity, R.string.obaudiopicker_err_audio_0_sec, Toast.LENGTH_LONG).show();

                    } else {
                        listener.onFileReady(mOutputFormatedValue, trimDuration, title);
                        dismissAllowingStateLoss();
                    }
                }

            }

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }
    }

}
