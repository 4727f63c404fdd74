/*
 * Checks the totals of a recorded trip, both live and after reopening the store, and the part rule
 * of TripSingle. The five points climb 10 m, drop 5 m, then after a pause jump to 120 m and drop
 * 30 m, so only three steps of STEP count.
 */
package com.syreto.cycledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripSingle;

import org.junit.Test;

public class RecordingTest extends AppTestCase {

	private static final long T0 = 1_400_000_000_000L;
	/** 0.0001 degree of latitude, in metres. */
	private static final float STEP = 11.12f;

	@Test
	public void recordedTripKeepsItsValuesInTheStore() {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		Trip trip = database.createTripAndAdd("Ride", "Hills");
		idle();
		database.addPoint(point(50.0000, 100, 5, T0), trip);
		database.addPoint(point(50.0001, 110, 6, T0 + 2000), trip);
		database.addPoint(point(50.0002, 105, 4, T0 + 4000), trip);
		trip.pause();
		// After the pause this point starts a new part, so its 15 m climb and 1000 ms gap are not
		// counted.
		database.addPoint(point(50.0003, 120, 7, T0 + 5000), trip);
		database.addPoint(point(50.0004, 90, 3, T0 + 7000), trip);
		assertRecorded(trip);

		database.finish(true);
		database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		Trip stored = database.getTripsList().getById(trip.getId());
		assertEquals("Ride", stored.getName());
		// All five points are stored, including the one that started the second part.
		assertEquals(5, database.getPointsCount(stored));
		assertRecorded(stored);
	}

	private static void assertRecorded(Trip trip) {
		assertEquals(3 * STEP, trip.getDistance(), 0.1);
		// Three in-part steps of 2000 ms each; the gap over the pause adds nothing.
		assertEquals(6000, trip.getTime(), 0);
		assertEquals(6000, trip.getTotalTime(), 0);
		assertEquals(10, trip.getElevationAsc(), 0.01);
		// Descent: 5 m in the first part plus 30 m in the second.
		assertEquals(35, trip.getElevationDesc(), 0.01);
		assertEquals(90, trip.getMinAltitude(), 0.01);
		assertEquals(120, trip.getMaxAltitude(), 0.01);
		assertEquals(7, trip.getMaxSpeed(), 0.01);
		// 33.36 m over 6 s gives 5.56.
		assertEquals(3 * STEP / 6, trip.getAverageSpeed(), 0.02);
		assertEquals(T0, (long) trip.getStartTime());
		assertEquals(T0 + 7000, (long) trip.getEndTime());
	}

	@Test
	public void pointLaterThanPartTimeStartsNewPart() {
		TripSingle trip = new TripSingle("Gap", "");
		assertNull(trip.getCurrentSpeed());
		trip.addPoint(point(50.0000, 100, 5, T0));
		// Exactly PART_TIME later, so still the same part: STEP and PART_TIME are counted.
		trip.addPoint(point(50.0001, 100, 5, T0 + Trip.PART_TIME));
		// One millisecond past PART_TIME after the previous point, so a new part: the 50 m climb
		// is ignored and the slope stays null.
		trip.addPoint(point(50.0002, 150, 5, T0 + 2 * Trip.PART_TIME + 1));
		assertEquals(STEP, trip.getDistance(), 0.1);
		assertEquals(Trip.PART_TIME, trip.getTime(), 0);
		assertEquals(0, trip.getElevationAsc(), 0);
		assertNull(trip.getSlope());
		assertTrue(trip.getCurrentSpeed() == 5);
	}
}
