/*
 * Static cache of display facts (density, screen size and status bar height), filled by init and
 * read afterwards by dpToPx and by callers. Until init runs, density is 1 and the size is 0 by 0.
 * Sizes are stored in portrait form, with the longer side as height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
  public static float density = 1;
  public static Point screenSize = new Point();
  public static DisplayMetrics displayMetrics = new DisplayMetrics();

  /**
   * Handler bound to the main looper, so work can be posted to the UI thread from any thread.
   */
  public static final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
  public static int statusBarHeight = 0;

  public static void init(Context context) {
    density = context.getResources().getDisplayMetrics().density;
    updateScreenSize(context);
    statusBarHeight = getStatusBarHeight();
  }

  /**
   * Rounds up so a fractional result never shrinks: at density 2.75, 1dp gives ceil(2.75) = 3px.
   */
  public static int dpToPx(float dp) {
    if (dp == 0) {
      return 0;
    }
    return (int) Math.ceil(density * dp);
  }

  public static void updateScreenSize(Context context) {
    try {
      WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      if (manager != null) {
        Display display = manager.getDefaultDisplay();
        if (display != null) {
          display.getMetrics(displayMetrics);
          display.getSize(screenSize);
        }
      }
    } catch (Exception e) {
      // A failed lookup is only printed. The orientation swap below still runs on whatever values
      // the fields already held, so a 1920x1080 reading is stored as x=1080, y=1920.
      e.printStackTrace();
    }
    // Always store portrait orientation: height is the longer side
    if (displayMetrics != null) {
      if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
        int temp = displayMetrics.heightPixels;
        displayMetrics.heightPixels = displayMetrics.widthPixels;
        displayMetrics.widthPixels = temp;
      }
    }
    if (screenSize != null) {
      if (screenSize.y < screenSize.x) {
        int temp = screenSize.y;
        screenSize.y = screenSize.x;
        screenSize.x = temp;
      }
    }
  }

  public static int getStatusBarHeight() {
    return Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
  }
}
