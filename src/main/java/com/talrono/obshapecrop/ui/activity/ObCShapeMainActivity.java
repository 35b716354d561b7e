/*
 * Runs a shape-crop screen. It loads the configured source image as a sticker the user can move,
 * and a shape drawable as the mask. Bottom-panel fragments call back through the EditCallback
 * methods to change the shape, transform the sticker or pick a background. Saving runs
 * showAdThenSave, then requestStoragePermissions, then takeScreenshot or createTransparentCrop
 * depending on backgroundType, and ends in SaveImageTask, which writes a PNG, returns its path and
 * finishes. The capture bitmaps are fields shared with SaveImageTask so it can recycle them once
 * the file is written, while the ShapeConfigManager and ShapePreferences singletons carry the
 * path, shape, colour and ad switch between steps.
 */
package com.talrono.obshapecrop.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.talrono.obshapecrop.ui.other.ObCShapeMaskableFrameLayout;
import com.talrono.obshapecrop.ui.view.sticker.ObCShapeStickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DiskCacheSize;
import unnamed.GlideImageLoader;
import unnamed.ImageLoader;
import com.digitalvideobusinesscardmakes.R;
import unnamed.AdvertiseHandler3;
import unnamed.ShapeConfigManager;
import unnamed.ShapePreferences;
import unnamed.ControlTabsFragment;
import unnamed.ShapeOptionsFragment;
import unnamed.SubShapeFragment;
import unnamed.EditCallback;
import unnamed.NetworkUtils2;
import unnamed.ShapeFileUtils;
import unnamed.DrawableSticker;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Implements EditCallback so each panel fragment, handed this activity through setListener, calls
 * straight back into it to change the shape, the sticker transform or the background.
 */
public class ObCShapeMainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, EditCallback {

    private static final String TAG = ObCShapeMainActivity.class.getName();
    private ImageView shapeImage;
    private ImageView transShapeImage;
    private ObCShapeStickerView stickerView;
    private FrameLayout frontHostLayout;
    private ImageView backImage;
    private ObCShapeMaskableFrameLayout maskLayout;

    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    private AdvertiseHandler3 adManager;

    private TextView saveButton;
    private TextView titleText;
    private ImageView cancelButton;
    private LinearLayout shapeButton;
    private LinearLayout adjustmentButton;
    private LinearLayout backgroundButton;

    /**
     * Last ShapeConfigManager.isEnabled value seen, so onResume can tell when the switch turned on
     * while the screen was away.
     */
    private boolean lastShapeState;
    /**
     * Code of the open bottom panel: 2 shape, 3 adjustment, 4 background, -1 none. onClick builds
     * a panel only when its code differs from this one, and onPanelClosed and onBackPressed reset
     * it so the same button works again.
     */
    public int currentPanel = -1;
    /**
     * Picks the save path in requestStoragePermissions: 0 runs createTransparentCrop and any other
     * value runs takeScreenshot. It starts at 0, and only the background callbacks change it, to 0
     * for transparent and 1 for colour, gradient and pattern; these values are separate from the
     * codes stored in ShapePreferences.
     */
    private int backgroundType = 0;
    /**
     * Taken from ShapeConfigManager in onCreate; the mask and sticker load only when it is
     * non-empty, while saving only checks it for null.
     */
    private String sourceImagePath = "";
    /**
     * Seeds the crop shape in ShapePreferences at start; later shape picks go through
     * onShapeChange into ShapePreferences and leave this field as it was.
     */
    private String shapeUrl;

    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    /**
     * Dismisses only a dialog that exists and is showing, so calling it from onPause, error paths
     * or the save task when nothing is shown does nothing.
     */
    private void hideProgressDialog() {
        Log.i(TAG, "hideProgressBar: ");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the spinner once as a non-cancelable, indeterminate dialog and reuses it afterwards,
     * reshowing it only when hidden; nothing happens when NetworkUtils2.isValidContext rejects the
     * activity. A save calls this twice, from the permission result and again in
     * SaveImageTask.onPreExecute, and while the dialog is still showing the second call does
     * nothing.
     */
    private void showProgressDialog() {
        Log.i(TAG, "showProgressBarWithoutHide: ");
        if (NetworkUtils2.isValidContext(this)) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Hiding the spinner here keeps it from outliving the visible screen; a save already running
     * still completes and closes the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    /**
     * Acts only when the switch has gone from off to on: the banner is hidden and lastShapeState
     * updated. Going from on to off does nothing, and lastShapeState stays true.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        if (ShapeConfigManager.getInstance().isEnabled() && (lastShapeState != ShapeConfigManager.getInstance().isEnabled())) {
            Log.i(TAG, "onResume: notify data");
            hideBannerAd();
            lastShapeState = ShapeConfigManager.getInstance().isEnabled();
        }
    }

    /**
     * Ads are set up only while ShapeConfigManager.isEnabled is false. The launching intent must
     * carry a "bundle" extra whose "shapeUrl" entry is cast to String.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ob_cs_activity_main);
        // With no shape listener registered the screen is closed before the ads and views are
        // set up.
        if (ShapeConfigManager.getInstance().getShapeListener() == null) {
            finish();
            return;
        }
        adManager = new AdvertiseHandler3(this);
        bannerAdView = findViewById(R.id.adView);
        if (!ShapeConfigManager.getInstance().isEnabled()) {
            loadBannerAd();
            setupInterstitialAd();
        }
        lastShapeState = ShapeConfigManager.getInstance().isEnabled();
        imageLoader = new GlideImageLoader(this);
        shapeImage = findViewById(R.id.ImageShape);
        backImage = findViewById(R.id.backImage);
        cancelButton = findViewById(R.id.btnCancel);
        transShapeImage = findViewById(R.id.transShape);
        stickerView = findViewById(R.id.ImageSrc);
        maskLayout = findViewById(R.id.frm_mask_animated);
        shapeButton = findViewById(R.id.btnShape);
        backgroundButton = findViewById(R.id.btnBackground);
        adjustmentButton = findViewById(R.id.btnAdjustment);
        saveButton = findViewById(R.id.save);
        titleText = findViewById(R.id.txtAppTitle);
        frontHostLayout = findViewById(R.id.layoutFHostFront);
        sourceImagePath = ShapeConfigManager.getInstance().getImagePath();
        saveButton.setEnabled(true);
        saveButton.setTextColor(getResources().getColor(R.color.obCShapeToolbarTitleColor));
        titleText.setTextColor(getResources().getColor(R.color.obCShapeToolbarTitleColor));
        shapeUrl = (String) getIntent().getBundleExtra("bundle").get("shapeUrl");

        // Only when the config supplies an image path does the selected shapeUrl become the crop
        // mask and get loaded.
        if (sourceImagePath != null && !sourceImagePath.isEmpty()) {
            ShapePreferences.getInstance().setCropShapeDrawable(shapeUrl);
            loadShapeImage();
        }

        // A stored colour of 0 counts as unset, so a colour of exactly 0 (fully transparent black)
        // is replaced by white the next time the screen opens.
        if (ShapePreferences.getInstance().getShapeColor() == 0)
            ShapePreferences.getInstance().setShapeColor(Color.WHITE);

        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        adjustmentButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);

    }

    /**
     * Needs both adManager and the banner view; onCreate creates both before calling it.
     */
    private void loadBannerAd() {
        if (adManager != null && bannerAdView != null) {
            adManager.loadBannerAdd(bannerAdView);
        }
    }

    /**
     * Hides the banner without destroying it; called from onResume when the ad switch turns on.
     */
    private void hideBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the drawable stored as the crop shape. In the request listener's onResourceReady it
     * becomes both the mask of maskLayout and the image of transShapeImage, so gradient and
     * pattern modes (mask visible) and transparent and colour modes (tinted overlay visible) share
     * one shape. Returning false lets Glide go on to the empty SimpleTarget. A failed load only
     * logs, leaving the previous mask in place.
     */
    private void loadMaskImage() {
        imageLoader.preload(ShapePreferences.getInstance().getCropShapeDrawable(), new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.i(TAG, "onLoadFailed: ");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                  boolean isFirstResource) {
                        Log.i(TAG, "onResourceReady: resource 1 : " + resource);
                        maskLayout.setMask(resource);
                        transShapeImage.setImageDrawable(resource);
                        return false;
                    }
                }, new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    }
                },
                false, Priority.IMMEDIATE);
    }
    /**
     * Lays the view out at the origin with its current width and height, then draws it into a new
     * ARGB_8888 bitmap of the requested size. Any Throwable, including an out-of-memory error, is
     * printed and null is returned.
     */
    public static Bitmap createViewBitmap(View view, int elemWidth, int elemHeight) {
        try {
            Bitmap bitmap = DiskCacheSize.createBitmap(elemWidth, elemHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getWidth(), view.getHeight());
            view.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Starts the mask load and then the sticker load; both complete asynchronously, and each
     * touches only its own views.
     */
    private void loadShapeImage() {
        Log.i(TAG, "PerformCrop: shapeUrl : " + shapeUrl);
        loadMaskImage();
        // The config image is added as the sticker the user moves, scales and rotates inside
        // the mask.
        imageLoader.preload(sourceImagePath, new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.i(TAG, "onLoadFailed: ");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                  boolean isFirstResource) {
                        Log.i(TAG, "onResourceReady: resource 11: " + resource);
                        stickerView.addStickerWithGravity(new DrawableSticker(resource), 1);
                        return false;
                    }
                }, new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        Log.i(TAG, "onResourceReady: resource 22: " + resource);
                    }
                },
                true, Priority.HIGH);
        // shapeImage is made visible straight away, before either load completes; saveResultBitmap
        // later puts the result into it and clears it again.
        shapeImage.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for read and write storage together. After showing the spinner, it starts the save only
     * when both are granted and sourceImagePath is non-null. A denial shows a toast, and a
     * permanent denial also opens the settings dialog. Coming back from settings re-enters here
     * through onActivityResult, so a grant made there finishes the save. onSameThread delivers the
     * callbacks on the thread that called check.
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Log.i(TAG, "onPermissionsChecked: ");
                        if (report.areAllPermissionsGranted()) {
                            if (sourceImagePath != null) {
                                showProgressDialog();
                                // backgroundType 0, either initial or set by transparent mode,
                                // cuts the shape out of the sticker alone; any other value
                                // captures the whole front layout with its background.
                                if (backgroundType != 0) {
                                    takeScreenshot();
                                } else {
                                    createTransparentCrop();
                                }
                            }
                        } else {
                            Toast.makeText(ObCShapeMainActivity.this, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                        }
                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(ObCShapeMainActivity.this, " Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Offers a shortcut to this app's details page in system settings; Cancel only closes the
     * dialog, and the save does not go ahead.
     */
    private void showPermissionDialog() {
        if (NetworkUtils2.isValidContext(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Need Permissions");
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
            if (NetworkUtils2.isValidContext(this)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // onActivityResult matches request code 123 to run the permission check again.
                startActivityForResult(intent, 123);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            requestStoragePermissions();
        }
    }

    /**
     * Removes the front layout's backdrop so it is not captured, draws the layout at its own size
     * into screenshotBitmap and hands that to SaveImageTask. The backdrop is restored right away,
     * while the file is still being written. Any failure hides the spinner and leaves the screen
     * open.
     */
    private void takeScreenshot() {
        try {
            Log.i(TAG, "takeScreenshot: ");
            frontHostLayout.setBackground(null);
            frontHostLayout.setDrawingCacheEnabled(true);
            frontHostLayout.buildDrawingCache(true);

            View v = frontHostLayout;
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            Canvas c = new Canvas();
            screenshotBitmap = DiskCacheSize.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            c.setBitmap(screenshotBitmap);
            c.scale(1.0f, 1.0f);
            v.draw(c);
            new SaveImageTask().execute(screenshotBitmap);
            shapeImage.setImageBitmap(null);
            frontHostLayout.destroyDrawingCache();
            frontHostLayout.setBackground(getResources().getDrawable(R.drawable.ob_cs_bg_trans));
        } catch (Throwable e) {
            if (NetworkUtils2.isValidContext(this)) {
                hideProgressDialog();
            }
            e.printStackTrace();
        }
    }

    /**
     * screenshotBitmap and transparentBitmap hold the capture until
     * SaveImageTask.handleSavedResult recycles them after writing.
     */
    Bitmap screenshotBitmap = null;
    Bitmap transparentBitmap = null;
    Bitmap scaledBitmap = null;
    Bitmap spareBitmap = null;

    /**
     * Renders the sticker view into transparentBitmap, then draws transShapeImage's drawing cache
     * over it with DST_OUT, scaled to the sticker view's size. DST_OUT keeps the destination
     * scaled by one minus the overlay's alpha: overlay alpha 255 leaves alpha 0, and overlay alpha
     * 128 leaves about half the sticker's alpha. The overlay and its scaled copy are recycled, and
     * the result goes to saveResultBitmap. Any failure hides the spinner.
     */
    public void createTransparentCrop() {
        try {
            Log.i(TAG, "transparentSS: ");
            // The backdrop is set back in saveResultBitmap once the crop is drawn.
            frontHostLayout.setBackground(null);
            transShapeImage.buildDrawingCache();
            transparentBitmap = createViewBitmap(stickerView, stickerView.getWidth(), stickerView.getHeight());
            Canvas canvas = new Canvas(transparentBitmap);
            Bitmap overlay = transShapeImage.getDrawingCache();
            // Scaling to the sticker view's size lines the shape up pixel for pixel with the
            // sticker capture; a 500×500 cache over a 1000×800 sticker view is stretched to
            // 1000×800.
            scaledBitmap = Bitmap.createScaledBitmap(overlay, stickerView.getWidth(), stickerView.getHeight(), true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (!transparentBitmap.isRecycled()) {
                canvas.drawBitmap(transparentBitmap, 0, 0, null);
            }
            if (!scaledBitmap.isRecycled()) {
                canvas.drawBitmap(scaledBitmap, 0, 0, paint);
            }
            paint.setXfermode(null);
            if (overlay != null) {
                overlay.recycle();
            }
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                DiskCacheSize.recycleBitmap(scaledBitmap);
            }
            saveResultBitmap(transparentBitmap);
        } catch (Throwable e) {
            if (NetworkUtils2.isValidContext(this)) {
                hideProgressDialog();
            }
            e.printStackTrace();
        }
    }

    /**
     * Shows the bitmap in shapeImage, restores the transparent backdrop, then draws shapeImage
     * back into that same bitmap before passing it to SaveImageTask. shapeImage is emptied and
     * both drawing caches destroyed right after, while the write goes on in the background.
     */
    public void saveResultBitmap(Bitmap resultBitmap) {
        shapeImage.setImageBitmap(resultBitmap);
        frontHostLayout.setBackground(getResources().getDrawable(R.drawable.ob_cs_bg_trans));
        View v = shapeImage;
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Canvas c = new Canvas(resultBitmap);
        c.scale(1.0f, 1.0f);
        v.draw(c);
        new SaveImageTask().execute(resultBitmap);
        shapeImage.setImageBitmap(null);
        frontHostLayout.destroyDrawingCache();
        transShapeImage.destroyDrawingCache();
    }

    /**
     * Writes the bitmap as PNG under ShapeConfigManager.folderName with the given name and returns
     * whatever path ShapeFileUtils.saveBitmap reports; it runs on the task's background thread.
     */
    private String saveImageToFile(Bitmap bitmap, String fileName) {
        String imagePath = "";
        imagePath = ShapeFileUtils.saveBitmap(this, bitmap, ShapeConfigManager.folderName, fileName, Bitmap.CompressFormat.PNG);
        Log.i(TAG, "End save Img");
        return imagePath;
    }

    /**
     * Writes one bitmap off the main thread, then on the main thread recycles the capture bitmaps,
     * returns the path and closes the screen. Only params[0] is used.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        protected String saveBitmap(Bitmap... params) {
            // The name is day, month, four-digit year, then 24-hour time to the second in the
            // default locale, so two saves in the same second get the same file name.
            String date = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            return saveImageToFile(params[0], date);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSavedResult(result);
        }

        /**
         * Runs from onPostExecute, so on the main thread. Whatever path came back is returned as
         * "crop_result" with RESULT_OK, and finish closes the screen.
         */
        protected void handleSavedResult(String result) {
            super.onPostExecute(result);
            if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                DiskCacheSize.recycleBitmap(screenshotBitmap);
            }
            if (transparentBitmap != null && !transparentBitmap.isRecycled()) {
                DiskCacheSize.recycleBitmap(transparentBitmap);
            }
            // Runs after both capture bitmaps are recycled; TRIM_MEMORY_COMPLETE is the strongest
            // ComponentCallbacks2 trim level.
            DiskCacheSize.clearMemory();
            DiskCacheSize.trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            hideProgressDialog();
            Log.i(TAG, "Image saved imaged at:" + result);
            Intent intent = new Intent();
            intent.putExtra("crop_result", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Save disables its button for 1000 ms so a double tap starts only one save. The Handler is
     * created on the main thread, and the delayed runnable checks saveButton for null because
     * releaseViews clears it if the screen is destroyed within that second. Each panel button
     * builds a fresh fragment only when that panel is not already the current one.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            saveButton.setEnabled(false);
            showAdThenSave();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils2.isValidContext(ObCShapeMainActivity.this) && saveButton != null) {
                        saveButton.setEnabled(true);
                    }
                }
            }, 1000);
        } else if (id == R.id.btnShape) {
            if (currentPanel != 2) {
                currentPanel = 2;
                SubShapeFragment shapeFragment = new SubShapeFragment();
                shapeFragment.setListener(this);
                shapeFragment.setArguments(null);
                showFragment(shapeFragment);
            }
        } else if (id == R.id.btnCancel) {
            // Finishing without setResult leaves the activity result as RESULT_CANCELED.
            finish();
        } else if (id == R.id.btnAdjustment) {
            if (currentPanel != 3) {
                currentPanel = 3;
                ControlTabsFragment controlTabsFragment = new ControlTabsFragment();
                controlTabsFragment.setListener(this);
                controlTabsFragment.setArguments(null);
                showFragment(controlTabsFragment);
            }
        } else if (id == R.id.btnBackground) {
            if (currentPanel != 4) {
                currentPanel = 4;
                ShapeOptionsFragment backgroundFragment = new ShapeOptionsFragment();
                backgroundFragment.setListener(this);
                backgroundFragment.setArguments(null);
                showFragment(backgroundFragment);
            }
        }
    }

    /**
     * Builds the interstitial with the application context and starts loading it. Closing the ad
     * is what carries on a save started in showAdThenSave, by calling requestStoragePermissions,
     * and it also starts loading the next ad. The other callbacks only log.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.ob_cs_interstitial_ad));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i(TAG, "mInterstitialAd - onAdClosed()");
                loadInterstitialAd();
                requestStoragePermissions();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i(TAG, "mInterstitialAd - onAdFailedToLoad()");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i(TAG, "mInterstitialAd - onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i(TAG, "mInterstitialAd - onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i(TAG, "mInterstitialAd - onAdLoaded()");
            }
        });
    }

    /**
     * Does nothing when the interstitial was never created, as happens whenever the ad switch was
     * on at onCreate.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(adManager.initAdRequest());
        }
    }

    /**
     * With the ad switch on, the save goes straight to permissions. Otherwise a loaded
     * interstitial is shown and the save waits for onAdClosed; when none is loaded, a reload is
     * started and the save goes ahead at once.
     */
    public void showAdThenSave() {
        if (ShapeConfigManager.getInstance().isEnabled()) {
            requestStoragePermissions();
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                loadInterstitialAd();
                Log.e(TAG, "mInterstitialAd not loaded yet");
                requestStoragePermissions();
            }
        }
    }

    /**
     * Pops any open panel first so at most one panel sits on the back stack, then replaces the
     * loadFragment container with the new fragment, tagged and stacked under its class name.
     * commitAllowingStateLoss lets the change go through even after state has been saved; any
     * Throwable is printed and the panel is not shown.
     */
    private void showFragment(Fragment fragment) {
        try {
            Log.i(TAG, "fragments -> " + fragment.getClass().getName());
            popBackStack();

            FragmentManager manager = getSupportFragmentManager();
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.ob_cs_bottom_to_top_enter_anim, R.anim.ob_cs_top_to_bottom_exit_anim);
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.replace(R.id.loadFragment, fragment, fragment.getClass().getName());
                transaction.commitAllowingStateLoss();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * popBackStackImmediate runs synchronously, so the old panel is gone before showFragment
     * builds its replace transaction.
     */
    private void popBackStack() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    boolean isFragmentRemoved = fragmentManager.popBackStackImmediate();
                    Log.i(TAG, "Remove Fragment : " + isFragmentRemoved);
                } else {
                    Log.i(TAG, "Back Stack Entry Count : ");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new shape path and reloads the mask, which updates both the mask layout and the
     * tinted overlay; the sticker and sourceImagePath are left alone.
     */
    @Override
    public void onShapeChange(String shapePath) {
        Log.i(TAG, "OnShapeChange: shapeId : " + shapePath);
        ShapePreferences.getInstance().setCropShapeDrawable(shapePath);
        loadMaskImage();
    }

    /**
     * This and the other transform callbacks below pass straight through to stickerView.
     */
    @Override
    public void onScaleUp() {
        stickerView.scaleUpSlightly();
    }

    @Override
    public void onScaleDown() {
        stickerView.scaleDownSlightly();
    }

    @Override
    public void onStickerScale(boolean isScaleUp) {
        stickerView.scaleSticker(isScaleUp);
    }

    @Override
    public void onRotateClockwise() {
        stickerView.rotateSlightlyClockwise();
    }

    @Override
    public void onRotateCounterClockwise() {
        stickerView.rotateSlightlyCounterClockwise();
    }

    @Override
    public void onRotationChange(float rotation) {
        stickerView.rotateStickerTo(rotation);
    }

    /**
     * No edit action is handled here; the callback is required by EditCallback.
     */
    @Override
    public void onEditAction() {

    }

    /**
     * The local backgroundType of 0 makes the save cut the shape out. The black tint only changes
     * what is shown, since DST_OUT in createTransparentCrop uses just the overlay's alpha.
     */
    @Override
    public void onBackgroundTransparent() {
        // The setBackgroundType codes are 1 transparent, 2 colour, 3 gradient and 4 pattern. Transparent
        // shows the shape tinted black over the sticker and hides the mask layout.
        ShapePreferences.getInstance().setBackgroundType(1);
        backgroundType = 0;
        transShapeImage.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.GONE);
        // Clears any gradient or pattern set earlier on backImage.
        backImage.setBackground(null);
        transShapeImage.setColorFilter(Color.BLACK);
        loadMaskImage();
    }

    /**
     * Colour mode tints the shape overlay with the chosen colour, keeps the mask layout hidden and
     * saves through takeScreenshot.
     */
    @Override
    public void onBackgroundColorChange(int position, int color) {
        backgroundType = 1;
        ShapePreferences.getInstance().setBackgroundType(2);
        ShapePreferences.getInstance().setShapeColor(color);
        transShapeImage.setVisibility(View.VISIBLE);
        maskLayout.setVisibility(View.GONE);
        transShapeImage.setColorFilter(ShapePreferences.getInstance().getShapeColor());
        loadMaskImage();
    }

    @Override
    public void onBackgroundGradientChange(GradientDrawable gradientDrawable) {
        Log.i(TAG, "OnBackgroundGradientChange: ");
        try {
            backgroundType = 1;
            ShapePreferences.getInstance().setBackgroundType(3);
            transShapeImage.setVisibility(View.GONE);
            maskLayout.setVisibility(View.VISIBLE);
            backImage.setBackground(gradientDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pattern arrives asynchronously from Glide and is tiled in both directions; until it
     * loads, backImage keeps its previous background. The mode and visibility switch take effect
     * at once.
     */
    @Override
    public void onBackgroundPatternChange(String url) {
        try {
            ShapePreferences.getInstance().setBackgroundType(4);
            backgroundType = 1;
            transShapeImage.setVisibility(View.GONE);
            maskLayout.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                    drawable.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
                    drawable.setTileModeY(android.graphics.Shader.TileMode.REPEAT);
                    backImage.setBackground(drawable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by a panel when it closes so its button can open it again.
     */
    @Override
    public void onPanelClosed() {
        currentPanel = -1;
    }

    /**
     * The back press pops the open panel, so the panel code is reset to match.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        currentPanel = -1;
    }

    /**
     * References are cleared after super.onDestroy; the delayed save-button runnable already
     * checks saveButton for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
        releaseFields();
    }

    /**
     * Only the references are dropped; the views themselves are not detached or changed.
     */
    private void releaseViews() {
        //Front Layout
        if (shapeImage != null) {
            shapeImage = null;
        }
        if (transShapeImage != null) {
            transShapeImage = null;
        }
        if (backImage != null) {
            backImage = null;
        }
        if (cancelButton != null) {
            cancelButton = null;
        }

        if (stickerView != null) {
            stickerView = null;
        }

        //Toolbar View Release
        if (saveButton != null) {
            saveButton = null;
        }
        if (titleText != null) {
            titleText = null;
        }

        //Bottom Button View Release
        if (shapeButton != null) {
            shapeButton = null;
        }
        if (adjustmentButton != null) {
            adjustmentButton = null;
        }
        if (backgroundButton != null) {
            backgroundButton = null;
        }

        if (frontHostLayout != null) {
            frontHostLayout = null;
        }
        if (maskLayout != null) {
            maskLayout = null;
        }
    }

    /**
     * The progress dialog reference is dropped without dismissing it; onPause, which always runs
     * before onDestroy, has already hidden it.
     */
    private void releaseFields() {
        if (imageLoader != null) {
            imageLoader = null;
        }
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (bannerAdView != null) {
            bannerAdView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (adManager != null) {
            adManager = null;
        }
        if (shapeUrl != null) {
            shapeUrl = null;
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; this and the two seek bar callbacks below do
     * nothing here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
