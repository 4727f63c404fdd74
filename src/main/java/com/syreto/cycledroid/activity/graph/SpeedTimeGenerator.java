/*
 * Supplies graph points for current speed plotted against elapsed time: x spans 0 to the trip's
 * total time and y spans 0 to its maximum speed.
 */
package com.syreto.cycledroid.activity.graph;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.model.Trip;

/**
 * Generates speed - time graph pairs
 * 
 */
class SpeedTimeGenerator extends GraphDataGenerator {

	public SpeedTimeGenerator(Database database, Trip trip) {
		super(database, trip);
	}

	@Override
	public float getMinX() {
		return 0;
	}

	@Override
	public float getMaxX() {
		return getTrip().getTime();
	}

	@Override
	public float getMinY() {
		return 0;
	}

	@Override
	public float getMaxY() {
		Float result = getTrip().getMaxSpeed();
		// Without a recorded maximum speed the y range collapses to 0 to 0.
		return (result == null) ? 0 : result.floatValue();
	}

	@Override
	protected GraphViewData generatePair(TripData data) {
		return new GraphViewData(data.getTime(), data.getCurrentSpeed());
	}
}
