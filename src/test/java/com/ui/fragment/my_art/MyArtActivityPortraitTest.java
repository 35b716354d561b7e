/*
 * Drives the My Art screen end to end under Robolectric with native graphics. It seeds the app's
 * my_art folder with one PNG, grants storage permissions and opens the portrait activity. The
 * single test then adds an image through a faked gallery result, deletes one through the
 * long-press confirmation, and taps the one that is left. After each step it checks both the
 * adapter's item count and the files on disk. The test treats position 0 as the add tile and
 * position 1 as the first image.
 */
package com.ui.fragment.my_art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Screen;
import testsupport.Wait;

/**
 * Job 18: My Art lists the images in files/my_art, adds a picked image, deletes one on a long
 * press, and returns the tapped one as img_path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyArtActivityPortraitTest {

    /**
     * Writes a 20x20 magenta PNG at full quality into dir and returns the new file. The folder and
     * any parents are created first, and an existing file of that name is overwritten.
     */
    private static File png(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void myArtListsAddsDeletesAndReturnsImage() throws Exception {
        // Seeded before the activity is built, so that its first listing already includes
        // first.png.
        File myArt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "my_art");
        png(myArt, "first.png");
        // Granted up front so that permission checks in the activity succeed without a request
        // round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle bundle = new Bundle();
        // The options travel as a nested Bundle under the extra key "bundle", not as top-level
        // extras.
        bundle.putInt("orientation", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyArtActivityPortrait.class).putExtra("bundle", bundle);
        // setup() runs create, start and resume and makes the window visible, so the layout and
        // its RecyclerView exist.
        MyArtActivityPortrait activity = Robolectric.buildActivity(MyArtActivityPortrait.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listAllBg);
        // Idling the main looper runs the posted work that fills the adapter before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount()); // add tile + first.png

        // add: the add tile opens the gallery picker; the picked file is copied into my_art
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment may carry
        // extra bits above them in the activity-level code.
        assertEquals(3111, gallery.requestCode & 0xffff);
        // The picked image is written to the cache dir, outside my_art, so the later existence
        // check shows that the activity copied it there.
        File picked = png(RuntimeEnvironment.getApplication().getCacheDir(), "second.png");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The copy finishes asynchronously, so the count is polled for up to 20 s instead of being
        // read once.
        Wait.until(() -> list.getAdapter().getItemCount() == 3, 20000);
        assertTrue(new File(myArt, "second.png").exists());
        Screen.draw(activity.getWindow().getDecorView(), "my-art");

        // delete: long press, then Yes
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two items, the add tile plus one image, and one file left show that the delete removed
        // both the row and the file.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, myArt.list().length);
        // Recorded before the tap because the test cannot know in advance which image survived.
        String kept = myArt.listFiles()[0].getAbsolutePath();

        // choose: the remaining image goes back to the editor
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String imgPath = shadowOf(activity).getResultIntent().getStringExtra("img_path");
        // img_path is compared through Uri.parse(...).getPath(), so a file URI and a bare path
        // both match the kept file's absolute path.
        assertEquals(kept, Uri.parse(imgPath).getPath());
        assertFalse(imgPath.isEmpty());
    }
}
