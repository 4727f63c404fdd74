package com.syreto.cycledroid.activity.facebook;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Facebook OpenGraph Metric.
 */
class OpenGraphObjectMetric extends CustomOpenGraphObject {

    public static final String PROPERTY_LATITUDE = "location:latitude";
    public static final String PROPERTY_LONGITUDE = "location:longitude";
    public static final String PROPERTY_ALTITUDE = "location:altitude";
    public static final String PROPERTY_TIMESTAMP = "timestamp";

    // Format used to put time stamps in Open Graph objects
    private static final DateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
            Locale.ENGLISH);

    public OpenGraphObjectMetric() {
        // Metrics pass no type, unlike OpenGraphObjectCourse, which passes fitness.course.
        super(null);
    }

    public void setLatitude(float latitude) {
        // Coordinates are stored as decimal strings rather than floats, so 52.5f becomes "52.5".
        setProperty(OpenGraphObjectMetric.PROPERTY_LATITUDE, Float.toString(latitude));
    }

    public void setLongitude(float longitude) {
        setProperty(OpenGraphObjectMetric.PROPERTY_LONGITUDE, Float.toString(longitude));
    }

    public void setAltitude(float altitude) {
        setProperty(OpenGraphObjectMetric.PROPERTY_ALTITUDE, Float.toString(altitude));
    }

    /**
     * Sets the time stamp for this point, in milliseconds since the epoch
     * @param posixTime the time stamp, in milliseconds since the epoch
     */
    public void setTimestamp(long posixTime) {
        // The time is formatted in the default time zone, and Z appends its offset without a
        // colon, such as +0100.
        String timestamp = ISO8601.format(new Date(posixTime));
        setProperty(OpenGraphObjectMetric.PROPERTY_TIMESTAMP, timestamp);
    }

}
