/*
 * Turns press-and-hold into repeated clicks. Touch down fires the click listener at once and
 * schedules one Runnable, which fires it again after downDelay and then every intervalMillis while
 * the view stays enabled. Up or cancel removes the pending Runnable and clears the pressed state.
 */
package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatClickTouchListener implements View.OnTouchListener {
    private final int intervalMillis;
    private final View.OnClickListener clickListener;
    private View view;
    private int downDelay;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs it, so
     * this listener must be created on a thread that has one, normally the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable repeatRunnable = new Runnable() {
        public void run() {
            if (view.isEnabled()) {
                // The next run is scheduled before onClick, so a listener that disables the view
                // stops the chain on the following run. With downDelay 400 and interval 100,
                // clicks land near 0, 400, 500 and 600 ms.
                handler.postDelayed(this, intervalMillis);
                clickListener.onClick(view);
            } else {
                // if the view was disabled by the clickListener, remove the
                // callback
                handler.removeCallbacks(repeatRunnable);
                view.setPressed(false);
                view = null;
            }
        }
    };

    /**
     * @param downDelay      the delay between the down action and repetition
     * @param intervalMillis the interval in milliseconds between repetitive
     *                       actions
     * @param clickListener  the callback that is called at each repetition
     */
    public RepeatClickTouchListener(int downDelay, int intervalMillis,
                                    View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        if (downDelay < 0 || intervalMillis < 0)
            throw new IllegalArgumentException("negative interval");

        this.downDelay = downDelay;
        this.intervalMillis = intervalMillis;
        this.clickListener = clickListener;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing any pending run first stops a second down from starting a parallel
                // repeat chain.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, downDelay);
                this.view = view;
                this.view.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                this.view.setPressed(false);
                this.view = null;
                return true;
        }
        return false;
    }
}
