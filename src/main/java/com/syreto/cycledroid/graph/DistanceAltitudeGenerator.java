/*
 * Gives GraphDataGenerator the TripData that it feeds each stored point to. The override builds
 * every graph point with that trip data's distance as x and its altitude as y.
 */
package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.model.TripData;

/**
 * This class generates distance/altitude data to be used by {@code GraphView}.
 *
 */
public class DistanceAltitudeGenerator extends GraphDataGenerator {
	public DistanceAltitudeGenerator(final Database database) {
		super(database);
	}

	@Override
	protected TripData initializeTripData() {
		return new TripData() {
			@Override
			protected GraphViewData generatePair() {
				return new GraphViewData(getDistance(), getAltitude());
			}
		};
	}
}
