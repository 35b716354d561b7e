// Stand-in for iknow.android.utils.thread.UiThreadExecutor (android-utils of the open-source video
// trimmer, on jitpack only): runs tasks on the main thread after a delay, grouped by an id so a
// whole group can be cancelled.
package iknow.android.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class UiThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** Handler matches tokens by identity, so each id maps to one token object. */
    private static final Map<String, Object> TOKENS = new HashMap<>();

    private UiThreadExecutor() {
    }

    /** Posts task on the main thread after delayMs, tagged with id. */
    public static void runTask(String id, Runnable task, long delayMs) {
        HANDLER.postAtTime(task, token(id), SystemClock.uptimeMillis() + delayMs);
    }

    /** Removes every pending task posted with id. */
    public static void cancelAll(String id) {
        HANDLER.removeCallbacksAndMessages(token(id));
    }

    private static synchronized Object token(String id) {
        Object token = TOKENS.get(id);
        if (token == null) {
            token = new Object();
            TOKENS.put(id, token);
        }
        return token;
    }
}
