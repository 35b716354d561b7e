package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the main app: context checks, sharing, store and web links, feedback mail,
 * the reward day format and crash reporting.
 */
public class AppUtils2 {

    private static final String TAG = "AppUtils2";

    /** Day format of the reward date: two values of the same day parse equal. */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * False for null and for a finishing or destroyed Activity; any other context counts as alive.
     */
    public static boolean isContextAlive(Context context) {
        return AppUtils.isContextAlive(context);
    }

    /** Today in dateFormat. */
    public static String getCurrentDate() {
        return dateFormat.format(new Date());
    }

    /**
     * Sends the image or video at fileUri (a file:// or content:// string) with ACTION_SEND.
     * An empty packageName shows the chooser; otherwise the given app is targeted, and a toast
     * says so when it is not installed.
     */
    public static void shareMedia(Context context, String fileUri, String packageName) {
        if (!isContextAlive(context) || fileUri == null) {
            return;
        }
        Uri uri = Uri.parse(fileUri);
        String lower = fileUri.toLowerCase(Locale.US);
        String mime = (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm")) ? "video/*" : "image/*";
        if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            try {
                // A file:// uri cannot leave the app on API 24+; offer it through the app's provider.
                uri = androidx.core.content.FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", new File(uri.getPath()));
            } catch (Throwable t) {
                Log.w(TAG, "shareMedia: no FileProvider, sharing the file uri as is: " + t);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (packageName == null || packageName.isEmpty()) {
                startActivity(context, Intent.createChooser(intent, "Share via"));
            } else {
                intent.setPackage(packageName);
                startActivity(context, intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Application is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /** Shares plain text through the chooser. */
    public static void shareText(Context context, String text, String subject, String chooserTitle) {
        if (!isContextAlive(context)) {
            return;
        }
        String body = text;
        if (body == null || body.isEmpty()) {
            // Nothing given: share the app's store page.
            body = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(context, Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException e) {
            logException(e);
        }
    }

    /**
     * Opens a mail app addressed to `to`. The body carries the feedback text and, when given,
     * the star rating.
     */
    public static void sendEmail(Context context, String to, String subject, String body, float rating) {
        if (!isContextAlive(context)) {
            return;
        }
        String text = body == null ? "" : body;
        if (rating > 0) {
            text = text + "\n\nRating: " + rating;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(context, Intent.createChooser(intent, "Send mail"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No email application found", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openWebLink(Context context, String url) {
        if (!isContextAlive(context) || url == null || url.isEmpty()) {
            return;
        }
        try {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No browser found", Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the store page of packageName, in the Play Store app when present, else the web. */
    public static void openPlayStore(Context context, String packageName) {
        if (!isContextAlive(context)) {
            return;
        }
        try {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openWebLink(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** Opens the developer's store page. */
    public static void openDeveloperPage(Context context, String developerId) {
        if (!isContextAlive(context)) {
            return;
        }
        try {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + developerId)));
        } catch (ActivityNotFoundException e) {
            openWebLink(context, "https://play.google.com/store/apps/dev?id=" + developerId);
        }
    }

    /** Reports a caught problem to the crash log. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException: " + throwable);
        Crashlytics.logException(throwable);
    }

    /** The last path segment of url (the query dropped), still URL-encoded. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "#" + color unless it already starts with "#", for Color.parseColor. */
    public static String addHashPrefix(String color) {
        if (color == null || color.startsWith("#")) {
            return color;
        }
        return "#" + color;
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
