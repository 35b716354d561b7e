/*
 * Follows app start from the launcher. The running application must be the app's own class, and
 * the launch intent must name the splash. The splash must start the main screen within fifteen
 * simulated seconds. That screen must show three named tabs and a featured list that fills from
 * the local test server. The server is started once for the class before the test runs.
 */
package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.google.android.material.tabs.TabLayout;
import com.ui.BusinessCardApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.TestServer;
import testsupport.Wait;
import unnamed.SampleImageListFragment;

/**
 * Job 1: the manifest's application starts, the launcher's SplashActivity counts down and opens
 * the main screen, whose three tabs show and whose FEATURED list fills from the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the local content server if it is not yet running, so the featured list has data
        // to load.
        TestServer.ensureStarted();
    }

    @Test
    public void splashOpensTheMainScreenWithItsThreeTabs() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof BusinessCardApplication);
        // The launch intent is resolved from the manifest's launcher entry, so this checks the
        // manifest as well as the class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        // Advances main-looper time one second at a time and checks for a started activity after
        // each step. It stops at the first one or after 15 steps, which gives a count-down posted
        // on the main looper up to 15 simulated seconds.
        for (int i = 0; i < 15 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        assertEquals(NEWBusinessCardMainActivity.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent the splash sent, so any extras in it reach the
        // activity.
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("FEATURED", tabs.getTabAt(0).getText().toString());
        assertEquals("CATEGORIES", tabs.getTabAt(1).getText().toString());
        assertEquals("MY DESIGNS", tabs.getTabAt(2).getText().toString());

        // FEATURED shows the server's featured templates.
        Wait.until(() -> {
            // Fragments are searched again on each poll because the featured fragment and its view
            // may not exist yet. The check passes once its list has an adapter with at least one
            // item, or fails after fifteen seconds.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SampleImageListFragment && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.listAllImgByCat);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                }
            }
            return false;
        }, 15000);
    }
}
