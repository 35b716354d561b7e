package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.digitalvideobusinesscardmakes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 25: the share screen shows the saved video, shares it, and deletes it.
 * Held in src/test/pending (not yet run) until NEWBusinessCardMainActivity compiles; then move it
 * to src/test/java.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImgActivityTest {

    @Test
    public void sharesAndDeletesTheSavedOutput() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card_1.mp4");
        Files.copy(new File("stubs/server-data/media/video/bg_abstract_1.mp4").toPath(), saved.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImgActivity.class)
                .putExtra("img_path", saved.getAbsolutePath()).putExtra("orientation", 1)
                .putExtra("image_ratio_width", 320f).putExtra("image_ratio_height", 240f);
        ShareImgActivity activity = Robolectric.buildActivity(ShareImgActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("card_1.mp4"));

        activity.findViewById(R.id.templateViewContainer).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), full.getStringExtra("img_path"));

        activity.findViewById(R.id.btnDel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }
}
