/*
 * Builds a Facebook Open Graph share of one trip and presents the Facebook share dialog for it.
 * onCreate loads the trip named by the intent extra and fills a course object with its distance
 * and, per settings, its duration, speed, calories and pace, plus an action with optional start
 * and end times. When the map setting is on, it queues a GetFacebookMetricsTask; the Controller,
 * attached to the task queue, shows a spinner while that task runs and presents the dialog once it
 * finishes with the route points. Facebook results come back through onActivityResult and the
 * UiLifecycleHelper to the Controller: completion finishes the activity, and an error shows an
 * alert that finishes it. dialogShown, taskId and lastError are kept in saved state so a recreated
 * activity neither rebuilds nor re-presents the dialog.
 */
package com.syreto.cycledroid.activity.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.HealthCalculatorSettings;
import com.syreto.cycledroid.activity.TextFormatter;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.asynctask.AsyncTaskQueue;
import com.syreto.cycledroid.asynctask.AsyncTaskQueueImpl;
import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.HealthCalculator;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

public class FacebookActivity extends Activity {

	/**
	 * Callers pass the trip's database id as a long under this key; when it is absent, onCreate
	 * reads -1.
	 */
	public static final String INTENT_TRIP_ID = IntentKey.TRIP_ID.name();
	
	private static enum IntentKey { TRIP_ID }
	private static enum SavedInstanceKey { DIALOG_SHOWN, TASK_ID, LAST_ERROR }
	private static enum DialogType { FACEBOOK_ERROR }
	
	/**
	 * Receives both the Facebook dialog callbacks and the task-queue events; the same instance is
	 * attached in onCreate and detached in onDestroy.
	 */
	private final Controller controller = new Controller();
	private UiLifecycleHelper uiHelper;
	private Database database;
	private AsyncTaskQueue asyncTaskQueue;
	private ActivityManager activityManager;
	private ProgressDialog progressDialog;
	
	private OpenGraphActionBikes bikes;
	private OpenGraphObjectCourse course;

	/**
	 * -1 means no metrics task is awaited; queue events are matched against this id so that only
	 * the task this activity queued drives the spinner and the dialog.
	 */
	private long taskId = -1;
	/**
	 * Set once the share dialog has been presented, so onCreate skips building and presenting it
	 * again after recreation.
	 */
	private boolean dialogShown = false;
	private String lastError;

	/**
	 * True when the installed Facebook app can present an Open Graph action share dialog.
	 */
	public static boolean canShare(Context context) {
		return FacebookDialog.canPresentOpenGraphActionDialog(context,
				FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG);
	}

	private class Controller implements FacebookDialog.Callback, AsyncTaskReceiver {
		// Facebook callbacks
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			// Kept in a field because onCreateDialog builds its message from it later, and saved
			// in instance state so a recreated alert still shows it.
			lastError = error.getLocalizedMessage();
			// The enum ordinal serves as the dialog id; onCreateDialog maps it back through
			// DialogType.values().
			showDialog(DialogType.FACEBOOK_ERROR.ordinal());
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			FacebookActivity.this.finish();
		}

		// AsyncTaskReceiver methods
		@Override
		public void updateProgress(ExtendedAsyncTask task, int progress) {
		}

		@Override
		public void taskStarts(ExtendedAsyncTask task) {
			if(task.getId() == taskId) {
				progressDialog = new ProgressDialog(FacebookActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_loading_data));
				progressDialog.show();
			}
		}

		@Override
		public void taskFinishes(ExtendedAsyncTask task) {
			if(task.getId() == taskId) {
				taskId = -1;
				removeProgressDialog();
				// The cast holds because taskId is only ever set from a GetFacebookMetricsTask;
				// the metrics are null when the trip had no points.
				course.setMetrics(((GetFacebookMetricsTask)task).getMetrics());
				finishShowingDialog();
				// Drops the finished task from the queue so the instanceof check in onCreate no
				// longer treats a metrics task as in flight.
				asyncTaskQueue.clearLast();
			}
		}
	}

	/**
	 * Needs bikes and course already built; the tracked pending call lets the UiLifecycleHelper
	 * route the result to the Controller through onActivityResult.
	 */
	private void finishShowingDialog() {
		bikes.setCourse(course);

		FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(this, bikes, "course").build();
		uiHelper.trackPendingDialogCall(shareDialog.present());
		dialogShown = true;
	}
	
	/**
	 * Collapses the user's distance unit to the one posted: M and KM give KM, while FT, MI and NMI
	 * give MI, so a user set to NMI shares miles; any other unit throws.
	 */
	private Unit.Distance getUsedDistance(Unit.Distance realUnit) {
		Unit.Distance distance;
		
		switch(realUnit) {
		case M:
		case KM:
			distance = Unit.Distance.KM;
			break;
		case FT:
		case MI:
		case NMI:
			distance = Unit.Distance.MI;
			break;
		default:
			throw new IllegalArgumentException("Distance unit " + realUnit + " is not supported.");
		}
		
		return distance;
	}
	
	/**
	 * Same idea for speed: MS and KMH give MS, while FTS, MPH and KN give FTS; any other unit
	 * throws.
	 */
	private Unit.Speed getUsedSpeed(Unit.Speed realUnit) {
		Unit.Speed speed;
		
		switch(realUnit) {
		case MS:
		case KMH:
			speed = Unit.Speed.MS;
			break;
		case FTS:
		case MPH:
		case KN:
			speed = Unit.Speed.FTS;
			break;
		default:
			throw new IllegalArgumentException("Speed unit " + realUnit + " is not supported.");
		}
		
		return speed;
	}
	
	/**
	 * Same idea for pace: S_PER_KM and MS_PER_M give MS_PER_M, while S_PER_MI, S_PER_NMI and
	 * MS_PER_FT give MS_PER_FT; any other unit throws.
	 */
	private Unit.Pace getUsedPace(Unit.Pace realUnit) {
		Unit.Pace pace;
		
		switch(realUnit) {
		case S_PER_KM:
		case MS_PER_M:
			pace = Unit.Pace.MS_PER_M;
			break;
		case S_PER_MI:
		case S_PER_NMI:
		case MS_PER_FT:
			pace = Unit.Pace.MS_PER_FT;
			break;
		default:
			throw new IllegalArgumentException("Pace unit " + realUnit + " is not supported.");
		}
		
		return pace;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		try {
			dialogShown = savedInstanceState.getBoolean(SavedInstanceKey.DIALOG_SHOWN.name(), false);
			taskId = savedInstanceState.getLong(SavedInstanceKey.TASK_ID.name(), -1);
			lastError = savedInstanceState.getString(SavedInstanceKey.LAST_ERROR.name());
		} catch(NullPointerException e) {
			// no saved state, keep the defaults
		}

		Settings settings = SettingsSystem.getInstance(this);
		activityManager = new ActivityManagerSettings(this, settings);
		database = DatabaseSQLite.getInstance(this, settings);
		asyncTaskQueue = AsyncTaskQueueImpl.getInstance();
		// Attached before any task is queued below, so taskStarts reaches the controller and the
		// spinner appears.
		asyncTaskQueue.attach(controller);
		
		// After recreation with the dialog already presented, nothing is rebuilt; the pending
		// Facebook call is restored by the UiLifecycleHelper.
		if(!dialogShown) {
			long tripId = getIntent().getLongExtra(INTENT_TRIP_ID, -1);
			Trip trip = database.getTripsList().getById(tripId);
			HealthCalculator healthCalculator = new HealthCalculatorSettings(trip, settings);
			course = new OpenGraphObjectCourse();
			course.setTitle(trip.getName());
			course.setDescription(trip.getDescription());
			Unit.Distance distanceUnit = getUsedDistance(settings.getDistanceUnit());
			// Converted from the trip's stored unit into the chosen unit, and that unit is passed
			// along with the value.
			course.setDistance(Unit.convertDistance(trip.getDistance(), Trip.UNIT_DISTANCE, distanceUnit), distanceUnit);
			
			if(settings.getFacebookDuration())
				course.setDurationInMs(Unit.convertDuration(trip.getTime(), Trip.UNIT_DURATION, Unit.Duration.MS));
			
			// Each optional value is added only when its setting is on and the trip or calculator
			// has a value for it.
			if(settings.getFacebookSpeed() && trip.getAverageSpeed() != null) {
				Unit.Speed speedUnit = getUsedSpeed(settings.getSpeedUnit());
				course.setSpeed(Unit.convertSpeed(trip.getAverageSpeed(), Trip.UNIT_SPEED, speedUnit), speedUnit);
			}
			
			if(settings.getFacebookCalories() && healthCalculator.getCaloriesBurned() != null)
				course.setCalories(Unit.convertEnergy(healthCalculator.getCaloriesBurned(), HealthCalculator.UNIT_ENERGY, Unit.Energy.KCAL));
			
			if(settings.getFacebookPace() && trip.getPaceNetto() != null) {
				Unit.Pace paceUnit = getUsedPace(settings.getPaceUnit());
				course.setPace(Unit.convertPace(trip.getPaceNetto(), Trip.UNIT_PACE, paceUnit), paceUnit);
			}

			bikes = new OpenGraphActionBikes();
			bikes.setExplicitlyShared(true);
			
			if(settings.getFacebookTripDate()) {
				if(trip.getStartTime() != null)
					bikes.setStartTime(trip.getStartTime());
				
				if(trip.getEndTime() != null)
					bikes.setEndTime(trip.getEndTime());
			}

			// If the queue's last task is already a metrics task, for example after a rotation
			// during loading, none is queued; the restored taskId still identifies it, and
			// taskFinishes attaches its points to the course rebuilt just above.
			if(!(asyncTaskQueue.getLast() instanceof GetFacebookMetricsTask)) {
				if(settings.getFacebookMap()) {
					ExtendedAsyncTask task = new GetFacebookMetricsTask(asyncTaskQueue, database, trip);
					taskId = task.getId();
					asyncTaskQueue.addTask(task);
				} else
					finishShowingDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
		
		outState.putBoolean(SavedInstanceKey.DIALOG_SHOWN.name(), dialogShown);
		outState.putLong(SavedInstanceKey.TASK_ID.name(), taskId);
		outState.putString(SavedInstanceKey.LAST_ERROR.name(), lastError);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// The controller is detached last, so no queue event reaches this destroyed activity; the
		// database is told whether the activity is really finishing or only being recreated.
		activityManager.detachActivity(this);
		removeProgressDialog();
		database.finish(this.isFinishing());
		asyncTaskQueue.detach(controller);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are not forwarded to the helper.
		if(data != null)
			uiHelper.onActivityResult(requestCode, resultCode, data, controller);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		DialogType dialogType;

		try {
			// Ids outside DialogType fall back to the platform's handling.
			dialogType = DialogType.values()[id];
		} catch(IndexOutOfBoundsException e) {
			return super.onCreateDialog(id);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(dialogType) {
		case FACEBOOK_ERROR:
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FacebookActivity.this.finish();
					// Removing the managed dialog stops a later error from reusing the cached
					// alert with an old message.
					removeDialog(id);
				}
			};

			builder.setTitle(R.string.error);
			builder.setMessage(TextFormatter.getText(this, R.string.alert_facebook_error_message, lastError));
			builder.setPositiveButton(R.string.ok, listener);
			dialog = builder.create();
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Nulled after dismissal, so both onDestroy and taskFinishes can call this without dismissing
	 * twice.
	 */
	private void removeProgressDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
