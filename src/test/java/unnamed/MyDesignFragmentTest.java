/*
 * Robolectric tests that drive the main screen's saved-designs tab end to end. Each test first
 * clears the re-edit table through the content provider, writes a preview file, inserts one design
 * row through ReEditDao and selects the tab so its list shows that row. openSheet then lays out
 * the list and taps a card's menu button to open its options sheet, whose buttons the tests click.
 * The main looper is idled after each tap so posted work and dialogs exist before the assertions
 * run. Results are checked both in the DAO rows and in the adapter count, and sharing is checked
 * through the stream URI and the bytes the content resolver returns for it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.core.database.providers.BusinessCardContentProvider;
import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ui.activity.NEWBusinessCardMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 26: main screen › MY DESIGNS lists tbl_re_edit; a card's options sheet duplicates a design
 * (a new row) and deletes one after ConfirmDialog4 (its row gone), and shares one through the
 * app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDesignFragmentTest {

    @Test
    public void duplicateAndDeleteFromTheOptionsSheet() throws Exception {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        // firstId is the original row's id; at the end it proves that the row left after the
        // delete is the copy.
        int firstId = storeDesignAndShowTab(main, new File(main.getFilesDir(), "my_design.png"));
        ReEditDao dao = new ReEditDao(main);
        RecyclerView list = designList(main);
        // A single card here shows that the cleanup in storeDesignAndShowTab removed rows left by
        // earlier tests.
        assertEquals(1, list.getAdapter().getItemCount());

        openSheet(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDuplicate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking the DAO and the adapter separately shows that the row was inserted and also
        // that the list refreshed.
        assertEquals(2, dao.getReEdits().size());
        assertEquals(2, list.getAdapter().getItemCount());

        // the second card is the original: deleting it leaves the copy
        openSheet(list, 1);
        // Delete removes nothing yet: after idling, it must have opened a confirmation alert
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Only the positive button deletes; after idling, one row must remain and it must not
        // carry firstId.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<TemplateJson> left = dao.getReEdits();
        assertEquals(1, left.size());
        assertNotEquals(firstId, (int) left.get(0).getReEdit_Id());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void shareFromTheOptionsSheetSendsTheSavedDesign() throws Exception {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        // The preview is saved under FileUtils2's app folder rather than filesDir, and the
        // expected URI below names it as designs/card_2.png.
        File saved = new File(FileUtils2.getAppFolder(main), "card_2.png");
        storeDesignAndShowTab(main, saved);
        openSheet(designList(main), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).performClick();
        // The started activity carries the send intent as its EXTRA_INTENT, so the action and the
        // stream are read from that inner intent.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // FileProvider keeps the first files dir it saw for the JVM: one sharing test a class
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.digitalvideobusinesscardmakes.fileprovider/designs/card_2.png", stream.toString());
        // Reading through the resolver proves that the URI resolves to the saved file: every byte
        // must match.
        try (InputStream in = main.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    /** Stores a saved design whose preview is the given file, then shows MY DESIGNS; returns its id. */
    private static int storeDesignAndShowTab(NEWBusinessCardMainActivity main, File preview) throws Exception {
        // the database helper is a singleton that outlives a test: rows of an earlier test go first
        main.getContentResolver().delete(BusinessCardContentProvider.e, null, null);
        // The preview file gets a few bytes so it exists and has content that the share test can
        // compare.
        try (FileOutputStream out = new FileOutputStream(preview)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The design is serialized with Gson and stored as JSON; only its sample image path,
        // 720x1280 size and offline flag 1 are set.
        TemplateJson design = new TemplateJson();
        design.setSampleImg(preview.getAbsolutePath());
        design.setWidth(720);
        design.setHeight(1280);
        design.setIsOffline(1);
        // addJsonData returns the new row id as a string; a non-numeric result would fail here
        // with NumberFormatException.
        int id = Integer.parseInt(new ReEditDao(main).addJsonData(new Gson().toJson(design)));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab index 2 is the saved-designs tab; idling lets its fragment attach and load the
        // stored row.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** A card's menu button opens its options sheet. */
    private static void openSheet(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs; the layout at 720x1280 creates view holders,
        // without which findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
    }

    /**
     * Fails with AssertionError when no MyDesignFragment is attached.
     */
    private static RecyclerView designList(NEWBusinessCardMainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyDesignFragment) {
                // The featured tab's list uses the same id, so the lookup searches inside this
                // fragment's view rather than the whole activity.
                return f.getView().findViewById(R.id.listAllImgByCat);
            }
        }
        throw new AssertionError("MY DESIGNS is not shown");
    }
}
