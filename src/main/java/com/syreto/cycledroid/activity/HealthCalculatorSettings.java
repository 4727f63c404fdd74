/*
 * Adapts the calorie settings to a HealthCalculator for one trip, reading them once at
 * construction, so later settings changes are not seen.
 */
package com.syreto.cycledroid.activity;

import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.model.HealthCalculator;
import com.syreto.cycledroid.model.Trip;

/**
 * A health calculator for a trip with the sex, birth year and weight of the calorie settings.
 */
public class HealthCalculatorSettings extends HealthCalculator {

	public HealthCalculatorSettings(Trip trip, Settings settings) {
		// Any sex other than MALE is passed as false.
		super(trip, settings.getSex() == Settings.Sex.MALE, settings.getBirthYear(), settings.getWeight());
	}
}
