/*
 * Walks every row of the settings screen reached from the main screen's gear button. Rows that
 * open a hosted screen are passed to host, which builds BaseFragmentActivity from the recorded
 * intent and checks the class of its first fragment. When that screen has a WebView, its last
 * loaded URL must point at the local TestServer and answer HTTP 200. The other rows are judged by
 * what they produce: a guide with three pages, the rating dialog, a share chooser, a store link,
 * five social links checked by host, and a notification switch that clears the session flag. Every
 * click is followed by reading its started intent, so intents are consumed in click order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.BaseFragmentActivity;
import com.ui.activity.NEWBusinessCardMainActivity;
import com.ui.user_guide.UserGuideActivity;

import localserver.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Job 31: main screen gear → Settings; each row reaches its screen (hosted by BaseFragmentActivity
 * or UserGuideActivity), the rating dialog or its system intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void everySettingsRowReachesItsScreenOrIntent() throws Exception {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        main.findViewById(R.id.btnSetting).performClick();
        Fragment settingsScreen = host(shadowOf(main).getNextStartedActivity(), SettingFragment.class);
        Activity settings = settingsScreen.requireActivity();
        View rows = settingsScreen.requireView();

        // The two arrays are parallel, so the row at index i must open the screen class at the
        // same index; for example, btnPrivacyPolicy must open TutorialVideoFragment2.
        int[] hosted = {R.id.btnFeedBack, R.id.btnAboutUs, R.id.btnPremium, R.id.btnVideoTutorial, R.id.btnPrivacyPolicy};
        Class<?>[] screens = {FeedbackFragment.class, AboutUsFragment.class, PremiumFragment.class,
                TutorialVideoFragment3.class, TutorialVideoFragment2.class};
        for (int i = 0; i < hosted.length; i++) {
            rows.findViewById(hosted[i]).performClick();
            Fragment screen = host(shadowOf(settings).getNextStartedActivity(), screens[i]);
            // Only screens that contain a webview get the URL check; the others pass on their
            // fragment class alone.
            if (screen.getView().findViewById(R.id.webview) != null) {
                // The tutorial and privacy pages come from the local server, which answers them.
                String page = shadowOf((WebView) screen.getView().findViewById(R.id.webview)).getLastLoadedUrl();
                assertTrue(page, page.startsWith(TestServer.ensureStarted().baseUrl()));
                // Opens a real connection to the loaded URL, so a page the server does not serve
                // fails with a response code other than 200.
                assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
            }
        }

        rows.findViewById(R.id.btnUserGuide).performClick();
        Intent guide = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        UserGuideActivity guideScreen = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
        // The guide is built from its own intent, and its pager must offer exactly three pages.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) guideScreen.findViewById(R.id.viewpager)).getAdapter().getCount());

        rows.findViewById(R.id.btnRateUs).performClick();
        // The rating row shows a dialog in place and starts no activity, so no intent is read for
        // it. Dismissing it keeps it from covering the next clicks.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        rows.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // A chooser wraps the real intent in EXTRA_INTENT, so the send action is read from that
        // inner intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        rows.findViewById(R.id.btnMoreApp).performClick();
        // The expected store URI is built from the same string resource the row uses, so only the
        // scheme and path prefix are fixed here.
        assertEquals("market://dev?id=" + settings.getString(R.string.OB_LAB_DEVELOPER_ID),
                shadowOf(settings).getNextStartedActivity().getDataString());

        int[] social = {R.id.btnFacebook, R.id.btnInstagram, R.id.btnLinkIn, R.id.btnTwitter, R.id.btnYouTube};
        // Parallel to social by index. Only the host is compared, so the path of each link is free
        // to change.
        String[] hosts = {"www.facebook.com", "www.instagram.com", "in.linkedin.com", "twitter.com", "www.youtube.com"};
        for (int i = 0; i < social.length; i++) {
            rows.findViewById(social[i]).performClick();
            Intent view = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(hosts[i], view.getData().getHost());
        }

        SwitchCompat notifications = rows.findViewById(R.id.switchNotification);
        // The switch starts checked, so one click turns it off, and the SessionManager singleton
        // must then report notifications as off.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(SessionManager.getInstance().isOpenNotification());
    }

    /** Starts BaseFragmentActivity with the intent a row sent and checks the screen it hosts. */
    private static Fragment host(Intent intent, Class<?> screen) {
        // Fails fast if the row started anything other than BaseFragmentActivity.
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        // The looper is idled before reading fragments so any transaction posted during setup has
        // run. get(0) treats the first attached fragment as the hosted screen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = host.getSupportFragmentManager().getFragments().get(0);
        assertEquals(screen, shown.getClass());
        return shown;
    }
}
