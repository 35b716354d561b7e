/*
 * Keeps both thumb positions as fractions of the absolute range and converts them to milliseconds
 * on read and to pixels on draw, so resizing the view changes no selected value. Setters and drags
 * change the fractions and call invalidate. onDraw paints the shade, border lines, thumbs and the
 * two label times from those fractions. onTouchEvent picks a thumb on down, drags it while keeping
 * the minimum span, and reports to the listener. The labels are held apart from the thumbs, so a
 * caller who wants them to follow a drag must call setRangeValues from the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trimmer's two-thumb range bar over the thumbnail strip. The thumbs select a span of
 * [absoluteMin, absoluteMax] (milliseconds) that never gets shorter than the minimum shoot time;
 * the area outside the span is shaded. The bar spans the view width less MediaUtils.margin on
 * each side, the same space the strip's frames take. setRangeValues sets the times written above
 * the two thumbs.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    /**
     * Selected start and end as fractions of the absolute range; 0 and 1 together select all of
     * it.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Smallest allowed gap between the two fractions; it is applied only while a thumb is dragged.
     */
    private double minSpan = 0d;
    private long startLabel;
    private long endLabel;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener listener;
    /**
     * The thumb held by the current gesture; null between gestures and when the down touched
     * neither thumb.
     */
    private Thumb pressedThumb;

    private final int padding = MediaUtils.margin;
    private final int thumbWidth = DisplayUtils.dpToPx(10);
    private final int textHeight = DisplayUtils.dpToPx(18);
    private final int barHeight = DisplayUtils.dpToPx(50);
    private final Paint shadePaint = new Paint();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.startLabel = absoluteMinValue;
        this.endLabel = absoluteMaxValue;
        shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
        thumbPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.dpToPx(12));
        setFocusable(true);
    }

    public void setSelectedMinValue(long value) {
        // Capped at the current end but not by minSpan. To move both thumbs past the old end, set
        // the end first, or the start stops at the old end.
        normalizedMinValue = Math.min(valueToNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMaxValue = Math.max(valueToNormalized(value), normalizedMinValue);
        invalidate();
    }

    public long getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public long getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /** The start and end times shown above the thumbs. */
    public void setRangeValues(long start, long end) {
        this.startLabel = start;
        this.endLabel = end;
        invalidate();
    }

    /** The shortest span the thumbs may select, in milliseconds. */
    public void setMinShootTime(long minShootTime) {
        long range = absoluteMaxValue - absoluteMinValue;
        // Turns milliseconds into a fraction of the range: a range of 30000 with 3000 gives 0.1. A
        // value larger than the range gives 1, which pins the thumbs to the full range once one is
        // dragged; an empty range gives 0.
        minSpan = range > 0 ? Math.min(1d, (double) minShootTime / range) : 0d;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private double valueToNormalized(long value) {
        long range = absoluteMaxValue - absoluteMinValue;
        if (range <= 0) {
            return 0d;
        }
        // Clamped to 0..1, so values outside the absolute range land on an end; over 0 to 30000,
        // 12000 gives 0.4.
        return Math.max(0d, Math.min(1d, (double) (value - absoluteMinValue) / range));
    }

    private long normalizedToValue(double normalized) {
        // Rounded to the nearest millisecond: 0.4 over 0 to 30000 gives 12000.
        return Math.round(absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue));
    }

    private float normalizedToScreen(double normalized) {
        // For a view 1080 px wide with a padding of 40, 0.4 maps to 40 + 0.4 * 1000 = 440.
        return (float) (padding + normalized * (getWidth() - 2 * padding));
    }

    private double screenToNormalized(float x) {
        int width = getWidth() - 2 * padding;
        // Before layout the width is 0, and every touch then reads as the start.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - padding) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // When the parent gives no width, the track is exactly usableWidth and matches the
            // thumbnail strip; the height is always the label row plus the bar.
            width = MediaUtils.usableWidth + 2 * padding;
        }
        setMeasuredDimension(width, textHeight + barHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float top = textHeight;
        float bottom = textHeight + barHeight;

        // The min thumb is drawn left of minX and the max thumb right of maxX, so the thumbs frame
        // the selected span instead of covering it.
        canvas.drawRect(padding, top, minX, bottom, shadePaint);
        canvas.drawRect(maxX, top, getWidth() - padding, bottom, shadePaint);
        canvas.drawLine(minX, top, maxX, top, linePaint);
        canvas.drawLine(minX, bottom, maxX, bottom, linePaint);

        rect.set(minX - thumbWidth, top, minX, bottom);
        canvas.drawRoundRect(rect, thumbWidth / 3f, thumbWidth / 3f, thumbPaint);
        rect.set(maxX, top, maxX + thumbWidth, bottom);
        canvas.drawRoundRect(rect, thumbWidth / 3f, thumbWidth / 3f, thumbPaint);

        float textY = textHeight - DisplayUtils.dpToPx(4);
        String start = MediaUtils.formatTime(startLabel);
        String end = MediaUtils.formatTime(endLabel);
        // A label is skipped when formatTime yields null.
        if (start != null) {
            // The start label aligns with its thumb's left edge but never goes past the view's
            // left; the end label is shifted left so it never runs past the right edge.
            canvas.drawText(start, Math.max(0, minX - thumbWidth), textY, textPaint);
        }
        if (end != null) {
            float endWidth = textPaint.measureText(end);
            canvas.drawText(end, Math.min(getWidth() - endWidth, maxX), textY, textPaint);
        }
    }

    /** The thumb under x, the nearer one when both are in reach, or null. */
    private Thumb thumbAt(float x) {
        // Distances are measured to each thumb's centre, half a thumb outside its edge. A touch
        // within 2.5 thumb widths counts, and a tie goes to MIN. With thumbs 20 px wide and edges
        // at 440 and 460, the centres are 430 and 470, so a touch at 450 is 20 px from both and
        // takes MIN.
        float reach = thumbWidth * 2.5f;
        float minDist = Math.abs(x - (normalizedToScreen(normalizedMinValue) - thumbWidth / 2f));
        float maxDist = Math.abs(x - (normalizedToScreen(normalizedMaxValue) + thumbWidth / 2f));
        if (minDist > reach && maxDist > reach) {
            return null;
        }
        return minDist <= maxDist ? Thumb.MIN : Thumb.MAX;
    }

    private void moveThumb(float x) {
        double value = screenToNormalized(x);
        if (pressedThumb == Thumb.MIN) {
            // The start may come no closer than minSpan to the end: with the end at 0.5 and
            // minSpan 0.1, dragging the start to 0.45 leaves it at 0.4. The end is held the same
            // way, at least minSpan above the start.
            normalizedMinValue = Math.max(0d, Math.min(value, normalizedMaxValue - minSpan));
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.min(1d, Math.max(value, normalizedMinValue + minSpan));
        }
        invalidate();
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled bar or an empty range lets the parent receive the whole
        // gesture.
        if (!isEnabled() || absoluteMaxValue <= absoluteMinValue) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == null) {
                    // A down away from both thumbs goes to the default View handling, and later
                    // moves do nothing because no thumb is held.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                notifyListener(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveThumb(event.getX());
                    if (notifyWhileDragging) {
                        notifyListener(MotionEvent.ACTION_MOVE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    // The final position is applied before the listener hears ACTION_UP. The thumb
                    // is cleared only afterwards, so the listener still sees which one moved.
                    moveThumb(event.getX());
                    notifyListener(MotionEvent.ACTION_UP);
                }
                setPressed(false);
                pressedThumb = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without a callback and keeps any moves already applied.
                setPressed(false);
                pressedThumb = null;
                return true;
            default:
                return true;
        }
    }
}
