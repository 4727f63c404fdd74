package com.syreto.cycledroid.asynctask;

/**
 * Queue to avoid executing all the AsyncTasks at the same time.
 *
 */
public interface AsyncTaskQueue extends AsyncTaskReceiver {
    /**
     * Add an AsyncTask to be executed. If there is no running task, it will be
     * executed immediately. Otherwise it will be added to the queue.
     */
    public void addTask(ExtendedAsyncTask task);

    /**
     * Will receive the notifications from the last added task.
     */
    public void attach(AsyncTaskReceiver receiver);

    /**
     * Will not receive the notifications from the last added task.
     */
    public void detach(AsyncTaskReceiver receiver);

    /**
     * Get the last added AsyncTask.
     */
    public ExtendedAsyncTask getLast();

    /**
     * Remove the reference to the last added AsyncTask.
     */
    public void clearLast();
}
