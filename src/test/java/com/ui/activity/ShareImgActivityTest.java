/*
 * Drives the share screen on a video copied into the app folder. Share must send it through a
 * chooser as a content URI whose bytes match the file. Tapping the preview must open the
 * full-screen activity with the same path, and a confirmed Delete must remove the file and finish
 * the screen. A second test pauses and resumes the screen and counts the rating dialogs shown.
 * open sets the static saved field, which the first test then reads.
 */
package com.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.digitalvideobusinesscardmakes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.FileUtils2;

/**
 * Job 25: the share screen shares the saved video, opens it full screen, deletes it, and asks for
 * a rating on every third visit.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImgActivityTest {

    /**
     * The copied video; open sets it, and the byte comparison and the deletion check read it.
     */
    private static File saved;

    private static ActivityController<ShareImgActivity> open() throws Exception {
        saved = new File(FileUtils2.getAppFolder(RuntimeEnvironment.getApplication()), "card_1.mp4");
        // Files.copy without REPLACE_EXISTING throws if card_1.mp4 already exists, so open can run
        // only once within a test.
        Files.copy(new File("stubs/server-data/media/video/bg_abstract_1.mp4").toPath(), saved.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImgActivity.class)
                .putExtra("img_path", saved.getAbsolutePath()).putExtra("orientation", 1)
                .putExtra("image_ratio_width", 320f).putExtra("image_ratio_height", 240f);
        return Robolectric.buildActivity(ShareImgActivity.class, intent).setup();
    }

    private static int ratingPrompts() {
        // Runs one second of main-looper time so delayed dialogs get shown, then counts every
        // RatingDialog shown so far, not only the latest; the count adds up across the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof RatingDialog ? 1 : 0;
        }
        return count;
    }

    @Test
    public void sharesAndDeletesTheSavedOutput() throws Exception {
        ShareImgActivity activity = open().get();

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // FileProvider keeps the first files dir it saw for the JVM: one sharing test a class
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is exposed as a content URI under the provider authority's designs path rather
        // than as a file URI.
        assertEquals("content://com.digitalvideobusinesscardmakes.fileprovider/designs/card_1.mp4", stream.toString());
        // Reading the URI back through the content resolver checks that it resolves to the same
        // bytes as the saved file.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }

        activity.findViewById(R.id.templateViewContainer).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), full.getStringExtra("img_path"));

        activity.findViewById(R.id.btnDel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so any work posted by the confirm button runs before the file and
        // finishing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForARatingOnEveryThirdVisit() throws Exception {
        ActivityController<ShareImgActivity> screen = open();
        // The first visit shows one prompt. Two more pause-resume cycles add none, and the third
        // adds a second, so the totals go 1, 1, 2.
        assertEquals(1, ratingPrompts());
        screen.pause().resume();
        screen.pause().resume();
        assertEquals(1, ratingPrompts());
        screen.pause().resume();
        assertEquals(2, ratingPrompts());
    }
}
