/*
 * Draws a circle from the stored centre and radius, then the wrapped drawable on top of it, and
 * passes the three touch phases of OnStickerTouchListener on to an optional delegate listener.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.talrono.obshapecrop.ui.view.sticker.ObCShapeStickerView;

public class CircleSticker extends DrawableSticker implements OnStickerTouchListener {
    private float centerX, centerY, radius;
    private int shapeType;
    private OnStickerTouchListener stickerListener;

    /**
     * The circle goes straight onto the canvas in canvas coordinates before super.draw runs. The
     * drawable is placed through the sticker matrix, so it covers the circle wherever the two
     * overlap.
     */
    public void drawCircleSticker(Canvas canvas, Paint paint) {
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.draw(canvas);
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public void onStickerTouchDown(ObCShapeStickerView stickerView, MotionEvent event) {
        // Each touch callback forwards only when a delegate is set; when stickerListener is null
        // the event is dropped silently.
        if (stickerListener != null) {
            stickerListener.onStickerTouchDown(stickerView, event);
        }
    }

    @Override
    public void onStickerTouchMove(ObCShapeStickerView stickerView, MotionEvent event) {
        if (stickerListener != null) {
            stickerListener.onStickerTouchMove(stickerView, event);
        }
    }

    @Override
    public void onStickerTouchUp(ObCShapeStickerView stickerView, MotionEvent event) {
        if (stickerListener != null) {
            stickerListener.onStickerTouchUp(stickerView, event);
        }
    }

    public int getShapeType() {
        return shapeType;
    }

    protected CircleSticker() {
        super(null);
    }
}
