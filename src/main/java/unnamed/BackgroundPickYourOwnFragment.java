/*
 * Lets the user supply a background video, either chosen from device storage or recorded with the
 * camera, and turns it into a result for the editor. A button click stores pickMode, and the
 * permission check then starts the matching picker. The shared videoPickerListener hands the
 * chosen file to handleSelectedVideo. A clip that is both short and small goes straight to
 * openEditor, and any other clip goes through the trimmer and then the crop screen, whose file at
 * outputPath reaches openEditor. openEditor either saves a new template project and opens an
 * editor, or returns the path to the host activity. Session callbacks can also deliver a video
 * path, which is kept in pendingVideoPath and sent to the trimmer now, or on the next onResume.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ui.BusinessCardApplication;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.videotrim.features.trim.VideoTrimmerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vrgsoft.videcrop.VideoCropActivity;

public class BackgroundPickYourOwnFragment extends ProgressBaseFragment implements View.OnClickListener, SessionListener {
    private static final String TAG = "axd";
    /**
     * Also the request code given to the app settings screen in openAppSettings, so coming back
     * from settings lands in the RQ_CODE_STORAGE_PERMISSION branch of onActivityResult and asks
     * for the permissions again.
     */
    private static final int RQ_CODE_STORAGE_PERMISSION = 123;
    private static final int RQ_CODE_CROP_VIDEO = 200;
    private static final int RQ_CODE_TRIM_VIDEO = 777;
    private static final int PICK_VIDEO_DEVICE = 5333;
    private static final int PICK_VIDEO_CAMERA = 6444;
    private CardView chooseVideoCard, captureVideoCard;
    private Activity hostActivity;
    private VideoPicker videoPicker;
    private CameraVideoPicker cameraRecorder;
    private DbUtils appPreferences;
    private ReEditDao projectDatabase;
    /**
     * 0 means no choice yet, 1 the device picker and 2 the camera; onClick sets it before the
     * permission check, because onPermissionGranted reads it only after that asynchronous check
     * ends.
     */
    private int pickMode = 0;
    /**
     * Read from the arguments; both must be above zero, together with createYourOwn, for
     * openEditor to build a new project, and their difference decides the orientation in
     * finishWithImage.
     */
    private float sampleWidth = 0f, sampleHeight = 0f;
    private boolean createYourOwn = false, resultOk = false;
    /**
     * pendingVideoPath is filled by onTokenSaved and cleared by gotoTrimActivity once used;
     * capturedFilePath is what the camera picker's pickVideo returned; outputPath is the fixed
     * crop target built in onCreate.
     */
    private String resultPath = "", pendingVideoPath = "", capturedFilePath, outputPath = "", cropDirectory = "";
    /**
     * Passed to the crop screen's intent in the order height, then width.
     */
    private float imageRatioWidth = 0f, imageRatioHeight = 0f;
    private FileStorage storageHelper;

    public BackgroundPickYourOwnFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        appPreferences = new DbUtils(hostActivity);
        projectDatabase = new ReEditDao(hostActivity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crop folder is the files directory plus BusinessCardApplication.cropMode, and it is
        // created when absent so the crop screen can write into it.
        storageHelper = new FileStorage(hostActivity);
        if (storageHelper != null) {
            cropDirectory = storageHelper.getFilesDirPath() + "/" + BusinessCardApplication.cropMode + "/";
            // The name is a millisecond timestamp taken once, so every crop started by this
            // fragment instance writes to the same file.
            outputPath = cropDirectory + System.currentTimeMillis() + ".mp4";

            Log.i(TAG, "onCreate: Crop Path is : " + cropDirectory);

            if (storageHelper.fileExists(cropDirectory)) {
                cropDirectory = cropDirectory;
            } else {
                Log.i(TAG, "onCreate: ");
                storageHelper.createDirectory(cropDirectory);
            }
            Log.i(TAG, "onCreate: Path : " + outputPath);
        }
        // With no arguments, the sample sizes stay 0 and createYourOwn stays false, so openEditor
        // takes the finishWithImage branch.
        Bundle data = getArguments();
        if (data != null) {
            Log.i(TAG, "SAMPLE_HEIGHT:  " + data.getFloat("sample_height"));
            Log.i(TAG, "SAMPLE_WIDTH:  " + data.getFloat("sample_width"));
            Log.i(TAG, "CREATE_YOUR_OWN:  " + data.getBoolean("selected_create_your_own"));
            Log.i(TAG, "onCreate Path: " + data.getString("selected_trim_video"));
            Log.i(TAG, "onCreate: WIDTH " + data.getFloat("image_ratio_width"));
            Log.i(TAG, "onCreate: HEIGHT" + data.getFloat("image_ratio_height"));

            sampleHeight = data.getFloat("sample_height");
            sampleWidth = data.getFloat("sample_width");
            createYourOwn = data.getBoolean("selected_create_your_own");
            imageRatioWidth = data.getFloat("image_ratio_width");
            imageRatioHeight = data.getFloat("image_ratio_height");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the two cards are looked up here; their click listeners are set in onViewCreated
        // once the view exists.
        View v = inflater.inflate(R.layout.background_pick_your_own, container, false);
        chooseVideoCard = v.findViewById(R.id.btnChooseVideo);
        captureVideoCard = v.findViewById(R.id.btnCaptureVideo);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chooseVideoCard.setOnClickListener(this);
        captureVideoCard.setOnClickListener(this);
        // Fills the shared AppSettings singleton with the session token, the current orientation
        // value, the configured URLs and string resources, page index 2 and request code 1002, and
        // registers this fragment as its SessionListener, so the session callbacks below come back
        // here.
        if (AppUtils2.isContextAlive(hostActivity)) {
            AppSettings.getInstance()
                    .setClientId(SessionManager.getInstance().getSessionToken())
                    .setAdCount(getResources().getConfiguration().orientation)
                    .setToken(ApiConfig.videosFromPixabayUrl)
                    .setBaseUrl(ApiConfig.loginForGuestUrl)
                    .setPurchasedPro(SessionManager.getInstance().isAdFreePurchased())
                    .setApiKey(getString(R.string.interstitial_ad3_inside_editor))
                    .setSecret(getString(R.string.banner_ad1))
                    .setPageIndex(2)
                    .setRequestCode(1002)
                    .setCallback(this);
            addChildFragment();
        }
    }

    @Override
    public void onClick(View view) {
        // pickMode must be set before requestMediaPermissions, because the grant callback uses it
        // to choose between the device picker and the camera.
        switch (view.getId()) {
            case R.id.btnChooseVideo:
                Log.i(TAG, "onClick: btnChooseVideo");
                pickMode = 1;
                requestMediaPermissions();
                break;
            case R.id.btnCaptureVideo:
                Log.i(TAG, "onClick: btnCaptureVideo ");
                pickMode = 2;
                requestMediaPermissions();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a path that onTokenSaved stored while the session was inactive; when
        // pendingVideoPath is empty, this only logs.
        gotoTrimActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult : BackgroundPickYourownFragment " + requestCode);
        switch (requestCode) {
            // Returning from the settings screen re-runs the permission check, so permissions
            // granted there continue straight into the picker chosen by pickMode.
            case RQ_CODE_STORAGE_PERMISSION:
                Log.i(TAG, "onActivityResult: RQ_CODE_STORAGE_PERMISSION :" + 123);
                requestMediaPermissions();
                break;
            case PICK_VIDEO_DEVICE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The field is null when this instance did not start the pick, so a picker is
                    // built and given the shared callback before submit passes the data on.
                    if (videoPicker == null) {
                        videoPicker = new VideoPicker(hostActivity);
                        videoPicker.setVideoPickerCallback(videoPickerListener);
                    }
                    videoPicker.submit(data);
                } else {
                    dismissAllProgress();
                    Log.e(TAG, "PICK_VIDEO_DEVICE intent is null or result code is " + resultCode);
                }
                break;
            case PICK_VIDEO_CAMERA:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (cameraRecorder == null) {
                        cameraRecorder = new CameraVideoPicker(hostActivity);
                        cameraRecorder.setVideoPickerCallback(videoPickerListener);
                        // reinitialize gives the new recorder the file path that pickVideo
                        // returned in startCameraCapture.
                        cameraRecorder.reinitialize(capturedFilePath);
                    }
                    cameraRecorder.submit(data);
                } else {
                    dismissAllProgress();
                    Log.e(TAG, "PICK_VIDEO_CAMERA intent is null or result code is " + resultCode);
                    // A successful data-less camera result goes on with capturedFilePath when
                    // pickVideo returned one; a cancelled capture does nothing. The failure
                    // Snackbar shows only when there is no path.
                    if (resultCode == Activity.RESULT_OK && capturedFilePath != null && capturedFilePath.length() > 0) {
                        dismissAllProgress();
                        handleSelectedVideo(capturedFilePath);
                    } else if (resultCode != Activity.RESULT_CANCELED) {
                        Log.i(TAG, "onActivityResult: ......cancel pick camera video");
                        dismissAllProgress();
                        Snackbar.make(captureVideoCard, R.string.err_failed_to_pick_video, Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case RQ_CODE_TRIM_VIDEO:
                // Both the trimmed path and the original path must be non-empty, or nothing
                // happens. Otherwise the trimmed file goes to the crop screen, whose OK result is
                // read back from outputPath in the RQ_CODE_CROP_VIDEO branch.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Log.i(TAG, "onActivityResult : NewEditorFragment");
                    String filePath = data.getStringExtra("selected_trim_video");
                    String originalLoc = data.getStringExtra("selected_video");
                    Log.i(TAG, "onActivityResult: filePath : " + filePath);
                    Log.i(TAG, "onActivityResult: original : " + originalLoc);
                    if (filePath != null && filePath.length() > 0 && originalLoc != null && originalLoc.length() > 0) {
                        File file = new File(filePath);
                        FileUtils2.getVideoDuration(hostActivity, file);
                        long size = file.length() / 1024;
                        Log.e(TAG, "Media captured @ " + filePath +
                                "  isFileExist : " + (new File(filePath)).exists() +
                                "  isSize : " + size);
                        // Arguments are the trimmed file, the crop target outputPath, then the
                        // ratio height and width, in that order.
                        Intent rawIntent = VideoCropActivity.a(hostActivity, filePath, outputPath, imageRatioHeight, imageRatioWidth);
                        startActivityForResult(rawIntent, RQ_CODE_CROP_VIDEO);
                    }
                } else {
                    // When the trimmer is cancelled or returns no data, gotoTrimActivity runs
                    // again; it reopens the trimmer only when a session path is still pending.
                    Log.i(TAG, "onActivityResult: cancle");
                    resultOk = false;
                    gotoTrimActivity();
                }
                break;
            case RQ_CODE_CROP_VIDEO:
                // Only an OK result is handled. The crop output is turned into a file URI string
                // and passed to openEditor, and the host activity is then closed. Any other result
                // leaves the screen as it is.
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "onActivityResult: RESULT_OK " + outputPath);
                    Log.i(TAG, "onActivityResult: data is : " + data);
                    resultOk = true;
                    resultPath = FileUtils2.toFileUriString(outputPath);
                    openEditor(resultOk, resultPath);
                    hostActivity.finish();
                }
                break;
        }
    }

    /**
     * A new project needs both sample sizes above zero and createYourOwn true. The video becomes
     * the template's background image, with an empty colour, a default frame style and empty text,
     * sticker and image-sticker lists, and the template is flagged offline and free. Any other
     * case returns the path to the caller through finishWithImage.
     */
    private void openEditor(boolean resultOk, String resultPath) {
        if (sampleHeight > 0f && sampleWidth > 0f && createYourOwn) {
            TemplateJson mTemplateJson = new TemplateJson();
            mTemplateJson.setWidth(sampleWidth);
            mTemplateJson.setHeight(sampleHeight);
            mTemplateJson.setIsOffline(1);
            mTemplateJson.setIsFree(1);
            BackgroundJson mJson = new BackgroundJson();
            mJson.setBackgroundColor("");
            mJson.setBackgroundImage(resultPath);
            mTemplateJson.setBackgroundJson(mJson);
            mTemplateJson.setFrameJson(new FrameStyle());
            mTemplateJson.setTextJson(new ArrayList<>());
            mTemplateJson.setImageStickerJson(new ArrayList<>());
            mTemplateJson.setStickerJson(new ArrayList<>());
            saveProjectAndEdit(mTemplateJson);
        } else {
            finishWithImage(resultPath);
            Log.i(TAG, "isSetJsonObj: isFromCreateYoutOwn: " + createYourOwn);
        }
    }


    /**
     * Serialises the template with Gson and stores it. A returned id of -1 means the row was not
     * added, and then no editor is opened. Nothing happens when either helper from onAttach is
     * missing.
     */
    private void saveProjectAndEdit(TemplateJson mTemplateJson) {
        if (appPreferences != null && projectDatabase != null) {
            String mJson = new Gson().toJson(mTemplateJson);
            int job_id = Integer.valueOf(projectDatabase.addJsonData(mJson));
            if (job_id != -1) {
                openEditorActivity((TemplateJson) mTemplateJson, job_id);
            }
        }
    }

    /**
     * Orientation is 1 (portrait) when width minus height is zero or less. For example, 1080 by
     * 1920 gives -840, so 1, while 1920 by 1080 gives 840, so 0. With no arguments both sizes are
     * 0, which also gives 1. If the host is not alive, the value stays 0. The path and orientation
     * go back through setResult, and the host is finished.
     */
    private void finishWithImage(String resultPath) {
        Log.i(TAG, "gotoEditor: IMG_PATH : " + resultPath.toString());
        int orientation = 0;
        if (AppUtils2.isContextAlive(hostActivity)) {
            float result = sampleWidth - sampleHeight;
            if (result <= 0) {
                orientation = 1;
            }
        }

        if (orientation == 1) {
            Log.i(TAG, "gotoEditor: Portrait" + orientation);
            Intent intent = new Intent(hostActivity, BackgroundActivityPortrait.class);
            intent.putExtra("img_path", resultPath);
            intent.putExtra("orientation", orientation);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        } else {
            Log.i(TAG, "gotoEditor: LanfScape" + orientation);
            Intent intent = new Intent(hostActivity, BackgroundActivityLandscape.class);
            intent.putExtra("img_path", resultPath);
            intent.putExtra("orientation", orientation);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        }
    }

    /**
     * Uses the same width-minus-height rule as finishWithImage. EditorActivity opens when the
     * result equals ApiConfig.defaultLayoutType, and LandScapEditorActivity opens otherwise. The
     * bundle carries the orientation, the saved row id as re_edit_id, the create flag and the
     * serialised template, while the ratio extras sit on the intent itself.
     */
    private void openEditorActivity(TemplateJson mJson, int job_id) {
        if (mJson != null) {
            int ort = 0;
            float ratio = mJson.getWidth() - mJson.getHeight();
            if (ratio <= 0) ort = 1;
            Log.e(TAG, "Orientation : " + ort);
            if (AppUtils2.isContextAlive(hostActivity)) {
                if (ort == ApiConfig.defaultLayoutType) {
                    Intent editor = new Intent(hostActivity, EditorActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("orientation", ort);
                    mBundle.putInt("re_edit_id", job_id);
                    mBundle.putBoolean("selected_create_your_own", true);
                    mBundle.putSerializable("json_obj", mJson);
                    editor.putExtra("image_ratio_width", mJson.getWidth());
                    editor.putExtra("image_ratio_height", mJson.getHeight());
                    editor.putExtra("bundle", mBundle);
                    startActivity(editor);
                } else {
                    Intent editor = new Intent(hostActivity, LandScapEditorActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("orientation", ort);
                    mBundle.putInt("re_edit_id", job_id);
                    mBundle.putBoolean("selected_create_your_own", true);
                    mBundle.putSerializable("json_obj", mJson);
                    editor.putExtra("image_ratio_width", mJson.getWidth());
                    editor.putExtra("image_ratio_height", mJson.getHeight());
                    editor.putExtra("bundle", mBundle);
                    startActivity(editor);
                }
            }
        }
    }


    /**
     * Shared by the device picker and the camera picker. Only the first chosen video is used, and
     * an empty list shows the failure Snackbar. Handling is posted to the UI thread because
     * handleSelectedVideo shows views and starts activities. Any throwable inside is caught and
     * only printed.
     */
    VideoPickerCallback videoPickerListener = new VideoPickerCallback() {
        @Override
        public void onVideosChosen(List<ChosenVideo> videos) {
            // Some videos picked
            dismissAllProgress();
            try {
                Log.i(TAG, "onVideosChosen() " + videos.size());
                if (videos.size() == 0) {
                    Snackbar.make(captureVideoCard, R.string.err_failed_to_pick_video, Snackbar.LENGTH_LONG).show();
                } else {
                    dismissAllProgress();
                    ChosenVideo uriPaths = videos.get(0);
                    if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (uriPaths != null) {
                                    Log.i(TAG, "getOriginalPath Path:" + uriPaths.getOriginalPath());
                                    handleSelectedVideo(uriPaths.getOriginalPath());
                                } else {
                                    dismissAllProgress();
                                    Snackbar.make(captureVideoCard, "Failed to choose video", Snackbar.LENGTH_LONG).show();
                                    Log.e(TAG, "Failed to choose video");
                                }
                            }
                        });
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String message) {
            // Error occurred
            dismissAllProgress();
            Log.e(TAG, "onError: " + message);
            if (!AppUtils2.isContextAlive(hostActivity) || !isAdded())
                return;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(captureVideoCard, R.string.err_failed_to_pick_video, Snackbar.LENGTH_LONG).show();
                }
            });
        }
    };

    private void handleSelectedVideo(String contentProviderPath) {
        Log.i(TAG, "startTrimActivity_2: ");
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            // A null or empty path returns silently. Only an "mp4" file passes the next check;
            // anything else gets a Snackbar.
            if (contentProviderPath == null || contentProviderPath.isEmpty()) {
                return;
            }
            Log.d(TAG, "Content Provider Path : " + contentProviderPath);
            boolean isMp4 = FileUtils2.isVideoFile(contentProviderPath, "mp4");
            if (!isMp4) {
                Snackbar.make(captureVideoCard, "Please select mp4 video.", Snackbar.LENGTH_LONG).show();
                return;
            }

            if (contentProviderPath != null && !contentProviderPath.isEmpty()) {
                String filePath = contentProviderPath;
                File file = new File(filePath);

                // Size is in whole kilobytes by integer division, so a file of 51199 bytes counts
                // as 49.
                long duration = FileUtils2.getVideoDuration(hostActivity, file);
                long size = file.length() / 1024;

                Log.i(TAG, "Selected Video Duration : " + duration);
                Log.i(TAG, "Selected Video Size : " + size);

                // Both limits must hold for a clip to skip trimming and cropping. For example,
                // duration 3000 with size 40 opens the editor directly, while duration 3000 with
                // size 60 goes to the trimmer. A zero duration or zero size inside the limits ends
                // here silently.
                if (duration < 4000 && size < 50) {
                    if (duration != 0 && size != 0) {
                        Log.i(TAG, "startTrimActivity_2: if");
                        resultOk = true;
                        resultPath = FileUtils2.toFileUriString(filePath);
                        Log.i(TAG, "startTrimActivity_2: isFromCreateYoutOwn: " + createYourOwn);
                        openEditor(resultOk, resultPath);
                    } else {
                        Log.i(TAG, "startTrimActivity_2: byyyy");
                        return;
                    }
                } else {
                    Log.i(TAG, "startTrimActivity_2: else");
                    // The trimmer gets the picked path unchanged, and its result returns under
                    // RQ_CODE_TRIM_VIDEO.
                    Intent trimActivity = new Intent(hostActivity, VideoTrimmerActivity.class);
                    trimActivity.putExtra("selected_video", contentProviderPath);
                    startActivityForResult(trimActivity, RQ_CODE_TRIM_VIDEO);
                }
            } else {
                Toast.makeText(hostActivity, getString(R.string.toast_cannot_retrieve_selected_video), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity and the pending path so they are not held after destroy.
        releaseReferences();
    }

    /**
     * Asks for camera, audio and both storage permissions together. The two report checks are
     * independent: full grant starts the chosen picker, and any permanent denial shows the
     * settings dialog. A rationale request is continued without an extra explanation, and a
     * request error also shows the dialog. Nothing happens when the host is not alive.
     */
    private void requestMediaPermissions() {
        if (AppUtils2.isContextAlive(hostActivity))
            Dexter.withActivity(hostActivity)
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                Log.i(TAG, "onPermissionsChecked: IF");
                                onPermissionGranted();
                            }
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                                Log.i(TAG, "onPermissionsChecked: DENIED");
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Log.i(TAG, "onError: Error ");
                    showPermissionDeniedDialog();
                }
            }).onSameThread().check();
    }

    /**
     * The positive button closes the dialog and opens this app's settings page; the negative
     * button only closes it.
     */
    private void showPermissionDeniedDialog() {
        if (AppUtils2.isContextAlive(hostActivity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setTitle("Need Permissions !");
            builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
            builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    openAppSettings();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Started for a result with 123, the same value as RQ_CODE_STORAGE_PERMISSION, so the return
     * from settings re-checks permissions.
     */
    private void openAppSettings() {
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", hostActivity.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * When pickMode is 0 or any other value, nothing starts.
     */
    private void onPermissionGranted() {
        switch (pickMode) {
            case 1:
                Log.i(TAG, "initUI: btnChooseVideo");
                startVideoPicker();
                break;
            case 2:
                Log.i(TAG, "initUI: btnCaptureVideo");
                startCameraCapture();
                break;
        }
    }

    /**
     * Stops with a Snackbar when the device reports no camera. Progress is shown before launch and
     * hidden later by the callbacks or by onActivityResult.
     */
    private void startCameraCapture() {
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            boolean cameraSupport = DeviceUtils.isCameraSupported((Context) hostActivity);

            if (!cameraSupport) {
                Snackbar.make(captureVideoCard, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
                return;
            }
            showProgress();

            Bundle videoOpts = new Bundle();
            videoOpts.putInt(MediaStore.EXTRA_VIDEO_QUALITY, 0);//0 = low 1 = high
            videoOpts.putInt(MediaStore.EXTRA_DURATION_LIMIT, 5);//In seconds

            cameraRecorder = new CameraVideoPicker(BackgroundPickYourOwnFragment.this);
            cameraRecorder.shouldGenerateMetadata(true);
            cameraRecorder.shouldGeneratePreviewImages(false);
            cameraRecorder.setVideoPickerCallback(videoPickerListener);
            // The returned path is kept because a successful camera result may come back without
            // data; onActivityResult then uses this path.
            capturedFilePath = cameraRecorder.pickVideo();
            Log.i(TAG, "filepath: " + capturedFilePath);
        }
    }

    /**
     * The result is handled in onActivityResult under PICK_VIDEO_DEVICE, where submit forwards the
     * data to videoPickerListener. Progress stays visible until that callback or the failure
     * branch hides it.
     */
    private void startVideoPicker() {
        showProgress();
        videoPicker = new VideoPicker(BackgroundPickYourOwnFragment.this);
        videoPicker.setVideoPickerCallback(videoPickerListener);
        videoPicker.shouldGenerateMetadata(true);
        videoPicker.shouldGeneratePreviewImages(false);
        videoPicker.pickVideo();
    }

    /**
     * Only request 123 is handled here. The map starts with all four permissions marked granted,
     * so a permission missing from the result arrays counts as granted, and each reported result
     * then overwrites its entry. For example, a denied CAMERA stores PERMISSION_DENIED, and the
     * toast appears.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RQ_CODE_STORAGE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Map<String, Integer> mapPermissions = new HashMap<>();
            mapPermissions.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            mapPermissions.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            mapPermissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            mapPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            Log.e(TAG, "total permission: " + permissions.length);
            for (int i = 0; i < permissions.length; i++) {
                mapPermissions.put(permissions[i], grantResults[i]);
            }

            if (mapPermissions.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && mapPermissions.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && mapPermissions.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && mapPermissions.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission Granted");
                //Permission granted continue with the action
                onPermissionGranted();
            } else {
                //permission denied show a message
                Toast.makeText(hostActivity, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts StockVideoFragment into the loadChildFragment container through the child manager,
     * using its class name both as the tag and as the back stack entry name.
     */
    public void addChildFragment() {
        StockVideoFragment myFrag = new StockVideoFragment();
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        ft.addToBackStack(myFrag.getClass().getName());
        ft.replace(R.id.loadChildFragment, myFrag, myFrag.getClass().getName());
        ft.commit();
    }

    @Override
    public void onCancel2() {
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            Intent in = new Intent(hostActivity, BaseFragmentActivity.class);
            in.putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
            startActivity(in);
        }
    }

    @Override
    public void onSessionError(String accessToken) {
        if (accessToken != null) {
            SessionManager.getInstance().setSessionToken(accessToken);
            AppSettings.getInstance().setClientId(SessionManager.getInstance().getSessionToken());
        }
    }

    @Override
    public void onTokenSaved(String path) {
        Log.i(TAG, "getVideoPath: Path : " + path);
        pendingVideoPath = path;
        Log.i(TAG, "getVideoPath: avery" + pendingVideoPath);
        if (BusinessCardApplication.isSessionActive()) {
            Log.i(TAG, "getVideoPath: visible...");
            gotoTrimActivity();
        } else {
            Log.i(TAG, "getVideoPath: App is in background.");
        }
    }

    @Override
    public void onRefreshStart() {
        BusinessCardApplication.deactivateSession();
    }

    @Override
    public void onRefreshEnd() {
        BusinessCardApplication.activateSession();
    }

    public void gotoTrimActivity() {
        if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
            if (pendingVideoPath != null && !pendingVideoPath.isEmpty()) {
                Log.i(TAG, "gotoTrimActivity: --->>" + pendingVideoPath);
                String path = String.valueOf(new File(pendingVideoPath.replace("file://", "")));
                Intent trimActivity = new Intent(hostActivity, VideoTrimmerActivity.class);
                trimActivity.putExtra("selected_video", path);
                startActivityForResult(trimActivity, RQ_CODE_TRIM_VIDEO);
                pendingVideoPath = "";
            } else {
                Log.i(TAG, "gotoTrimActivity: Media Path Empty");
            }
        } else {
            Log.i(TAG, "gotoTrimActivity: activity null object");
        }
    }


    private void releaseReferences() {
        if (hostActivity != null) {
            hostActivity = null;
        }
        if (pendingVideoPath != null) {
            pendingVideoPath = null;
        }
    }
}
