/*
 * Date helpers for reminders. getCurrentDateTime writes the current moment as "yyyy-MM-dd
 * HH:mm:ss", and formatDateToMonthDayYear cuts such a string down to "MM.dd.yyyy". parseDate turns
 * that back into a Date at local midnight, and daysBetween counts whole days between two Dates.
 * getThreeDayReminderCount chains these steps over the stored app-use date and the current time.
 * Parse and format failures are caught and become null or 0 rather than being thrown.
 */
package unnamed;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ReminderUtil {
    private static String TAG = "ReminderUtil";

    /**
     * Shared by every getCurrentDateTime call; SimpleDateFormat holds mutable state, so concurrent
     * calls need outside coordination.
     */
    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String getCurrentDateTime() {
        Date currentDate = new Date();
        return DATE_TIME_FORMAT.format(currentDate);
    }

    /**
     * Turns a 24-hour "HH:mm" string into "h:mm a", for example "14:05" into "2:05 PM", with the
     * marker text following the default locale; returns null if parsing fails.
     */
    public static String convertTimeTo12Hour(String time) {
        String AM_PM_FORMAT = "h:mm a";
        String dateOutput = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(AM_PM_FORMAT, Locale.getDefault());
        try {
            Date parsedHour = inputFormat.parse(time);
            dateOutput = outputFormat.format(parsedHour);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dateOutput;
    }

    /**
     * Formats date to month, day, year.
     */
    public static String formatDateToMonthDayYear(String reminderTime) {
        // Expects the form produced by getCurrentDateTime and drops the time of day; other input
        // makes parse throw, which is caught and gives null.
        String MONTH_DAY_YEAR_FORMAT = ("MM.dd.yyyy");

        String dateOutput = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(MONTH_DAY_YEAR_FORMAT, Locale.getDefault());
        try {
            Date parsedDate = inputFormat.parse(reminderTime);
            dateOutput = outputFormat.format(parsedDate);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dateOutput;
    }

    /**
     * Converts String to date format.
     */

    public static Date parseDate(String dateString, String dateFormat) {
        Log.i(TAG, "date for parse :" + dateString + " format :" + dateFormat);
        // A null input returns null before any parsing; a string that doesn't fit dateFormat also
        // ends as null through the catch.
        if (dateString == null)
            return null;

        try {
            new ParsePosition(0);
            SimpleDateFormat simpledateformat = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date stringDate = simpledateformat.parse(dateString);
            Log.i(TAG, "Date :" + stringDate);
            return stringDate;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Adds each instant's default-zone offset before subtracting, so the gap is measured in local
     * wall-clock time. Two local midnights across a one-hour daylight-saving jump are 47 real
     * hours apart, which toDays would truncate to 1 day; with the offsets they are 48 hours,
     * giving 2. The result is absolute, so argument order doesn't matter, and a null Date throws
     * inside the try and yields 0.
     */
    public static long daysBetween(final Date fromDate, final Date toDate) {
        try {
            Log.e(TAG, "From Date : " + fromDate + "\nTo Date : " + toDate);
            TimeZone zone = TimeZone.getDefault();
            long difference = (toDate.getTime() + zone.getOffset(toDate.getTime()))
                    - (fromDate.getTime() + zone.getOffset(fromDate.getTime()));
            long differenceDays = Math.abs(TimeUnit.MILLISECONDS.toDays(difference));
            return differenceDays;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 when the stored value is null or empty, when either date fails to parse, or when
     * day isn't 333; for example a count of 3 returns 3, and a count of 2 returns 0.
     */
    public static long getThreeDayReminderCount(int day) {
        String appUseDate = SessionManager.getInstance().getAppUseDate();
        String currentDate = getCurrentDateTime();
        if (appUseDate == null || appUseDate.equals("")) {
            Log.i(TAG, "Hide  Notification 3");
            return 0;
        } else {
            // Round-tripping both strings through "MM.dd.yyyy" strips the time, so daysBetween
            // compares midnights and counts calendar days: late yesterday evening to early this
            // morning gives 1.
            appUseDate = formatDateToMonthDayYear(appUseDate);
            currentDate = formatDateToMonthDayYear(currentDate);
            Date from = parseDate(appUseDate, "MM.dd.yyyy");
            Date to = parseDate(currentDate, "MM.dd.yyyy");
            Log.i(TAG, "from : " + from + " to : " + to);
            if (from == null || to == null) {
                Log.i(TAG, "Hide  Notification 2");
                return 0;
            } else {
                long count = daysBetween(from, to);
                Log.i(TAG, "difference count :" + count);

                // Show the notification once three or more days have passed
                if (day == 333) {
                    if (count >= 3) {
                        Log.i(TAG, "Show " + count + " Day Notification");
                        return count;
                    } else {
                        Log.i(TAG, "Hide 3 Day Notification");
                        return 0;
                    }
                } else {
                    Log.i(TAG, "Hide  Notification 1");
                    return 0;
                }
            }
        }
    }
}
