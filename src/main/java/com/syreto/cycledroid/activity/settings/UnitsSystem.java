/*
 * Supplies one unit per quantity; SettingsSystem selects an implementation by units-system type
 * and delegates unit getters to it.
 */
package com.syreto.cycledroid.activity.settings;

import com.syreto.cycledroid.model.Unit;

interface UnitsSystem {
	public Unit.Altitude getAltitudeUnit();

	public Unit.Distance getDistanceUnit();

	public Unit.Pace getPaceUnit();

	public Unit.Speed getSpeedUnit();

	public Unit.Volume getVolumeUnit();

	public Unit.Weight getWeightUnit();
}
