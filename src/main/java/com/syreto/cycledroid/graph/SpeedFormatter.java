/*
 * Turns speed values from a graph axis into label text. Each value is converted from
 * Trip.UNIT_SPEED to the chosen unit, formatted through the shared Format, and the two returned
 * parts are joined with one space.
 */
package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.LabelFormatter;
import com.syreto.cycledroid.model.Format;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

/**
 * An implementation of the {@code LabelFormatter} to display speed.
 *
 */
public class SpeedFormatter implements LabelFormatter {
	private final Unit.Speed speedUnit;
	private final Format format;

	public SpeedFormatter(final Format format, final Unit.Speed speedUnit) {
		this.format = format;
		this.speedUnit = speedUnit;
	}

	@Override
	public String formatLabel(final double speed) {
		// The unit passed to format.speed must be the one the value was just converted to.
		final double convertedSpeed = Unit.convert(speed, Trip.UNIT_SPEED, speedUnit);
		final Pair<String, String> pair = format.speed(convertedSpeed, speedUnit);
		return pair.getFirst() + " " + pair.getSecond();
	}
}
