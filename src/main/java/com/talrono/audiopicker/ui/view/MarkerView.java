/*
 * Turns touch, key, focus and draw events on a marker image into listener calls; the view never
 * moves itself, and the listener repositions it. Either listener kind ends up in the one
 * MarkerListener field, and the short-named interface a is reached through an adapter that
 * forwards each callback to its matching short method. Without a listener, touches and keys fall
 * through to ImageView, and focus changes and draws report nothing. Key-downs build up a step size
 * in velocity until any key-up resets it.
 */
package com.talrono.audiopicker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable start or end marker over the waveform. Touches (raw screen x), arrow keys (with a
 * speed that grows while the key is held), Enter, focus changes and each redraw go to the
 * listener, which moves the marker and the selection. The trim dialog listens through the
 * short-named interface a, the record dialog through MarkerListener.
 */
public class MarkerView extends ImageView {

    /**
     * a(m,x) touch start, c(m,x) touch move, b(m,x) touch end, a(m,v) key left, b(m,v) key right,
     * a(m) enter, b(m) focused, a() drawn, b() key up.
     */
    public interface a {
        void a(MarkerView marker, float x);

        void c(MarkerView marker, float x);

        void b(MarkerView marker, float x);

        void a(MarkerView marker, int velocity);

        void b(MarkerView marker, int velocity);

        void a(MarkerView marker);

        void b(MarkerView marker);

        void a();

        void b();
    }

    public interface MarkerListener {
        void onMarkerTouchStart(MarkerView marker, float x);

        void onMarkerTouchMove(MarkerView marker, float x);

        void onMarkerTouchEnd(MarkerView marker, float x);

        void onMarkerLeft(MarkerView marker, int velocity);

        void onMarkerRight(MarkerView marker, int velocity);

        void onMarkerFocus(MarkerView marker);

        void onMarkerDismissed(MarkerView marker);

        void onMarkerUnfocus();

        void onPlaybackComplete();
    }

    /**
     * Single holder for both listener kinds; a later setListener call of either form replaces the
     * earlier one.
     */
    private MarkerListener listener;
    /**
     * Number of key-down events since the last key-up, key repeats included; any key counts, not
     * only the arrows.
     */
    private int velocity;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the marker can receive arrow and Enter keys in onKeyDown.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /**
     * Pass a non-null a: the wrapper calls it on every event with no null check of its own.
     */
    public void setListener(final a listener) {
        setListener(new MarkerListener() {
            @Override
            public void onMarkerTouchStart(MarkerView marker, float x) {
                listener.a(marker, x);
            }

            @Override
            public void onMarkerTouchMove(MarkerView marker, float x) {
                listener.c(marker, x);
            }

            @Override
            public void onMarkerTouchEnd(MarkerView marker, float x) {
                listener.b(marker, x);
            }

            @Override
            public void onMarkerLeft(MarkerView marker, int velocity) {
                listener.a(marker, velocity);
            }

            @Override
            public void onMarkerRight(MarkerView marker, int velocity) {
                listener.b(marker, velocity);
            }

            @Override
            public void onMarkerFocus(MarkerView marker) {
                listener.b(marker);
            }

            @Override
            public void onMarkerDismissed(MarkerView marker) {
                listener.a(marker);
            }

            @Override
            public void onMarkerUnfocus() {
                listener.b();
            }

            @Override
            public void onPlaybackComplete() {
                listener.a();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the marker handles touches as a plain ImageView.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested before the touch is reported, so when focus is granted here,
                // onMarkerFocus runs ahead of onMarkerTouchStart.
                requestFocus();
                // Raw screen x does not shift when the listener moves the marker under the finger,
                // unlike view-relative x.
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the drag the same way as lifting the finger.
            case MotionEvent.ACTION_CANCEL:
                listener.onMarkerTouchEnd(this, event.getRawX());
                break;
            default:
                break;
        }
        // Consuming every event, down included, keeps the following move and up events coming to
        // this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is reported to the listener; a loss of focus goes to the superclass
        // alone.
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            // Called after every redraw of the marker, so it fires as often as the view is
            // invalidated.
            listener.onPlaybackComplete();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        velocity++;
        // The step grows with the square root of the held repeats, using integer division:
        // velocity 1 gives sqrt(1) = 1, velocity 6 gives sqrt(4) = 2, and velocity 16 gives
        // sqrt(9) = 3.
        int step = (int) Math.sqrt(1 + velocity / 2);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerLeft(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerRight(this, step);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                // The D-pad centre key and Enter both end up here.
                listener.onMarkerDismissed(this);
                return true;
            }
        }
        // Unhandled keys, and every key when there is no listener, still raise velocity before
        // going to ImageView.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key resets the step to 1 for the next press and tells the listener through
        // onMarkerUnfocus.
        velocity = 0;
        if (listener != null) {
            listener.onMarkerUnfocus();
        }
        return super.onKeyUp(keyCode, event);
    }
}
