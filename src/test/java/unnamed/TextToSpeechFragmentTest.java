/*
 * Covers the picker's text-to-speech tab in two tests that share openTtsTab. The first test plays
 * the engine's part through Robolectric's TextToSpeech shadow. It reports init success, takes the
 * file the app asked to synthesize and fills it with a two-second tone from an external ffmpeg
 * process. It then registers that duration and fires the utterance callbacks. The screen must
 * return an mp3 beside the wav with result 44444, which is handed back to the picker. The entry
 * must then be stored in TextToSpeechDao and listed when the tab is opened again. The second test
 * inserts an entry, swipes its row left with synthesized touch events and confirms deletion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;
import com.talrono.audiopicker.ui.activity.ObBaseAudioActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import localserver.TestServer;
import testsupport.Wait;

/** New text to speech from the picker's TTS tab: the text is stored in TTS.db, spoken to a file, converted to mp3 and returned; the entry is listed on the tab. */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    /**
     * Builds the picker with the editor intent and moves its pager to index 3. Idling the looper
     * for one second lets the pager create the tab's fragment before callers look it up with find.
     */
    static ObAudioPickerMainActivity openTtsTab(Application app) {
        ObAudioPickerMainActivity picker = Robolectric.buildActivity(ObAudioPickerMainActivity.class,
                RecordAudioFragmentTest.editorIntent(app)).setup().get();
        ((ViewPager) picker.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return picker;
    }

    @Test(timeout = 120000)
    public void ttsEntryIsStoredConvertedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device: an English voice, and the sticky connectivity broadcast a listener gets on registering.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        ObAudioPickerMainActivity picker = openTtsTab(app);
        FragmentManager fm = picker.getSupportFragmentManager();
        RecordAudioFragmentTest.find(fm, TextToSpeechFragment.class).getView()
                .findViewById(R.id.createNewTTS).performClick();
        // The intent is kept so the TTS screen's result can later be delivered back to the picker
        // with receiveResult.
        Intent started = shadowOf(picker).getNextStartedActivityForResult().intent;
        ObBaseAudioActivity ttsActivity = Robolectric.buildActivity(ObBaseAudioActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls back by itself, so the stored OnInitListener is invoked
        // directly.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);      // the engine is ready

        TextToSpeechFragment2 screen = RecordAudioFragmentTest.find(ttsActivity.getSupportFragmentManager(), TextToSpeechFragment2.class);
        String text = "Hello from the card maker";
        ((EditText) screen.getView().findViewById(R.id.edittxt)).setText(text);
        screen.getView().findViewById(R.id.btnAddSpeech).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This screen's dialog is cast to the appcompat AlertDialog, while the swipe test uses the
        // framework class; a mismatched cast fails right here.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "Yes": store the text, save speech
        shadowOf(Looper.getMainLooper()).idle();

        // The engine writes the speech and reports it done.
        File wav = shadowOf(tts).getLastSynthesizeToFile();
        // ffmpeg's lavfi sine source writes a 440 Hz tone lasting 2 seconds, overwriting the file
        // because of -y. The ffmpeg binary must be on the path of the machine running the tests.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", wav.getPath());
        // The shadow retriever decodes nothing, so the tone's 2 seconds are registered as "2000"
        // milliseconds for that path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(wav.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        shadowOf(tts).getUtteranceProgressListener().onStart(text);   // the app uses the text as utterance id
        shadowOf(tts).getUtteranceProgressListener().onDone(text);

        ShadowActivity ttsShadow = shadowOf(ttsActivity);
        Wait.until(() -> ttsShadow.getResultIntent() != null, 30000);
        assertEquals(44444, ttsShadow.getResultCode());
        File mp3 = new File(ttsShadow.getResultIntent().getStringExtra("TRIM_FILE_PATH"));
        // The mp3 path is the wav path with its extension swapped; for example, a path ending in
        // x.wav becomes one ending in x.mp3.
        assertEquals(wav.getPath().replace(".wav", ".mp3"), mp3.getPath());
        // The converted file is measured with AudioTrimTest.probeSeconds and must last 2.0 seconds
        // within 0.2.
        assertTrue(Math.abs(AudioTrimTest.probeSeconds(mp3) - 2.0) < 0.2);
        // Delivers the TTS screen's result to the picker as the system would. The picker must pass
        // the same path on in its own result.
        shadowOf(picker).receiveResult(started, 44444, ttsShadow.getResultIntent());
        assertEquals(44444, shadowOf(picker).getResultCode());
        assertEquals(mp3.getPath(), shadowOf(picker).getResultIntent().getStringExtra("TRIM_FILE_PATH"));

        // Stored in TTS.db, and listed on the tab the next time the picker opens.
        List<TextFileItem> stored = new TextToSpeechDao(app).getAllTextToSpeech();
        assertEquals(1, stored.size());
        assertEquals(text, stored.get(0).getData());
        // The stored title is the mp3 file name without its extension.
        assertEquals(mp3.getName().replace(".mp3", ""), stored.get(0).getTitle());
        // A newly built picker shows the entry, so the tab's list comes from the database rather
        // than from the earlier instance.
        ObAudioPickerMainActivity again = openTtsTab(app);
        RecyclerView list = RecordAudioFragmentTest.find(again.getSupportFragmentManager(), TextToSpeechFragment.class)
                .getView().findViewById(R.id.recylerTextToSpeech);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Swiping a stored entry off the TTS tab and answering "Yes" deletes it from TTS.db. */
    @Test(timeout = 120000)
    public void swipedEntryIsDeletedOnYes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TextFileItem item = new TextFileItem();
        item.setTitle("greeting");
        item.setData("Hello");
        // The entry is inserted before the picker is built, so it appears at list position 0.
        new TextToSpeechDao(app).insertTextToSpeech(item);

        ObAudioPickerMainActivity picker = openTtsTab(app);
        RecyclerView list = RecordAudioFragmentTest.find(picker.getSupportFragmentManager(), TextToSpeechFragment.class)
                .getView().findViewById(R.id.recylerTextToSpeech);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The gesture runs along the row's vertical centre, from 90% to 10% of the list width,
        // which is a right-to-left swipe.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] xs = {list.getWidth() * 0.9f, list.getWidth() * 0.8f, list.getWidth() * 0.5f, list.getWidth() * 0.1f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // All events share one down time and are 50 ms apart, so the list treats them as a
            // single gesture ending in ACTION_UP.
            MotionEvent e = MotionEvent.obtain(down, down + 50L * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling for two seconds lets the swipe settle and the confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After "Yes" the table must be empty, proving the only entry was deleted.
        assertEquals(0, new TextToSpeechDao(app).getAllTextToSpeech().size());
    }

    private static void run(String... cmd) throws Exception {
        // inheritIO sends ffmpeg's output to the test log, and waitFor blocks until it exits. Any
        // exit code other than 0 fails the test.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
