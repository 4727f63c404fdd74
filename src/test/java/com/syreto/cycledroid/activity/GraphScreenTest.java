/*
 * Tests the graph screen on a three-point trip: about 111 m in 20 s, then 111 m more in 2 s, at
 * altitudes 100, 150 and 120 m and speeds 5, 6 and 7 m/s. Each test opens GraphActivity with a
 * trip id and graph type. It then checks what the graph draws, through Robolectric's canvas
 * history, and covers the no-data case, refresh, saving and recreation.
 */
package com.syreto.cycledroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.jjoe64.graphview.LineGraphView;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class GraphScreenTest extends AppTestCase {

	private DatabaseSQLite database;
	private Trip trip;
	private ActivityController<GraphActivity> controller;

	@Before
	public void recordTrip() {
		database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		trip = database.createTripAndAdd("Hill", "");
		database.addPoint(point(50.0000, 100, 5, 1000), trip);
		database.addPoint(point(50.0010, 150, 6, 21000), trip);
		database.addPoint(point(50.0020, 120, 7, 23000), trip);
		idle();
	}

	private GraphActivity open(int type) {
		// setup runs the screen through to resumed; idle then runs whatever the screen posted to
		// the main thread.
		controller = Robolectric.buildActivity(GraphActivity.class, new Intent(context, GraphActivity.class)
				.putExtra(GraphActivity.KEY_ID, trip.getId()).putExtra(GraphActivity.KEY_TYPE, type)).setup();
		idle();
		return controller.get();
	}

	private static LineGraphView graph(Activity screen) {
		// getChildAt returns null when the container has no child, which is how a screen without a
		// graph shows here.
		return (LineGraphView) ((LinearLayout) screen.findViewById(R.id.graph)).getChildAt(0);
	}

	/** The labels and the number of line segments that the graph draws. */
	private static List<String> drawn(Activity screen) {
		LineGraphView graph = graph(screen);
		// Laid out by hand at 800 by 600, so the draw has a size to scale to.
		graph.layout(0, 0, 800, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> drawn = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			// Commas become dots, so decimal labels compare the same under locales with a comma
			// separator.
			drawn.add(shadow.getDrawnTextEvent(i).text.replace(',', '.'));
		}
		// The tests expect one line per pair of points: three points give 2, four give 3.
		drawn.add(shadow.getLinePaintHistoryCount() + " lines");
		return drawn;
	}

	@Test
	public void threeGraphsInTheUnitsSet() {
		List<String> altitude = drawn(open(GraphActivity.TYPE_DISTANCE_ALTITUDE));
		assertEquals("Hill – Altitude by distance", controller.get().getTitle().toString());
		// The altitude axis runs from 0 m to 150 m by default.
		assertTrue(altitude.toString(), altitude.containsAll(List.of("0.00 km", "0.11 km", "0 m", "150 m", "2 lines")));
		setSetting("units_system", "imperial");
		// The same screen redraws in miles and feet after the setting change without being
		// reopened; 150 m is about 492 ft.
		assertTrue(drawn(controller.get()).toString(), drawn(controller.get()).containsAll(List.of("0.00 mi", "492 ft")));

		List<String> distanceSpeed = drawn(open(GraphActivity.TYPE_DISTANCE_SPEED));
		// The top speed of 7 m/s is 25.2 km/h, or about 15.7 mph, and the speed axis starts at 0.
		assertTrue(distanceSpeed.toString(), distanceSpeed.containsAll(List.of("0.0 mph", "0.07 mi", "15.7 mph", "2 lines")));

		// Back to metric, so the remaining graph is labelled in km/h.
		setSetting("units_system", "metric");
		List<String> timeSpeed = drawn(open(GraphActivity.TYPE_TIME_SPEED));
		assertTrue(timeSpeed.toString(), timeSpeed.containsAll(List.of("00:00:00", "00:00:02", "0.0 km/h", "25.2 km/h")));
	}

	@Test
	public void fewerThanTwoPointsShowNoData() {
		trip = database.createTripAndAdd("Short", "");
		database.addPoint(point(50.0000, 100, 5, 1000), trip);
		idle();
		GraphActivity screen = open(GraphActivity.TYPE_DISTANCE_SPEED);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
		// No graph view is added when the trip has a single point.
		assertNull(graph(screen));
		shadowOf(screen).clickMenuItem(R.id.save_graph);
		assertEquals("There is no graph to save.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void altitudeStartsAtTheLowestAltitudeUnlessFromZero() {
		setSetting("graph_altitude_zero", false);
		List<String> altitude = drawn(open(GraphActivity.TYPE_DISTANCE_ALTITUDE));
		// With graph_altitude_zero off, the axis starts at the lowest altitude, 100 m.
		assertTrue(altitude.contains("100 m"));
		assertTrue(!altitude.contains("0 m"));
	}

	@Test
	public void refreshDrawsFromTheStore() {
		GraphActivity screen = open(GraphActivity.TYPE_DISTANCE_SPEED);
		// Added to the store behind the open screen; only refresh makes the graph draw it, which
		// gives 3 segments.
		database.addPoint(point(50.0030, 120, 7, 25000), trip);
		shadowOf(screen).clickMenuItem(R.id.refresh);
		idle();
		assertTrue(drawn(screen).contains("3 lines"));
	}

	@Test
	public void saveWritesAPng() throws Exception {
		GraphActivity screen = open(GraphActivity.TYPE_DISTANCE_ALTITUDE);
		shadowOf(screen).clickMenuItem(R.id.save_graph);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChooseFileActivity.MODE_SAVE_SINGLE, chooser.getIntExtra(ChooseFileActivity.INTENT_MODE, -1));
		// The suggested file name is the trip name plus .png.
		assertEquals("Hill", chooser.getStringExtra(ChooseFileActivity.INTENT_FILENAME_PREFIX));
		assertEquals(".png", chooser.getStringExtra(ChooseFileActivity.INTENT_FILENAME_SUFFIX));
		File file = new File(context.getCacheDir(), "Hill.png");
		// receiveResult feeds the chosen path back as the chooser's answer, and that makes the
		// screen write the file.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(ChooseFileActivity.RESULT_PATH, file.getPath()));
		assertEquals("Graph saved to " + file.getPath() + ".", ShadowToast.getTextOfLatestToast());
		byte[] header = new byte[4];
		try (FileInputStream input = new FileInputStream(file)) {
			input.read(header);
		}
		// Bytes 1 to 3 of every PNG file spell PNG, so this checks the format without decoding the
		// image.
		assertEquals("PNG", new String(header, 1, 3));
	}

	@Test
	public void rotationKeepsTheGraphAndItsViewport() {
		GraphActivity screen = open(GraphActivity.TYPE_DISTANCE_ALTITUDE);
		graph(screen).setViewport(20, 50);
		// recreate runs the destroy and create of a rotation, and the viewport must survive it.
		controller.recreate();
		idle();
		LineGraphView graph = graph(controller.get());
		assertEquals(20, graph.getViewportStart(), 0);
		assertEquals(50, graph.getViewportSize(), 0);
	}
}
