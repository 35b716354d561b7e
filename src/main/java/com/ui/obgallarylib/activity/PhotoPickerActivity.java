/*
 * Shows a photo grid for picking gallery images and, above it, a preview of a card template whose
 * image-sticker slots are filled with the picked photos. onCreate reads the template and picker
 * options from the launching Intent, builds the grid through PhotoPickerController and deep-copies
 * the template. applyCardSettings then draws the frame, background, image stickers, logo stickers
 * and text into three StickerView layers. Each selection writes a file URI into the first
 * unreplaced slot of imageStickers, each deselection puts back the copy's original image, and both
 * then redraw only the image-sticker layer through restoreImageStickers. Next or the toolbar back
 * passes the selection to an optional SelectionChecker and then returns the paths and the edited
 * template.
 */
package com.ui.obgallarylib.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AdvertiseHandler;
import unnamed.BaseLayoutActivity;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.DataSource;
import unnamed.DisplayUtils2;
import unnamed.DrawableSticker2;
import unnamed.FileUtils2;
import unnamed.FontConfig;
import unnamed.GlideImageLoader;
import unnamed.GridSpacingDecoration;
import com.bumptech.glide.request.RequestListener;
import unnamed.ImageLoader;
import unnamed.ImageStickerJson;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Priority;
import unnamed.PhotoAdapter;
import unnamed.PhotoPickerController;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.SelectionCentral;
import unnamed.SelectionChecker;
import unnamed.ServerConfig;
import unnamed.StickerJson;
import unnamed.TemplateJson;
import unnamed.TextJson;
import unnamed.TextSticker;
import unnamed.AppUtils2;
import unnamed.BitmapUtils;
import unnamed.ThemeConfig;

/**
 * Photo(Image Sticker) Picker Activity
 */
public class PhotoPickerActivity extends BaseLayoutActivity implements View.OnClickListener, SelectionCentral {

    private static final String TAG = "PhotoPickerActivity";

    private GridLayoutManager gridLayoutManager;

    private LinearLayout emptyView;
    private Button backButton;
    private TextView nextButton;
    RecyclerView recyclerView;
    private MyCardView cardView;
    private ImageView bgImageView, frameImageView;
    /**
     * mode, maxCount and rowCount are passed to PhotoPickerController.setup, and rowCount is also
     * the grid's span count; minCount is read from the Intent but only logged.
     */
    private int mode, maxCount, minCount = -1, rowCount;
    /**
     * When true, initUi does not call PhotoPickerController.setup, so selectionListener and the
     * counts are not handed to the controller.
     */
    private boolean showCamera = false;
    /**
     * Optional hook read from the Intent in initUi; when present, finishPicking lets it stop the
     * activity from finishing.
     */
    private SelectionChecker fileChooseInterceptor;
    private final PhotoPickerController pickerManager = new PhotoPickerController();
    Toolbar toolbar;
    private StickerView stickerContainer, logoContainer, textContainer;
    /**
     * selectedJson is the template from the Intent and is returned as the result after edits.
     * copiedJson is a Gson deep copy taken in onCreate before any selection, and it supplies each
     * slot's original image when a photo is deselected.
     */
    private TemplateJson selectedJson, copiedJson;
    private AssetManager assetManager;
    private ImageLoader imageLoader;
    /**
     * Display density from DisplayUtils2; it is passed to every delayed sticker placement and
     * scales the text size in createTextSticker.
     */
    public float screenDensity;
    private FrameLayout bannerContainer;
    /**
     * Image-sticker slots. When the template has its own list, applyCardSettings points this field
     * at it, so writes from onImageSelected and onItemRemoved change selectedJson as well.
     */
    ArrayList<ImageStickerJson> imageStickers = new ArrayList<>();
    ArrayList<StickerJson> stickers = new ArrayList<>();

    private int pendingState = 0;
    /**
     * -1 places image, logo and text stickers from their stored positions and angles. Any other
     * value skips image and logo stickers and rebuilds text stickers from their saved matrices.
     */
    private int reEditId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Defaults apply when an extra is absent: mode 1, no minimum (-1), at most one item, four
        // columns and no camera.
        mode = intent.getIntExtra("PARAM_MODE", 1);
        minCount = intent.getIntExtra("PARAM_MIN_COUNT", -1);
        maxCount = intent.getIntExtra("PARAM_MAX_COUNT", 1);
        rowCount = intent.getIntExtra("PARAM_ROW_COUNT", 4);
        showCamera = intent.getBooleanExtra("PARAM_SHOW_CAMERA", false);
        // May be null when the extra is missing; applyCardSettings then only clears the layers and
        // logs.
        selectedJson = (TemplateJson) intent.getSerializableExtra("selected_json_obj");
        reEditId = intent.getIntExtra("re_edit_id", -1);

        imageLoader = new GlideImageLoader(getApplicationContext());
        assetManager = getApplicationContext().getAssets();
        screenDensity = DisplayUtils2.getScreenDensity(this);

        // Views must be found before initUi uses recyclerView and before applyCardSettings fills
        // the sticker layers.
        initViews();
        initUi();

        // The copy is taken before any selection can overwrite image paths in the shared list, so
        // it keeps the template's original images for restoring slots on deselect.
        copiedJson = cloneJson(selectedJson);
        applyCardSettings(selectedJson);

        //Banner AD
        AdvertiseHandler adHandler = new AdvertiseHandler(this);
        bannerContainer = (FrameLayout) findViewById(R.id.bannerAdView);
        adHandler.loadBannerAd(bannerContainer, this, getString(R.string.banner_ad1), true, true, null);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar colours come from the global FontConfig when it is set, and a zero value keeps
        // the default. Any exception falls back to a white title and the white back icon.
        try {
            if (ThemeConfig.getFontConfig() != null) {
                final FontConfig fontConfig = ThemeConfig.getFontConfig();
                fontConfig.getMinValue();
                if (fontConfig.getToolbarTitleColor() != 0) {
                    toolbar.setTitleTextColor(fontConfig.getToolbarTitleColor());
                }
                if (fontConfig.getBackIconResId() != 0) {
                    toolbar.setNavigationIcon(fontConfig.getBackIconResId());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_editor_back_white);
        }

        // Toolbar back goes through onBackPressed, so it reaches finishPicking with result code 0,
        // unlike btnBack, which finishes directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        backButton = (Button) findViewById(R.id.btnBack);
        nextButton = (TextView) findViewById(R.id.btnNext);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        cardView = (MyCardView) findViewById(R.id.layoutFHostFront);
        stickerContainer = (StickerView) findViewById(R.id.stickerContainer);
        logoContainer = (StickerView) findViewById(R.id.logoContainer);
        textContainer = (StickerView) findViewById(R.id.textContainer);

        bgImageView = (ImageView) findViewById(R.id.bgImageView);
        frameImageView = (ImageView) findViewById(R.id.frameImageView);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    private void initUi() {
        Log.i(TAG, "initUI() ->" + maxCount + "\tminCount:" + minCount);

        // rowCount is the grid's span count, so the default PARAM_ROW_COUNT of 4 gives four photos
        // per row.
        gridLayoutManager = new GridLayoutManager(this, rowCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        if (!showCamera) {
            pickerManager.setup(this, recyclerView, selectionListener, maxCount, rowCount, mode);
        }

        // The recent album loads whether or not setup ran.
        pickerManager.loadRecentAlbum(this);

        // Stays null when the extra is absent, and in that case finishPicking never holds back the
        // result.
        fileChooseInterceptor = getIntent().getParcelableExtra("PARAM_FILE_CHOOSE_INTERCEPTOR");

        // Photos the caller already picked are pushed into the controller only when the list is
        // non-empty.
        ArrayList<String> selectedImg = getIntent().getStringArrayListExtra("PARAM_SELECTED");
        if (selectedImg != null && selectedImg.size() > 0) {
            Log.e(TAG, "**init Adapter By selected: " + selectedImg.size());
            pickerManager.setSelectedItems(selectedImg);
        }

        // Hidden at start; onCountChanged shows it again when the count drops to zero.
        emptyView.setVisibility(View.GONE);

    }

    /**
     * Clears the three layers and redraws the whole card from a template. Image stickers go to
     * stickerContainer, logos to logoContainer and text to textContainer, each set locked and
     * constrained to the view. Frame and background load through loadImage. Other images are added
     * once Glide delivers them, or are read synchronously from assets. Any exception inside the
     * drawing block stops the remaining items and shows an error snackbar.
     */
    private void applyCardSettings(final TemplateJson selectedObj) {
        logoContainer.initDefaultIcons();
        logoContainer.setConstrainedToView(true);
        logoContainer.setLocked(true);
        logoContainer.removeAllStickers();

        stickerContainer.initDefaultIcons();
        stickerContainer.setConstrainedToView(true);
        stickerContainer.setLocked(true);
        stickerContainer.removeAllStickers();

        textContainer.initDefaultIcons();
        textContainer.setBackgroundColor(Color.TRANSPARENT);
        textContainer.setConstrainedToView(true);
        textContainer.setLocked(true);
        textContainer.removeAllStickers();

        if (selectedObj != null) {
            try {
                // isOffline 0 means the frame path is relative to ServerConfig.imageBucketName;
                // any other value passes the path unchanged to the loader.
                if (selectedObj.getFrameJson() != null && selectedObj.getFrameJson().getFrameImage() != null && selectedObj.getFrameJson().getFrameImage().length() > 0) {
                    if (selectedObj.getIsOffline() == 0) {
                        loadImage(frameImageView, ServerConfig.imageBucketName + selectedObj.getFrameJson().getFrameImage());
                    } else {
                        loadImage(frameImageView, selectedObj.getFrameJson().getFrameImage());
                    }
                }

                // The background follows the same online/offline rule as the frame.
                if (selectedObj.getBackgroundJson() != null && selectedObj.getBackgroundJson().getBackgroundImage() != null && selectedObj.getBackgroundJson().getBackgroundImage().length() > 0) {
                    if (selectedObj.getIsOffline() == 0) {
                        loadImage(bgImageView, ServerConfig.imageBucketName + selectedObj.getBackgroundJson().getBackgroundImage());
                    } else {
                        loadImage(bgImageView, selectedObj.getBackgroundJson().getBackgroundImage());
                    }
                }

                // A zero width or height would make width / height unusable. Returning here also
                // skips the flash animation and the delayed background reset at the end of the
                // method.
                final float width = selectedObj.getWidth();
                final float height = selectedObj.getHeight();
                if (width == 0 || height == 0) {
                    Log.e(TAG, "Invalid card_width or card_height");
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                stickerContainer.setScaleBase(width, height);
                logoContainer.setScaleBase(width, height);
                textContainer.setScaleBase(width, height);

                // The aspect ratio is width over height; for example, a 1050 by 600 template gives
                // 1.75.
                cardView.setAspectRatio(width / height, width, height);
                Log.i(TAG, "Screen Density: " + screenDensity);

                // Clears the previous list, then points the field at the template's own list. If
                // the template has none, the field stays as the emptied list.
                imageStickers.clear();

                if (selectedObj.getImageStickerJson() != null) {
                    imageStickers = selectedObj.getImageStickerJson();
                    if (imageStickers != null && imageStickers.size() > 0) {
                        Log.i(TAG, imageStickers.toString());
                        for (final ImageStickerJson json : imageStickers) {
                            // Entries with a null or empty image path are logged and skipped.
                            if (json != null && json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                                final float stickerWidth = json.getWidth();
                                final float stickerHeight = json.getHeight();

                                // Image stickers are placed only for a fresh template; with a
                                // re-edit id they are skipped here.
                                if (reEditId == -1) {

                                    final float xPos = json.getXPos();
                                    final float yPos = json.getYPos();
                                    final double angle = json.getAngle();

                                    Log.i(TAG, "(After) posX*posY : " + xPos + "*" + yPos);

                                    // There are three sources. File URIs load through
                                    // loadWithScale at the sticker size, online templates load
                                    // from the bucket URL, and offline templates read the asset
                                    // named by the path.
                                    if (json.getImageStickerImage().startsWith("file://")) {

                                        imageLoader.loadWithScale(null, FileUtils2.toFileUriString(json.getImageStickerImage()), stickerWidth, stickerHeight, new RequestListener<Drawable>() {

                                            // The sticker is built inside the listener, so it is
                                            // added asynchronously once the drawable arrives.
                                            // Returning false lets Glide go on to deliver the
                                            // drawable to the no-op target.
                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, final Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                try {
                                                    final DrawableSticker2 sticker = new DrawableSticker2(resource, stickerWidth, stickerHeight);
                                                    stickerContainer.addStickerWithScaleDelayed(sticker, 0, xPos, yPos, width, height, screenDensity, angle, false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            // A failed load is only logged, and that slot gets no
                                            // sticker.
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                Log.i(TAG, "Image Sticker LoadFailed.");
                                                return false;
                                            }
                                        }, new SimpleTarget<Drawable>() {
                                            // Empty target: the listener above has already turned
                                            // the drawable into a sticker.
                                            @Override
                                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                            }
                                        }, Priority.IMMEDIATE);


                                    } else {
                                        if (selectedObj.getIsOffline() == 0) {
                                            Log.i(TAG, "Image Sticker : " + ServerConfig.imageBucketName + json.getImageStickerImage());

                                            // For online templates the placement is the same as in
                                            // the file branch, but the image loads from the bucket
                                            // URL without size scaling.
                                            imageLoader.loadIntoWithTransition(null, ServerConfig.imageBucketName + json.getImageStickerImage(), new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, final Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    try {
                                                        final DrawableSticker2 sticker = new DrawableSticker2(resource, stickerWidth, stickerHeight);
                                                        stickerContainer.addStickerWithScaleDelayed(sticker, 0, xPos, yPos, width, height, screenDensity, angle, false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    Log.i(TAG, "Image Sticker LoadFailed.");
                                                    return false;
                                                }
                                            }, new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                                }
                                            }, Priority.IMMEDIATE);

                                        } else {
                                            // The asset is read synchronously. An IOException here
                                            // jumps to the outer catch and stops every remaining
                                            // sticker and all text. The last argument is true only
                                            // for these asset stickers, false for the loaded ones.
                                            final Drawable drawable = createDrawableFromAsset(json.getImageStickerImage());
                                            DrawableSticker2 drawableSticker = new DrawableSticker2(drawable, stickerWidth, stickerHeight);
                                            stickerContainer.addStickerWithScaleDelayed(drawableSticker, 0, xPos, yPos, width, height, screenDensity, angle, true);
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG, "Sticker image not found");
                            }
                        }
                    } else {
                        Log.i(TAG, "imgStickerJsonList is null");
                    }
                }

                // Logo stickers follow the same three-way source rule and the same re-edit skip as
                // image stickers, but go into logoContainer.
                if (selectedObj.getStickerJson() != null) {
                    final ArrayList<StickerJson> logoJsonList = selectedObj.getStickerJson();
                    if (logoJsonList != null && logoJsonList.size() > 0) {
                        Log.i(TAG, logoJsonList.toString());
                        for (final StickerJson json : logoJsonList) {
                            if (json != null && json.getStickerImage() != null && json.getStickerImage().length() > 0) {

                                final float stickerWidth = json.getWidth();
                                final float stickerHeight = json.getHeight();

                                if (reEditId == -1) {

                                    final float xPos = json.getXPos();
                                    final float yPos = json.getYPos();
                                    final double angle = json.getAngle();

                                    Log.i(TAG, "(After) posX*posY : " + xPos + "*" + yPos);

                                    if (json.getStickerImage().startsWith("file://")) {

                                        imageLoader.loadWithScale(null, FileUtils2.toFileUriString(json.getStickerImage()), stickerWidth, stickerHeight, new RequestListener<Drawable>() {

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, final Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                try {
                                                    final DrawableSticker2 sticker = new DrawableSticker2(resource, stickerWidth, stickerHeight);
                                                    logoContainer.addStickerWithScaleDelayed(sticker, 0, xPos, yPos, width, height, screenDensity, angle, false);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                Log.i(TAG, "Image Sticker LoadFailed.");
                                                return false;
                                            }
                                        }, new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                            }
                                        }, Priority.IMMEDIATE);


                                    } else {
                                        if (selectedObj.getIsOffline() == 0) {
                                            Log.i(TAG, "Logo : " + ServerConfig.imageBucketName + json.getStickerImage());

                                            imageLoader.loadIntoWithTransition(null, ServerConfig.imageBucketName + json.getStickerImage(), new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, final Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    try {
                                                        final DrawableSticker2 sticker = new DrawableSticker2(resource, stickerWidth, stickerHeight);
                                                        logoContainer.addStickerWithScaleDelayed(sticker, 0, xPos, yPos, width, height, screenDensity, angle, false);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                    // A failed remote logo load is not logged.
                                                    return false;
                                                }
                                            }, new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                                }
                                            }, Priority.IMMEDIATE);


                                        } else {
                                            final Drawable drawable = createDrawableFromAsset(json.getStickerImage());
                                            DrawableSticker2 drawableSticker = new DrawableSticker2(drawable, stickerWidth, stickerHeight);
                                            logoContainer.addStickerWithScaleDelayed(drawableSticker, 0, xPos, yPos, width, height, screenDensity, angle, true);
                                        }


                                    }
                                }
                            } else {
                                // Logo entries with a null or empty image path are logged and
                                // skipped.
                                Log.e(TAG, "Logo Sticker image not found");
                            }
                        }
                    } else {
                        Log.i(TAG, "logoStickerJsonList is null");
                    }
                }

                // Text stickers are created in both modes: fresh templates use position and angle,
                // while re-edits restore the saved transform.
                if (selectedObj.getTextJson() != null) {
                    ArrayList<TextJson> json = selectedObj.getTextJson();
                    for (TextJson textJson : json) {
                        // Empty or missing text entries are logged and skipped.
                        if (textJson != null && textJson.getText() != null && textJson.getText().length() > 0) {
                            if (reEditId == -1) {
                                Log.i(TAG, textJson.toString());
                                TextSticker textSticker = createTextSticker(textJson);

                                float xPos = textJson.getXPos();
                                float yPos = textJson.getYPos();
                                double angle = textJson.getAngle();

                                Log.i(TAG, "(After) posX*posY : " + xPos + "*" + yPos);

                                textContainer.addTextStickerDelayed(textSticker, 0, xPos, yPos, width, height, screenDensity, angle);
                            } else {
                                TextSticker textSticker = createTextSticker(textJson);
                                // Matrix.setValues reads nine floats for the 3x3 matrix and throws
                                // if fewer are given, which ends the redraw in the outer catch.
                                // The sticker is added at once rather than delayed.
                                Matrix matrix = new Matrix();
                                matrix.setValues(textJson.getValues());
                                textSticker.setMatrix(matrix);
                                textContainer.addStickerDirect(textSticker, 0);
                                Log.e(TAG, "TextSticker Reedit ID :" + reEditId + " json" + matrix.toString());
                            }
                        } else {
                            Log.e(TAG, "Text not found");
                        }
                    }
                }

            } catch (Throwable e) {
                // Any failure, such as a missing asset or a short matrix array, lands here. Items
                // already added stay on their layers.
                e.printStackTrace();
                Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }

            try {
                // Flashes the image-sticker layer after drawing; animation errors are ignored.
                YoYo.with(Techniques.Flash)
                        .duration(700)
                        .repeat(2)
                        .playOn(stickerContainer);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "selectedObj is null");
        }

        // Runs even when selectedObj is null, but not after the zero-size return. The 1400 ms
        // delay equals two 700 ms flash durations.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1400);


    }

    /**
     * Rebuilds only stickerContainer from the imageStickers field after a selection change, and
     * the logo and text layers keep their content. The template supplies only its size and offline
     * flag. Picked photos are decoded synchronously on the calling thread, while remote template
     * images reload through Glide.
     */
    private void restoreImageStickers(final TemplateJson selectedObj) {
        stickerContainer.removeAllStickers();
        if (selectedObj != null) {
            try {

                final float width = selectedObj.getWidth();
                final float height = selectedObj.getHeight();
                // Same zero-size guard as applyCardSettings. The stickers were already removed
                // above, so the layer stays empty.
                if (width == 0 || height == 0) {
                    Log.e(TAG, "Invalid card_width or card_height");
                    Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
                    return;
                }

                Log.i(TAG, "Screen Density: " + screenDensity);

                Log.i(TAG, imageStickers.toString());
                // Iterates the field, not selectedObj's list. Slots reset to "" on deselect fail
                // the length check and are not drawn.
                for (final ImageStickerJson json : imageStickers) {
                    if (json != null && json.getImageStickerImage() != null && json.getImageStickerImage().length() > 0) {
                        final float stickerWidth = json.getWidth();
                        final float stickerHeight = json.getHeight();

                        // As in applyCardSettings, nothing is drawn here when a re-edit id is set.
                        if (reEditId == -1) {

                            final float xPos = json.getXPos();
                            final float yPos = json.getYPos();
                            final double angle = json.getAngle();

                            Log.i(TAG, "(After) posX*posY : " + xPos + "*" + yPos);

                            if (json.getImageStickerImage().startsWith("file://")) {

                                Bitmap bitmap = BitmapUtils.scaleToCover(BitmapFactory.decodeFile(json.getImageStickerImage().replace("file://", "")), stickerWidth, stickerHeight);
                                if (bitmap != null) {
                                    BitmapDrawable resource = new BitmapDrawable(getResources(), bitmap);
                                    final DrawableSticker2 sticker = new DrawableSticker2(resource);
                                    stickerContainer.addStickerWithScaleDelayed(sticker, 0, xPos, yPos, width, height, screenDensity, angle, false);
                                }

                            } else {
                                if (selectedObj.getIsOffline() == 0) {
                                    Log.i(TAG, "Image Sticker : " + ServerConfig.imageBucketName + json.getImageStickerImage());

                                    imageLoader.loadIntoWithTransition(null, ServerConfig.imageBucketName + json.getImageStickerImage(), new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, final Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            try {
                                                final DrawableSticker2 sticker = new DrawableSticker2(resource, stickerWidth, stickerHeight);
                                                stickerContainer.addStickerWithScaleDelayed(sticker, 0, xPos, yPos, width, height, screenDensity, angle, false);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.i(TAG, "Image Sticker LoadFailed.");
                                            return false;
                                        }
                                    }, new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                        }
                                    }, Priority.IMMEDIATE);


                                } else {
                                    // An asset IOException ends the loop for the remaining slots
                                    // through the outer catch.
                                    final Drawable drawable = createDrawableFromAsset(json.getImageStickerImage());
                                    DrawableSticker2 drawableSticker = new DrawableSticker2(drawable, stickerWidth, stickerHeight);
                                    stickerContainer.addStickerWithScaleDelayed(drawableSticker, 0, xPos, yPos, width, height, screenDensity, angle, true);
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "Sticker image not found");
                    }

                }


            } catch (Throwable e) {
                e.printStackTrace();
                Snackbar.make(cardView, R.string.err_process_img, Snackbar.LENGTH_LONG).show();
            }

        } else {
            Log.e(TAG, "selectedObj is null");
        }
    }

    /**
     * Decodes a named asset into a Drawable. The stream is closed in finally even when decoding
     * throws, and an IOException from open goes to the caller's catch.
     */
    private Drawable createDrawableFromAsset(String name) throws IOException {
        InputStream is = getAssets().open(name);
        try {
            return Drawable.createFromStream(is, null);
        } finally {
            is.close();
        }
    }

    /**
     * Loads a frame or background into its ImageView and ignores null or empty paths. Both
     * listener methods return false, so Glide still sets the image on success and runs its own
     * failure handling on error.
     */
    private void loadImage(ImageView img, String imgPath) {
        if (imgPath != null && imgPath.length() != 0) {
            imageLoader.loadInto(img, imgPath, new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            });
        }
    }

    /**
     * Builds a text sticker from a TextJson: colour, shadow and opacity first, then alignment, the
     * font from assets, and size. Colour, shadow and opacity share one try, so a bad colour string
     * leaves all three unset here.
     */
    private TextSticker createTextSticker(final TextJson json) {
        final TextSticker textSticker = new TextSticker(this);
        textSticker.setText(json.getText());
        try {
            // addHashPrefix runs before Color.parseColor, which expects hex colours to start with
            // #.
            textSticker.setTextColor(Color.parseColor(AppUtils2.addHashPrefix(json.getColor())));
            textSticker.setShadow(json.getShadowDistance(), Color.parseColor(AppUtils2.addHashPrefix(json.getShadowColor())));
            textSticker.setOpacity(json.getOpacity());
        } catch (Throwable e) {
            Log.e(TAG, "Error while parsing color " + json.getColor());
            e.printStackTrace();
        }
        // Alignment defaults to 2 when the JSON has none.
        textSticker.setTextAlign((json.getTextAlign() != null) ? json.getTextAlign() : 2);

        if (json.getFontName() != null && json.getFontName().length() > 0) {
            try {
                // An upper-case extension is lowered before loading from assets, for example
                // "Roboto.TTF" becomes "Roboto.ttf". A font that fails to load is logged, and
                // setFont is not called.
                textSticker.setFont(json.getFontName(), Typeface.createFromAsset(assetManager, json.getFontName().replace("TTF", "ttf").replace("OTF", "otf")));
            } catch (Throwable e) {
                Log.e(TAG, "Error while parsing font " + json.getFontName());
                e.printStackTrace();
            }
        }
        // The template size is divided by screen density before DisplayUtils2.toPixels; for size
        // 48 on a density-2 screen, toPixels receives 24. setFontSize stores the raw JSON size
        // separately.
        float calcSize = DisplayUtils2.toPixels(this, json.getSize() / screenDensity);
        Log.i(TAG, "Size: " + json.getSize() + "\t calcSize: " + calcSize);
        textSticker.getTextPaint().setTextSize(calcSize);
        textSticker.setFontSize(json.getSize());
        textSticker.resizeText();

        Log.i(TAG, "Before resizeText TextSticker width : " + textSticker.getStickerWidth() + "\theight: " + textSticker.getStickerHeight());
        // resizeText runs first so the sticker has a measured size. A transparent rectangle of
        // that size becomes the background, then resizeText runs again with it in place.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(textSticker.getStickerWidth());
        shapeDrawable.setIntrinsicHeight(textSticker.getStickerHeight());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        textSticker.setBackgroundDrawable(shapeDrawable);

        textSticker.resizeText();
        Log.i(TAG, "After resizeText TextSticker width : " + textSticker.getStickerWidth() + "\theight: " + textSticker.getStickerHeight());
        return textSticker;

    }

    @Override
    public void onClick(View v) {
        // btnBack finishes without setting a result or consulting the interceptor; btnNext goes
        // through onNextClicked.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnNext:
                onNextClicked();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The controller is released before the base class tears down the activity.
        pickerManager.release();
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
        // Result code 0 equals Activity.RESULT_CANCELED, yet the current selection and template
        // are still put in the result unless the interceptor holds it back.
        finishPicking(pickerManager.getSelectedItems(), false, 0);
    }

    /**
     * Returns the selection with result code -1, which equals Activity.RESULT_OK. minCount is only
     * logged, and no minimum is enforced here.
     */
    private void onNextClicked() {
        ArrayList<String> selectedPaths = pickerManager.getSelectedItems();
        Log.i(TAG, "selectedPaths size: " + selectedPaths.size());
        Log.i(TAG, "minCount: " + minCount);

        finishPicking(selectedPaths, false, -1);
    }

    /**
     * When an interceptor exists and checkSelection returns false, this returns without finishing;
     * the interceptor receives this activity as SelectionCentral. With no interceptor, the result
     * is set at once.
     */
    private void finishPicking(ArrayList<String> selectedPaths, boolean original, int resultCode) {

        if (fileChooseInterceptor != null && !fileChooseInterceptor.checkSelection(this, selectedPaths, original, resultCode, this)) {
            return;
        }
        setResultAndFinish(selectedPaths, original, resultCode);
    }

    /**
     * Builds the result Intent from the selected paths, the template with its image slots as
     * changed by the selection, and the original flag, then closes the screen.
     */
    public void setResultAndFinish(ArrayList<String> selectedPaths, boolean original, int resultCode) {
        Intent result = new Intent();
        result.putStringArrayListExtra("EXTRA_RESULT_SELECTION", selectedPaths);
        // selectedJson carries the slot paths written by onImageSelected when its list is the one
        // held in imageStickers.
        result.putExtra("bg_image_res", selectedJson);
        result.putExtra("EXTRA_RESULT_ORIGINAL", original);
        setResult(resultCode, result);

        // finishAfterTransition exists only from API 21, so older devices call plain finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Callbacks from PhotoAdapter that keep imageStickers in step with the grid selection.
     */
    private final PhotoAdapter.OnSelectionListener selectionListener = new PhotoAdapter.OnSelectionListener() {

        @Override
        public void onItemAdded(String path) {
            Log.i(TAG, "selected path : " + path);
            onImageSelected(path);
        }

        @Override
        public void onItemRemoved(String path) {
            Log.i(TAG, "onDeselect() -> " + path);
            Log.i(TAG, "onDeselect() -> " + imageStickers.toString());

            // Finds the first modified slot whose path equals the removed photo's file URI. That
            // slot gets back the image at the same index in copiedJson, or "" if that is missing,
            // and the layer is redrawn. Only the first match is reset.
            for (int i = 0; i < imageStickers.size(); i++) {
                ImageStickerJson json = imageStickers.get(i);

                if (json.isModified() && json.getImageStickerImage().equals(FileUtils2.toFileUriString(path))) {
                    // restore the template's original image for this slot
                    imageStickers.get(i).setImageStickerImage(copiedJson != null && copiedJson.getImageStickerJson() != null && copiedJson.getImageStickerJson().get(i) != null && copiedJson.getImageStickerJson().get(i).getImageStickerImage() != null ? copiedJson.getImageStickerJson().get(i).getImageStickerImage() : "");
                    imageStickers.get(i).setModified(false);
                    Log.e(TAG, "Remove img @ index " + i);
                    restoreImageStickers(selectedJson);
                    break;
                }
            }
        }

        @Override
        public void onCountChanged(int count) {
            // Shows the empty view when the count reaches zero and hides it otherwise.
            if (count > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Writes the picked photo into the first slot not yet modified and redraws. With slots
     * [modified, unmodified, unmodified] the photo goes to index 1. If every slot is modified,
     * nothing is written, but the layer is still redrawn.
     */
    private void onImageSelected(final String imgPath) {
        if (imageStickers != null) {

            // put the image into the first slot not yet replaced
            int i = 0;
            for (ImageStickerJson json : imageStickers) {
                Log.i(TAG, "isModified: " + json.isModified());
                if (!json.isModified()) {
                    Log.e(TAG, "Image set @ index " + i + "\t is " + imgPath);
                    json.setImageStickerImage(FileUtils2.toFileUriString(imgPath));
                    imageStickers.get(i).setModified(true);
                    break;
                }
                i = i + 1;
            }

            restoreImageStickers(selectedJson);
        }
    }

    /**
     * Deep copy made by serializing to JSON and parsing back, so later edits to selectedJson's
     * lists do not reach the copy. A null input serializes to "null" and parses back to null, and
     * any exception also yields null, after which onItemRemoved falls back to "".
     */
    private TemplateJson cloneJson(TemplateJson json) {
        try {
            final Gson gson = new Gson();
            String temp = gson.toJson(json);
            return new Gson().fromJson(temp, TemplateJson.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The layout whose ids initViews and onCreate look up.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.obgallerylib_activity_photo_picker;
    }
}
