/*
 * Wraps an Android Drawable as a sticker. It draws the drawable inside a stored bounds rectangle
 * under the sticker matrix, and reports the custom dimensions when they are positive, else the
 * drawable's intrinsic size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class DrawableSticker extends Sticker {
    private static String TAG = "ObCShapeDrawableSticker";
    private Drawable drawable;
    private Rect bounds;
    private int customWidth, customHeight;
    private float opacity = 100; // Default Opacity

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are taken once, here, while customWidth and customHeight are still 0, so they
        // come from the intrinsic size.
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Saving, concatenating and restoring keeps the sticker matrix from carrying over into
            // later drawing on the same canvas.
            canvas.save();
            canvas.concat(getMatrix());
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            canvas.restore();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public float getOpacity() {
        Log.e(TAG, "getOpacity() -> " + opacity);
        return opacity;
    }

    @Override
    public int getWidth() {
        return customWidth > 0 ? customWidth : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return customHeight > 0 ? customHeight : drawable.getIntrinsicHeight();
    }
}
