package com.syreto.cycledroid.activity.facebook;

import com.syreto.cycledroid.model.Unit;

import java.util.List;

/**
 * A Facebook OpenGraph Course.
 */
class OpenGraphObjectCourse extends CustomOpenGraphObject {

    public static final String TYPE = "fitness.course";

    public static final String PROPERTY_TITLE = "og:title";
    public static final String PROPERTY_DESCRIPTION = "og:description";
    public static final String PROPERTY_DISTANCE_VALUE = "fitness:distance:value";
    public static final String PROPERTY_DISTANCE_UNIT = "fitness:distance:units";
    public static final String PROPERTY_DURATION_VALUE = "fitness:duration:value";
    public static final String PROPERTY_DURATION_UNIT = "fitness:duration:units";
    public static final String PROPERTY_SPEED_VALUE = "fitness:speed:value";
    public static final String PROPERTY_SPEED_UNIT = "fitness:speed:units";
    public static final String PROPERTY_PACE_VALUE = "fitness:pace:value";
    public static final String PROPERTY_PACE_UNIT = "fitness:pace:units";
    public static final String PROPERTY_CALORIES = "fitness:calories";
    public static final String PROPERTY_METRICS = "fitness:metrics";

    public OpenGraphObjectCourse() {
        super(TYPE);
    }

    @Override
    public void setTitle(String title) {
        setProperty(PROPERTY_TITLE, title);
    }

    @Override
    public void setDescription(String description) {
        setProperty(PROPERTY_DESCRIPTION, description);
    }

    /**
     * Sets the distance value and unit. Note that Facebook accepts only KM or MI as units.
     *
     * @param distance the distance value.
     * @param unit     the unit (the accepted values are KM and MI)
     */
    public void setDistance(float distance, Unit.Distance unit) {
        // The value is stored as given, in the unit mapped below.
        setProperty(OpenGraphObjectCourse.PROPERTY_DISTANCE_VALUE, distance);

        String distanceUnit = null;
        // Only KM and MI map to an OpenGraph unit. M, FT and NMI throw IllegalArgumentException,
        // and a null unit throws NullPointerException from the switch.
        switch (unit) {
            case M:
            case FT:
            case NMI:
                throw new IllegalArgumentException("Only miles and kilometers are allowed as distance units on Facebook.");
            case KM:
                distanceUnit = "km";
                break;
            case MI:
                distanceUnit = "mi";
                break;
        }
        setProperty(OpenGraphObjectCourse.PROPERTY_DISTANCE_UNIT, distanceUnit);
    }

    /**
     * Sets the duration, measured as milliseconds.
     *
     * @param duration the duration
     */
    public void setDurationInMs(float duration) {
        // Stored unconverted with the unit "ms", so a 90 second ride is written as 90000.
        setProperty(OpenGraphObjectCourse.PROPERTY_DURATION_VALUE, duration);
        setProperty(OpenGraphObjectCourse.PROPERTY_DURATION_UNIT, "ms");
    }

    /**
     * Sets the speed value and unit. Note that Facebook accepts only m/s and ft/s as units.
     *
     * @param speed the speed value.
     * @param unit  the unit (the supported values are m/s and ft/s)
     */
    public void setSpeed(float speed, Unit.Speed unit) {
        setProperty(OpenGraphObjectCourse.PROPERTY_SPEED_VALUE, speed);

        String speedUnit = null;
        // Only MS and FTS map to an OpenGraph unit. KMH, MPH and KN throw
        // IllegalArgumentException, and a null unit throws NullPointerException from the switch.
        switch (unit) {
            case MS:
                speedUnit = "m/s";
                break;
            case KMH:
            case MPH:
            case KN:
                throw new IllegalArgumentException("Only meters per second and feet per second are allowed as speed units on Facebook.");
            case FTS:
                speedUnit = "ft/s";
                break;
        }
        setProperty(OpenGraphObjectCourse.PROPERTY_SPEED_UNIT, speedUnit);
    }

    /**
     * Sets the calories.
     *
     * @param calories the calories
     */
    public void setCalories(float calories) {
        // The calories are stored rounded to an integer.
        setProperty(OpenGraphObjectCourse.PROPERTY_CALORIES, Math.round(calories));
    }

    /**
     * Sets the pace value and unit. Note that Facebook accepts only s/m and s/ft as units.
     *
     * @param pace the pace value.
     * @param unit the unit (the supported values are ms/m and ms/ft)
     */
    public void setPace(float pace, Unit.Pace unit) {
        // The unit is resolved before anything is stored, so a rejected or null unit throws with
        // no pace property set. Both accepted units are per millisecond but are written per
        // second, so 4500 ms/m becomes 4.5 s/m.
        String paceUnit = null;
        switch (unit) {
            case S_PER_KM:
            case S_PER_MI:
            case S_PER_NMI:
                throw new IllegalArgumentException("Only milliseconds per meter and milliseconds per foot are allowed as pace units on Facebook.");
            case MS_PER_M:
                paceUnit = "s/m";
                break;
            case MS_PER_FT:
                paceUnit = "s/ft";
                break;

        }

        // Note: The pace is converted to seconds, since that's the unit Facebook expects.
        setProperty(OpenGraphObjectCourse.PROPERTY_PACE_VALUE, pace / 1000f);
        setProperty(OpenGraphObjectCourse.PROPERTY_PACE_UNIT, paceUnit);
    }

    /**
     * Sets the list of metrics.
     *
     * @param metrics the metrics
     */
    public void setMetrics(List<OpenGraphObjectMetric> metrics) {
        // Each entry is a typeless OpenGraphObjectMetric carrying one location sample.
        setProperty(OpenGraphObjectCourse.PROPERTY_METRICS, metrics);
    }

}
