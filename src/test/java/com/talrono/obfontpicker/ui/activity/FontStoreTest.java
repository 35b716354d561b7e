/*
 * Drives the font store activity end to end against the local test server under Robolectric. Each
 * test first calls openStore, which fills the FontConfigManager singleton and grants storage
 * permissions before building the activity. The tests then switch ViewPager pages, find the page's
 * fragment through the activity's fragment manager, and poll with Wait.until while downloads and
 * server calls run in the background. The download tests and the custom-import test end by tapping
 * the first family in the Downloaded tab and checking the result intent. The sync test seeds files
 * and the FontSessionManager list directly and never opens the activity.
 */
package com.talrono.obfontpicker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import localserver.TestServer;
import testsupport.Wait;
import unnamed.CustomFontFragment;
import unnamed.FontConfigManager;
import unnamed.FontDownloadFragment;
import unnamed.FontSelectListener;
import unnamed.FontSessionManager;
import unnamed.ObFontFreeFragment;

/**
 * Job 15: the "Free" tab lists the server's font catalogs, a free one is downloaded, and picking it
 * in the "Downloaded" tab returns its font file. The session listener and the house ad are what the text panel's
 * FontFragment sets before it opens the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class FontStoreTest {

    @BeforeClass
    public static void server() throws Exception {
        // Every test needs the catalog, ad and sync endpoints up before the store or the sync
        // makes its first request.
        TestServer.ensureStarted();
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setup() runs onCreate through onResume at once, so the configuration and permissions must be
     * in place before the activity is built.
     */
    private static ObFontMainActivity openStore() {
        FontConfigManager.getInstance().setSessionListener(new FontSelectListener() {
            public void onSessionTokenChanged(String token) { }
            public void onLoginRequired() { }
        }).setFontCacheEnabled(false).setDownloading(true)
                .setAdvertiseJson("{\"ads_id\":1,\"name\":\"Poster Maker\",\"app_description\":\"Poster Maker, a house app.\"}");
        // Granting on the application's shadow makes the permission checks pass during setup
        // without a system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ObFontMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObFontMainActivity.class)).setup().get();
    }

    @Test
    public void downloadsAFreeCatalogAndReturnsItsFont() {
        ObFontMainActivity store = openStore();
        ViewPager pager = store.findViewById(R.id.viewPager);
        // Page 1 hosts ObFontFreeFragment, and the pager may create it only after the page is
        // selected, so the next line polls until the fragment and its view exist.
        pager.setCurrentItem(1);
        Wait.until(() -> find(store, ObFontFreeFragment.class) != null
                && find(store, ObFontFreeFragment.class).getView() != null, 5000);
        RecyclerView catalogs = find(store, ObFontFreeFragment.class).getView().findViewById(R.id.listAllFont);
        // A bound holder at position 0 shows the list has been laid out, so the rows' free labels
        // can be read.
        Wait.until(() -> catalogs.getAdapter() != null && catalogs.getAdapter().getItemCount() > 0
                && catalogs.findViewHolderForAdapterPosition(0) != null, 10000);

        // Scans for the first row whose free label is visible; the loop stops as soon as free is
        // set, so free stays -1 only if no row shows the label.
        int free = -1;
        for (int i = 0; i < catalogs.getAdapter().getItemCount() && free < 0; i++) {
            View row = catalogs.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.freeLabel).getVisibility() == View.VISIBLE) {
                free = i;
            }
        }
        catalogs.findViewHolderForAdapterPosition(free).itemView.performClick();
        // The wait requires both a non-empty family folder under files/fonts and that folder's
        // path in the session list, so the download and its record are both finished before the
        // test moves on.
        File fontsDir = new File(store.getFilesDir(), "fonts");
        Wait.until(() -> {
            File[] dirs = fontsDir.listFiles();
            return dirs != null && dirs.length > 0 && dirs[0].list().length > 0
                    && unnamed.FontSessionManager.getInstance().getFontListJson().contains(dirs[0].getPath());
        }, 20000);

        // the download dialog showed the house ad (AdManager.populateLargeAd)
        TextView adName = ShadowDialog.getShownDialogs().get(0).findViewById(R.id.ad_text_headline);
        // getShownDialogs() lists the dialogs shown during this test in order, so index 0 is the
        // first one, the download dialog.
        assertEquals("Poster Maker", adName.getText().toString());

        // Page 0 holds FontDownloadFragment; its first row is tapped once the list has more than
        // one item.
        pager.setCurrentItem(0);
        RecyclerView downloaded = find(store, FontDownloadFragment.class).getView().findViewById(R.id.listDownloadFont);
        Wait.until(() -> downloaded.getAdapter().getItemCount() > 1
                && downloaded.findViewHolderForAdapterPosition(0) != null, 10000);
        downloaded.findViewHolderForAdapterPosition(0).itemView.performClick();

        // A family tap finishes the store with the custom code 31122018 rather than RESULT_OK.
        assertTrue(store.isFinishing());
        assertEquals(31122018, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        String path = result.getStringExtra("FONT_PATH").replace("file://", "");
        assertTrue(path.endsWith(".ttf") && new File(path).length() > 0);
        int familyId = result.getIntExtra("FONT_FAMILY_ID", -1);
        // Ties the returned id to the folder the download created: for FONT_FAMILY_ID 601 the path
        // must begin with files/fonts/601/.
        assertTrue(path.startsWith(new File(fontsDir, String.valueOf(familyId)).getPath() + "/"));
    }

    /** With no family stored yet (e.g. all were deleted), a downloaded free catalog is still saved to the session list. */
    @Test
    public void downloadIsSavedWhenTheStoredListIsEmpty() {
        // An empty result array is stored before the store opens, so the download below is the
        // list's first entry.
        FontSessionManager.getInstance().setFontListJson("{\"data\":{\"result\":[]}}");
        ObFontMainActivity store = openStore();
        ((ViewPager) store.findViewById(R.id.viewPager)).setCurrentItem(1);
        Wait.until(() -> find(store, ObFontFreeFragment.class) != null
                && find(store, ObFontFreeFragment.class).getView() != null, 5000);
        RecyclerView catalogs = find(store, ObFontFreeFragment.class).getView().findViewById(R.id.listAllFont);
        Wait.until(() -> catalogs.getAdapter() != null && catalogs.getAdapter().getItemCount() > 0
                && catalogs.findViewHolderForAdapterPosition(0) != null, 10000);
        // Unlike the first test, this scan has no bound and relies on a bound row with a visible
        // free label existing.
        int free = 0;
        while (catalogs.findViewHolderForAdapterPosition(free).itemView.findViewById(R.id.freeLabel).getVisibility() != View.VISIBLE) {
            free++;
        }
        catalogs.findViewHolderForAdapterPosition(free).itemView.performClick();
        File fontsDir = new File(store.getFilesDir(), "fonts");
        // Same completion check as the first test: a non-empty family folder whose path appears in
        // the session list.
        Wait.until(() -> {
            File[] dirs = fontsDir.listFiles();
            return dirs != null && dirs.length > 0 && dirs[0].list().length > 0
                    && FontSessionManager.getInstance().getFontListJson().contains(dirs[0].getPath());
        }, 20000);
    }

    /** The Custom tab: a .ttf chosen with the file picker is copied into the custom folder and listed as a family. */
    @Test
    public void importsACustomFont() throws Exception {
        ObFontMainActivity store = openStore();
        ViewPager pager = store.findViewById(R.id.viewPager);
        // Page 3 hosts CustomFontFragment.
        pager.setCurrentItem(3);
        Wait.until(() -> find(store, CustomFontFragment.class) != null
                && find(store, CustomFontFragment.class).getView() != null, 5000);
        find(store, CustomFontFragment.class).getView().findViewById(R.id.btnAddCustomFont).performClick();
        // Confirming the alert leads on to the file chooser; idling the main looper runs the
        // posted work so the started activity can be read next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(store).getNextStartedActivityForResult();

        // A real TrueType file is copied under the name MyHand.ttf, and its file URI is delivered
        // as the chooser's result.
        File chosen = tmp.newFile("MyHand.ttf");
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSerif-Italic.ttf"), chosen.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The imported font is expected in files/fonts/22071995; equal lengths mean the copy has
        // finished, and the session check means the family has been recorded.
        File imported = new File(store.getFilesDir(), "fonts/22071995/MyHand.ttf");
        Wait.until(() -> imported.length() == chosen.length()
                && FontSessionManager.getInstance().getFontListJson().contains("22071995"), 10000);

        pager.setCurrentItem(0);
        RecyclerView downloaded = find(store, FontDownloadFragment.class).getView().findViewById(R.id.listDownloadFont);
        Wait.until(() -> downloaded.getAdapter().getItemCount() > 1
                && downloaded.findViewHolderForAdapterPosition(0) != null, 10000);
        downloaded.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(31122018, shadowOf(store).getResultCode());
        // The custom family comes back under the same id as its folder.
        assertEquals(22071995, shadowOf(store).getResultIntent().getIntExtra("FONT_FAMILY_ID", -1));
        String path = shadowOf(store).getResultIntent().getStringExtra("FONT_PATH").replace("file://", "");
        assertTrue(path.endsWith("MyHand.ttf") && new File(path).length() == chosen.length());
    }

    /** The start-up sync: the server's corrupted-font list (catalog 699) removes that catalog's downloaded file. */
    @Test
    public void corruptedFontSyncRemovesItsFile() throws Exception {
        // Both seeded files are copies of the same stub font, so only their catalog folders, 699
        // and 601, tell them apart.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File broken = new File(files, "fonts/699/BrokenScript-Regular.ttf");
        File kept = new File(files, "fonts/601/DejaVuSansMono-Bold.ttf");
        for (File f : new File[]{broken, kept}) {
            f.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/server-data/media/fonts/DejaVuSansMono-Bold.ttf"), f.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // the session list as the Free tab leaves it after downloading both catalogs
        FontSessionManager.getInstance().setFontListJson("{\"data\":{\"result\":["
                + family(699, 6991, broken) + "," + family(601, 6011, kept) + "]}}");

        // a token kept from an earlier run: the server answers 401 with a fresh one and the sync retries
        FontConfigManager.getInstance().setApiToken("token-of-an-earlier-run").refreshFontCatalog();
        // refreshFontCatalog returns before the sync finishes, so the test polls for the deletion
        // and then checks that catalog 601 kept its file and its session entry.
        Wait.until(() -> !broken.exists(), 10000);
        assertTrue(kept.exists());
        assertFalse(FontSessionManager.getInstance().getFontListJson().contains("\"catalog_id\":699"));
        assertTrue(FontSessionManager.getInstance().getFontListJson().contains("\"catalog_id\":601"));
    }

    private static String family(int catalogId, int fontId, File file) {
        return "{\"catalog_id\":" + catalogId + ",\"name\":\"c" + catalogId + "\",\"is_free\":1,\"is_offline\":0,"
                + "\"font_list\":[{\"font_id\":" + fontId + ",\"catalog_id\":" + catalogId + ",\"font_file\":\""
                + file.getName() + "\",\"font_url\":\"file://" + file.getPath() + "\"}]}";
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or null if
     * the pager has not created it yet; the callers poll until it is non-null.
     */
    private static <T extends Fragment> T find(ObFontMainActivity store, Class<T> type) {
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
