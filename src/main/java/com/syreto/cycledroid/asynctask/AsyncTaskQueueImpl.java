package com.syreto.cycledroid.asynctask;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * Implementation of the AsyncTaskQueue interface.
 *
 */
public class AsyncTaskQueueImpl implements AsyncTaskQueue {
    /**
     * The only instance of this class.
     */
    private static AsyncTaskQueueImpl instance = null;

    /**
     * Queue of pending tasks.
     */
    private final Queue<ExtendedAsyncTask> queue;

    /**
     * The last added task.
     */
    private ExtendedAsyncTask last;

    /**
     * List of receivers of the notifications from the task.
     */
    private final Stack<AsyncTaskReceiver> receivers;

    /**
     * Build a new AsyncTaskQueueImpl.
     */
    private AsyncTaskQueueImpl() {
        queue = new LinkedList<>();
        last = null;
        receivers = new Stack<>();
    }

    /**
     * Obtain (and create if necessary) the only instance of this class.
     *
     * @return The only instance of this class.
     */
    public static AsyncTaskQueueImpl getInstance() {
        if (instance == null) {
            instance = new AsyncTaskQueueImpl();
        }

        return instance;
    }

    @Override
    public void updateProgress(final ExtendedAsyncTask task, final int progress) {
        for (final AsyncTaskReceiver r : receivers) {
            r.updateProgress(task, progress);
        }
    }

    @Override
    public void taskStarts(final ExtendedAsyncTask task) {
        for (final AsyncTaskReceiver r : receivers) {
            r.taskStarts(task);
        }
    }

    @Override
    public void taskFinishes(final ExtendedAsyncTask task) {
        for (final AsyncTaskReceiver r : receivers) {
            r.taskFinishes(task);
        }

        // Receivers see this task finish before the next queued task starts.
        nextTask();
    }

    @Override
    public void addTask(final ExtendedAsyncTask task) {
        queue.add(task);
        nextTask();
    }

    /**
     * If there is no running task and there is at least one pending task,
     * execute it.
     */
    private void nextTask() {
        // At most one task runs at a time. `last` stays set after its task finishes, so a finished
        // `last` counts as idle. After `clearLast()`, the next `addTask` starts at once even if
        // the old task still runs.
        if ((last == null || last.getStatus() == AsyncTask.Status.FINISHED)
                && !queue.isEmpty()) {
            last = queue.poll();
            last.execute();
        }
    }

    @Override
    public void attach(final AsyncTaskReceiver receiver) {
        receivers.push(receiver);

        if (last != null) {
            // Replays the last task's state to a late receiver in live order: start, current
            // progress, then finish if already done.
            receiver.taskStarts(last);
            receiver.updateProgress(last, last.getProgress());

            if (last.getStatus() == AsyncTask.Status.FINISHED) {
                receiver.taskFinishes(last);
            }
        }
    }

    @Override
    public void detach(final AsyncTaskReceiver receiver) {
        // `push` allows duplicates, so a receiver attached twice must be detached twice.
        if (!receivers.remove(receiver)) {
            throw new IllegalStateException("Receiver has not been attached.");
        }
    }

    @Override
    public ExtendedAsyncTask getLast() {
        return last;
    }

    @Override
    public void clearLast() {
        last = null;
    }
}
