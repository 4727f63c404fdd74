/*
 * Accumulates trip statistics point by point: addPoint updates distance, moving time, climb and
 * descent, extremes and slope, and edit, addPoint, pause and increaseTotalTime end in changed() so
 * observers hear of it. The long constructor restores stored totals but leaves lastPoint null and
 * paused true, so the first point after loading always starts a new part. Speed, bearing and
 * current altitude are read from the last point, and the power factor combines the current speed
 * with the slope of the last step.
 */
package com.syreto.cycledroid.model;

import android.location.Location;

/**
 * A trip recorded from GPS points, in the Trip.UNIT_* units. A point more than PART_TIME after the
 * previous one, or after a pause, starts a new part and adds no distance or time.
 */
public class TripSingle extends Trip {

	/**
	 * Standard gravity in m/s², used only by getPowerFactor.
	 */
	private static final float GRAVITY = 9.80665f;

	private Long id = null;
	private String name;
	private String description;
	private Float maxSpeed = null;
	private float distance = 0;
	private float time = 0;
	/**
	 * Grows with every in-part step like time, and also through increaseTotalTime, which leaves
	 * time alone.
	 */
	private float totalTime = 0;
	private float elevationAsc = 0;
	private float elevationDesc = 0;
	private Float minAltitude = null;
	private Float maxAltitude = null;
	private Float initialAltitude = null;
	private Float finalAltitude = null;
	private Long startTime = null;
	private Long endTime = null;

	/**
	 * Starts true so the very first point opens a part; only addPoint clears it.
	 */
	private boolean paused = true;
	private Location lastPoint = null;
	/**
	 * Slope in degrees of the last step, or null when the last point started a part or neither
	 * moved nor climbed.
	 */
	private Float slope = null;

	public TripSingle(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public TripSingle(long id, String name, String description, Float maxSpeed, float distance,
			float time, float elevationAsc, float elevationDesc, Float minAltitude,
			Float maxAltitude, float totalTime, Float initialAltitude, Float finalAltitude,
			Long startTime, Long endTime) {
		this(name, description);
		this.id = id;
		this.maxSpeed = maxSpeed;
		this.distance = distance;
		this.time = time;
		this.elevationAsc = elevationAsc;
		this.elevationDesc = elevationDesc;
		this.minAltitude = minAltitude;
		this.maxAltitude = maxAltitude;
		this.totalTime = totalTime;
		this.initialAltitude = initialAltitude;
		this.finalAltitude = finalAltitude;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Marks the trip changed before notifying, so each call reaches the observers.
	 */
	private void changed() {
		setChanged();
		notifyObservers();
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void edit(String name, String description) {
		setName(name);
		setDescription(description);
		changed();
	}

	@Override
	public void addPoint(Location point) {
		float altitude = (float) point.getAltitude();
		float speed = point.getSpeed();
		// The gap test is strict: a point exactly PART_TIME after the last one stays in the same
		// part, and one millisecond more starts a new one.
		boolean newPart = paused || lastPoint == null
				|| point.getTime() - lastPoint.getTime() > PART_TIME;
		slope = null;
		if (!newPart) {
			float step = lastPoint.distanceTo(point);
			float timeStep = point.getTime() - lastPoint.getTime();
			float climb = altitude - (float) lastPoint.getAltitude();
			distance += step;
			time += timeStep;
			totalTime += timeStep;
			if (climb > 0) {
				elevationAsc += climb;
			} else {
				// A flat step (climb 0) lands here and adds nothing; a drop of 30 m adds 30.
				elevationDesc -= climb;
			}
			// A step with no movement and no climb keeps slope null instead of taking atan2(0, 0);
			// for example, a 10 m climb over 11.12 m gives about 42 degrees.
			if (step > 0 || climb != 0) {
				slope = (float) Math.toDegrees(Math.atan2(climb, step));
			}
		}
		// Extremes, first and last altitude and the start and end times are updated for every
		// point, including one that starts a part.
		if (maxSpeed == null || speed > maxSpeed) {
			maxSpeed = speed;
		}
		if (minAltitude == null || altitude < minAltitude) {
			minAltitude = altitude;
		}
		if (maxAltitude == null || altitude > maxAltitude) {
			maxAltitude = altitude;
		}
		if (initialAltitude == null) {
			initialAltitude = altitude;
		}
		finalAltitude = altitude;
		if (startTime == null) {
			startTime = point.getTime();
		}
		endTime = point.getTime();
		lastPoint = point;
		paused = false;
		changed();
	}

	@Override
	public void pause() {
		paused = true;
		changed();
	}

	@Override
	public void stop() {
		// Stopping only pauses, so a later point would start a new part.
		pause();
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public void increaseTotalTime(float time) {
		totalTime += time;
		changed();
	}

	@Override
	public float getTotalTime() {
		return totalTime;
	}

	@Override
	public float getTime() {
		return time;
	}

	@Override
	public float getDistance() {
		return distance;
	}

	@Override
	public Float getAltitude() {
		// Still answers after a pause, unlike getCurrentSpeed.
		return lastPoint == null ? null : (float) lastPoint.getAltitude();
	}

	@Override
	public Float getInitialAltitude() {
		return initialAltitude;
	}

	@Override
	public Float getMinAltitude() {
		return minAltitude;
	}

	@Override
	public Float getMaxAltitude() {
		return maxAltitude;
	}

	@Override
	public Float getFinalAltitude() {
		return finalAltitude;
	}

	@Override
	public float getElevationAsc() {
		return elevationAsc;
	}

	@Override
	public float getElevationDesc() {
		return elevationDesc;
	}

	@Override
	public Float getMaxSpeed() {
		return maxSpeed;
	}

	@Override
	public Float getCurrentSpeed() {
		return paused || lastPoint == null ? null : lastPoint.getSpeed();
	}

	@Override
	public Float getSlope() {
		return slope;
	}

	@Override
	public Float getPowerFactor() {
		Float speed = getCurrentSpeed();
		// g · v · sin(slope): at 6 m/s on a 42 degree step this is about 9.81 × 6 × 0.67 ≈ 39.4;
		// null when either input is null.
		return slope == null || speed == null ? null
				: (float) (GRAVITY * speed * Math.sin(Math.toRadians(slope)));
	}

	@Override
	public Float getBearing() {
		return lastPoint == null ? null : lastPoint.getBearing();
	}

	@Override
	public Long getStartTime() {
		return startTime;
	}

	@Override
	public Long getEndTime() {
		return endTime;
	}

	@Override
	public boolean providesMap() {
		return false;
	}

	@Override
	public boolean providesTracking() {
		return true;
	}

	@Override
	public boolean providesGraphs() {
		return true;
	}

	@Override
	public boolean providesEdit() {
		return true;
	}

	@Override
	public boolean providesShare() {
		return true;
	}

	@Override
	public boolean providesExport() {
		return true;
	}
}
