/*
 * Turns distance values from a graph axis into label text. Each value is converted from
 * Trip.UNIT_DISTANCE to the unit chosen at construction, then formatted by the shared Format, and
 * the two returned parts are joined with one space.
 */
package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.LabelFormatter;
import com.syreto.cycledroid.model.Format;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

/**
 * An implementation of the {@code LabelFormatter} to display distance.
 *
 */
public class DistanceFormatter implements LabelFormatter {
	private final Unit.Distance distanceUnit;
	private final Format format;

	public DistanceFormatter(final Format format, final Unit.Distance distanceUnit) {
		this.format = format;
		this.distanceUnit = distanceUnit;
	}

	@Override
	public String formatLabel(final double distance) {
		// Axis values are in Trip.UNIT_DISTANCE, so converting first keeps the number in the same
		// unit that format.distance is given.
		final double convertedDistance = Unit.convert(distance,
		                                              Trip.UNIT_DISTANCE,
		                                              distanceUnit);
		final Pair<String, String> pair;
		pair = format.distance(convertedDistance, distanceUnit);
		return pair.getFirst() + " " + pair.getSecond();
	}
}
