/*
 * Lets the user add a background image by capturing or choosing a photo, cropping it, and handing
 * its path back to the host activity. A tap on the add button requests camera and storage
 * permissions; once all are granted, an option dialog starts either the camera picker or the
 * gallery picker, and both report to the shared pickerCallback. The chosen image is checked for
 * extension and size, its path is stored in filePath, and it is sent to the crop screen.
 * onActivityResult routes picker and crop results, and a successful crop ends in returnImagePath,
 * which sets the activity result and finishes the host. The lifecycle callbacks drop view, picker
 * and activity references.
 */
package unnamed;

import com.kbeanie.multipicker.api.ImagePicker;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;

public class BackgroundPickFragment extends ProgressBaseFragment implements View.OnClickListener {



    /**
     * Copied from the inherited activity field in onAttach and set to null in releaseResources.
     * openGallery, openCamera, showPickOptions and returnImagePath check it with
     * AppUtils2.isContextAlive before use.
     */
    private Activity hostActivity;
    /**
     * Kept as fields so onActivityResult can hand result data to the picker that launched the
     * request. If the fragment was rebuilt in between, the fields are null and onActivityResult
     * creates fresh pickers.
     */
    private CameraImagePicker cameraPicker;
    private ImagePicker galleryPicker;
    private CardView addButton;
    /**
     * Also set by openCamera to the path the camera picker returns. onActivityResult uses it to
     * reinitialize a rebuilt camera picker, or to crop a capture that came back without data.
     */
    private String filePath; // path of the picked or captured image to crop
    /**
     * Defaults to portrait, but onCreate overwrites it from the "orientation" argument.
     * Bundle.getInt returns 0 for a missing key, and 0 is not ORIENTATION_PORTRAIT (1), so
     * returnImagePath would then take the landscape branch.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the activity reference held by the base class rather than the context argument; it
        // stays set until releaseResources runs on destroy or detach.
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg1 = getArguments();
        if ( arg1 != null)
        {
            orientation = arg1.getInt("orientation");
            Log.i("PickBackgroundFragment", " Orientation : " + orientation);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_fragment_pick_image,container,false);
        addButton = rootView.findViewById(R.id.btnAddToGallery);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAddToGallery)
        {
            checkPermissions();
        }
    }

    /**
     * Asks for camera and both storage permissions in one request, and only while the activity is
     * alive. The two checks on the report are independent: all granted opens the pick options, and
     * any permanent denial opens the settings dialog. A plain denial does nothing, so the user can
     * tap again to be asked again.
     */
    private void checkPermissions() {
        if (AppUtils2.isContextAlive(activity))
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if ( report.areAllPermissionsGranted())
                            {
                                Log.i("PickBackgroundFragment", "onPermissionsChecked: IF");
                                showPickOptions();
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {

                                Log.i("PickBackgroundFragment", "onPermissionsChecked: DENIED");
                                showPermissionDeniedDialog();
                            }
                        }
                        @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                            // Continues without showing a rationale, so the system prompt appears
                            // again straight away.
                            token.continuePermissionRequest();

                        }
                    })
                    .withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {
                            Log.i("PickBackgroundFragment", "onError: Error ");
                        }
                    })
                    .onSameThread()
                    .check();

    }

    /**
     * Reached only on permanent denial, when the system prompt no longer appears; the positive
     * button leads to this app's details page in system settings.
     */
    private void showPermissionDeniedDialog() {
        if (AppUtils2.isContextAlive(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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

    // navigating user to app settings
    private void openAppSettings() {
        try {
            if (AppUtils2.isContextAlive(activity)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                // The settings screen's result comes back through onActivityResult, which has no
                // branch for code 123.
                startActivityForResult(intent, 123);
            }
        }catch (Throwable t)
        {
            t.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 123:
                // Starts all three permissions as granted and then overwrites them with the
                // reported results, so a permission missing from the arrays counts as granted. For
                // example, a result holding only CAMERA denied fails the check, while an empty
                // result passes and opens the pick options.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                Log.e("PickBackgroundFragment", "total permission: "+permissions.length);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Check that all permissions are granted
                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                )
                {
                    Log.i("PickBackgroundFragment", "Permission Granted");
                    showPickOptions();
                }
                else
                {
                    Toast.makeText(hostActivity, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Shared by both pickers. It uses only the first chosen image and drops the result if the host
     * is gone or the fragment is no longer added. It posts the work to the UI thread before
     * touching views or starting the crop.
     */
    ImagePickerCallback pickerCallback = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> pickedImageList) {
            try {
                Log.i("PickBackgroundFragment", "onImagesChosen() " + pickedImageList.size());

                // An empty list shows the failure snackbar and returns before get(0) would throw.
                if (pickedImageList.size() == 0) {
                    Snackbar.make(addButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                final ChosenImage entity = pickedImageList.get(0);
                if (!AppUtils2.isContextAlive(hostActivity) || !isAdded())
                    return;

                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (entity != null )
                        {
                            Log.i("PickBackgroundFragment", "getOriginalPath Path:" + entity.getOriginalPath());
                            onImagePicked(entity.getOriginalPath());
                        }

                        else {
                            Snackbar.make(addButton, "Failed to choose image", Snackbar.LENGTH_LONG).show();
                            Log.e("PickBackgroundFragment", "Failed to choose image" );
                        }

                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(final String reason) {
            Log.e("PickBackgroundFragment", "onError: " + reason);
            if (!AppUtils2.isContextAlive(hostActivity) || !isAdded())
                return;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (addButton != null)
                        Snackbar.make(addButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                }
            });

        }
    };
    /**
     * Give user options on how to pick a image
     */
    private void showPickOptions() {

        // onAction receives the index of the tapped option, so this order decides the switch
        // below: 0 captures, 1 chooses.
        ArrayList<String> options = new ArrayList<>();
        options.add("Capture Image");
        options.add("Choose Image");

        OptionListDialog optDialog = OptionListDialog.newInstance(options, "Camera Options:", false);
        optDialog.setCallback(new DialogCallback() {
            @Override
            public void onAction(DialogInterface dialogInterface, int i, Object obj) {
                switch (i) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                    default:
                        break;
                }
            }
        });

        // The dialog is always built, but shown only while the host is alive and the fragment is
        // added.
        if (AppUtils2.isContextAlive(hostActivity) && isAdded())
            OptionListDialog.showDialog(optDialog, hostActivity);
    }

    private void openGallery() {
        if (!AppUtils2.isContextAlive(hostActivity))
            return;
        galleryPicker = new ImagePicker(hostActivity);
        galleryPicker.setImagePickerCallback(pickerCallback);
        // Metadata and thumbnail generation are turned off because only the original path is used
        // later.
        galleryPicker.shouldGenerateMetadata(false);
        galleryPicker.shouldGenerateThumbnails(false);
        galleryPicker.pickImage();
    }


    private void openCamera() {
        if (!AppUtils2.isContextAlive(hostActivity))
            return;
        if (!DeviceUtils.hasCamera((Context) hostActivity)) {
            Snackbar.make(addButton, "Your device doesn't support camera", Snackbar.LENGTH_LONG).show();
            return;
        }
        cameraPicker = new CameraImagePicker(hostActivity);
        cameraPicker.setImagePickerCallback(pickerCallback);
        cameraPicker.shouldGenerateMetadata(false);
        cameraPicker.shouldGenerateThumbnails(false);

        // The camera picker returns its output path before the capture happens. It is kept in
        // filePath so that a rebuilt picker can be reinitialized with it after the camera returns.
        filePath = cameraPicker.pickImage();
        Log.i("PickBackgroundFragment", "filepath: " + filePath);
    }


    /**
     * Sits between a picked file and the crop. It rejects anything other than jpg, jpeg or png and
     * anything over 20 MB, then stores the path and starts the crop.
     */
    private void onImagePicked(String filePath) {

        String ext = FileUtils2.getFileExtension(filePath);
        Log.i("PickBackgroundFragment", "EXT: " + ext);

        // getFileExtension lowercases, so jpg, png and jpeg pass in any letter case.
        if (!ext.equals("jpg") && !ext.equals("png") && !ext.equals("jpeg")) {
            Snackbar.make(addButton, "Please select valid file.", Snackbar.LENGTH_LONG).show();
            Log.e("PickBackgroundFragment","Please select valid file");
        }
        else if (filePath != null) {
            File file = new File(filePath);
            long fileSize = file.length();

            Log.i("PickBackgroundFragment", "File size is: " + fileSize);

            int MB = 20;
            // 20 * 1024 * 1024 is 20,971,520 bytes. A 21,000,000-byte file is rejected and
            // deleted, while a file of exactly 20,971,520 bytes passes; the int product does not
            // overflow at this size.
            if (fileSize > (MB * 1024 * 1024)) {
                Snackbar.make(addButton, getString(R.string.err_img_too_large), Snackbar.LENGTH_LONG).show();
                FileUtils2.deleteFile(filePath);
                return;
            }

            // startCrop reads the field, not this parameter, so the path must be stored before the
            // call.
            this.filePath = filePath;
            startCrop();
        } else {
            Toast.makeText(hostActivity, R.string.err_failed_to_pick_img, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Crops the image at filePath into a new PNG in the app's private files directory. The
     * timestamp in the name keeps each crop from overwriting an earlier one. Any exception is
     * printed and the crop is not started.
     */
    private void startCrop() {
        try {
            Uri sourceUri = Uri.parse("file://" + filePath);
            File localFile = new File(hostActivity.getFilesDir(), "U_Crop_Image_"+System.currentTimeMillis()+".png");
            UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(localFile));

            uCrop = setCropSize(uCrop);
            uCrop = applyCropOptions(uCrop);

            uCrop.start(hostActivity);

        }catch (Throwable t)
        {
            t.printStackTrace();
        }
    }


    private UCrop setCropSize(UCrop uCrop) {
        // Limits the cropped output to at most 1024 by 1024 pixels.
        uCrop.withMaxResultSize(1024, 1024);
        return uCrop;
    }

    private UCrop applyCropOptions(UCrop uCrop) {

        UCrop.Options options = new UCrop.Options();
        // PNG matches the .png name chosen in startCrop, and 100 is the highest quality setting.
        // Free-style crop lets the user resize the frame to any aspect ratio.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(ContextCompat.getColor(hostActivity, R.color.colorAccent));
        options.setStatusBarColor(ContextCompat.getColor(hostActivity, R.color.colorAccent));
        options.setActiveWidgetColor(ContextCompat.getColor(hostActivity, R.color.colorAccent));
        options.setToolbarWidgetColor(ContextCompat.getColor(hostActivity, R.color.color_app_font_secondary));
        uCrop.withOptions(options);
        return uCrop;
    }


    /**
     * Routes three kinds of results by request code: the crop result, the gallery pick (3111) and
     * the camera capture (4222). The picker branches only pass data to their picker, whose
     * callback then leads through onImagePicked and startCrop back to the crop branch here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if ( requestCode == UCrop.REQUEST_CROP)
        {
            if (resultCode == Activity.RESULT_OK) {

                final Uri resultUri = UCrop.getOutput(data);
                Log.e("PickBackgroundFragment", "Cropped image: "+ resultUri );

                if ( resultUri != null ) {
                    try {
                        // Only a non-empty URI string is passed on, and returnImagePath also
                        // ignores blank paths.
                        if ( resultUri.toString().length() > 0 )
                            returnImagePath(resultUri.toString());

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            } else if (resultCode == UCrop.RESULT_ERROR) {

                // A failed crop only logs the error; the user stays on this screen.
                try {
                    final Throwable cropError = UCrop.getError(data);
                    if (cropError != null && cropError.getMessage() != null) {
                        Log.e("PickBackgroundFragment", "cropError: " + cropError.getMessage());
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // image picked from the device
        else if ( requestCode == 3111)
        {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A picker lost while the fragment was rebuilt during the gallery visit is
                // recreated and given the shared callback, so submit still reaches onImagesChosen.
                if (galleryPicker == null && AppUtils2.isContextAlive(hostActivity)) {
                    galleryPicker = new ImagePicker(hostActivity);
                    galleryPicker.setImagePickerCallback(pickerCallback);
                }

                if (galleryPicker != null) {
                    galleryPicker.submit(data);
                }

            } else {
                Log.e("PickBackgroundFragment","PICK_IMAGE_DEVICE intent is null or result code is " + resultCode);
            }

        }
        // image captured with the camera
        else if ( requestCode == 4222)
        {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (cameraPicker == null && AppUtils2.isContextAlive(hostActivity)) {
                    cameraPicker = new CameraImagePicker(hostActivity);
                    // reinitialize with the path saved in openCamera tells the new picker where
                    // the capture was written, so this depends on filePath still being set.
                    cameraPicker.reinitialize(filePath);
                    cameraPicker.setImagePickerCallback(pickerCallback);
                }

                if (cameraPicker != null) {
                    cameraPicker.submit(data);
                }

            } else {
                Log.e("PickBackgroundFragment","PICK_IMAGE_CAMERA intent is null or result code is " + resultCode);
                // A successful capture without result data crops the file prepared in openCamera
                // directly when its path is known; a cancelled capture does nothing.
                if (resultCode == Activity.RESULT_OK && this.filePath != null && this.filePath.length() > 0) {
                    startCrop();
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    Snackbar.make(addButton, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Ends the pick flow. It puts the path under "img_path" and the orientation under
     * "orientation" in an intent addressed to the portrait or landscape sticker activity, sets
     * that intent as the host's OK result and finishes the host. A null or blank path, or a host
     * that is no longer alive, does nothing.
     */
    public void returnImagePath(String filePath) {
        if (!AppUtils2.isContextAlive(hostActivity) || filePath == null || filePath.trim().isEmpty())
            return;
        if ( orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Intent returnIntent = new Intent(hostActivity, StickerActivityPortrait.class);
            returnIntent.putExtra("img_path", filePath);
            returnIntent.putExtra("orientation", orientation);
            hostActivity.setResult(Activity.RESULT_OK, returnIntent);
            hostActivity.finish();
        }
        else
        {
            Intent returnIntent = new Intent(hostActivity, StickerActivityLandscape.class);
            returnIntent.putExtra("img_path", filePath);
            returnIntent.putExtra("orientation", orientation);
            hostActivity.setResult(Activity.RESULT_OK, returnIntent);
            hostActivity.finish();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("PickBackgroundFragment", "onDestroyView: ");
        clearAddButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("PickBackgroundFragment", "onDestroy: ");
        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("PickBackgroundFragment", "onDetach: ");
        releaseResources();
    }


    /**
     * Removes the click listener and drops the button when the view is destroyed, so the fragment
     * no longer holds the old view.
     */
    private void clearAddButton() {
        if (addButton != null) {
            addButton.setOnClickListener(null);
            addButton = null;
        }
    }

    /**
     * Called from both onDestroy and onDetach; the null checks make the second call a no-op.
     */
    private void releaseResources() {
        if (hostActivity != null) {
            hostActivity = null;
        }

        if (galleryPicker != null) {
            galleryPicker = null;
        }
        if (cameraPicker != null) {
            cameraPicker = null;
        }
    }
}
