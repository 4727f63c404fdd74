package com.syreto.cycledroid.activity.map;

import com.google.android.gms.maps.model.LatLng;
import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.MyCursor;
import com.syreto.cycledroid.model.Trip;

/**
 * Task for obtaining points to be displayed on map
 * 
 */
class GetMapPointsTask extends ExtendedAsyncTask {
	private static final int MAX_POINTS = 1000;

	private final Database database;
	private final Trip trip;
	private final MapManager manager;

	/**
	 * Creates task
	 * 
	 * @param receiver
	 *            - receiver for processing task results
	 * @param database
	 *            - database to be used for getting points
	 * @param trip
	 *            - trip to be fetched
	 * @param manager
	 *            - instance of MapManager to be filled with retrieved points
	 */
	public GetMapPointsTask(AsyncTaskReceiver receiver, Database database, Trip trip, MapManager manager) {
		super(receiver);
		this.database = database;
		this.trip = trip;
		this.manager = manager;
	}

	@Override
	protected void executeTask() {
		int count = database.getPointsCount(trip);
		// With no points, nothing is queried and the manager is left unchanged.
		if (count > 0) {
			// The stride passed to the cursor query is always at least 1. For example, 999 points
			// give 1, 1000 give 2 and 2500 give 3.
			int step = (count / MAX_POINTS) + 1;
			boolean successful = false;
			MyCursor cursor = null;
			database.beginTransaction();
			try {
				cursor = new MyCursor(database.getPointsCursor(trip, step));
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					float latitude = cursor.getFloat("latitude");
					float longitude = cursor.getFloat("longitude");
					LatLng pos = new LatLng(latitude, longitude);
					manager.addLatLng(pos);
				}
				// This is set only after every point is added, so any exception ends the
				// transaction with false.
				successful = true;
			} finally {
				// The cursor is still null if building it threw.
				if (cursor != null) {
					cursor.close();
				}
				database.endTransaction(successful);
			}
		}
	}

	/**
	 * @return instance of manager to be updated
	 */
	public MapManager getManager() {
		return manager;
	}
}
