/*
 * Exercises the background chooser end to end under Robolectric with native graphics, against a
 * local TestServer started once for the class. The helpers follow the screens a user passes
 * through. chooser builds the chooser and waits for its tabs, pickCatalogVideo lays out a tab and
 * clicks its first video, and previewAndCrop drives the preview and the video cropper, then feeds
 * the crop result back. Robolectric only records started activities, so each next screen is built
 * by hand from the recorded intent and results are returned with receiveResult. Output videos are
 * measured with ffprobe through run and ratio, and the own-video test makes its input clip with
 * ffmpeg.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.digitalvideobusinesscardmakes.R;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.EditorActivity;
import com.ui.activity.PreviewActivity;
import com.ui.fragment.background.new_ui.BackgroundActivityPortrait;
import com.ui.videotrim.features.trim.VideoTrimmerActivity;
import com.ui.videotrim.widget.ZVideoView;

import net.vrgsoft.videcrop.VideoCropActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;

import localserver.TestServer;
import testsupport.Screen;
import testsupport.Wait;

/**
 * Jobs 8, 9, 10 and 22: the background chooser. Create your own at a platform size, a catalog
 * video (previewed, downloaded, cropped), an own video (trimmed, cropped), and the editor's
 * background change that returns img_path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundChooserTest {

    /**
     * Runs once before any test in the class, so every chooser built below has the local server to
     * send its requests to.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * Runs an external command and collects stdout and stderr together, line by line. If the exit
     * code is not 0 the test fails, with the collected output as the message. The output is read
     * to the end before waitFor, so the child cannot block on a full pipe.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString().trim();
    }

    private static double ratio(String path) throws Exception {
        String[] size = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=p=0", path.replace("file://", "")).split(",");
        return Double.parseDouble(size[0]) / Double.parseDouble(size[1]);
    }

    /**
     * Sends one gesture: down, move, up at the bar's vertical centre, 10 ms apart. The bar sees a
     * single touch stream from fromX to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Measures and lays out the window at exactly 1080x1920, so pages, lists and seek bars have a
     * known size. Holders can then be looked up and drag positions computed from widths. Idling
     * afterwards runs what the layout pass posted.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds the chooser and waits until its pager has more than one page, meaning the tab list
     * has arrived. Callers index pages 0 to 2.
     */
    private static BackgroundActivityPortrait chooser(Intent intent) {
        BackgroundActivityPortrait activity = Robolectric.buildActivity(BackgroundActivityPortrait.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Wait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1, 10000);
        return activity;
    }

    /** Picks the first video of the given catalog tab; returns the preview request. */
    private static ShadowActivity.IntentForResult pickCatalogVideo(BackgroundActivityPortrait activity, int tab) throws Exception {
        // Selecting the tab and laying out lets the pager create that page. The page fragment is
        // then taken from the adapter at the same position, to reach its list.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        layout(activity);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        RecyclerView list = page.getView().findViewById(R.id.listAllBg);
        // Layout is repeated on every poll, because items that arrive later are only bound to view
        // holders during a layout pass.
        Wait.until(() -> {
            layout(activity);
            return list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null;
        }, 10000);
        Screen.draw(activity.getWindow().getDecorView(), "background-catalog");
        // Clicking the item does not start the preview. Robolectric records the request, and the
        // returned value is what callers build the next screen from.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Downloads and plays the catalog video, then crops it; returns the preview screen. */
    private static PreviewActivity previewAndCrop(Intent previewIntent) {
        // The video layout turning visible is the sign that the catalog video has been fetched and
        // the preview is ready.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        Wait.until(() -> preview.findViewById(R.id.layoutVideo).getVisibility() == View.VISIBLE, 10000);
        VideoView player = preview.findViewById(R.id.firstSurface);
        // The shadow VideoView never prepares on its own, so the test calls the registered
        // prepared listener with a plain MediaPlayer, as the player would once it is ready.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        preview.findViewById(R.id.btnSelect).performClick();
        // Select starts the cropper for result. The cropper is built from that recorded request
        // and polled until it finishes.
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        VideoCropActivity cropper = Robolectric.buildActivity(VideoCropActivity.class, crop.intent).setup().get();
        Wait.until(cropper::isFinishing, 30000);
        // Only the cropper's result code is passed back to the preview; the data intent is null.
        shadowOf(preview).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        return preview;
    }

    @Test
    public void createYourOwnCatalogVideoStoresDraftAndOpensEditor() throws Exception {
        // EXTRA_FRAGMENT_SIGNUP 9 opens the create-your-own screen in the fragment host. Its
        // square 1:1 button asks the chooser for a background 1080 wide, as the bundle checks
        // below confirm.
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class)
                        .putExtra("EXTRA_FRAGMENT_SIGNUP", 9)).setup().get();
        host.findViewById(R.id.btn_fb_square_1_1).performClick();
        ShadowActivity.IntentForResult toChooser = shadowOf(host).getNextStartedActivityForResult();
        Bundle bundle = toChooser.intent.getBundleExtra("bundle");
        assertEquals(1080f, bundle.getFloat("sample_width"), 0f);
        assertTrue(bundle.getBoolean("selected_create_your_own"));

        BackgroundActivityPortrait chooser = chooser(toChooser.intent);
        // Tab 1 leads straight to the preview. Tab 2 opens a purchase dialog instead, see the PRO
        // test.
        PreviewActivity preview = previewAndCrop(pickCatalogVideo(chooser, 1).intent);

        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The preview stores the draft and passes only its re-edit id to the editor, so the draft
        // is looked up among all stored drafts.
        int reEditId = editor.getBundleExtra("bundle").getInt("re_edit_id");
        TemplateJson draft = null;
        for (TemplateJson json : new ReEditDao(preview).getReEdits()) {
            // A draft with a null id is skipped, so the int comparison never unboxes null. If no
            // draft matches, draft stays null and the next assertion throws a
            // NullPointerException.
            if (json.getReEdit_Id() != null && json.getReEdit_Id() == reEditId) {
                draft = json;
            }
        }
        assertEquals(1080f, draft.getWidth(), 0f);
        // 1.0 within 0.02: the stored background video must be square, matching the 1:1 button.
        assertEquals(1.0, ratio(draft.getBackgroundJson().getBackgroundImage()), 0.02);
    }

    @Test
    public void editorBackgroundChangeReturnsCroppedCatalogVideo() throws Exception {
        // The editor reads and writes through the main provider, so that provider is registered
        // under the app's authority first.
        Robolectric.setupContentProvider(com.core.database.providers.BusinessCardContentProvider.class,
                RuntimeEnvironment.getApplication().getString(R.string.app_content_provider));
        // An offline 800x1000 card with re_edit_id -1 opens the editor on a new, unsaved design.
        // The card's 4:5 shape is what the returned background must match.
        TemplateJson card = new TemplateJson();
        card.setWidth(800f);
        card.setHeight(1000f);
        card.setIsOffline(1);
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        bundle.putInt("re_edit_id", -1);
        bundle.putSerializable("json_obj", card);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditorActivity.class).putExtra("bundle", bundle)).setup().get();
        editor.findViewById(R.id.btnBackground).performClick();
        ShadowActivity.IntentForResult toChooser = shadowOf(editor).getNextStartedActivityForResult();
        BackgroundActivityPortrait chooser = chooser(toChooser.intent);

        ShadowActivity.IntentForResult toPreview = pickCatalogVideo(chooser, 1);
        PreviewActivity preview = previewAndCrop(toPreview.intent);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The preview's result intent is handed to the chooser by hand. The chooser then finishes
        // with img_path in its own result.
        shadowOf(chooser).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        assertTrue(chooser.isFinishing());
        String imgPath = shadowOf(chooser).getResultIntent().getStringExtra("img_path");
        // 0.8 is 800/1000, the card's width over height.
        assertEquals(0.8, ratio(imgPath), 0.02);
    }

    /** A video of the PRO catalog (Nature) opens the purchase dialog, whose note colours "*Note:" and "1 Video". */
    @Test
    public void proBackgroundOpensPurchaseDialogWithColouredNote() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        BackgroundActivityPortrait chooser = chooser(new Intent(RuntimeEnvironment.getApplication(),
                BackgroundActivityPortrait.class).putExtra("bundle", bundle));
        // Tab 2 holds the PRO videos. The click shows a dialog, so the recorded request is not
        // needed, and idling lets the dialog be built before it is read.
        pickCatalogVideo(chooser, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The note is read as Spanned to get at its colour spans. Exactly two are expected, and
        // the text under each is cut out by the span's start and end.
        Spanned note = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTerms)).getText();
        ForegroundColorSpan[] spans = note.getSpans(0, note.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals("*Note:", note.subSequence(note.getSpanStart(spans[0]), note.getSpanEnd(spans[0])).toString());
        assertEquals("1 Video", note.subSequence(note.getSpanStart(spans[1]), note.getSpanEnd(spans[1])).toString());
    }

    @Test
    public void ownVideoIsTrimmedThenCropped() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.mp4");
        // ffmpeg's lavfi testsrc makes an 8 s, 320x240, 10 fps H.264 clip, so the test needs no
        // video file of its own. -y overwrites a clip left over from an earlier run.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=320x240:d=8:r=10",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", picked.getAbsolutePath());
        // What the device's media framework reports for the clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(picked)), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        // A requested 4:5 ratio, so the final video must be 0.8 wide per unit of height.
        bundle.putFloat("image_ratio_width", 4f);
        bundle.putFloat("image_ratio_height", 5f);
        BackgroundActivityPortrait chooser = chooser(new Intent(RuntimeEnvironment.getApplication(),
                BackgroundActivityPortrait.class).putExtra("bundle", bundle));
        layout(chooser);
        ViewPager pager = chooser.findViewById(R.id.viewpager);
        // Page 0 is the pick-your-own page. The test calls its picker listener directly instead of
        // going through a gallery app.
        BackgroundPickYourOwnFragment own = (BackgroundPickYourOwnFragment) pager.getAdapter().instantiateItem(pager, 0);

        // The gallery picker's result, as multipicker hands it over.
        ChosenVideo video = new ChosenVideo();
        video.setOriginalPath(picked.getAbsolutePath());
        own.videoPickerListener.onVideosChosen(Collections.singletonList(video));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Picking an own video first requests the trimmer, not the cropper.
        ShadowActivity.IntentForResult toTrimmer = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(VideoTrimmerActivity.class.getName(), toTrimmer.intent.getComponent().getClassName());

        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, toTrimmer.intent).setup().get();
        ZVideoView player = trimmer.findViewById(R.id.video_loader);
        // The clip's 8000 ms length is set on the shadow player before the prepared callback, so
        // the trimmer reads 8 s when it prepares.
        shadowOf(player).setDuration(8000);
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        layout(trimmer);
        ViewGroup barLayout = trimmer.findViewById(R.id.seekBarLayout);
        View bar = barLayout.getChildAt(0);
        // The usable part of the bar runs from margin to width minus margin, and span is its
        // length, so second s sits at left + span * s / 8. For example, if the width were 1080 and
        // the margin 40, span would be 1000, 1 s would be x=165 and 7 s x=915.
        float left = MediaUtils.margin;
        float span = bar.getWidth() - 2f * MediaUtils.margin;
        // 0..8 s on the bar: the start to 1 s, the end to 7 s.
        drag(bar, left - 5, left + span / 8);
        drag(bar, left + span + 5, left + span * 7 / 8);
        trimmer.findViewById(R.id.finishBtn).performClick();
        Wait.until(trimmer::isFinishing, 30000);
        // The trimmer's result goes to the chooser, which reacts by requesting the cropper read
        // below.
        shadowOf(chooser).receiveResult(toTrimmer.intent, shadowOf(trimmer).getResultCode(), shadowOf(trimmer).getResultIntent());
        String trimmed = shadowOf(trimmer).getResultIntent().getStringExtra("selected_trim_video");
        // Trimming from 1 s to 7 s leaves 6 s. The 0.5 s tolerance accepts 5.5 to 6.5 s, but not
        // the untrimmed 8 s.
        assertEquals(6.0, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", trimmed)), 0.5);

        ShadowActivity.IntentForResult toCrop = shadowOf(chooser).getNextStartedActivityForResult();
        VideoCropActivity cropper = Robolectric.buildActivity(VideoCropActivity.class, toCrop.intent).setup().get();
        Wait.until(cropper::isFinishing, 30000);
        // As in previewAndCrop, only the cropper's result code is delivered, with null data.
        shadowOf(chooser).receiveResult(toCrop.intent, shadowOf(cropper).getResultCode(), null);

        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // 0.8 comes from the 4:5 ratio in the bundle, not from the 320x240 source (about 1.33), so
        // the crop really changed the shape.
        assertEquals(0.8, ratio(shadowOf(chooser).getResultIntent().getStringExtra("img_path")), 0.02);
    }

    @Test
    public void stockRowShowsThumbnails() {
        // Passes only when the stock row's first holder shows a thumbnail drawable. Otherwise Wait
        // throws its AssertionError after 10 s.
        Bundle bundle = new Bundle();
        bundle.putInt("orientation", 1);
        BackgroundActivityPortrait chooser = chooser(new Intent(RuntimeEnvironment.getApplication(),
                BackgroundActivityPortrait.class).putExtra("bundle", bundle));
        Wait.until(() -> {
            layout(chooser);
            // The row is looked up inside the poll because it may not exist before the first
            // layout. A null row counts as not ready yet.
            RecyclerView row = chooser.findViewById(R.id.fiveStockItemList);
            RecyclerView.ViewHolder first = row == null ? null : row.findViewHolderForAdapterPosition(0);
            return first != null && ((ImageView) first.itemView.findViewById(R.id.stickerThumb)).getDrawable() != null;
        }, 10000);
    }
}
