package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Image sticker for StickerView: draws its drawable in its own 0..width x 0..height box through
 * the sticker matrix. A custom size (as laid out in the template) wins over the intrinsic size.
 */
public class DrawableSticker2 extends StickerItem {
    private Drawable drawable;
    private final Rect bounds = new Rect();
    private int customWidth, customHeight;
    /**
     * 0..100, full opacity by default; StickerView turns it into an alpha with opacity * 255 / 100.
     */
    private float opacity = 100;

    public DrawableSticker2(Drawable drawable) {
        this.drawable = drawable;
    }

    public DrawableSticker2(Drawable drawable, float width, float height) {
        this.drawable = drawable;
        this.customWidth = Math.round(width);
        this.customHeight = Math.round(height);
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        canvas.save();
        canvas.concat(getMatrix());
        bounds.set(0, 0, getWidth(), getHeight());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        if (customWidth > 0) {
            return customWidth;
        }
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getHeight() {
        if (customHeight > 0) {
            return customHeight;
        }
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public void release() {
        drawable = null;
    }
}
