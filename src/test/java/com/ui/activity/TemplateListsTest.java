package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.gms.ads.reward.RewardItem;
import com.ui.obgallarylib.activity.PhotoPickerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localserver.TestServer;
import testsupport.Wait;
import unnamed.CategoryListFragment;
import unnamed.PurchaseItemDao;
import unnamed.SampleImageListFragment;
import unnamed.SampleImageListFragment2;
import unnamed.SyncDao;

/**
 * Jobs 3-5 (Step 5) through the real screens against the local content server: open a featured
 * card, open a catalog card, and the PRO lock of a locked card.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateListsTest {

    private static final long WAIT_MS = 30000;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    /** Job 3: FEATURED → a free card → (no interstitial loads) → EditActivity, which gets ready. */
    @Test
    public void featuredCardOpensAReadyEditActivity() {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        SampleImageListFragment featured = fragment(main, SampleImageListFragment.class);
        RecyclerView list = featured.getView().findViewById(R.id.listAllImgByCat);
        cardView(list, false).performClick();

        Intent edit = nextStarted(main, EditActivity.class);
        assertEquals(0, edit.getIntExtra("is_offline", -1));
        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        Wait.until(() -> editActivity.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);
    }

    /** Job 4: CATEGORIES → a category → its catalog tab → a free card → EditActivity → Edit → photo picker. */
    @Test
    public void catalogCardOpensEditActivity() {
        BusinessCardMainActivity catalogScreen = openCatalog("Events", 102);
        cardView(catalogList(catalogScreen, 102), false).performClick();

        Intent edit = nextStarted(catalogScreen, EditActivity.class);
        assertEquals(1004, edit.getIntExtra("json_id", -1));
        assertEquals(0, edit.getIntExtra("is_offline", -1));
        // Its two photo slots share one image: both downloads report, Edit opens the photo picker.
        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        Wait.until(() -> editActivity.findViewById(R.id.btnEdit).isEnabled(), WAIT_MS);
        editActivity.findViewById(R.id.btnEdit).performClick();
        assertEquals(PhotoPickerActivity.class.getName(), shadowOf(editActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Job 5: a locked card offers the purchase dialog; without a reward (none can load here) it
     * stays locked, PRO leads to the premium screen; a reward granted here stores the id and opens
     * the card.
     */
    @Test
    public void lockedCardStaysLockedUntilARewardIsGranted() {
        BusinessCardMainActivity screen = openCatalog("Events", 102);
        cardView(catalogList(screen, 102), true).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnWatchVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new PurchaseItemDao(screen).getSampleIds().contains(1003));

        dialog.findViewById(R.id.btnPurchase).performClick();
        Intent premium = nextStarted(screen, BaseFragmentActivity.class);
        assertEquals(4, premium.getIntExtra("EXTRA_FRAGMENT_SIGNUP", -1));

        // The ad network's callbacks as they would arrive for a watched video: granted by the test.
        cardView(catalogList(screen, 102), true).performClick();
        screen.onRewardedVideoAdOpened();
        screen.onRewarded(new RewardItem() {
            public String getType() { return "coins"; }
            public int getAmount() { return 1; }
        });
        screen.onRewardedVideoAdClosed();

        assertTrue(new PurchaseItemDao(screen).getSampleIds().contains(1003));
        assertEquals(1003, nextStarted(screen, EditActivity.class).getIntExtra("json_id", -1));
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        Wait.until(() -> find(activity, type) != null && find(activity, type).getView() != null, WAIT_MS);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The list of the catalog tab that shows catalogId (the pager also keeps its neighbours). */
    private static RecyclerView catalogList(BusinessCardMainActivity screen, int catalogId) {
        Wait.until(() -> catalogPage(screen, catalogId) != null && catalogPage(screen, catalogId).getView() != null, WAIT_MS);
        return catalogPage(screen, catalogId).getView().findViewById(R.id.listAllImgByCat);
    }

    private static Fragment catalogPage(BusinessCardMainActivity screen, int catalogId) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SampleImageListFragment2 && f.getArguments().getInt("catalog_id") == catalogId) {
                return f;
            }
        }
        return null;
    }

    /**
     * Main › CATEGORIES → the named category → the catalog screen it starts. The categories tab
     * lists what the start-up sync stored, so the app is given the moment a user would wait.
     */
    private static BusinessCardMainActivity openCatalog(String name, int catalogId) {
        SyncDao store = new SyncDao(RuntimeEnvironment.getApplication());
        Wait.until(() -> store.getCategories().stream().anyMatch(c -> c.getCatalogId() == catalogId), WAIT_MS);
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView categories = fragment(main, CategoryListFragment.class).getView().findViewById(R.id.listAllCategory);
        Wait.until(() -> childWithText(categories, name) != null, WAIT_MS);
        childWithText(categories, name).performClick();

        Intent catalog = nextStarted(main, BusinessCardMainActivity.class);
        assertEquals(catalogId, catalog.getIntExtra("catalog_id", -1));
        return Robolectric.buildActivity(BusinessCardMainActivity.class, catalog).setup().get();
    }

    /** The first card (in list order) whose PRO label matches locked, once the list has loaded. */
    private static View cardView(RecyclerView list, boolean locked) {
        View[] found = new View[1];
        Wait.until(() -> {
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                layOut(list);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
                View pro = holder == null ? null : holder.itemView.findViewById(R.id.proLabel);
                if (pro != null && (pro.getVisibility() == View.VISIBLE) == locked) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        }, WAIT_MS);
        return found[0];
    }

    private static View childWithText(RecyclerView list, String text) {
        for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            layOut(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            TextView name = holder == null ? null : holder.itemView.findViewById(R.id.categoryName);
            if (name != null && text.contentEquals(name.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static Intent nextStarted(Activity from, Class<?> type) {
        Wait.until(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        }, WAIT_MS);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
