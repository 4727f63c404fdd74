/*
 * Supplies graph points for altitude plotted against distance: x runs from 0 to the trip's total
 * distance, y between the trip's minimum and maximum altitude, and each point comes from one
 * TripData record.
 */
package com.syreto.cycledroid.activity.graph;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.model.Trip;

/**
 * Generates altitude - distance graph pairs
 * 
 */
class AltitudeDistanceGenerator extends GraphDataGenerator {

	public AltitudeDistanceGenerator(Database database, Trip trip) {
		super(database, trip);
	}

	@Override
	public float getMinX() {
		return 0;
	}

	@Override
	public float getMaxX() {
		return getTrip().getDistance();
	}

	@Override
	public float getMinY() {
		Float result = getTrip().getMinAltitude();
		// A missing altitude extreme becomes 0, so the axis bound is always defined.
		return (result == null) ? 0 : result.floatValue();
	}

	@Override
	public float getMaxY() {
		Float result = getTrip().getMaxAltitude();
		return (result == null) ? 0 : result.floatValue();
	}

	@Override
	protected GraphViewData generatePair(TripData data) {
		return new GraphViewData(data.getDistance(), data.getAltitude());
	}
}
