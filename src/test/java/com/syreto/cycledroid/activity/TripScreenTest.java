/*
 * Tests the trip screen for a stored trip of two points: the values and units it shows, recording
 * through TripService, keeping the screen on, confirming back, editing, export and the graph
 * choices. Every test first calls open, which builds the screen for the trip made in openTrip.
 * play clicks play and builds the service from the intent that the click recorded, keeping it in
 * service so that stopService can end it after the test. fix feeds one simulated GPS location
 * through the location manager shadow and then runs the main looper for one second.
 */
package com.syreto.cycledroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.service.TripService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class TripScreenTest extends AppTestCase {

	private DatabaseSQLite database;
	private Trip trip;
	private ActivityController<TripActivity> controller;
	private TripActivity screen;
	/**
	 * Null unless play ran; a test that destroys the service itself sets it back to null so
	 * stopService does not destroy it a second time.
	 */
	private ServiceController<TripService> service;

	@Before
	public void openTrip() {
		database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		trip = database.createTripAndAdd("Ride", "");
		database.addPoint(point(50.0000, 100, 5, 1000), trip);
		// The points are 0.0001 degree, about 11.1 m, and 2000 ms apart, so the average is 5.56
		// m/s, shown as 20.0 km/h; the 6 m/s of the second point gives the 21.6 km/h maximum.
		database.addPoint(point(50.0001, 102, 6, 3000), trip);
		trip.pause();
		idle();
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	private void open() {
		// The trip id goes in the intent extra that TripActivity reads to find its trip.
		controller = Robolectric.buildActivity(TripActivity.class,
				new Intent(context, TripActivity.class).putExtra(TripActivity.INTENT_TRIP_ID, trip.getId())).setup();
		screen = controller.get();
	}

	private String text(int id) {
		// Reads a text view with any decimal comma turned into a point, so the expected numbers
		// match under any locale.
		return ((TextView) screen.findViewById(id)).getText().toString().replace(',', '.');
	}

	/** Play, and the service that it starts. */
	private void play() {
		screen.findViewById(R.id.play).performClick();
		// The click only records the start request, so the intent's trip id is checked and the
		// intent is then used to build and start TripService by hand.
		Intent start = shadowOf((Application) context).getNextStartedService();
		assertEquals((long) trip.getId(), start.getLongExtra(TripService.INTENT_TRIP_ID, -1));
		service = Robolectric.buildService(TripService.class, start).create().startCommand(0, 1);
		idle();
	}

	/**
	 * Provider, longitude and altitude are fixed, so only latitude, speed and fix time change from
	 * one call to the next.
	 */
	private static void fix(LocationManager manager, double latitude, float speed, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(14.0);
		location.setAltitude(100);
		location.setSpeed(speed);
		location.setTime(time);
		// Stamped with the current elapsed clock, which moves on by the second idled after each
		// fix.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
		// Running the main looper for one second delivers the location and lets the screen update
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void valuesFollowTheUnits() {
		open();
		// No current speed is shown before tracking starts.
		assertEquals("--", text(R.id.current_speed_value));
		assertEquals("20.0", text(R.id.average_speed_value));
		assertEquals("21.6", text(R.id.max_speed_value));
		assertEquals("km/h", text(R.id.max_speed_unit));
		assertEquals("0.01", text(R.id.distance_value));
		// The time is the 2 s between the two points; the altitude is that of the last point.
		assertEquals("00:00:02", text(R.id.time_value));
		assertEquals("102", text(R.id.altitude_value));
		setSetting("units_system", "imperial");
		// 21.6 km/h divided by about 1.609 gives 13.4 mph.
		assertEquals("13.4", text(R.id.max_speed_value));
		assertEquals("mph", text(R.id.max_speed_unit));
		assertEquals("mi", text(R.id.distance_unit));
	}

	@Test
	public void playRecordsAndPauseStops() {
		open();
		play();
		assertEquals("No fix", text(R.id.status));
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Two GPS satellites in the simulated status give the count of 2 on the screen.
		shadowOf(manager).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 10, 20, false, false, false, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 10, 20, false, false, false, false, 0, false, 0)
				.build());
		idle();
		assertEquals("2", text(R.id.satellites_count));
		long now = 10_000;
		// After five fixes at one latitude the status still reads Acquiring; the two later fixes
		// that move north turn it to Fix. Each call moves the fix time on by 1000 ms, starting at
		// 11000.
		for (int i = 0; i < 5; i++) {
			fix(manager, 50.001, 5, now += 1000);
		}
		assertEquals("Acquiring", text(R.id.status));
		fix(manager, 50.0010, 5, now += 1000);
		fix(manager, 50.0011, 5, now += 1000);
		assertEquals("Fix", text(R.id.status));
		// 5 m/s times 3.6 gives the 18.0 km/h current speed.
		assertEquals("18.0", text(R.id.current_speed_value));
		assertEquals("0.02", text(R.id.distance_value));
		// The foreground notification repeats the current speed, the distance and the trip time,
		// separated by three spaces.
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("18.0 km/h   0.02 km   00:00:03",
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().replace(',', '.'));

		// A fix at only 0.1 m/s pauses the trip and clears the current speed to --.
		fix(manager, 50.0012, 0.1f, now + 1000);
		assertTrue(trip.isPaused());
		assertEquals("--", text(R.id.current_speed_value));

		screen.findViewById(R.id.pause).performClick();
		// Pause asks for the service to stop, which Robolectric only records, so the test destroys
		// the service itself and clears the field.
		assertEquals(TripService.class.getName(),
				shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		idle();
		assertEquals("Not tracking", text(R.id.status));
		// The distance recorded so far is kept after tracking stops.
		assertEquals("0.02", text(R.id.distance_value));
	}

	@Test
	public void screenStaysOnWhileTrackingUnlessLockScreenIsOn() {
		open();
		play();
		// While tracking, keep-screen-on is set both on the main view and in the window flags;
		// turning on lock_screen clears both.
		assertTrue(screen.findViewById(R.id.main).getKeepScreenOn());
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		setSetting("lock_screen", true);
		assertFalse(screen.findViewById(R.id.main).getKeepScreenOn());
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void autoStartTracksWhenTheTripOpens() {
		// With auto start on, opening the screen starts the service without any click.
		setSetting("auto_start_tracking", true);
		open();
		Intent start = shadowOf((Application) context).getNextStartedService();
		assertEquals((long) trip.getId(), start.getLongExtra(TripService.INTENT_TRIP_ID, -1));
	}

	private void back() {
		// Both down and up are sent because Android handles back on the key up that follows a
		// tracked key down.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backWhileTrackingAsksFirst() {
		open();
		play();
		back();
		// While tracking, back shows a confirmation dialog instead of finishing, and the negative
		// button keeps the screen open.
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(screen.isFinishing());
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		// The stop of the service is checked after the activity has gone through pause, stop and
		// destroy.
		controller.pause().stop().destroy();
		assertEquals(TripService.class.getName(),
				shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void editFromTheMenuRenamesTheTitle() throws Exception {
		open();
		shadowOf(screen).clickMenuItem(R.id.edit);
		TripEditActivity edit = follow(screen);
		((EditText) edit.findViewById(R.id.name)).setText("Long ride");
		edit.findViewById(R.id.save).performClick();
		idle();
		assertEquals("Long ride", screen.getTitle().toString());
	}

	/**
	 * The export menu starts the chooser in single-file save mode with the trip name and .csv as
	 * the default name parts; the test then answers in the chooser's place with RESULT_OK and the
	 * given path.
	 */
	private void export(String path) {
		shadowOf(screen).clickMenuItem(R.id.export);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChooseFileActivity.MODE_SAVE_SINGLE, chooser.getIntExtra(ChooseFileActivity.INTENT_MODE, -1));
		assertEquals("Ride", chooser.getStringExtra(ChooseFileActivity.INTENT_FILENAME_PREFIX));
		assertEquals(".csv", chooser.getStringExtra(ChooseFileActivity.INTENT_FILENAME_SUFFIX));
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(ChooseFileActivity.RESULT_PATH, path));
		idle();
	}

	@Test
	public void exportWritesTheFileOrSaysItFailed() {
		open();
		File file = new File(context.getCacheDir(), "Ride.csv");
		export(file.getPath());
		assertEquals("Trip exported to " + file.getPath(), ShadowToast.getTextOfLatestToast());
		assertTrue(file.length() > 0);
		// No folder named missing is made, so writing to this path is expected to fail and the
		// toast names the path.
		String bad = new File(context.getCacheDir(), "missing/Ride.csv").getPath();
		export(bad);
		assertEquals("Exporting to " + bad + " failed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void graphsButtonOffersTheThreeGraphs() {
		open();
		// Each round opens the dialog again and checks that item n starts GraphActivity with graph
		// type n and this trip's id.
		for (int item = 0; item < 3; item++) {
			screen.findViewById(R.id.graphs).performClick();
			AlertDialog graphs = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(3, shadowOf(graphs).getItems().length);
			shadowOf(graphs).clickOnItem(item);
			Intent graph = shadowOf(screen).getNextStartedActivity();
			assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
			assertEquals(item, graph.getIntExtra(GraphActivity.KEY_TYPE, -1));
			assertEquals((long) trip.getId(), graph.getLongExtra(GraphActivity.KEY_ID, -1));
		}
	}
}
