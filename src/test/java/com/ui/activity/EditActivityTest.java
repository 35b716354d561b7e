/*
 * Tests EditActivity's template preparation and photo-slot flow against the local content server
 * under Robolectric. Each test builds EditActivity from editIntent and waits for btnEdit to become
 * enabled, which marks the template as ready. Edit then starts either EditorActivity directly or
 * the photo picker first, and nextStarted captures the editor's intent so its TemplateJson can be
 * checked. The photo test registers PhotoMediaStore as the MediaStore provider before EditActivity
 * is built, so the picker's album query returns the test's files. The third test stops and
 * restarts the server to exercise Retry.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.BusinessCardApplication;
import com.ui.obgallarylib.activity.PhotoPickerActivity;
import com.ui.obgallarylib.widget.SquareRelativeLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import localserver.ContentServer;
import localserver.TestServer;
import testsupport.Wait;
import unnamed.ImageStickerJson;
import unnamed.ServerConfig;
import unnamed.StickerJson;
import unnamed.TemplateJson;

/**
 * Jobs 6 and 7 (Step 5) against the local content server: EditActivity prepares a server
 * template (TemplateJson, fonts, assets rewritten to local files), and its photo slot is filled
 * from the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /**
     * One generous timeout, shared by all the waits, covers asset downloads and activity
     * hand-offs.
     */
    private static final long WAIT_MS = 30000;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    /** Job 6: a server card's TemplateJson is fetched, its assets downloaded and rewritten to local files. */
    @Test
    public void templateAssetsAreDownloadedAndRewrittenToLocalFiles() {
        // Template 1001 with a 720×1280 sample; it has no photo slots here, so Edit goes straight
        // to EditorActivity.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent(1001, 720, 1280)).setup().get();
        Wait.until(() -> edit.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);

        // Downloaded assets are stored in files/<BusinessCardApplication.appName>.
        File folder = new File(edit.getFilesDir(), BusinessCardApplication.appName);
        for (String name : new String[]{"bg_abstract_1.mp4", "stk_star.png", "frame_gold.png", "tpl_1001.png"}) {
            assertTrue(name, new File(folder, name).length() > 0);
        }

        edit.findViewById(R.id.btnEdit).performClick();
        Intent editor = nextStarted(edit, EditorActivity.class);
        TemplateJson card = (TemplateJson) editor.getBundleExtra("bundle").getSerializable("json_obj");
        assertEquals(local(folder, "bg_abstract_1.mp4"), card.getBackgroundJson().getBackgroundImage());
        assertEquals(local(folder, "frame_gold.png"), card.getFrameJson().getFrameImage());
        for (StickerJson sticker : card.getStickerJson()) {
            assertEquals(local(folder, "stk_star.png"), sticker.getStickerImage());
        }
        // EditActivity finishes once it has handed the card to the editor.
        assertTrue(edit.isFinishing());
    }

    /**
     * Job 7: Edit on a template with a frame and two photo slots → picker over MediaStore, whose
     * preview shows the template's frame from the cache folder → the slots hold the photos → editor.
     */
    @Test
    public void photoSlotsAreFilledFromThePicker() throws Exception {
        String[] names = {"my_photo.png", "my_logo.png"};
        PhotoMediaStore.paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), names[i]);
            // Files.copy without REPLACE_EXISTING throws if the file already exists, so each test
            // run needs a fresh cache folder.
            Files.copy(Paths.get("stubs/server-data/media/resource/tpl_1001.png"), photo.toPath());
            PhotoMediaStore.paths[i] = photo.getPath();
        }
        // Registering under MediaStore.AUTHORITY sends the picker's queries to PhotoMediaStore; it
        // must happen before EditActivity, and so the picker, is built.
        Robolectric.buildContentProvider(PhotoMediaStore.class).create(MediaStore.AUTHORITY);

        // Template 1002 with a landscape sample leads to LandScapEditorActivity.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent(1002, 1280, 720)).setup().get();
        Wait.until(() -> edit.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);
        edit.findViewById(R.id.btnEdit).performClick();

        // With photo slots, Edit opens the picker for a result instead of the editor.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        ImageView frame = picker.findViewById(R.id.frameImageView);
        Wait.until(() -> frame.getDrawable() != null, WAIT_MS);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // One grid item for each provider row.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == names.length, WAIT_MS);
        // Without a layout pass the grid has no child views to click.
        layOut(grid);
        // Photos are picked in order, so slot i receives paths[i], which is what the final loop
        // checks.
        for (int i = 0; i < names.length; i++) {
            ((SquareRelativeLayout) grid.getChildAt(i).findViewById(R.id.photo_cell)).photoView.performClick();
        }
        picker.findViewById(R.id.btnNext).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is passed to EditActivity by hand, and EditActivity then opens the
        // editor.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent editor = nextStarted(edit, LandScapEditorActivity.class);
        TemplateJson card = (TemplateJson) editor.getBundleExtra("bundle").getSerializable("json_obj");
        for (int i = 0; i < names.length; i++) {
            assertEquals("file://" + PhotoMediaStore.paths[i], card.getImageStickerJson().get(i).getImageStickerImage());
        }
    }

    /**
     * A template opened again finds its files on disk and gets ready; opened with the server
     * stopped it offers Retry, which gets it ready once the server is back.
     */
    @Test
    public void reopenedTemplateGetsReadyAndRetryWorksOnceTheServerIsBack() throws Exception {
        // The second open of the same template must become ready from files already on disk.
        EditActivity first = Robolectric.buildActivity(EditActivity.class, editIntent(1001, 720, 1280)).setup().get();
        Wait.until(() -> first.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);
        EditActivity again = Robolectric.buildActivity(EditActivity.class, editIntent(1001, 720, 1280)).setup().get();
        Wait.until(() -> again.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);

        ContentServer.stop();
        EditActivity offline = Robolectric.buildActivity(EditActivity.class, editIntent(1001, 720, 1280)).setup().get();
        // With the server stopped, preparation fails and Retry becomes visible; it is pressed only
        // after the server is running again.
        Wait.until(() -> offline.findViewById(R.id.btnReTry).getVisibility() == View.VISIBLE, WAIT_MS);
        TestServer.ensureStarted();
        offline.findViewById(R.id.btnReTry).performClick();
        Wait.until(() -> offline.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);
    }

    /** A MediaStore with a row per image, for the picker's album query. */
    public static class PhotoMediaStore extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; query reads it on
         * every call.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one row per path whatever the selection and sort; _id and datetaken are both
            // i + 1, so the two photos get 1 and 2.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", "_data", "datetaken"});
            for (int i = 0; i < paths.length; i++) {
                cursor.addRow(new Object[]{i + 1L, new File(paths[i]).getName(), paths[i], i + 1L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update do nothing; the picker only queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Intent editIntent(int jsonId, float width, float height) {
        // Template 1001 gives sample_img equal to ServerConfig.imageBucketName + "tpl_1001.png";
        // the sizes are float extras and is_offline is 0.
        return new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("json_obj", "").putExtra("is_offline", 0).putExtra("json_id", jsonId)
                .putExtra("sample_img", ServerConfig.imageBucketName + "tpl_" + jsonId + ".png").putExtra("sample_width", width).putExtra("sample_height", height);
    }

    private static String local(File folder, String name) {
        return "file://" + new File(folder, name).getAbsolutePath();
    }

    private static void layOut(RecyclerView list) {
        // A 20000-pixel height limit lets the grid lay out every cell, and layout then uses the
        // measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static Intent nextStarted(Activity from, Class<?> type) {
        // peekNextStartedActivity leaves the queue untouched, so the poll consumes nothing until
        // the head intent targets the wanted class; a different intent at the head makes the wait
        // run to its timeout.
        Wait.until(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        }, WAIT_MS);
        // Consumes the intent that was peeked, so later checks see the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
