/*
 * Shows the user's saved images in a grid, adds more from the device, deletes them on long press,
 * and hands the chosen one back to the calling activity as an editor intent. Files from two my_art
 * folders fill the images list, reversed and headed by a null entry, and that same list object is
 * given to MyArtAdapter, so each change is followed by notifyDataSetChanged. Adding runs from
 * checkPermissions through Dexter to the ImagePicker, whose callback copies accepted files and
 * reloads the list. Opening stores the path, then finishes at once or after a timer and an
 * interstitial ad, unless ad-free was bought.
 */
package unnamed;

import com.kbeanie.multipicker.api.ImagePicker;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ui.activity.EditorActivity;
import com.ui.activity.LandScapEditorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.appcompat.app.AlertDialog;

public class MyArtFragment extends ProgressBaseFragment implements View.OnClickListener {

    /**
     * Set on attach and nulled by releaseResources; most uses first pass it through
     * AppUtils2.isContextAlive.
     */
    private Activity hostActivity;

    private RecyclerView recyclerView;
    private MyArtAdapter adapter;
    private ClickListener clickListener;
    private ImageView cancelButton, moreAppButton;
    private Button addLogoButton;
    private RelativeLayout emptyView;
    private int catalogId;
    private ImagePicker imagePicker;
    FileStorage storage;
    private AdvertiseHandler adHandler;
    private FrameLayout bannerAdView;
    private InterstitialAd interstitialAd;
    private CountDownTimer2 timer;
    private ProgressDialog progressDialog;
    private YoYo.YoYoString pulseAnimation;
    /**
     * Last tapped image as a file URI string; it is stored before an ad may be shown so onAdClosed
     * can still open it.
     */
    private String selectedPath = "";
    /**
     * Shared with the adapter by reference: once files exist, index 0 is a null placeholder for
     * the add-new card and the files follow; with no files it stays empty.
     */
    private List<File> images = new ArrayList<>();
    /**
     * A value of 1 picks the portrait EditorActivity in openEditor; any other value picks
     * LandScapEditorActivity.
     */
    int orientation = 1;
    /**
     * Filled in onCreate from FileStorage; both folders are listed, but picked images are copied
     * only into externalMyArtDir.
     */
    String internalMyArtDir = "", externalMyArtDir = "";
    /**
     * Picker results can arrive after the fragment is gone, so each branch checks the host first
     * and moves to the UI thread before touching views or the list.
     */
    ImagePickerCallback imagePickerListener = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> images) {
            try {
                Log.i("MyArtFragment", "onImagesChosen() " + images.size());
                if (AppUtils2.isContextAlive(hostActivity) && isAdded()) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("MyArtFragment", "showDefaultProgressBarWithoutHide 1 : ");
                            // Copying and reloading run on the UI thread, so the shared list and
                            // the adapter are changed from one thread.
                            copyImages(images);
                        }
                    });

                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onError(String path) {
            if (AppUtils2.isContextAlive(hostActivity)) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The snackbar is shown only while recyclerView still exists.
                        dismissAllProgress();
                        if (recyclerView != null)
                            Snackbar.make(recyclerView, R.string.err_failed_to_pick_img, Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on hostActivity set in onAttach, which runs before onCreate.
        storage = new FileStorage(hostActivity);
        adHandler = new AdvertiseHandler(hostActivity);
        internalMyArtDir = storage.getCacheDirPath() + "/my_art";
        externalMyArtDir = storage.getFilesDirPath() + "/my_art";
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            catalogId = bundle.getInt("catalog_id");
            // getInt returns 0 for a missing key, so a bundle without orientation selects the
            // landscape editor.
            orientation = bundle.getInt("orientation");
            Log.i("MyArtFragment", "catlog_id : " + catalogId + "" + " Orientation : " + orientation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_art, container, false);
        recyclerView = v.findViewById(R.id.listAllBg);
        cancelButton = v.findViewById(R.id.btnCancel);
        moreAppButton = v.findViewById(R.id.btnMoreApp);
        addLogoButton = v.findViewById(R.id.btnAddLogo);
        emptyView = v.findViewById(R.id.emptyView);
        bannerAdView = v.findViewById(R.id.bannerAdView);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Banner, timer and interstitial are set up only when ad-free was not bought; otherwise
        // timer and interstitialAd stay null, which startTimer, isInterstitialLoaded and onFinish
        // check for.
        if (!SessionManager.getInstance().isAdFreePurchased()) {
            loadBannerAd();
            createTimer();
            loadInterstitialAd();
        }
        cancelButton.setOnClickListener(this);
        moreAppButton.setOnClickListener(this);

        try {
            // The pulse repeats without end and is stopped in onDestroyView.
            pulseAnimation = YoYo.with(Techniques.Pulse)
                    .duration(700)
                    .repeat(YoYo.INFINITE)
                    .playOn(moreAppButton);
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // The empty view and the add-logo button start the same permission and pick flow as the
        // add-new card.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissions();
            }
        });

        addLogoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissions();
            }
        });
        // Runs last so every view above is found before the adapter, animation and empty view are
        // set up.
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("MyArtFragment", "onResume Call.");
        try {
            // Resumes the timer paused in onPause, if one was created. Ad-free is checked again on
            // each resume, so a purchase made while paused hides the banner and the more-app
            // button.
            resumeTimer();
            if (SessionManager.getInstance().isAdFreePurchased()) {
                hideBannerAd();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseTimer();
    }

    private void runLayoutAnimation() {
        Log.i("MyArtFragment", " runLayoutAnimation ");
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.grid_layout_animation_from_bottom);

        recyclerView.setLayoutAnimation(controller);
        // Replays the bottom-up grid animation on the next layout pass; it runs after the first
        // setup and after new images are copied.
        recyclerView.scheduleLayoutAnimation();
    }


    private void setupAdapter() {
        // Example: internal folder [a, b] and external folder [c] give [a, b, c]; reversed and
        // headed by null this becomes [null, c, b, a], so the add-new card comes first and the
        // last listed file next.
        List<File> allFile = loadMyArtFiles();
        if (allFile != null && allFile.size() > 0) {
            Log.i("MyArtFragment", "My Art Collection Size : " + allFile.size());
            Collections.reverse(allFile);
            images.clear();
            images.add(null);
            images.addAll(allFile);
        }
        // The adapter gets the images list itself, so later removals and reloads on images change
        // what it shows.
        adapter = new MyArtAdapter(hostActivity, new GlideImageLoader(hostActivity.getApplicationContext()), images);
        adapter.setItemListener(new ItemCallback() {
            @Override
            public void onItemSelected(int position, Object item) {

            }

            @Override
            public void onItemViewClick(View view, int position) {

                // The adapter's add-new card reports position 0 with its view, so that pair starts
                // the permission check and picker.
                if (view != null && position == 0) {
                    checkPermissions();
                } else {
                    Log.i("MyArtFragment", "onItemClick: view getting empty.");
                }

            }

            @Override
            public void onItemToggled(int position, Boolean active) {
                Log.i("MyArtFragment", "onItemChecked: position : " + position + " isChecked : " + active);


                try {
                    // A long press on any image asks for confirmation before deleting; the active
                    // flag is only logged.
                    ConfirmDialog4 newFragment = ConfirmDialog4.newInstance("Delete !!", "Are you sure you want to delete this image? ", "Yes", "No");
                    newFragment.setCallback(new DialogCallback() {
                        @Override
                        public void onAction(DialogInterface dialog, int which, Object params) {
                            // Only a which of -1 deletes; the position check keeps index 0, the
                            // null add-new entry, out of reach.
                            if (which == -1) {
                                if (storage != null && adapter != null && position > 0) {
                                    String path = "";
                                    if (images.get(position) != null) {
                                        path = images.get(position).getAbsolutePath();
                                    }
                                    Log.i("MyArtFragment", "onDialogClick: path : " + path);
                                    if (!path.isEmpty()) {
                                        if (storage.deleteFile(path)) {
                                            // The entry leaves the shared list only after storage
                                            // reports the file deleted, and the whole grid is
                                            // redrawn because every later position shifts down by
                                            // one.
                                            images.remove(position);
                                            adapter.notifyDataSetChanged();
                                            // Removing the last image leaves [null], which counts
                                            // as non-empty, so the add-new card stays and the
                                            // empty view stays hidden.
                                            updateEmptyView();
                                        } else {
                                            Snackbar.make(recyclerView, "Failed to delete this image. please try Again Later.", Snackbar.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Snackbar.make(recyclerView, "Failed to delete this image. please try Again Later.", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    });


                    if (AppUtils2.isContextAlive(hostActivity)) {
                        ConfirmDialog4.showDialog(newFragment, hostActivity);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onItemNamed(int position, String name) {
                // The name is the file URI string built by the adapter, not a plain path, and it
                // goes unchanged into the editor intent.
                selectedPath = name;
                showAdThenOpen();
            }
        });

        recyclerView.setAdapter(adapter);
        runLayoutAnimation();
        updateEmptyView();
    }

    private List<File> loadMyArtFiles() {
        List<File> allFile = new ArrayList<>();
        // Either way the result is internal files followed by external files; a null or empty
        // listing adds nothing, and with no files in either folder the list comes back empty.
        List<File> files = storage.listFiles(internalMyArtDir);
        if (files != null && files.size() > 0) {
            allFile.addAll(files);
            if (allFile.size() > 0) {
                List<File> externalFiles = storage.listFiles(externalMyArtDir);
                if (externalFiles != null && externalFiles.size() > 0) {
                    allFile.addAll(externalFiles);
                }
            }
        } else {
            List<File> externalFiles = storage.listFiles(externalMyArtDir);
            if (externalFiles != null && externalFiles.size() > 0) {
                allFile.addAll(externalFiles);
            }
        }
        return allFile;
    }

    private void copyImages(List<ChosenImage> images) {
        // An empty pick or a storage already released by releaseResources goes to the else branch,
        // which only dismisses progress and reports failure.
        if (images != null && images.size() > 0 && storage != null) {
            // The directory call and the exists check matter here only for their logged results;
            // copying goes on either way.
            Log.i("MyArtFragment", "copyAllImages: isMyArtFolderCreate : " + storage.createDirectory(externalMyArtDir));
            Log.i("MyArtFragment", "copyAllImages: dirExists : " + storage.fileExists(externalMyArtDir));

            for (ChosenImage file : images) {
                // Each pick is copied under its display name into the external folder when its
                // original path is non-empty and has a supported extension; the rest are only
                // logged.
                if (file.getOriginalPath() != null && !file.getOriginalPath().isEmpty() && isSupportedImage(file.getOriginalPath())) {
                    storage.copyFile(file.getOriginalPath(), externalMyArtDir + "/" + file.getDisplayName());
                } else {
                    Log.e("MyArtFragment", "copyAllImages: THIS IS NOT IMAGE : " + file.getOriginalPath());
                }
            }

            // Progress is dismissed after the loop, so it covers the whole copy.
            dismissAllProgress();

            // The list is rebuilt from disk rather than appending the picks, so it matches what
            // the folders hold, in the same reversed, null-headed order as setupAdapter.
            List<File> allFile = loadMyArtFiles();
            if (allFile != null && allFile.size() > 0) {
                Log.i("MyArtFragment", "My Art Collection Size : " + allFile.size());
                Collections.reverse(allFile);
                this.images.clear();
                this.images.add(null);
                this.images.addAll(allFile);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    runLayoutAnimation();
                }
            }

        } else {
            dismissAllProgress();
            Snackbar.make(recyclerView, "Failed to choose image", Snackbar.LENGTH_LONG).show();
            Log.e("MyArtFragment", "Failed to choose image");
        }
    }


    private boolean isSupportedImage(String path) {
        String extension = FileUtils2.getFileExtension(path);
        // Only five extensions pass, compared ignoring case: an extension of "png" or "Jpg" is
        // accepted, "webp" or "heic" is not.
        return (extension.equalsIgnoreCase("JPEG")
                || extension.equalsIgnoreCase("TIFF")
                || extension.equalsIgnoreCase("GIF")
                || extension.equalsIgnoreCase("PNG")
                || extension.equalsIgnoreCase("JPG"));
    }


    private void updateEmptyView() {
        if (emptyView != null) {
            // The view shows only when the list has no entries at all; once files exist, the null
            // add-new entry keeps the list non-empty.
            if (images == null || images.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }


    private void openEditor(String path) {
        if (AppUtils2.isContextAlive(hostActivity) && path != null && !path.trim().isEmpty()) {

            // The editor intent is not started here: it is set as the host activity's result with
            // img_path and orientation extras, and the host is finished, so the activity that
            // started the host receives it.
            if (orientation == 1) {
                Intent intent = new Intent(hostActivity, EditorActivity.class);
                intent.putExtra("img_path", path);
                intent.putExtra("orientation", orientation);
                hostActivity.setResult(Activity.RESULT_OK, intent);
                hostActivity.finish(); //finishing activity
            } else {
                Intent intent = new Intent(hostActivity, LandScapEditorActivity.class);
                intent.putExtra("img_path", path);
                intent.putExtra("orientation", orientation);
                hostActivity.setResult(Activity.RESULT_OK, intent);
                hostActivity.finish(); //finishing activity
            }
        }
    }

    private void checkPermissions() {
        if (AppUtils2.isContextAlive(activity)) {
            // Asks for read and write storage together; the listener runs on the calling thread.
            Dexter.withActivity(activity).
                    withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            // Granting both starts the picker, and a permanent denial of either
                            // shows the dialog that leads to app settings; a plain denial does
                            // nothing until the user taps again.
                            if (report.areAllPermissionsGranted()) {

                                Log.i("MyArtFragment", "onPermissionsChecked: IF");
                                startImagePicker();
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // show alert dialog navigating to Settings
                                Log.i("MyArtFragment", "onPermissionsChecked: DENIED");
                                showPermissionDialog();

                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Goes straight on to the system prompt without showing an explanation
                            // first.
                            token.continuePermissionRequest();
                        }
                    }).
                    withErrorListener(new PermissionRequestErrorListener() {
                        @Override
                        public void onError(DexterError error) {
                            Log.i("MyArtFragment", "onError: Error ");
                        }
                    })
                    .onSameThread()
                    .check();
        }
    }

    private void showPermissionDialog() {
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


    /**
     * Opening App Settings Screen
     */
    private void openAppSettings() {
        try {
            if (AppUtils2.isContextAlive(activity)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                // Uses request code 123; onActivityResult checks the permissions again on return.
                startActivityForResult(intent, 123);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // Every permission starts as granted and is overwritten only by those in the
                // result. Example: a result for READ and WRITE only, both granted, leaves CAMERA
                // at its preset value, so the picker starts; if either is denied, the toast shows.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the permissions
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                Log.e("MyArtFragment", "total permission: " + permissions.length);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.i("MyArtFragment", "Permission Granted");
                    startImagePicker();
                } else {
                    // Permission Denied
                    Toast.makeText(hostActivity, R.string.err_permission_denied, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                // Any other request code gets the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    private void startImagePicker() {
        // The progress is dismissed later, by copyImages, by the picker's onError, or by the
        // non-OK branch of onActivityResult for 3111.
        showProgress();
        // The picker is kept in a field so onActivityResult can submit the returned data to the
        // same instance and callback.
        if (AppUtils2.isContextAlive(hostActivity)) {
            imagePicker = new ImagePicker(hostActivity);
            imagePicker.setImagePickerCallback(imagePickerListener);
            // Several images may be chosen at once; copyImages handles each one in turn.
            imagePicker.allowMultiple();
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.shouldGenerateThumbnails(true);
            imagePicker.pickImage();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3111:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If the picker was released or never created, a new one with the same
                    // callback takes the data, so the copy still happens.
                    if (imagePicker == null && AppUtils2.isContextAlive(hostActivity)) {
                        imagePicker = new ImagePicker(hostActivity);
                        imagePicker.setImagePickerCallback(imagePickerListener);
                    }
                    if (imagePicker != null) {
                        imagePicker.submit(data);
                    }
                } else {
                    //cancel loader
                    dismissAllProgress();
                    Log.e("MyArtFragment", "PICK_IMAGE_DEVICE intent is null or result code is " + resultCode);
                }
                break;
            case 123:
                // A permission granted in settings then starts the picker through
                // onPermissionsChecked; one still permanently denied brings the settings dialog
                // back.
                checkPermissions();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            if (AppUtils2.isContextAlive(hostActivity))
                hostActivity.finish();
        } else if (id == R.id.btnMoreApp) {
            AdsManager.getInstance().openMainActivity(hostActivity);
        }
    }

    private void loadBannerAd() {
        if (adHandler != null) {
            Log.i("MyArtFragment", "onViewCreated: advertiseHandler ");
            adHandler.loadBannerAd(bannerAdView, hostActivity, this.getString(R.string.banner_ad1), true, true, null);
        }
    }

    private void hideBannerAd() {
        if (bannerAdView != null)
            bannerAdView.setVisibility(View.GONE);

        // INVISIBLE hides the more-app button but keeps its space in the layout.
        moreAppButton.setVisibility(View.INVISIBLE);
    }

    private void loadInterstitialAd() {
        // Returns before creating an ad, leaving interstitialAd null, which isInterstitialLoaded
        // and the timer's onFinish check for.
        if (SessionManager.getInstance().isAdFreePurchased()) {
            return;
        }

        interstitialAd = new InterstitialAd(hostActivity);
        interstitialAd.setAdUnitId(this.getString(R.string.interstitial_ad2_save));
        requestInterstitialAd();
        // Closing the ad is what opens the editor with the stored path, and opening it dismisses
        // the loading dialog that showAdThenOpen showed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("MyArtFragment", "mInterstitialAd - onAdClosed()");
                openEditor(selectedPath);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("MyArtFragment", "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("MyArtFragment", "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onCancel2();
                Log.i("MyArtFragment", "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("MyArtFragment", "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    private void requestInterstitialAd() {
        // Sends no new request while one is loading, and none without an adHandler.
        if (interstitialAd != null && !interstitialAd.isLoading()) {
            if (adHandler != null)
                interstitialAd.loadAd(adHandler.createAdRequest());
        }
    }

    private boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Three outcomes: ad-free opens the editor at once; a loaded ad shows the loading dialog and
     * starts the timer, whose finish shows the ad, whose close opens the editor; otherwise the
     * editor opens at once without an ad.
     */
    private void showAdThenOpen() {
        if (SessionManager.getInstance().isAdFreePurchased()) {
            openEditor(selectedPath);
            return;
        }
        if (isInterstitialLoaded()) {
            showProgress(R.string.loading_ad);
            startTimer();
        } else {
            Log.e("MyArtFragment", "mInterstitialAd not loaded yet.");
            openEditor(selectedPath);
        }
    }


    private void createTimer() {
        // Created with 2000 and 1000 and a true flag; ticks are only logged, and the finish shows
        // the interstitial or, when there is none, just dismisses the dialog.
        timer = new CountDownTimer2(2000, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("MyArtFragment", "onTick: millisUntilFinished " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (interstitialAd != null) {
                    Log.i("MyArtFragment", "run: mInterstitialAd");
                    interstitialAd.show();
                } else {
                    onCancel2();
                }
            }
        };
    }

    private void startTimer() {
        if (timer != null)
            timer.start();
    }

    private void pauseTimer() {
        if (timer != null)
            timer.pause();
    }

    private void resumeTimer() {
        if (timer != null)
            timer.resume();
    }

    public void onCancel2() {
        // Dismisses the loading dialog but keeps the object, so showProgress can show it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(int resId) {
        // One dialog is created and reused: its message is set only on creation, so a later call
        // with another resource id shows the first message again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setMessage(this.getString(resId));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("MyArtFragment", "onDestroyView: ");
        // The endless pulse is stopped before the button's view goes away.
        if (pulseAnimation != null) {
            pulseAnimation.stop();
            pulseAnimation = null;
        }
        // Detaches the adapter and listeners and drops the view references; images, storage and
        // the ad objects stay until releaseResources.
        releaseViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MyArtFragment", "onDestroy: ");
        // releaseResources also runs from onDetach; each step checks for null or only clears the
        // list, so the second run finds little left to do.
        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("MyArtFragment", "onDetach: ");
        releaseResources();
    }

    private void releaseViews() {
        if (recyclerView != null) {
            // Detaching the adapter and then clearing its listeners cuts the adapter's links back
            // to this fragment before both references are dropped.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (adapter != null) {
            adapter.setClickListener(null);
            adapter.setItemListener(null);
            adapter = null;
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }
        if (addLogoButton != null) {
            addLogoButton.setOnClickListener(null);
            addLogoButton = null;
        }
        if (emptyView != null) {
            emptyView = null;
        }
    }

    private void releaseResources() {
        if (hostActivity != null) {
            hostActivity = null;
        }
        if (clickListener != null) {
            clickListener = null;
        }
        if (storage != null) {
            storage = null;
        }
        if (imagePicker != null) {
            imagePicker = null;
        }
        if (adHandler != null) {
            adHandler = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }

        if (images != null) {
            // Clears the list shared with the adapter, so an adapter still holding it sees no
            // items.
            images.clear();
        }
    }
}
