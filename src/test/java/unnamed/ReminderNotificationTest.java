/*
 * Robolectric test of the reminder path. Building SplashActivity schedules an alarm, which is read
 * back from the shadow AlarmManager. The test then stores one design, sets the session's last-use
 * date to three days ago and fires the alarm by hand. The posted notification's content intent is
 * recovered from its PendingIntent and used to build the main activity, which must open the pager
 * on page 2 and start FullScreenActivity with the stored design's image path and orientation 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.FullScreenActivity;
import com.ui.activity.NEWBusinessCardMainActivity;
import com.ui.activity.SplashActivity;

import localserver.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Job 29: the splash screen schedules the three-day reminder (333); when the alarm goes off after
 * three days without use, notification 777 is posted, and its tap opens the main screen on MY
 * DESIGNS, which previews the first design full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.ensureStarted();
    }

    @Test
    public void theAlarmPostsTheReminderAndItsTapOpensMyDesigns() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the earliest scheduled alarm, or null when none was
        // scheduled.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(reminder);
        // Three days is 259200000 ms; with a minute of slack, the trigger must be more than
        // 259140000 ms ahead.
        assertTrue(reminder.getTriggerAtMs() - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(3) - 60000);

        // This is the design previewed at the end: its sample_image must come back as the img_path
        // extra.
        new ReEditDao(app).addJsonData("{\"sample_image\":\"file:///data/designs/first.mp4\",\"width\":1080.0,\"height\":1920.0}");
        // three days later the app has not been opened again
        SessionManager.getInstance().setAppUseDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))));
        // fireAlarm delivers the alarm's PendingIntent; idling runs the work that posts the
        // notification.
        shadowOf(alarms).fireAlarm(reminder);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(777);
        assertNotNull(notification);
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, which is
        // what a tap would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NEWBusinessCardMainActivity.class.getName(), tap.getComponent().getClassName());

        NEWBusinessCardMainActivity main = Robolectric.buildActivity(NEWBusinessCardMainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("file:///data/designs/first.mp4", preview.getStringExtra("img_path"));
        // The default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(1, preview.getIntExtra("orientation", -1));
    }
}
