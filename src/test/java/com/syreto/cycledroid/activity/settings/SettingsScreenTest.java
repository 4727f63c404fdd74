/*
 * Checks that settings made on the settings screen reach the rest of the app. It covers custom
 * units in the trips list, trip screen, graph and trip service notification; the orientation
 * setting on every screen; validation of the weight and birth-year fields; and the help and donate
 * menu items with the remove_donate switch. trip() puts a two-point trip in the database.
 * settingsScreen() builds a new settings activity on every call, so each check reads the
 * preferences as they stand at that moment.
 */
package com.syreto.cycledroid.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.DonateActivity;
import com.syreto.cycledroid.activity.GraphActivity;
import com.syreto.cycledroid.activity.HelpActivity;
import com.syreto.cycledroid.activity.TripActivity;
import com.syreto.cycledroid.activity.TripEditActivity;
import com.syreto.cycledroid.activity.TripsListActivity;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.service.TripService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsScreenTest extends AppTestCase {

	/**
	 * Builds a trip whose two points lie 0.0001° of latitude apart, about 11.1 m, and 2000 ms
	 * apart in time (1000 to 3000). The "11 m" and "00:00:02" checks below come from these
	 * numbers.
	 */
	private Trip trip() {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		Trip trip = database.createTripAndAdd("Ride", "");
		database.addPoint(point(50.0000, 100, 5, 1000), trip);
		database.addPoint(point(50.0001, 100, 5, 3000), trip);
		idle();
		return trip;
	}

	private static SettingsActivity settingsScreen() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void customUnitsShowEverywhere() {
		Trip trip = trip();
		// A new screen is built after each setting change; the speed unit field stays disabled
		// until the units system is custom.
		assertFalse(settingsScreen().findPreference("speed_unit").isEnabled());
		setSetting("units_system", "custom");
		assertTrue(settingsScreen().findPreference("speed_unit").isEnabled());
		setSetting("speed_unit", "kn");
		setSetting("distance_unit", "m");

		TripsListActivity list = Robolectric.buildActivity(TripsListActivity.class).setup().get();
		LinearLayout row = (LinearLayout) list.getListAdapter().getView(0, null, list.getListView());
		// The comma is turned into a dot so the check passes whatever decimal separator the locale
		// uses.
		assertEquals("9.2 kn", ((TextView) row.findViewById(R.id.average_speed)).getText().toString().replace(',', '.'));
		assertEquals("11 m", ((TextView) row.findViewById(R.id.distance)).getText().toString());

		Intent open = new Intent(context, TripActivity.class).putExtra(TripActivity.INTENT_TRIP_ID, trip.getId());
		TripActivity screen = Robolectric.buildActivity(TripActivity.class, open).setup().get();
		assertEquals("kn", ((TextView) screen.findViewById(R.id.max_speed_unit)).getText().toString());

		GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, new Intent(context, GraphActivity.class)
				.putExtra(GraphActivity.KEY_ID, trip.getId()).putExtra(GraphActivity.KEY_TYPE, GraphActivity.TYPE_DISTANCE_SPEED)).setup().get();
		idle();
		// The graph container must hold exactly one child view once idle() has run.
		assertEquals(1, ((LinearLayout) graph.findViewById(R.id.graph)).getChildCount());

		// startCommand(0, 1) passes no flags and start ID 1. The expected notification text is
		// current speed, distance and elapsed time, with "--" in place of the current speed.
		ServiceController<TripService> service = Robolectric.buildService(TripService.class,
				new Intent(context, TripService.class).putExtra(TripService.INTENT_TRIP_ID, trip.getId())).create().startCommand(0, 1);
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("-- kn   11 m   00:00:02", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		service.destroy();
	}

	@Test
	public void orientationTurnsEveryScreen() {
		Trip trip = trip();
		TripsListActivity list = Robolectric.buildActivity(TripsListActivity.class).setup().get();
		// The list screen was opened before the change, so this checks that a screen already
		// running turns too, not only screens created later.
		setSetting("orientation", "landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, list.getRequestedOrientation());
		// One intent carries both the trip ID and a graph type, and each screen in the loop gets
		// its own copy with its class set. Two different ChooseFileActivity classes are listed,
		// the second by its full name.
		Intent withTrip = new Intent().putExtra(TripActivity.INTENT_TRIP_ID, trip.getId()).putExtra(GraphActivity.KEY_TYPE, 0);
		for (Class<? extends Activity> screen : java.util.List.of(TripActivity.class, GraphActivity.class,
				TripEditActivity.class, ChooseFileActivity.class, SettingsActivity.class, DonateActivity.class,
				com.syreto.cycledroid.activity.ChooseFileActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen, new Intent(withTrip).setClass(context, screen)).setup().get();
			assertEquals(screen.getName(), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		}
		// Switching back must turn the same, still-open list screen to portrait.
		setSetting("orientation", "portrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, list.getRequestedOrientation());
	}

	/** Types into a number setting on the settings screen and presses OK. */
	private static String type(String key, String text) {
		SettingsActivity screen = settingsScreen();
		EditTextPreference preference = (EditTextPreference) screen.findPreference(key);
		ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
		// Only the row whose adapter item is this very preference object is clicked, which opens
		// its edit dialog; the dialog is then taken to be the latest one shown.
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == preference) {
				shadowOf(screen.getListView()).performItemClick(i);
			}
		}
		preference.getEditText().setText(text);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// getString gives null when the key was never stored; otherwise it returns the value now
		// saved, which may be an earlier one if the entry was refused.
		return PreferenceManager.getDefaultSharedPreferences(screen).getString(key, null);
	}

	@Test
	public void weightAndBirthYearTakeOnlyValidNumbers() {
		// A refused entry keeps the last accepted value. "72.5" is refused and "72" stays; "2015"
		// and "1849" are refused while "1850" is taken, so 1850 is the lowest accepted birth year.
		assertEquals("72", type("calories_weight", "72"));
		assertEquals("72", type("calories_weight", "72.5"));
		assertEquals(72, SettingsSystem.getInstance(context).getWeight(), 0);
		assertEquals("1990", type("calories_birth_year", "1990"));
		assertEquals("1990", type("calories_birth_year", "2015"));
		assertEquals("1990", type("calories_birth_year", "1849"));
		assertEquals("1850", type("calories_birth_year", "1850"));
		assertEquals(1850, SettingsSystem.getInstance(context).getBirthYear());
	}

	/**
	 * Runs onPrepareOptionsMenu after onCreateOptionsMenu, so visibility set in either one shows
	 * in the returned menu.
	 */
	private static Menu menu(Activity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void helpAndDonateFromTheMenus() throws Exception {
		for (Activity screen : new Activity[]{settingsScreen(),
				Robolectric.buildActivity(ChooseFileActivity.class).setup().get()}) {
			assertTrue(menu(screen).findItem(R.id.donate).isVisible());
			// follow is taken to give the activity that the menu click started; only class names
			// are compared.
			shadowOf(screen).clickMenuItem(R.id.help);
			assertEquals(HelpActivity.class.getName(), follow(screen).getClass().getName());
			shadowOf(screen).clickMenuItem(R.id.donate);
			assertEquals(DonateActivity.class.getName(), follow(screen).getClass().getName());
		}
		// With remove_donate on, freshly built screens of both kinds hide the donate item.
		setSetting("remove_donate", true);
		assertFalse(menu(settingsScreen()).findItem(R.id.donate).isVisible());
		assertFalse(menu(Robolectric.buildActivity(ChooseFileActivity.class).setup().get()).findItem(R.id.donate).isVisible());
	}
}
