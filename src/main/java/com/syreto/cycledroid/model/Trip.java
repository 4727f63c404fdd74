package com.syreto.cycledroid.model;

import android.location.Location;

import java.util.Observable;

/**
 * Subclasses must report values in the UNIT_* units below; derived speeds and paces rely on
 * milliseconds and metres.
 */
public abstract class Trip extends Observable {

	// units
	public final static Unit.Altitude UNIT_ALTITUDE = Unit.Altitude.M;
	public final static Unit.Angle UNIT_ANGLE = Unit.Angle.DEGREE;
	public final static Unit.Distance UNIT_DISTANCE = Unit.Distance.M;
	public final static Unit.Duration UNIT_DURATION = Unit.Duration.MS;
	public final static Unit.Speed UNIT_SPEED = Unit.Speed.MS;
	public final static Unit.Pace UNIT_PACE = Unit.Pace.S_PER_KM;

	abstract public boolean providesMap();

	abstract public boolean providesTracking();

	abstract public boolean providesGraphs();

	abstract public boolean providesEdit();

	abstract public boolean providesShare();

	abstract public boolean providesExport();

	abstract public void edit(String name, String description);

	abstract public String getName();

	abstract public String getDescription();

	abstract public float getTotalTime();

	abstract public float getTime();

	abstract public float getDistance();

	abstract public Float getAltitude();

	abstract public Float getInitialAltitude();

	abstract public Float getMinAltitude();

	abstract public Float getMaxAltitude();

	abstract public Float getFinalAltitude();

	abstract public float getElevationAsc();

	abstract public float getElevationDesc();

	abstract public Float getMaxSpeed();

	abstract public Float getCurrentSpeed();

	abstract public Float getSlope();

	abstract public Float getPowerFactor();

	abstract public Float getBearing();

	abstract public void pause();

	abstract public void stop();

	abstract public void addPoint(Location location);

	abstract public boolean isPaused();

	abstract public void increaseTotalTime(float time);

	public final static long PART_TIME = 3000;

	public abstract Long getStartTime();

	public abstract Long getEndTime();

	public abstract Long getId();

	/**
	 * Calculate average speed
	 * 
	 * @param time
	 *            Time in msec
	 * @return Calculated speed in m/s; null if time is smaller than 0.1
	 */
	private Float calculateAverageSpeed(float time) {
		Float result = null;
		// Guards the division against times near zero. For example, 1000 m in 200000 ms gives 1000
		// / 200 = 5 m/s.
		if (Math.abs(time) >= 0.1) {
			result = getDistance() / (time / 1000);
			Float maxSpeed = getMaxSpeed();
			// The average is capped at 95% of max speed. With a max of 10 m/s, any average of 10
			// or more becomes 9.5.
			if (maxSpeed != null && result >= maxSpeed)
				result = 0.95f * maxSpeed;
		}
		return result;
	}

	public Float getAverageSpeed() {
		return calculateAverageSpeed(getTime());
	}

	/**
	 * Return speed in m/s or null (cannot calculate values = total time smaller than 0.1)
	 */
	public Float getSpeedBrutto() {
		// Same calculation as getAverageSpeed, but over getTotalTime instead of getTime.
		return calculateAverageSpeed(getTotalTime());
	}

	/**
	 * Return pace in ms/m or null (cannot calculate values = distance smaller than 1)
	 * 
	 * @return Average pace in msec/meter; null if distance is smaller than 1
	 */
	public Float getPaceNetto() {
		float distance = getDistance();
		// Milliseconds per metre equals seconds per kilometre. For example, 600000 ms over 2000 m
		// gives 300, which is 5 min/km.
		return (distance < 1) ? null : getTime() / distance;
	}

	/**
	 * Return pace in ms/m or null (cannot calculate values = distance smaller than 1)
	 * 
	 * @return Average pace in msec/meter; null if distance is smaller than 1
	 */
	public Float getPaceBrutto() {
		float distance = getDistance();
		return (distance < 1) ? null : getTotalTime() / distance;
	}

	public Float getTimeFromStart() {
		Long startTime = getStartTime();
		Long endTime = getEndTime();
		// Wall-clock span in milliseconds; null if either end is unknown.
		return (startTime == null || endTime == null) ? null : (float) (endTime - startTime);
	}
}
