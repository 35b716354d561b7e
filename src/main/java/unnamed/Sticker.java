/*
 * Base class for stickers drawn under a transformation matrix. Subclasses supply the drawable, the
 * size and the drawing; this class keeps the matrix together with id, color, type, lock,
 * visibility and flip state. Its helpers build the unscaled width-by-height box as four corners,
 * map the box and its centre through the matrix, and read the rotation angle back from the matrix.
 * contains() combines them into a hit test against the rotated box. The scratch arrays are reused
 * across calls, so each call overwrites the previous results.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public abstract class Sticker {
    /**
     * Scratch buffers: nine entries hold a 3x3 matrix, eight hold four corners as x,y pairs, and
     * two hold one point.
     */
    private final float[] matrixValues = new float[9];
    private final float[] unrotatedCorner = new float[8];
    private final float[] unrotatedPoint = new float[2];
    private final float[] boundPoints = new float[8];
    private final float[] mappedBounds = new float[8];
    private final RectF trappedRect = new RectF();
    /**
     * setMatrix copies values into this instance, so callers never share their Matrix object
     * with the sticker.
     */
    private Matrix matrix = new Matrix();
    private int id = -1;
    private String url = "";
    private boolean stickerColorChange = false;
    private int color = -9714276;
    private int stickerType = -1;
    private boolean locked = false;
    private boolean visible = true;
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    @Override
    public Object clone() {
        // Delegates to deepCopy. When Object.clone succeeds, the other fields are copied as they
        // are but the copy starts with a new identity matrix; on CloneNotSupportedException the
        // result is null.
        return deepCopy();
    }

    public abstract Drawable getDrawable();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isStickerColorChange() {
        return stickerColorChange;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    /**
     * Fills eight entries with four x,y corners, ordered top-left, top-right, bottom-left,
     * bottom-right for the unflipped box; each flip mirrors the x or the y values. For example,
     * width 100, height 50, flipped horizontally gives (100,0), (0,0), (100,50), (0,50).
     */
    public void getBoundPoints(float[] bounds) {
        if (flippedHorizontally) {
            if (flippedVertically) {
                bounds[0] = getWidth();
                bounds[1] = getHeight();
                bounds[2] = 0;
                bounds[3] = getHeight();
                bounds[4] = getWidth();
                bounds[5] = 0;
                bounds[6] = 0;
                bounds[7] = 0;
            } else {
                bounds[0] = getWidth();
                bounds[1] = 0;
                bounds[2] = 0;
                bounds[3] = 0;
                bounds[4] = getWidth();
                bounds[5] = getHeight();
                bounds[6] = 0;
                bounds[7] = getHeight();
            }
        } else {
            if (flippedVertically) {
                bounds[0] = 0;
                bounds[1] = getHeight();
                bounds[2] = getWidth();
                bounds[3] = getHeight();
                bounds[4] = 0;
                bounds[5] = 0;
                bounds[6] = getWidth();
                bounds[7] = 0;
            } else {
                bounds[0] = 0;
                bounds[1] = 0;
                bounds[2] = getWidth();
                bounds[3] = 0;
                bounds[4] = 0;
                bounds[5] = getHeight();
                bounds[6] = getWidth();
                bounds[7] = getHeight();
            }
        }
    }

    public void mapPoints(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    public void getCenterPoint(PointF dst) {
        // The centre is in the sticker's own unmapped coordinates: width 100 and height 50 give
        // (50, 25), and an odd width such as 101 gives 50.5.
        dst.set(getWidth() / 2.0f * 1, getHeight() / 2.0f * 1);
    }

    public void mapCenterPoint(PointF center, float[] dst, float[] src) {
        // The local centre is mapped through the matrix and the result is written back into
        // center; src and dst need at least two entries each.
        getCenterPoint(center);
        src[0] = center.x;
        src[1] = center.y;
        mapPoints(dst, src);
        center.set(dst[0], dst[1]);
    }

    public float getRotationAngle() {
        return calcRotation(getMatrix());
    }

    public float calcRotation(Matrix m) {
        // For a matrix that rotates by angle a and scales by s, MSCALE_X is s*cos(a) and MSKEW_X
        // is -s*sin(a), so negating atan2 returns a in degrees, between -180 and 180. A 90 degree
        // rotation gives atan2(-1, 0) = -90, which is negated to 90.
        float p = getMatrixValue(m, Matrix.MSKEW_X);
        float q = getMatrixValue(m, Matrix.MSCALE_X);
        return (float) Math.toDegrees(-Math.atan2(p, q));
    }

    public float getMatrixValue(Matrix matrix, int valueIndex) {
        // Writes all nine values into the shared matrixValues buffer, which toString later prints.
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    public boolean contains(float[] point) {
        Matrix tempMatrix = new Matrix();
        // Undoing only the rotation turns the mapped box axis-aligned while keeping its scale and
        // translation. The touch point is turned the same way, so a plain rectangle test decides
        // the hit. The corners are rounded to one decimal place, and RectF.contains counts the
        // left and top edges but not the right and bottom ones.
        tempMatrix.setRotate(-getRotationAngle());
        getBoundPoints(boundPoints);
        mapPoints(mappedBounds, boundPoints);
        tempMatrix.mapPoints(unrotatedCorner, mappedBounds);
        tempMatrix.mapPoints(unrotatedPoint, point);
        StickerRectUtils.getBoundsFromPoints(trappedRect, unrotatedCorner);
        return trappedRect.contains(unrotatedPoint[0], unrotatedPoint[1]);
    }

    public Sticker deepCopy() {
        try {
            Sticker copy = ((Sticker) super.clone());
            copy.matrix = new Matrix();
            return copy;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public boolean isLock() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "ObCShapeSticker{" +
                "matrixValues=" + Arrays.toString(matrixValues) +
                ", unrotatedWrapperCorner=" + Arrays.toString(unrotatedCorner) +
                ", unrotatedPoint=" + Arrays.toString(unrotatedPoint) +
                ", boundPoints=" + Arrays.toString(boundPoints) +
                ", mappedBounds=" + Arrays.toString(mappedBounds) +
                ", trappedRect=" + trappedRect +
                ", matrix=" + matrix +
                ", isFlippedHorizontally=" + flippedHorizontally +
                ", isFlippedVertically=" + flippedVertically +
                ", id=" + id +
                ", url='" + url + '\'' +
                ", isStickerColorChange=" + stickerColorChange +
                ", color=" + color +
                ", stickerType=" + stickerType +
                ", isLock=" + locked +
                '}';
    }
}
