/*
 * Subclasses put their work in executeTask, which runs off the UI thread and reports through
 * updateProgress; the AsyncTask callbacks relay start, progress and finish to the current receiver
 * on the UI thread. The started and finished flags and the last progress are kept so that attach
 * can replay them to a new receiver, for example after an activity is recreated.
 */
package com.syreto.cycledroid.asynctask;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs executeTask in the background and tells its receiver when it starts,
 * progresses (0 to 100) and finishes. A receiver attached later is told what it missed.
 */
public abstract class ExtendedAsyncTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Shared counter guarded by the class lock, so each task gets a distinct id in construction
	 * order, starting at 0.
	 */
	private static long nextId = 0;

	private final long id;
	private AsyncTaskReceiver receiver;
	/**
	 * Written from the background thread in updateProgress and read from the UI thread, hence
	 * volatile.
	 */
	private volatile int progress = 0;
	private boolean started = false;
	private boolean finished = false;

	public ExtendedAsyncTask(AsyncTaskReceiver receiver) {
		synchronized (ExtendedAsyncTask.class) {
			id = nextId++;
		}
		this.receiver = receiver;
	}

	/**
	 * The work of the task, run in the background.
	 */
	protected abstract void executeTask();

	@Override
	protected void onPreExecute() {
		started = true;
		if (receiver != null) {
			receiver.taskStarts(this);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		executeTask();
		return null;
	}

	public void updateProgress(int progress) {
		this.progress = progress;
		// publishProgress queues onProgressUpdate on the UI thread, where the receiver is called.
		publishProgress(progress);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (receiver != null) {
			receiver.updateProgress(this, values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		finished = true;
		if (receiver != null) {
			receiver.taskFinishes(this);
		}
	}

	public int getProgress() {
		return progress;
	}

	public long getId() {
		return id;
	}

	public void attach(AsyncTaskReceiver receiver) {
		this.receiver = receiver;
		// Replay for a late receiver: for a task already finished at 100, this calls taskStarts,
		// updateProgress with 100 and taskFinishes, in that order.
		if (started) {
			receiver.taskStarts(this);
			receiver.updateProgress(this, progress);
		}
		if (finished) {
			receiver.taskFinishes(this);
		}
	}

	public void detach() {
		// While detached, callbacks are dropped, but the state they set is kept for the next
		// attach.
		receiver = null;
	}
}
