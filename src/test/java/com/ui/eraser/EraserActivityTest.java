/*
 * Checks the eraser end to end on a 200 by 200 opaque red PNG written to the app's files dir.
 * After the activity loads the image into the touch view, synthetic strokes must make pixels
 * transparent, and undo and redo must restore and clear them while updating their counters. Save
 * must then finish with RESULT_OK and an img_path to a PNG that keeps the transparent stroke.
 * Native graphics mode makes bitmap pixels real, so they can be drawn and read. The stroke helper
 * maps bitmap points to view touch points using the view's current zoom and translation plus the
 * brush offset.
 */
package com.ui.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.eraser.view.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import testsupport.Wait;
import unnamed.EraserFragment;

/**
 * Job 21: an eraser stroke clears pixels, undo brings them back, redo clears them again, and
 * Save returns img_path of a PNG with the erased pixels transparent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {

    @Test
    public void eraseUndoRedoAndSaveReturnsPngWithTransparentStroke() throws Exception {
        // The source is fully opaque red, so an erased pixel reads as alpha 0 and an untouched one
        // still equals Color.RED.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.png");
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both storage permissions are granted before launch, so any permission check for reading
        // the image or saving it passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class);
        intent.putExtra("img_path", image.getAbsolutePath());
        ActivityController<EraserActivity> controller = Robolectric.buildActivity(EraserActivity.class, intent).setup();
        EraserActivity activity = controller.get();
        TouchImageView canvas = activity.findViewById(R.id.imgTouchView);
        // The bitmap is set after setup, so the test waits up to 20 seconds for a BitmapDrawable
        // and keeps its bitmap as mask. Later pixel checks read this same object, so erasing must
        // draw into it in place.
        Wait.until(() -> canvas.getDrawable() instanceof BitmapDrawable, 20000);
        Bitmap mask = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
        assertEquals(200, mask.getWidth());

        activity.findViewById(R.id.btn_eraser).performClick();
        // Choosing the eraser may post work, so the looper is drained before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // a horizontal stroke through the middle of the bitmap
        stroke(canvas, new PointF(40, 100), new PointF(160, 100));
        // Pixel (100, 100) lies on the stroke line and (100, 20) is 80 pixels above it, so the
        // first must be cleared and the second must stay red.
        assertEquals(0, Color.alpha(mask.getPixel(100, 100)));
        assertEquals(Color.RED, mask.getPixel(100, 20));
        // erased twice, undone once: one step to undo and one to redo
        stroke(canvas, new PointF(40, 160), new PointF(160, 160));
        activity.findViewById(R.id.img_undo).performClick();
        assertEquals("1", ((TextView) activity.findViewById(R.id.undoCount)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.redoCount)).getText().toString());

        // The second undo removes the first stroke, so the middle pixel is red again; redo then
        // re-applies only that stroke and clears it once more.
        activity.findViewById(R.id.img_undo).performClick();
        assertEquals(Color.RED, mask.getPixel(100, 100));
        activity.findViewById(R.id.img_redo).performClick();
        assertEquals(0, Color.alpha(mask.getPixel(100, 100)));

        activity.findViewById(R.id.btnSave).performClick();
        // After Save the test runs 300 ms of looper time, then polls up to 20 seconds for the
        // activity to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Wait.until(activity::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("img_path");
        assertNotNull(path);
        // img_path is parsed as a URI and its path taken, which gives a file path whether the
        // extra holds a file URI or a plain absolute path.
        File saved = new File(Uri.parse(path).getPath());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap png;
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved)) {
            png = BitmapFactory.decodeStream(in);
        }
        // The decoded PNG must keep alpha 0 on the stroke and opaque red elsewhere, so
        // transparency must survive encoding and decoding.
        assertEquals(0, Color.alpha(png.getPixel(100, 100)));
        assertEquals(Color.RED, png.getPixel(100, 20));
    }

    /** Touches the view so that the brush centre (raised by the cursor offset) runs over the bitmap points. */
    private static void stroke(TouchImageView view, PointF from, PointF to) {
        // Maps a bitmap point to view coordinates as point times zoom plus translation, then adds
        // brushOffset to y. For example, with zoom 2, translation (10, 30) and offset 100, the
        // point (40, 100) is touched at (90, 330).
        float zoom = view.getCurrentZoom();
        PointF trans = view.getTransForm();
        long down = SystemClock.uptimeMillis();
        // Thirteen samples (i = 0 to 12) run evenly from start to end, 10 ms apart, all sharing
        // one down time: the first is ACTION_DOWN and the rest ACTION_MOVE.
        int steps = 12;
        for (int i = 0; i <= steps; i++) {
            float bx = from.x + (to.x - from.x) * i / steps;
            float by = from.y + (to.y - from.y) * i / steps;
            float x = bx * zoom + trans.x;
            float y = by * zoom + trans.y + EraserFragment.brushOffset;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
        }
        // The gesture ends with ACTION_UP at the end point, 10 ms after the last move.
        float ex = to.x * zoom + trans.x;
        float ey = to.y * zoom + trans.y + EraserFragment.brushOffset;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + 10, MotionEvent.ACTION_UP, ex, ey, 0));
    }
}
