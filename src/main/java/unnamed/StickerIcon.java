package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.ui.view.sticker.StickerView;

/**
 * A control drawn at one corner of the current sticker (position 0..3 picks the corner, in
 * StickerView's corner order). StickerView sets its centre (x, y) and matrix before drawing; the
 * touch is forwarded to its icon event. It is not a StickerItem: its position is a corner number.
 */
public class StickerIcon implements StickerIconEvent {
    private static final float MIN_RADIUS = 30f;
    private final Drawable drawable;
    private final Matrix matrix = new Matrix();
    private final int position;
    private float x, y;
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    /**
     * A circle in the given paint under the icon, centred on (x, y), then the drawable through
     * the icon matrix.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, getRadius(), paint);
        if (drawable != null) {
            canvas.save();
            canvas.concat(matrix);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    public int getHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    public int getPosition() {
        return position;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Half the icon's larger side, at least 30 px so that small icons stay easy to hit.
     */
    public float getRadius() {
        return Math.max(MIN_RADIUS, Math.max(getWidth(), getHeight()) / 2f);
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
