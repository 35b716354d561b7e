// Stand-in for iknow.android.utils.thread.BackgroundExecutor (android-utils of the open-source video
// trimmer, on jitpack only): runs tasks on a background pool after an optional delay and cancels
// them by id. Tasks that name the same serial run one at a time, in order.
package iknow.android.utils.thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutor {

    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4);
    private static final Map<String, ScheduledExecutorService> SERIALS = new HashMap<>();
    private static final List<Task> PENDING = new ArrayList<>();

    private BackgroundExecutor() {
    }

    public static synchronized void execute(Task task) {
        ScheduledExecutorService executor = POOL;
        if (!task.serial.isEmpty()) {
            executor = SERIALS.get(task.serial);
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
                SERIALS.put(task.serial, executor);
            }
        }
        PENDING.add(task);
        task.future = executor.schedule(task, Math.max(0L, task.delayMs), TimeUnit.MILLISECONDS);
    }

    /** Cancels every task with id that has not finished; running ones are interrupted if asked. */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        Iterator<Task> it = PENDING.iterator();
        while (it.hasNext()) {
            Task task = it.next();
            if (task.id.equals(id)) {
                if (task.future != null) {
                    task.future.cancel(mayInterruptIfRunning);
                }
                it.remove();
            }
        }
    }

    private static synchronized void finished(Task task) {
        PENDING.remove(task);
    }

    public abstract static class Task implements Runnable {

        private final String id;
        private final long delayMs;
        private final String serial;
        private Future<?> future;

        public Task(String id, long delayMs, String serial) {
            this.id = id == null ? "" : id;
            this.delayMs = delayMs;
            this.serial = serial == null ? "" : serial;
        }

        public abstract void execute();

        @Override
        public void run() {
            try {
                execute();
            } finally {
                finished(this);
            }
        }
    }
}
