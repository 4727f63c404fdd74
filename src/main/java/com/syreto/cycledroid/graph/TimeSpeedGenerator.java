package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.GraphViewData;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.model.TripData;

/**
 * This class generates time/speed data to be used by {@code GraphView}.
 *
 */
public class TimeSpeedGenerator extends GraphDataGenerator {
	public TimeSpeedGenerator(final Database database) {
		super(database);
	}

	@Override
	protected TripData initializeTripData() {
		return new TripData() {
			@Override
			protected GraphViewData generatePair() {
				// Each point puts elapsed time on the x axis and current speed on the y axis.
				return new GraphViewData(getTime(), getCurrentSpeed());
			}
		};
	}
}
