/*
 * Static helpers for the font screens: a liveness check for a Context, string helpers for file
 * URIs and extensions, a reader that loads a whole asset as text, and a browser launcher that
 * percent-encodes spaces before opening a URL.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AppUtils {

    /**
     * First the context instance is checked if it is null and then it is checked if it is Activity
     * If it is activity then it is checked whether it is alive or not, according to the android version
     *
     * @param context Context
     * @return Boolean
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity){
            Activity activity = (Activity) context;
            // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices can
            // check only isFinishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed() && !activity.isFinishing();
            } else {
                return !activity.isFinishing();
            }
        }
        // Any non-Activity context, such as an application context, counts as alive.
        return true;
    }

    public static String toFileUri(String path) {
        return path != null && !path.startsWith("file://") ? "file://" + path : path;
    }


    public static String readAssetText(Context context, String jsonAssetFileName) {

        String json = "";
        try {

            InputStream is = context.getAssets().open(jsonAssetFileName);

            // available() only sizes the first buffer. The loop below reads until -1, so the whole
            // asset is read even when this estimate is short.
            int size = is.available();

            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }

            is.close();
            json = new String(out.toByteArray(), "UTF-8");

        } catch (Throwable throwable) {
            // Any failure while opening, reading or decoding leaves the empty string as the
            // result.
            throwable.printStackTrace();
        }
        return json;

    }

    public static String getFileExtension(String filepath) {
        // With no dot, lastIndexOf returns -1 and the whole path is lowercased, so "Font.TTF"
        // gives "ttf" and "README" gives "readme".
        return filepath.substring(filepath.lastIndexOf(".")+1,filepath.length()).toLowerCase();

    }

    public static String encodeSpaces(String path) {
        // Only spaces are encoded, so "my font.html" becomes "my%20font.html". Other reserved
        // characters pass through.
        return path.replace(" ", "%20");
    }

    public static void openUrlInBrowser(Context context, String url) {
        final Intent browserIntent;
        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(encodeSpaces(url)));

        // When no app can handle the VIEW intent, the exception is caught and the call does
        // nothing.
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
