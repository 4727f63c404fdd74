/*
 * Turns a speed axis value into label text: the value is read as being in the trip's speed unit,
 * converted to the unit given at construction, and then passed to the shared ValueFormatter.
 */
package com.syreto.cycledroid.activity.graph;

import com.jjoe64.graphview.LabelFormatter;
import com.syreto.cycledroid.formatter.ValueFormatter;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

/**
 * Formats speed values according to TripInfo graph needs
 * 
 */
class SpeedFormatter implements LabelFormatter {
	private final ValueFormatter format;
	private final Unit.Speed speedUnit;

	public SpeedFormatter(ValueFormatter format, Unit.Speed speedUnit) {
		this.format = format;
		this.speedUnit = speedUnit;
	}

	@Override
	public String formatLabel(float value) {
		float convertedValue = Unit.convertSpeed(value, Trip.UNIT_SPEED, speedUnit);
		return format.formatSpeed(convertedValue, speedUnit);
	}
}
