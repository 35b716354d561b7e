package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Base of the stickers shown by com.ui.view.sticker.StickerView: one transform matrix that maps
 * the sticker's own 0..width x 0..height box onto the view. The float arrays are scratch buffers
 * reused across calls, so an instance must not be used from several threads at once.
 */
public abstract class StickerItem {
    /**
     * The colour value that stands for "the sticker's own colours" (no tint).
     */
    public static final int DEFAULT_COLOR = -9714276;

    private final float[] matrixValues = new float[9];
    private final float[] unrotatedCorner = new float[8];
    private final float[] unrotatedPoint = new float[2];
    private final float[] boundPoints = new float[8];
    private final float[] mappedBounds = new float[8];
    private final RectF trappedRect = new RectF();
    /**
     * setMatrix copies values into this instance, so callers never share their Matrix object.
     */
    private final Matrix matrix = new Matrix();
    private PointF center;
    private int id = -1;
    private String image;
    private boolean colorChangeable = false;
    private int color = DEFAULT_COLOR;
    private int stickerType = -1;
    private boolean locked = false;
    private boolean visible = true;
    private boolean flippedHorizontal;
    private boolean flippedVertical;

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Drops what the sticker holds (its drawable); it is not drawn afterwards.
     */
    public void release() {
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public StickerItem setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public float getRotation() {
        return getRotationFor(matrix);
    }

    /**
     * Rotation in degrees, in (-180, 180], of a matrix made of rotation and positive scale:
     * MSCALE_X is s*cos and MSKEW_X is -s*sin.
     */
    public float getRotationFor(Matrix m) {
        m.getValues(matrixValues);
        return (float) Math.toDegrees(-Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));
    }

    /**
     * Local centre of the sticker box unless one was set.
     */
    public PointF getCenter() {
        if (center != null) {
            return center;
        }
        return new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    public void setCenter(PointF center) {
        this.center = new PointF(center.x, center.y);
    }

    /**
     * Writes the mapped (view) centre into out; src and dst are scratch arrays of 2.
     */
    public void mapPoint(PointF out, float[] dst, float[] src) {
        src[0] = getWidth() / 2f;
        src[1] = getHeight() / 2f;
        mapPoints(dst, src);
        out.set(dst[0], dst[1]);
    }

    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    /**
     * Four x,y corners in local coordinates, in drawing order (top-left, top-right, bottom-left,
     * bottom-right as seen after a flip).
     */
    public void getBoundPoints(float[] bounds) {
        float left = flippedHorizontal ? getWidth() : 0;
        float right = flippedHorizontal ? 0 : getWidth();
        float top = flippedVertical ? getHeight() : 0;
        float bottom = flippedVertical ? 0 : getHeight();
        bounds[0] = left;
        bounds[1] = top;
        bounds[2] = right;
        bounds[3] = top;
        bounds[4] = left;
        bounds[5] = bottom;
        bounds[6] = right;
        bounds[7] = bottom;
    }

    /**
     * Hit test: the mapped corners and the point are turned back by the sticker's rotation, so an
     * axis-aligned box test works on rotated stickers. point holds x, y in slots 0 and 1.
     */
    public boolean containsPoint(float[] point) {
        Matrix unrotate = new Matrix();
        unrotate.setRotate(-getRotation());
        getBoundPoints(boundPoints);
        mapPoints(mappedBounds, boundPoints);
        unrotate.mapPoints(unrotatedCorner, mappedBounds);
        unrotate.mapPoints(unrotatedPoint, point);
        StickerRectUtils.getBoundsFromPoints(trappedRect, unrotatedCorner);
        return trappedRect.contains(unrotatedPoint[0], unrotatedPoint[1]);
    }

    /**
     * On-screen width: the length of the mapped top edge.
     */
    public float getRealWidth() {
        float[] p = mappedCorners();
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    /**
     * On-screen height: the length of the mapped left edge.
     */
    public float getRealHeight() {
        float[] p = mappedCorners();
        return (float) Math.hypot(p[4] - p[0], p[5] - p[1]);
    }

    /**
     * Mapped x, y of the sticker's own top-left corner (0,0).
     */
    public float[] getPosition() {
        float[] dst = new float[2];
        mapPoints(dst, new float[]{0, 0});
        return dst;
    }

    private float[] mappedCorners() {
        float[] src = new float[]{0, 0, getWidth(), 0, 0, getHeight()};
        float[] dst = new float[6];
        mapPoints(dst, src);
        return dst;
    }

    public boolean isFlippedHorizontal() {
        return flippedHorizontal;
    }

    public void setFlippedHorizontal(boolean flippedHorizontal) {
        this.flippedHorizontal = flippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return flippedVertical;
    }

    public void setFlippedVertical(boolean flippedVertical) {
        this.flippedVertical = flippedVertical;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isColorChangeable() {
        return colorChangeable;
    }

    public void setColorChangeable(boolean colorChangeable) {
        this.colorChangeable = colorChangeable;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Path or URL of the sticker image, as saved in the template JSON.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
