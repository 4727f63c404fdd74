package com.syreto.cycledroid.ui;

import android.app.Activity;
import android.view.WindowManager;

import com.syreto.cycledroid.WeakObserver;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.service.ServiceState;
import com.syreto.cycledroid.service.TripService;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps screen on or lets it lock, depending on settings and service state.
 */
class ScreenLocker extends ActivityManager implements Observer {

	private boolean lock;
	private final Settings settings;

	/**
	 * Observes settings and also service state, so screen can lock whenever service isn't running
	 */
	public ScreenLocker(Activity activity, Settings settings) {
		super(activity);
		this.settings = settings;
		
		settings.addObserver(new WeakObserver(this));
		// allow locking screen when trip finished
		TripService.NOTIFIER.addObserver(new WeakObserver(this));
		lockChanged();
	}

	private void lockChanged() {
		// When true, the screen may turn off. It stays on only while the service runs and the lock
		// setting is off.
		lock = TripService.getState().getState() == ServiceState.State.SERVICE_DISABLED
				|| settings.getLockScreen();
		performAction();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification recomputes the flag, including satellite count updates; reapplying the
		// same flag has no further effect.
		lockChanged();
	}

	/** applies keep screen on flag to the activity */
	@Override
 	protected void performAction(Activity activity) {
		if(lock) {
			// Remove the keep screen on flag
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// Add the keep screen on
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

}
