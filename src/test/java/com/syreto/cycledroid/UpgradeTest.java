package com.syreto.cycledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.GetSQLiteInstanceTask;
import com.syreto.cycledroid.model.Trip;

import org.junit.Test;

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
		old.execSQL("INSERT INTO Trip (name, description) VALUES (?, ?)", new Object[]{"Old", "Kept"});
		for (int i = 0; i < 3; i++) {
			old.execSQL("INSERT INTO Point (trip, part, latitude, longitude, altitude, time, speed) "
					+ "VALUES (1, 0, ?, 14.0, ?, ?, 5.0)", new Object[]{50.0 + i * 0.0001, 100 + i, 1000 + i * 2000});
		}
		old.setVersion(6);
		old.close();

		final List<Integer> progress = new ArrayList<>();
		AsyncTaskReceiver receiver = new AsyncTaskReceiver() {
			public void updateProgress(ExtendedAsyncTask task, int current) {
				progress.add(current);
			}
			public void taskStarts(ExtendedAsyncTask task) {
			}
			public void taskFinishes(ExtendedAsyncTask task) {
			}
		};
		GetSQLiteInstanceTask task = new GetSQLiteInstanceTask(receiver, context, SettingsSystem.getInstance(context));
		task.execute().get();
		idle();

		Database database = task.getResult();
		Trip trip = database.getTripsList().get(0);
		assertEquals("Old", trip.getName());
		assertEquals("Kept", trip.getDescription());
		assertEquals(3, database.getPointsCount(trip));
		assertEquals(4000, trip.getTime(), 0);
		assertEquals(102, trip.getMaxAltitude(), 0.01);
		assertTrue(progress.contains(100));
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(
				context.getDatabasePath("BikeCounter.sqlitedb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(9, upgraded.getVersion());
		upgraded.close();
	}
}
