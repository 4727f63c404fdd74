/*
 * Turns altitude values from a graph axis into label text. Each value is converted from
 * Trip.UNIT_ALTITUDE to the unit chosen at construction, then formatted by the shared Format, and
 * the two returned parts are joined with one space.
 */
package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.LabelFormatter;
import com.syreto.cycledroid.model.Format;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

/**
 * An implementation of the {@code LabelFormatter} to display altitude.
 *
 */
public class AltitudeFormatter implements LabelFormatter {
	private final Unit.Altitude altitudeUnit;
	private final Format format;

	public AltitudeFormatter(final Format format, final Unit.Altitude altitudeUnit) {
		this.format = format;
		this.altitudeUnit = altitudeUnit;
	}

	@Override
	public String formatLabel(final double altitude) {
		// Axis values are in Trip.UNIT_ALTITUDE, so converting first keeps the number in the same
		// unit that format.altitude is given.
		final double convertedAltitude = Unit.convert(altitude,
		                                              Trip.UNIT_ALTITUDE,
		                                              altitudeUnit);
		final Pair<String, String> pair;
		pair = format.altitude(convertedAltitude, altitudeUnit);
		return pair.getFirst() + " " + pair.getSecond();
	}
}
