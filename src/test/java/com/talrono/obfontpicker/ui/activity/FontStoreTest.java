package com.talrono.obfontpicker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.TestServer;
import testsupport.Wait;
import unnamed.FontConfigManager;
import unnamed.FontDownloadFragment;
import unnamed.FontSelectListener;
import unnamed.ObFontFreeFragment;

/**
 * Job 15: the "Free" tab lists the server's font catalogs, a free one is downloaded, and picking it
 * in the "Downloaded" tab returns its font file. The session listener is what the text panel's
 * FontFragment sets before it opens the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class FontStoreTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void downloadsAFreeCatalogAndReturnsItsFont() {
        FontConfigManager.getInstance().setSessionListener(new FontSelectListener() {
            public void onSelect(String token) { }
            public void onLoginRequired() { }
        }).setDownloading(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ObFontMainActivity store = Robolectric.buildActivity(ObFontMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObFontMainActivity.class)).setup().get();
        ViewPager pager = store.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        Wait.until(() -> find(store, ObFontFreeFragment.class) != null
                && find(store, ObFontFreeFragment.class).getView() != null, 5000);
        RecyclerView catalogs = find(store, ObFontFreeFragment.class).getView().findViewById(R.id.listAllFont);
        Wait.until(() -> catalogs.getAdapter() != null && catalogs.getAdapter().getItemCount() > 0
                && catalogs.findViewHolderForAdapterPosition(0) != null, 10000);

        int free = -1;
        for (int i = 0; i < catalogs.getAdapter().getItemCount() && free < 0; i++) {
            View row = catalogs.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.freeLabel).getVisibility() == View.VISIBLE) {
                free = i;
            }
        }
        catalogs.findViewHolderForAdapterPosition(free).itemView.performClick();
        File fontsDir = new File(store.getFilesDir(), "fonts");
        Wait.until(() -> {
            File[] dirs = fontsDir.listFiles();
            return dirs != null && dirs.length > 0 && dirs[0].list().length > 0
                    && unnamed.FontSessionManager.getInstance().getFontListJson().contains(dirs[0].getPath());
        }, 20000);

        pager.setCurrentItem(0);
        RecyclerView downloaded = find(store, FontDownloadFragment.class).getView().findViewById(R.id.listDownloadFont);
        Wait.until(() -> downloaded.getAdapter().getItemCount() > 1
                && downloaded.findViewHolderForAdapterPosition(0) != null, 10000);
        downloaded.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(store.isFinishing());
        assertEquals(31122018, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        String path = result.getStringExtra("FONT_PATH").replace("file://", "");
        assertTrue(path.endsWith(".ttf") && new File(path).length() > 0);
        int familyId = result.getIntExtra("FONT_FAMILY_ID", -1);
        assertTrue(path.startsWith(new File(fontsDir, String.valueOf(familyId)).getPath() + "/"));
    }

    private static <T extends Fragment> T find(ObFontMainActivity store, Class<T> type) {
        for (Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
