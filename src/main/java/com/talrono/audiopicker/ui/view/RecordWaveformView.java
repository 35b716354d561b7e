/*
 * Turns an audio file's per-frame gains into normalised levels once, then on each draw maps every
 * screen column to the frames it covers and draws their peak, blue inside the selection and grey
 * outside. All positions (selection bounds, offset, playback) are pixels at the current zoom, so
 * rescale multiplies them when the zoom changes, which keeps them at the same times. The
 * conversion methods relate pixels to seconds, frames and milliseconds through the file's sample
 * rate and samples per frame. Gestures move nothing here: they go to the listener, and positions
 * change only through setParameters, setPlayback and the zoom methods.
 */
package com.talrono.audiopicker.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import unnamed.AudioFileReader;

/**
 * Draws a loaded audio file as one vertical line per pixel from its per-frame levels, with the
 * selection (start..end pixels) highlighted and the playback position as a line. The view scrolls
 * by offset pixels and zooms in steps; touches, flings and pinches go to the listener, which moves
 * the markers. Conversions between pixels, seconds, frames and milliseconds use the current zoom.
 */
public class RecordWaveformView extends View {

    public interface RecordWaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformDrag(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float velocityX);

        void onWaveformMeasured();

        void zoomIn();

        void zoomOut();
    }

    /** Pixels per frame at each zoom level. */
    private static final float[] ZOOM_LEVELS = {0.0625f, 0.125f, 0.25f, 0.5f, 1f, 2f, 3f, 4f};

    private final Paint gridPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * Supplies the sample rate and samples per frame for the time conversions; null until
     * setSoundFile.
     */
    private AudioFileReader soundFile;
    /** Levels at one pixel per frame, 0..1. */
    private float[] levels;
    /**
     * Index into ZOOM_LEVELS, kept within 0..length-1 by canZoomIn and canZoomOut.
     */
    private int zoomLevel;
    /**
     * Selection bounds in pixels at the current zoom, counted from the file start; onDraw treats
     * them as the half-open range start..end-1.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Scroll position: the file pixel shown at screen column 0.
     */
    private int offset;
    /**
     * File pixel of the playback line; the initial -1 matches no drawn column while offset is not
     * negative.
     */
    private int playbackPos = -1;
    /**
     * Scales the 40-pixel pinch threshold, so at density 2 the span must change by 80 pixels per
     * zoom step.
     */
    private float density = 1f;
    private boolean initialized;
    private RecordWaveformListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Horizontal finger span at the last zoom step; it is reset after each step, so one long pinch
     * can zoom several times.
     */
    private float initialScaleSpan;

    public RecordWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        gridPaint.setColor(Color.argb(0x40, 0xFF, 0xFF, 0xFF));
        selectedPaint.setColor(Color.rgb(0x4F, 0xC3, 0xF7));
        unselectedPaint.setColor(Color.rgb(0x75, 0x75, 0x75));
        backgroundPaint.setColor(Color.rgb(0x21, 0x21, 0x21));
        playbackPaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.rgb(0x4F, 0xC3, 0xF7));
        borderPaint.setStrokeWidth(2f);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onWaveformFling(velocityX);
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                initialScaleSpan = Math.abs(d.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float span = Math.abs(d.getCurrentSpanX());
                // Only the x span is compared, so a vertical pinch does not zoom.
                if (listener != null && span - initialScaleSpan > 40 * density) {
                    listener.zoomIn();
                    initialScaleSpan = span;
                } else if (listener != null && span - initialScaleSpan < -40 * density) {
                    listener.zoomOut();
                    initialScaleSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(RecordWaveformListener listener) {
        this.listener = listener;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /** Reads the file's levels and picks the zoom at which the whole file fits the screen width. */
    public void setSoundFile(AudioFileReader soundFile) {
        this.soundFile = soundFile;
        int frames = soundFile.getFrameCount();
        int[] gains = soundFile.getFrameReservoirs();
        levels = new float[frames];
        // Starting at 1 keeps the divisor positive when every gain is 0, which gives levels of 0.
        int max = 1;
        // Frames past the end of the gains array, and all frames when the array is null, keep
        // level 0.
        for (int i = 0; i < frames && gains != null && i < gains.length; i++) {
            max = Math.max(max, gains[i]);
        }
        for (int i = 0; i < frames && gains != null && i < gains.length; i++) {
            // Light smoothing with the neighbours keeps single spikes from dominating.
            int prev = i > 0 ? gains[i - 1] : gains[i];
            int next = i + 1 < frames && i + 1 < gains.length ? gains[i + 1] : gains[i];
            // The 1-2-1 weights over 4*max keep each level within 0..1; for gains 0, 8, 0 with max
            // 8, the middle level is (0+16+0)/32 = 0.5. At either end the frame's own gain stands
            // in for the missing neighbour.
            levels[i] = (prev + 2f * gains[i] + next) / (4f * max);
        }
        // The measured width is 0 before the first layout, so the screen width stands in.
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
        zoomLevel = 0;
        // Picks the largest zoom that fits: 3000 frames on 1080 pixels fit at 0.25 (750) but not
        // at 0.5 (1500), giving level 2; if no zoom fits, the level stays 0.
        for (int i = ZOOM_LEVELS.length - 1; i >= 0; i--) {
            if (frames * ZOOM_LEVELS[i] <= width) {
                zoomLevel = i;
                break;
            }
        }
        initialized = true;
        invalidate();
    }

    private float zoom() {
        return ZOOM_LEVELS[zoomLevel];
    }

    private double framesPerSecond() {
        // Falls back to 1 frame per second when there is no file or zero samples per frame, which
        // avoids division by zero.
        if (soundFile == null || soundFile.getSamplesPerFrame() == 0) {
            return 1d;
        }
        // For example, 44100 Hz at 1024 samples per frame gives about 43.07 frames per second.
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_LEVELS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    /** One step in; positions keep their time, so the pixel values scale with the zoom. */
    public void zoomIn() {
        if (canZoomIn()) {
            rescale(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            rescale(zoomLevel - 1);
        }
    }

    private void rescale(int newLevel) {
        // Ratio of new to old pixels per frame, such as 2 when going from zoom 1 to zoom 2.
        float factor = ZOOM_LEVELS[newLevel] / zoom();
        // File pixel at the middle of the screen; the new offset puts the same time back in the
        // middle.
        int center = offset + getMeasuredWidth() / 2;
        selectionStart = Math.round(selectionStart * factor);
        selectionEnd = Math.round(selectionEnd * factor);
        zoomLevel = newLevel;
        // With offset 100, width 1000 and factor 2, center 600 becomes 1200 and the new offset is
        // 700; offsets below 0 are clamped to 0.
        offset = Math.max(0, Math.round(center * factor) - getMeasuredWidth() / 2);
        invalidate();
    }

    /** Width of the whole file in pixels at the current zoom. */
    public int getMaxPos() {
        // Truncated: 1001 frames at zoom 0.0625 give 62 pixels.
        return levels == null ? 0 : (int) (levels.length * zoom());
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest whole frame.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Two seconds at 43.07 frames per second and zoom 1 give 86.13, which rounds to 86 pixels.
        return (int) (seconds * framesPerSecond() * zoom() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / (framesPerSecond() * zoom());
    }

    public int millisecsToPixels(int msecs) {
        return (int) (msecs * framesPerSecond() * zoom() / 1000d + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixels * 1000d / (framesPerSecond() * zoom()) + 0.5);
    }

    /**
     * Stores the values without invalidating, so they show on the next redraw.
     */
    public void setParameters(int start, int end, int offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public void setPlayback(int pos) {
        this.playbackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, and its result does not keep the event from
        // reaching the drag callbacks below.
        scaleGestureDetector.onTouchEvent(event);
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            // Events are consumed even without a listener, so the detectors keep receiving the
            // whole gesture.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformDrag(event.getX());
                break;
            // ACTION_CANCEL is not forwarded, so a cancelled drag gets no onWaveformTouchEnd.
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (levels == null) {
            return;
        }
        int center = height / 2;
        float zoom = zoom();
        int maxPos = getMaxPos();
        // A grid line every second.
        double pixelsPerSecond = framesPerSecond() * zoom;
        // Below 4 pixels per second the grid is skipped.
        if (pixelsPerSecond >= 4) {
            // Finds the first whole second at or right of the left edge; with 43.07 pixels per
            // second and offset 100, second 3 lands at x = 129.2 - 100 = 29.2.
            double firstSecond = Math.ceil(offset / pixelsPerSecond);
            for (double x = firstSecond * pixelsPerSecond - offset; x < width; x += pixelsPerSecond) {
                canvas.drawLine((float) x, 0, (float) x, height, gridPaint);
            }
        }
        for (int x = 0; x < width && offset + x < maxPos; x++) {
            int pos = offset + x;
            // Frames covered by file pixel pos: at zoom 0.25, pos 10 covers frames 40..43 and
            // their peak is drawn; at zoom 2, pos 10 gives frame 5, with to raised to at least
            // from+1.
            int from = (int) (pos / zoom);
            int to = Math.max(from + 1, (int) ((pos + 1) / zoom));
            float level = 0f;
            for (int f = from; f < to && f < levels.length; f++) {
                level = Math.max(level, levels[f]);
            }
            // A level of 1 reaches 2 pixels short of the top and bottom edges.
            float half = level * (height / 2f - 2);
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, center - half, x, center + half + 1, paint);
            if (pos == playbackPos) {
                canvas.drawLine(x, 0, x, height, playbackPaint);
            }
        }
        float startX = selectionStart - offset;
        float endX = selectionEnd - offset;
        // Borders are drawn at their screen x even when that falls outside the view, where the
        // canvas clips them.
        canvas.drawLine(startX, 0, startX, height, borderPaint);
        canvas.drawLine(endX, 0, endX, height, borderPaint);
        if (listener != null) {
            // Fires on every draw once levels are loaded, giving the listener a hook after each
            // redraw.
            listener.onWaveformMeasured();
        }
    }
}
