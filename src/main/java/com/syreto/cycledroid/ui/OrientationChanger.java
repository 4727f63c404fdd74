/*
 * Applies the screen orientation chosen in the settings to an activity, once at construction and
 * again whenever the observed settings report a change.
 */
package com.syreto.cycledroid.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.syreto.cycledroid.WeakObserver;
import com.syreto.cycledroid.activity.settings.Settings;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes orientation
 */
class OrientationChanger extends ActivityManager implements Observer {

	private final Settings settings;

	/**
	 * Sets requested orientation and listens for changes.
	 */
	public OrientationChanger(Activity activity, Settings settings) {
		super(activity);
		this.settings = settings;
		
		settings.addObserver(new WeakObserver(this));
		// Applies the current orientation right away, so the activity matches the settings before
		// any change is notified.
		performAction(activity);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only notifications from these settings trigger a reapply; other observables are ignored.
		if( observable == settings ) {
			performAction();
		}
	}

	/** applies orientation from settings to the activity */
	@Override
 	protected void performAction(Activity activity) {
		switch(settings.getOrientation()) {
		case PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		// SENSOR maps to unspecified, leaving the choice to the system; any other value leaves the
		// requested orientation unchanged.
		case SENSOR:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			break;
		}
	}

}
