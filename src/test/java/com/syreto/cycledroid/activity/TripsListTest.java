/*
 * Tests the trips list over two stored trips: Morning, with a description and two points, and
 * Evening, with neither. It covers how rows read under different units and sortings, and adding,
 * editing, deleting, opening and importing trips. It also checks refreshing when the list is seen
 * again. rows lays the ListView out and joins each row's visible fields into one string, so
 * assertions compare whole rows as text. contextItem calls the list's context-menu handler
 * directly with a row position, and importFile answers in place of the file chooser.
 */
package com.syreto.cycledroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class TripsListTest extends AppTestCase {

	private DatabaseSQLite database;
	private Trip morning;
	private ActivityController<TripsListActivity> controller;
	private TripsListActivity list;

	@Before
	public void openList() {
		database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		morning = database.createTripAndAdd("Morning", "To work");
		database.addPoint(point(50.0000, 100, 5, 1000), morning);
		// Morning's points are 0.0001 degree and 2000 ms apart, about 11.1 m or 0.01 km, at 5.56
		// m/s, shown as 20.0 km/h.
		database.addPoint(point(50.0001, 100, 6, 3000), morning);
		database.createTripAndAdd("Evening", "");
		idle();
		controller = Robolectric.buildActivity(TripsListActivity.class).setup();
		list = controller.get();
	}

	private List<String> rows() {
		idle();
		ListView view = list.getListView();
		// The ListView only creates its row views once measured and laid out; 1000 by 2000 leaves
		// room for every row these tests make.
		view.measure(0, 0);
		view.layout(0, 0, 1000, 2000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) view.getChildAt(i);
			StringBuilder text = new StringBuilder();
			for (int id : new int[]{R.id.name, R.id.description, R.id.average_speed, R.id.distance, R.id.time}) {
				TextView field = row.findViewById(id);
				// Hidden fields are skipped, so Evening's missing description adds no extra
				// separator.
				if (field.getVisibility() == View.VISIBLE) {
					text.append(text.length() > 0 ? " | " : "").append(field.getText());
				}
			}
			rows.add(text.toString());
		}
		return rows;
	}

	private void contextItem(int id, final int position) {
		list.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position is used here; the target view is null and the id repeats the
				// position.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void rowsFollowTheUnitsAndTheSorting() {
		// Evening has no points, so its speed shows -- and its distance and time are zero; the
		// default order puts Evening first.
		assertEquals(List.of("Evening | -- km/h | 0.00 km | 00:00:00",
				"Morning | To work | 20.0 km/h | 0.01 km | 00:00:02"), rows());
		setSetting("units_system", "imperial");
		// 20.0 km/h is 12.4 mph, and the distance unit becomes mi.
		assertEquals("Morning | To work | 12.4 mph | 0.01 mi | 00:00:02", rows().get(1));
		setSetting("trips_sorting", "alph_desc");
		// Sorting alph_desc moves Morning ahead of Evening.
		assertEquals("Morning | To work | 12.4 mph | 0.01 mi | 00:00:02", rows().get(0));
	}

	@Test
	public void addSavesOnlyANamedTrip() throws Exception {
		list.findViewById(R.id.add).performClick();
		TripEditActivity edit = follow(list);
		assertEquals("", ((EditText) edit.findViewById(R.id.name)).getText().toString());
		((EditText) edit.findViewById(R.id.name)).setText("   ");
		edit.findViewById(R.id.save).performClick();
		assertEquals("A trip needs a name.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.name)).setText(" Lunch ");
		((EditText) edit.findViewById(R.id.description)).setText(" Park ");
		edit.findViewById(R.id.save).performClick();
		assertTrue(edit.isFinishing());
		assertTrue(rows().contains("Lunch | Park | -- km/h | 0.00 km | 00:00:00"));

		// The options menu also has an add item that starts TripEditActivity.
		shadowOf(list).clickMenuItem(R.id.add);
		assertEquals(TripEditActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editFromTheContextMenuChangesTheRow() throws Exception {
		// Position 1 is Morning in the default order.
		contextItem(R.id.edit, 1);
		TripEditActivity edit = follow(list);
		EditText name = edit.findViewById(R.id.name);
		assertEquals("Morning", name.getText().toString());
		assertEquals("To work", ((EditText) edit.findViewById(R.id.description)).getText().toString());
		name.setText("Early");
		edit.findViewById(R.id.save).performClick();
		assertEquals("Early | To work | 20.0 km/h | 0.01 km | 00:00:02", rows().get(1));
	}

	@Test
	public void deleteAsksFirst() {
		contextItem(R.id.delete, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Morning", shadowOf(confirm).getTitle().toString());
		// The negative button keeps both rows.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows().size());

		contextItem(R.id.delete, 1);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("Evening | -- km/h | 0.00 km | 00:00:00"), rows());
		// Deleting the trip also removes its points from the database.
		assertEquals(0, database.getPointsCount(morning));
	}

	@Test
	public void tapAndContextMenuOpenTheTrip() {
		shadowOf(list.getListView()).performItemClick(1);
		Intent tap = shadowOf(list).getNextStartedActivity();
		assertEquals(TripActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals((long) morning.getId(), tap.getLongExtra(TripActivity.INTENT_TRIP_ID, -1));
		// The context menu's open item starts the trip screen with the same trip id as a tap.
		contextItem(R.id.open, 1);
		assertEquals((long) morning.getId(),
				shadowOf(list).getNextStartedActivity().getLongExtra(TripActivity.INTENT_TRIP_ID, -1));
	}

	private void importFile(File file) {
		shadowOf(list).clickMenuItem(R.id.import_data);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(ChooseFileActivity.class.getName(), chooser.getComponent().getClassName());
		shadowOf(list).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(ChooseFileActivity.RESULT_PATH, file.getPath()));
		idle();
	}

	@Test
	public void importOffersTheNameAndFailsOnAnotherFile() throws Exception {
		File csv = new File(context.getCacheDir(), "ride.csv");
		try (FileWriter writer = new FileWriter(csv)) {
			// Row two carries only the total time, name and description; the two point rows after
			// it are 0.0001 degree and 2000 ms apart.
			writer.write("\"latitude [degree]\",\"longitude [degree]\",\"altitude [meter]\",\"speed [meter per second]\","
					+ "\"time (POSIX) [millisecond]\",\"total time [millisecond]\",\"name\",\"description\"\n"
					+ "\"\",\"\",\"\",\"\",\"\",\"9000\",\"Imported\",\"From file\"\n"
					+ "\"50.0\",\"14.0\",\"100.0\",\"5.0\",\"1000\",\"\",\"\",\"\"\n"
					+ "\"50.0001\",\"14.0\",\"100.0\",\"5.0\",\"3000\",\"\",\"\",\"\"\n");
		}
		importFile(csv);
		AlertDialog named = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(named).getView();
		assertEquals("Imported", name.getText().toString());
		// A blank name in the dialog falls back to the file's name, Imported, as the toast and the
		// stored name show.
		name.setText(" ");
		click(named, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Imported trip Imported.", ShadowToast.getTextOfLatestToast());
		// The imported trip is the third in the database's list.
		Trip imported = database.getTripsList().get(2);
		assertEquals("Imported", imported.getName());
		assertEquals(2, database.getPointsCount(imported));
		assertTrue(rows().contains("Imported | From file | 17.1 km/h | 0.01 km | 00:00:02"));

		File other = new File(context.getCacheDir(), "notes.txt");
		try (FileWriter writer = new FileWriter(other)) {
			writer.write("shopping list\n");
		}
		// A file not in this CSV form is refused with a toast and adds no row.
		importFile(other);
		assertEquals("The file " + other.getPath() + " could not be imported.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows().size());
	}

	@Test
	public void changesMadeElsewhereShowWhenTheListIsSeenAgain() {
		// Changes made while the list is stopped must show once it is started and resumed again.
		controller.pause().stop();
		database.updateTrip(morning, "Renamed", "To work");
		database.addPoint(point(50.0002, 100, 6, 5000), morning);
		controller.start().resume();
		// The added point at 50.0002 and 5000 ms makes about 22 m over 4 s, so the distance reads
		// 0.02 km and the average stays 20.0 km/h.
		assertEquals("Renamed | To work | 20.0 km/h | 0.02 km | 00:00:04", rows().get(1));
	}
}
