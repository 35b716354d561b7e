/*
 * Static helpers for opening ad links in an external app and checking whether a context can still
 * be used for UI work.
 */
package unnamed;

import com.digitalvideobusinesscardmakes.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class AdsUtils {
  public static String addHttpPrefix(String url) {
    if (!url.startsWith("https://") && !url.startsWith("http://")) {
      url = "http://" + url;
    }
    return url;
  }

  public static void openUrl(Activity activity, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdsUtils.addHttpPrefix(url)));
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Shown when no installed app can handle the VIEW intent for the URL.
      Toast.makeText(activity, R.string.err_no_app_found, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns false for null. Any non-Activity context counts as alive. An Activity must not be
   * finishing, and from API 17 on it must not be destroyed either.
   */
  public static boolean isActivityAlive(Context context) {
    if (context == null) {
      return false;
    }

    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return !activity.isDestroyed() && !activity.isFinishing();
      }
      return !activity.isFinishing();
    } else {
      return true;
    }
  }
}
