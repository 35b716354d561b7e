// Stand-in for com.arasthel.asyncjob.AsyncJob (Arasthel's AsyncJob library, not served by any
// registry): runs an action on a background thread and hands its result to a second action on
// the main thread.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AsyncJob<JobResult> {

    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Work done off the main thread. */
    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    /** Receives the result on the main thread. */
    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    private AsyncAction<JobResult> actionInBackground;
    private AsyncResultAction<JobResult> actionOnResult;
    private Future<?> future;
    private volatile boolean cancelled;

    public AsyncJob() {
    }

    public void setActionInBackground(AsyncAction<JobResult> actionInBackground) {
        this.actionInBackground = actionInBackground;
    }

    public void setActionOnResult(AsyncResultAction<JobResult> actionOnResult) {
        this.actionOnResult = actionOnResult;
    }

    /** Runs the background action; its result goes to the result action unless cancelled first. */
    public void start() {
        if (actionInBackground == null) {
            throw new IllegalStateException("No background action set");
        }
        cancelled = false;
        future = DEFAULT_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final JobResult result = actionInBackground.doAsync();
                if (actionOnResult != null && !cancelled) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                actionOnResult.onResult(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /** Interrupts the background action if running and drops its result. */
    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    public static class AsyncJobBuilder<JobResult> {

        private AsyncAction<JobResult> asyncAction;
        private AsyncResultAction<JobResult> asyncResultAction;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            this.asyncAction = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> action) {
            this.asyncResultAction = action;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.setActionInBackground(asyncAction);
            job.setActionOnResult(asyncResultAction);
            return job;
        }
    }
}
