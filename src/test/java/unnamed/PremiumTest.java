package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.NEWBusinessCardMainActivity;

import localserver.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import testsupport.Wait;

/**
 * Job 30: billing answers unpaid here, so premium stays locked whatever the user taps; a paid state
 * set by this test (never by the app) unlocks the PRO templates and hides the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void premiumStaysUnpaidAndLocked() {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        assertTrue(visibleProLabels(main) > 0);

        Intent premium = new Intent(main, BaseFragmentActivity.class).putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, premium).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = host.getSupportFragmentManager().getFragments().get(0);
        assertEquals(PremiumFragment.class, screen.getClass());
        View buy = screen.requireView().findViewById(R.id.btnInAppPurchase);
        assertEquals(View.VISIBLE, buy.getVisibility());

        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(SessionManager.getInstance().isAdFreePurchased());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertTrue(visibleProLabels(main) > 0);
    }

    /** The Premium screen's feature cards show their images from the assets. */
    @Test
    public void premiumCardsShowTheirImages() {
        Intent premium = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class).putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, premium).setup().get();
        RecyclerView cards = host.findViewById(R.id.listAllPremium);
        Wait.until(() -> {
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 400);
            for (int i = 0; i < 3; i++) {
                RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
                if (card == null || ((ImageView) card.itemView.findViewById(R.id.premiumCard)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }, 10000);
    }

    @Test
    public void aPaidStateSetByTheTestUnlocksAndHidesAds() {
        SessionManager.getInstance().setAdFreePurchased(true);

        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertVisibility(View.GONE, mainScreenView(main, R.id.bannerAdView));
        assertVisibility(View.GONE, mainScreenView(main, R.id.layAdvertisePager));
        assertVisibility(View.INVISIBLE, mainScreenView(main, R.id.btnMoreApp));
        assertEquals(0, visibleProLabels(main));
    }

    /** The main screen's own view with this id, not one inside a tab's page. */
    private static View mainScreenView(NEWBusinessCardMainActivity main, int id) {
        ArrayList<View> found = new ArrayList<>();
        collect(main.getWindow().getDecorView(), id, found);
        return found.get(0);
    }

    private static void collect(View view, int id, ArrayList<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof ViewPager && view.getId() == R.id.viewpager)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void assertVisibility(int visibility, View view) {
        assertEquals(view.toString(), visibility, view.getVisibility());
    }

    /** PRO labels shown on the cards of the FEATURED tab (the server's samples include PRO ones). */
    private static int visibleProLabels(NEWBusinessCardMainActivity main) {
        RecyclerView featured = main.findViewById(R.id.listAllImgByCat);
        Wait.until(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > 1, 15000);
        featured.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        featured.layout(0, 0, 1080, 100000);
        int shown = 0;
        for (int i = 0; i < featured.getChildCount(); i++) {
            View label = featured.getChildAt(i).findViewById(R.id.proLabel);
            if (label != null && label.getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown;
    }
}
