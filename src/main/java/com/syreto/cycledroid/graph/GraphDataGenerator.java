package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.global.Database;
import com.syreto.cycledroid.global.LocationBuilder;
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
		final Database.MyCursor cursor = database.getPoints(trip);

		// Fewer than two points cannot draw a line, so the result is null and progress jumps to
		// 100. The cursor is closed here because the finally block below has not been entered yet.
		if (cursor.getCount() < MIN_GRAPH_DATA) {
			cursor.close();
			task.updateProgress(100);
			return null;
		}

		long lastPart = -1;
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
				final long part;
				part = cursor.getLong("part");

				// A higher part number starts a new segment, so the trip data is paused before
				// that segment's first point is added.
				if (part > lastPart) {
					lastPart = part;
					tripData.pause();
				}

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
