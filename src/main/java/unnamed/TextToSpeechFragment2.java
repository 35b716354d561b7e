/*
 * Builds a text-to-speech screen where the user types text, watched by a counter against 4000
 * characters, picks a voice language, tunes pitch, rate and volume, and then hears the text,
 * stores it as a text record, or renders it to an audio file. A connectivity listener and the
 * resume path recreate the TextToSpeech engine, and the engine's onInit callback fills the
 * language spinner. Rendering runs as a chain: permission check, confirmation dialog,
 * synthesizeToFile writing a WAV, the utterance listener's onDone reading its duration, and an
 * FFmpeg run converting it to MP3. On success that run returns the path, title and duration to the
 * host activity and finishes it. The steps share state through fields such as the shared
 * TextFileItem, the WAV and MP3 paths, and the failure and progress flags.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import com.digitalvideobusinesscardmakes.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for engine init, button clicks, spinner selection and seek bars, so
 * each callback below branches on the view id or the engine status.
 */
public class TextToSpeechFragment2 extends BaseFragment implements TextToSpeech.OnInitListener, View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    private Spinner spinnerLanguage;
    private EditText edittxt;
    private TextView counter;
    private SeekBar seekbarSpeechVolumn, seekbarSpeechPitch, seekbarSpeechRate;
    private LinearLayout speakOut, saveText;
    private Button btnAddSpeech;
    /**
     * Set true when the view is built so that the first onResume after that skips engine
     * recreation; that first onResume clears it again.
     */
    private boolean onResume;
    private String title;

    /**
     * Display names shown in the spinner; in the offline branch a final extra entry leads to
     * another screen instead of naming a locale.
     */
    private ArrayList<String> loc_names;
    /**
     * Locales that passed the availability check, in the order Locale.getAvailableLocales returned
     * them; onItemSelected matches a chosen name against their display names.
     */
    private ArrayList<Locale> available_locs;
    private LinearLayout layoutDisplayDetails;
    /**
     * Set by the FFmpeg onFailure callback and read by onFinish to pick the failure toast;
     * onSuccess sets it back to false.
     */
    boolean isFail = false;
    /**
     * Highest progress percentage accepted in the current conversion; reset to 0 at start,
     * failure, success and finish so the next run starts from zero.
     */
    private int tempProgress = 0;
    /**
     * Timestamps taken in onStart and onFinish of the conversion; their difference is only logged
     * as elapsed seconds.
     */
    private long startTime = 0, endTime = 0;
    private boolean isSaveProcessStart = false;
    private boolean flagIsInstalled = false;
    TextToSpeechDao textToSpeechDAO;
    TextToSpeechDatabaseHelper obaudiopickerttsDatabaseHelper;
    DateHelper obAudioPickerDatabaseUtils;
    TextFileItem textToSpeechTextFile;
    private String textToSpeechTitle;
    private String data;
    /**
     * Row id of the record this screen was opened with; freeProSample checks existence with it.
     */
    private long id;
    /**
     * Mode from the arguments: 1 means the text came from an existing record and Save Text updates
     * it, 0 means a new record named through a dialog.
     */
    private int onUpdate = 0;
    private TextToSpeech tts;
    /**
     * Set when the audio save button is pressed; onViewCreated registers the connectivity listener
     * only while it is still false.
     */
    private boolean saveing = false;
    private AdvertiseHandler2 obAdvertiseHandler;
    /**
     * MP3 target and WAV intermediate paths, set by synthesizeToFile and read later in the
     * utterance callback, so both must be assigned before synthesis starts.
     */
    private String outputFilepath;
    private String destFileName;

    /**
     * Last non-zero duration handed to parseProgress; kept as the divisor, so a later call with 0
     * still divides by the previous value, and before any value it stays 0 and progress stays 0.
     */
    private float totalDurationInSec;

    /**
     * Export progress views; updateExportProgress writes to them only when both are non-null.
     */
    private ProgressBar exportProgressBar;
    private TextView exportProgressText;

    private AlertDialog dialog;

    /**
     * Fragments need a public no-argument constructor to be recreated; all inputs arrive through
     * the bundle read in onCreate.
     */
    public TextToSpeechFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Creates the database, date, DAO and ad helpers before any view exists, then reads the
     * arguments. With no arguments onUpdate stays 0 and title and data stay null, so the screen
     * starts as a new entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obaudiopickerttsDatabaseHelper = new TextToSpeechDatabaseHelper(baseActivity);
        obAudioPickerDatabaseUtils = new DateHelper(baseActivity);
        textToSpeechDAO = new TextToSpeechDao(baseActivity);
        obAdvertiseHandler = new AdvertiseHandler2(baseActivity);
        textToSpeechTextFile = new TextFileItem();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            title = bundle.getString("TTS_FILE_TITLE");
            data = bundle.getString("TTS_FILE_DATA");
            id = bundle.getLong("TTS_FILE_ID");
            onUpdate = bundle.getInt("TTS_FILE_UPDATE");
            Log.e("TTSCreateNewFragment", "[onCreate] songTitle " + title);
            Log.e("TTSCreateNewFragment", "[onCreate] songUrl " + data);
            Log.e("TTSCreateNewFragment", "[onCreate] songTime " + onUpdate);
            Log.e("TTSCreateNewFragment", "[onCreate] id " + id);

        } else {
            Log.i("TTSCreateNewFragment", "[onCreate] ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.obaudiopicker_layout_tts_create_new, container, false);

        btnAddSpeech = (Button) root.findViewById(R.id.btnAddSpeech);
        saveText = (LinearLayout) root.findViewById(R.id.saveText);
        speakOut = (LinearLayout) root.findViewById(R.id.speakOut);
        layoutDisplayDetails = (LinearLayout) root.findViewById(R.id.layoutDisplayDetails);
        seekbarSpeechVolumn = (SeekBar) root.findViewById(R.id.seekbarSpeechVolumn);
        seekbarSpeechPitch = (SeekBar) root.findViewById(R.id.seekbarSpeechPitch);
        seekbarSpeechRate = (SeekBar) root.findViewById(R.id.seekbarSpeechRate);
        spinnerLanguage = (Spinner) root.findViewById(R.id.spinnerLanguage);
        edittxt = (EditText) root.findViewById(R.id.edittxt);
        counter = (TextView) root.findViewById(R.id.Counter);
        AdView adView = root.findViewById(R.id.adView);
        // loadFfmpeg only checks that the FFmpeg manager reports support. Setting onResume here
        // makes the resume that follows this first view creation skip engine recreation.
        obAdvertiseHandler.loadBannerAd(adView);
        loadFfmpeg();
        onResume = true;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("Text To Speech");
        setToolbarTitleColor(R.color.obaudiopicker_color_toolbar_title);
        btnAddSpeech.setOnClickListener(this);
        speakOut.setOnClickListener(this);
        saveText.setOnClickListener(this);
        seekbarSpeechPitch.setOnSeekBarChangeListener(this);
        seekbarSpeechRate.setOnSeekBarChangeListener(this);
        seekbarSpeechVolumn.setOnSeekBarChangeListener(this);
        spinnerLanguage.setOnItemSelectedListener(this);
        // The counter's original colours are captured once so that text under 3500 characters can
        // get them back after the red warning.
        final ColorStateList defaultCounterColors = counter.getTextColors();
        edittxt.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes from the whole field on every change; for example 3600 characters
                // shows 3600/4000 in red, while 3499 shows 3499/4000 in the default colour.
                counter.setText(edittxt.getText().length() + "/4000");
                if (edittxt.getText().length() >= 3500) {
                    counter.setTextColor(Color.RED);
                } else {
                    counter.setTextColor(defaultCounterColors);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The listener stores the reported state in the static network fields and recreates the
        // engine on every change, because onInit builds a different language list online and
        // offline. tts.stop runs first so speech in progress ends before restartTts shuts the old
        // engine down.
        if (!saveing && baseActivity != null) {
            ConnectivityObserver.getMonitor(baseActivity.getApplicationContext()).addListener(new ConnectivityMonitor.ConnectivityListener() {
                @Override
                public void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast) {
                    Log.i("TTSCreateNewFragment", "[onConnectivityChanged] connectionType:" + connectionType);
                    Log.i("TTSCreateNewFragment", "[onConnectivityChanged] isConnected:" + isConnected);
                    Log.i("TTSCreateNewFragment", "[onConnectivityChanged] isFast: " + isFast);
                    connectionTypeNetwork = connectionType;
                    isConnectedNetwork = isConnected;
                    isFastNetwork = isFast;
                    if (isConnected) {
                        Log.i("TTSCreateNewFragment", "[onConnectivityChanged] TRUE ");
                        if (tts != null) {
                            tts.stop();
                        }
                        restartTts(1);
                    } else {
                        Log.i("TTSCreateNewFragment", "[onConnectivityChanged]  FALSE");
                        if (tts != null) {
                            tts.stop();
                        }
                        restartTts(0);
                    }
                }
            });
        }
        // In edit mode the stored text is put into the field after the text watcher is attached,
        // so the counter already reflects the loaded text.
        if (onUpdate == 1) {
            edittxt.setText(data);
        }
    }

    /**
     * Obtains the FFmpeg manager and logs when the device is not supported. Any error, including
     * one thrown while loading the manager, is caught and only printed, so the screen still opens.
     */
    private void loadFfmpeg() {
        Log.i("TTSCreateNewFragment", "[loadFfmpeg] ");
        try {
            FFmpegManager obFfMpeg = FFmpegManager.getInstance(baseActivity);
            if (!obFfMpeg.isSupported()) {
                Log.i("TTSCreateNewFragment", "[loadFfmpeg] unsupported");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Last connectivity state reported to any instance. Being static, the values persist across
     * fragment instances, and onInit reads isConnectedNetwork to choose the online or offline
     * language scan.
     */
    public static int connectionTypeNetwork = 0;
    public static boolean isConnectedNetwork = false;
    public static boolean isFastNetwork = false;

    /**
     * Shuts down any current engine and, while the activity is alive, creates a new one with this
     * fragment as the init listener and the app's package name as the engine argument. The
     * progress message shown here stays until onInit hides it. If the package name is null,
     * nothing is created and no progress is shown. Errors are only logged.
     */
    private void restartTts(int id) {
        try {
            if (tts != null) {
                tts.shutdown();
            }
            if (MediaUtils.isContextAlive(baseActivity)) {
                if (baseActivity.getPackageName() != null) {
                    tts = new TextToSpeech(baseActivity.getApplicationContext(), this, baseActivity.getPackageName());
                } else {
                    return;
                }
                showDefaultProgressBarWithoutHide("We are getting supported languages..");
            }
        } catch (Throwable ex) {
            Log.i("TTSCreateNewFragment", "[callTextToSpeechmethod] " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TTSCreateNewFragment", "[onPause] ");
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TTSCreateNewFragment", "**************[onResume] ***********");
        if (this.onResume) {
            Log.i("TTSCreateNewFragment", "[onResume] True ");
            this.onResume = false;
        } else {
            // On later resumes, for example after returning from the screen opened by the
            // spinner's extra entry, the old engine is shut down and a new one created so onInit
            // rebuilds the language list; the progress message waits for onInit to hide it.
            try {
                if (tts != null) {
                    tts.shutdown();
                }
                tts = new TextToSpeech(baseActivity.getApplicationContext(), this, baseActivity.getPackageName());
                showDefaultProgressBarWithoutHide("We are getting Supported languages..");
                tts.stop();
                Log.i("TTSCreateNewFragment", "[onResume] false");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MediaUtils.isContextAlive(baseActivity)) {
            Log.i("TTSCreateNewFragment", "[onDestroy] isValidContext:");
            if (baseActivity.isDestroyed()) {
                if (tts != null) {
                    tts.shutdown();
                    Log.i("TTSCreateNewFragment", "[onDestroy] Destroy  Is completed.");
                }
            }
        }
        ConnectivityObserver.getMonitor(baseActivity.getApplicationContext()).removeListener();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        try {
            Log.i("TTSCreateNewFragment", "[onInit]getDefaultEngine: " + tts.getDefaultEngine());
            if (status == TextToSpeech.SUCCESS) {
                available_locs = new ArrayList<>();
                loc_names = new ArrayList<>();
                int result = tts.setLanguage(Locale.getDefault());
                Log.i("TTSCreateNewFragment", "[onInit] Default langugae:" + Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    hideProgressBar();
                    Toast.makeText(baseActivity, "Language is not supported..", Toast.LENGTH_SHORT).show();
                    Log.i("TTSCreateNewFragment", "Language is not supported");
                } else {
                    if (isConnectedNetwork) {
                        Log.i("TTSCreateNewFragment", "************** GO ONLINE ************** ");
                        for (Locale loc : Locale.getAvailableLocales()) {
                            try {
                                // getISO3Country and getISO3Language throw
                                // MissingResourceException for locales without a three-letter
                                // code. The per-locale try skips such a locale instead of ending
                                // the whole scan.
                                if (tts != null && loc != null && loc.getISO3Country() != null && loc.getISO3Language() != null && tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                    available_locs.add(loc);
                                    if (loc_names != null) {
                                        loc_names.add(loc.getDisplayName());
                                    } else {
                                        loc_names = new ArrayList<>();
                                        loc_names.add(loc.getDisplayName());
                                    }
                                    Log.i("TTSCreateNewFragment", "[onVionInitewCreated] loc_names:" + loc.getDisplayName());
                                }
                            } catch (Exception ex) {
                                Log.i("TTSCreateNewFragment", "[onViewCreated] " + ex.getLocalizedMessage());
                            }
                        }
                        if (loc_names != null) {
                            // The display names are sorted alphabetically; available_locs keeps
                            // its discovery order, so a choice is found in it by name.
                            Collections.sort(loc_names);
                        }
                    } else {
                        Log.i("TTSCreateNewFragment", "**************** GO OFFLINE *************** ");
                        // Offline, each candidate locale is set on the engine so that its current
                        // Voice can be inspected. Voices whose features contain notInstalled need
                        // a download and are left out of the names, though the locale stays in
                        // available_locs. The engine ends up set to the last locale tried until
                        // the spinner changes it.
                        for (Locale loc : Locale.getAvailableLocales()) {
                            try {
                                if (tts != null && loc != null && loc.getISO3Country() != null && loc.getISO3Language() != null && tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                    available_locs.add(loc);
                                    tts.setLanguage(loc);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        if (tts.getVoice().getFeatures().contains("notInstalled")) {
                                            Log.i("TTSCreateNewFragment", "[onInit]contains:IF " + loc.getDisplayName());
                                        } else {
                                            if (loc_names != null) {
                                                loc_names.add(loc.getDisplayName());
                                            }
                                            Log.i("TTSCreateNewFragment", "***********[onInit]contains:ELSE " + loc.getDisplayName());
                                            Log.i("TTSCreateNewFragment", "[onVionInitewCreated]ELSE loc_names:" + loc.getDisplayVariant());
                                        }
                                    } else {
                                        hideProgressBar();
                                        spinnerLanguage.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception ex) {
                                Log.i("TTSCreateNewFragment", "[onViewCreated] " + ex.getLocalizedMessage());
                            }
                        }
                        // The extra entry is appended after sorting so it always sits last in the
                        // list; onItemSelected recognises it by the same string resource.
                        if (loc_names != null) {
                            Collections.sort(loc_names);
                            loc_names.add(getString(R.string.tts_select_other_language));
                        }
                    }
                }
                // The speak button is enabled whenever an adapter is set, including when the list
                // is empty.
                if (loc_names != null) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(baseActivity, R.layout.obaudiopicker_tts_spinner_item, loc_names);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerLanguage.setAdapter(adapter);
                    speakOut.setEnabled(true);
                }
            } else if (status == TextToSpeech.ERROR) {
                hideProgressBar();
                Log.i("TTSCreateNewFragment", "Initilization Failed");
            }
            // Hides the progress shown by restartTts or onResume in every outcome that does not
            // throw.
            hideProgressBar();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps seek-bar positions to engine values by dividing by 10: pitch at 15 gives 1.5 and rate
     * at 8 gives 0.8. A pitch or rate position of 0 is raised to 0.1. A volume of 0 still speaks
     * but shows a warning first. QUEUE_FLUSH drops anything already queued, so each press restarts
     * from the start of the current text.
     */
    private void speakText() {
        try {
            if (tts != null) {
                float pitch = (float) seekbarSpeechPitch.getProgress() / 10;
                float rate = (float) seekbarSpeechRate.getProgress() / 10;
                Log.i("TTSCreateNewFragment", "[speakOut] pitch:" + pitch);
                Log.i("TTSCreateNewFragment", "[speakOut] rate:" + rate);
                if (pitch == 0) {
                    pitch = (float) 0.1;
                }
                if (rate == 0) {
                    rate = (float) 0.1;
                }
                if ((float) seekbarSpeechVolumn.getProgress() / 10 == 0) {
                    Toast.makeText(baseActivity, "Volume is very slow !!", Toast.LENGTH_LONG).show();
                }
                HashMap<String, String> params = new HashMap<String, String>();
                // Volume goes through the legacy params map as a string; for example position 7
                // becomes "0.7".
                params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf((float) seekbarSpeechVolumn.getProgress() / 10));
                tts.setPitch(pitch);
                tts.setSpeechRate(rate);
                String toSpeak = edittxt.getText().toString();
                tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, params);
                Log.i("TTSCreateNewFragment", "[speakOut] tts:" + tts.isSpeaking());
            } else {
                Log.i("TTSCreateNewFragment", "[speakOut] NULL TTS");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.speakOut) {
            baseActivity.hideKeyboard();
            if (edittxt.getText().length() == 0) {
                Toast.makeText(baseActivity, "Please Type Something here !!", Toast.LENGTH_LONG).show();
            } else {
                speakText();
            }
        } else if (id == R.id.btnAddSpeech) {
            baseActivity.hideKeyboard();
            // Marks that an audio save has begun. The permission check then continues the chain
            // into saveTextToSpeech, either at once or from onRequestPermissionsResult.
            saveing = true;
            if (edittxt.getText().length() > 0) {
                Log.i("TTSCreateNewFragment", "[onClick] Save");
                if (tts != null) {
                    tts.stop();
                }
                checkStoragePermissions();
            } else {
                Toast.makeText(baseActivity, "Please Type Something here !!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.saveText) {
            baseActivity.hideKeyboard();
            if (edittxt.getText().length() > 0) {
                Log.i("TTSCreateNewFragment", "[onClick] Save TExt File");
                // The text is saved only when an engine exists. onUpdate then chooses between
                // updating the record this screen was opened with, which needs a non-empty title,
                // and asking for a new name.
                if (tts != null) {
                    tts.stop();
                    if (onUpdate == 1) {// EDIT
                        if (textToSpeechDAO != null && title.length() > 0) {
                            Log.i("TTSCreateNewFragment", "[onClick] UPDATE" + this.id);
                            Log.i("TTSCreateNewFragment", "[onClick] " + title);
                            freeProSample(edittxt.getText().toString(), this.id, title);
                        }
                    } else if (onUpdate == 0) {// SIMPLE
                        Log.i("TTSCreateNewFragment", "[onClick] Simple");
                        showSaveTextDialog();
                    }
                }
            } else {
                Toast.makeText(baseActivity, "Please Type Something here !!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Captures the text at the moment of the click, so edits made while the dialog is open are not
     * stored. The dialog cannot be cancelled by touch or back. It proposes TTS_ plus the current
     * milliseconds as a name, rejects an empty name, and inserts the sanitised name with the text
     * through the DAO using the shared TextFileItem.
     */
    private void showSaveTextDialog() {
        String text = edittxt.getText().toString();
        Log.i("TTSCreateNewFragment", "[saveTextFile] TEXT:" + text);
        final Dialog dialog = new Dialog(baseActivity, R.style.Theme_AppCompat_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.obaudiopicker_dialog_text_to_speech);
        LinearLayout btnOk = (LinearLayout) dialog.findViewById(R.id.btnOk);
        LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.btnCancel);
        EditText edtName = (EditText) dialog.findViewById(R.id.ttsFileName);
        edtName.setText("TTS_" + System.currentTimeMillis());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtName.getText().length() == 0) {
                    Toast.makeText(baseActivity, "Please enter filename!!", Toast.LENGTH_LONG).show();
                } else {
                    textToSpeechTextFile.setData(text);
                    textToSpeechTextFile.setTitle(MediaUtils.sanitizeFileName(edtName.getText().toString()));
                    textToSpeechDAO.insertTextToSpeech(textToSpeechTextFile);
                    Log.i("TTSCreateNewFragment", "[onClick] textToSpeechTextFile.getTitle()" + textToSpeechTextFile.getTitle());
                    Log.i("TTSCreateNewFragment", "[onClick] textToSpeechTextFile.getdata()" + textToSpeechTextFile.getData());
                    Log.i("TTSCreateNewFragment", "[onClick] data inserted");
                    Toast.makeText(baseActivity, R.string.obaudiopicker_tts_err_save_text_file, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Reached once the storage permissions are granted. It hides any progress, then opens the
     * confirmation dialog when an engine exists and the field has text.
     */
    private void saveTextToSpeech() {
        hideProgressBar();
        try {
            if (tts != null) {
                if (tts.isSpeaking()) {
                    Log.i("TTSCreateNewFragment", "[saveTextToSpeek] true");
                }
                if (edittxt.getText().toString() != null && edittxt.getText().toString().length() > 0) {

                    showSaveConfirmDialog(edittxt.getText().toString());

                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title comes from PickerConfig when it is set and not empty, otherwise TTS_TextFile_ plus
     * the current milliseconds. Yes stores the text as a record and then renders audio, while No
     * only renders audio. Both branches write the title and text into the shared TextFileItem
     * before calling synthesizeToFile, because that method takes the file name from the item
     * rather than from its title argument.
     */
    private void showSaveConfirmDialog(String data) {
        final String str = data;
        String appDefaultFileName = "TTS_TextFile_" + System.currentTimeMillis();

        final String titlee = PickerConfig.getInstance().getFileTitle() != null && PickerConfig.getInstance().getFileTitle().length() > 0 ? PickerConfig.getInstance().getFileTitle() : appDefaultFileName;

        new
                androidx.appcompat.app.AlertDialog.Builder(baseActivity, R.style.AlertDialogStyle).setTitle(R.string.obaudiopicker_tts_save_text_file).
                setCancelable(false).
                setMessage(R.string.obaudiopicker_tts_save_dialog).
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("TTSCreateNewFragment", "clicked on OK");
                        textToSpeechTextFile.setTitle(titlee);
                        textToSpeechTextFile.setData(str);
                        textToSpeechDAO.insertTextToSpeech(textToSpeechTextFile);
                        Toast.makeText(baseActivity, R.string.obaudiopicker_tts_err_save_text_file, Toast.LENGTH_SHORT).show();
                        synthesizeToFile(titlee, str);
                    }
                }).
                setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        textToSpeechTextFile.setTitle(titlee);
                        textToSpeechTextFile.setData(str);
                        synthesizeToFile(titlee, str);
                    }
                }).show();
    }

    /**
     * Derives both output paths from the title stored in the shared item: title T with output
     * directory D gives D/T.wav and D/T.mp3. When the item's title is empty, the previous value of
     * textToSpeechTitle is reused.
     */
    private void synthesizeToFile(String title, String text) {
        HashMap<String, String> myHashRender = new HashMap<>();
        if (textToSpeechTextFile != null && textToSpeechTextFile.getTitle().length() > 0) {
            textToSpeechTitle = textToSpeechTextFile.getTitle();
            Log.i("TTSCreateNewFragment", "[saveTextToSpeek] " + textToSpeechTitle);
        }
        Log.i("TTSCreateNewFragment", "[onClick] " + getTextToSpeechPath(textToSpeechTitle, ".wav"));
        Log.i("TTSCreateNewFragment", "[onClick] " + PickerConfig.getInstance().getOutputDirPath());
        destFileName = getTextToSpeechPath(textToSpeechTitle, ".wav");
        outputFilepath = getTextToSpeechPath(textToSpeechTitle, ".mp3");
        // the text itself serves as the utterance id
        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
        if (tts != null) {
            // The listener is installed before synthesis is started so that no callback is missed.
            // Its callbacks may arrive off the main thread, which is why UI work is posted with
            // runOnUiThread.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Log.i("TTSCreateNewFragment", "[onStart] utteranceId:" + utteranceId);
                    if (tts != null) {
                        // Estimates a length of characters / 7 + 1, for example 70 characters
                        // gives 11. The value is only logged.
                        int totalDuration = utteranceId.length() / 7 + 1;
                        Log.i("TTSCreateNewFragment", "[onStart]pauseInSeconds " + totalDuration);
                        Log.i("TTSCreateNewFragment", "[onStart] length:" + utteranceId.length());
                    }
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            showDefaultProgressBarWithoutHide("Please wait..\n(Don't minimize application!)");
                        }

                    });
                }

                @Override
                public void onDone(String utteranceId) {
                    // onDone comes after the engine has written destFileName. The duration
                    // metadata is stripped of quotes and parsed as milliseconds, then the WAV is
                    // handed to the MP3 conversion with that duration.
                    String duration = MediaUtils.getDurationMetadata(new File(destFileName));
                    Log.i("TTSCreateNewFragment", "[onDone] duration:" + duration);
                    long durationInMillis = Long.parseLong(duration.replace("\"", ""));
                    Log.i("TTSCreateNewFragment", "[onDone] " + durationInMillis / 1000);
                    File inputFile = new File(destFileName);
                    convertToMp3(inputFile, outputFilepath, durationInMillis);
                }

                @Override
                public void onError(String s) {
                    baseActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBar();
                            Toast.makeText(baseActivity, "Application is unable to save file ! please try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.i("TTSCreateNewFragment", "[onError] " + s);
                }
            });
            // Writes the WAV through the map-based synthesizeToFile overload. addSpeech then links
            // the same text to that file, so the engine can play the file when that exact text is
            // spoken.
            tts.synthesizeToFile(text, myHashRender, destFileName);
            tts.addSpeech(text, destFileName);
        }
    }

    /**
     * Stops with the progress hidden when the WAV is missing or unreadable. The duration is cut to
     * whole seconds by integer division, so 4500 ms gives 4, which parseProgress uses as its
     * denominator. The FFmpeg arguments are -y, which overwrites an existing MP3, and -i for the
     * input. The output format follows from the .mp3 extension.
     */
    private void convertToMp3(File inputFile, String outputPath, long durationInMillis) {
        if (inputFile == null || !inputFile.exists()) {
            Log.e("TTSCreateNewFragment", "[convert] file not exists ");
            hideProgressBar();
            return;
        }
        if (!inputFile.canRead()) {
            Toast.makeText(baseActivity, "Can't read this file. Missing permission!!", Toast.LENGTH_LONG).show();
            Log.e("TTSCreateNewFragment", "[convert] Can't read the file. Missing permission? ");
            hideProgressBar();
            return;
        }
        File outputFile = new File(outputPath);
        long totalDuration = durationInMillis / 1000;
        String[] command = {"-y", "-i",
                inputFile.getPath(), outputFile.getPath()};
        runFfmpegConversion(command, outputPath, totalDuration);
    }

    /**
     * Runs the command through the FFmpeg manager. The callbacks share tempProgress, isFail and
     * the timing fields. onFinish reads isFail, so it reflects the outcome only when onFailure or
     * onSuccess ran before it.
     */
    private void runFfmpegConversion(String[] mp3voice, final String outputPath, final long totalDuration) {
        Log.i("TTSCreateNewFragment", "[saveTextToSpeechAudio] totalDuration:" + totalDuration);
        Log.i("TTSCreateNewFragment", "[saveTextToSpeechAudio] outputpath:" + outputPath);
        try {
            FFmpegManager obFfMpeg = FFmpegManager.getInstance(baseActivity);
            obFfMpeg.execute(mp3voice, new FFmpegCallback() {
                @Override
                public void onStart() {
                    Log.i("TTSCreateNewFragment", "[onStart] ");
                    tempProgress = 0;
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onProgress(String log) {
                    Log.d("ffmpegResponse", log);
                    int progress = parseProgress(log, totalDuration);
                    Log.e("TTSCreateNewFragment", "[onProgress]  progress:" + progress);
                    // Readings lower than the best so far are ignored, so the bar never moves
                    // back, and the shown value is capped at 98 so that 100 comes only from
                    // onSuccess. For example, readings 40, 35 and 99 show 40, then nothing, then
                    // 98.
                    if (progress >= tempProgress) {
                        tempProgress = progress;
                        int currentProgress = progress > 98 ? 98 : progress;
                        updateExportProgress(currentProgress);
                    }
                }

                @Override
                public void onFailure(String error) {
                    try {
                        Log.i("TTSCreateNewFragment", "[onFailure] ");
                        tempProgress = 0;
                        isFail = true;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String message) {
                    try {
                        Log.i("TTSCreateNewFragment", "[onSuccess] " + saveing);
                        tempProgress = 0;
                        // On success the host activity receives result code 44444 with the MP3
                        // path, a title from PickerConfig or TEMP, and the whole-second duration.
                        // It is then finished, which also ends this screen.
                        updateExportProgress(100);
                        isFail = false;
                        Intent intent = new Intent();
                        intent.putExtra("TRIM_FILE_PATH", outputPath);
                        String title = (PickerConfig.getInstance().getFileTitle() != null && PickerConfig.getInstance().getFileTitle().length() > 0) ? PickerConfig.getInstance().getFileTitle() : "TEMP";
                        Log.i("TTSCreateNewFragment", "[onSuccess] title:" + title);
                        Log.i("TTSCreateNewFragment", "[onSuccess] outputPath :" + outputPath);
                        Log.i("TTSCreateNewFragment", "[onSuccess] totalDurationInSec: " + totalDuration);
                        intent.putExtra("TRIM_FILE_TITLE", title);
                        intent.putExtra("TRIM_FILE_DURATION", (int) totalDuration);
                        baseActivity.setResult(44444, intent);
                        baseActivity.finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("TTSCreateNewFragment", "[onFinish] ");
                    tempProgress = 0;
                    endTime = System.currentTimeMillis();
                    // Both branches hide the progress and clear isSaveProcessStart; only failure
                    // shows a toast.
                    if (isFail) {
                        hideProgressBar();
                        isSaveProcessStart = false;
                        Toast.makeText(baseActivity, "Fail to save File", Toast.LENGTH_SHORT).show();
                    } else {
                        hideProgressBar();
                        try {
                            Log.i("TTSCreateNewFragment", "[onFinish] save File");
                            isSaveProcessStart = false;
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                            isSaveProcessStart = false;
                            Toast.makeText(baseActivity, "Please try again!!", Toast.LENGTH_SHORT).show();
                        }
                        Log.i("TTSCreateNewFragment", "Time elapsed: " + ((endTime - startTime) / 1000) + " seconds");
                    }
                }
            });

        } catch (Throwable t) {
            // An error while starting FFmpeg hides the progress so the screen does not stay
            // blocked behind it.
            hideProgressBar();
            Log.i("TTSCreateNewFragment", "[saveTextToSpeechAudio] ");
            t.printStackTrace();
        }
    }

    /**
     * Finds the first time=HH:MM:SS.ss value in an FFmpeg log line and divides its total seconds
     * by the duration. For example, time=00:01:05.50 with a duration of 131 gives (0 + 60 + 5.5) /
     * 131 = 0.5, returned as 50. A line without time= returns 0, and so does a zero duration.
     * Split or parse errors are caught and return the value reached so far.
     */
    private int parseProgress(String String, long duration) {
        float progress = 0;
        Log.i("TTSCreateNewFragment", "[calculateProgress] String:" + String);
        if (duration != 0) {
            totalDurationInSec = duration;
            Log.i("TTSCreateNewFragment", "[calculateProgress] time:" + (duration * 100.0) / 1000);
        } else {
            Log.i("TTSCreateNewFragment", "[calculateProgress] Time IS 0000000000000");
        }
        Log.i("TTSCreateNewFragment", "[calculateProgress] ");
        Log.e("TTSCreateNewFragment", "Video Duration : " + totalDurationInSec);
        // The lookbehind makes the match only the digits, colons and dots that follow time=,
        // without the prefix itself.
        Pattern durationRegex = Pattern.compile("(?<=time=)[\\d:.]*");
        Log.i("TTSCreateNewFragment", "[calculateProgress] patten:" + durationRegex);
        Scanner scanner = new Scanner(String);

        String match = null;
        try {
            Log.i("TTSCreateNewFragment", "[calculateProgress] try");
            match = scanner.findWithinHorizon(durationRegex, 0);
            Log.i("TTSCreateNewFragment", "[calculateProgress] match:" + match);
            if (match != null) {
                String[] matchSplit = match.split(":");
                Log.e("TTSCreateNewFragment", "matchSplit 0: " + matchSplit[0]);
                Log.e("TTSCreateNewFragment", "matchSplit 1: " + matchSplit[1]);
                Log.e("TTSCreateNewFragment", "matchSplit 2: " + matchSplit[2]);
                if (totalDurationInSec != 0) {
                    progress = ((3600 * Integer.parseInt(matchSplit[0])) + (60 * Integer.parseInt(matchSplit[1])) + Float.parseFloat(matchSplit[2])) / totalDurationInSec;
                    Log.i("TTSCreateNewFragment", "[calculateProgress] progress:" + progress);
                    progress *= 100;
                    int temp = (int) progress;
                    Log.i("TTSCreateNewFragment", "=======PROGRESS========" + temp);
                } else {
                    progress = 0;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i("TTSCreateNewFragment", "[calculateProgress] " + e.getLocalizedMessage());
        }
        return (int) progress;
    }

    /**
     * A value of 0 switches the bar to indeterminate, since no time has been parsed yet. Any other
     * value shows determinate progress with a percent label.
     */
    private void updateExportProgress(int percent) {
        Log.i("TTSCreateNewFragment", "[updateExportProgress] " + percent);
        if (exportProgressBar != null && exportProgressText != null) {
            exportProgressBar.setProgress(percent);
            if (percent == 0) {
                exportProgressBar.setIndeterminate(true);
            } else {
                exportProgressBar.setIndeterminate(false);
            }
            exportProgressText.setText(percent + "%");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        baseActivity.hideKeyboard();
        if (tts != null) {
            tts.stop();
        }
        Log.i("TTSCreateNewFragment", "[onItemSelected] ");
        Log.i("TTSCreateNewFragment", "Selected Item: " + spinnerLanguage.getItemAtPosition(position).toString());
        if (tts != null) {
            if (spinnerLanguage.getItemAtPosition(position).toString().equalsIgnoreCase(getString(R.string.tts_select_other_language))) {
                Intent intent = new Intent(baseActivity, ObBaseAudioActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", 2);
                startActivity(intent);
            } else {
                for (Locale loc : available_locs) {
                    if (loc.getDisplayName().equals(spinnerLanguage.getItemAtPosition(position).toString())) {
                        tts.setLanguage(loc);
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i("TTSCreateNewFragment", "[onStartTrackingTouch] ");
        if (seekBar.getId() == R.id.seekbarSpeechPitch || seekBar.getId() == R.id.seekbarSpeechRate || seekBar.getId() == R.id.seekbarSpeechVolumn) {
            if (tts != null) {
                tts.stop();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbarSpeechPitch) {
            Log.i("TTSCreateNewFragment", "[onStopTrackingTouch] " + seekbarSpeechPitch.getProgress());
        } else if (seekBar.getId() == R.id.seekbarSpeechRate) {
            Log.i("TTSCreateNewFragment", "[onStopTrackingTouch] " + seekbarSpeechRate.getProgress());
        } else if (seekBar.getId() == R.id.seekbarSpeechVolumn) {
            Log.i("TTSCreateNewFragment", "[onStopTrackingTouch] " + seekbarSpeechVolumn.getProgress());
        }
    }

    /**
     * Returns directory, separator, first argument and extension, creating the directory when
     * needed. From API 19 the directory is always PickerConfig's output directory. Below that, a
     * SECONDARY_STORAGE path gets a TextToSpeech folder. PickerConfig's directory is used instead
     * when that storage has under 150000000 bytes free or the folder cannot be created. For
     * example, ("Note", ".wav") with output directory D yields D/Note.wav.
     */
    public static String getTextToSpeechPath(String outputDirPath, String fileExt) {
        Log.i("TTSCreateNewFragment", "[serviceStart getTextToSpeechPath] pos : " + outputDirPath);
        File outputDir = null;

        if (Build.VERSION.SDK_INT >= 19) {
            outputDir = new File(PickerConfig.getInstance().getOutputDirPath());
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        } else {
            if (System.getenv("SECONDARY_STORAGE") != null) {
                outputDir = new File(System.getenv("SECONDARY_STORAGE") + "/TextToSpeech");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    if (new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() < 150000000) {
                        outputDir = new File(PickerConfig.getInstance().getOutputDirPath());
                        if (!outputDir.exists()) {
                            outputDir.mkdirs();
                        }
                    } else {
                        if (!outputDir.exists() && !outputDir.mkdirs()) {
                            outputDir = new File(PickerConfig.getInstance().getOutputDirPath());
                            if (!outputDir.exists()) {
                                outputDir.mkdirs();
                            }
                        }
                    }
                }
            } else {
                outputDir = new File(PickerConfig.getInstance().getOutputDirPath());
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            }
        }

        Log.i("TTSCreateNewFragment", "[serviceStart getTextToSpeechPath] PATH: " + outputDir.getAbsolutePath() + File.separator + outputDirPath + fileExt);

        return outputDir.getAbsolutePath() + File.separator + outputDirPath + fileExt;
    }


    /**
     * Checks for the record using the fragment's id field. If it exists, the text and title are
     * updated under the given id. Otherwise a new record is inserted through the shared
     * TextFileItem. Both the DAO and the date helper must be present, or nothing is saved.
     */
    public void freeProSample(String data, long id, String title) {
        if (textToSpeechDAO != null && obAudioPickerDatabaseUtils != null) {
            boolean exists = textToSpeechDAO.existsById(this.id);
            if (exists) {
                textToSpeechDAO.updateTextToSpeech(data, id, title);
                Toast.makeText(baseActivity, R.string.obaudiopicke_tts_update_file, Toast.LENGTH_SHORT).show();
            } else {
                textToSpeechTextFile.setTitle(title);
                textToSpeechTextFile.setData(data);
                textToSpeechDAO.insertTextToSpeech(textToSpeechTextFile);
                Toast.makeText(baseActivity, R.string.obaudiopicker_tts_err_save_text_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects the read and write storage permissions that are not granted yet. If any are
     * missing, they are requested with code 123 and the chain resumes in
     * onRequestPermissionsResult; otherwise saving continues at once.
     */
    private void checkStoragePermissions() {
        Log.i("TTSCreateNewFragment", "checkForStoragePermissions");
        final List<String> permissionsList = new ArrayList<>();
        addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionsList.size() > 0) {
            String[] permissions = new String[permissionsList.size()];
            permissions = permissionsList.toArray(permissions);
            requestPermissions(permissions, 123);
        } else {
            saveTextToSpeech();
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and no rationale should be shown.
     */
    private boolean addPermissionIfMissing(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(baseActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123:
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                Log.e("TTSCreateNewFragment", "total permission: " + permissions.length);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for storage permissions
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("TTSCreateNewFragment", "Permission Granted");
                    saveTextToSpeech();
                } else {
                    Snackbar.make(btnAddSpeech, "Permission denied !", 0).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

}
