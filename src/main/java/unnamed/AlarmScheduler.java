package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Schedules the "come back" reminder: an alarm three days after this launch that wakes
 * ReminderReceiver, which posts the notification only if ReminderUtil still counts three days
 * without use. Each launch replaces the pending alarm.
 */
public class AlarmScheduler {

    static final String EXTRA_DAY = "reminder_day";
    private static final long REMINDER_DELAY_MS = 3L * 24 * 60 * 60 * 1000;

    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** day is the reminder kind that ReminderUtil.getThreeDayReminderCount checks (333 = three days). */
    public void scheduleBootNotification(int day) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.e("AlarmScheduler", "scheduleBootNotification: no AlarmManager");
            return;
        }
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra(EXTRA_DAY, day);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, day, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAt = System.currentTimeMillis() + REMINDER_DELAY_MS;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        Log.i("AlarmScheduler", "scheduleBootNotification: day " + day + " at " + triggerAt);
    }
}
