/*
 * Writes a version 6 store by hand, with one trip of three points 2 s and 0.0001 degree apart, and
 * opens the trips list on it. The test holds back the background work so it can see the progress
 * dialog while the store opens. It then checks the row and the version the file was upgraded to.
 */
package com.syreto.cycledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.syreto.cycledroid.activity.TripsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class UpgradeTest extends AppTestCase {

	@Test
	public void schema6FileOpensAsSchema9WithItsTrips() throws Exception {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				context.getDatabasePath("BikeCounter.sqlitedb"), null);
		old.execSQL("CREATE TABLE Trip (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
				+ "description TEXT NOT NULL, max_speed REAL NOT NULL DEFAULT 0.0, distance REAL NOT NULL "
				+ "DEFAULT 0.0, time INTEGER NOT NULL DEFAULT 0, last_part INTEGER NOT NULL DEFAULT 0)");
		old.execSQL("CREATE TABLE Point (_id INTEGER PRIMARY KEY AUTOINCREMENT, trip INTEGER NOT NULL, "
				+ "part INTEGER NOT NULL, latitude REAL NOT NULL, longitude REAL_NOT_NULL, altitude REAL "
				+ "NOT NULL, time INTEGER NOT NULL, speed REAL NOT NULL)");
		old.execSQL("CREATE TRIGGER Trip_trigger AFTER DELETE ON Trip FOR EACH ROW BEGIN "
				+ "DELETE FROM Point WHERE trip = OLD._id; END");
		// Only name and description are set, so the old distance and time columns keep their 0
		// defaults; the row values checked below must come from the points.
		old.execSQL("INSERT INTO Trip (name, description) VALUES (?, ?)", new Object[]{"Old", "Kept"});
		for (int i = 0; i < 3; i++) {
			old.execSQL("INSERT INTO Point (trip, part, latitude, longitude, altitude, time, speed) "
					+ "VALUES (1, 0, ?, 14.0, ?, ?, 5.0)", new Object[]{50.0 + i * 0.0001, 100 + i, 1000 + i * 2000});
		}
		old.setVersion(6);
		old.close();

		// The store opens in the background: its work waits here until the test runs it.
		List<Runnable> background = new ArrayList<>();
		// Replaces the synchronous executor for the rest of this test; resetApp sets it again
		// before the next one.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		TripsListActivity list = Robolectric.buildActivity(TripsListActivity.class).setup().get();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Opening the trips…", shadowOf(progress).getMessage().toString());
		// Runs the held work in order; idle then delivers the results and closes the dialog.
		background.forEach(Runnable::run);
		idle();

		assertFalse(progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertEquals(1, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		List<String> values = new ArrayList<>();
		for (int id : new int[]{R.id.name, R.id.description, R.id.average_speed, R.id.distance, R.id.time}) {
			values.add(((TextView) row.findViewById(id)).getText().toString());
		}
		// The time 00:00:04 is the 5000 − 1000 ms between the first and last point.
		assertEquals(List.of("Old", "Kept", "17.1 km/h", "0.02 km", "00:00:04"), values);
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(
				context.getDatabasePath("BikeCounter.sqlitedb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(9, upgraded.getVersion());
		upgraded.close();
	}
}
