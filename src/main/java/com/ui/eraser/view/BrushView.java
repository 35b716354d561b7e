/*
 * Draws the eraser's on-screen cursor over an image view: depending on the mode it paints nothing,
 * a filled circle of the brush size, or a ring-and-cross crosshair, plus the green stroke recorded
 * so far in path mode. Callers move the cursor by writing centerX and centerY, choose a look with
 * setMode, and feed touch points through beginPath and lineTo. None of these redraw the view
 * themselves, so the view needs an invalidate to show the change. The cursor and the path are
 * drawn yOffset pixels above the touch point, and a small red dot marks the touch point itself.
 */
package com.ui.eraser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.EraserFragment;

public class BrushView extends AppCompatImageView {
    public static int MODE_NONE = 0;
    public static int MODE_CIRCLE = 1;
    public static int MODE_CROSSHAIR = 2;
    public static int MODE_PATH = 3;
    public float centerX;
    public float centerY;
    public float yOffset;
    public float cursorRadius;
    public float dotRadius;
    private float strokeWidth;
    private float crosshairRadius;
    private Paint dotPaint;
    private Paint pathPaint;
    private Paint circlePaint;
    private Paint crosshairPaint;
    private Path path;
    /**
     * Whole-pixel scale factor: the display density is truncated, so a 2.75 density gives 2 and
     * every size below scales by 2.
     */
    int density;
    int alpha;
    private int mode;
    DisplayMetrics displayMetrics=getResources().getDisplayMetrics();

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = (int) displayMetrics.density;

        path = new Path();
        // alpha must be set before initPaints, since each paint color is built from it; every
        // overlay color uses 200 of 255.
        alpha = 200;

        initPaints();

        // Default cursor position in pixels; with density 3 this is (498, 600), and yOffset
        // becomes 300, so the raised cursor sits at y 300.
        this.centerX = 166 * this.density;
        this.centerY = 200 * this.density;

        this.crosshairRadius = 20 * this.density;
        this.strokeWidth = 3 * this.density;
        this.yOffset = 100 * this.density;
        this.dotRadius = 3 * this.density;
        // The brush size is read once here; a later change shows up only if it is written to
        // cursorRadius.
        this.cursorRadius = EraserFragment.brushSize;

        this.mode = MODE_NONE;
    }

    private void initPaints() {
        dotPaint = new Paint(1);
        dotPaint.setColor(Color.argb(alpha, 255, 0, 0));
        dotPaint.setAntiAlias(true);

        pathPaint = new Paint(1);
        pathPaint.setColor(Color.argb(alpha, 0, 255, 0));
        pathPaint.setStrokeWidth(3 * density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);

        circlePaint = new Paint(1);
        circlePaint.setColor(Color.argb(alpha, 255, 0, 0));
        circlePaint.setAntiAlias(true);

        crosshairPaint = new Paint(1);
        crosshairPaint.setColor(Color.argb(alpha, 255, 0, 0));
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeWidth(4 * density);
        crosshairPaint.setAntiAlias(true);
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;

        Log.i("BrushView", "current_mode: " + this.mode);
    }

    /**
     * Starts a new stroke at the touch point shifted up by yOffset and drops any earlier stroke,
     * so the path lines up with the raised cursor.
     */
    public void beginPath(float x, float y) {
        this.path.reset();
        this.path.moveTo(x, y - this.yOffset);
    }

    public void resetPath() {
        this.path.reset();
    }

    public void lineTo(float x, float y) {
        this.path.lineTo(x, y - this.yOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (this.mode != MODE_NONE) {
            if (this.mode == MODE_PATH) {
                canvas.drawPath(this.path, this.pathPaint);
            }

            // The red dot at the real touch point shows whenever the cursor is lifted away from
            // it, and always in crosshair mode.
            if ((this.yOffset > 0.0F) || (this.mode == MODE_CROSSHAIR)) {
                canvas.drawCircle(this.centerX, this.centerY, this.dotRadius, this.dotPaint);
            }

            if (this.mode == MODE_CIRCLE) {
                canvas.drawCircle(this.centerX, this.centerY - this.yOffset, this.cursorRadius, this.circlePaint);
            } else if ((this.mode == MODE_CROSSHAIR) || (this.mode == MODE_PATH)) {
                // The ring uses a stroke of 4 times density and the cross lines a stroke of 1
                // times density; the width is set again on each draw because the previous frame
                // left it at 1.
                this.crosshairPaint.setStrokeWidth(4 * this.density);
                canvas.drawCircle(this.centerX, this.centerY - this.yOffset, this.crosshairRadius, this.crosshairPaint);
                this.crosshairPaint.setStrokeWidth(1 * this.density);
                canvas.drawLine(this.centerX - this.crosshairRadius, this.centerY - this.yOffset, this.centerX + this.crosshairRadius, this.centerY - this.yOffset, this.crosshairPaint);
                canvas.drawLine(this.centerX, this.centerY - this.crosshairRadius - this.yOffset, this.centerX, this.centerY + this.crosshairRadius - this.yOffset, this.crosshairPaint);
            }
        } else {
            // Mode none draws only a transparent fill, which leaves the image drawn by
            // super.onDraw unchanged.
            canvas.drawColor(Color.TRANSPARENT);
        }
    }
}
