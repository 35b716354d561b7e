/*
 * Robolectric test of the audio picker's recording flow. It opens ObAudioPickerMainActivity with
 * the extras from editorIntent, moves to pager page 2, opens the record dialog and starts
 * recording. Because no device records, it copies a sample mp3 to the path the shadowed
 * MediaRecorder writes to, advances the clock three seconds and stops; the play dialog's add
 * button then saves the recording. Assertions follow the file through its .mp3 conversion, the
 * tab's list and the RecordingDao row, then pick it through the trim dialog, whose add button sets
 * the activity result. find and Wait.until poll the fragment manager, because each dialog appears
 * only after posted work runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import android.os.Looper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import localserver.TestServer;
import testsupport.Wait;

/** Record on the Recording tab: the recording is converted to mp3, stored in REC.db, listed, and picking it returns 44444. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /** The picker as EditorFragment.openAudioPicker starts it. */
    static Intent editorIntent(Application app) {
        // appFolder is both the output directory and the parent of the music download directory.
        String appFolder = FileUtils2.getAppFolder(app);
        return new Intent(app, ObAudioPickerMainActivity.class)
                .putExtra("PARAM_SERVER_ENABLE", true)
                .putExtra("PARAM_SERVER_API_PATH", ApiConfig.catalogBySubCategoryIdUrl)
                .putExtra("PARAM_SERVER_AUDIO_LIST_API_PATH", ApiConfig.audioByCatalogIdUrl)
                .putExtra("PARAM_HEADER_TOKEN", "token")
                .putExtra("PARAM_REQUEST_JSON", "{\"sub_category_id\":" + app.getString(R.string.music_sub_cat_id) + "}")
                .putExtra("PARAM_DOWNLOAD_DIR_PATH", appFolder + "/music")
                .putExtra("PARAM_ENABLE_RECORDING", true)
                .putExtra("PARAM_ENABLE_TRIMMER", true)
                .putExtra("PARAM_IS_PURCHASE_AD_FREE", false)
                .putExtra("PARAM_OUTPUT_DIR_PATH", appFolder);
    }

    /**
     * Returns the first attached fragment of the given type, or null; Wait.until calls it again
     * and again until a dialog shows up.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * The waits below can take up to 5000+5000+5000+30000+5000+20000+20000 = 90000 ms, plus the
     * idles; 120000 ms bounds the whole test.
     */
    @Test(timeout = 120000)
    public void recordingIsStoredListedAndPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so its permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ObAudioPickerMainActivity activity = Robolectric.buildActivity(ObAudioPickerMainActivity.class,
                editorIntent(app)).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> find(fm, RecordAudioFragment.class) != null, 5000);
        RecordAudioFragment tab = find(fm, RecordAudioFragment.class);
        // createNewTTS on the recording tab opens RecordAudioDialog.
        tab.getView().findViewById(R.id.createNewTTS).performClick();
        Wait.until(() -> find(fm, RecordAudioDialog.class) != null, 5000);
        RecordAudioDialog rec = find(fm, RecordAudioDialog.class);

        rec.getDialog().findViewById(R.id.btnPlay).performClick();       // start
        // The microphone is the device's: what it would have written at the recorder's output.
        Field recorder = RecordAudioDialog.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        // The recorder is read by reflection only to get the output path of its shadow.
        File amr = new File(shadowOf((MediaRecorder) recorder.get(rec)).getOutputPath());
        // Files.copy throws FileAlreadyExistsException if something already exists at that path.
        Files.copy(new File("stubs/server-data/media/audio/happy_1.mp3").toPath(), amr.toPath());
        // Three seconds of clock pass between start and stop; the mp3 length is later asserted as
        // 3.0 s within 0.3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        rec.getDialog().findViewById(R.id.btnPlay).performClick();       // stop

        Wait.until(() -> find(fm, AudioPickerPlayDialog.class) != null, 5000);
        AudioPickerPlayDialog play = find(fm, AudioPickerPlayDialog.class);
        play.getDialog().findViewById(R.id.btnAddMusic).performClick();  // save recording

        // The expected mp3 is the recorder's path with ".amr" replaced by ".mp3"; replace changes
        // every occurrence in the path.
        File mp3 = new File(amr.getPath().replace(".amr", ".mp3"));
        RecyclerView list = tab.getView().findViewById(R.id.recylerTextToSpeech);
        // Up to 30000 ms for the conversion: the list must show one item and the play dialog must
        // have closed.
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && find(fm, AudioPickerPlayDialog.class) == null, 30000);
        List<AudioItem2> stored = new RecordingDao(app).getAllRecordings();
        assertEquals(1, stored.size());
        assertEquals(mp3.getPath(), stored.get(0).getData());
        assertEquals(mp3.getName(), stored.get(0).getTitle());
        assertTrue(Math.abs(AudioTrimTest.probeSeconds(mp3) - 3.0) < 0.3);

        // Pick the listed recording: the trim sheet opens on it and its whole length comes back.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // MediaInfo(3030, 0) gives a 3030 ms duration and no preparation delay; 3030 ms is shown
        // as "00:03", which is asserted below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3030, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the laid-out first card opens the trim dialog on that recording.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.until(() -> find(fm, AudioTrimDialogFragment.class) != null, 5000);
        AudioTrimDialogFragment trim = find(fm, AudioTrimDialogFragment.class);
        assertEquals("00:03", trim.getArguments().getString("FILE_TIME"));
        // The trim dialog is ready once its progress bar is no longer VISIBLE.
        Wait.until(() -> trim.getDialog() != null
                && trim.getDialog().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 20000);
        trim.getDialog().findViewById(R.id.btnAddmusic).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The add button finishes with a result; code 44444 and a TRIM_FILE_PATH about 3 s long
        // mean the whole recording came back.
        Wait.until(() -> shadow.getResultIntent() != null, 20000);
        assertEquals(44444, shadow.getResultCode());
        File picked = new File(shadow.getResultIntent().getStringExtra("TRIM_FILE_PATH"));
        assertTrue(Math.abs(AudioTrimTest.probeSeconds(picked) - 3.0) < 0.3);
    }
}
