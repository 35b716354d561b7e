package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down timer that can be paused and resumed: the time left survives a pause. Ticks and
 * the finish run on the main thread. With runAtStart false, start() arms the timer paused, and
 * it runs from the first resume().
 */
public abstract class CountDownTimer2 {

    private final long millisOnTimer;
    private final long countDownInterval;
    private final boolean runAtStart;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private long stopTimeInFuture;
    private long pauseTimeRemaining;
    private boolean running;
    private boolean started;
    private boolean finished;

    public CountDownTimer2(long millisOnTimer, long countDownInterval, boolean runAtStart) {
        this.millisOnTimer = millisOnTimer;
        this.countDownInterval = countDownInterval;
        this.runAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /** Starts from the full time (or arms it paused, see the class comment). */
    public final synchronized CountDownTimer2 start() {
        handler.removeCallbacks(ticker);
        started = true;
        finished = false;
        pauseTimeRemaining = millisOnTimer;
        if (runAtStart) {
            run(millisOnTimer);
        } else {
            running = false;
        }
        return this;
    }

    /** Stops the count and keeps the time left. */
    public synchronized void pause() {
        if (running) {
            pauseTimeRemaining = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
            running = false;
            handler.removeCallbacks(ticker);
        }
    }

    /** Continues a paused count with the time that was left. */
    public synchronized void resume() {
        if (started && !running && !finished) {
            run(pauseTimeRemaining);
        }
    }

    private void run(long millis) {
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millis;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer2.this) {
                if (!running) {
                    return;
                }
                long left = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    running = false;
                    finished = true;
                    onFinish();
                } else if (left < countDownInterval) {
                    handler.postDelayed(this, left);
                } else {
                    long tickStart = SystemClock.elapsedRealtime();
                    onTick(left);
                    long delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                    while (delay < 0) {
                        delay += countDownInterval;
                    }
                    handler.postDelayed(this, delay);
                }
            }
        }
    };
}
