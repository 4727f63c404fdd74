package com.syreto.cycledroid.asynctask;

/**
 * Interface for Activities that wants to listen to AsyncTasks.
 */
public interface AsyncTaskActivity extends AsyncTaskReceiver
{
	/**
	 * The AsyncTask has just started.
	 * @param task
	 */
	void taskStarts(ExtendedAsyncTask task);
	/**
	 * The AsyncTask has finished.
	 * @param task
	 */
	void taskFinishes(ExtendedAsyncTask task);
	/**
	 * The progress of the AsyncTask has been updated.
	 * @param task
	 */
	void updateProgress(ExtendedAsyncTask task, int progress);
}
