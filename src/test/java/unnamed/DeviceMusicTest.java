/*
 * Tests the audio picker's My music tab against a media store served by DeviceMedia, a content
 * provider over an in-memory SQLite table registered under the authority "media". The first test
 * stores a copied mp3 plus a second row with another mime type, waits until the list shows exactly
 * one entry, and clicks it to open the trim sheet. It then adds the whole track and checks the
 * result's folder, size and duration. The second test hands the fragment a chosen file the way the
 * gallery picker does and checks that destroying the picker leaves that file on disk. Both reuse
 * RecordAudioFragmentTest's editorIntent and find helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.kbeanie.multipicker.api.entity.ChosenAudio;
import com.talrono.audiopicker.ui.activity.ObAudioPickerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import testsupport.Wait;

/** Job 23, device music: "My music" lists the device's mp3s from MediaStore; picking one returns it (44444). */
@RunWith(RobolectricTestRunner.class)
public class DeviceMusicTest {

    @Test(timeout = 120000)
    public void deviceTrackIsListedAndPicked() throws Exception {
        // Read and write storage permissions are granted on the application before the picker
        // starts, so its storage checks pass without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store holds one mp3 (and a voice note the list leaves out).
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // The mp3 is placed under Robolectric's external storage directory, so the path stored in
        // the _data column names a real file.
        music.mkdirs();
        File song = new File(music, "evening.mp3");
        Files.copy(new File("stubs/server-data/media/audio/happy_2.mp3").toPath(), song.toPath());
        DeviceMedia media = Robolectric.setupContentProvider(DeviceMedia.class, "media");
        media.add("Evening", song, "audio/mpeg");
        // The same file stored again as audio/amr must be left out by the app's own selection,
        // which is why the list is expected to hold exactly one item.
        media.add("Voice note", song, "audio/amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3030, 0));

        // The app folder is read before the picker runs. The result file must lie directly in it.
        String appFolder = FileUtils2.getAppFolder(RuntimeEnvironment.getApplication());
        ObAudioPickerMainActivity picker = Robolectric.buildActivity(ObAudioPickerMainActivity.class,
                RecordAudioFragmentTest.editorIntent(RuntimeEnvironment.getApplication())).setup().get();
        MyMusicAudioFragment myMusic = RecordAudioFragmentTest.find(picker.getSupportFragmentManager(), MyMusicAudioFragment.class);
        RecyclerView list = myMusic.getView().findViewById(R.id.RecyclerMyMusic);
        // Waits for exactly one item and a bound holder at position 0. A count of 2 would mean the
        // amr row was not filtered out.
        Wait.until(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null, 10000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Single select: the trim sheet opens on the file; the whole track is added.
        Wait.until(() -> RecordAudioFragmentTest.find(picker.getSupportFragmentManager(), AudioTrimDialogFragment.class) != null, 5000);
        AudioTrimDialogFragment trim = RecordAudioFragmentTest.find(picker.getSupportFragmentManager(), AudioTrimDialogFragment.class);
        // The sheet has loaded once its content layout exists and the progress bar is hidden.
        // Pressing add earlier would act on a track that is not ready.
        Wait.until(() -> trim.getDialog() != null && trim.getDialog().findViewById(R.id.layMainContent) != null
                && trim.getDialog().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 20000);
        trim.getDialog().findViewById(R.id.btnAddmusic).performClick();

        ShadowActivity shadow = shadowOf(picker);
        Wait.until(() -> shadow.getResultIntent() != null, 20000);
        assertEquals(44444, shadow.getResultCode());
        File result = new File(shadow.getResultIntent().getStringExtra("TRIM_FILE_PATH"));
        // The added track is written straight into the app folder, not into a subfolder.
        assertEquals(appFolder, result.getParent());
        // A non-empty file shows that data was actually written, not just a path returned.
        assertTrue(result.length() > 0);
        // 3 is the 3030 ms track in whole seconds: nothing was cut off.
        assertEquals(3, shadow.getResultIntent().getIntExtra("TRIM_FILE_DURATION", -1));
    }

    /** A track picked from another app is the user's own file: closing the picker leaves it in place. */
    @Test(timeout = 120000)
    public void trackPickedFromOtherAppIsKeptWhenPickerCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A temp directory outside the app folder, like a file another app owns.
        File song = new File(Files.createTempDirectory("picked").toFile(), "morning.mp3");
        Files.copy(new File("stubs/server-data/media/audio/happy_2.mp3").toPath(), song.toPath());
        // An empty media store is registered, so the My music tab's query has a provider to answer
        // it.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3030, 0));

        ActivityController<ObAudioPickerMainActivity> controller = Robolectric.buildActivity(ObAudioPickerMainActivity.class,
                RecordAudioFragmentTest.editorIntent(RuntimeEnvironment.getApplication())).setup();
        MyMusicAudioFragment myMusic = RecordAudioFragmentTest.find(controller.get().getSupportFragmentManager(), MyMusicAudioFragment.class);
        ChosenAudio picked = new ChosenAudio();
        picked.setOriginalPath(song.getPath());
        picked.setDisplayName("morning.mp3");
        picked.setDuration(3030);
        // onAudiosChosen is called directly with a ChosenAudio, the object the multipicker library
        // delivers, instead of going through another app.
        myMusic.onAudiosChosen(Collections.singletonList(picked));

        // Running pause, stop and destroy in order lets the picker carry out whatever it does on
        // exit. The picked file must survive it.
        controller.pause().stop().destroy();
        assertTrue(song.exists());
    }

    /** The device's media store: an audio table the app queries with its own selection and order. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * The database behind the provider, opened in onCreate and kept for the life of this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database, so each registration of the provider
            // starts with an empty audio table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                    + " duration INTEGER, mime_type TEXT, _data TEXT)");
            return true;
        }

        /**
         * Inserts one audio row. Every row gets the artist "Me" and a 3030 ms duration, and
         * title_key is the title in lower case.
         */
        void add(String title, File file, String mimeType) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, title);
            v.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
            v.put(MediaStore.Audio.Media.ARTIST, "Me");
            v.put(MediaStore.Audio.Media.DURATION, 3030);
            v.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
            v.put(MediaStore.Audio.Media.DATA, file.getPath());
            db.insert("audio", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Passes the app's projection, selection, arguments and sort order straight to SQLite,
            // so the app's own WHERE clause, e.g. on mime_type, decides which rows come back. The
            // uri is not looked at.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // No content type is needed by these tests. insert, delete and update below likewise
            // change nothing and return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
