package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.digitalvideobusinesscardmakes.R;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import testsupport.Wait;

/** Trim a real mp3 in the picker's trim sheet: the cut file has the chosen length and comes back as 44444. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrimTest {

    @Test(timeout = 120000)
    public void trimGivesFileOfChosenLengthAndReturnsResult() throws Exception {
        File out = Files.createTempDirectory("trim").toFile();
        File src = new File(out, "song.mp3");
        Files.copy(new File("stubs/server-data/media/audio/happy_1.mp3").toPath(), src.toPath());

        // The speaker is the device's: the shadow player is told the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3030, 0));

        Intent intent = new Intent()
                .putExtra("PARAM_OUTPUT_DIR_PATH", out.getPath())
                .putExtra("PARAM_OUTPUT_FILE_NAME", "cut")
                .putExtra("PARAM_EXPORT_TYPE", ObAudioPickerMainActivity.ExportType.MP3);
        ObAudioPickerMainActivity activity = Robolectric.buildActivity(ObAudioPickerMainActivity.class, intent).setup().get();

        // As MyMusicAudioFragment opens it for a device track when the trimmer is on.
        AudioTrimDialogFragment trim = new AudioTrimDialogFragment();
        Bundle args = new Bundle();
        args.putString("FILE_URI", src.getPath());
        args.putString("FILE_TITLE", "song");
        args.putString("FILE_TIME", "00:00:03");
        trim.setArguments(args);
        trim.show(activity.getSupportFragmentManager(), trim.getTag());
        Wait.until(() -> trim.getDialog() != null && trim.getDialog().findViewById(R.id.layMainContent) != null
                && trim.getDialog().findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE, 20000);

        trim.onProgress(1000, 2000);           // the time sheet's OK: 00:01 .. 00:02
        trim.getDialog().findViewById(R.id.btnAddmusic).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Wait.until(() -> shadow.getResultIntent() != null, 20000);
        assertEquals(44444, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("TRIM_FILE_PATH");
        assertEquals(new File(out, "cut.mp3").getPath(), path);
        assertEquals(1, shadow.getResultIntent().getIntExtra("TRIM_FILE_DURATION", -1));
        double seconds = probeSeconds(new File(path));
        assertTrue("duration " + seconds, Math.abs(seconds - 1.0) < 0.15);
    }

    static double probeSeconds(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", f.getPath()).redirectErrorStream(true).start();
        String s = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(s);
    }
}
