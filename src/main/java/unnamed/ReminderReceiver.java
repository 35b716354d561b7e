/*
 * Reads the alarm's day, asks ReminderUtil how many unused days count, and posts one notification
 * whose tap intent opens the main screen. Nothing is posted when that count is zero or less, or
 * when no NotificationManager is available.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.digitalvideobusinesscardmakes.R;
import com.ui.activity.NEWBusinessCardMainActivity;

/**
 * Receives the alarm of AlarmScheduler and posts the reminder notification (id 777, which the
 * main screen cancels when it closes) when the app has not been used for three days. Tapping it
 * opens the main screen with notification_id set.
 */
public class ReminderReceiver extends BroadcastReceiver {

    static final int NOTIFICATION_ID = 777;
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as day 0 and is passed to ReminderUtil unchanged.
        int day = intent.getIntExtra(AlarmScheduler.EXTRA_DAY, 0);
        long days = ReminderUtil.getThreeDayReminderCount(day);
        Log.i("ReminderReceiver", "onReceive: day " + day + " unused days " + days);
        if (days <= 0) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on. Creating a channel whose id already exists
            // leaves the user's settings for it unchanged, so repeating this on every alarm alters
            // nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, NEWBusinessCardMainActivity.class);
        open.putExtra("notification_id", true);
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP drops any
        // screens above an existing main screen.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an earlier pending intent with the same
        // request code; FLAG_IMMUTABLE states the mutability that newer Android versions require.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Your business cards are waiting. Make a new one today!")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Posting under the fixed id replaces an earlier reminder instead of adding a second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
