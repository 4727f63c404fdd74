/*
 * Estimates calories, fat, oxygen and power for one Trip from the rider's sex, birth year and
 * weight. Calories come from average speed, moving time and ascent, and fat and oxygen divide that
 * figure by fixed factors. Power scales the trip's power factor by weight. Each setter updates
 * rider data and notifies Observable listeners. The age derived from the trip's start year is
 * cached until the birth year changes.
 */
package com.syreto.cycledroid.model;

import java.util.Date;
import java.util.Observable;

public class HealthCalculator extends Observable {

	public final static Unit.Energy UNIT_ENERGY = Unit.Energy.KCAL;
	public final static Unit.Power UNIT_POWER = Unit.Power.W;
	public final static Unit.Volume UNIT_VOLUME = Unit.Volume.L;
	public final static Unit.Weight UNIT_WEIGHT = Unit.Weight.G;

	private final Trip trip;
	private boolean male;
	private int birthYear;
	private float weight;
	private Integer age = null;

	public HealthCalculator(Trip trip, boolean male, int birthYear, float outfitWeight) {
		this.trip = trip;
		this.male = male;
		this.birthYear = birthYear;
		this.weight = outfitWeight;
	}

	public Float getCaloriesBurned() {
		Float averageSpeedMS = Unit.convertSpeed(trip.getAverageSpeed(), Trip.UNIT_SPEED,
				Unit.Speed.MS);
		Float caloriesBurned;
		// Without a start time the age, and so the calories, are not known.
		if (averageSpeedMS == null || trip.getStartTime() == null) {
			caloriesBurned = null;
		} else {
			// Trip time is in msec, so seconds divided by 60 gives minutes; 1800000 ms gives 30.
			float time = Unit.convertDuration(trip.getTime(), Trip.UNIT_DURATION, Unit.Duration.S) / 60;
			float elevationAsc = Unit.convertAltitude(trip.getElevationAsc(), Trip.UNIT_ALTITUDE,
					Unit.Altitude.KM);

			// At 5 m/s this is 0.12 - 0.23275 + 0.2282 = 0.11545 per minute.
			float SpWork = 0.0048f * averageSpeedMS * averageSpeedMS - 0.04655f * averageSpeedMS + 0.2282f;
			float mechWork = 9.80665f * elevationAsc + SpWork * time;
			// correct for age
			float workCor = Math.max(1.06f - 0.0023f * getAge(), 0.70f);
			// correct for sex
			if (!male)
				workCor = workCor * 0.93f;

			caloriesBurned = workCor * mechWork * weight;
		}
		return caloriesBurned;
	}

	public Float getFatBurned() {
		Float fatBurned = null;
		try {
			// A null calorie figure fails to unbox and throws NullPointerException, which is
			// caught so the result stays null.
			fatBurned = getCaloriesBurned() / 7.71f;
		} catch (NullPointerException e) {
			fatBurned = null;
		}
		return fatBurned;
	}

	public Float getOxygenConsumed() {
		Float oxygenConsumed = null;
		try {
			oxygenConsumed = getCaloriesBurned() / 4.82f;
		} catch (NullPointerException e) {
			oxygenConsumed = null;
		}
		return oxygenConsumed;
	}

	public Float getPower() {
		Float power = null;
		try {
			// Same catch as above, for a null power factor.
			power = trip.getPowerFactor() * weight;
		} catch (NullPointerException e) {
			power = null;
		}
		return power;
	}

	private void performNotifyObservers() {
		setChanged();
		notifyObservers();
	}

	public void setMale(boolean male) {
		this.male = male;
		performNotifyObservers();
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
		// Clearing the cached age makes getAge recompute it from the new birth year.
		this.age = null;
		performNotifyObservers();
	}

	public void setWeight(float weight) {
		this.weight = weight;
		performNotifyObservers();
	}

	@SuppressWarnings("deprecation")
	private int getAge() {
		if (age == null && trip.getStartTime() != null)
			age = Math.max(0, new Date(trip.getStartTime()).getYear() + 1900 - birthYear);
		// The only caller checks the start time first, so age is set by this point.
		return age;
	}
}
