package com.syreto.cycledroid.activity.graph;

import com.jjoe64.graphview.LabelFormatter;
import com.syreto.cycledroid.formatter.ValueFormatter;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

/**
 * Formats distance values according to TripInfo graph needs
 * 
 */
class DistanceFormatter implements LabelFormatter {

	private final ValueFormatter format;
	private final Unit.Distance distanceUnit;

	/**
	 * Creates distance formatter
	 * 
	 * @param format
	 *            - base formatter
	 * @param distanceUnit
	 *            - unit of distance values
	 */
	public DistanceFormatter(ValueFormatter format, Unit.Distance distanceUnit) {
		this.format = format;
		this.distanceUnit = distanceUnit;
	}

	@Override
	public String formatLabel(float value) {
		// Graph values arrive in Trip.UNIT_DISTANCE. Converting first keeps the number consistent
		// with the unit name that formatDistance attaches.
		float convertedValue = Unit.convertDistance(value, Trip.UNIT_DISTANCE, distanceUnit);
		return format.formatDistance(convertedValue, distanceUnit);
	}
}
