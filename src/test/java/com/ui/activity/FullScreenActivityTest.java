/*
 * Checks that the full-screen preview picks its view by the kind of file it is given. For a PNG
 * and a GIF the image view shows and the video surface is hidden. For an MP4 the video surface
 * shows with the file's URI set. Each case copies a stub media file into the app's files dir with
 * copy, then starts the activity through open with that path.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.digitalvideobusinesscardmakes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.droidsonroids.gif.GifImageView;
import testsupport.Wait;

/** Job 28: the full-screen preview shows a saved image, GIF or video. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    /**
     * Copies a file from the stubs media tree into the app's files dir under its bare name,
     * replacing any earlier copy, and returns the absolute path; e.g. "resource/cat_101.png"
     * becomes <filesDir>/cat_101.png.
     */
    private static String copy(String media) throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), new File(media).getName());
        Files.copy(new File("stubs/server-data/media", media).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return out.getAbsolutePath();
    }

    private static FullScreenActivity open(String path) {
        // The path goes under img_path, with orientation 1 and a 16:9 ratio; setup() runs create,
        // start and resume before the activity is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("img_path", path).putExtra("orientation", 1)
                .putExtra("image_ratio_width", 16f).putExtra("image_ratio_height", 9f);
        return Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
    }

    @Test
    public void opensImageGifAndVideo() throws Exception {
        FullScreenActivity image = open(copy("resource/cat_101.png"));
        GifImageView imageView = image.findViewById(R.id.imageViewTest);
        // The image can arrive after setup returns, so the test polls up to ten seconds for a
        // drawable before checking that the video surface is gone.
        Wait.until(() -> imageView.getDrawable() != null, 10000);
        assertEquals(View.GONE, image.findViewById(R.id.firstSurface).getVisibility());

        FullScreenActivity gif = open(copy("resource/ad_2.gif"));
        assertEquals(View.VISIBLE, gif.findViewById(R.id.imageViewTest).getVisibility());
        assertEquals(View.GONE, gif.findViewById(R.id.firstSurface).getVisibility());

        String video = copy("video/bg_nature_1.mp4");
        FullScreenActivity player = open(video);
        VideoView videoView = player.findViewById(R.id.firstSurface);
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.imageViewTest).getVisibility());
        assertNotNull(shadowOf(videoView).getVideoURIString());
        assertEquals("file://" + video, shadowOf(videoView).getVideoURIString());
    }
}
