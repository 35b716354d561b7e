/*
 * Checks the more-apps flow from the main screen to the in-house ads activity and the server's
 * install record under Robolectric. The test reads the intent that the main screen's button starts
 * and builds the ads activity from that same intent. It lays out the featured list at a fixed size
 * so that rows exist, then compares the app names in order. An install tap must start a Play Store
 * view intent and add an entry to the server's installs log.
 */
package com.talrono.obinhouseads.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.NEWBusinessCardMainActivity;

import localserver.ContentServer;
import localserver.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Wait;

/**
 * Job 33: the main screen's more-apps button opens the in-house "App Store"; its featured tab lists
 * the server's featured ads for this app (newest first) and an install tap opens the Play Store
 * page and is recorded by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The ads activity asks the local server for its featured list as soon as it is created.
        TestServer.ensureStarted();
    }

    @Test
    public void moreAppsListsTheServersAdsAndRecordsAnInstallClick() {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        main.findViewById(R.id.btnMoreApp).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ObAdsMainActivity.class.getName(), open.getComponent().getClassName());

        // Building from the captured intent passes on whatever extras the main screen set.
        ObAdsMainActivity store = Robolectric.buildActivity(ObAdsMainActivity.class, open).setup().get();
        RecyclerView featured = store.findViewById(R.id.listFirstFiveItemFeatured);
        Wait.until(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() > 0, 10000);
        // A RecyclerView creates child views only after measure and layout; a 600-pixel height
        // limits the children to the rows that fit.
        featured.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        featured.layout(0, 0, 1080, 600);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < featured.getChildCount(); i++) {
            names.add(((TextView) featured.getChildAt(i).findViewById(R.id.txtNewAppName)).getText().toString());
        }
        assertEquals(Arrays.asList("Logo Studio", "Puzzle Blocks", "Poster Maker"), names);

        // Counting the log before the tap makes index before the new install's entry, even if
        // earlier tests recorded installs.
        int before = ContentServer.current().recorded("installs").size();
        featured.getChildAt(0).performClick();
        Intent play = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=local.example.app2", play.getDataString());
        Wait.until(() -> ContentServer.current().recorded("installs").size() > before, 10000);
        String install = ContentServer.current().recorded("installs").get(before);
        // The recorded body is passed as the assertion message, so a failure shows what the server
        // received.
        assertTrue(install, install.contains("\"ads_id\":2") && install.contains("\"app_id\":1"));
    }
}
