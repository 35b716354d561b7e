/*
 * Runs a bottom-sheet audio dialog with two modes, chosen by the FILE_URI argument: it records
 * from the microphone and passes the result to a trimmer dialog, or it decodes an existing file on
 * a background thread and shows it as a scrollable waveform with start and end markers for preview
 * and trimming. The selection and scroll state lives in pixel fields at the current zoom:
 * startPos, endPos, maxPos, offset and offsetGoal. Touch, marker, zoom and time-editor callbacks
 * change these fields, and updateDisplay is the one place that turns them into view positions and
 * labels. Saving runs in an AsyncTask that writes the selected frames and sends the path to the
 * host activity. onDismiss stops the load thread, the player and any active recorder.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.talrono.audiopicker.ui.view.MarkerView;
import com.talrono.audiopicker.ui.view.RecordWaveformView;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import androidx.appcompat.app.AlertDialog;

/**
 * Implements several callback interfaces so the waveform, the marker views, the decoder, the
 * recorder and the child dialogs all call back into this one object, which holds every piece of
 * editor state in its own fields.
 */
public class RecordAudioDialog extends BaseBottomSheetDialogFragment implements MediaRecorder.OnInfoListener, View.OnClickListener, FileOperationListener, ToggleListener, SoundFile.SoundFileProgressListener, MarkerView.MarkerListener, RecordWaveformView.RecordWaveformListener {

    private View mainContent;
    private RecordWaveformView waveformView;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private ImageView playButton;
    private TextView runningText;
    /**
     * Set by the nudge callbacks onMarkerLeft and onMarkerRight and cleared when a marker gains or
     * loses focus; while it is set, onWaveformMeasured does not redraw just because offset and
     * offsetGoal differ.
     */
    private boolean markerAdjusted;
    /**
     * Measured width of the waveform view in pixels, assigned in onWaveformMeasured. It stays zero
     * until then, so early centering math (pos - waveformWidth / 2) centers nothing.
     */
    private int waveformWidth;
    /**
     * Last valid pixel position of the waveform at the current zoom. clampPosition uses it as the
     * upper bound for markers and scroll. It is zeroed in loadGui and set once the sound file
     * reaches the waveform or the zoom changes.
     */
    private int maxPos;
    /**
     * Selection bounds in waveform pixels at the current zoom, not in time; they become seconds,
     * frames or milliseconds only where they are used, and zoomIn and zoomOut read them back from
     * the view.
     */
    private int startPos;
    private int endPos;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * offset is the waveform pixel drawn at the left edge of the view; offsetGoal is the target
     * that updateDisplay eases offset toward a step at a time when no fling is running.
     */
    private int offset;
    private int offsetGoal;
    /**
     * Signed scroll speed left by a fling; each updateDisplay call moves offset by one thirtieth
     * of it and reduces its size by 80 until it reaches zero.
     */
    private int flingVelocity;
    /**
     * Millisecond bounds of the current preview; updateDisplay stops playback once the player
     * position reaches playEndOffset, and a tap only seeks if it lands inside these bounds.
     */
    private int playStartOffset;
    private int playEndOffset;
    private Handler handler;
    private boolean playing;
    private AudioPlayer player;
    /**
     * True from a touch-down on the waveform or a marker until its release; while set,
     * setOffsetGoalNoUpdate ignores requests and updateDisplay skips fling and easing, so the
     * finger alone moves the view.
     */
    private boolean touching;
    /**
     * Touch state captured at touch-down; moves are applied relative to these saved values rather
     * than added up event by event, so rounding errors do not build up during a drag.
     */
    private float touchDownX;
    private float touchInitialX;
    private int offsetAtTouch;
    private int touchInitialStartPos;
    private int touchInitialEndPos;
    private long touchDownTime;
    /**
     * Screen density and pixel sizes derived from it in loadGui; the marker sizes are dp values
     * converted once, not on every layout.
     */
    private float density;
    private int markerInset;
    private int endMarkerOffset;
    private int markerTopMargin;
    private int markerGap;
    private String title;
    private String fileTitle;
    /**
     * Whole seconds of the last saved span, rounded in the save helpers; a value of 0 makes
     * saveFinished show a toast instead of delivering the file.
     */
    private int trimDuration = 0;

    private String fileUri;
    private String fileTime;

    /**
     * Length of the opened file in milliseconds, parsed from the FILE_TIME argument; it is passed
     * to the time editor as END_DURATION.
     */
    private long fileDuration;
    private SoundFile soundFile;
    private File sourceFile;
    private ProgressBar progressBar;
    private TextView errorMessage;

    private Thread loadThread;
    private Thread saveThread;
    private ProgressDialog savingDialog;
    /**
     * Set when decoding or saving starts and cleared in onDismiss. onLoadProgress returns it to
     * the decoder, and the load thread reads it before it posts finishOpeningSoundFile.
     */
    private boolean loading;
    /**
     * Time of the last progress redraw in currentTimeMillis units; onLoadProgress redraws only
     * when more than 100 ms have passed since then.
     */
    private long lastProgressUpdate;
    /**
     * Receives every onToggled call this dialog gets; it may stay null, and then the toggle is
     * dropped.
     */
    ToggleListener listener;
    private ImageView trimButton;
    protected TextView titleText;

    //Record Audio
    private MediaRecorder recorder;
    private Chronometer timer;
    private String recordOutputPath;
    private String recordFolder;
    /**
     * Full path of the recording in progress; startRecording sets it and stopRecording hands it to
     * the trimmer.
     */
    private String recordPath = null;

    private ImageView cancelButton;
    private ImageView recordPlayButton;
    private ImageView backButton;
    private ImageView playAnimButton;
    /**
     * True when FILE_URI is "record"; getOutputFilePath then always saves as ".amr" and ignores
     * the configured format.
     */
    private boolean recordMode;
    private View recordingLayout;
    Animation anim;
    /**
     * Set only when startRecording fails. It makes dismissAllowingStateLoss show the warning
     * dialog instead of stopping the recorder, and it keeps stopRecordingIfActive away from the
     * recorder.
     */
    private boolean recordError = false;
    /**
     * Host activity as a result target. It is assigned in onAttach only when the activity
     * implements FileOperationListener; if it stays null, saveFinished delivers nothing.
     */
    private FileOperationListener resultListener;


    /**
     * Connects the host activity as the result receiver. If the activity does not implement the
     * listener, the user sees a toast and the dialog keeps running with no result target.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {

            if (baseActivity != null) {
                if (baseActivity instanceof FileOperationListener) {
                    resultListener = (FileOperationListener) baseActivity;
                } else {
                    Toast.makeText(context, " must implement ObAudioPickerListener", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("BottomDialogRecordFrag", "baseActivity is null");
            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets the receiver for forwarded toggle events; calling it again replaces the earlier one.
     */
    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Stops and releases a running recorder on dismissal unless recording failed, in which case
     * the warning dialog is shown instead. stopRecordingIfActive, called from onDismiss, uses the
     * same null check and also nulls the field, and stopRecording nulls it too, so stop is never
     * called twice on one recorder.
     */
    @Override
    public void dismissAllowingStateLoss() {

        super.dismissAllowingStateLoss();
        Log.i("BottomDialogRecordFrag", " *************dismissAllowingStateLoss: *************");
        if (recorder != null && recordError == false) {

            recorder.stop();
            recorder.release();
            recorder = null;
        } else if (recordError == true) {
            showRecordErrorDialog();
            Log.i("BottomDialogRecordFrag", "dismissAllowingStateLoss: FROM ERROR");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.e("BottomDialogRecordFrag", "***********onCancel:************* ");
        super.onCancel(dialog);
    }

    /**
     * File name only, without folder, of the current recording; openRecordedTrimmer passes it as
     * the trimmer's title.
     */
    String recordFileName;

    /**
     * Builds the sheet, binds the views, resets editor state and then picks a mode from the
     * arguments: recording shows the record controls, and file mode starts decoding and then sets
     * up the editor.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        View rootView = View.inflate(getContext(), R.layout.obaudiopicker_layout_trim_music, null);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);

        try {
            // Reaches the sheet's private behavior field by reflection to make it non-hideable, so
            // it cannot be swiped away mid-recording; if the field is missing or inaccessible, the
            // error is only printed and the sheet stays hideable.
            Field behaviorF = dialog.getClass().getDeclaredField("behavior");
            behaviorF.setAccessible(true);
            BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorF.get(dialog);
            behavior.setHideable(false);


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        // Handles the back key on key-down only and consumes it. If a recording is running, it
        // asks first; otherwise it dismisses. In file mode recordStopped keeps its initial true,
        // so back simply closes the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.i("BottomDialogRecordFrag", "onKey:KEYCODE_BACK ");
                        if (!recordStopped) {
                            confirmStopRecording();
                            return true;
                        } else {
                            dismissAllowingStateLoss(); // dismiss dialog
                            return true;
                        }
                    }
                }
                return false;
            }
        });


        // Clears the player, threads and sound file before any load starts, so the callbacks below
        // see a known empty state.
        player = null;
        playing = false;
        progressBar = null;
        loadThread = null;
        saveThread = null;
        soundFile = null;
        markerAdjusted = false;
        // Created on the thread running onCreateDialog, the main thread, so work posted to it
        // (finishOpeningSoundFile, error toasts, delayed redraws) runs where views can be touched.
        handler = new Handler();

        mainContent = rootView.findViewById(R.id.layMainContent);
        waveformView = (RecordWaveformView) rootView.findViewById(R.id.Recordwaveform);
        waveformView.setVisibility(View.VISIBLE);
        trimButton = (ImageView) rootView.findViewById(R.id.AdjustmentEndStart);
        trimButton.setOnClickListener(this);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleText = (TextView) rootView.findViewById(R.id.textTitle);
        errorMessage = (TextView) rootView.findViewById(R.id.errorMsg);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        playButton = (ImageView) rootView.findViewById(R.id.play);
        playButton.setOnClickListener(this);

        startMarker = (MarkerView) rootView.findViewById(R.id.startmarker);
        endMarker = (MarkerView) rootView.findViewById(R.id.endmarker);
        startText = (TextView) rootView.findViewById(R.id.StartText);
        endText = (TextView) rootView.findViewById(R.id.EndText);
        runningText = (TextView) rootView.findViewById(R.id.RunningText);
        cancelButton = (ImageView) rootView.findViewById(R.id.btnCancel);
        recordPlayButton = (ImageView) rootView.findViewById(R.id.btnPlay);
        playAnimButton = (ImageView) rootView.findViewById(R.id.btnplayAnim);

        timer = (Chronometer) rootView.findViewById(R.id.chronometerTimer);
        // Zeroes the chronometer display; startRecording sets the base again when capture actually
        // begins.
        timer.setBase(SystemClock.elapsedRealtime());
        recordingLayout = rootView.findViewById(R.id.layoutRecording);
        ((Button) rootView.findViewById(R.id.btnAddmusic)).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        recordPlayButton.setOnClickListener(this);
        // Saving dialog shown by SaveAudioTask; it cannot be cancelled, and onSaveProgress updates
        // its message and progress.
        savingDialog = new ProgressDialog(baseActivity);
        savingDialog.setIndeterminate(true);
        savingDialog.setCancelable(false);


        savingDialog.setTitle("Saving..");
        savingDialog.setMax(100);

        // Without arguments, title, fileUri and fileTime stay null. A non-empty configured suffix
        // overrides FILE_TITLE as the save name (title), while fileTitle always keeps FILE_TITLE
        // for the header and the result callback.
        if (getArguments() != null) {

            title = (PickerConfig.getInstance().getSuffix() != null && PickerConfig.getInstance().getSuffix().length() > 0) ? PickerConfig.getInstance().getSuffix() : getArguments().getString("FILE_TITLE");
            fileUri = getArguments().getString("FILE_URI");
            fileTime = getArguments().getString("FILE_TIME");

            Log.i("BottomDialogRecordFrag", "getArguments()" + fileTime);
            Log.i("BottomDialogRecordFrag", "setupDialog()" + fileUri);
            Log.i("BottomDialogRecordFrag", "[onCreateDialog] " + title);
            fileTitle = getArguments().getString("FILE_TITLE");
            titleText.setText(fileTitle);
        }

        // The arguments must supply FILE_URI, since it is compared directly; the literal "record"
        // selects recording mode, and any other value is treated as a file location.
        if (fileUri.equals("record")) {

            recordMode = true;
            Log.i("BottomDialogRecordFrag", "[onCreateDialog] ");
            errorMessage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            //visible layout
            recordingLayout.setVisibility(View.VISIBLE);
            setupRecordControls();
        } else {

            recordMode = false;

            // The file length comes from the caller's formatted FILE_TIME string rather than from
            // the decoded audio.
            fileDuration = MediaUtils.parseTimeToMillis(fileTime);
            Log.i("BottomDialogRecordFrag", "[onCreateDialog] TIME:" + fileDuration);
            errorMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            recordingLayout.setVisibility(View.GONE);
            //visible layout
            loadFromFile3(fileUri);
            // Runs right after the load thread starts, so listeners and density-based sizes are
            // ready while decoding continues; the waveform gets the audio later in
            // finishOpeningSoundFile.
            loadGui();
        }

        return dialog;

    }

    /**
     * Wires the cancel and record buttons for recording mode and clears the output paths from any
     * earlier session.
     */
    private void setupRecordControls() {

        Log.i("BottomDialogRecordFrag", "[recordAudio] ");
        sourceFile = null;
        recordOutputPath = null;
        recordFolder = null;


        Log.i("BottomDialogRecordFrag", "[recordFile] ok");
        // Replaces the listener set in onCreateDialog. While a recording runs, cancel asks for
        // confirmation; after it stops, cancel closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("BottomDialogRecordFrag", "[onClick] Cancel");
                Log.i("BottomDialogRecordFrag", "onClick: isRecordStart: " + recordStopped);
                if (!recordStopped) {

                    confirmStopRecording();
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });

        // One button toggles recording: the first tap starts it (if storage permissions are held),
        // the next tap stops it and opens the trimmer.
        recordPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are accepted only while clickEnabled is true; it is cleared when recording
                // starts.
                if (clickEnabled == true) {

                    if (recordStopped == true) {
                        // Both storage permissions must already be granted; without them the tap
                        // changes nothing, because no request is made here.
                        if (MediaUtils.hasPermissions(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            anim = AnimationUtils.loadAnimation(baseActivity, R.anim.obaudiopicker_rec_animation);

                            if (anim != null) {
                                playAnimButton.startAnimation(anim);
                            }
                            clickEnabled = false;
                            recordPlayButton.setImageResource(R.drawable.obaudiopicker_ic_record_stop);
                            recordStopped = false;
                            startRecording();

                        }
                    } else {

                        stopRecording();
                    }
                }
                // Runs after every tap, handled or not, and turns taps back on one second later,
                // so a second tap within that second is ignored. For example, start then stop
                // inside one second needs a third tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;

                    }
                }, 1000);
            }
        });
    }

    /**
     * recordStopped means no recording is running and starts as true; clickEnabled is the
     * one-second tap guard for the record button.
     */
    boolean recordStopped = true;
    boolean clickEnabled = true;

    /**
     * Stop dismisses the sheet, and dismissAllowingStateLoss then stops and releases the recorder;
     * No leaves the recording running with its timer untouched.
     */
    private void confirmStopRecording() {


        new AlertDialog.Builder(baseActivity, R.style.AlertDialogStyle)
                .setTitle(R.string.obaudiopicker_err_rec_confirm)
                .setCancelable(false)
                .setMessage(R.string.obaudiopicker_err_rec_msg_confirm)
                .setPositiveButton("Stop", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.i("BottomDialogRecordFrag", "onClick: Yes!!");

                        dismissAllowingStateLoss(); // dismiss dialog
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (recorder != null) {
                            Log.i("BottomDialogRecordFrag", "onClick: resume");


                        }
                    }
                }).show();


    }


    /**
     * Shown from dismissAllowingStateLoss when recordError is set; its OK button only logs, and
     * the alert closes itself.
     */
    private void showRecordErrorDialog() {
        new AlertDialog.Builder(baseActivity, R.style.AlertDialogStyle)
                .setTitle(R.string.obaudiopicker_err_warning_rec_title)
                .setCancelable(false)
                .setMessage(R.string.obaudiopicker_err_warning_rec_msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.i("BottomDialogRecordFrag", "onClick: Yes!!");
                    }
                }).show();


    }


    /* Starts recording from the microphone into the "Record" folder. */
    private void startRecording() {
        // Any earlier recorder is released first, so only one MediaRecorder is ever held. The
        // source, format, output file and encoder are set before prepare and start, which is the
        // order MediaRecorder requires.
        try {
            if (recorder != null) {
                recorder.release();
            }
            recorder = new MediaRecorder();


            recorder.setOnInfoListener(this);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);


            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            File sampleDir = Environment.getExternalStorageDirectory();

            // Uses the configured download path plus "Record" when one is set, otherwise the
            // external storage root plus "Record", and creates the folder if needed.
            File recordDir = new File((PickerConfig.getInstance().getDownloadPath() != null && PickerConfig.getInstance().getDownloadPath().length() > 0) ? (PickerConfig.getInstance().getDownloadPath() + File.separator + "Record") : (sampleDir.getAbsolutePath() + File.separator + "Record"));

            if (!recordDir.exists()) {
                Log.i("BottomDialogRecordFrag", "[startRecording] ");
                recordDir.mkdirs();

            }
            // Names the file from the current wall-clock time, for example Recording_<millis>.amr,
            // so two recordings started in different milliseconds get different names.
            recordFileName = "Recording_" + String.valueOf(System.currentTimeMillis() + ".amr");
            recordPath = recordDir.getAbsolutePath() + File.separator + recordFileName;
            Log.d("filename", recordPath);
            recorder.setOutputFile(recordPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            // An IOException from prepare or start is rethrown so the outer handler runs the same
            // release-and-flag path as every other failure.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            // The chronometer base is reset only after start succeeds, so its elapsed time matches
            // the recorded span that stopRecording measures.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();


        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("BottomDialogRecordFrag", "---------------------startRecording: -----------------");
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // The flag is set before dismissing so dismissAllowingStateLoss shows the warning
            // dialog rather than calling stop on a recorder that was already released.
            recordError = true;
            dismissAllowingStateLoss();
        }
    }


    /**
     * Stops capture, measures how long it ran, closes this sheet and opens the trimmer on the new
     * file.
     */
    private void stopRecording() {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stopped right after start; that is caught here so the recorder is still
            // dropped and the hand-off still runs.
            try {
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            recorder = null;
            timer.stop();

            Log.i("BottomDialogRecordFrag", "[stopRecording] " + timer.getBase());
            Log.i("BottomDialogRecordFrag", "[stopRecording] " + SystemClock.elapsedRealtime());
            // Elapsed time is now minus the base set when recording started; for example, base
            // 10,000 and now 17,250 give 7,250 ms.
            long timeInMill = SystemClock.elapsedRealtime() - timer.getBase();

            Log.i("BottomDialogRecordFrag", "[stopRecording] " + recordPath + "-> Time:" + timeInMill);

            // The recorder is already null here, so the dismissal does not stop it a second time;
            // the trimmer is opened from the activity after this sheet is gone.
            dismissAllowingStateLoss();
            showLoading();

            openRecordedTrimmer(recordPath, recordFileName, timeInMill);
        } catch (IllegalStateException e) {
            hideLoading();
            Log.e("BottomDialogRecordFrag", "-------------------------stopRecording:--------------- ");
            e.printStackTrace();
        }
    }

    /* Opens the trimmer dialog for the freshly recorded file. */
    private void openRecordedTrimmer(String url, String title, long timeInMill) {

        try {
            String formatedTime = MediaUtils.formatDurationMillis(timeInMill);

            // The trimmer gets the path, the file name as title, the formatted and raw durations
            // and flags for a downloaded file with trimming enabled from a recording; this dialog
            // is its result listener.
            AudioPickerPlayDialog dialogFragment = new AudioPickerPlayDialog();
            try {
                // The trimmer opens only while the activity is alive; loading is hidden on every
                // exit path, including both failure handlers.
                if (MediaUtils.isContextAlive(getActivity())) {
                    hideLoading();
                    Bundle b = new Bundle();
                    b.putString("FILE_URI", url);
                    b.putString("FILE_TITLE", title);
                    b.putBoolean("FILE_IS_DOWNLOAD", true);
                    b.putBoolean("TRIMMER_ENABLE", true);
                    b.putBoolean("RECORD_AUDIO_ADD", true);
                    b.putString("FILE_TIME", formatedTime);
                    b.putLong("RECORD_AUDIO_TIME", timeInMill);
                    dialogFragment.setResultListener(RecordAudioDialog.this);
                    dialogFragment.setArguments(b);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), dialogFragment.getTag());
                } else {
                    Log.e("BottomDialogRecordFrag", "not found() not open");
                }
            } catch (Throwable e) {
                hideLoading();
                Log.e("BottomDialogRecordFrag", " Audio Picker Couldn't start editor (music)");
            }


        } catch (Throwable e) {
            hideLoading();
            e.printStackTrace();
        }
    }


    /**
     * Prepares the editor once the dialog exists: it converts dp sizes, sets the play icon,
     * registers listeners and makes both markers visible and focusable. It returns early if the
     * host activity is gone or the fragment is detached.
     */
    private void loadGui() {

        final Activity activity = baseActivity;
        if (activity == null || !isAdded()) {
            return;
        }

        // Converts dp sizes with the screen density; for example, density 2.0 gives markerInset 2,
        // endMarkerOffset 36, markerTopMargin 50 and markerGap 20 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        markerInset = (int) (1.0f * density);
        endMarkerOffset = (int) (18.0f * density);
        markerTopMargin = (int) (25.0f * density);
        markerGap = (int) (10.0f * density);
        updatePlayButtonIcon();

        waveformView.setListener(this);

        maxPos = 0;

        // Decodes again only when a sound file exists but the waveform has not been given it yet.
        if (soundFile != null && !waveformView.hasSoundFile()) {
            if (fileUri != null && fileUri.length() > 0)
                loadFromFile3(fileUri);
        }

        startMarker.setListener(this);
        startMarker.setAlpha(1.0f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker.setListener(this);
        endMarker.setAlpha(1.0f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        try {
            // Each layout pass of the end marker runs updateDisplay, so marker positions and
            // labels follow any change in view size.
            endMarker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateDisplay();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("BottomDialogRecordFrag", "[loadGui] " + e.getLocalizedMessage());
        }

    }

    /**
     * Dispatches the buttons that share this listener; cancel and record are handled by their own
     * listeners set in setupRecordControls.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Stops preview, reads the current marker labels back as milliseconds and opens the time
        // editor with them and the full file length, with this dialog as its callback.
        if (id == R.id.AdjustmentEndStart) {
            stopPlayback();

            BottomEditTimeFragment bottomtimeFragmet = new BottomEditTimeFragment();

            String formatedStart = startText.getText().toString();
            String formatedEnd = endText.getText().toString();


            Log.i("BottomDialogRecordFrag", "[onClick]starttime:" + formatedStart);

            Log.i("BottomDialogRecordFrag", "[onClick]endtime: " + formatedEnd);
            // The times come from the label text that updateDisplay wrote, so they carry only the
            // precision shown on screen.
            long startMillSecond = MediaUtils.parseTimeToMillis(formatedStart);
            Log.i("BottomDialogRecordFrag", "[onClick]startMillSecond:" + startMillSecond);

            long endMillSecond = MediaUtils.parseTimeToMillis(formatedEnd);

            Log.i("BottomDialogRecordFrag", "[onClick]endMillSecond: " + endMillSecond);
            Log.i("BottomDialogRecordFrag", "Passing Time:" + fileDuration);

            if (MediaUtils.isContextAlive(getActivity()) && isAdded()) {

                Bundle b = new Bundle();
                b.putLong("START_TIME", startMillSecond);
                b.putLong("END_TIME", endMillSecond);
                b.putLong("END_DURATION", fileDuration);
                bottomtimeFragmet.setArguments(b);
                bottomtimeFragmet.setCallback(this);
                bottomtimeFragmet.show(getActivity().getSupportFragmentManager(), bottomtimeFragmet.getTag());
            }

        } else if (id == R.id.play) {
            // Plays from the start marker; if playback is already running, startPlayback stops it
            // instead.
            startPlayback(startPos);
        } else if (id == R.id.btnAddmusic) {
            startSaveTask();
        } else if (id == R.id.back) {
            // Dismisses first and then stops preview; onDismiss also releases the player.
            Log.i("BottomDialogRecordFrag", "Click on Back");
            dismissAllowingStateLoss();
            stopPlayback();
        }


    }


    /* Loads the audio file from local storage on a background thread. */
    private void loadFromFile3(String fileUri) {
        Log.i("BottomDialogRecordFrag", "loadFromFile() ");
        final Activity activity = baseActivity;
        if (activity == null || !isAdded()) {
            Log.e("BottomDialogRecordFrag", "loadFromFile activity is null");
            return;
        }

        // The URI is turned into a local file; a null result or a missing file goes to the else
        // branch, which shows a toast and closes the dialog.
        sourceFile = MediaUtils.toFile(fileUri);

        Log.i("BottomDialogRecordFrag", "loadFromFile() file name:" + fileUri + " file: " + sourceFile);
        if (sourceFile != null && sourceFile.exists()) {
            // Starts the progress throttle clock and marks loading, so onLoadProgress returns true
            // while decoding runs.
            lastProgressUpdate = currentTimeMillis();

            loading = true;
            errorMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);


            final RecordAudioDialog self = RecordAudioDialog.this;
            loadThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Log.i("BottomDialogRecordFrag", "[run] ");
                        // Decodes on this worker thread with the dialog as progress listener, so
                        // onLoadProgress is called from here and posts its view changes to the UI
                        // thread.
                        soundFile = SoundFile.create(sourceFile.getAbsolutePath(), self);
                        if (soundFile != null) {

                            Log.i("BottomDialogRecordFrag", "[run] ");
                            // The player is built from the decoded file before the editor is
                            // shown, so the play button works as soon as it appears.
                            player = new AudioPlayer(soundFile);
                            showMainLayout();
                            // loading is false only if onDismiss ran during decoding; the waveform
                            // setup is then skipped.
                            if (loading) {
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        finishOpeningSoundFile();
                                    }
                                };
                                // finishOpeningSoundFile touches views, so it goes through the
                                // main-thread handler rather than running on the worker.
                                handler.post(runnable);
                            } else {
                                Log.i("BottomDialogRecordFrag", "[run] + else " + loading);
                            }
                        } else {
                            Log.e("BottomDialogRecordFrag", "run: mSoundFile is null");
                            // Builds the message from the file extension; for example, "Song.MP3"
                            // splits to ["song","mp3"] and names type mp3, while "song" has no dot
                            // and gets the missing-extension message.
                            String[] splits = sourceFile.getName().toLowerCase().split("\\.");
                            final String message;
                            if (splits.length < 2) {
                                message = "Sorry, we can't edit a file if it doesn't have an extension like .mp3 or .wav";
                            } else {
                                message = "Sorry, we are not yet able to edit files of type " + splits[splits.length - 1];
                            }
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    final Activity activity = baseActivity;
                                    if (activity != null && isAdded()) {
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    }
                                    dismissAllowingStateLoss();
                                }
                            };
                            handler.post(runnable);
                            return;
                        }
                    } catch (Throwable e) {
                        Log.i("BottomDialogRecordFrag", "[run] Throwable " + e.getLocalizedMessage());
                        Log.i("BottomDialogRecordFrag", "[run] Throwable " + e.getMessage());
                        e.printStackTrace();

                        // Any error while decoding shows the read-failure toast and closes the
                        // dialog on the main thread.
                        Runnable runnable = new Runnable() {
                            public void run() {
                                Log.i("BottomDialogRecordFrag", "[run] ");
                                final Activity activity = baseActivity;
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
            loadThread.start();
            Log.i("BottomDialogRecordFrag", "[loadFromFile] + Loading Process" + loading);

        } else {

            // Missing source file: clears the progress views and loading flag and closes the
            // dialog at once.
            Toast.makeText(baseActivity, "This file is not exists, please select another file", Toast.LENGTH_SHORT).show();
            Log.e("BottomDialogRecordFrag", fileUri + " is not exists");
            loading = false;
            progressBar.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            dismissAllowingStateLoss();
        }

    }


    /**
     * Called from the load thread, so the view changes are posted to the UI thread; it hides the
     * recording controls and progress and shows the editor.
     */
    private void showMainLayout() {
        Log.i("BottomDialogRecordFrag", "[setVisibleMainLayout] in");
        try {
            final Activity activity = baseActivity;
            if (activity == null || !isAdded()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordingLayout.setVisibility(View.GONE);
                    mainContent.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.GONE);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread after decoding: it gives the waveform the audio and density, reads
     * its length, resets touch and scroll state and puts the markers at 0 and 20 seconds. For a
     * 12-second file the 20-second end lies past maxPos and is pulled back to the last pixel.
     */
    private void finishOpeningSoundFile() {
        Log.i("BottomDialogRecordFrag", "[finishOpeningSoundFile] ");
        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(density);
        maxPos = waveformView.getMaxPos();
        touching = false;
        offset = 0;
        offsetGoal = 0;
        flingVelocity = 0;
        Log.i("BottomDialogRecordFrag", "[finishOpeningSoundFile] before");
        resetMarkersToDefault();
        Log.i("BottomDialogRecordFrag", "[finishOpeningSoundFile] after");
        if (endPos > maxPos) {
            endPos = maxPos;
        }
    }

    /**
     * The icon follows the playing flag, so every change to that flag is followed by a call here.
     */
    private void updatePlayButtonIcon() {
        if (playing) {
            playButton.setImageResource(R.drawable.obaudiopicker_ic_pause);
        } else {
            playButton.setImageResource(R.drawable.obaudiopicker_ic_play);
        }
    }

    /* Saves the trimmed file to local storage in the background. */
    private void startSaveTask() {
        // Marks work in progress, stops any preview so the file is not played while being written,
        // and starts the background save.
        loading = true;
        if (playing) {
            stopPlayback();
        }
        new SaveAudioTask().execute();
    }


    /**
     * Receives new start and end times in milliseconds, moves the markers there and refreshes the
     * labels and display.
     */
    @Override
    public void onProgress(long startTime, long endTime) {

        Log.i("BottomDialogRecordFrag", "[OnUpdateResult] Start Time: " + startTime + " End Time:" + endTime);


        try {
            // Times are cut down to whole seconds before the pixel conversion; for example, 12,750
            // ms places the marker at 12 s, and updateDisplay, called right after, writes the
            // label again from that pixel position.
            long sec = TimeUnit.MILLISECONDS.toSeconds(startTime);
            Log.i("BottomDialogRecordFrag", "[OnUpdateResult] Second:" + sec);
            startPos = waveformView.secondsToPixels(sec);
            Log.i("BottomDialogRecordFrag", "OnUpdateResult() start POS : " + startPos);
            String startTxt = formatPosition(startPos);
            // An empty string means the waveform is not ready, so the label is left alone.
            if (!startTxt.equals("")) {

                String formated = MediaUtils.formatDurationMillis(startTime);

                Log.i("BottomDialogRecordFrag", "[OnUpdateResult] Start Time: " + formated);
                startText.setText(formated);
            }
            updateDisplay();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The end time is handled in its own try, so a failure on the start side does not block
        // the end marker update.
        try {
            long sec_end = TimeUnit.MILLISECONDS.toSeconds(endTime);
            Log.i("BottomDialogRecordFrag", "[OnUpdateResult] " + endTime);
            endPos = waveformView.secondsToPixels(sec_end);
            Log.i("BottomDialogRecordFrag", "OnUpdateResult() end POS : " + endPos);
            String endTxt = formatPosition(endPos);

            Log.i("BottomDialogRecordFrag", "OnUpdateResult() format time end:" + endTxt);

            if (!endTxt.equals("")) {
                String formatedEnd = MediaUtils.formatDurationMillis(endTime);
                Log.i("BottomDialogRecordFrag", "OnUpdateResult(): end text format:" + formatedEnd);
                endText.setText(formatedEnd);
            }
            updateDisplay();

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Shows the saving dialog on the UI thread, writes the trimmed audio on a worker thread and
     * delivers the resulting path back on the UI thread.
     */
    class SaveAudioTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            savingDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return saveInBackground(params);
        }

        /**
         * All file writing happens here, off the UI thread, through getOutputFilePath, which also
         * sets trimDuration.
         */
        protected String saveInBackground(Void... arg0) {

            return getOutputFilePath();
        }

        @Override
        protected void onPostExecute(String result) {
            saveFinished(result);
        }

        /**
         * Closes the saving dialog. A null or empty path (failed write or no free name) delivers
         * nothing. A span that rounds to 0 seconds shows a toast; otherwise the host gets the
         * path, duration and title and the sheet closes.
         */
        protected void saveFinished(String result) {
            super.onPostExecute(result);
            savingDialog.dismiss();


            if (result != null && result.length() > 0) {
                Log.i("BottomDialogRecordFrag", "onPostExecute()" + result);
                if (resultListener != null) {

                    // For example, a selection 0.4 s long rounds to (int)(0.4 + 0.5) = 0 and is
                    // refused here.
                    if (trimDuration == 0) {
                        Toast.makeText(baseActivity, R.string.obaudiopicker_err_audio_0_sec, Toast.LENGTH_LONG).show();
                    } else {
                        Log.i("BottomDialogRecordFrag", "onPostExecute: Comppleted saving....");
                        resultListener.onFileReady(result, trimDuration, fileTitle);
                        dismissAllowingStateLoss();
                    }
                }
            }
        }

        /**
         * Progress updates from the task go straight to the AsyncTask default handler.
         */
        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }

    @Override
    public boolean onLoadProgress(double fractionComplete) {
        long now = currentTimeMillis();
        if (now - lastProgressUpdate > 100) {
            final int progress = (int) (progressBar.getMax() * fractionComplete);
            String progressString = "Please wait..";
            // Bands: up to 20 and 21 to 50 keep the wait text, up to 70 says processing, up to 99
            // says near complete, and above that says done.
            if (progress <= 20) {
                progressString = "Please wait.. ";
            } else if (progress <= 50) {

            } else if (progress <= 70) {

                progressString = "We are processing your file";
            } else if (progress <= 99) {
                progressString = "Near to complete";
            } else {
                progressString = "Processing done";
            }

            final Activity activity = baseActivity;
            if (activity != null && isAdded()) {
                final String text = progressString;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorMessage.setText(progress + "%" + "\n" + text);
                    }
                });
            }

            // The bar is updated by a post to its own queue, so the set runs on the UI thread.
            progressBar.post(new Runnable() {
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
            lastProgressUpdate = now;
        }
        // Returns the loading flag, which onDismiss clears.
        return loading;
    }

    @Override
    public boolean onSaveProgress(double fractionComplete) {
        Log.i("BottomDialogRecordFrag", "[reportProgressSave] ");
        final int progress = (int) fractionComplete;
        final Activity activity = baseActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (savingDialog != null) {
                        if (progress < 100) {
                            savingDialog.setMessage("Saving.. " + progress + "%");
                            savingDialog.setProgress(progress);

                        }
                    } else {
                        Log.i("BottomDialogRecordFrag", "ReportProgressSave(): null progress dialog ");
                    }
                }
            });
        }

        return false;
    }

    @Override
    public void onToggled(boolean toggleOn) {
        if (listener != null) {
            listener.onToggled(toggleOn);
        }
    }


    /**
     * Picks the output container and writes the selected span: recordings always use ".amr", and
     * files use the configured format, with ".mp3" when none is configured or the value is
     * unrecognized.
     */
    private String getOutputFilePath() {

        if (recordMode) {
            return saveTrimmedFile(title, ".amr");
        } else {
            if (PickerConfig.getInstance().getListener() != null) {

                switch (PickerConfig.getInstance().getListener()) {

                    case MP3:
                        return saveTrimmedFile(title, ".mp3");
                    case WAV:
                        // WAV takes the same pixel-to-frame steps as saveTrimmedFile but inline,
                        // and catches any Throwable rather than only Exception.
                        String outPath = makeUniqueFilePath(title, ".wav");

                        final double startWavTime = waveformView.pixelsToSeconds(startPos);
                        final double endWavTime = waveformView.pixelsToSeconds(endPos);

                        final int startWavFrame = waveformView.secondsToFrames(startWavTime);
                        final int endWavFrame = waveformView.secondsToFrames(endWavTime);
                        // Rounds the span to whole seconds; for example, 2.3 s to 14.9 s gives
                        // (int)(12.6 + 0.5) = 13.
                        trimDuration = (int) (endWavTime - startWavTime + 0.5);

                        Log.i("BottomDialogRecordFrag", "[saveRingtone] trimPathDuration: " + trimDuration);
                        File outFile = new File(outPath);


                        Log.i("BottomDialogRecordFrag", "[saveRingtone] wav");
                        try {
                            soundFile.writeFile(outFile, startWavFrame, endWavFrame - startWavFrame);
                        } catch (Throwable e) {

                            Snackbar.make(waveformView, getString(R.string.obaudiopicker_err_save_audio), Snackbar.LENGTH_LONG).show();

                            if (outFile.exists()) {
                                outFile.delete();
                            }
                            e.printStackTrace();
                            return null;
                        }
                        return outPath;
                    case AAC:
                        return saveTrimmedFile(title, ".aac");
                    case AMR:

                        return saveTrimmedFile(title, ".amr");
                    case OGG:
                        return saveTrimmedFile(title, ".ogg");
                    case M4A:
                        return saveTrimmedFile(title, ".m4a");
                    default:
                        return saveTrimmedFile(title, ".mp3");
                }
            } else {
                return saveTrimmedFile(title, ".mp3");
            }

        }


    }

    /**
     * Writes the frames between the two markers to a fresh path and returns that path, or null if
     * writing fails.
     */
    private String saveTrimmedFile(String title, String fileFormat) {

        Log.i("BottomDialogRecordFrag", "[saveRingtone] " + fileFormat);
        String outPath = makeUniqueFilePath(title, fileFormat);

        // Markers go from pixels to seconds to frames so the write is sized in the file's own
        // frames; the count passed is endFrame - startFrame.
        final double startTime = waveformView.pixelsToSeconds(startPos);
        final double endTime = waveformView.pixelsToSeconds(endPos);
        final int startFrame = waveformView.secondsToFrames(startTime);
        final int endFrame = waveformView.secondsToFrames(endTime);
        // Rounds the span to the nearest whole second for the result callback and the zero-length
        // check.
        trimDuration = (int) (endTime - startTime + 0.5);

        File outFile = new File(outPath);

        try {
            soundFile.writeFile(outFile, startFrame, endFrame - startFrame);
        } catch (Exception e) {


            // A partly written output is deleted and null is returned.
            Snackbar.make(waveformView, getString(R.string.obaudiopicker_err_save_audio), Snackbar.LENGTH_LONG).show();
            // Delete the file if it failed to write a full ringtone.
            if (outFile.exists()) {
                outFile.delete();
            }
            final StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            return null;
        }

        return outPath;

    }

    /**
     * Chooses the output path. With a configured prefix it uses that folder; otherwise it uses
     * obaudiopicker/music under external storage.
     */
    private String makeUniqueFilePath(CharSequence title, String fileFormat) {

        String subDir = null;
        String parentDir = null;

        // The configured prefix folder is created and used with a trailing separator.
        String parentPrefix = PickerConfig.getInstance().getPrefix();
        if (parentPrefix != null && parentPrefix.length() > 0) {
            File parentDirFile = new File(parentPrefix);
            parentDirFile.mkdirs();
            parentDir = parentPrefix.concat(File.separator);
            Log.i("BottomDialogRecordFrag", "makeRingtoneFilename()=> custom parentDir:" + parentDir);


        } else {
            // Default location: if the music subfolder cannot be made into a directory, files go
            // directly in the storage root.
            parentDir = Environment.getExternalStorageDirectory().getPath();

            if (!parentDir.endsWith("/")) {
                parentDir += "/";
            }
            subDir = "obaudiopicker/music/";

            File parentDirFile = new File(parentDir + subDir);

            parentDirFile.mkdirs();

            Log.i("BottomDialogRecordFrag", "makeRingtoneFilename()=> parentDirFile:" + parentDirFile);

            if (parentDirFile.isDirectory()) {
                parentDir = parentDir + subDir;
            }
        }

        String filename = "";
        String suffix = PickerConfig.getInstance().getSuffix();
        // With a configured suffix, title already equals that suffix, and the path is returned as
        // is whether or not a file already exists there; the read probe only logs.
        if (suffix != null && suffix.length() > 0) {

            filename = parentDir + title + fileFormat;
            Log.i("BottomDialogRecordFrag", "[makeRingtoneFilename] " + filename);
            try {
                RandomAccessFile f = new RandomAccessFile(new File(filename), "r");
                f.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return filename;
        }

        String str = title.toString();

        // Try to make up a filename that: a) is reasonably close to the original
        // file name and b) is unique
        filename = "";
        // Keeps only letters and digits from the title; for example, "My Song (1)!" becomes
        // "MySong1".
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetterOrDigit(str.charAt(i))) {
                filename += str.charAt(i);
            }
        }

        // Tries the bare name and then numbered ones: MySong.mp3, MySong1.mp3, up to MySong99.mp3.
        // If all 100 open successfully, it returns null.
        final int MAX_FILE_COUNT = 100;
        for (int i = 0; i < MAX_FILE_COUNT; i++) {
            String testSuffix;
            if (i > 0) {
                testSuffix = "" + i;
            } else {
                testSuffix = "";
            }

            String testName = filename + testSuffix + fileFormat;
            String testPath = parentDir + testName;
            // A path counts as free when opening it for reading throws, as it does when no file
            // exists there.
            try {
                RandomAccessFile f1 = new RandomAccessFile(new File(testPath), "r");
                f1.close();
            } catch (Throwable e) {
                e.printStackTrace();
                return testPath;
            }
        }

        return null;
    }


    /**
     * Starts preview from a waveform pixel, or stops it if playing, so the same call works as a
     * toggle. Synchronized with stopPlayback and updateDisplay on this instance.
     */
    private synchronized void startPlayback(int offset) {
        if (player == null) {
            // playback can only be started after the file has been loaded
            return;
        }
        if (playing) {
            // already playing, so stop
            stopPlayback();
            return;
        }
        try {
            playStartOffset = waveformView.pixelsToMillisecs(offset);
            // The stopping point depends on where play starts. With markers at 100 and 400 px:
            // from 50 px it plays to the start marker, from 450 px it plays to the end of the
            // file, and from 200 px it plays to the end marker.
            if (offset < startPos) {
                playEndOffset = waveformView.pixelsToMillisecs(startPos);
            } else if (offset > endPos) {
                playEndOffset = waveformView.pixelsToMillisecs(maxPos);
            } else {
                playEndOffset = waveformView.pixelsToMillisecs(endPos);
            }
            // Natural end of the audio stops preview the same way reaching playEndOffset does in
            // updateDisplay.
            player.setOnCompletionListener(new AudioPlayer.PlaybackCompletionListener() {
                @Override
                public void onPlaybackComplete() {
                    stopPlayback();
                }
            });
            playing = true;

            player.seekTo(playStartOffset);
            player.start();

            updateDisplay();
            updatePlayButtonIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pauses rather than stops, so the same player can seek and start again; it passes -1 as the
     * waveform playhead and resets the button icon.
     */
    private synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveformView.setPlayback(-1);
        playing = false;
        updatePlayButtonIcon();
    }


    @Override
    public void onResume() {
        // Preview never resumes by itself; the user must press play again after the dialog
        // returns.
        super.onResume();
        Log.e("BottomDialogRecordFrag", "*********** onResume() ***********");
        stopPlayback();

    }

    @Override
    public void onPause() {
        // Preview is stopped whenever the dialog leaves the foreground.
        super.onPause();
        Log.e("BottomDialogRecordFrag", "*********** onPause() ***********" + loading);

        stopPlayback();

    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e("BottomDialogRecordFrag", "*********** onDismiss() *********** ");


        if (loadThread != null && loadThread.isAlive()) {
            Log.e("BottomDialogRecordFrag", "mLoadSoundFileThread is live!!");
            interruptThread(loadThread);
            soundFile = null;
        }
        // With loading false, the load thread does not post finishOpeningSoundFile and
        // onLoadProgress returns false.
        loading = false;
        loadThread = null;
        interruptThread(saveThread);
        saveThread = null;

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            // The player is released and nulled before stopPlayback, which then only resets the
            // playhead and icon.
            player.release();
            player = null;
        }

        stopPlayback();

        stopRecordingIfActive();
    }

    /**
     * Stops and releases a running recorder unless startRecording failed, in which case that path
     * has already released it.
     */
    private void stopRecordingIfActive() {
        if (recorder != null && recordError == false) {

            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    //stop thread
    private void interruptThread(Thread thread) {
        // Only live threads are interrupted; null or finished threads are skipped.
        try {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the pixel state into the on-screen state: it tracks the playhead, advances fling or
     * easing, pushes start, end and offset to the waveform and places both markers and their
     * labels. Most callbacks end by calling it.
     */
    private synchronized void updateDisplay() {

        if (!isAdded()) {
            Log.e("BottomDialogRecordFrag", "updateDisplay activity is null");
            return;
        }
        // While playing, the view follows the playhead, and playback stops once the player passes
        // the end of the preview range.
        if (playing) {
            int now = player.getCurrentPosition();
            int frames = waveformView.millisecsToPixels(now);

            String nowString = MediaUtils.formatDurationMillis(now);


            runningText.setText(nowString);
            waveformView.setPlayback(frames);
            // Centers the playhead; for example, playhead at 900 px in a 600 px view gives a goal
            // of 600.
            setOffsetGoalNoUpdate(frames - waveformWidth / 2);

            if (now >= playEndOffset) {
                stopPlayback();
            }

        }

        if (!touching) {
            // Fling decay: for a velocity of 500, offset moves 16 px and the velocity drops to
            // 420; any speed from -80 to 80 ends the fling.
            if (flingVelocity != 0) {
                int deltaV = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                offset += deltaV;
                // Flinging stops at either end: the right edge keeps the view's center on maxPos,
                // and the left edge stops at 0.
                if (offset + waveformWidth / 2 > maxPos) {
                    offset = maxPos - waveformWidth / 2;
                    flingVelocity = 0;
                }
                if (offset < 0) {
                    offset = 0;
                    flingVelocity = 0;
                }
                offsetGoal = offset;
            } else {
                // Eases toward the goal by a tenth of the gap, at least one pixel; for example, a
                // gap of 55 moves 5, a gap of 7 moves 1 and a gap of -25 moves -2.
                int delta = offsetGoal - offset;

                if (delta > 10) {
                    delta = delta / 10;
                } else if (delta > 0) {
                    delta = 1;
                } else if (delta < -10) {
                    delta = delta / 10;
                } else if (delta < 0) {
                    delta = -1;
                } else {
                    delta = 0;
                }
                offset += delta;
            }
        }

        // The waveform draws with the same start, end and offset used for the markers, so both
        // stay in step.
        waveformView.setParameters(startPos, endPos, offset);
        waveformView.invalidate();

        startMarker.setContentDescription("Start marker " + formatPosition(startPos));
        endMarker.setContentDescription("End marker " + formatPosition(endPos));

        // Marker x is its pixel minus the scroll offset and a small inset; for example, start 300
        // and offset 250 with inset 2 give 48.
        int startX = startPos - offset - markerInset;
        String startTxt = formatPosition(startPos);
        if (!startTxt.equals("")) {
            String strFmat = MediaUtils.formatSeconds(startTxt);
            startText.setText(strFmat);
        }

        // A marker scrolled fully past the left edge is hidden with alpha 0 and pinned at x 0; it
        // is shown again through a posted runnable once any part is back in view.
        if (startX + (int) (startMarker.getWidth()) >= 0) {

            if (!startMarkerVisible && isAdded()) {
                // Delay this to avoid flicker
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0.0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker is drawn so its right side lines up with endPos, shifted by
        // endMarkerOffset.
        int endX = endPos - offset - endMarker.getWidth() + endMarkerOffset;
        String endTxt = formatPosition(endPos);
        if (!endTxt.equals("")) {
            String strFmat = MediaUtils.formatSeconds(endTxt);
            endText.setText(strFmat);
        }

        endMarker.getWidth();
        if (endX + (int) (endMarker.getWidth()) >= 0) {

            if (!endMarkerVisible && isAdded()) {
                // Delay this to avoid flicker
                handler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(1.0f);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0.0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        // Markers are placed with left margins inside the relative layout; negative right and
        // bottom margins keep the wrap-content size from shrinking near the edges.
        final RelativeLayout.LayoutParams paramsImgSpeaker = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImgSpeaker.setMargins(startX, markerTopMargin, -startMarker.getWidth(), -startMarker.getHeight());
        startMarker.setLayoutParams(paramsImgSpeaker);


        final RelativeLayout.LayoutParams paramsImgSpeakerEnd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsImgSpeakerEnd.setMargins(endX, markerTopMargin, -startMarker.getWidth(), -startMarker.getHeight());
        endMarker.setLayoutParams(paramsImgSpeakerEnd);

    }


    /**
     * Default selection of 0 to 20 seconds in pixels at the current zoom; callers clamp the end
     * for shorter files.
     */
    private void resetMarkersToDefault() {
        startPos = waveformView.secondsToPixels(0.0);
        endPos = waveformView.secondsToPixels(20.0);
    }


    /**
     * Limits a pixel to the range 0..maxPos; it is used for marker positions and also for the
     * scroll offset during drags.
     */
    private int clampPosition(int pos) {
        Log.i("BottomDialogRecordFrag", "[trap] +pos" + pos);
        if (pos < 0) {
            Log.i("BottomDialogRecordFrag", "[trap]return 0");
            return 0;
        }
        if (pos > maxPos) {
            Log.i("BottomDialogRecordFrag", "[trap] return max" + maxPos);
            return maxPos;
        }
        Log.i("BottomDialogRecordFrag", "[trap] return pos " + pos);

        return pos;
    }

    /**
     * Scrolls so the start marker sits in the middle of the view and redraws.
     */
    private void setOffsetGoalStart() {
        setOffsetGoal(startPos - waveformWidth / 2);
    }


    private void setOffsetGoalStartNoUpdate() {
        Log.i("BottomDialogRecordFrag", "[setOffsetGoalStartNoUpdate] ");
        setOffsetGoalNoUpdate(startPos - waveformWidth / 2);
    }


    private void setOffsetGoalEnd2() {
        Log.i("BottomDialogRecordFrag", "setOffsetGoalEnd()" + waveformWidth + "END POSTION" + endPos + "maxpos: " + maxPos);
        Log.e("BottomDialogRecordFrag", "mEndPos - mWidth / 2: " + String.valueOf((endPos - waveformWidth / 2)));
        setOffsetGoal(endPos - waveformWidth / 2);
    }


    private void setOffsetGoalEndNoUpdate() {
        Log.i("BottomDialogRecordFrag", "[setOffsetGoalEndNoUpdate] " + endPos);
        setOffsetGoalNoUpdate(endPos - waveformWidth / 2);
    }


    /**
     * Sets a scroll target and redraws; the NoUpdate variant only sets the target for callers that
     * redraw later.
     */
    private void setOffsetGoal(int offsetGoal) {
        setOffsetGoalNoUpdate(offsetGoal);
        updateDisplay();
    }

    /**
     * Ignored while touching. Otherwise the target is clamped so the view center stays within
     * 0..maxPos; for example, width 600 and maxPos 1000 turn a request of 800 into 700 and a
     * request of -200 into 0.
     */
    private void setOffsetGoalNoUpdate(int offsetGoal) {
        if (touching) {
            return;
        }
        this.offsetGoal = offsetGoal;
        if (this.offsetGoal + waveformWidth / 2 > maxPos) {
            this.offsetGoal = maxPos - waveformWidth / 2;
        }
        if (this.offsetGoal < 0) {
            this.offsetGoal = 0;
        }
    }

    /* Formats a waveform position as seconds text, or "" before the waveform is ready. */
    public String formatPosition(int pos) {

        // Callers compare the result with an empty string to skip label writes before the waveform
        // is ready.
        if (waveformView != null && waveformView.isInitialized()) {

            formatTime(waveformView.pixelsToSeconds(pos));
            return formatTime(waveformView.pixelsToSeconds(pos));
        } else {
            return "";
        }

    }

    /* Formats seconds with two decimal places. */
    private String formatTime(double pos) {

        // Rounds to hundredths and carries into seconds; for example, 3.996 gives 100 hundredths,
        // which becomes "4.00", and 1.05 gives "1.05", with a zero added for values under ten
        // hundredths.
        int seconds = (int) pos;
        int tenthsOfSeconds = (int) ((pos - seconds) * 100 + 0.5);
        if (tenthsOfSeconds >= 100) {
            seconds++;
            tenthsOfSeconds -= 100;
            if (tenthsOfSeconds < 10) {
                tenthsOfSeconds *= 10;
            }
        }

        if (tenthsOfSeconds < 10) {
            return seconds + ".0" + tenthsOfSeconds;
        } else {
            return seconds + "." + tenthsOfSeconds;
        }

    }


    /**
     * Stops preview and saves the touch point and both marker positions, which onMarkerTouchMove
     * offsets by the drag distance.
     */
    @Override
    public void onMarkerTouchStart(MarkerView marker, float pos) {

        stopPlayback();
        touching = true;
        touchDownX = pos;
        touchInitialX = pos;
        touchInitialStartPos = startPos;
        touchInitialEndPos = endPos;

        Log.i("BottomDialogRecordFrag", "[markerTouchStart]:mTouchInitialStartPos " + waveformView.pixelsToSeconds(touchInitialStartPos));
        Log.i("BottomDialogRecordFrag", "[markerTouchStart]:mTouchInitialEndPos" + waveformView.pixelsToSeconds(touchInitialEndPos));
    }


    /**
     * Moves markers by the pixel drag distance from touch-down. Dragging the start marker shifts
     * the whole selection: markers at 100 and 400 dragged 50 px right end up at 150 and 450.
     * Dragging the end marker moves only the end.
     */
    @Override
    public void onMarkerTouchMove(MarkerView marker, float pos) {
        Log.i("BottomDialogRecordFrag", "[markerTouchMove] ");
        float dragedTime = pos - touchDownX;
        float dragedTimeInitial = pos - touchInitialX;
        Log.i("BottomDialogRecordFrag", "[markerTouchMove] deltla1:" + dragedTimeInitial);
        if (marker == startMarker) {
            Log.i("BottomDialogRecordFrag", "IF START MARKER ");
            // If the start marker would overlap the end, it is pulled back to one marker width
            // before the end instead of following the finger.
            int startPosition = startPos + startMarker.getWidth();
            if (startPosition >= endPos) {
                startPos = clampPosition(endPos - startMarker.getWidth());

            } else {
                Log.i("BottomDialogRecordFrag", "[markerTouchMove] first else");
                startPos = clampPosition((int) (touchInitialStartPos + dragedTime));
            }
            // The end follows the same drag distance, so the selection keeps its length until it
            // hits a bound.
            endPos = clampPosition((int) (touchInitialEndPos + dragedTime));
        } else {
            Log.i("BottomDialogRecordFrag", "ELSE");
            // If the end is a marker width or more before the start, it is pushed to one marker
            // width after the start.
            if (endPos + endMarker.getWidth() <= startPos) {
                Log.i("BottomDialogRecordFrag", "[markerTouchMove] second if");
                endPos = clampPosition(startPos + endMarker.getWidth());
            } else {
                Log.i("BottomDialogRecordFrag", "[markerTouchMove] second else");
                endPos = clampPosition((int) (touchInitialEndPos + dragedTime));
                Log.i("BottomDialogRecordFrag", "[markerTouchMove] mEndoPos" + endPos);
            }
            if (endPos > maxPos) {
                endPos = maxPos;
                Log.i("BottomDialogRecordFrag", "[markerTouchMove] endpos " + endPos);
            }
        }

        // A final guard that never leaves the end before the start.
        if (endPos < startPos) {
            Log.i("BottomDialogRecordFrag", "startpos" + endPos);
            endPos = clampPosition(startPos + endMarker.getWidth());
        }

        updateDisplay();
    }


    /**
     * Ends the drag; releasing the start marker centers it in view, and releasing the end marker
     * re-centers only if the end had gone past maxPos.
     */
    @Override
    public void onMarkerTouchEnd(MarkerView marker, float pos) {
        Log.i("BottomDialogRecordFrag", "[markerTouchEnd]");
        touching = false;
        Log.i("BottomDialogRecordFrag", "[markerTouchEnd] mTouchEnd:" + pos);


        if (marker == startMarker) {
            setOffsetGoalStart();
        } else {
            Log.i("BottomDialogRecordFrag", "[markerTouchEnd] endpos " + endPos);
            if (endPos > maxPos) {

                endPos = maxPos;
                Log.i("BottomDialogRecordFrag", "[markerTouchEnd] endpos " + endPos);
                setOffsetGoalEnd2();
            }
        }
    }


    /**
     * Nudges a marker left by pos pixels. A start nudge moves the end by the same amount the start
     * actually moved; for example, start 3, end 200 and pos 5 give start 0 and end 197.
     */
    @Override
    public void onMarkerLeft(MarkerView markerField, int pos) {

        markerAdjusted = true;
        Log.i("BottomDialogRecordFrag", "[markerLeft] ");
        if (markerField == startMarker) {
            int delta = startPos - pos;
            startPos = clampPosition(startPos - pos);
            endPos = clampPosition(endPos - (delta - (startPos - pos)));
            setOffsetGoalStart();
        }
        if (markerField == endMarker) {
            // When both markers coincide, the start moves left and the end is set one marker width
            // after it; that end is not clamped.
            if (endPos == startPos) {
                startPos = clampPosition(startPos - pos);
                Log.i("BottomDialogRecordFrag", "[markerLeft] ");
                endPos = startPos + endMarker.getWidth();
            } else {
                endPos = clampPosition(endPos - pos);
            }

            setOffsetGoalEnd2();

        }
        updateDisplay();
    }


    /**
     * Nudges a marker right by pos pixels. A start nudge shifts the end by the start's real move;
     * for example, maxPos 1000, start 998, end 1000 and pos 5 give start 1000, a 2 px shift and an
     * end capped at 1000.
     */
    @Override
    public void onMarkerRight(MarkerView markerField, int pos) {
        Log.i("BottomDialogRecordFrag", "[markerRight] ");
        markerAdjusted = true;
        if (markerField == startMarker) {
            int delta = startPos - pos;
            startPos += pos;
            if (startPos > maxPos) {
                startPos = maxPos;
            }
            endPos += (startPos - (pos + delta));
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            setOffsetGoalStart();
        }
        if (markerField == endMarker) {

            endPos += pos;
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            setOffsetGoalEnd2();
        }
        updateDisplay();
    }


    /**
     * Clears the nudge flag so onWaveformMeasured may redraw for scroll easing again.
     */
    @Override
    public void onMarkerUnfocus() {
        markerAdjusted = false;
        updateDisplay();
    }


    /**
     * Centers the focused marker without redrawing; the redraw is posted 100 ms later.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {
        Log.i("BottomDialogRecordFrag", "[markerFocus] ");
        markerAdjusted = false;
        if (marker == startMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();
        }

        // Delay updating the display because if this focus was in
        // response to a touch event, we want to receive the touch
        // event too before updating the display.
        if (isAdded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDisplay();
                }
            }, 100);
        }
    }


    /**
     * Starts a waveform drag: it saves the touch point and scroll offset, stops any fling and
     * times the touch so a quick release counts as a tap.
     */
    @Override
    public void onWaveformTouchStart(float pos) {

        touching = true;
        touchDownX = pos;
        offsetAtTouch = offset;
        flingVelocity = 0;
        touchDownTime = currentTimeMillis();
    }


    /**
     * Drag scrolls opposite the finger; for example, an offset of 200 at touch-down, down at 300
     * and now at 250 gives offset 250.
     */
    @Override
    public void onWaveformDrag(float pos) {
        offset = clampPosition((int) (offsetAtTouch + (touchDownX - pos)));
        updateDisplay();
    }


    /**
     * A release within 300 ms is a tap at the down position. While playing, it seeks if that point
     * lies inside the preview range and stops otherwise; when idle, it starts preview from there.
     */
    @Override
    public void onWaveformTouchEnd() {
        touching = false;
        offsetGoal = offset;
        long elapsedTime = currentTimeMillis() - touchDownTime;
        if (elapsedTime < 300) {
            if (playing) {
                int seekTime = (int) (touchDownX + offset);
                int seekPosition = waveformView.pixelsToMillisecs(seekTime);
                if (seekPosition >= playStartOffset && seekPosition < playEndOffset) {
                    player.seekTo(seekPosition);
                } else {
                    stopPlayback();
                }
            } else {
                startPlayback((int) (touchDownX + offset));
            }
        }
    }


    /**
     * The view's horizontal velocity is negated into flingVelocity, and updateDisplay then scrolls
     * and slows it.
     */
    @Override
    public void onWaveformFling(float vx) {
        touching = false;
        offsetGoal = offset;
        flingVelocity = (int) (-vx);
        updateDisplay();
    }


    /**
     * Stores the view width and redraws only when there is motion to continue: easing not blocked
     * by a nudge, playback or a fling.
     */
    @Override
    public void onWaveformMeasured() {
        waveformWidth = waveformView.getMeasuredWidth();
        if (offsetGoal != offset && !markerAdjusted) {
            updateDisplay();
        } else if (playing) {
            updateDisplay();
        } else if (flingVelocity != 0) {
            updateDisplay();
        }
    }


    /**
     * The waveform changes scale itself, so markers, length and offset are read back from it, and
     * the goal equals the offset so no easing follows.
     */
    @Override
    public void zoomIn() {
        waveformView.zoomIn();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.getMaxPos();
        offset = waveformView.getOffset();
        offsetGoal = offset;
        updateDisplay();
    }


    @Override
    public void zoomOut() {
        waveformView.zoomOut();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.getMaxPos();
        offset = waveformView.getOffset();
        offsetGoal = offset;
        updateDisplay();
    }


    /**
     * Milliseconds from the monotonic nanosecond clock, so differences do not jump when the wall
     * clock changes; it is used only for intervals.
     */
    private long currentTimeMillis() {
        return System.nanoTime() / 1000000;
    }



    @Override
    public void onPlaybackComplete() {


    }


    @Override
    public void onMarkerDismissed(MarkerView marker) {


    }


    /**
     * Registered as the trimmer's result listener in openRecordedTrimmer; trimmer results arrive
     * here.
     */
    @Override
    public void onFileReady(String editedUri, int duration, String title) {

    }


    /**
     * Registered on each recorder in startRecording; info events from MediaRecorder arrive here.
     */
    @Override
    public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {

    }

}
