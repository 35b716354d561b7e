package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class allows to schedule a Runnable task posting a delay but also to
 * cancel a previously scheduled action.<br>
 * Tasks are held through weak references so they are not kept alive and can
 * be released even if not extracted for execution.<br>
 */
public class DelayedTaskScheduler {

  private Lock lock = new ReentrantLock();
  /**
   * Sentinel node with a null task. Each posted task gets a node linked right after it, so the
   * newest post comes first.
   */
  final TaskNode head = new TaskNode(lock, null);
  /**
   * Both this field and CallbackHandler's callbackRef stay null. Messages are therefore ignored,
   * and only posted Runnables do work.
   */
  private final Handler.Callback callback = null;
  private final CallbackHandler handler = new CallbackHandler();

  /**
   * Adds a task to the queue of tasks to execute after the given delay.<br>
   *
   * @param task  Task to add to the queue.
   * @param delay Delay before the task is executed, in milliseconds.
   * @return true if the task was added to the queue.
   */
  public final boolean postDelayed(Runnable task, long delay) {
    // Every call adds a new node, even for a Runnable that is already posted.
    return handler.postDelayed(this.wrapTask(task), delay);
  }

  /**
   * Cancel an already scheduled task.<br>
   *
   * @param previousTask A reference to the task to remove.
   */
  public final void cancel(Runnable previousTask) {
    // Matches by identity and removes only the first node found, which is the most recent post of
    // that Runnable. A task that has already started has detached itself, so nothing is removed.
    TaskRunnable task = this.head.removeTask(previousTask);
    if (task != null) {
      handler.removeCallbacks(task);
    }
  }

  private TaskRunnable wrapTask(Runnable task) {
    if (task == null) {
      throw new NullPointerException("Runnable can't be null");
    }
    TaskNode node = new TaskNode(this.lock, task);
    this.head.insertAfter(node);
    return node.handle;
  }

  /**
   * Detaches its node before running the task, so a cancel made from inside the task does not find
   * the post that is already running.
   */
  static class TaskRunnable implements Runnable {
    private final WeakReference<Runnable> taskRef;
    private final WeakReference<TaskNode> nodeRef;

    TaskRunnable(final WeakReference<Runnable> task, final WeakReference<TaskNode> node) {
      super();
      this.taskRef = task;
      this.nodeRef = node;
    }

    @Override
    public void run() {
      final Runnable task = this.taskRef.get();
      final TaskNode node = this.nodeRef.get();

      if (node != null) {
        node.detach();
      }
      if (task != null) {
        task.run();
      }
    }
  }

  static class TaskNode {
    final TaskRunnable handle;
    final Runnable task;
    TaskNode next;
    TaskNode prev;
    Lock lock;

    public TaskNode(Lock lock, Runnable task) {
      super();
      this.task = task;
      this.lock = lock;
      this.handle = new TaskRunnable(new WeakReference<Runnable>(task), new WeakReference<TaskNode>(this));
    }

    /**
     * Calling this again on an unlinked node changes nothing.
     */
    public TaskRunnable detach() {
      this.lock.lock();
      try {
        if (this.prev != null) {
          this.prev.next = this.next;
        }
        if (this.next != null) {
          this.next.prev = this.prev;
        }
        this.prev = this.next = null;
      } finally {
        this.lock.unlock();
      }
      return this.handle;
    }

    public void insertAfter(TaskNode item) {
      this.lock.lock();
      try {
        if (this.next != null) {
          this.next.prev = item;
        }
        item.next = this.next;
        this.next = item;
        item.prev = this;
      } finally {
        this.lock.unlock();
      }
    }

    /**
     * detach takes the same lock again while this method holds it, which works only because the
     * lock is a ReentrantLock.
     */
    public TaskRunnable removeTask(Runnable task) {
      this.lock.lock();
      try {
        TaskNode node = this.next;
        while (node != null) {
          if (node.task == task) {
            return node.detach();
          }
          node = node.next;
        }
      } finally {
        this.lock.unlock();
      }
      return null;
    }
  }

  /**
   * The no-argument Handler constructor binds to the creating thread's Looper. The scheduler must
   * therefore be built on a Looper thread, and tasks run there.
   */
  static class CallbackHandler extends Handler {
    private final WeakReference<Handler.Callback> callbackRef = null;

    @Override
    public void handleMessage(Message msg) {
      WeakReference<Handler.Callback> cb = this.callbackRef;
      if (cb == null) {
        return;
      }

      Handler.Callback callback = cb.get();
      if (callback == null) {
        return;
      }

      callback.handleMessage(msg);
    }
  }
}
