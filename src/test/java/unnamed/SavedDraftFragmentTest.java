/*
 * Runs the saved-drafts flow under Robolectric. Two drafts are written through ReEditDao, then the
 * main activity's collection button is clicked. The intent that click starts is replayed into a
 * real BaseFragmentActivity, whose draft list is laid out by hand. Tapping the first row must
 * start EditActivity with that draft's id and offline flag. Long-pressing the second row and
 * pressing the dialog's positive button must remove one row from both the database and the
 * adapter. draftList links the host activity to the list and fails the test if no
 * SavedDraftFragment is attached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.gson.Gson;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.BusinessCardMainActivity;
import com.ui.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 27: the catalog screen's FAB opens the saved drafts (BaseFragmentActivity{7}); a tap opens
 * the draft in EditActivity, a long press deletes it after ConfirmDialog4.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedDraftFragmentTest {

    @Test
    public void openADraftInTheEditorAndDeleteOne() {
        BusinessCardMainActivity catalogs = Robolectric.buildActivity(BusinessCardMainActivity.class).setup().get();
        ReEditDao dao = new ReEditDao(catalogs);
        // Each draft is turned into a JSON string with Gson and stored. Only the sample image path
        // differs, so the rows are told apart by their stored order.
        for (String name : new String[]{"first", "second"}) {
            TemplateJson draft = new TemplateJson();
            draft.setSampleImg(catalogs.getFilesDir() + "/" + name + ".png");
            draft.setWidth(720);
            draft.setHeight(1280);
            // The offline flag set here is expected to reach EditActivity unchanged as is_offline
            // = 1.
            draft.setIsOffline(1);
            dao.addJsonData(new Gson().toJson(draft));
        }

        catalogs.findViewById(R.id.btnMyCollection).performClick();
        Intent drafts = shadowOf(catalogs).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), drafts.getComponent().getClassName());
        assertEquals(7, drafts.getIntExtra("EXTRA_FRAGMENT_SIGNUP", 0));
        // The recorded intent is reused as is, so the host is built with the same extra value 7
        // that was just checked.
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, drafts).setup().get();
        RecyclerView list = draftList(host);
        // The list is measured and laid out at a fixed 720x1280 so that row view holders exist
        // before findViewHolderForAdapterPosition is called.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("is_offline", 0));
        // Assumes adapter position 0 is the first row getReEdits returns. The default of -1 makes
        // a missing extra fail rather than match.
        assertEquals((int) dao.getReEdits().get(0).getReEdit_Id(), edit.getIntExtra("re_edit_id", -1));

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // After confirming, the database and the adapter must both hold one draft, so the list has
        // to be updated as well as the table.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dao.getReEdits().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Scans every attached fragment for the first SavedDraftFragment and returns its list view. If
     * there is none, the test fails with a readable message instead of a null pointer.
     */
    private static RecyclerView draftList(BaseFragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof SavedDraftFragment) {
                return f.getView().findViewById(R.id.listAllImgByCat);
            }
        }
        throw new AssertionError("the saved drafts are not shown");
    }
}
