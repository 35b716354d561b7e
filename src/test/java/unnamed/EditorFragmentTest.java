/*
 * Robolectric tests open EditorActivity with a template built here, holding one text and one
 * sticker, and then drive the editor through touch events, panel clicks and the fragment's
 * callback methods. Each check asserts that a change shows both on the StickerView canvas and in
 * the TemplateJson model. Every test starts with open, usually through openDefault, which writes
 * PNG files, registers the content provider, launches the activity and waits until the fragment
 * exists and the canvas holds two items. Results of the screens the editor starts (quote list,
 * font store, sticker chooser, crop, audio picker) are handed back through the activity shadow's
 * receiveResult. The save tests read the written file and the stored re-edit row back, and the
 * video tests need ffmpeg and ffprobe on the path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.core.database.providers.BusinessCardContentProvider;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditorActivity;
import com.ui.activity.ShareImgActivity;
import com.ui.fragment.sticker.new_ui.StickerActivityPortrait;
import com.ui.view.sticker.StickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.TestServer;
import testsupport.Wait;

/**
 * The editor (jobs 12, 13, 14, 16, 19 and the save of job 24), from EditorActivity opened with a
 * TemplateJson holding a text and a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorFragmentTest {

    /**
     * The template's size in card units. The image save test expects the exported file to be
     * exactly 360x640, and the drag test divides screen pixels by canvas width / CARD_W to turn
     * them into card units.
     */
    private static final float CARD_W = 360f;
    private static final float CARD_H = 640f;

    /**
     * These three fields are set only by open and read by every helper that touches the canvas or
     * editor, so each test must call open (or openDefault) before using item, center, touch, tap
     * or child.
     */
    private EditorActivity activity;
    private EditorFragment editor;
    private StickerView canvas;

    /**
     * Runs once per class before any test. When the port is already bound, ensureStarted throws a
     * BindException, and the catch lets the class go on using the server that is already
     * listening.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        try {
            TestServer.ensureStarted();
        } catch (java.net.BindException e) {
            // already serving the port from another Robolectric sandbox of this JVM
        }
    }

    /**
     * Creates a w×h ARGB bitmap filled with color, draws a white circle at its centre with a
     * radius of one third of the shorter side, writes it as PNG into dir and returns the absolute
     * path. For example, 180x320 gives a circle of radius 60 centred at (90, 160).
     */
    private static String writePng(File dir, String name, int color, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The double-brace form is an anonymous Paint subclass whose instance initializer sets the
        // colour before drawCircle uses it.
        new Canvas(bitmap).drawCircle(w / 2f, h / 2f, Math.min(w, h) / 3f, new android.graphics.Paint() {{
            setColor(Color.WHITE);
        }});
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on the stored pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the path is returned, so the file is complete by the time
        // the editor reads it.
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Builds a 360x640 template whose three files are written into dir: a 180x320 background (the
     * same 9:16 ratio as the card), one text at (40, 80) and one 120x120 sticker at (120, 300).
     * canvasEditsLandInCanvasAndTemplate works from these starting positions and sizes.
     */
    private TemplateJson template(File dir) throws Exception {
        TemplateJson json = new TemplateJson();
        json.setWidth(CARD_W);
        json.setHeight(CARD_H);
        json.setIsOffline(1);
        BackgroundJson bg = new BackgroundJson();
        bg.setBackgroundImage(writePng(dir, "bg.png", Color.rgb(255, 236, 179), 180, 320));
        json.setBackgroundJson(bg);

        TextJson text = new TextJson();
        text.setText("Hello Card");
        text.setColor("#C62828");
        text.setSize(40f);
        text.setXPos(40f);
        text.setYPos(80f);
        text.setAngle(0d);
        text.setOpacity(100);
        text.setFontName("");
        text.setShadowColor("#000000");
        text.setShadowDistance(0f);
        // A fresh list holds the single text, and later tests expect the added texts at indexes 1
        // and 2 after it.
        ArrayList<TextJson> texts = new ArrayList<>();
        texts.add(text);
        json.setTextJson(texts);

        StickerJson sticker = new StickerJson();
        sticker.setStickerImage(writePng(dir, "logo.png", Color.rgb(21, 101, 192), 100, 100));
        sticker.setXPos(120f);
        sticker.setYPos(300f);
        sticker.setWidth(120f);
        sticker.setHeight(120f);
        sticker.setAngle(0d);
        sticker.setColor("");
        sticker.setStickerColorChange(true);
        sticker.setOpacity(100);
        sticker.setStickerVisible(true);
        sticker.setStickerLock(false);
        // The sticker list is mutable, so unplacedStickerStaysInSavedDesign can append a second
        // entry to it before opening.
        ArrayList<StickerJson> stickers = new ArrayList<>();
        stickers.add(sticker);
        json.setStickerJson(stickers);
        return json;
    }

    /**
     * Launches the editor the way its caller would, with a Bundle under the "bundle" extra that
     * carries the template, the orientation, a re-edit id of -1 and an optional video path. A null
     * video gives an image-background design. setup() takes the activity through create, start and
     * resume before the waits.
     */
    private void open(TemplateJson json, String video) {
        // The provider is registered under the authority string from resources before the activity
        // is built, so it is in place from the activity's first lifecycle call.
        Robolectric.setupContentProvider(BusinessCardContentProvider.class,
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_content_provider));
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        // A re-edit id of -1 is what savedRow later checks has been replaced by a real id after
        // saving.
        bundle.putInt("re_edit_id", -1);
        bundle.putSerializable("json_obj", json);
        bundle.putString("selected_video", video);
        bundle.putBoolean("selected_create_your_own", false);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The component is named with an explicit package string and the activity's class name.
        intent.setClassName("com.digitalvideobusinesscardmakes", EditorActivity.class.getName());
        intent.putExtra("bundle", bundle);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        activity = controller.get();
        // The fragment is looked up by its class name as tag, and the wait gives it up to 5000 ms
        // to appear before the cast below.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName()) != null, 5000);
        editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EditorFragment.class.getName());
        // Tests read the model back through editor.getTemplate() instead of the json object passed
        // in the bundle.
        canvas = editor.getStickerView();
        // Two items means the template's text and sticker are both on the canvas. In
        // unplacedStickerStaysInSavedDesign the template lists a third sticker whose file does not
        // exist, and the same wait for two shows that test expects that sticker not to be placed.
        Wait.until(() -> canvas.getStickerCount() == 2, 5000);
    }

    private void openDefault() throws Exception {
        open(template(activityDir()), null);
    }

    /**
     * Returns files/test-media under the application's files dir. The result of mkdirs is ignored
     * because it is false when the folder already exists.
     */
    private File activityDir() {
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "test-media");
        dir.mkdirs();
        return dir;
    }

    /**
     * Returns the first canvas item, in canvas order, that is an instance of type, or null when
     * there is none. DrawableSticker2 finds the template's sticker, and TextSticker finds the
     * template's own text because it was placed before any added text.
     */
    private StickerItem item(Class<?> type) {
        for (StickerItem s : canvas.getAllSticker()) {
            if (type.isInstance(s)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Maps the item's local centre (width/2, height/2) through its matrix into view coordinates,
     * so the point follows moves, rotation and scaling. A 100x100 item maps its local point (50,
     * 50).
     */
    private float[] center(StickerItem s) {
        float[] dst = new float[2];
        s.mapPoints(dst, new float[]{s.getWidth() / 2f, s.getHeight() / 2f});
        return dst;
    }

    /**
     * Builds a single-pointer event with metaState 0 and the given down time, dispatches it to the
     * canvas and recycles it. It then idles the main looper so work the canvas posts runs before
     * the caller asserts. All events of one gesture must share the same down time.
     */
    private void touch(int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        canvas.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at the same point with the same down time and no move between them, which
     * the canvas handles as a tap that selects the item under that point.
     */
    private void tap(StickerItem s) {
        float[] c = center(s);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, c[0], c[1], down);
        touch(MotionEvent.ACTION_UP, c[0], c[1], down);
    }

    /**
     * Depth-first search through child fragment managers. Each fragment is tested first and then
     * searched inside before its next sibling, so the first match in that order is returned, or
     * null when nothing matches at any depth.
     */
    private <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = child(f, type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Job 12: select, move, rotate, zoom, flip, lock, hide, reorder and delete. */
    @Test
    public void canvasEditsLandInCanvasAndTemplate() throws Exception {
        openDefault();
        // json is the editor's live model, and stickerJson is its only sticker entry, so asserts
        // on it see the editor's writes.
        TemplateJson json = editor.getTemplate();
        StickerItem sticker = item(DrawableSticker2.class);
        StickerJson stickerJson = json.getStickerJson().get(0);

        // Tapping selects the sticker, and the sticker panel is expected as a nested child of the
        // editor.
        tap(sticker);
        assertNotNull("sticker panel", child(editor, StickerEditorFragment.class));

        float[] c = center(sticker);
        long down = SystemClock.uptimeMillis();
        // A drag of (+30, +20) screen pixels from the sticker's centre: down, one move and up, all
        // with the same down time.
        touch(MotionEvent.ACTION_DOWN, c[0], c[1], down);
        touch(MotionEvent.ACTION_MOVE, c[0] + 30, c[1] + 20, down);
        touch(MotionEvent.ACTION_UP, c[0] + 30, c[1] + 20, down);
        // scale is screen pixels per card unit, so the pixel offsets are divided by it. If the
        // canvas were 720 px wide, scale would be 2 and the expected x would be 120 + 15 = 135,
        // within 1 unit.
        float scale = canvas.getWidth() / CARD_W;
        assertEquals(120f + 30f / scale, stickerJson.getXPos(), 1f);
        assertEquals(300f + 20f / scale, stickerJson.getYPos(), 1f);

        // The rotation callback is followed by the release call, and only after the release does
        // the test expect 45 degrees on both the item and its json.
        editor.onRotationChange(45f);
        editor.onControlReleased();
        assertEquals(45f, sticker.getRotation(), 0.5f);
        assertEquals(45d, stickerJson.getAngle(), 0.5d);

        // The width is read before zooming. Ten presses at 1.01 each give 1.01^10 ≈ 1.1046, so a
        // width of 120 should reach about 132.6.
        float width = stickerJson.getWidth();
        for (int i = 0; i < 10; i++) {
            editor.onZoomInPressed();
        }
        editor.onControlReleased();
        assertEquals(width * Math.pow(1.01, 10), stickerJson.getWidth(), 1d);

        // The test expects argument 1 to mirror the current sticker horizontally.
        canvas.flipCurrentSticker(1);
        assertTrue(sticker.isFlippedHorizontal());

        editor.onLeftControlPressed();
        editor.onTouchReleased();
        // == checks that the changed-sticker entry is the same object as the model's sticker, not
        // an equal copy.
        assertTrue(json.getChangedStickerJson() == stickerJson);

        activity.findViewById(R.id.btnLayers).performClick();
        RecyclerView layers = activity.findViewById(R.id.listLayers);
        // The layer list is measured and laid out by hand at 720x320 so its rows are bound and
        // findViewHolderForAdapterPosition returns holders.
        layers.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        layers.layout(0, 0, 720, 320);
        // The sticker's row is taken from its index in the canvas list, which assumes the layer
        // rows follow canvas order.
        int stickerRow = canvas.getAllSticker().indexOf(sticker);
        View row = layers.findViewHolderForAdapterPosition(stickerRow).itemView;
        row.findViewById(R.id.btnStickerLock).performClick();
        assertTrue(sticker.isLocked());
        assertTrue(stickerJson.getStickerLock());
        // Hiding is expected to set the drawable's alpha to 0 as well as clearing the json's
        // visible flag.
        row.findViewById(R.id.btnStickerVisible).performClick();
        assertFalse(stickerJson.getStickerVisible());
        assertEquals(0, sticker.getDrawable().getAlpha());

        // reorder: the sticker goes above the text
        LayerAdapter adapter = (LayerAdapter) layers.getAdapter();
        // With two items, 1 - stickerRow is the other row, so this swaps them. For example, row 1
        // moves to 0. onDragFinished then commits the move and records its from-position in the
        // changed-layer entry.
        adapter.onItemMove(stickerRow, 1 - stickerRow);
        adapter.onDragFinished();
        assertEquals(sticker, canvas.getAllSticker().get(1 - stickerRow));
        assertNotNull(json.getChangedLayerJson());
        assertEquals(stickerRow, json.getChangedLayerJson().getFromPosition().intValue());

        // delete (the remove icon's call) needs it unlocked and shown again
        row = layers.findViewHolderForAdapterPosition(1 - stickerRow).itemView;
        row.findViewById(R.id.btnStickerLock).performClick();
        row.findViewById(R.id.btnStickerVisible).performClick();
        // removeCurrentSticker acts on the selected sticker. Afterwards the canvas holds only the
        // text, the json's sticker list is empty and its one text entry is untouched.
        assertTrue(canvas.removeCurrentSticker());
        assertEquals(1, canvas.getStickerCount());
        assertTrue(json.getStickerJson().isEmpty());
        assertEquals(1, json.getTextJson().size());
    }

    /** Job 13: add a text, add a ready-made quote, edit a text. */
    @Test
    public void addAndEditTextWithQuote() throws Exception {
        openDefault();
        TemplateJson json = editor.getTemplate();

        // Add Text opens the dialog as a nested fragment, and the idle lets that fragment
        // transaction run before the lookup.
        activity.findViewById(R.id.btnAddText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditTextDialogFragment dialog = child(editor, EditTextDialogFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.ipText)).setText("Call me");
        dialog.getView().findViewById(R.id.btnOk).performClick();
        // The new text is the third canvas item and the second text entry, since both lists
        // append.
        Wait.until(() -> canvas.getStickerCount() == 3, 5000);
        assertEquals("Call me", json.getTextJson().get(1).getText());
        assertEquals("Call me", ((TextSticker) canvas.getAllSticker().get(2)).getText());

        // a quote from BaseFragmentActivity{8} (TemplateListFragment, asset quote.json)
        activity.findViewById(R.id.btnAddText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = child(editor, EditTextDialogFragment.class);
        // The test expects the dialog's clear button to start the quote screen for a result, with
        // extra value 8.
        dialog.getView().findViewById(R.id.btnClear).performClick();
        ShadowActivity.IntentForResult quoteRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseFragmentActivity.class.getName(), quoteRequest.intent.getComponent().getClassName());
        assertEquals(8, quoteRequest.intent.getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));

        // The quote screen is built from the captured intent. Its list is laid out by hand at
        // 720x1200, and a click on its first row is expected to finish it with RESULT_OK and the
        // quote in "selected_quote".
        BaseFragmentActivity quotes = Robolectric.buildActivity(BaseFragmentActivity.class, quoteRequest.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = quotes.findViewById(R.id.listQuote);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(quotes.isFinishing());
        Intent quote = shadowOf(quotes).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(quotes).getResultCode());

        // The result goes back under the request intent. The still-open dialog is expected to take
        // the quote into its input, and OK then adds it as the fourth item and the third text.
        shadowOf(activity).receiveResult(quoteRequest.intent, Activity.RESULT_OK, quote);
        shadowOf(Looper.getMainLooper()).idle();
        String quoteText = quote.getStringExtra("selected_quote");
        assertEquals(quoteText, ((EditText) dialog.getView().findViewById(R.id.ipText)).getText().toString());
        dialog.getView().findViewById(R.id.btnOk).performClick();
        Wait.until(() -> canvas.getStickerCount() == 4, 5000);
        assertEquals(quoteText, json.getTextJson().get(2).getText());

        // edit the template's own text
        tap(item(TextSticker.class));
        editor.onEditTextClicked();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = child(editor, EditTextDialogFragment.class);
        EditText input = dialog.getView().findViewById(R.id.ipText);
        assertEquals("Hello Card", input.getText().toString());
        input.setText("Hello World");
        dialog.getView().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello World", json.getTextJson().get(0).getText());
        assertEquals("Hello World", ((TextSticker) item(TextSticker.class)).getText());
    }

    /** Job 14: style a text through its panel. */
    @Test
    public void styleText() throws Exception {
        openDefault();
        TextSticker text = (TextSticker) item(TextSticker.class);
        TextJson textJson = editor.getTemplate().getTextJson().get(0);
        // Tapping the text opens its panel, and the colour and style pages are looked up as
        // children of that panel.
        tap(text);
        TextOptFragment panel = child(editor, TextOptFragment.class);
        assertNotNull("text panel", panel);

        // colour: the first swatch of colors.json (#000000)
        TextColorFragment colors = child(panel, TextColorFragment.class);
        // Row 3 of the swatch list is clicked, and "#F44336" is the colour the test expects that
        // row to hold.
        RecyclerView swatches = colors.getView().findViewById(R.id.listAllFont);
        swatches.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 720, 100);
        swatches.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("#F44336", textJson.getColor());
        // OR-ing in 0xFF000000 forces full alpha, so only the RGB part of the paint's colour is
        // compared, whatever alpha the paint carries.
        assertEquals(Color.parseColor("#F44336"), text.getTextPaint().getColor() | 0xFF000000);

        // style page: upper case, underline, left alignment
        TextAlignmentFragment style = child(panel, TextAlignmentFragment.class);
        style.getView().findViewById(R.id.btnUpperCase).performClick();
        style.getView().findViewById(R.id.btnUnderline).performClick();
        style.getView().findViewById(R.id.btnLeftAlignment).performClick();
        // Upper case is expected to rewrite the stored text itself, in both model and sticker, and
        // left alignment to store 1.
        assertEquals("HELLO CARD", textJson.getText());
        assertEquals("HELLO CARD", text.getText());
        assertTrue(textJson.getUnderline());
        assertTrue(text.getTextPaint().isUnderlineText());
        assertEquals(1, textJson.getTextAlign().intValue());

        // These callbacks are called directly on the editor, as the panel's controls would call
        // them. The rotation and zoom each end with their finishing call.
        editor.onFontSelected(0, "serif", Typeface.SERIF);
        editor.onShadowChanged(6, Color.BLACK);
        editor.onOpacityChanged(50);
        editor.onLetterSpacingChanged(10f);
        editor.onLineSpacingChanged(4f);
        editor.onRotationChanged(30f);
        editor.onRotateTouchEnd();
        // The width is read before a single zoom-in, which is expected to scale it by 1.1 within 1
        // pixel.
        float width = text.getRealWidth();
        editor.onZoomIn();
        editor.onZoomFinished();

        assertEquals("serif", textJson.getFontName());
        assertEquals(Typeface.SERIF, text.getTextPaint().getTypeface());
        assertEquals(6f, textJson.getShadowDistance(), 0f);
        assertEquals(50, textJson.getOpacity().intValue());
        // Opacity 50 of 100 maps to alpha 50 × 255 / 100 = 127.5, kept as 127.
        assertEquals(127, text.getTextPaint().getAlpha());
        assertEquals(10f, textJson.getLatter_spacing(), 0f);
        // The stored letter spacing of 10 is expected on the paint as 0.1, that is divided by 100.
        assertEquals(0.1f, text.getTextPaint().getLetterSpacing(), 0.001f);
        assertEquals(4f, textJson.getLine_spacing(), 0f);
        assertEquals(30d, textJson.getAngle(), 0.5d);
        assertEquals(width * 1.1f, text.getRealWidth(), 1f);
        assertTrue(editor.getTemplate().getChangedTextJson() == textJson);
    }

    /** Job 15: the text panel's "more fonts" opens the font store, and the font it returns draws the selected text. */
    @Test
    public void storeFontDrawsSelectedText() throws Exception {
        openDefault();
        TextSticker text = (TextSticker) item(TextSticker.class);
        tap(text);
        // the Font tab shows its tip
        TabLayout tabs = child(editor, TextOptFragment.class).getView().findViewById(R.id.tabLayout);
        // Tab 4 is the Font tab. Idling 300 ms of looper time lets a delayed tip popup show before
        // it is checked.
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        FontFragment fonts = child(child(editor, TextOptFragment.class), FontFragment.class);
        // each family row holds its own list of fonts (the bundled catalog here)
        RecyclerView families = fonts.getView().findViewById(R.id.listAllFontFamily);
        // The family list fills asynchronously, so each poll measures and lays it out again. It
        // succeeds once the first family row's inner font list has items.
        Wait.until(() -> {
            families.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            families.layout(0, 0, 720, 300);
            RecyclerView.ViewHolder row = families.findViewHolderForAdapterPosition(0);
            return row != null && ((RecyclerView) row.itemView.findViewById(R.id.listAllFont)).getAdapter().getItemCount() > 0;
        }, 5000);
        // The new-font button is expected to start the font store for a result.
        fonts.getView().findViewById(R.id.btnSelectNewFont).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.talrono.obfontpicker.ui.activity.ObFontMainActivity.class.getName(), store.intent.getComponent().getClassName());

        // the store's reply for a downloaded catalog (FontDownloadFragment; FontStoreTest runs the store itself)
        File font = new File(activity.getFilesDir(), "fonts/601/DejaVuSansMono-Bold.ttf");
        font.getParentFile().mkdirs();
        java.nio.file.Files.copy(new File("stubs/server-data/media/fonts/DejaVuSansMono-Bold.ttf").toPath(), font.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The typeface before the result is kept, so the test can show that a different one is
        // drawn afterwards.
        Typeface before = text.getTextPaint().getTypeface();
        String path = "file://" + font.getPath();
        // The result code and the two extras are passed as given, and the test expects the editor
        // to accept them and load the font at FONT_PATH.
        shadowOf(activity).receiveResult(store.intent, 31122018, new Intent().putExtra("FONT_PATH", path).putExtra("FONT_FAMILY_ID", 601));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(path, text.getFontName());
        assertEquals(path, editor.getTemplate().getTextJson().get(0).getFontName());
        assertNotNull(text.getTextPaint().getTypeface());
        assertNotEquals(before, text.getTextPaint().getTypeface());
    }

    /** Job 15 in landscape: the text panel's Font button lists each font under its name. */
    @Test
    @Config(qualifiers = "+land")
    public void landscapeFontListShowsFontNames() throws Exception {
        openDefault();
        tap(item(TextSticker.class));
        // In landscape the panel's Font button is expected to add FontFragment at activity level,
        // tagged with its class name.
        child(editor, TextOptFragment.class).getView().findViewById(R.id.btnLandFont).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FontFragment fonts = (FontFragment) activity.getSupportFragmentManager().findFragmentByTag(FontFragment.class.getName());
        RecyclerView families = fonts.getView().findViewById(R.id.listAllFontFamily);
        // A one-element array lets the lambda hand the inner list out, since locals it uses must
        // be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // The poll lays out the family list at 300x600 and waits for the first font row of the
        // first family to be bound.
        Wait.until(() -> {
            families.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            families.layout(0, 0, 300, 600);
            RecyclerView.ViewHolder row = families.findViewHolderForAdapterPosition(0);
            list[0] = row == null ? null : row.itemView.findViewById(R.id.listAllFont);
            return list[0] != null && list[0].findViewHolderForAdapterPosition(0) != null;
        }, 5000);
        TextView name = list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtFontName);
        assertEquals("Chivo Light", name.getText().toString());
    }

    /** Job 19: edit a sticker through its panel. */
    @Test
    public void editSticker() throws Exception {
        openDefault();
        DrawableSticker2 sticker = (DrawableSticker2) item(DrawableSticker2.class);
        StickerJson stickerJson = editor.getTemplate().getStickerJson().get(0);
        tap(sticker);
        StickerEditorFragment panel = child(editor, StickerEditorFragment.class);
        assertNotNull(panel);

        StickerColorFragment colors = child(panel, StickerColorFragment.class);
        // The swatch list is laid out 3000 px wide so row 10 is bound, and the test expects that
        // row to hold "#4CAF50", applied as a colour filter.
        RecyclerView swatches = colors.getView().findViewById(R.id.listAllFont);
        swatches.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 3000, 100);
        swatches.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals("#4CAF50", stickerJson.getColor());
        assertNotNull(sticker.getDrawable().getColorFilter());

        // Opacity 40 of 100 maps to alpha 40 × 255 / 100 = 102.
        editor.onOpacityChange(40);
        editor.onOpacityChangeEnd();
        assertEquals(40, stickerJson.getOpacity().intValue());
        assertEquals(102, sticker.getDrawable().getAlpha());

        // A -30 degree rotation and one zoom-out, then release. The angle is stored and the width
        // drops below its starting 120.
        editor.onRotationChange(-30f);
        editor.onZoomOutPressed();
        editor.onControlReleased();
        assertEquals(-30d, stickerJson.getAngle(), 0.5d);
        assertTrue(stickerJson.getWidth() < 120f);

        // aspect crop on uCrop's screen (16:9) replaces the image with the cropped file
        editor.onAspectCropRequested();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Intent cropped = testsupport.UCropRun.crop(crop, 4, "target/ucrop-sticker.png");
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
        android.net.Uri output = com.yalantis.ucrop.UCrop.getOutput(cropped);
        assertEquals(output.toString(), stickerJson.getStickerImage());
        Bitmap croppedFile = BitmapFactory.decodeFile(output.getPath());
        // The cropped file is expected to be 56 px high, and its width / height ratio is read from
        // the file.
        assertEquals(56, croppedFile.getHeight());
        // the sticker keeps its width and takes the cropped file's proportions, and so does its json
        StickerItem croppedSticker = item(DrawableSticker2.class);
        float ratio = (float) croppedFile.getWidth() / croppedFile.getHeight();
        // The replacement item keeps exactly the old width, and its height follows the file's
        // ratio within 0.05, as does its json.
        assertEquals(sticker.getWidth(), croppedSticker.getWidth());
        assertEquals(ratio, (float) croppedSticker.getWidth() / croppedSticker.getHeight(), 0.05f);
        assertEquals(ratio, stickerJson.getWidth() / stickerJson.getHeight(), 0.05f);
        // and it is drawn with the colour and opacity that it had before
        assertNotNull(croppedSticker.getDrawable().getColorFilter());
        assertEquals(102, croppedSticker.getDrawable().getAlpha());
        // a cropped shape comes back and replaces the image
        String shape = writePng(activityDir(), "shape.png", Color.MAGENTA, 80, 80);
        editor.onShapeCropped(FileUtils2.toFileUriString(shape));
        StickerItem replaced = item(DrawableSticker2.class);
        assertNotEquals(sticker, replaced);
        assertTrue(stickerJson.getStickerImage().endsWith("shape.png"));
        assertEquals(-30d, stickerJson.getAngle(), 0.5d);
    }

    /** Job 16: the bar's Shape and Text art open the sticker screen on their kind; the item picked from the server lands on the canvas. */
    @Test
    public void shapeAndTextArtFromServerLandOnCanvas() throws Exception {
        openDefault();
        // Each pair is a toolbar button id and the logo_sticker_type it is expected to put in the
        // request bundle. images holds the file name each pick is expected to end with.
        int[][] kinds = {{R.id.btnAddShape, 2}, {R.id.btnAddTextArt, 3}};
        String[] images = {"shp_1.png", "txt_1.png"};
        for (int k = 0; k < kinds.length; k++) {
            activity.findViewById(kinds[k][0]).performClick();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(StickerActivityPortrait.class.getName(), request.intent.getComponent().getClassName());
            assertEquals(kinds[k][1], request.intent.getBundleExtra("bundle").getInt("logo_sticker_type"));

            // The chooser is built from the captured intent. Its pages and lists fill from the
            // test server, so the waits allow up to 20 s before page 1's first row is clicked.
            Activity chooser = Robolectric.buildActivity(StickerActivityPortrait.class, request.intent).setup().get();
            ViewPager pager = chooser.findViewById(R.id.viewpager);
            Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2, 20000);
            pager.setCurrentItem(1);
            Wait.until(() -> {
                RecyclerView list = pager.findViewById(R.id.listAllBg);
                return list != null && list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null;
            }, 20000);
            ((RecyclerView) pager.findViewById(R.id.listAllBg)).findViewHolderForAdapterPosition(0).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The chooser's own result code and intent are forwarded to the editor unchanged.
            shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            // Two items at start plus one per round: round 0 waits for 3 and round 1 for 4. The
            // new sticker is json entry 1 + k.
            int count = 3 + k;
            Wait.until(() -> canvas.getStickerCount() == count, 10000);
            String image = editor.getTemplate().getStickerJson().get(1 + k).getStickerImage();
            // The stored path must end with the expected name and exist as a local file. The path
            // is the assert message, so a failure shows it.
            assertTrue(image, image.endsWith(images[k]) && new File(image).exists());
            // The window is drawn into a bitmap and written to target/editor-<name> for viewing.
            // Nothing asserts on it.
            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            FileOutputStream stream = new FileOutputStream("target/editor-" + images[k]);
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        }
    }

    /** Job 12: turning a sticker with its rotate corner icon records the angle when the finger lifts. */
    @Test
    public void rotateIconRecordsAngle() throws Exception {
        openDefault();
        StickerItem sticker = item(DrawableSticker2.class);
        tap(sticker);
        // The canvas is drawn once into a scratch bitmap so the selected sticker's corner icons
        // have positions before getX and getY are read.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        StickerIcon rotate = canvas.getIcons().get(2); // flip, scale, rotate, remove
        float[] c = center(sticker);
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, rotate.getX(), rotate.getY(), down);
        // a quarter turn about the sticker's centre
        touch(MotionEvent.ACTION_MOVE, c[0] - (rotate.getY() - c[1]), c[1] + (rotate.getX() - c[0]), down);
        touch(MotionEvent.ACTION_UP, c[0] - (rotate.getY() - c[1]), c[1] + (rotate.getX() - c[0]), down);
        assertEquals(90f, Math.abs(sticker.getRotation()), 1f);
        // The json angle must match the item's rotation within 0.5 degrees.
        assertEquals(sticker.getRotation(), editor.getTemplate().getStickerJson().get(0).getAngle(), 0.5d);
    }

    /** Job 24: save with an image background. */
    @Test
    public void saveImageDesign() throws Exception {
        openDefault();
        // Save is clicked and the looper idled. The next started activity is expected to be the
        // share screen, with the file path in "img_path".
        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImgActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("img_path");
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height, which must equal the 360x640 card
        // size.
        o.inJustDecodeBounds = true;
        java.io.FileInputStream in = new java.io.FileInputStream(path);
        BitmapFactory.decodeStream(in, null, o);
        in.close();
        assertEquals((int) CARD_W, o.outWidth);
        assertEquals((int) CARD_H, o.outHeight);

        // The re-edit row must point at the same file and have its preview-original flag set, and
        // the text must survive the round trip.
        TemplateJson row = savedRow();
        assertEquals(path, row.getSampleImg());
        assertTrue(row.getPreviewOriginal());
        assertEquals("Hello Card", row.getTextJson().get(0).getText());
    }

    /** Job 24: save with a video background: ffmpeg lays the card over the video. */
    @Test
    public void saveVideoDesign() throws Exception {
        File dir = activityDir();
        File video = new File(dir, "bg.mp4");
        // Makes a 1-second 320x240, 10 fps test pattern with a 440 Hz sine track. -shortest ends
        // at the shorter stream, and -y overwrites an earlier run's file.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", "1", "-pix_fmt", "yuv420p", "-shortest", video.getAbsolutePath())
                .redirectErrorStream(true).start();
        // Output is drained before waitFor, so ffmpeg cannot block on a full pipe, and exit code 0
        // is required.
        drain(p);
        assertEquals(0, p.waitFor());
        open(template(dir), video.getAbsolutePath());

        activity.findViewById(R.id.btnSave).performClick();
        final Intent[] share = new Intent[1];
        // Video export is given up to 120 s. The assignment inside the lambda keeps the intent
        // that ended the wait.
        Wait.until(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null, 120000);
        assertEquals(ShareImgActivity.class.getName(), share[0].getComponent().getClassName());
        String path = share[0].getStringExtra("img_path");
        assertTrue(path.endsWith(".mp4"));
        assertTrue(new File(path).length() > 0);

        // ffprobe prints the first video stream's width and height as bare CSV. "360,640" shows
        // the output takes the card size, not the 320x240 source.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", path).redirectErrorStream(true).start();
        String size = drain(probe).trim();
        assertEquals("360,640", size);

        TemplateJson row = savedRow();
        assertEquals(path, row.getSampleImg());
        assertTrue(row.getPreviewOriginal());
    }

    /** Job 23: the track the audio picker hands back (44444) is the sound of the saved video. */
    @Test
    public void pickedMusicIsInSavedVideo() throws Exception {
        File dir = activityDir();
        File video = new File(dir, "mute.mp4");
        // The source video has no audio stream, so any sound in the saved file comes from the
        // picked track.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", video.getAbsolutePath()).redirectErrorStream(true).start();
        drain(p);
        assertEquals(0, p.waitFor());
        open(template(dir), video.getAbsolutePath());

        activity.findViewById(R.id.btnMusic).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's reply is built by hand: an mp3 path, a duration of 3 and a title, returned
        // with the editor's RESULT_AUDIO code.
        Intent result = new Intent().putExtra("TRIM_FILE_PATH", new File("stubs/server-data/media/audio/happy_1.mp3").getAbsolutePath())
                .putExtra("TRIM_FILE_DURATION", 3).putExtra("TRIM_FILE_TITLE", "happy_1");
        shadow.receiveResult(picker, EditorFragment.RESULT_AUDIO, result);

        activity.findViewById(R.id.btnSave).performClick();
        final Intent[] share = new Intent[1];
        Wait.until(() -> (share[0] = shadow.getNextStartedActivity()) != null, 120000);
        String path = share[0].getStringExtra("img_path");
        assertTrue(path.endsWith(".mp4"));
        // volumedetect reads only the saved file's audio streams (-map 0:a) and discards the
        // output through the null muxer. Its mean_volume line is parsed from the log.
        Process volume = new ProcessBuilder("ffmpeg", "-i", path, "-map", "0:a", "-af", "volumedetect", "-f", "null", "-")
                .redirectErrorStream(true).start();
        String log = drain(volume);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(log);
        assertTrue(log, m.find());
        // A mean above -40 dB shows audible sound in the saved video, whose source had no audio at
        // all.
        assertTrue("mean volume " + m.group(1), Double.parseDouble(m.group(1)) > -40);
    }

    /** Job 24: a sticker whose picture could not be loaded stays in the saved design. */
    @Test
    public void unplacedStickerStaysInSavedDesign() throws Exception {
        File dir = activityDir();
        TemplateJson json = template(dir);
        StickerJson missing = new StickerJson();
        // This sticker's path points at a file that is never written, so its picture cannot load.
        missing.setStickerImage(new File(dir, "not-downloaded.png").getAbsolutePath());
        missing.setXPos(10f);
        missing.setYPos(10f);
        missing.setWidth(50f);
        missing.setHeight(50f);
        missing.setAngle(0d);
        json.getStickerJson().add(missing);
        open(json, null);

        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TemplateJson row = savedRow();
        // Both stickers are expected in the saved row, even though only the loadable one is on the
        // canvas.
        assertEquals(2, row.getStickerJson().size());
    }

    /** A look at the editor: the card drawn with its text and sticker selected. */
    @Test
    public void editorScreenshot() throws Exception {
        openDefault();
        tap(item(DrawableSticker2.class));
        View root = activity.getWindow().getDecorView();
        // The whole window is measured, laid out and drawn at 720x1280, written to
        // target/editor-screenshot.png and checked only for being non-empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/editor-screenshot.png");
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        assertTrue(out.length() > 0);
    }

    /** The tbl_re_edit row the editor wrote. */
    private TemplateJson savedRow() {
        // The editor's re-edit id must differ from the -1 passed in, which shows a row was
        // written. All rows are then scanned for that id, and an AssertionError is thrown when
        // none matches.
        assertNotEquals(-1, editor.getReEditId());
        for (TemplateJson row : new ReEditDao(activity).getReEdits()) {
            if (row.getReEdit_Id() == editor.getReEditId()) {
                return row;
            }
        }
        throw new AssertionError("no tbl_re_edit row " + editor.getReEditId());
    }

    /**
     * Reads the process's output line by line until it closes its stream, adding a newline after
     * each line. The callers merge stderr into this stream with redirectErrorStream.
     */
    private static String drain(Process p) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
