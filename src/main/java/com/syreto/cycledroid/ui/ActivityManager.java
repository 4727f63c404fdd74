/*
 * Holds one activity until detachActivity is given that same instance; after that, performAction()
 * does nothing, so later calls no longer reach it.
 */
package com.syreto.cycledroid.ui;

import android.app.Activity;

/**
 * Applies something to an activity, again whenever the subclass asks, until the activity is
 * detached.
 */
public abstract class ActivityManager {

	private Activity activity;

	public ActivityManager(Activity activity) {
		this.activity = activity;
	}

	/** applies the action to the attached activity, if any */
	protected void performAction() {
		if (activity != null) {
			performAction(activity);
		}
	}

	protected abstract void performAction(Activity activity);

	public void detachActivity(Activity activity) {
		// Compared by identity: detaching any other activity leaves the current one attached.
		if (this.activity == activity) {
			this.activity = null;
		}
	}
}
