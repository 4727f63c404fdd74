package com.syreto.cycledroid.asynctask;

/**
 * Interface for the receivers of notifications from an AsyncTaskQueue.
 *
 */
public interface AsyncTaskReceiver {
    /**
     * Update the progress of the specified task.
     *
     * @param current Current progress received from the task.
     */
    public void updateProgress(ExtendedAsyncTask task, int current);

    /**
     * The specified task starts.
     */
    public void taskStarts(ExtendedAsyncTask task);

    /**
     * The specified task finishes.
     */
    public void taskFinishes(ExtendedAsyncTask task);
}
