package com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.codemybrainsout.ratingdialog.RatingDialog;

import localserver.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.SessionManager;

/**
 * Job 32: back on the main screen counts presses; the count read before each press is 0, 3, 6 ...
 * on the presses that show the rating dialog (the 1st, 4th, 7th ...), the others ask for a second
 * press to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void everyThirdBackPressShowsTheRatingDialog() {
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof RatingDialog);
        assertTrue(first.isShowing());
        first.dismiss();

        for (int press = 2; press <= 3; press++) {
            main.onBackPressed();
            assertEquals("press back again to exit app !", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // the exit offer lapses after two seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        }

        main.onBackPressed();
        Dialog fourth = ShadowDialog.getLatestDialog();
        assertTrue(fourth instanceof RatingDialog);
        assertNotSame(first, fourth);
        assertTrue(fourth.isShowing());
        assertEquals(4, SessionManager.getInstance().getFeedbackCounterHome());
    }

    @Test
    public void backPressAfterFeedbackGivenOffersExit() {
        SessionManager.getInstance().setFeedbackGiven(true);
        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the count is 0 here, a rating press, but feedback was given: offer the exit instead
        main.onBackPressed();
        assertEquals("press back again to exit app !", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }
}
