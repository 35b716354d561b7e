/*
 * Robolectric tests of premium gating, run against the local test server that supplies the
 * featured templates. visibleProLabels waits for the featured list to fill, lays it out tall
 * enough to bind every card and counts visible PRO labels, which is the main sign of locked
 * content. mainScreenView finds the main screen's own views by id while skipping the tab pager's
 * pages. The paid state lives in the SessionManager singleton: one test sets it directly, and
 * another drives it through the billing manager's purchases-updated callback after swapping that
 * manager's billing client, by reflection, for a recorder that only logs acknowledgements.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import testsupport.Wait;

/**
 * Job 30: billing answers unpaid here, so premium stays locked whatever the user taps; a paid state
 * set by this test (never by the app) unlocks the PRO templates and hides the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The featured cards that visibleProLabels counts come from this server.
        TestServer.ensureStarted();
    }

    @Test
    public void premiumStaysUnpaidAndLocked() {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        // Baseline: before any tap, locked cards show PRO labels.
        assertTrue(visibleProLabels(main) > 0);

        // Extra value 4 makes BaseFragmentActivity host the Premium screen, as the class assertion
        // below confirms.
        Intent premium = new Intent(main, BaseFragmentActivity.class).putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, premium).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = host.getSupportFragmentManager().getFragments().get(0);
        assertEquals(PremiumFragment.class, screen.getClass());
        View buy = screen.requireView().findViewById(R.id.btnInAppPurchase);
        assertEquals(View.VISIBLE, buy.getVisibility());

        // Billing answers unpaid, so the tap must start no activity, leave the ad-free flag false,
        // keep the buy button visible and keep the PRO labels shown.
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
        // The application context is enough here; no main activity is built.
        Intent premium = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class).putExtra("EXTRA_FRAGMENT_SIGNUP", 4);
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, premium).setup().get();
        RecyclerView cards = host.findViewById(R.id.listAllPremium);
        // Each poll, for up to 10000 ms, re-measures and lays out the list, so holders bound later
        // and images loaded later are both seen.
        Wait.until(() -> {
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 1080, 400);
            for (int i = 0; i < 3; i++) {
                RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(i);
                // A null holder (card not laid out yet) or a null drawable (image not loaded yet)
                // fails the current poll, and it is retried.
                if (card == null || ((ImageView) card.itemView.findViewById(R.id.premiumCard)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }, 10000);
    }

    @Test
    public void aPaidStateSetByTheTestUnlocksAndHidesAds() {
        // The flag is set before the activity is built, so the main screen reads it during setup.
        SessionManager.getInstance().setAdFreePurchased(true);

        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // mainScreenView is used so that views with the same ids inside the pager's pages cannot
        // match; the ads must be GONE and the more-apps button INVISIBLE.
        assertVisibility(View.GONE, mainScreenView(main, R.id.bannerAdView));
        assertVisibility(View.GONE, mainScreenView(main, R.id.layAdvertisePager));
        assertVisibility(View.INVISIBLE, mainScreenView(main, R.id.btnMoreApp));
        assertEquals(0, visibleProLabels(main));
    }

    /**
     * The billing library's purchases-updated report, as Play Billing 4.0.0 delivers it: a pending
     * ad-free purchase leaves the user unpaid; a purchased one makes the user ad-free and is
     * acknowledged.
     */
    @Test
    public void onlyAPurchasedPurchaseMakesTheUserAdFreeAndIsAcknowledged() throws Exception {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity's private billingManager is read by reflection and driven through its
        // PurchasesUpdatedListener interface.
        PurchasesUpdatedListener billing = (BillingManager) field(NEWBusinessCardMainActivity.class, "billingManager").get(main);
        AcknowledgeRecorder client = new AcknowledgeRecorder();
        // Swapping in the recorder makes acknowledgePurchase calls observable instead of reaching
        // the billing service.
        field(BillingManager.class, "billingClient").set(billing, client);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Both reports use the ad-free product id from the string resource, so only the purchase
        // state differs between them.
        String sku = main.getString(R.string.PURCHASE_ID_AD_FREE);

        // First report: the pending-token purchase must leave the user unpaid, ads and PRO labels
        // shown, and nothing acknowledged.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(sku, 4, "pending-token")));
        assertFalse(SessionManager.getInstance().isAdFreePurchased());
        assertVisibility(View.VISIBLE, mainScreenView(main, R.id.bannerAdView));
        assertTrue(visibleProLabels(main) > 0);
        assertTrue(client.acknowledged.isEmpty());

        // Second report: the paid-token purchase must set the ad-free flag and be acknowledged
        // exactly once, with its own token.
        billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(sku, 1, "paid-token")));
        assertTrue(SessionManager.getInstance().isAdFreePurchased());
        assertEquals(Collections.singletonList("paid-token"), client.acknowledged);
        // A freshly built main screen shows that the stored paid state is read at setup: no banner
        // and no PRO labels.
        NEWBusinessCardMainActivity next = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        assertVisibility(View.GONE, mainScreenView(next, R.id.bannerAdView));
        assertEquals(0, visibleProLabels(next));
    }

    private static Purchase purchase(String sku, int purchaseState, String token) throws Exception {
        // Only the product id, purchase state and token vary; the other JSON fields are fixed and
        // acknowledged is always false.
        return new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"com.digitalvideobusinesscardmakes\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1,\"purchaseState\":" + purchaseState + ",\"purchaseToken\":\"" + token + "\",\"acknowledged\":false}", "");
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself and throws
        // NoSuchFieldException if the name changes, which fails the test.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A billing client that is never connected and only records the purchases it is asked to acknowledge. */
    private static class AcknowledgeRecorder extends BillingClient {
        /**
         * Tokens are kept in call order, so the assertion also catches repeated acknowledgements.
         */
        final List<String> acknowledged = new ArrayList<>();

        /**
         * The response listener is never called.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { acknowledged.add(params.getPurchaseToken()); }
        /**
         * It reports itself disconnected and not ready; every other call returns null or false or
         * does nothing, so no query result ever arrives.
         */
        @Override public int getConnectionState() { return ConnectionState.DISCONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { return null; }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return null; }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
        @Override public void startConnection(BillingClientStateListener listener) { }
        @Override public boolean isReady() { return false; }
    }

    /** The main screen's own view with this id, not one inside a tab's page. */
    private static View mainScreenView(NEWBusinessCardMainActivity main, int id) {
        ArrayList<View> found = new ArrayList<>();
        collect(main.getWindow().getDecorView(), id, found);
        // Returns the first match in depth-first order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    private static void collect(View view, int id, ArrayList<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        // Recursion skips only the ViewPager whose id is viewpager, so its pages are never
        // searched; other ViewPagers are still entered.
        if (view instanceof ViewGroup && !(view instanceof ViewPager && view.getId() == R.id.viewpager)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void assertVisibility(int visibility, View view) {
        // The view's toString is the failure message, which names the view whose visibility was
        // wrong.
        assertEquals(view.toString(), visibility, view.getVisibility());
    }

    /** PRO labels shown on the cards of the FEATURED tab (the server's samples include PRO ones). */
    private static int visibleProLabels(NEWBusinessCardMainActivity main) {
        // findViewById returns the first list with this id in the tree, which is the featured
        // tab's list.
        RecyclerView featured = main.findViewById(R.id.listAllImgByCat);
        // Waits up to 15000 ms for more than one card.
        Wait.until(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > 1, 15000);
        // Width is exactly 1080 and height at most 100000, with a layout of the same height, so
        // every card is bound as a child rather than just a screenful.
        featured.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        featured.layout(0, 0, 1080, 100000);
        int shown = 0;
        for (int i = 0; i < featured.getChildCount(); i++) {
            // Children are counted, not adapter items; a card without a proLabel view is simply
            // skipped.
            View label = featured.getChildAt(i).findViewById(R.id.proLabel);
            if (label != null && label.getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        return shown;
    }
}
