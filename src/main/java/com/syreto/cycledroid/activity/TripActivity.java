/*
 * Shows one stored trip's live figures and the GPS service status, lets the user start or pause
 * the tracking service, and opens graphs, the trip editor, settings and a CSV export. onCreate
 * loads the trip named by the intent extra and registers this activity as an Observer of the trip,
 * the formatter, the settings and TripService.NOTIFIER. update() routes each notification to a
 * handler that posts its view changes through runOnUiThread. An export runs as an ExportTripTask
 * that reports back through taskStarts, updateProgress and taskFinishes; it is handed across
 * configuration changes by onRetainNonConfigurationInstance and reattached in onCreate, while
 * onDestroy unregisters everything and stops the service only when the activity is really
 * finishing.
 */
package com.syreto.cycledroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.asynctask.AsyncTaskActivity;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.activity.settings.Settings.SettingType;
import com.syreto.cycledroid.activity.settings.SettingsActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.exporter.CSVExporter;
import com.syreto.cycledroid.exporter.ExportTripTask;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.service.ServiceState;
import com.syreto.cycledroid.service.ServiceState.State;
import com.syreto.cycledroid.service.TripService;
import com.syreto.cycledroid.ui.ActivityManager;
import com.syreto.cycledroid.ui.ActivityManagerSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity for tracking a trip.
 */
public class TripActivity extends Activity implements View.OnClickListener, Observer,
		AsyncTaskActivity {
	/**
	 * Key of the long extra naming the trip to show; if the extra is missing, -1 is used as the
	 * id.
	 */
	public static final String INTENT_TRIP_ID = "id";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_CONFIRM_EXIT = 0;
	private static final int DIALOG_CHOOSE_GRAPH = 1;

	/**
	 * Key of the export task in the map retained across configuration changes.
	 */
	private static final int INDEX_EXPORT_TASK = 0;

	/**
	 * Request code matched in onActivityResult for the file chooser started by export().
	 */
	private static final int REQUEST_EXPORT_TRIP = 0;

	private Trip trip;

	private Database database;
	private FormatterSettings formatter;
	private Settings settings;
	private ActivityManager activityManager;

	private String graphDistanceAltitude;
	private String graphDistanceSpeed;
	private String graphTimeSpeed;
	/**
	 * The three localized graph labels in sorted order; the chooser dialog shows them as items,
	 * and a clicked index refers to this array.
	 */
	private String[] graphs;

	private TextView statusView;
	private TextView satellitesView;

	private String statusFix;
	private String statusNoFix;
	private String statusAcquiring;
	private String statusGpsDisabled;
	private String statusServiceDisabled;

	/**
	 * Set only between taskStarts and taskFinishes.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Non-null only while an export started from this screen is running; taskFinishes sets it back
	 * to null.
	 */
	private ExportTripTask exportTripTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip);
		findViewById(R.id.play).setOnClickListener(this);
		findViewById(R.id.pause).setOnClickListener(this);
		findViewById(R.id.graphs).setOnClickListener(this);

		settings = SettingsSystem.getInstance(this);
		database = DatabaseSQLite.getInstance(this, settings);
		formatter = new FormatterSettings(this, settings);
		activityManager = new ActivityManagerSettings(this, settings);

		graphDistanceAltitude = getString(R.string.distance_altitude);
		graphDistanceSpeed = getString(R.string.distance_speed);
		graphTimeSpeed = getString(R.string.time_speed);
		graphs = new String[] { graphDistanceAltitude, graphDistanceSpeed,
				graphTimeSpeed };
		// The graph names are sorted for display, so the list order can change with the language.
		// The click handler below therefore matches by name, and each graph keeps a fixed type
		// (a GraphActivity TYPE_ constant) whatever its position.
		Arrays.sort(graphs);

		statusView = (TextView) findViewById(R.id.status);
		satellitesView = (TextView) findViewById(R.id.satellites_count);

		statusFix = getString(R.string.status_fix);
		statusNoFix = getString(R.string.status_no_fix);
		statusAcquiring = getString(R.string.status_acquiring);
		statusGpsDisabled = getString(R.string.status_gps_disabled);
		statusServiceDisabled = getString(R.string.status_service_disabled);

		long tripId = getIntent().getLongExtra(INTENT_TRIP_ID, -1);
		// Looks up the trip in the database's trip list; the refresh calls below and the observer
		// registration need this field set.
		trip = database.getTripsList().getById(tripId);
		onTripChanged();
		onTripValuesChanged();
		// Applies the keep-screen-on rule right away, before any settings or service notification
		// arrives.
		lockScreenChanged(TripService.getState().getState() != State.SERVICE_DISABLED);

		ServiceState serviceState = TripService.getState();
		onServiceStateChanged(serviceState);
		// Auto-start happens only on a fresh creation, so a user who paused and then rotated the
		// screen is not restarted by the recreated activity.
		if (serviceState.getState() == State.SERVICE_DISABLED
				&& settings.getAutoStartTracking() && savedInstanceState == null) {
			controlService(true);
			showPauseButton();
		} else if (serviceState.getState() == State.SERVICE_DISABLED) {
			showPlayButton();
		} else {
			showPauseButton();
		}

		// Holds the map returned by onRetainNonConfigurationInstance of the activity this one
		// replaces; it is null on a fresh start.
		@SuppressWarnings("unchecked")
		Map<Integer, Object> previousInstance = (Map<Integer, Object>) getLastNonConfigurationInstance();
		if (previousInstance != null) {
			exportTripTask = (ExportTripTask) previousInstance
					.get(INDEX_EXPORT_TASK);
			if (exportTripTask != null) {
				// Reattaching lets a running export report its progress and result to this new
				// instance.
				exportTripTask.attach(this);
			}
		}

		// These four registrations are undone in the same order in onDestroy.
		trip.addObserver(this);
		formatter.addObserver(this);
		settings.addObserver(this);
		TripService.NOTIFIER.addObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a real exit stops the service; when the activity is destroyed for a configuration
		// change, isFinishing() is false and recording continues.
		if (isFinishing()
				&& TripService.getState().getState() != State.SERVICE_DISABLED) {
			controlService(false);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		trip.deleteObserver(this);
		formatter.deleteObserver(this);
		settings.deleteObserver(this);
		TripService.NOTIFIER.deleteObserver(this);
		activityManager.detachActivity(this);
		database.finish(isFinishing());
	}

	@Override
	public void update(Observable observable, Object data) {
		// A trip change refreshes both title and figures, while a formatter change only reformats
		// the figures; any other observable is taken to be the service notifier, and its data is
		// cast to ServiceState.
		if (observable == trip) {
			onTripChanged();
			onTripValuesChanged();
		} else if (observable == formatter) {
			onTripValuesChanged();
		} else if (observable == settings) {
			onSettingsChanged((SettingType) data);
		} else {
			onServiceStateChanged((ServiceState) data);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The task is detached before the handover so it keeps no reference to the activity being
		// destroyed; the map may hold null when no export is running.
		if (exportTripTask != null) {
			exportTripTask.detach();
		}
		Map<Integer, Object> result = new HashMap<Integer, Object>();
		result.put(INDEX_EXPORT_TASK, exportTripTask);
		return result;
	}

	public void onTripChanged() {
		// Each handler posts its view work with runOnUiThread, so observers may call it from any
		// thread.
		Runnable run = new Runnable() {
			public void run() {
				setTitle(trip.getName());
			}
		};
		runOnUiThread(run);
	}

	public void onTripValuesChanged() {
		Runnable run = new Runnable() {
			public void run() {
				Pair<String, String> formattedPair;

				// Each formatter call returns a pair: the first part is the number text and the
				// second is the unit text, and each goes into its own view.
				formattedPair = formatter.getCurrentSpeed(trip);
				((TextView) findViewById(R.id.current_speed_value))
						.setText(formattedPair.getFirst());
				((TextView) findViewById(R.id.current_speed_unit))
						.setText(formattedPair.getSecond());

				formattedPair = formatter.getAverageSpeed(trip);
				((TextView) findViewById(R.id.average_speed_value))
						.setText(formattedPair.getFirst());
				((TextView) findViewById(R.id.average_speed_unit))
						.setText(formattedPair.getSecond());

				formattedPair = formatter.getMaxSpeed(trip);
				((TextView) findViewById(R.id.max_speed_value))
						.setText(formattedPair.getFirst());
				((TextView) findViewById(R.id.max_speed_unit))
						.setText(formattedPair.getSecond());

				formattedPair = formatter.getDistance(trip);
				((TextView) findViewById(R.id.distance_value))
						.setText(formattedPair.getFirst());
				((TextView) findViewById(R.id.distance_unit))
						.setText(formattedPair.getSecond());

				((TextView) findViewById(R.id.time_value))
						.setText(formatter.getTime(trip));

				formattedPair = formatter.getAltitude(trip);
				((TextView) findViewById(R.id.altitude_value))
						.setText(formattedPair.getFirst());
				((TextView) findViewById(R.id.altitude_unit))
						.setText(formattedPair.getSecond());
			}
		};
		runOnUiThread(run);
	}

	public void onSettingsChanged(final SettingType setting) {
		Runnable run = new Runnable() {
			public void run() {
				// Only the LOCK_SCREEN setting affects this screen; every other setting change is
				// ignored here.
				if (setting == SettingType.LOCK_SCREEN) {
					lockScreenChanged(TripService.getState().getState() != State.SERVICE_DISABLED);
				}
			}
		};
		runOnUiThread(run);
	}

	private void lockScreenChanged(boolean serviceRunning) {
		// Example: service running and lock-screen setting off gives true, so the screen stays on;
		// with the service disabled, or the setting on, it is false.
		boolean keepScreenOn = serviceRunning && !settings.getLockScreen();
		findViewById(R.id.main).setKeepScreenOn(keepScreenOn);
	}

	private void controlService(boolean start) {
		if (start) {
			Intent intent = new Intent(this, TripService.class);
			// The service is told which trip to record through its INTENT_TRIP_ID extra.
			intent.putExtra(TripService.INTENT_TRIP_ID, trip.getId());
			startService(intent);
		} else {
			stopService(new Intent(this, TripService.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_edit, menu);
		inflater.inflate(R.menu.option_export, menu);
		inflater.inflate(R.menu.option_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit:
			Intent intent = new Intent(this, TripEditActivity.class);
			// The editor gets "new" set to false and the trip id, so it edits this trip instead of
			// creating one.
			intent.putExtra("new", false);
			intent.putExtra("id", trip.getId());
			startActivity(intent);
			break;
		case R.id.export:
			export();
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_CONFIRM_EXIT:
			// Only the Yes button has this listener; finish() leads to onDestroy, which stops the
			// running service because isFinishing() is then true.
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						finish();
					}
					// Removing the dialog makes onCreateDialog build it again the next time it is
					// shown.
					removeDialog(id);
				}
			};
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.confirm_title_close_trip);
			builder.setMessage(R.string.confirm_message_close_trip);
			builder.setPositiveButton(R.string.yes, confirmListener);
			builder.setNegativeButton(R.string.no, null);
			dialog = builder.create();
			break;
		case DIALOG_CHOOSE_GRAPH:
			DialogInterface.OnClickListener chooseListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Intent intent = new Intent(TripActivity.this,
							GraphActivity.class);
					intent.putExtra(GraphActivity.KEY_ID, trip.getId());
					// Matching by label keeps the mapping right whatever the sort order: if the
					// speed-over-distance label sorts first, item 0 still sends
					// TYPE_DISTANCE_SPEED. An index whose label matches none of the three starts
					// nothing.
					if (graphs[item].equals(graphDistanceAltitude)) {
						intent.putExtra(GraphActivity.KEY_TYPE, GraphActivity.TYPE_DISTANCE_ALTITUDE);
						startActivity(intent);
					} else if (graphs[item].equals(graphDistanceSpeed)) {
						intent.putExtra(GraphActivity.KEY_TYPE, GraphActivity.TYPE_DISTANCE_SPEED);
						startActivity(intent);
					} else if (graphs[item].equals(graphTimeSpeed)) {
						intent.putExtra(GraphActivity.KEY_TYPE, GraphActivity.TYPE_TIME_SPEED);
						startActivity(intent);
					}
				}
			};
			builder.setTitle(R.string.list_select_type);
			builder.setItems(graphs, chooseListener);
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	/**
	 * Starts ChooseFileActivity for exporting the trip.
	 */
	private void export() {
		Intent intent = new Intent(this, ChooseFileActivity.class);
		intent.putExtra(ChooseFileActivity.INTENT_MODE, ChooseFileActivity.MODE_SAVE_SINGLE);
		// The chooser opens at the external storage root, and the suggested file name is the trip
		// name with a .csv suffix.
		String startPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		intent.putExtra(ChooseFileActivity.INTENT_START_PATH, startPath);
		intent.putExtra(ChooseFileActivity.INTENT_FILENAME_PREFIX, trip.getName());
		intent.putExtra(ChooseFileActivity.INTENT_FILENAME_SUFFIX, ".csv");
		startActivityForResult(intent, REQUEST_EXPORT_TRIP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser gives no result, so only RESULT_OK is handled; the chosen path
		// arrives as ChooseFileActivity.RESULT_PATH.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EXPORT_TRIP) {
				String exportPath = data.getStringExtra(ChooseFileActivity.RESULT_PATH);
				// The new task replaces exportTripTask, so taskStarts, updateProgress and
				// taskFinishes recognise it by comparing the reported task with this field.
				exportTripTask = new ExportTripTask(this, exportPath, new CSVExporter(database),
						trip);
				exportTripTask.execute();
			}
		}
	}

	private void showPauseButton() {
		findViewById(R.id.play).setVisibility(View.GONE);
		findViewById(R.id.pause).setVisibility(View.VISIBLE);
	}

	private void showPlayButton() {
		findViewById(R.id.play).setVisibility(View.VISIBLE);
		findViewById(R.id.pause).setVisibility(View.GONE);
	}

	/**
	 * Play and pause switch the button at once rather than waiting for the service's state
	 * notification.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.graphs:
			showDialog(DIALOG_CHOOSE_GRAPH);
			break;
		case R.id.pause:
			controlService(false);
			showPlayButton();
			break;
		case R.id.play:
			controlService(true);
			showPauseButton();
			break;
		}
	}

	public void onServiceStateChanged(final ServiceState state) {
		Runnable run = new Runnable() {

			public void run() {
				// The screen-on rule follows every service state change, for example turning
				// keep-screen-on off as soon as the service reports SERVICE_DISABLED.
				lockScreenChanged(state.getState() != State.SERVICE_DISABLED);

				switch (state.getState()) {
				case SERVICE_DISABLED:
					statusView.setText(statusServiceDisabled);
					break;
				case GPS_DISABLED:
					statusView.setText(statusGpsDisabled);
					break;
				case NO_FIX:
					statusView.setText(statusNoFix);
					break;
				case ACQUIRING:
					statusView.setText(statusAcquiring);
					break;
				case FIX:
					statusView.setText(statusFix);
					break;
				}
				// The satellite count is shown for every state, including SERVICE_DISABLED.
				satellitesView.setText(Integer.toString(state
						.getSatellitesCount()));
			}
		};

		runOnUiThread(run);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation only while the service runs; otherwise it behaves as usual
		// and leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& TripService.getState().getState() != State.SERVICE_DISABLED) {
			showDialog(DIALOG_CONFIRM_EXIT);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void taskFinishes(ExtendedAsyncTask task) {
		// The dialog is dismissed and cleared first, so a later taskStarts builds a fresh one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (task == exportTripTask) {
			String exportPath = exportTripTask.getExportPath();
			String toastText;

			// On success the toast shows the path; on failure the path is placed between two
			// message strings.
			if (exportTripTask.wasExported()) {
				toastText = getString(R.string.toast_exported) + " ";
				toastText += exportPath;
			} else {
				toastText = getString(R.string.toast_export_failed1) + " ";
				toastText += exportPath + " ";
				toastText += getString(R.string.toast_export_failed2);
			}

			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			// Clearing the field means a retained map from a later configuration change carries no
			// finished task.
			exportTripTask = null;
		}
	}

	public void taskStarts(ExtendedAsyncTask task) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled, so it stays up until taskFinishes dismisses it.
		progressDialog.setCancelable(false);
		if (task == exportTripTask) {
			progressDialog.setMessage(getString(R.string.progress_exporting));
		}
		progressDialog.show();
	}

	public void updateProgress(ExtendedAsyncTask task, int progress) {
		// Relies on taskStarts having created progressDialog before any progress is reported.
		progressDialog.setProgress(progress);
	}
}
