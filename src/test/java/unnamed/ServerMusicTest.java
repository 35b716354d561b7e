/*
 * Runs the audio picker's server-music path against the local TestServer. The My Music tab's
 * button starts a category screen, and a category starts a track list. The first track's download
 * button must then put one row into AudioDao, pointing at a non-empty file. The test closes both
 * screens, pauses and resumes the picker, taps the downloaded row and confirms in the trim dialog.
 * The picker must then finish with result code 44444 and a whole-length file. startNext turns each
 * for-result intent into a built ObBaseAudioActivity. Each step that depends on the server is
 * polled with Wait.until under a timeout rather than asserted at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;
import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import localserver.TestServer;
import testsupport.Wait;

/**
 * Job 23, server music: "download more" lists the server's music categories, a category's tracks,
 * one is downloaded into audio.db, listed under My downloads, and picking it returns it (44444).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMusicTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test(timeout = 180000)
    public void serverTrackIsDownloadedListedAndPicked() throws Exception {
        // Permissions are granted before the picker is built, so its storage checks pass on the
        // first run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's storage: 1 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // The start-up guest login gives the session token the editor passes on.
        Wait.until(() -> !SessionManager.getInstance().getSessionToken().isEmpty(), 20000);

        // The controller is kept rather than only its activity, so that pause() and resume() can
        // be driven later.
        ActivityController<ObAudioPickerMainActivity> picker =
                Robolectric.buildActivity(ObAudioPickerMainActivity.class, RecordAudioFragmentTest.editorIntent(RuntimeEnvironment.getApplication())
                        .putExtra("PARAM_HEADER_TOKEN", SessionManager.getInstance().getSessionToken())).setup();
        MyMusicFragment myMusic = RecordAudioFragmentTest.find(picker.get().getSupportFragmentManager(), MyMusicFragment.class);
        // This click is what starts the category screen that startNext reads next.
        myMusic.getView().findViewById(R.id.PickMusicOtherApp).performClick();

        // Download more: the music categories of the server.
        ObBaseAudioActivity categories = startNext(picker.get());
        RecyclerView catList = categories.findViewById(R.id.recyclerMusicCategory);
        // Checks both a non-zero count and a bound view holder, because the adapter can report
        // items before row 0 has been laid out.
        Wait.until(() -> catList.getAdapter().getItemCount() > 0 && catList.findViewHolderForAdapterPosition(0) != null, 20000);
        catList.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The category's tracks; the first one is downloaded.
        ObBaseAudioActivity tracks = startNext(categories);
        RecyclerView trackList = tracks.findViewById(R.id.recyclerCategoryMusicList);
        Wait.until(() -> trackList.getAdapter().getItemCount() > 0 && trackList.findViewHolderForAdapterPosition(0) != null, 20000);
        // The download is started by the button inside the row, not by a click on the row itself.
        trackList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDownloadMusic).performClick();
        AudioDao dao = new AudioDao(picker.get());
        // Passes only when exactly one audio row exists, so a duplicate download would keep
        // waiting until the timeout.
        Wait.until(() -> dao.getAllAudio().size() == 1, 30000);
        AudioItem stored = dao.getAllAudio().get(0);
        assertTrue(new File(stored.getData()).length() > 0);
        // The shadow player has no decoder, so the downloaded path is registered with a 3030 ms
        // duration. That length reaches the result below as TRIM_FILE_DURATION 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored.getData()), new ShadowMediaPlayer.MediaInfo(3030, 0));

        // Back in My downloads the track is listed; picking it opens the trim sheet, added whole.
        tracks.finish();
        categories.finish();
        // Relies on the pause and resume cycle to make My Music reload its list from AudioDao.
        picker.pause().resume();
        RecyclerView downloads = myMusic.getView().findViewById(R.id.RecyclerMyMusic);
        Wait.until(() -> downloads.getAdapter().getItemCount() == 1 && downloads.findViewHolderForAdapterPosition(0) != null, 10000);
        downloads.findViewHolderForAdapterPosition(0).itemView.performClick();
        Wait.until(() -> RecordAudioFragmentTest.find(picker.get().getSupportFragmentManager(), AudioTrimDialogFragment.class) != null, 5000);
        AudioTrimDialogFragment trim = RecordAudioFragmentTest.find(picker.get().getSupportFragmentManager(), AudioTrimDialogFragment.class);
        // Add is pressed only once the dialog content exists and its progress bar is no longer
        // visible, that is, once the clip has finished loading.
        Wait.until(() -> trim.getDialog() != null && trim.getDialog().findViewById(R.id.layMainContent) != null
                && trim.getDialog().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 20000);
        trim.getDialog().findViewById(R.id.btnAddmusic).performClick();

        ShadowActivity shadow = shadowOf(picker.get());
        Wait.until(() -> shadow.getResultIntent() != null, 20000);
        // The picker reports the same code, 44444, that startNext expects as the request code of
        // each screen it opens.
        assertEquals(44444, shadow.getResultCode());
        File result = new File(shadow.getResultIntent().getStringExtra("TRIM_FILE_PATH"));
        assertTrue(result.length() > 0);
        assertEquals(3, shadow.getResultIntent().getIntExtra("TRIM_FILE_DURATION", -1));
    }

    /** The screen the activity started for result, built as the system would. */
    private static ObBaseAudioActivity startNext(Activity from) {
        // Takes the next for-result start the shadow recorded. Checking the request code and
        // target class before building means a wrong screen fails here, not at a later
        // findViewById.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(44444, next.requestCode);
        assertEquals(ObBaseAudioActivity.class.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(ObBaseAudioActivity.class, next.intent).setup().get();
    }
}
