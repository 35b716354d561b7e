/*
 * Drives the audio picker's trim sheet under Robolectric on a copied mp3 and checks what the
 * activity hands back. Each test copies the sample track into a new temp directory, gives
 * ShadowMediaPlayer the track's length so the sheet can load, opens the sheet with openTrim,
 * presses add, then polls the main looper with Wait until a result intent is set. The first test
 * also goes through the time sheet with times and measures the written file with probeSeconds. The
 * second checks that a cut made without an output name gets its own path and leaves the source
 * unchanged. probeSeconds needs ffprobe on the PATH of the machine running the tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.digitalvideobusinesscardmakes.R;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import testsupport.Wait;

/** Trim a real mp3 in the picker's trim sheet: the cut file has the chosen length and comes back as 44444. */
@RunWith(RobolectricTestRunner.class)
public class AudioTrimTest {

    /**
     * The two-minute JUnit timeout covers the whole run, which includes Wait loops of up to 20 s
     * each and an external ffprobe process.
     */
    @Test(timeout = 120000)
    public void trimGivesFileOfChosenLengthAndReturnsResult() throws Exception {
        // A new temp directory per test keeps this run's files apart from other runs. It is also
        // passed as the output directory, so cut.mp3 is written next to song.mp3.
        File out = Files.createTempDirectory("trim").toFile();
        File src = new File(out, "song.mp3");
        // The relative path resolves against the test process's working directory, so the tests
        // must run from the directory that holds stubs/. Files.copy throws if the target exists,
        // which a new directory rules out.
        Files.copy(new File("stubs/server-data/media/audio/happy_1.mp3").toPath(), src.toPath());

        // The speaker is the device's: the shadow player is told the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3030, 0));

        // The output name "cut" together with the MP3 export type gives the expected result path
        // out/cut.mp3 checked below. The extras are keyed by their literal string names.
        Intent intent = new Intent()
                .putExtra("PARAM_OUTPUT_DIR_PATH", out.getPath())
                .putExtra("PARAM_OUTPUT_FILE_NAME", "cut")
                .putExtra("PARAM_EXPORT_TYPE", ObAudioPickerMainActivity.ExportType.MP3);
        // setup() takes the picker through create, start and resume, so its fragment manager can
        // show the trim dialog.
        ObAudioPickerMainActivity activity = Robolectric.buildActivity(ObAudioPickerMainActivity.class, intent).setup().get();
        AudioTrimDialogFragment trim = openTrim(activity, src);

        // The time sheet opens on the whole track, refuses a start after the end, then takes 00:01 .. 00:02.
        trim.getDialog().findViewById(R.id.AdjustmentEndStart).performClick();
        // The time sheet is added after the click is processed, not during performClick, so the
        // test polls the fragment manager for it instead of looking it up at once.
        Wait.until(() -> RecordAudioFragmentTest.find(activity.getSupportFragmentManager(), BottomEditTimeFragment.class) != null, 5000);
        BottomEditTimeFragment sheet = RecordAudioFragmentTest.find(activity.getSupportFragmentManager(), BottomEditTimeFragment.class);
        // The end field reads 03 because the shadow player reported 3030 ms, shown in whole
        // seconds.
        assertEquals("03", ((TextView) sheet.getDialog().findViewById(R.id.editEndSecond)).getText().toString());
        // A start of 2 s after an end of 1 s is refused: a toast appears, which the next line
        // reads through ShadowToast, and the sheet stays open.
        times(sheet, "02", "01");
        assertEquals(activity.getString(R.string.obaudiopicker_err_time_enter), ShadowToast.getTextOfLatestToast());
        // The valid range 1 s to 2 s is accepted and the sheet is dismissed. times idles the
        // looper, so isAdded() is already false on the next line.
        times(sheet, "01", "02");
        assertFalse(sheet.isAdded());
        // Add starts the cut. Its result arrives on the main thread later, hence the Wait below.
        trim.getDialog().findViewById(R.id.btnAddmusic).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Wait.until(() -> shadow.getResultIntent() != null, 20000);
        // 44444 is the result code the picker sets for a finished cut. The same intent carries the
        // file path and the duration in seconds.
        assertEquals(44444, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("TRIM_FILE_PATH");
        assertEquals(new File(out, "cut.mp3").getPath(), path);
        // 1 is the chosen range 00:01 to 00:02, counted in whole seconds.
        assertEquals(1, shadow.getResultIntent().getIntExtra("TRIM_FILE_DURATION", -1));
        // The intent's duration is not enough on its own, so the written file is measured with
        // ffprobe.
        double seconds = probeSeconds(new File(path));
        // The 0.15 s tolerance accepts anything from 0.85 to 1.15 s, but not a file of the whole 3
        // s track.
        assertTrue("duration " + seconds, Math.abs(seconds - 1.0) < 0.15);
    }

    /** As the editor opens the picker (no output file name): the cut gets its own .mp3 file and the source track is kept. */
    @Test(timeout = 120000)
    public void trimWithoutOutputNameKeepsSourceFile() throws Exception {
        File out = Files.createTempDirectory("trim").toFile();
        File src = new File(out, "song.mp3");
        Files.copy(new File("stubs/server-data/media/audio/happy_1.mp3").toPath(), src.toPath());
        // The source size is taken before the picker runs, so any later write to song.mp3 shows in
        // the final comparison.
        long srcLength = src.length();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3030, 0));

        // Only the output directory is given, with no file name and no export type, which is how
        // the editor starts the picker.
        Intent intent = new Intent().putExtra("PARAM_OUTPUT_DIR_PATH", out.getPath());
        ObAudioPickerMainActivity activity = Robolectric.buildActivity(ObAudioPickerMainActivity.class, intent).setup().get();
        AudioTrimDialogFragment trim = openTrim(activity, src);
        // Add is pressed without touching the times, so the cut covers the range the sheet opened
        // on, the whole track.
        trim.getDialog().findViewById(R.id.btnAddmusic).performClick();

        ShadowActivity shadow = shadowOf(activity);
        Wait.until(() -> shadow.getResultIntent() != null, 20000);
        String path = shadow.getResultIntent().getStringExtra("TRIM_FILE_PATH");
        // The returned path must be a .mp3 other than the source path. The path is also the
        // assertion message, so a failure prints it.
        assertTrue(path, path.endsWith(".mp3") && !path.equals(src.getPath()));
        // File.length returns 0 for a missing file, so this fails if the source was overwritten,
        // truncated or deleted.
        assertEquals(srcLength, src.length());
    }

    /** Opens the trim sheet on the track as MyMusicAudioFragment does for a device track when the trimmer is on, and waits until it has loaded. */
    private static AudioTrimDialogFragment openTrim(ObAudioPickerMainActivity activity, File src) {
        // The arguments match what the music list passes: a plain file path in FILE_URI, a title,
        // and the length as an hh:mm:ss string.
        AudioTrimDialogFragment trim = new AudioTrimDialogFragment();
        Bundle args = new Bundle();
        args.putString("FILE_URI", src.getPath());
        args.putString("FILE_TITLE", "song");
        args.putString("FILE_TIME", "00:00:03");
        trim.setArguments(args);
        // getTag() is still null before the fragment is added, so the dialog is shown without a
        // tag. The caller keeps the instance directly.
        trim.show(activity.getSupportFragmentManager(), trim.getTag());
        // The sheet has loaded once the dialog and its content layout exist and the progress bar
        // is no longer visible. Checking only getDialog() would return before the track is ready.
        Wait.until(() -> trim.getDialog() != null && trim.getDialog().findViewById(R.id.layMainContent) != null
                && trim.getDialog().findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE, 20000);
        return trim;
    }

    /** Types the start and end seconds into the time sheet and presses OK. */
    private static void times(BottomEditTimeFragment sheet, String startSecond, String endSecond) {
        ((TextView) sheet.getDialog().findViewById(R.id.editStartSecond)).setText(startSecond);
        ((TextView) sheet.getDialog().findViewById(R.id.editEndSecond)).setText(endSecond);
        // OK is pressed after both fields are set, so the sheet validates the pair, not a
        // half-typed range.
        sheet.getDialog().findViewById(R.id.btnOk).performClick();
        // Idling the main looper after the click lets the work it posted run before the caller
        // asserts on the toast or on isAdded().
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Asks ffprobe for the container duration as a bare number in seconds; csv=p=0 leaves out the
     * key name. stderr is merged into stdout, so an ffprobe error message reaches parseDouble and
     * makes it throw instead of yielding a number.
     */
    static double probeSeconds(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", f.getPath()).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the process cannot stall on a full pipe
        // while the test waits for it.
        String s = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(s);
    }
}
