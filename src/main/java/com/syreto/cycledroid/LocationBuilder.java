/*
 * Builds android Location objects tagged with the "GPS" provider, either from raw values or from
 * the current row of a MyCursor, whose named columns are read and passed to the value overload.
 */
package com.syreto.cycledroid;

import android.location.Location;

import com.syreto.cycledroid.database.MyCursor;

public class LocationBuilder {
    private LocationBuilder() {}

    public static Location createLocation(double latitude, double longitude, double altitude, double speed, long time) {
        Location location = new Location("GPS");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setAltitude(altitude);
        // Location stores speed as a float, so this narrowing cast can drop precision from the
        // double.
        location.setSpeed((float) speed);
        return location;
    }
    public static Location createLocation(MyCursor cursor) {
        double latitude = cursor.getDouble("latitude");
        double longitude = cursor.getDouble("longitude");
        double altitude = cursor.getDouble("altitude");
        double speed = cursor.getDouble("speed");
        long time = cursor.getLong("time");
        return createLocation(latitude, longitude, altitude, speed, time);
    }
}
