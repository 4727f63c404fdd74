/*
 * Walks through every screen of the app, each opened from the screen that calls it, starting at
 * the trips list with one stored trip of two points. Each step performs the click or menu choice,
 * takes the started screen through follow and checks one thing that screen shows. A broken link
 * between any two screens therefore fails this test. The list, settings and trip screens stay open
 * and are used again as callers for later steps.
 */
package com.syreto.cycledroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.settings.SettingsActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.service.ServiceState;
import com.syreto.cycledroid.service.TripService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends AppTestCase {

	@Test
	public void everyScreenOpensFromItsCaller() throws Exception {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		Trip trip = database.createTripAndAdd("Ride", "");
		// The two points lie 0.001 degree of latitude apart, about 111 m, which the trip screen
		// later shows as 0.11 km.
		database.addPoint(point(50.0000, 100, 5, 1000), trip);
		database.addPoint(point(50.0010, 110, 6, 3000), trip);
		idle();
		TripsListActivity list = Robolectric.buildActivity(TripsListActivity.class).setup().get();

		list.findViewById(R.id.add).performClick();
		TripEditActivity edit = follow(list);
		assertTrue(edit.findViewById(R.id.name) instanceof EditText);

		shadowOf(list).clickMenuItem(R.id.import_data);
		com.syreto.cycledroid.activity.file.ChooseFileActivity chooser = follow(list);
		assertEquals("Open file", chooser.getTitle().toString());
		assertTrue(chooser.getListView().getAdapter().getCount() > 0);

		shadowOf(list).clickMenuItem(R.id.settings);
		SettingsActivity settings = follow(list);
		assertNotNull(settings.findPreference("units_system"));
		shadowOf(settings).clickMenuItem(R.id.help);
		HelpActivity help = follow(settings);
		ScrollView page = (ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) page.getChildAt(0)).getText().toString().contains("trips list"));
		shadowOf(settings).clickMenuItem(R.id.donate);
		// Donate only has to start some screen; what that screen shows is not checked.
		assertNotNull(follow(settings));

		ListView rows = list.getListView();
		// Row 0 is Ride, the only trip in the list.
		shadowOf(rows).performItemClick(0);
		TripActivity tripScreen = follow(list);
		assertEquals("Ride", tripScreen.getTitle().toString());
		// A decimal comma is turned into a point so the expected text matches under any locale's
		// number format.
		assertEquals("0.11", ((TextView) tripScreen.findViewById(R.id.distance_value)).getText().toString().replace(',', '.'));

		tripScreen.findViewById(R.id.graphs).performClick();
		// Graphs opens a list dialog, and item 0 is the first graph offered.
		AlertDialog graphs = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(graphs).clickOnItem(0);
		GraphActivity graph = follow(tripScreen);
		// Pending main-thread work runs here, so the graph view is in place before its children
		// are counted.
		idle();
		assertEquals(1, ((LinearLayout) graph.findViewById(R.id.graph)).getChildCount());

		shadowOf(tripScreen).clickMenuItem(R.id.export);
		com.syreto.cycledroid.activity.file.ChooseFileActivity save = follow(tripScreen);
		assertEquals("Ride.csv", ((EditText) save.findViewById(R.id.filename_edit)).getText().toString());

		tripScreen.findViewById(R.id.play).performClick();
		// Robolectric only records the start request, so the test builds TripService from the same
		// intent and starts it by hand with flags 0 and start id 1.
		Intent start = shadowOf((Application) context).getNextStartedService();
		assertEquals(trip.getId().longValue(), start.getLongExtra(TripService.INTENT_TRIP_ID, -1));
		ServiceController<TripService> service = Robolectric.buildService(TripService.class, start).create().startCommand(0, 1);
		idle();
		// No location fix is simulated, so the service stays in NO_FIX and the trip screen shows
		// that state as its status text.
		assertEquals(ServiceState.State.NO_FIX, TripService.getState().getState());
		assertEquals("No fix", ((TextView) tripScreen.findViewById(R.id.status)).getText().toString());
		service.destroy();

		// The unqualified ChooseFileActivity here is the class in this package, not the file
		// package one used above, and it also shows the Open file title.
		ChooseFileActivity older = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
		assertEquals("Open file", older.getTitle().toString());
	}
}
