/*
 * A composite manager: it creates its two children on the same activity and settings, forwards
 * each action to both in order with orientation first, and detaches them together with itself.
 */
package com.syreto.cycledroid.ui;

import android.app.Activity;

import com.syreto.cycledroid.activity.settings.Settings;

/**
 * Applies the orientation and screen-lock settings to an activity, and again when they change.
 */
public class ActivityManagerSettings extends ActivityManager {

	private final ActivityManager orientationChanger;
	private final ActivityManager screenLocker;

	public ActivityManagerSettings(Activity activity, Settings settings) {
		super(activity);
		orientationChanger = new OrientationChanger(activity, settings);
		screenLocker = new ScreenLocker(activity, settings);
	}

	@Override
	protected void performAction(Activity activity) {
		orientationChanger.performAction(activity);
		screenLocker.performAction(activity);
	}

	@Override
	public void detachActivity(Activity activity) {
		// Each child holds the activity too, so each must be detached, or its own later actions
		// would still reach it.
		super.detachActivity(activity);
		orientationChanger.detachActivity(activity);
		screenLocker.detachActivity(activity);
	}
}
