package unnamed;

import android.content.res.Resources;

/**
 * Small helpers for the shape-crop sticker view that need no Context.
 */
public class StickerUtils {
    private StickerUtils() {
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
