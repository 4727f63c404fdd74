package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.LocationBuilder;
import com.syreto.cycledroid.database.MyCursor;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripData;

/**
 * This class generates appropriate data to be used by {@code GraphView}.
 *
 */
public abstract class GraphDataGenerator {
	private static final int MIN_GRAPH_DATA = 2;
	private final Database database;

	public GraphDataGenerator(final Database database) {
		this.database = database;
	}

	public GraphViewData[] generateData(final Trip trip, final ExtendedAsyncTask task) {
		task.updateProgress(0);
		final MyCursor cursor = new MyCursor(database.getPointsCursor(trip, 1));

		// Fewer than two points cannot draw a line, so the result is null and progress jumps to
		// 100. The cursor is closed here because the finally block below has not been entered yet.
		if (cursor.getCount() < MIN_GRAPH_DATA) {
			cursor.close();
			task.updateProgress(100);
			return null;
		}

		final GraphViewData[] graphData = new GraphViewData[cursor.getCount()];
		final TripData tripData = initializeTripData();
		int currentPoint = 0;
		// dp is the number of points per progress step. It is kept at least 1 so the modulo below
		// cannot divide by zero.
		int dp = cursor.getCount() / 100;

		if (dp == 0) {
			dp = 1;
		}

		try {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				// The store keeps no part numbers: the trip data starts a new part where the time
				// between two points is longer than Trip.PART_TIME.
				graphData[currentPoint] = tripData.newPoint(LocationBuilder.createLocation(cursor));
				currentPoint++;

				if (currentPoint % dp == 0) {
					task.updateProgress(currentPoint / dp);
				}

				cursor.moveToNext();
			}
		} catch (final Exception exception) {
			throw new RuntimeException(exception);
		} finally {
			cursor.close();
		}

		task.updateProgress(100);
		return graphData;
	}

	protected abstract TripData initializeTripData();
}
