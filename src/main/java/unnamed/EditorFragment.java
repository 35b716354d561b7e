/*
 * Builds an editable card from the TemplateJson in its arguments and keeps that template as the
 * record of every edit. jsonOf pairs each canvas item with its JSON entry: loadItems, addText and
 * addImageSticker register items, replaceCurrentImage moves an entry to the new item, and
 * onStickerRemoved drops it. StickerView events and panel callbacks change the item first and then
 * call syncJson. syncJson copies position, size, angle and matrix back into the entry and records
 * it in the template's changed_* field. saveDesign syncs every item, puts the lists in canvas
 * order, renders the card and passes the result to storeDesign, either at once or after ffmpeg.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.google.gson.Gson;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;
import com.ui.BusinessCardApplication;
import com.ui.activity.ShareImgActivity;
import com.ui.eraser.EraserActivity;
import com.ui.fragment.background.new_ui.BackgroundActivityLandscape;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.fragment.my_art.MyArtActivityLandscape;
import com.ui.fragment.my_art.MyArtActivityPortrait;
import com.ui.fragment.sticker.new_ui.StickerActivityLandscape;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.ui.view.MyCardView;
import com.ui.view.sticker.StickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The card editor hosted by EditorActivity and LandScapEditorActivity. It draws the TemplateJson
 * of its arguments on one StickerView (image stickers, stickers, then texts, over the background
 * and frame), shows TextOptFragment or StickerEditorFragment for the selected item, keeps every
 * TextJson, StickerJson and ImageStickerJson and the template's changed_* entries in step with the
 * canvas, starts the choosers and applies their results, and saves the design (tbl_re_edit, PNG,
 * and for a video background an mp4 made by ffmpeg) before opening ShareImgActivity.
 */
public class EditorFragment extends ProgressBaseFragment implements View.OnClickListener, ClickListener,
        StickerView.StickerOperationListener, EditTextDialogFragment.TextPickerListener,
        LayerAdapter.DragListener, LayerAdapter.LayerStateListener {

    private static final String TAG = "EditorFragment";

    // Request codes of the screens started from here; results come back with img_path.
    public static final int REQUEST_STICKER = 1710;
    public static final int REQUEST_MY_ART = 1711;
    public static final int REQUEST_BACKGROUND = 3112;
    public static final int REQUEST_REPLACE_IMAGE = 1713;
    public static final int REQUEST_ERASER = 1714;
    public static final int REQUEST_AUDIO = 1715;
    /** The audio picker's result code. */
    public static final int RESULT_AUDIO = 44444;

    /**
     * 1 opens the Portrait chooser screens and any other value the Landscape ones. It is also
     * passed to every screen started from here.
     */
    private int orientation = 1;
    /**
     * -1 means the design is not stored yet. storeDesign sets it from the new row id, so a later
     * save updates that row. Saved matrices are restored only when an id is present.
     */
    private int reEditId = -1;
    /**
     * A video background path. When set, it wins over the template's background image. A
     * background chooser result sets it or clears it.
     */
    private String selectedVideo;
    private boolean createYourOwn;
    /**
     * Never null after onCreate, and its three item lists are never null either. The loops and the
     * list add and remove calls below rely on that.
     */
    private TemplateJson template;
    /**
     * The window density, read in onViewCreated. It divides text sizes in createTextSticker and is
     * passed to StickerView for every placement.
     */
    private float screenDensity = 1f;

    private MyCardView cardView;
    private ImageView bgImageView, frameImageView;
    private StickerView stickerView;
    private RecyclerView layerList;
    private View optionContainer;
    private LayerAdapter layerAdapter;
    /**
     * At most one of the two panels is set at a time, because showPanel calls closePanel, which
     * clears both, before creating either one.
     */
    private TextOptFragment textOptFragment;
    private StickerEditorFragment stickerEditorFragment;

    /** The JSON entry (TextJson, StickerJson or ImageStickerJson) behind each canvas item. */
    private final HashMap<StickerItem, Object> jsonOf = new HashMap<>();
    /**
     * The id for the next canvas item. It only grows, so ids stay distinct within this fragment
     * even after items are removed.
     */
    private int nextId = 0;
    /**
     * The running export, kept so that leaving the editor can cancel it.
     */
    private FfmpegTask ffmpegTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent. Then a new TemplateJson is used and sized below.
        Bundle args = getArguments();
        if (args != null) {
            orientation = args.getInt("orientation", 1);
            reEditId = args.getInt("re_edit_id", -1);
            selectedVideo = args.getString("selected_video");
            createYourOwn = args.getBoolean("selected_create_your_own", false);
            template = (TemplateJson) args.getSerializable("json_obj");
        }
        if (template == null) {
            template = new TemplateJson();
        }
        if (template.getTextJson() == null) {
            template.setTextJson(new ArrayList<TextJson>());
        }
        if (template.getStickerJson() == null) {
            template.setStickerJson(new ArrayList<StickerJson>());
        }
        if (template.getImageStickerJson() == null) {
            template.setImageStickerJson(new ArrayList<ImageStickerJson>());
        }
        // A template whose width or height is not positive takes image_ratio_width and
        // image_ratio_height, each defaulting to 1080. Both sides are replaced even if only one
        // was missing.
        if (template.getWidth() <= 0 || template.getHeight() <= 0) {
            template.setWidth(args != null ? args.getFloat("image_ratio_width", 1080f) : 1080f);
            template.setHeight(args != null ? args.getFloat("image_ratio_height", 1080f) : 1080f);
        }
        Log.i(TAG, "onCreate: orientation " + orientation + " re_edit_id " + reEditId + " video " + selectedVideo + " createYourOwn " + createYourOwn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        cardView = view.findViewById(R.id.cardView);
        bgImageView = view.findViewById(R.id.bgImageView);
        frameImageView = view.findViewById(R.id.frameImageView);
        stickerView = view.findViewById(R.id.stickerView);
        layerList = view.findViewById(R.id.listLayers);
        optionContainer = view.findViewById(R.id.layoutOptionFragment);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        view.findViewById(R.id.btnLayers).setOnClickListener(this);
        view.findViewById(R.id.btnAddText).setOnClickListener(this);
        view.findViewById(R.id.btnAddSticker).setOnClickListener(this);
        view.findViewById(R.id.btnAddShape).setOnClickListener(this);
        view.findViewById(R.id.btnAddTextArt).setOnClickListener(this);
        view.findViewById(R.id.btnAddMyArt).setOnClickListener(this);
        view.findViewById(R.id.btnBackground).setOnClickListener(this);
        view.findViewById(R.id.btnMusic).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The density has to be known before loadItems, which passes it to every placement call.
        screenDensity = DisplayUtils2.getScreenDensity(activity);
        float width = template.getWidth();
        float height = template.getHeight();
        // The card keeps the template's proportion; for example, 1050 by 600 gives a ratio of
        // 1.75.
        cardView.setAspectRatio(width / height, width, height);
        stickerView.setScaleBase(width, height);
        stickerView.setConstrainedToView(true);
        stickerView.setOnStickerOperationListener(this);

        // The layer list is set up before loadItems adds any item, so any refreshLayers call
        // during loading reaches a ready adapter.
        layerAdapter = new LayerAdapter(stickerView.getAllSticker());
        layerAdapter.setDragListener(this);
        layerAdapter.setLayerListener(this);
        layerList.setLayoutManager(new LinearLayoutManager(activity));
        layerList.setAdapter(layerAdapter);
        // Layer rows can be dragged. onDragStarted hands a row to this helper, so the helper is
        // kept in a field.
        layerTouchHelper = new ItemTouchHelper(new LayerTouchCallback(layerAdapter));
        layerTouchHelper.attachToRecyclerView(layerList);

        // Items load last, and each takes the next id in the order image stickers, stickers,
        // texts.
        loadBackground();
        loadFrame();
        loadItems();
    }

    private ItemTouchHelper layerTouchHelper;

    // ---------------------------------------------------------------- building the canvas

    private boolean isVideoBackground() {
        // Tests the same path getBackgroundPath picks, so both a selected_video and a chosen video
        // file count as a video background.
        return getBackgroundPath() != null && FileUtils2.isVideoFile(getBackgroundPath(), null);
    }

    /**
     * selected_video wins over the template's background image.
     */
    private String getBackgroundPath() {
        if (selectedVideo != null && !selectedVideo.isEmpty()) {
            return selectedVideo.replace("file://", "");
        }
        if (template.getBackgroundJson() != null && template.getBackgroundJson().getBackgroundImage() != null
                && !template.getBackgroundJson().getBackgroundImage().isEmpty()) {
            return template.getBackgroundJson().getBackgroundImage().replace("file://", "");
        }
        // null when neither source is set; callers treat that as having no background image.
        return null;
    }

    private void loadBackground() {
        BackgroundJson bg = template.getBackgroundJson();
        // The colour is set on the card view itself, so it shows behind the image, or alone when
        // there is none. A colour that fails to parse is printed, and the card keeps its previous
        // colour.
        if (bg != null && bg.getBackgroundColor() != null && !bg.getBackgroundColor().isEmpty()) {
            try {
                cardView.setBackgroundColor(Color.parseColor(AppUtils2.addHashPrefix(bg.getBackgroundColor())));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        String path = getBackgroundPath();
        if (path == null) {
            // With no path only the colour remains, and any previous picture is cleared.
            bgImageView.setImageDrawable(null);
            return;
        }
        if (isVideoBackground()) {
            // The first frame stands for the video while editing.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getFrameAtTime(0) gives the frame nearest the start. A failure is logged, and
                // the view keeps what it showed before.
                Bitmap frame = retriever.getFrameAtTime(0);
                bgImageView.setImageBitmap(frame);
            } catch (Throwable e) {
                Log.e(TAG, "loadBackground: no frame from " + path);
            } finally {
                try {
                    // The retriever is released even after a failure, and errors from release are
                    // ignored.
                    retriever.release();
                } catch (Throwable ignored) {
                }
            }
        } else {
            bgImageView.setImageDrawable(loadDrawable(path));
        }
    }

    private void loadFrame() {
        FrameStyle frame = template.getFrameJson();
        // A template without a frame leaves frameImageView as the layout set it.
        if (frame != null && frame.getFrameImage() != null && !frame.getFrameImage().isEmpty()) {
            frameImageView.setImageDrawable(loadDrawable(frame.getFrameImage()));
        }
    }

    /**
     * A local file (path or file:// URI) or an asset of the app; EditActivity turns server names
     * into local files before the editor opens.
     */
    private Drawable loadDrawable(String path) {
        // A dead activity gives null, the same result as a missing image, so callers skip the
        // item.
        if (path == null || path.isEmpty() || !AppUtils2.isContextAlive(activity)) {
            return null;
        }
        String filePath = path.replace("file://", "");
        try {
            // An existing file at the stripped path is decoded into a bitmap. Only when no such
            // file exists is the original string opened as an asset name.
            if (new File(filePath).exists()) {
                InputStream file = new FileInputStream(filePath);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(file);
                    return bitmap != null ? new BitmapDrawable(activity.getResources(), bitmap) : null;
                } finally {
                    // The stream is closed even if decoding throws.
                    file.close();
                }
            }
            InputStream in = activity.getAssets().open(path);
            try {
                return Drawable.createFromStream(in, null);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            // Any failure, including an asset that does not exist, is logged and gives null.
            Log.e(TAG, "loadDrawable: " + path + " " + e);
            return null;
        }
    }

    /**
     * Layer order of a template: image stickers, stickers, texts. Saved designs carry the
     * on-screen matrix in values and are put back with it.
     */
    private void loadItems() {
        // An entry with no image, or whose image does not load, gets no canvas item but stays in
        // the template's list. orderJsonLikeCanvas later keeps it after the drawn entries.
        for (ImageStickerJson json : template.getImageStickerJson()) {
            if (json != null && json.getImageStickerImage() != null && !json.getImageStickerImage().isEmpty()) {
                Drawable drawable = loadDrawable(json.getImageStickerImage());
                if (drawable == null) {
                    continue;
                }
                DrawableSticker2 sticker = new DrawableSticker2(drawable, json.getWidth(), json.getHeight());
                // The image path is kept on the sticker because syncJson writes it back from
                // there.
                sticker.setImage(json.getImageStickerImage());
                if (json.getOpacity() != null) {
                    sticker.setOpacity(json.getOpacity());
                }
                placeItem(sticker, json, json.getXPos(), json.getYPos(), json.getAngle(), json.getValues(), json.getReEdited());
            }
        }
        for (StickerJson json : template.getStickerJson()) {
            if (json != null && json.getStickerImage() != null && !json.getStickerImage().isEmpty()) {
                Drawable drawable = loadDrawable(json.getStickerImage());
                if (drawable == null) {
                    continue;
                }
                DrawableSticker2 sticker = new DrawableSticker2(drawable, json.getWidth(), json.getHeight());
                // applyStickerJson copies colour, opacity, visibility and lock before the sticker
                // is placed. Only stickers then get setStickerVisibility, the same call that
                // onOpacityChange and onVisibilityChanged make after changing those values.
                applyStickerJson(sticker, json);
                placeItem(sticker, json, json.getXPos(), json.getYPos(), json.getAngle(), json.getValues(), json.getReEdited());
                stickerView.setStickerVisibility(sticker);
            }
        }
        for (TextJson json : template.getTextJson()) {
            if (json != null && json.getText() != null && !json.getText().isEmpty()) {
                TextSticker sticker = createTextSticker(json);
                // The pairing is registered before the item is added to the view.
                jsonOf.put(sticker, json);
                // Text uses the same saved-matrix test as images; otherwise StickerView places it
                // from the template position, size and density.
                if (isSavedMatrix(json.getValues(), json.getReEdited())) {
                    Matrix matrix = new Matrix();
                    matrix.setValues(json.getValues());
                    sticker.setMatrix(matrix);
                    stickerView.addStickerDirect(sticker, nextId++);
                } else {
                    stickerView.addTextStickerDelayed(sticker, nextId++, json.getXPos(), json.getYPos(), template.getWidth(), template.getHeight(), screenDensity, json.getAngle());
                }
            }
        }
    }

    /**
     * True only when re-editing a stored design whose entry was synced before, since syncJson sets
     * reEdited. The ninth value of an Android Matrix is the perspective term, which is 1 for any
     * ordinary matrix, so a 0 there marks an array that was never filled.
     */
    private boolean isSavedMatrix(float[] values, Boolean reEdited) {
        return reEditId != -1 && reEdited != null && reEdited && values != null && values.length == 9 && values[8] != 0f;
    }

    /**
     * Registers the pairing, then either restores the saved matrix or lets StickerView place the
     * item from the template position. A missing x, y or angle counts as 0.
     */
    private void placeItem(DrawableSticker2 sticker, Object json, Float x, Float y, Double angle, float[] values, Boolean reEdited) {
        jsonOf.put(sticker, json);
        if (isSavedMatrix(values, reEdited)) {
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            sticker.setMatrix(matrix);
            stickerView.addStickerDirect(sticker, nextId++);
        } else {
            stickerView.addStickerWithScaleDelayed(sticker, nextId++, x != null ? x : 0f, y != null ? y : 0f,
                    template.getWidth(), template.getHeight(), screenDensity, angle != null ? angle : 0d, false);
        }
    }

    /**
     * A null colour-change flag or lock reads as false, and a null visibility reads as visible. A
     * colour that fails to parse leaves the sticker's own colour.
     */
    private void applyStickerJson(DrawableSticker2 sticker, StickerJson json) {
        sticker.setImage(json.getStickerImage());
        sticker.setColorChangeable(json.getStickerColorChange() != null && json.getStickerColorChange());
        if (json.getColor() != null && !json.getColor().isEmpty()) {
            try {
                sticker.setColor(Color.parseColor(AppUtils2.addHashPrefix(json.getColor())));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (json.getOpacity() != null) {
            sticker.setOpacity(json.getOpacity());
        }
        sticker.setVisible(json.getStickerVisible() == null || json.getStickerVisible());
        sticker.setLocked(json.getStickerLock() != null && json.getStickerLock());
    }

    /**
     * The same text sticker PhotoPickerActivity draws: a TextPaint at the template size, with a
     * transparent box sized to the measured text.
     */
    private TextSticker createTextSticker(TextJson json) {
        // Every property is set before refreshTextBox, so the box is measured with the final font,
        // size and spacing.
        TextSticker textSticker = new TextSticker(activity);
        textSticker.setText(json.getText());
        // Colour, shadow and opacity share one try block. A text colour that fails to parse also
        // skips shadow and opacity, and a shadow colour that fails skips opacity.
        try {
            textSticker.setTextColor(Color.parseColor(AppUtils2.addHashPrefix(json.getColor())));
            if (json.getShadowDistance() != null && json.getShadowColor() != null) {
                textSticker.setShadow(json.getShadowDistance(), Color.parseColor(AppUtils2.addHashPrefix(json.getShadowColor())));
            }
            if (json.getOpacity() != null) {
                textSticker.setOpacity(json.getOpacity());
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error while parsing color " + json.getColor());
        }
        // Alignment defaults to 2, the same value addText stores.
        textSticker.setTextAlign(json.getTextAlign() != null ? json.getTextAlign() : 2);
        Typeface typeface = loadTypeface(json.getFontName());
        if (typeface != null) {
            textSticker.setFont(json.getFontName(), typeface);
        }
        // The stored spacing is divided by 100; for example, 5 becomes 0.05.
        if (json.getLatter_spacing() != null) {
            textSticker.setLetterSpacing(json.getLatter_spacing() / 100f);
        }
        textSticker.setUnderline(json.getUnderline() != null && json.getUnderline());
        // The size is turned into dp and back with the density, so when the window and resource
        // densities match it ends at the template size in pixels. Example: 48 at density 3 is 16
        // dp, which is 48 px again.
        textSticker.getTextPaint().setTextSize(DisplayUtils2.toPixels(activity, json.getSize() / screenDensity));
        textSticker.setFontSize(json.getSize());
        if (json.getLine_spacing() != null) {
            // Line spacing depends on the text size set just above, so this order matters.
            // Example: 2 with a 48 px size gives 2 × 48 / 10 = 9.6.
            textSticker.setLineSpacing(json.getLine_spacing() * textSticker.getTextPaint().getTextSize() / 10f);
        }
        refreshTextBox(textSticker);
        return textSticker;
    }

    /**
     * Measures the text again and gives it a new transparent box of that size.
     */
    private void refreshTextBox(TextSticker textSticker) {
        // The old box is dropped before the first measurement. The new transparent box is then
        // sized from that measurement, and resizeText runs a second time with the box in place.
        textSticker.setBackgroundDrawable(null);
        textSticker.resizeText();
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(textSticker.getStickerWidth());
        shapeDrawable.setIntrinsicHeight(textSticker.getStickerHeight());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        textSticker.setBackgroundDrawable(shapeDrawable);
        textSticker.resizeText();
    }

    /**
     * A font file path, or an asset under fonts/; null keeps the default typeface.
     */
    private Typeface loadTypeface(String fontName) {
        // A null or empty name gives null, which keeps the default typeface.
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        try {
            String path = fontName.replace("file://", "");
            // A file path wins. Otherwise the name is opened as an asset, with every TTF or OTF in
            // it lowercased; for example, fonts/Abc.TTF opens fonts/Abc.ttf.
            if (new File(path).exists()) {
                return Typeface.createFromFile(path);
            }
            return Typeface.createFromAsset(activity.getAssets(), fontName.replace("TTF", "ttf").replace("OTF", "otf"));
        } catch (Throwable e) {
            // A font that cannot be loaded gives null, so callers keep their current typeface.
            Log.e(TAG, "Error while parsing font " + fontName);
            return null;
        }
    }

    // ---------------------------------------------------------------- keeping the JSON in step

    /**
     * Writes the sticker's on-canvas state into its JSON entry and marks it as the changed one.
     */
    private void syncJson(StickerItem sticker) {
        // Does nothing for a null item or while StickerView's baseWidth is 0. An item with no
        // entry in jsonOf matches no branch and is left alone.
        if (sticker == null || stickerView.baseWidth == 0) {
            return;
        }
        Object json = jsonOf.get(sticker);
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        double angle = sticker.getRotation();
        // A NaN rotation is stored as 0, so the JSON never holds NaN.
        if (Double.isNaN(angle)) {
            angle = 0;
        }
        if (json instanceof TextJson) {
            TextJson textJson = (TextJson) json;
            // Text position is divided by the view's scale factors. For both kinds of sticker,
            // StickerView computes the saved values itself.
            textJson.setXPos(sticker.getPosition()[0] / stickerView.getScaleX());
            textJson.setYPos(sticker.getPosition()[1] / stickerView.getScaleY());
            textJson.setAngle(angle);
            textJson.setValues(values);
            // isSavedMatrix needs reEdited true before it will restore this matrix on a later
            // re-edit.
            textJson.setReEdited(true);
            template.setChangedTextJson(textJson);
        } else if (json instanceof StickerJson) {
            StickerJson stickerJson = (StickerJson) json;
            // Sticker geometry, colour and opacity come from StickerView's conversion, while
            // visibility, lock and image come straight from the item.
            StickerJson moved = stickerView.toMovedLogoSticker(sticker);
            stickerJson.setXPos(moved.getXPos());
            stickerJson.setYPos(moved.getYPos());
            stickerJson.setWidth(moved.getWidth());
            stickerJson.setHeight(moved.getHeight());
            stickerJson.setAngle(moved.getAngle());
            stickerJson.setValues(moved.getValues());
            stickerJson.setColor(moved.getColor());
            stickerJson.setStickerColorChange(moved.getStickerColorChange());
            stickerJson.setOpacity(moved.getOpacity());
            stickerJson.setStickerVisible(sticker.isVisible());
            stickerJson.setStickerLock(sticker.isLocked());
            stickerJson.setStickerImage(sticker.getImage());
            stickerJson.setReEdited(true);
            template.setChangedStickerJson(stickerJson);
        } else if (json instanceof ImageStickerJson) {
            ImageStickerJson imageJson = (ImageStickerJson) json;
            ImageStickerJson moved = stickerView.toSavedStickerValues(sticker);
            imageJson.setXPos(moved.getXPos());
            imageJson.setYPos(moved.getYPos());
            imageJson.setWidth(moved.getWidth());
            imageJson.setHeight(moved.getHeight());
            imageJson.setAngle(moved.getAngle());
            imageJson.setValues(moved.getValues());
            imageJson.setOpacity(moved.getOpacity());
            imageJson.setImageStickerImage(sticker.getImage());
            imageJson.setReEdited(true);
            // Image stickers are also flagged as modified, which the other two kinds are not.
            imageJson.setModified(true);
            template.setChangedImageStickerJson(imageJson);
        }
    }

    /**
     * Syncs whatever is selected; syncJson ignores a null selection.
     */
    private void syncCurrent() {
        syncJson(stickerView.getCurrentSticker());
    }

    /**
     * Returns null unless the selected item is a text, so the text handlers below act only on
     * texts.
     */
    private TextSticker currentText() {
        StickerItem sticker = stickerView.getCurrentSticker();
        return sticker instanceof TextSticker ? (TextSticker) sticker : null;
    }

    /**
     * The entry paired with the selection. Handlers use it with currentText, and both must be
     * non-null before anything changes.
     */
    private TextJson currentTextJson() {
        Object json = jsonOf.get(stickerView.getCurrentSticker());
        return json instanceof TextJson ? (TextJson) json : null;
    }

    /**
     * Returns the live template object, so changes made through it reach what storeDesign saves.
     */
    public TemplateJson getTemplate() {
        return template;
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    // ---------------------------------------------------------------- panels

    private void showPanel(StickerItem sticker) {
        // Does nothing once the activity is gone or the fragment is detached, because the method
        // commits fragment transactions.
        if (!AppUtils2.isContextAlive(activity) || !isAdded()) {
            return;
        }
        Object json = jsonOf.get(sticker);
        FragmentManager fm = getChildFragmentManager();
        if (json instanceof TextJson) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("text_sticker", (TextJson) json);
            // Static StickerSettings values are set from the selected text before the panel is
            // shown or refilled. OR-ing 0xFF000000 makes the colour opaque; for example,
            // 0x80FF0000 becomes 0xFFFF0000.
            StickerSettings.textColor = ((TextSticker) sticker).getTextPaint().getColor() | 0xFF000000;
            StickerSettings.underlineEnabled = ((TextJson) json).getUnderline() != null && ((TextJson) json).getUnderline();
            StickerSettings.shadow = ((TextJson) json).getShadowDistance() != null ? ((TextJson) json).getShadowDistance() : 0f;
            // An open text panel is refilled for the newly selected text instead of being rebuilt.
            if (textOptFragment != null && textOptFragment.isAdded()) {
                textOptFragment.setDefaultValue(bundle);
                return;
            }
            // Whatever else is in the container, such as the sticker panel, is removed first.
            closePanel();
            textOptFragment = new TextOptFragment();
            textOptFragment.setListener(this);
            textOptFragment.setArguments(bundle);
            // commitNow puts the panel in place before this method returns. The state-loss variant
            // lets the commit run even after onSaveInstanceState.
            fm.beginTransaction().replace(R.id.layoutOptionFragment, textOptFragment, TextOptFragment.class.getName()).commitNowAllowingStateLoss();
        } else {
            Bundle bundle = new Bundle();
            // Every item without a text entry uses the sticker panel.
            bundle.putSerializable("logo_sticker", panelStickerJson(sticker));
            if (stickerEditorFragment != null && stickerEditorFragment.isAdded()) {
                stickerEditorFragment.restoreDefaults(bundle);
                return;
            }
            closePanel();
            stickerEditorFragment = new StickerEditorFragment();
            stickerEditorFragment.setCallback(this);
            stickerEditorFragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.layoutOptionFragment, stickerEditorFragment, StickerEditorFragment.class.getName()).commitNowAllowingStateLoss();
        }
        optionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The sticker panel works on a StickerJson; an image sticker is shown through one made from
     * the canvas.
     */
    private StickerJson panelStickerJson(StickerItem sticker) {
        // The item is synced first, so the panel opens with the canvas values. For an image
        // sticker, the StickerJson is built on the spot and stored in neither jsonOf nor the
        // template.
        syncJson(sticker);
        Object json = jsonOf.get(sticker);
        if (json instanceof StickerJson) {
            return (StickerJson) json;
        }
        return stickerView.toMovedLogoSticker(sticker);
    }

    /**
     * Works with no panel open and still hides the container.
     */
    private void closePanel() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        Fragment panel = fm.findFragmentById(R.id.layoutOptionFragment);
        if (panel != null) {
            fm.beginTransaction().remove(panel).commitNowAllowingStateLoss();
        }
        textOptFragment = null;
        stickerEditorFragment = null;
        // INVISIBLE rather than GONE keeps the container's space in the layout.
        optionContainer.setVisibility(View.INVISIBLE);
        // Landscape option pages open in layoutTextFragment on the activity's back stack.
        try {
            // The child panel is already removed at this point; any error with the activity's page
            // is only printed.
            FragmentManager activityFm = getFragmentManager();
            if (activityFm != null) {
                Fragment page = activityFm.findFragmentById(R.id.layoutTextFragment);
                if (page != null) {
                    activityFm.beginTransaction().remove(page).commitNowAllowingStateLoss();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void refreshLayers() {
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------- tool bar

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed2();
                break;
            case R.id.btnSave:
                saveDesign();
                break;
            case R.id.btnLayers:
                // Toggles the layer list and refreshes it, so it matches the canvas when shown.
                layerList.setVisibility(layerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                refreshLayers();
                break;
            case R.id.btnAddText:
                openTextDialog("", false);
                break;
            case R.id.btnAddSticker:
            case R.id.btnAddShape:
            case R.id.btnAddTextArt:
                // The sticker, shape and text-art buttons open the same screen, with
                // logo_sticker_type 1, 2 or 3.
                openChooser(orientation == 1 ? StickerActivityPortrait.class : StickerActivityLandscape.class, REQUEST_STICKER,
                        v.getId() == R.id.btnAddShape ? 2 : v.getId() == R.id.btnAddTextArt ? 3 : 1);
                break;
            case R.id.btnAddMyArt:
                // Type 0 makes openChooser leave logo_sticker_type out.
                openChooser(orientation == 1 ? MyArtActivityPortrait.class : MyArtActivityLandscape.class, REQUEST_MY_ART, 0);
                break;
            case R.id.btnBackground:
                openBackgroundChooser();
                break;
            case R.id.btnMusic:
                openAudioPicker();
                break;
        }
    }

    /**
     * All options go in a nested bundle under the extra bundle. The result comes back to
     * onActivityResult with this requestCode.
     */
    private void openChooser(Class<?> screen, int requestCode, int logoStickerType) {
        Intent intent = new Intent(activity, screen);
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", orientation);
        if (logoStickerType > 0) {
            bundle.putInt("logo_sticker_type", logoStickerType);
        }
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, requestCode);
    }

    private void openBackgroundChooser() {
        Intent intent = new Intent(activity, orientation == 1 ? BackgroundActivityPortrait.class : BackgroundActivityLandscape.class);
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", orientation);
        // The template size is sent twice, once as sample_* and once as image_ratio_*.
        bundle.putFloat("sample_width", template.getWidth());
        bundle.putFloat("sample_height", template.getHeight());
        bundle.putFloat("image_ratio_width", template.getWidth());
        bundle.putFloat("image_ratio_height", template.getHeight());
        bundle.putBoolean("selected_create_your_own", false);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, REQUEST_BACKGROUND);
    }

    private void openAudioPicker() {
        Intent intent = new Intent(activity, ObAudioPickerMainActivity.class);
        intent.putExtra("PARAM_SERVER_ENABLE", true);
        // Server music: categories of the music sub-category, then each catalog's tracks.
        intent.putExtra("PARAM_SERVER_API_PATH", ApiConfig.catalogBySubCategoryIdUrl);
        intent.putExtra("PARAM_SERVER_AUDIO_LIST_API_PATH", ApiConfig.audioByCatalogIdUrl);
        intent.putExtra("PARAM_HEADER_TOKEN", SessionManager.getInstance().getSessionToken());
        // The sub-category id is pasted into the JSON as it is, so it has to be a number; an id of
        // 5 gives {"sub_category_id":5}.
        intent.putExtra("PARAM_REQUEST_JSON", "{\"sub_category_id\":" + getString(R.string.music_sub_cat_id) + "}");
        intent.putExtra("PARAM_DOWNLOAD_DIR_PATH", FileUtils2.getAppFolder(activity) + "/music");
        intent.putExtra("PARAM_ENABLE_RECORDING", true);
        intent.putExtra("PARAM_ENABLE_TRIMMER", true);
        intent.putExtra("PARAM_IS_PURCHASE_AD_FREE", SessionManager.getInstance().isAdFreePurchased());
        intent.putExtra("PARAM_OUTPUT_DIR_PATH", FileUtils2.getAppFolder(activity));
        // The picker answers with result code 44444 rather than RESULT_OK, which is why
        // onActivityResult checks it first.
        startActivityForResult(intent, REQUEST_AUDIO);
    }

    /**
     * isUpdate true edits the selected text and turns off the list that new text shows. The answer
     * comes back to onTextPicked.
     */
    private void openTextDialog(String text, boolean isUpdate) {
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance(text, isUpdate);
        dialog.setListener(this);
        dialog.setShowList(!isUpdate);
        dialog.show(getChildFragmentManager(), EditTextDialogFragment.class.getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // Audio and crop are checked before the RESULT_OK test. The audio picker answers with
        // 44444, and uCrop returns its file through UCrop.getOutput rather than img_path.
        if (requestCode == REQUEST_AUDIO) {
            // Only a trimmed file path is kept, and a newly picked audio replaces any earlier one
            // in the template.
            if (resultCode == RESULT_AUDIO && data != null && data.getStringExtra("TRIM_FILE_PATH") != null) {
                AudioData audio = new AudioData();
                audio.setAudio_url(data.getStringExtra("TRIM_FILE_PATH"));
                template.setAudioJson(audio);
            }
            return;
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK && data != null && UCrop.getOutput(data) != null) {
                replaceCurrentImage(UCrop.getOutput(data).getPath());
            }
            return;
        }
        // Every other screen has to answer RESULT_OK with data carrying img_path.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("img_path");
        switch (requestCode) {
            case REQUEST_STICKER:
            case REQUEST_MY_ART:
                // Both add a new sticker; only picks from the sticker screen may change colour.
                addImageSticker(path, requestCode == REQUEST_STICKER);
                break;
            case REQUEST_BACKGROUND:
                if (path != null && !path.isEmpty()) {
                    // An existing background entry is updated in place when there is one, and it
                    // is also recorded as the changed background.
                    BackgroundJson bg = template.getBackgroundJson() != null ? template.getBackgroundJson() : new BackgroundJson();
                    bg.setBackgroundImage(path);
                    if (data.getStringExtra("bg_color") != null) {
                        bg.setBackgroundColor(data.getStringExtra("bg_color"));
                    }
                    template.setBackgroundJson(bg);
                    template.setChangedBackgroundJson(bg);
                    // A video keeps its path in selectedVideo, while an image clears it, so
                    // getBackgroundPath then returns the template image just set.
                    selectedVideo = FileUtils2.isVideoFile(path.replace("file://", ""), null) ? path : null;
                    loadBackground();
                }
                break;
            case REQUEST_REPLACE_IMAGE:
            case REQUEST_ERASER:
                replaceCurrentImage(path);
                break;
        }
    }

    /**
     * A sticker from the sticker screen (its colour may change) or an own image from My Art, a
     * third of the card wide, in the middle of the card.
     */
    private void addImageSticker(String path, boolean colorChangeable) {
        // A web image is downloaded first, and this method runs again with the local file. A
        // failed download is only logged and adds nothing.
        if (path != null && path.startsWith("http")) {
            // a sticker from the server's catalog: saved in the app folder, then added from there
            final String folder = activity.getFilesDir() + "/" + BusinessCardApplication.appName;
            // %20 in the URL's file name becomes a space in the saved file name.
            final String fileName = AppUtils2.getFileName(path).replace("%20", " ");
            PRDownloader.download(path, folder, fileName).build().start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    addImageSticker(folder + "/" + fileName, colorChangeable);
                }

                @Override
                public void onError(com.downloader.Error error) {
                    Log.e(TAG, "addImageSticker: download failed " + path);
                }
            });
            return;
        }
        Drawable drawable = loadDrawable(path);
        // A non-positive intrinsic width would break the height division below, so such images are
        // refused.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            Log.e(TAG, "addImageSticker: no image at " + path);
            return;
        }
        // Example: a 1050 by 600 card and a 200 by 100 image give width 350 and height 175, x
        // (1050 − 350) / 2 = 350 and y (600 − 175) / 2 = 212.5.
        float width = template.getWidth() / 3f;
        float height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        StickerJson json = new StickerJson();
        json.setStickerImage(path);
        json.setWidth(width);
        json.setHeight(height);
        json.setXPos((template.getWidth() - width) / 2f);
        json.setYPos((template.getHeight() - height) / 2f);
        json.setAngle(0d);
        // An empty colour is skipped by applyStickerJson, so the sticker keeps its own colours.
        json.setColor("");
        json.setStickerColorChange(colorChangeable);
        json.setOpacity(100);
        json.setStickerVisible(true);
        json.setStickerLock(false);
        // The entry joins the template before the item exists, and it takes the id the item is
        // about to get.
        template.getStickerJson().add(json);
        DrawableSticker2 sticker = new DrawableSticker2(drawable, width, height);
        applyStickerJson(sticker, json);
        jsonOf.put(sticker, json);
        json.setId(nextId);
        stickerView.addStickerWithScaleDelayed(sticker, nextId++, json.getXPos(), json.getYPos(), template.getWidth(), template.getHeight(), screenDensity, 0d, true);
        template.setChangedStickerJson(json);
    }

    /**
     * Puts a new image into the selected sticker, keeping its place, width, rotation, colour and
     * opacity; the height follows the new image's proportions.
     */
    private void replaceCurrentImage(String path) {
        // Only a selected image item can be replaced, and only when the new file loads.
        StickerItem current = stickerView.getCurrentSticker();
        Drawable drawable = loadDrawable(path);
        if (!(current instanceof DrawableSticker2) || drawable == null) {
            return;
        }
        DrawableSticker2 old = (DrawableSticker2) current;
        // The width stays and the height follows the new image: a 350 wide item and a 400 by 300
        // image give 350 × 300 / 400 = 262.5.
        DrawableSticker2 sticker = new DrawableSticker2(drawable, old.getWidth(), (float) old.getWidth() * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        // The image is stored as a file URI string, which is the form syncJson then writes into
        // the entry.
        sticker.setImage(FileUtils2.toFileUriString(path.replace("file://", "")));
        sticker.setOpacity(old.getOpacity());
        sticker.setColorChangeable(old.isColorChangeable());
        sticker.setColor(old.getColor());
        sticker.setVisible(old.isVisible());
        sticker.setLocked(old.isLocked());
        // The JSON entry moves to the new item, so the same entry keeps being updated and
        // onStickerRemoved can still find it.
        Object json = jsonOf.remove(old);
        jsonOf.put(sticker, json);
        stickerView.replaceCurrentSticker(sticker, true);
        // Colour and visibility go through StickerView again for the new item, and only then is
        // the entry synced.
        stickerView.setStickerColor(sticker, sticker.getColor());
        stickerView.setStickerVisibility(sticker);
        syncJson(sticker);
        StickerSettings.stickerPath = sticker.getImage();
    }

    // ---------------------------------------------------------------- text dialog

    @Override
    public void onTextPicked(boolean isUpdate, String text) {
        // An edit changes the selected text in place, while a new text goes to addText.
        if (isUpdate) {
            TextSticker textSticker = currentText();
            TextJson json = currentTextJson();
            if (textSticker != null && json != null) {
                textSticker.setText(text);
                // The box is measured again because new text changes the sticker's size.
                refreshTextBox(textSticker);
                json.setText(text);
                syncJson(textSticker);
                stickerView.invalidate();
            }
        } else {
            addText(text);
        }
    }

    @Override
    public void onCancel() {
    }

    private void addText(String text) {
        TextJson json = new TextJson();
        json.setText(text);
        json.setColor("#000000");
        json.setFontName("");
        // The default size is a twelfth of the card width; for example, 1080 gives 90.
        json.setSize(Math.round(template.getWidth() / 12f));
        json.setOpacity(100);
        json.setAngle(0d);
        json.setTextAlign(2);
        json.setShadowColor("#000000");
        json.setShadowDistance(0f);
        TextSticker textSticker = createTextSticker(json);
        // The text is centred using the measured sticker size: a 1080 wide card and a 400 wide
        // text give x 340.
        json.setXPos((template.getWidth() - textSticker.getWidth()) / 2f);
        json.setYPos((template.getHeight() - textSticker.getHeight()) / 2f);
        // The entry takes the id the item receives a few lines below.
        json.setId(nextId);
        template.getTextJson().add(json);
        jsonOf.put(textSticker, json);
        stickerView.addTextStickerDelayed(textSticker, nextId++, json.getXPos(), json.getYPos(), template.getWidth(), template.getHeight(), screenDensity, 0d);
        template.setChangedTextJson(json);
    }

    // ---------------------------------------------------------------- StickerView events

    @Override
    public void onStickerAdded(StickerItem sticker) {
        // Adds and replacements only refresh the layer rows; the code that made the item sets its
        // pairing in jsonOf.
        refreshLayers();
    }

    @Override
    public void onStickerReplaced(StickerItem sticker) {
        refreshLayers();
    }

    @Override
    public void onStickerSelected(StickerItem sticker) {
        // Selecting an item opens, or refills, the panel for its kind.
        showPanel(sticker);
    }

    @Override
    public void onStickerRemoved(StickerItem sticker) {
        // The entry is taken out of whichever list holds it; the remove calls on the other two
        // lists change nothing.
        Object json = jsonOf.remove(sticker);
        template.getTextJson().remove(json);
        template.getStickerJson().remove(json);
        template.getImageStickerJson().remove(json);
        // Any open panel is closed, since it may belong to the removed item.
        closePanel();
        refreshLayers();
    }

    @Override
    public void onStickerDragEnded(StickerItem sticker) {
        // Gestures sync only when they end, so the JSON holds the last finished position.
        syncJson(sticker);
    }

    @Override
    public void onStickerZoomEnded(StickerItem sticker) {
        syncJson(sticker);
    }

    @Override
    public void onStickerFlipped(StickerItem sticker) {
        syncJson(sticker);
    }

    @Override
    public void onStickerDoubleTapped(StickerItem sticker) {
        // A double tap on a text opens the edit dialog; other items ignore it.
        if (sticker instanceof TextSticker) {
            onEditTextClicked();
        }
    }

    // ---------------------------------------------------------------- layers

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        // Each move is appended to the changed layer entry, which keeps growing for the whole
        // session. For example, moves 0→2 then 2→1 leave two records, with from 2 and to 1 as the
        // latest values.
        LayerJson layer = template.getChangedLayerJson() != null ? template.getChangedLayerJson() : new LayerJson();
        if (layer.getLayerPositionList() == null) {
            layer.setLayerPositionList(new ArrayList<LayerJson>());
        }
        layer.getLayerPositionList().add(new LayerJson(fromPos, toPos));
        layer.setFromPosition(fromPos);
        layer.setToPosition(toPos);
        template.setChangedLayerJson(layer);
        stickerView.invalidate();
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        if (layerTouchHelper != null) {
            // The helper is set in onViewCreated; the null check covers any drag that starts
            // before that.
            layerTouchHelper.startDrag(viewHolder);
        }
    }

    @Override
    public void onDragFinished() {
        // The JSON lists are reordered once, when the drag ends, not on every step.
        orderJsonLikeCanvas();
        stickerView.invalidate();
    }

    @Override
    public void onVisibilityChanged(int index, StickerItem sticker) {
        if (sticker instanceof TextSticker) {
            // Hiding a text sets its opacity to 0. Showing it restores the entry's opacity, or 100
            // if there is none, so 60 comes back as 60. The entry's own opacity is never changed
            // here.
            TextJson json = (TextJson) jsonOf.get(sticker);
            ((TextSticker) sticker).setOpacity(sticker.isVisible() && json.getOpacity() != null ? json.getOpacity() : (sticker.isVisible() ? 100 : 0));
            stickerView.invalidate();
        } else {
            // For other items, StickerView applies the new visibility.
            stickerView.setStickerVisibility(sticker);
        }
        syncJson(sticker);
    }

    @Override
    public void onLockChanged(int index, StickerItem sticker) {
        // syncJson copies the lock flag only into StickerJson entries; texts and image stickers
        // keep no lock in their JSON.
        syncJson(sticker);
        stickerView.invalidate();
    }

    /**
     * Each JSON list takes the drawing order of its items on the canvas.
     */
    private void orderJsonLikeCanvas() {
        // The lists are rebuilt in StickerView's item order. Entries with no canvas item are kept
        // and appended after the drawn ones, in their old order.
        ArrayList<TextJson> texts = new ArrayList<>();
        ArrayList<StickerJson> stickers = new ArrayList<>();
        ArrayList<ImageStickerJson> images = new ArrayList<>();
        for (StickerItem item : stickerView.getAllSticker()) {
            Object json = jsonOf.get(item);
            if (json instanceof TextJson) {
                texts.add((TextJson) json);
            } else if (json instanceof StickerJson) {
                stickers.add((StickerJson) json);
            } else if (json instanceof ImageStickerJson) {
                images.add((ImageStickerJson) json);
            }
        }
        for (TextJson json : template.getTextJson()) {
            // containsValue compares against every value in jsonOf.
            if (!jsonOf.containsValue(json)) {
                texts.add(json);
            }
        }
        for (StickerJson json : template.getStickerJson()) {
            if (!jsonOf.containsValue(json)) {
                stickers.add(json);
            }
        }
        for (ImageStickerJson json : template.getImageStickerJson()) {
            if (!jsonOf.containsValue(json)) {
                images.add(json);
            }
        }
        // New lists replace the old ones, and none of them is ever null.
        template.setTextJson(texts);
        template.setStickerJson(stickers);
        template.setImageStickerJson(images);
    }

    // ---------------------------------------------------------------- ClickListener: text panel

    @Override
    public void onFragmentClosed(int type) {
        closePanel();
    }

    @Override
    public void onEditTextClicked() {
        // Opens the dialog in edit mode with the selected text's current words.
        TextJson json = currentTextJson();
        if (json != null) {
            openTextDialog(json.getText(), true);
        }
    }

    @Override
    public void onLeftControlPressed() {
        stickerView.moveLeft();
    }

    @Override
    public void onRightControlPressed() {
        stickerView.moveRight();
    }

    @Override
    public void onTopControlPressed() {
        stickerView.moveUp();
    }

    @Override
    public void onBottomControlPressed() {
        stickerView.moveDown();
    }

    @Override
    public void onTouchReleased() {
        // Guides are cleared and the item is synced when a control is released.
        stickerView.clearGuides();
        syncCurrent();
    }

    @Override
    public void onRotationChanged(float rotation) {
        stickerView.rotateTo(rotation);
    }

    @Override
    public void onClockWiseRotate() {
        stickerView.nudgeRotateUp();
    }

    @Override
    public void onAntiClockWiseRotate() {
        stickerView.nudgeRotateDown();
    }

    @Override
    public void onRotateTouchEnd() {
        stickerView.clearGuides();
        syncCurrent();
    }

    @Override
    public void onZoomProgress(boolean increase) {
        if (increase) {
            stickerView.zoomIn();
        } else {
            stickerView.zoomOut();
        }
    }

    @Override
    public void onZoomIn() {
        stickerView.zoomBy(true);
    }

    @Override
    public void onZoomOut() {
        stickerView.zoomBy(false);
    }

    @Override
    public void onZoomFinished() {
        // Zoom changes reach the JSON only here, when zooming finishes.
        syncCurrent();
    }

    @Override
    public void onTextColorChanged(int color) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            textSticker.setTextColor(color);
            // The colour is stored as #RRGGBB without alpha: 0xFF1A2B3C becomes #1A2B3C.
            json.setColor(String.format("#%06X", 0xFFFFFF & color));
            StickerSettings.textColor = color;
            // Style changes only mark the entry as changed; position and matrix stay as they were
            // last synced.
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onColorPickerClicked() {
        Log.i(TAG, "onColorPickerClicked: the palette is the colour choice here");
    }

    @Override
    public void onColorChosen(int color) {
        StickerItem sticker = stickerView.getCurrentSticker();
        // Only items marked as colour-changeable take the new colour; the others ignore the
        // choice.
        if (sticker != null && sticker.isColorChangeable()) {
            stickerView.setStickerColor(sticker, color);
            StickerSettings.color = color;
            syncJson(sticker);
        }
    }

    @Override
    public void openColorPicker() {
        Log.i(TAG, "openColorPicker: the palette is the colour choice here");
    }

    @Override
    public void onFontSelected(int position, String fontPath, Typeface typeface) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            // The panel's typeface is used when given, otherwise the font is loaded from its path,
            // otherwise the default is used. The stored name is the path in every case.
            Typeface tf = typeface != null ? typeface : loadTypeface(fontPath);
            textSticker.setFont(fontPath, tf != null ? tf : Typeface.DEFAULT);
            // A new font changes the measured text size, so the box is rebuilt.
            refreshTextBox(textSticker);
            json.setFontName(fontPath);
            StickerSettings.fontName = fontPath;
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onFontClick(int position, String fontPath, Typeface typeface) {
        onFontSelected(position, fontPath, typeface);
    }

    @Override
    public void onAlignmentChanged(int alignment) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            textSticker.setTextAlign(alignment);
            refreshTextBox(textSticker);
            json.setTextAlign(alignment);
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onUnderlineChanged(boolean underline) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            textSticker.setUnderline(underline);
            json.setUnderline(underline);
            StickerSettings.underline = underline;
            StickerSettings.underlineEnabled = underline;
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    /**
     * 1 upper, 2 lower, 3 title case, as text_style.
     */
    private void changeCase(int style) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        // Needs a selected text together with its entry and its words.
        if (textSticker == null || json == null || json.getText() == null) {
            return;
        }
        String text = json.getText();
        if (style == 1) {
            text = text.toUpperCase();
        } else if (style == 2) {
            text = text.toLowerCase();
        } else {
            // Any style other than 1 or 2 gets title case.
            StringBuilder builder = new StringBuilder();
            boolean start = true;
            // A letter is uppercased at the start or after whitespace and lowercased everywhere
            // else: hELLO wORLD gives Hello World.
            for (char c : text.toCharArray()) {
                builder.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
                start = Character.isWhitespace(c);
            }
            text = builder.toString();
        }
        // The JSON text is overwritten, so the earlier casing is not kept anywhere.
        textSticker.setText(text);
        refreshTextBox(textSticker);
        json.setText(text);
        json.setTextStyle(style);
        StickerSettings.textStyle = style;
        template.setChangedTextJson(json);
        stickerView.invalidate();
    }

    @Override
    public void onUpperCaseClicked() {
        changeCase(1);
    }

    @Override
    public void onLowerCaseClicked() {
        changeCase(2);
    }

    @Override
    public void onTitleCaseClicked() {
        changeCase(3);
    }

    @Override
    public void onShadowChanged(int shadow, int color) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            textSticker.setShadow(shadow, color);
            json.setShadowDistance((float) shadow);
            // The shadow colour is stored without alpha, in the same #RRGGBB form as the text
            // colour.
            json.setShadowColor(String.format("#%06X", 0xFFFFFF & color));
            StickerSettings.shadowDistance = shadow;
            StickerSettings.shadow = shadow;
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            textSticker.setOpacity(opacity);
            // Text opacity reaches the entry at once rather than through syncJson.
            json.setOpacity(opacity);
            StickerSettings.opacity = opacity;
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onLetterSpacingChanged(float letterSpacing) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            // Uses the same hundredths scale as createTextSticker, while the entry keeps the raw
            // value, so a reload gives the same spacing.
            textSticker.setLetterSpacing(letterSpacing / 100f);
            refreshTextBox(textSticker);
            json.setLatter_spacing(letterSpacing);
            StickerSettings.letterSpacing = letterSpacing;
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onLetterSpacingTouchEnd() {
        syncCurrent();
    }

    @Override
    public void onLineSpacingChanged(float lineSpacing) {
        TextSticker textSticker = currentText();
        TextJson json = currentTextJson();
        if (textSticker != null && json != null) {
            // Uses the current text size, with the same formula as createTextSticker.
            textSticker.setLineSpacing(lineSpacing * textSticker.getTextPaint().getTextSize() / 10f);
            refreshTextBox(textSticker);
            json.setLine_spacing(lineSpacing);
            StickerSettings.lineSpacing = lineSpacing;
            template.setChangedTextJson(json);
            stickerView.invalidate();
        }
    }

    @Override
    public void onTrackingStopped() {
        syncCurrent();
    }

    // ---------------------------------------------------------------- ClickListener: sticker panel

    @Override
    public void onRotationChange(float rotation) {
        stickerView.rotateTo(rotation);
    }

    @Override
    public void rotateClockwise() {
        stickerView.nudgeRotateUp();
    }

    @Override
    public void rotateAntiClockwise() {
        stickerView.nudgeRotateDown();
    }

    @Override
    public void onControlReleased() {
        stickerView.clearGuides();
        syncCurrent();
    }

    @Override
    public void onZoomInPressed() {
        stickerView.zoomIn();
    }

    @Override
    public void onZoomOutPressed() {
        stickerView.zoomOut();
    }

    @Override
    public void onOpacityChange(int opacity) {
        StickerItem sticker = stickerView.getCurrentSticker();
        // Only image items respond. The sticker changes at once, and its entry catches up in
        // onOpacityChangeEnd.
        if (sticker instanceof DrawableSticker2) {
            ((DrawableSticker2) sticker).setOpacity(opacity);
            stickerView.setStickerVisibility(sticker);
            StickerSettings.opacity = opacity;
        }
    }

    @Override
    public void onOpacityChangeEnd() {
        syncCurrent();
    }

    @Override
    public void onCancelOption(int option) {
        closePanel();
    }

    @Override
    public void onCancel(int option) {
        closePanel();
    }

    @Override
    public void onAddToGallery() {
        Intent intent = new Intent(activity, orientation == 1 ? MyArtActivityPortrait.class : MyArtActivityLandscape.class);
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", orientation);
        intent.putExtra("bundle", bundle);
        // My Art is opened with the replace request code, so its pick replaces the selected image
        // instead of adding a new one.
        startActivityForResult(intent, REQUEST_REPLACE_IMAGE);
    }

    @Override
    public void setOptionMode(int mode) {
        Log.i(TAG, "setOptionMode: " + mode);
    }

    @Override
    public void onEraser() {
        StickerItem sticker = stickerView.getCurrentSticker();
        // Needs a selected item with an image. The eraser gets the plain path and the background
        // path, or an empty string when there is none.
        if (sticker == null || sticker.getImage() == null) {
            return;
        }
        Intent intent = new Intent(activity, EraserActivity.class);
        intent.putExtra("img_path", sticker.getImage().replace("file://", ""));
        intent.putExtra("bg_image", getBackgroundPath() != null ? getBackgroundPath() : "");
        startActivityForResult(intent, REQUEST_ERASER);
    }

    @Override
    public void moveUp() {
        stickerView.moveUp();
    }

    @Override
    public void moveDown() {
        stickerView.moveDown();
    }

    @Override
    public void moveLeft() {
        stickerView.moveLeft();
    }

    @Override
    public void moveRight() {
        stickerView.moveRight();
    }

    /**
     * Free-ratio crop of the selected image with uCrop; the result replaces the image.
     */
    @Override
    public void onAspectCropRequested() {
        StickerItem sticker = stickerView.getCurrentSticker();
        if (sticker == null || sticker.getImage() == null) {
            return;
        }
        String source = sticker.getImage().replace("file://", "");
        // The crop goes to a new PNG in the app folder, named with the current time. Starting
        // uCrop with this fragment sends the result to onActivityResult under UCrop.REQUEST_CROP.
        File out = new File(FileUtils2.getAppFolder(activity), "crop_" + System.currentTimeMillis() + ".png");
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setFreeStyleCropEnabled(true);
        UCrop.of(Uri.fromFile(new File(source)), Uri.fromFile(out)).withOptions(options).start(activity, this);
    }

    @Override
    public void onShapeCropped(String fileUri) {
        // A cropped shape file replaces the selected image in the same way as any other
        // replacement.
        replaceCurrentImage(fileUri);
    }

    // ---------------------------------------------------------------- save and export

    /**
     * Draws the card at the template's size. For a video background the background image (its
     * first frame) is left out, so the PNG is the overlay that ffmpeg lays on the video.
     */
    private Bitmap drawCard(boolean withBackground) {
        // The output is the template size, at least 1 pixel each way. The canvas is scaled from
        // the on-screen card to that size; a 540 by 309 view and a 1050 by 600 template give about
        // 1.94 both ways.
        int width = Math.max(1, Math.round(template.getWidth()));
        int height = Math.max(1, Math.round(template.getHeight()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / (float) cardView.getWidth(), height / (float) cardView.getHeight());
        if (withBackground) {
            cardView.draw(canvas);
        } else {
            frameImageView.draw(canvas);
            stickerView.draw(canvas);
        }
        return bitmap;
    }

    public void saveDesign() {
        // A card that is not laid out yet has width 0, and drawCard divides by that width.
        if (!AppUtils2.isContextAlive(activity) || cardView.getWidth() == 0) {
            return;
        }
        closePanel();
        // Handles and guides are hidden so they stay out of the rendered image, and they are shown
        // again after drawing.
        stickerView.setControlsHidden(true);
        stickerView.clearGuides();
        // Every item is synced and the lists are ordered before rendering, so the stored JSON
        // matches the picture.
        for (StickerItem item : stickerView.getAllSticker()) {
            syncJson(item);
        }
        orderJsonLikeCanvas();
        final boolean video = isVideoBackground();
        Bitmap bitmap = drawCard(!video);
        // The full card is drawn now, while the controls are still hidden, and kept in case ffmpeg
        // fails.
        final Bitmap fallback = video ? drawCard(true) : null;
        stickerView.setControlsHidden(false);
        final String pngPath = FileUtils2.saveBitmapToInternal(activity, bitmap, BusinessCardApplication.appName, "card_" + System.currentTimeMillis(), Bitmap.CompressFormat.PNG);
        // If the PNG cannot be saved, the user sees a toast and nothing is stored.
        if (pngPath == null) {
            Toast.makeText(activity, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!video) {
            storeDesign(pngPath, true);
            return;
        }
        // The mp4 is named card_ followed by the current time in milliseconds.
        String output = FileUtils2.getAppFolder(activity) + File.separator + "card_" + System.currentTimeMillis() + ".mp4";
        String[] cmd;
        String audio = template.getAudioJson() != null ? template.getAudioJson().getAudio_url() : null;
        // With audio, the command reads the track through a concat list file; without audio, the
        // muted overlay command is used.
        if (audio != null && !audio.isEmpty()) {
            cmd = FfmpegCommands.buildOverlayImageAudioArgs(getBackgroundPath(), pngPath, writeAudioList(audio), template.getWidth(), template.getHeight(), output);
        } else {
            cmd = FfmpegCommands.buildMuteOverlayArgs(getBackgroundPath(), pngPath, template.getWidth(), template.getHeight(), output);
        }
        final String outputPath = output;
        showProgress();
        ffmpegTask = FFmpegManager.getInstance(activity).execute(cmd, new FFmpegCallback() {
            @Override
            public void onSuccess(String message) {
                // On success, the mp4 is stored with original true.
                storeDesign(outputPath, true);
            }

            @Override
            public void onFailure(String message) {
                Log.e(TAG, "ffmpeg failed: " + message);
                // On failure, the full-card image drawn earlier is saved and stored with original
                // false. If that save also fails, the overlay PNG is used instead.
                String fallbackPath = AppUtils2.isContextAlive(activity)
                        ? FileUtils2.saveBitmapToInternal(activity, fallback, BusinessCardApplication.appName, "card_" + System.currentTimeMillis(), Bitmap.CompressFormat.PNG)
                        : null;
                storeDesign(fallbackPath != null ? fallbackPath : pngPath, false);
            }

            @Override
            public void onFinish() {
                // The progress bar is hidden in onFinish.
                hideProgress();
            }
        });
    }

    /**
     * The concat list ffmpeg reads the chosen audio from.
     */
    private String writeAudioList(String audio) {
        // Overwrites the same file in the app folder each time. A write error is printed, and the
        // path is still returned.
        File list = new File(FileUtils2.getAppFolder(activity), "audio_list.txt");
        try {
            FileWriter writer = new FileWriter(list);
            writer.write("file '" + audio.replace("file://", "") + "'\n");
            writer.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list.getAbsolutePath();
    }

    /**
     * The design goes to tbl_re_edit with its output as sample_image (is_preview_original false
     * when the video could not be made), then ShareImgActivity shows the output.
     */
    private void storeDesign(String outputPath, boolean original) {
        if (!AppUtils2.isContextAlive(activity)) {
            return;
        }
        // The output path becomes the sample image, and the design is marked offline with 1.
        template.setSampleImg(outputPath);
        template.setPreviewOriginall(original);
        template.setIsOffline(1);
        if (reEditId != -1) {
            template.setReEdit_Id(reEditId);
        }
        ReEditDao dao = new ReEditDao(activity);
        String json = new Gson().toJson(template, TemplateJson.class);
        // A first save inserts a row and keeps its id, so later saves in this editor update that
        // row. An id that is not a number leaves -1, and the next save inserts again.
        if (reEditId == -1) {
            try {
                reEditId = Integer.parseInt(dao.addJsonData(json));
            } catch (NumberFormatException e) {
                reEditId = -1;
            }
        } else {
            dao.updateJsonData(json, reEditId);
        }
        Log.i(TAG, "storeDesign: re_edit_id " + reEditId + " output " + outputPath);
        // ShareImgActivity opens after every store, and the editor is not finished.
        Intent intent = new Intent(activity, ShareImgActivity.class);
        intent.putExtra("img_path", outputPath);
        intent.putExtra("orientation", orientation);
        intent.putExtra("image_ratio_width", template.getWidth());
        intent.putExtra("image_ratio_height", template.getHeight());
        startActivity(intent);
    }

    /**
     * Stays -1 until a new design is first stored.
     */
    public int getReEditId() {
        return reEditId;
    }

    // ---------------------------------------------------------------- back

    /**
     * Back closes an open panel first; otherwise it asks before leaving the editor.
     */
    public void onBackPressed2() {
        if (!AppUtils2.isContextAlive(activity)) {
            return;
        }
        // When a panel is open, Back only closes the panel.
        if (optionContainer != null && optionContainer.getVisibility() == View.VISIBLE) {
            closePanel();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.editor_leave_title)
                .setMessage(R.string.editor_leave_message)
                .setPositiveButton(R.string.editor_leave_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving cancels an export that is still running, then finishes the host
                        // activity if it is still alive.
                        if (ffmpegTask != null && !ffmpegTask.isFinished()) {
                            ffmpegTask.cancel();
                        }
                        if (AppUtils2.isContextAlive(activity)) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(R.string.editor_leave_no, null)
                .show();
    }
}
