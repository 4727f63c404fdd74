/*
 * Reads a thinned-out list of a trip's stored points on the task queue and turns each into a
 * metric holding latitude, longitude, altitude and time for the shared course. The owner reads the
 * list through getMetrics after the task finishes.
 */
package com.syreto.cycledroid.activity.facebook;

import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.MyCursor;
import com.syreto.cycledroid.model.Trip;

import java.util.ArrayList;
import java.util.List;

class GetFacebookMetricsTask extends ExtendedAsyncTask {
	private static final int MAX_POINTS = 1000;

	private final Database database;
	private final Trip trip;

	private List<OpenGraphObjectMetric> metrics;

	public GetFacebookMetricsTask(AsyncTaskReceiver receiver, Database database, Trip trip) {
		super(receiver);
		this.database = database;
		this.trip = trip;
	}

	@Override
	protected void executeTask() {
		int count = database.getPointsCount(trip);

		// With no points, metrics stays null. For 2500 points the interval is 2500 / 1000 + 1 = 3,
		// so every third point is read (about 834). For 999 points it is 1, so all of them are
		// read.
		if(count > 0) {
			// take every n-th point so that roughly MAX_POINTS are read
			int interval = count / MAX_POINTS + 1;

			MyCursor pointsCursor = null;
			boolean successful = false;
			database.beginTransaction();
			try {
				pointsCursor = new MyCursor(database.getPointsCursor(trip, interval));
				metrics = new ArrayList<OpenGraphObjectMetric>();
				for(pointsCursor.moveToFirst(); !pointsCursor.isAfterLast(); pointsCursor.moveToNext()) {
					OpenGraphObjectMetric metric = new OpenGraphObjectMetric();
					metric.setLatitude(pointsCursor.getFloat("latitude"));
					metric.setLongitude(pointsCursor.getFloat("longitude"));
					metric.setAltitude(pointsCursor.getFloat("altitude"));
					metric.setTimestamp(pointsCursor.getLong("time"));
					metrics.add(metric);
				}
				// Set only after the loop completes, so an exception ends the transaction as
				// unsuccessful; the cursor is closed before the transaction ends.
				successful = true;
			} finally {
				if(pointsCursor != null)
					pointsCursor.close();
				database.endTransaction(successful);
			}
		}
	}

	/**
	 * Null before the task has run or when the trip has no points.
	 */
	public List<OpenGraphObjectMetric> getMetrics() {
		return metrics;
	}
}
