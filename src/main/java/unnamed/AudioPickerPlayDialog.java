/*
 * Bottom-sheet dialog fragment that plays one audio file with ExoPlayer and, depending on its
 * arguments, offers at most one follow-up: a preview of an online track clipped to its first 15
 * seconds, a hand-off of a downloaded track to AudioTrimDialogFragment, or saving a fresh
 * recording by converting it to .mp3 with an ffmpeg-style command. onCreateDialog reads the
 * arguments, fills the credit views, picks the mode and prepares the player. onClick, the back-key
 * listener and confirmSaveRecording then route into startAudioEditor2 or convertAudioFile. The
 * callbacks in runFfmpegCommand drive an export dialog whose percentage comes from
 * calculateProgress, store the result through audioLibrary and notify resultListener. onDismiss
 * releases the player and deletes an .amr source file.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.regex.Pattern;

public class AudioPickerPlayDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener, FileOperationListener {

    /**
     * Log tag used by most Log calls in this class; the editor catch block and the No button log
     * under their own tags.
     */
    private static final String TAG = "BottomDialogPlayFrg";

    /**
     * Set from the FILE_TITLE, FILE_URI and FILE_TIME arguments; fileUri is the playback source
     * and, in recording mode, also the ffmpeg input and the file that onDismiss may delete.
     */
    private String fileTitle, fileUri, fileTime;
    /**
     * Recording length in milliseconds from RECORD_AUDIO_TIME. A value of zero skips the save
     * prompt, and convertAudioFile divides it by 1000 to get the seconds used for progress.
     */
    private long recordAudioTime;
    /**
     * Created by whichever prepare method runs; onPause pauses it and onDismiss releases it, after
     * which it cannot be used again.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Recording mode needs this and trimmerEnabled to be true together; it stays false when the
     * argument is absent.
     */
    private Boolean recordAudioAdd = false;
    private Button addMusicButton;
    private TextView titleView, previewText;
    private AlertDialog alertDialog;
    /**
     * Boxed flags assigned only when an arguments bundle exists; getBoolean returns false for a
     * missing key, so once a bundle is present they are false rather than null.
     */
    private Boolean isDownload, trimmerEnabled;

    /**
     * Set by onFailure and cleared by onSuccess of the current conversion; onFinish reads it to
     * choose between the failure toast and the success path.
     */
    boolean transcodeFailed = false;

    /**
     * Assigned in onAttach only when the checked object implements FileOperationListener.
     */
    private FileOperationListener listener;

    /**
     * Created in onAttach next to audioItem; onSuccess saves the converted file through it only
     * when both are non-null.
     */
    RecordingDao audioLibrary;

    /**
     * Receives onToggled(true) after a converted recording has been inserted into audioLibrary.
     */
    private ToggleListener resultListener;

    /**
     * Must be set before a conversion succeeds for the call to arrive; a null listener is skipped
     * without error.
     */
    public void setResultListener(ToggleListener resultListener) {
        this.resultListener = resultListener;
    }

    DateHelper storageHelper;
    RecordingDatabaseHelper settingsManager;

    /**
     * One reusable record that onSuccess fills with path, formatted duration and title just before
     * inserting it.
     */
    AudioItem2 audioItem;


    ImageView infoButton;
    /**
     * Deserialized from the JSON_MUSIC_CREDIT_INFO_LIST argument; when it is null the credit block
     * and the info button are hidden.
     */
    CreditNote creditInfo;
    /**
     * Copies of the credit fields, kept so that showCreditInfoDialog can reuse them; promotedMusic
     * is also the text the Copy button puts on the clipboard.
     */
    String artistName, instrumentNames, siteName, promotedMusic;
    TextView artistNameView, instrumentNameView, siteNameView;
    RelativeLayout artistLayout, instrumentsLayout, siteLayout, creditLayout;

    /**
     * Views of the export dialog, null until showExportingDialog runs; updateExportProgress does
     * nothing while either is null.
     */
    private TextView exportProgressText;
    private ProgressBar exportProgressBar;

    /**
     * clipboardManager is fetched in onCreateDialog; clipData holds the text most recently copied
     * from the credit dialog.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;

    private boolean pendingSave = false;

    public AudioPickerPlayDialog() {
        // Required empty public constructor
    }

    /**
     * Builds the storage helpers, the listener reference and audioItem only when the instanceof
     * check passes. Otherwise they stay null and the case is only logged, which later makes
     * onSuccess skip saving the converted file.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            if (v != null) {
                // check if instanceof
                if (v instanceof FileOperationListener) {
                    listener = (FileOperationListener) v;

                    settingsManager = new RecordingDatabaseHelper(v);
                    storageHelper = new DateHelper(v);
                    audioLibrary = new RecordingDao(v);
                    audioItem = new AudioItem2();
                } else
                    Log.i(TAG, "onAttach: Must implement ObAudioPickerListener");
            } else {
                Log.e(TAG, "baseActivity is null");
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the sheet and keeps it open, reads the arguments, fills or hides the credit rows,
     * installs back-key handling, then picks the mode and prepares the matching player. Both
     * player branches at the end parse fileUri, so the arguments are expected to carry FILE_URI.
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.obaudiopicker_layout_play_download_music, null);
        // Outside touches do not close the sheet. Together with the non-hideable behaviour and the
        // key listener below, closing goes through code that can first ask to save a recording.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);

        /*make the bottom sheet non-hideable*/

        try {
            // Reads the private behavior field of BottomSheetDialog by reflection so
            // setHideable(false) can be called on it; if the field is missing or inaccessible the
            // exception is printed and the sheet keeps its default behaviour.
            Field behaviorField = dialog.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);
            final BottomSheetBehavior behavior = (BottomSheetBehavior) behaviorField.get(dialog);

            behavior.setHideable(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Only checks and logs whether the ffmpeg manager reports support; the result does not
        // gate convertAudioFile.
        loadFfmpeg();

        clipboardManager = (ClipboardManager) v.getSystemService(Context.CLIPBOARD_SERVICE);

        addMusicButton = contentView.findViewById(R.id.btnAddMusic);
        infoButton = contentView.findViewById(R.id.iv_btn_info);

        addMusicButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        titleView = contentView.findViewById(R.id.textTitle);
        previewText = contentView.findViewById(R.id.txtPreviewMsg);

        playerView = new PlayerView(v);
        playerView = contentView.findViewById(R.id.player_view);

        artistNameView = contentView.findViewById(R.id.tv_text_artistName);
        instrumentNameView = contentView.findViewById(R.id.tv_text_instrumentName);
        siteNameView = contentView.findViewById(R.id.tv_text_siteName);
        artistLayout = contentView.findViewById(R.id.rel_artist);
        instrumentsLayout = contentView.findViewById(R.id.rel_instruments);
        siteLayout = contentView.findViewById(R.id.rel_site_name);
        creditLayout = contentView.findViewById(R.id.rel_credit_info);

        // The 15 inserted into the message matches the 15-second clip that preparePreviewPlayer
        // applies to online tracks.
        previewText.setText(String.format(getString(R.string.obaudiopicker_server_audio_preview_message), 15));

        if (getArguments() != null) {
            fileTitle = getArguments().getString("FILE_TITLE");
            fileUri = getArguments().getString("FILE_URI");
            isDownload = getArguments().getBoolean("FILE_IS_DOWNLOAD");
            fileTime = getArguments().getString("FILE_TIME");
            recordAudioTime = getArguments().getLong("RECORD_AUDIO_TIME");
            trimmerEnabled = getArguments().getBoolean("TRIMMER_ENABLE");
            // Explicit false default; the other getBoolean calls above also return false for a
            // missing key.
            recordAudioAdd = getArguments().getBoolean("RECORD_AUDIO_ADD", false);
            // The cast expects the serialized value to be a CreditNote; a missing key yields null,
            // which the else branch below handles.
            creditInfo = (CreditNote) getArguments().getSerializable("JSON_MUSIC_CREDIT_INFO_LIST");

            Log.i(TAG, "setupDialog()" + fileUri);
            Log.i(TAG, "[onCreateDialog] " + fileTime);
            Log.i(TAG, "[onCreateDialog] " + recordAudioTime);
            titleView.setText(fileTitle);
        }

        // Each credit row is shown only when its string is non-null and non-empty, while the info
        // button depends on promotedMusic alone.
        if (creditInfo != null) {
            artistName = creditInfo.getArtist();
            instrumentNames = creditInfo.getInstruments();
            siteName = creditInfo.getSiteName();
            promotedMusic = creditInfo.getMusicPromoted();

            if (artistName != null && !artistName.isEmpty()) {
                artistNameView.setText(artistName);
            } else {
                artistLayout.setVisibility(View.GONE);
            }
            if (instrumentNames != null && !instrumentNames.isEmpty()) {
                instrumentNameView.setText(instrumentNames);
            } else {
                instrumentsLayout.setVisibility(View.GONE);
            }
            if (siteName != null && !siteName.isEmpty()) {
                siteNameView.setText(siteName);
            } else {
                siteLayout.setVisibility(View.GONE);
            }

            if (promotedMusic != null && !promotedMusic.isEmpty()) {
                infoButton.setVisibility(View.VISIBLE);
            } else {
                infoButton.setVisibility(View.GONE);
            }

            // Hides the whole credit block when all four strings are empty, even though a non-null
            // creditInfo was passed in.
            if ((artistName == null || artistName.isEmpty()) && (instrumentNames == null || instrumentNames.isEmpty())
                    && (siteName == null || siteName.isEmpty()) && (promotedMusic == null || promotedMusic.isEmpty())) {
                creditLayout.setVisibility(View.GONE);
            }

        } else {
            // Without credit data the info button is hidden too, so showCreditInfoDialog cannot be
            // opened from the sheet.
            creditLayout.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        }

        /*set  on key listener*/
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacts on ACTION_DOWN only; the matching ACTION_UP falls through to the final
                // branch and is not consumed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    Log.i(TAG, "onKey:KEYCODE_BACK ");
                    // This branch tests recordAudioAdd alone. With a file and a non-zero duration
                    // it opens the save prompt, otherwise it dismisses; both paths return true so
                    // the dialog's default back handling does not also run.
                    if (recordAudioAdd) {
                        if (fileUri != null && fileUri.length() > 0) {
                            if (recordAudioTime != 0) {
                                confirmSaveRecording(fileUri, recordAudioTime);
                            } else {
                                AudioPickerPlayDialog.this.dismissAllowingStateLoss();
                            }
                        } else {
                            AudioPickerPlayDialog.this.dismissAllowingStateLoss();
                        }
                        return true;
                    } else {
                        dismissAllowingStateLoss();
                        return true;
                    }
                } else {
                    // Keys other than back are left to the dialog's normal handling.
                    return false;
                }
            }
        });


        /*check activity is started from trimmer set btn text*/
        if (recordAudioAdd && trimmerEnabled) {
            // Recording mode: the button becomes the save action, the preview note is hidden, and
            // the recording plays unclipped from fileUri.
            addMusicButton.setText(R.string.obaudiopicker_btn_save_recording);
            addMusicButton.setVisibility(View.VISIBLE);
            previewText.setVisibility(View.GONE);
            prepareRecordingPlayer(Uri.parse(fileUri));
        } else {
            /*show the add button only for downloaded files with trimming enabled, otherwise show the preview message for online files*/
            if (isDownload) {
                // Downloaded file: the add button appears only when trimming is enabled, and the
                // preview note stays hidden in both cases.
                if (!trimmerEnabled) {
                    addMusicButton.setVisibility(View.GONE);
                    previewText.setVisibility(View.GONE);
                } else {
                    addMusicButton.setVisibility(View.VISIBLE);
                    previewText.setVisibility(View.GONE);
                }
            } else {
                // Online file: no add button; the 15-second preview note is shown instead.
                addMusicButton.setVisibility(View.GONE);
                previewText.setVisibility(View.VISIBLE);
            }
        }

        ImageView backButton = contentView.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // Every case except recording mode prepares the preview player here, so each
        // onCreateDialog call prepares exactly one of the two players.
        if (!(recordAudioAdd && trimmerEnabled)) {
            preparePreviewPlayer(Uri.parse(fileUri));
        }
        return dialog;
    }


    /**
     * Builds a default ExoPlayer, attaches it to playerView with its controller shown, and
     * prepares the whole file from mediaUri without clipping; nothing happens when v is null.
     * playWhenReady is not set to true here, so playback waits for the controller's play button.
     */
    private void prepareRecordingPlayer(Uri mediaUri) {
        if (v != null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultLoadControl loadControl = new DefaultLoadControl();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(v);
            player = ExoPlayerFactory.newSimpleInstance(v, renderersFactory, trackSelector, loadControl);
            playerView.setUseController(true);
            playerView.requestFocus();
            playerView.setPlayer(player);

            /*create exo-player dataSource*/
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(v, "Audiopicker");
            // ExtractorMediaSource reads a progressive file, local or remote, through
            // DefaultDataSourceFactory with "Audiopicker" as its user-agent string.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
            Log.i(TAG, "[prepareExoPlayerFromURL] " + recordAudioTime + "");
            player.prepare(mediaSource);
            // The listener only logs, except onPlayerError: when NetworkUtils reports the device
            // offline it shows the no-internet toast and dismisses the sheet; errors while online
            // are only logged.
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Log.i(TAG, "[onTimelineChanged] ");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.i(TAG, "[onTracksChanged] ");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.i(TAG, "[onLoadingChanged] " + player.getDuration());
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.i(TAG, "[onPlayerStateChanged] ");
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Log.i(TAG, "[onRepeatModeChanged] ");
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Log.i(TAG, "[onShuffleModeEnabledChanged] ");
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.i(TAG, "[onPlayerError] ");
                    if (!NetworkUtils.isOnline()) {
                        Toast.makeText(v, R.string.obaudiopicker_err_no_internet, Toast.LENGTH_SHORT).show();
                        dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.i(TAG, "[onPositionDiscontinuity] ");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.i(TAG, "[onPlaybackParametersChanged] ");
                }

                @Override
                public void onSeekProcessed() {
                    Log.i(TAG, "[onSeekProcessed] ");
                }
            });
        }
    }

    /**
     * The add button, back arrow and info button share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btnAddMusic) {
            // Saving a recording: pause playback first, then convert fileUri to an .mp3 next to
            // it.
            if (recordAudioAdd && trimmerEnabled) {
                setPlayPause(false);
                String tempFileName = MediaUtils.removeExtension(fileUri);
                Log.i(TAG, "onClick:tempFileName: " + tempFileName);

                // If removeExtension returns, say, "/rec/take1", the output becomes
                // "/rec/take1.mp3"; a null or empty result skips the conversion without any
                // message.
                if (tempFileName != null && tempFileName.length() > 0) {
                    String outputFilename = tempFileName.concat(".mp3");

                    Log.i(TAG, "onClick:outputFilename:  ->  " + outputFilename);

                    convertAudioFile(new File(fileUri), outputFilename, recordAudioTime);
                }

            } else {
                // Downloaded track: resolve the path through MediaUtils, open the trimmer with the
                // same title and time, then close this sheet. Online tracks do nothing here, as
                // their button is hidden.
                if (isDownload) {
                    Log.i(TAG, "[onClick]btnAddmusic ");
                    String savedFilePath = MediaUtils.validateFileUrl(fileUri);

                    Log.i(TAG, "[onClick] savedFilePath:" + savedFilePath);
                    Log.i(TAG, "[onClick] Time:" + fileTime);

                    startAudioEditor2(savedFilePath, fileTitle, fileTime);
                    dismissAllowingStateLoss();
                }
            }

        } else if (i == R.id.back) {
            Log.i(TAG, "onClick: ");
            // In recording mode the back arrow asks to save only when there is a file and a
            // non-zero duration; with a zero duration the sheet stays open.
            if (recordAudioAdd && trimmerEnabled) {
                if (fileUri != null && fileUri.length() > 0) {
                    if (recordAudioTime != 0) {
                        confirmSaveRecording(fileUri, recordAudioTime);
                    }
                }
                Log.i(TAG, "onDestroyView()");
            } else {
                // Outside recording mode the back arrow just closes the sheet.
                dismissAllowingStateLoss();
            }
        }else if (i == R.id.iv_btn_info){
            showCreditInfoDialog();
        }
    }

    /**
     * Opens an alert listing the track's credit fields, reusing fileTitle and the strings captured
     * in onCreateDialog; any exception thrown while building it is caught and printed.
     */
    private void showCreditInfoDialog() {

        try {
            // Returns silently when the context check fails or the fragment is not added, and also
            // when the dialog stored in alertDialog is still showing, so repeated taps do not
            // stack alerts.
            if (MediaUtils.isContextAlive(v) && isAdded()) {

                if (alertDialog != null && alertDialog.isShowing()) {
                    return;
                }

                //Inflate information layout
                LayoutInflater inflater = LayoutInflater.from(v);
                View informationLayout = inflater.inflate(R.layout.obaudiopicker_dialog_credit_info, null);

                //Set information layout strings
                TextView musicNameTv = informationLayout.findViewById(R.id.tv_text_musicName);
                TextView artistNameTv = informationLayout.findViewById(R.id.tv_text_artistName);
                TextView instrumentNameTv = informationLayout.findViewById(R.id.tv_text_instrumentName);
                TextView siteNameTv = informationLayout.findViewById(R.id.tv_text_siteName);
                TextView musicPromotedTv = informationLayout.findViewById(R.id.tv_text_musicPromoted);

                RelativeLayout musicNameLayout = informationLayout.findViewById(R.id.rel_music_name);
                RelativeLayout artistLayout = informationLayout.findViewById(R.id.rel_artist);
                RelativeLayout instrumentsLayout = informationLayout.findViewById(R.id.rel_instruments);
                RelativeLayout siteNameLayout = informationLayout.findViewById(R.id.rel_site_name);
                RelativeLayout musicPromotedLayout = informationLayout.findViewById(R.id.rel_music_promoted);

                Button copyBtn = informationLayout.findViewById(R.id.btn_copy);
                Button cancelBtn = informationLayout.findViewById(R.id.btn_ok);

                // When creditInfo is null every row keeps its layout defaults; since the info
                // button is hidden in that case, this path is normally not reached from the sheet.
                if (creditInfo != null) {
                    if (fileTitle != null && !fileTitle.isEmpty()) {
                        musicNameTv.setText(fileTitle);
                    } else {
                        musicNameLayout.setVisibility(View.GONE);
                    }
                    if (artistName != null && !artistName.isEmpty()) {
                        artistNameTv.setText(artistName);
                    } else {
                        artistLayout.setVisibility(View.GONE);
                    }
                    if (instrumentNames != null && !instrumentNames.isEmpty()) {
                        instrumentNameTv.setText(instrumentNames);
                    } else {
                        instrumentsLayout.setVisibility(View.GONE);
                    }
                    if (siteName != null && !siteName.isEmpty()) {
                        siteNameTv.setText(siteName);
                    } else {
                        siteNameLayout.setVisibility(View.GONE);
                    }
                    if (promotedMusic != null && !promotedMusic.isEmpty()) {
                        musicPromotedTv.setText(promotedMusic);
                    } else {
                        musicPromotedLayout.setVisibility(View.GONE);
                    }
                }

                //Build alert with custom information layout
                AlertDialog.Builder builder = new AlertDialog.Builder(v);
                builder.setView(informationLayout);

                // The credit alert goes into the same alertDialog field the export dialog later
                // uses, so the guard above and completeExporting act on whichever was created
                // last.
                alertDialog = builder.create();
                alertDialog.show();
                if (alertDialog.getWindow() != null) {
                    // A transparent window background lets the custom layout's own background and
                    // corners show.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                // Disable dismissing dialog on outside touch.
                alertDialog.setCanceledOnTouchOutside(false);

                copyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies promotedMusic as plain text labelled "text" and confirms with a
                        // toast; the alert stays open afterwards.
                        clipData = ClipData.newPlainText("text", promotedMusic);
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(v, "Copied!", Toast.LENGTH_SHORT).show();
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The OK button dismisses the alert; outside touches were disabled above.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows AudioTrimDialogFragment with the FILE_URI, FILE_TITLE and FILE_TIME keys, the same
     * names this dialog reads, through the activity's support fragment manager. If the activity is
     * gone it only logs, and any exception is logged under a separate tag.
     */
    private void startAudioEditor2(String audioOutputPath, String fileTitle, String fileTime) {
        Log.i(TAG, "startAudioEditor()" + audioOutputPath + " TITLE>" + fileTitle + " time" + fileTime);
        AudioTrimDialogFragment fragment = new AudioTrimDialogFragment();

        FragmentActivity activity = getActivity();
        try {

            // The fragment is created before this check, so when the check fails it is simply
            // discarded.
            if (MediaUtils.isContextAlive(activity) && activity.getSupportFragmentManager() != null) {
                Bundle data = new Bundle();
                Log.i(TAG, "startAudioEditor()" + audioOutputPath);
                data.putString("FILE_URI", audioOutputPath);
                data.putString("FILE_TITLE", fileTitle);
                data.putString("FILE_TIME", fileTime);
                fragment.setArguments(data);
                fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
            } else {
                Log.e(TAG, "startAudioEditor() not open");
            }

        } catch (Exception e) {
            Log.e("Audio Picker", "Couldn't start editor");

        }
    }

    /**
     * Same player setup as prepareRecordingPlayer, but downloaded files play whole while online
     * files longer than 15 seconds are clipped; skipped when the context is not alive.
     */
    private void preparePreviewPlayer(Uri mediaUri) {
        if (MediaUtils.isContextAlive(v)) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultLoadControl loadControl = new DefaultLoadControl();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(v);
            player = ExoPlayerFactory.newSimpleInstance(v, renderersFactory, trackSelector, loadControl);
            playerView.setUseController(true);
            playerView.requestFocus();
            playerView.setPlayer(player);

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(v, "Audiopicker");
            ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
            // fileTime is converted by MediaUtils to milliseconds and compared with the 15000
            // limit below.
            long sDuration = MediaUtils.parseTimeToMillis(fileTime);

            Log.i(TAG, "[prepareExoPlayerFromURL] " + sDuration + "");
            // Downloaded files skip the length check and always play in full.
            if (isDownload) {
                player.prepare(mediaSource);
            } else {
                // Example: a fileTime worth 45000 ms exceeds the limit and is clipped; one worth
                // 12000 ms, or exactly 15000, plays in full because the test is strictly greater.
                if (sDuration > 15000) {
                    Log.i(TAG, "if:[prepareExoPlayerFromURL] ");
                    // preview only the first 15 seconds (values in microseconds)
                    ClippingMediaSource audioMediaSource = new ClippingMediaSource(mediaSource, 0, 15000000);
                    player.prepare(audioMediaSource);
                } else {
                    Log.i(TAG, " else:[prepareExoPlayerFromURL] ");
                    player.prepare(mediaSource);
                }
            }

            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Log.i(TAG, "[onTimelineChanged] ");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Log.i(TAG, "[onTracksChanged] ");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Log.i(TAG, "[onLoadingChanged] " + player.getDuration());
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Log.i(TAG, "[onPlayerStateChanged] ");
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Log.i(TAG, "[onRepeatModeChanged] ");
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Log.i(TAG, "[onShuffleModeEnabledChanged] ");
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.i(TAG, "[onPlayerError] ");

                    // Same offline-only dismissal as the recording player.
                    if (!NetworkUtils.isOnline()) {
                        Toast.makeText(v, R.string.obaudiopicker_err_no_internet, Toast.LENGTH_SHORT).show();
                        dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Log.i(TAG, "[onPositionDiscontinuity] ");
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Log.i(TAG, "[onPlaybackParametersChanged] ");
                }

                @Override
                public void onSeekProcessed() {
                    Log.i(TAG, "[onSeekProcessed] ");
                }
            });
        }
    }

    /**
     * Sets playWhenReady on the player; a null player, when neither prepare method created one, is
     * ignored.
     */
    private void setPlayPause(boolean play) {
        if (player != null) {
            Log.i(TAG, "[setPlayPause] " + play);

            player.setPlayWhenReady(play);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The player is only paused here, not released, so the controller can resume playback later;
     * release happens in onDismiss.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "*********** onPause() ***********");
        setPlayPause(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        Log.i(TAG, "onCancel()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows a non-cancellable prompt. Save converts outputFile to a sibling .mp3 and uses
     * updatedDuration for progress; No cancels the prompt and dismisses the sheet, which in turn
     * runs onDismiss. Does nothing when the context is not alive.
     */
    private void confirmSaveRecording(final String outputFile, final long updatedDuration) {
        if (!MediaUtils.isContextAlive(v)) {
            return;
        }
        new AlertDialog.Builder(v, R.style.AlertDialogStyle)
                .setTitle(R.string.obaudiopicker_rec_save_dialog)
                .setCancelable(false)
                .setMessage(R.string.obaudiopicker_rec_save_file)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "clicked on YES");
                        // Same naming rule as the save button in onClick: the extension is
                        // replaced with ".mp3", and a null or empty base name skips the
                        // conversion.
                        String tempFileName = MediaUtils.removeExtension(outputFile);
                        Log.i(TAG, "onClick:tempFileName: " + tempFileName);

                        if (tempFileName != null && tempFileName.length() > 0) {
                            String outputFilename = tempFileName.concat(".mp3");

                            Log.i(TAG, "onClick:outputFilename:  ->  " + outputFilename);

                            convertAudioFile(new File(outputFile), outputFilename, updatedDuration);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Dialog, clicked", "Cancel");

                        // The prompt is cancelled first, then the sheet is closed without state
                        // checks, so this also works after onSaveInstanceState.
                        dialog.cancel();
                        AudioPickerPlayDialog.this.dismissAllowingStateLoss();
                    }
                })
                .show();
    }

    /**
     * Runs however the sheet closes. Whatever the mode, a fileUri whose extension is "amr" is
     * deleted, which covers both the No path and the dismissal after a conversion; the player is
     * then released.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (fileUri != null && fileUri.length() > 0) {
            String getFileExtension = MediaUtils.getExtension(fileUri);
            Log.i(TAG, "onDismiss: getFileExtension: " + getFileExtension);
            if (getFileExtension.equals("amr")) {
                MediaUtils.deleteFile(fileUri);
            }
        }
        if (player != null) {
            player.release();
        }
        Log.i(TAG, "[onDismiss] ");
    }

    @Override
    public void onProgress(long current, long total) {
        // Not used by this dialog.
    }

    @Override
    public void onFileReady(String filePath, int duration, final String audioTitle) {
        // Not used by this dialog.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Handle of the running conversion; the export dialog's Cancel button checks isFinished on it
     * and cancels it.
     */
    FfmpegTask task;

    /**
     * Any exception thrown while obtaining the ffmpeg manager is printed and ignored.
     */
    private void loadFfmpeg() {

        Log.i(TAG, "[loadFfmpeg] ");
        try {

            if (MediaUtils.isContextAlive(v)) {
                /*check ffmpeg support*/
                if (!FFmpegManager.getInstance(v).isSupported()) {
                    Log.i(TAG, "[loadFfmpeg] unsupported");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Validates the source, then builds the arguments "-y -i <input> <output>": -y lets ffmpeg
     * overwrite an existing output, and the output format follows the .mp3 extension. A missing or
     * unreadable input calls hideProgressBar and returns without starting anything; the unreadable
     * case also shows a toast.
     */
    private void convertAudioFile(File filePath, String outputFilename, long updatedDuration) {
        if (filePath != null && filePath.exists()) {
            if (!filePath.canRead()) {
                if (MediaUtils.isContextAlive(v)) {
                    Toast.makeText(v, "Can't read this file. Missing permission!!", Toast.LENGTH_LONG).show();
                }
                Log.e(TAG, "[convert] Can't read the file. Missing permission? ");
                hideProgressBar();
                return;
            }
            File out = new File(outputFilename);
            // Milliseconds to whole seconds by integer division: 65432 becomes 65, the unit
            // calculateProgress compares with ffmpeg's time= stamps.
            long finalDuration = updatedDuration / 1000;

            String mCmd[] = {"-y", "-i", filePath.getPath(), out.getPath()};
            runFfmpegCommand(mCmd, outputFilename, finalDuration, filePath.getPath());

        } else {
            Log.e(TAG, "[convert] file not exists ");
            hideProgressBar();
        }

    }

    /**
     * Hands the arguments to FFmpegManager and keeps the returned task for cancellation. The
     * callbacks open the export dialog, update its bar, save the result on success, flag a
     * failure, and close everything in onFinish. If execute throws, the exception is printed and
     * hideProgressBar is called, with nothing saved.
     */
    private void runFfmpegCommand(String mCmd[], final String outputFilename, final long finalDuration, String filePath) {

        Log.i(TAG, "[startSavingMixAudio] totalDuration:" + finalDuration);
        Log.i(TAG, "[startSavingMixAudio] outputpath:" + outputFilename);

        try {

            task = FFmpegManager.getInstance(v).execute(mCmd, new FFmpegCallback() {

                @Override
                public void onStart() {
                    Log.i(TAG, "[onStart] ");
                    hideProgressBar();
                    // lastProgress is a field, so it is reset at the start of each conversion so
                    // an earlier run cannot block lower values.
                    lastProgress = 0;
                    showExportingDialog(outputFilename);
                    // Start time, paired with mEndTime in onFinish for the elapsed-time log.
                    mStartTime = System.currentTimeMillis();
                }


                @Override
                public void onProgress(String message) {
                    Log.i(TAG, "[onProgress] ");

                    Log.d("ffmpegResponse", message);
                    // calculateProgress turns the line into a percent. Values are shown only when
                    // not below the last one, so a line that parses to 0 cannot move the bar
                    // backwards.
                    int progress = calculateProgress(message, finalDuration);
                    Log.e(TAG, "[onProgress]  progress:" + progress);
                    Log.e(TAG, "[onProgress]  temp Progress:" + lastProgress);
                    if (progress >= lastProgress) {
                        lastProgress = progress;
                        // Capped at 98 so that 100 comes only from onSuccess; for example a parsed
                        // 99 or 103 is shown as 98, while lastProgress keeps the uncapped value.
                        updateExportProgress(progress > 98 ? 98 : progress);
                    }

                }

                @Override
                public void onFailure(String message) {
                    Log.i(TAG, "[onFailure] ");
                    lastProgress = 0;
                    Log.e(TAG, "transcodeVideo() - onFailure() " + message);

                    // Only flags the failure; the export dialog is closed and the toast shown in
                    // onFinish.
                    transcodeFailed = true;
                }

                @Override
                public void onSuccess(String message) {
                    Log.i(TAG, "[onSuccess] ");
                    lastProgress = 0;
                    // Forces the bar to 100 whatever the last parsed value was.
                    updateExportProgress(100);
                    transcodeFailed = false;
                    Log.i(TAG, "onSuccess:AUDIO_CONVERT_FILE_OUTPUT_PATH:  " + outputFilename);
                    // Saving needs audioItem and audioLibrary from onAttach; without them the
                    // converted file exists but is not recorded and resultListener is not called.
                    if (audioItem != null) {
                        if (audioLibrary != null) {
                            audioItem.setData(outputFilename);
                            // finalDuration holds whole seconds, so the sub-second part is lost: a
                            // 65432 ms recording is stored as 65 s, formatted from 65000 ms.
                            String durationStr = MediaUtils.formatDurationMillis(finalDuration * 1000);
                            Log.i(TAG, "onSuccess: millissecondToString: " + MediaUtils.formatDurationMillis(finalDuration * 1000));
                            audioItem.setDuration(durationStr);
                            // The title comes from the output path through MediaUtils.getFileName.
                            String titleAudio = MediaUtils.getFileName(outputFilename);
                            Log.i(TAG, "onSuccess: titleREC: " + titleAudio);
                            audioItem.setTitle(titleAudio);
                            audioLibrary.insertRecording(audioItem);
                            if (resultListener != null) {
                                resultListener.onToggled(true);
                            }
                        }
                    }

                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "[onFinish] ");
                    lastProgress = 0;
                    mEndTime = System.currentTimeMillis();
                    // Both branches call completeExporting, which closes the export dialog and
                    // then this sheet; the failure branch also shows a toast and returns before
                    // the timing log.
                    if (transcodeFailed) {
                        completeExporting();
                        isExporting = false;
                        Toast.makeText(v, "Fail to save File", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        completeExporting();

                        try {
                            Log.e(TAG, "**********onFinish:**** SUCCESS **********");
                            isExporting = false;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            isExporting = false;
                            Toast.makeText(v, "Please try again!!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    Log.i(TAG, "Time elapsed: " + (mEndTime - mStartTime) / 1000 + " seconds");

                }

            });

        } catch (Throwable e) {
            Log.i(TAG, "[startSavingMixAudio] ");
            e.printStackTrace();
            hideProgressBar();
        }
    }

    /**
     * Timestamps of the last conversion, used only for the elapsed-time log in onFinish.
     */
    long mStartTime = 0, mEndTime = 0;

    /**
     * Shows a non-cancellable progress dialog with an optional native ad and stores it in
     * alertDialog, replacing any credit alert held there. The bar starts indeterminate until
     * updateExportProgress receives a non-zero value. Skipped when the context is not alive, and
     * inflation errors are printed.
     */
    private void showExportingDialog(final String outputFilename) {
        if (MediaUtils.isContextAlive(v)) {
            try {

                @SuppressLint("InflateParams") View mView = getLayoutInflater().inflate(R.layout.obaudiopicker_dialog_download, null);
                LinearLayout layNativeView = mView.findViewById(R.id.layNativeView);
                TextView mTitle = mView.findViewById(R.id.txtTitle);
                mTitle.setText("Exporting...");
                exportProgressBar = mView.findViewById(R.id.progressBar);
                exportProgressText = mView.findViewById(R.id.txtProgress);
                exportProgressBar.setIndeterminate(true);

                AlertDialog.Builder alertDialogBuilder;
                // The Material light alert theme needs API 21 (LOLLIPOP); older devices use the
                // default builder theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialogBuilder = new AlertDialog.Builder(v, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    alertDialogBuilder = new AlertDialog.Builder(v);
                }

                // An ad is requested only when PickerConfig reports isAllowCreate as false;
                // otherwise the ad container is hidden.
                if (!PickerConfig.getInstance().isAllowCreate()) {
                    Log.i(TAG, "[showDownloadingDialog] ");
                    FrameLayout frameLayout = mView.findViewById(R.id.fl_adplaceholder);
                    loadNativeAd(frameLayout, layNativeView);
                } else {
                    layNativeView.setVisibility(View.GONE);
                }

                // Cancel closes the dialog; if the task is still running it is cancelled and the
                // partial output file is deleted, with any exception printed.
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        isExporting = false;
                        if (task != null && !task.isFinished()) {
                            Log.e(TAG, "on Cancel Click: FFmpeg is RUNNING!!");
                            try {
                                task.cancel();
                                MediaUtils.deleteFile(outputFilename);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Not cancellable, so the back key and outside touches cannot close it while
                // ffmpeg runs; only Cancel or completeExporting do.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setView(mView);
                alertDialog = alertDialogBuilder.show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Last non-zero total in seconds passed to calculateProgress; it persists between calls, so a
     * call with 0 reuses the previous value, and it stays 0 until a non-zero total arrives.
     */
    private float duration;

    /**
     * Highest progress accepted in the current run; reset to 0 by every conversion callback except
     * onProgress.
     */
    private int lastProgress = 0;

    /*called when ffmpeg is running*/
    private int calculateProgress(String message, long totalDuration) {
        Log.i(TAG, "[calculateProgress] String:" + message);
        // Reads the first time= stamp in an ffmpeg output line and returns it as a percent of
        // totalDuration seconds. Example: totalDuration 120 and "time=00:01:30.50" give 0*3600 +
        // 1*60 + 30.5 = 90.5 s, and 90.5 / 120 = 0.754, returned as 75. A line without a stamp, or
        // a call made before any duration is known, returns 0.
        if (totalDuration != 0) {
            duration = totalDuration;
            double finalTime1 = totalDuration;
            double finalTime = (finalTime1 * 100) / 1000;
            Log.i(TAG, "[calculateProgress] time:" + finalTime);
        } else {
            Log.i(TAG, "[calculateProgress] Time IS 0000000000000");
        }
        Log.i(TAG, "[calculateProgress] ");

        Log.e(TAG, "Video Duration : " + duration);

        // The lookbehind leaves "time=" out of the match and takes the digits, colons and dots
        // that follow; the pattern is compiled again on each call.
        Pattern p = Pattern.compile("(?<=time=)[\\d:.]*");
        Log.i(TAG, "[calculateProgress] patten:" + p);

        Scanner sc = new Scanner(message);
        float progress = 0;
        try {
            Log.i(TAG, "[calculateProgress] try");
            // A horizon of 0 searches the whole message; null means no time= stamp occurs in it.
            String match = sc.findWithinHorizon(p, 0);
            Log.i(TAG, "[calculateProgress] match:" + match);
            if (match != null) {
                // Expects hours:minutes:seconds. A shorter or empty match, for example when time=
                // is followed by a letter, makes the index access throw; the catch below turns
                // that into a return of 0.
                String[] matchSplit = match.split(":");
                Log.e(TAG, "matchSplit 0: " + matchSplit[0]);
                Log.e(TAG, "matchSplit 1: " + matchSplit[1]);
                Log.e(TAG, "matchSplit 2: " + matchSplit[2]);
                if (duration != 0) {
                    // Hours and minutes are parsed as integers and seconds as a float to keep the
                    // fraction. The quotient can pass 1 when ffmpeg reports more time than the
                    // recorded length, and the cast to int truncates: 0.999 becomes 99.
                    progress = ((Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) / duration);
                    Log.i(TAG, "[calculateProgress] progress:" + progress);
                    int result = (int) (progress * 100);
                    Log.i(TAG, "=======PROGRESS========" + result);
                    return result;
                } else {
                    // Without a known duration no ratio can be formed, so 0 is returned.
                    return (int) progress;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG, "[calculateProgress] " + e.getLocalizedMessage());
        }
        return (int) progress;
    }


    /**
     * A value of 0 puts the bar back into indeterminate mode, while any other value shows a
     * determinate bar with "<n>%" text; nothing happens before the export dialog exists.
     */
    private void updateExportProgress(int progress) {
        Log.i(TAG, "[updateExportProgress] " + progress);
        if (exportProgressBar != null && exportProgressText != null) {
            exportProgressBar.setProgress(progress);
            if (progress == 0) {
                exportProgressBar.setIndeterminate(true);
            } else {
                exportProgressBar.setIndeterminate(false);
            }
            exportProgressText.setText(progress + "%");
        }
    }


    /**
     * Closes whatever dialog alertDialog holds and then this sheet; when alertDialog is null
     * neither is closed.
     */
    private void completeExporting() {
        Log.i(TAG, "[completeExporting] ");
        if (alertDialog != null) {
            alertDialog.dismiss();
            dismissAllowingStateLoss();
        }

    }

    private boolean isExporting = false;

    /**
     * Requests one native ad into frameLayout, keeping layNativeView hidden until an ad is
     * actually placed. Returns early when v is null, the fragment is not added or the frame is
     * missing, and every exception is printed.
     */
    private void loadNativeAd(final FrameLayout frameLayout, final LinearLayout layNativeView) {
        final Activity activity = v;
        if (activity != null && isAdded() && frameLayout != null) {
            try {
                final String strNative = getString(R.string.obaudiopicker_native_ad);


                // The ad unit id comes from a string resource; an empty id just hides the
                // container.
                if (strNative != null && strNative.length() > 0) {
                    // Needs isAllowMultiple to be true and isAllowCreate to be false;
                    // showExportingDialog has already checked the second.
                    if (PickerConfig.getInstance().isAllowMultiple() && !PickerConfig.getInstance().isAllowCreate()) {
                        Log.i(TAG, "[refreshAd] native Ad" + PickerConfig.getInstance().isAllowMultiple());

                        AdLoader.Builder builder = new AdLoader.Builder(activity, strNative);
                        // OnUnifiedNativeAdLoadedListener implementation.

                        layNativeView.setVisibility(View.GONE);
                        // On load, inflates the native ad layout, fills it, replaces whatever the
                        // frame held, then reveals the container; an exception here leaves it
                        // hidden.
                        builder.forUnifiedNativeAd(
                                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    @Override
                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                        Log.e(TAG, "UnifiedNativeAdView onUnifiedNativeAdLoaded()");
                                        try {
                                            // Show the ad.
                                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                                    .inflate(R.layout.obaudiopicker_ad_content_native, null);

                                            populateNativeAdView(unifiedNativeAd, adView);
                                            frameLayout.removeAllViews();
                                            frameLayout.addView(adView);
                                            layNativeView.setVisibility(View.VISIBLE);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        // Video ads start muted.
                        VideoOptions videoOptions = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();

                        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions)
                                .build();

                        builder.withNativeAdOptions(adOptions);

                        AdLoader adLoader = builder.withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        Log.e(TAG, "UnifiedNativeAdView onAdFailedToLoad():" + errorCode);
                                        // Only two codes act: a network error shows the
                                        // no-internet toast if the context is alive, and no-fill
                                        // hides the container again. Internal and invalid-request
                                        // errors are only logged.
                                        switch (errorCode) {
                                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                                break;
                                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                                break;
                                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                                if (MediaUtils.isContextAlive(activity)) {
                                                    Toast.makeText(activity, R.string.obaudiopicker_err_no_internet, Toast.LENGTH_SHORT).show();
                                                }

                                                Log.i(TAG, "onAdFailedToLoad()-> ERROR_CODE_NETWORK_ERROR");
                                                break;
                                            case AdRequest.ERROR_CODE_NO_FILL:
                                                layNativeView.setVisibility(View.GONE);
                                                Log.i(TAG, "[onAdFailedToLoad] -->ERROR_CODE_NO_FILL ");
                                                break;
                                            default:
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        Log.i(TAG, "UnifiedNativeAdView onAdLoaded()");
                                    }
                                }).build();

                        /*load ad request*/
                        AdvertiseHandler2 adHelper = new AdvertiseHandler2(activity);
                        // AdvertiseHandler2 builds the request for this activity; the two
                        // listeners above receive the outcome of loadAd.
                        AdRequest request = adHelper.buildAdRequest();
                        adLoader.loadAd(request);


                    } else {
                        layNativeView.setVisibility(View.GONE);
                    }

                } else {
                    layNativeView.setVisibility(View.GONE);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Installs video lifecycle callbacks whose onVideoEnd only calls the default
        // implementation.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ProgressBar progressBar = adView.findViewById(R.id.progressBar);
        // The media view must be registered before setNativeAd, which fills it with the ad's
        // media.
        adView.setMediaView(mediaView);

        // The layout has two headline views: without an advertiser the install-style one is used,
        // otherwise the content-style one, and the unused one is hidden.
        if (nativeAd.getAdvertiser() == null) {
            adView.findViewById(R.id.ad_install_text_headline).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.ad_content_text_headline).setVisibility(View.GONE);
            adView.setHeadlineView(adView.findViewById(R.id.ad_install_text_headline));
        } else {
            adView.findViewById(R.id.ad_install_text_headline).setVisibility(View.GONE);
            adView.findViewById(R.id.ad_content_text_headline).setVisibility(View.VISIBLE);
            adView.setHeadlineView(adView.findViewById(R.id.ad_content_text_headline));
        }

        // Set other ad assets.
        adView.setBodyView(adView.findViewById(R.id.ad_text_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_text_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // Hides the layout's loading spinner once the text assets are set.
        progressBar.setVisibility(View.GONE);


        // Icon, price, store and star rating are each hidden when null and shown when present.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            // The store view shows a fixed drawable from resources, whatever store string the ad
            // provides.
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getStoreView()).setImageResource(R.drawable.obaudiopicker_ic_google_play);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

}
