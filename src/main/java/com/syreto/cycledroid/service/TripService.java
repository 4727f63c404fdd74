package com.syreto.cycledroid.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.FormatterSettings;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.activity.TripActivity;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.service.ServiceState.State;

import java.util.Observable;
import java.util.Observer;

/**
 * Traces trip in background, saving it to database, running as a foreground service with a notification.
 * Only one service at time.
 *
 */
public class TripService extends Service {
	
	private static final String GPS_LOCK = "gps lock";

	/** use this key when passing intent with Trip id  */
	public static final String INTENT_TRIP_ID = IntentKey.TRIP_ID.name();
	
	/** minimal time between location updates */
	private static final long MIN_INTERVAL = 1000;

	/** Don't save points with speed below this, pause trip instead */
	private static final float MIN_SPEED = 0.4f;
	
	/** Ignore first locations after start of service or after losing fix */
	private static final int IGNORE_POINTS = 5;

	/** A fix older than this is considered lost */
	private static final long NO_FIX_TIME = 3 * 1000;

	/** update status (and ACQUIRE state and fix state) at this interval */
	private static final long STATUS_UPDATE_INTERVAL = 1000;

	private static final int NO_KEY = -1;

	/** notification id */
	private static final int NOTIFICATION_ID = 2323;

	private Settings settings;
	private Database database;
	private FormatterSettings formatter;
	private LocationManager mgr;
	private PowerManager.WakeLock gpsLock;

	private Notification notification;
	private PendingIntent intent;

	/** count of points received since last reset */
	private int ignoredPoints;

	/** timestamp of last real fix */
	private Long lastRealReceivedFixTimestamp = null;
	/** timestamp of last recorded fix */
	private Long lastOurFixTimestamp = null;

	/** current state of the service */
	private static final ServiceState serviceState = new ServiceState(ServiceState.State.SERVICE_DISABLED, 0);

	/** Notifies observers with serviceState whenever it changes */
	public static final ServiceStatusNotifier NOTIFIER = new ServiceStatusNotifier();

	private static TripService instance = null;
	
	private enum IntentKey {TRIP_ID}
	private Trip trip = null;

	/** Use this to query if service is running.
	 */
	public static TripService getInstance() {
		return instance;
	}

	public static ServiceState getState() {
		return serviceState;
	}

	public Trip getTrip() {
		return trip;
	}

	@Override
	public void onCreate() {
		instance = this;
		settings = SettingsSystem.getInstance(this);
		database = DatabaseSQLite.getInstance(this, settings);
		formatter = new FormatterSettings(this, settings);
		formatter.addObserver(controller);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// -1 is used when the extra is absent. The trip is dereferenced below without a check, so
		// the id must resolve to a trip.
		trip = database.getTripsList().getById(intent.getLongExtra(INTENT_TRIP_ID, NO_KEY));

		// Restarts the warm-up: the next IGNORE_POINTS points that have both altitude and speed
		// are dropped.
		ignoredPoints = 0;

		mgr = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

		mgr.registerGnssStatusCallback(gnssCallback, handler);

		//set criteria
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setSpeedRequired(true);
		// enabledOnly is false, so a disabled provider may be returned. The state is still forced
		// to NO_FIX below.
		String provider = mgr.getBestProvider(criteria, false);

		// Moves the state off SERVICE_DISABLED. Without this, UPDATE_STATUS returns early on every
		// tick and the state would never change.
		controller.onProviderEnabled(provider);

		//request GPS updates
		mgr.requestLocationUpdates( provider, MIN_INTERVAL, 0, controller );

		// observe trip thru controller to update notification
		trip.addObserver(controller);

		// display as foreground service using notification
		createNotification();

		//keep CPU running for GPS - only partial wake lock
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    gpsLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, GPS_LOCK);
	    gpsLock.acquire();

		//update status thru Handler running in main thread
		handler.post(UPDATE_STATUS);

		//if killed by system, then restart and redeliver the last Intent
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared first so getInstance() reports the service as stopped.
		instance = null;

		// stop tracking
		mgr.unregisterGnssStatusCallback(gnssCallback);
		mgr.removeUpdates(controller);

		// Stops the tick from rescheduling itself. Otherwise it would keep running after trip is
		// set to null.
		handler.removeCallbacks(UPDATE_STATUS);

		trip.stop();

		formatter.deleteObserver(controller);
		trip.deleteObserver(controller);
		trip = null;

		gpsLock.release();

		stopForeground(true);

		// Observers such as ScreenLocker react to SERVICE_DISABLED, for example by letting the
		// screen lock.
		serviceState.state = State.SERVICE_DISABLED;
		serviceState.satellitesCount = 0;
		NOTIFIER.setChanged();
		NOTIFIER.notifyObservers(serviceState);
		
		database.finish(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	// THREAD FOR UPDATE STATUS (& ACQUIRE - FIX STATUS)

	private final Handler handler = new Handler();

	private final Runnable UPDATE_STATUS = new Runnable() {

		@Override
		public void run() {
			try {

				// The finally block still reschedules, so ticks continue while GPS is disabled.
				// Evaluation resumes once onProviderEnabled sets NO_FIX.
				if(serviceState.state == State.GPS_DISABLED || serviceState.state == State.SERVICE_DISABLED) {
					return;
				}

				State oldState = serviceState.state;

				long now = SystemClock.elapsedRealtime();
				// Example: last fix at 10000 ms counts as recent at 12999 ms but not at 13000 ms.
				boolean hasRealFixRecent = lastRealReceivedFixTimestamp != null && (now - lastRealReceivedFixTimestamp) < NO_FIX_TIME;
				// The ignoredPoints check discards a timestamp left over from before the last
				// reset of the warm-up.
				boolean hasOurFixRecent = lastOurFixTimestamp != null && (now - lastOurFixTimestamp) < NO_FIX_TIME
						&& ignoredPoints >= IGNORE_POINTS;
				// pause if our points are not recorded
				if( !hasOurFixRecent ) {
					pauseTrip();
				}
				if( hasRealFixRecent && hasOurFixRecent ) {
					serviceState.state = State.FIX;
					// The trip can only be paused here by a slow point. Stationary time with a
					// valid fix therefore adds 1000 ms per tick.
					if( trip.isPaused() ) {
						database.increaseTotalTime(trip, STATUS_UPDATE_INTERVAL);
					}
				} else if( hasRealFixRecent && !hasOurFixRecent ) {
					serviceState.state = State.ACQUIRING;
				} else if( !hasRealFixRecent ) {
					serviceState.state = State.NO_FIX;
				}
				
				// Notifies only on a state change. Satellite count changes are notified
				// separately.
				if( serviceState.state != oldState ) {
					// state changed notify
					NOTIFIER.setChanged();
					NOTIFIER.notifyObservers(serviceState);
				}

			} finally {
				// start ignoring points again once the fix is lost
				if( serviceState.state != State.FIX && serviceState.state != State.ACQUIRING ) {
					ignoredPoints = 0;
				}
				handler.postDelayed(this, STATUS_UPDATE_INTERVAL);
			}
		}

	};

	/** Handler for location, GPS status and observed changes */
	private class Controller implements LocationListener, Observer {

		@Override
		public void onLocationChanged(Location location) {
			if( trip == null ) {
				// trip not set yet - too early to receive location
				return;
			}
			long now = SystemClock.elapsedRealtime();
			// Any location counts as a real fix, even one without altitude or speed.
			lastRealReceivedFixTimestamp = now;

			// add location (not checking for accuracy)
			if( location.hasAltitude() && location.hasSpeed() ) {
				// Post-increment: counter values 0 to 4 are dropped, so the sixth qualifying point
				// is the first one recorded.
				if( ignoredPoints++ < IGNORE_POINTS ) {
					// first ignored points
					return;
				}

				lastOurFixTimestamp = now;

				// Location speed is in m/s, so 0.4 is about 1.44 km/h.
				if( location.getSpeed() >= MIN_SPEED ) {
					// save only updates at least MIN_SPEED
					// otherwise pause trip
					database.addPoint(location, trip);
				} else {
					pauseTrip();
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			pauseTrip();
			// UPDATE_STATUS leaves GPS_DISABLED untouched until the provider is enabled again.
			serviceState.state = State.GPS_DISABLED;
			serviceState.satellitesCount = 0;
			NOTIFIER.setChanged();
			NOTIFIER.notifyObservers(serviceState);
		}

		@Override
		public void onProviderEnabled(String provider) {
			// we do not know if the fix is already available, so go to NO FIX
			serviceState.state = State.NO_FIX;
			NOTIFIER.setChanged();
			NOTIFIER.notifyObservers(serviceState);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void update(Observable observable, Object data) {
			// Other observables are ignored.
			if(	observable == trip
				|| observable == formatter) {
				updateNotification();
			}
		}

	};

	/** Handler for the GNSS status: started, stopped and the satellite count */
	private final GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {

		@Override
		public void onStarted() {
			// The provider argument is not used by either handler, so null is passed.
			controller.onProviderEnabled(null);
		}

		@Override
		public void onStopped() {
			controller.onProviderDisabled(null);
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			// Counts every listed satellite, not only those used in the fix.
			serviceState.satellitesCount = status.getSatelliteCount();
			// notify about updated satellites count
			NOTIFIER.setChanged();
			NOTIFIER.notifyObservers(serviceState);
		}
	};

	private final Controller controller = new Controller();

	/**
	 * Creates ongoing notification opening the trip activity
	 */
	@SuppressWarnings("deprecation")
	private void createNotification() {
		
		//create notification
		String statusBarText = null;
    	notification = new Notification(R.drawable.ic_stat_notify_tracking,
    			statusBarText, System.currentTimeMillis());
    	
		// Keeps the notification from being dismissed while tracking.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		//create intent to trip activity
		Intent notificationIntent = new Intent(this, TripActivity.class);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		// pass trip id
		notificationIntent.putExtra(TripActivity.INTENT_TRIP_ID, trip.getId());

		//transform to PendingIntent
        intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		
		updateNotification();
	}
	
	@SuppressWarnings("deprecation")
	private void updateNotification() {
    	//update text
		String speed = format(formatter.getCurrentSpeed(trip));
		String distance = format(formatter.getDistance(trip));
		String time = formatter.getTime(trip);

		String title = getString(R.string.app_label);
		
		// SPEED   DISTANCE   TIME
		String contentText = speed + "   " + distance + "   " + time;
    	
		notification.setLatestEventInfo(getApplicationContext(), title, contentText, intent);

		// foreground service
		startForeground(NOTIFICATION_ID, notification);
	}

	private void pauseTrip() {
		// Called on every tick without a fix, so repeated pauses are skipped.
		if( ! trip.isPaused() ) {
			trip.pause();
		}
	}

	/** unit if not empty is appended after space */
	private String format(Pair<String, String> pair) {
		// Example: value "12.3" with unit "km" gives "12.3 km"; a null or empty unit gives "12.3".
		return pair.getFirst() + (pair.getSecond() != null && !pair.getSecond().equals("") ? " " + pair.getSecond() : "");
	}

}
