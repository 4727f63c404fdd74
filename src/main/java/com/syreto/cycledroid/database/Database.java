package com.syreto.cycledroid.database;

import android.database.Cursor;
import android.location.Location;

import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripsList;

/**
 * Represents a database that stores information about the bike trips. It is
 * possible to retrieve the trips and all the points that belong to a trip.
 *
 */
public interface Database {
    /**
     * Name of the ID column.
     */
    String ID_COLUMN = "_id";

    /**
     * Name of the trip table.
     */
    String TRIP_TABLE = "Trip";

    /**
     * Trip's name column.
     */
    String TRIP_NAME = "name";

    /**
     * Trip's start time column.
     */
    String TRIP_START_TIME = "start_time";

    /**
     * Trip's end time column.
     */
    String TRIP_END_TIME = "end_time";

    /**
     * Trip's time column.
     */
    String TRIP_TIME = "time";

    /**
     * Trip's total time column.
     */
    String TRIP_TOTAL_TIME = "total_time";

    /**
     * Trip's distance column.
     */
    String TRIP_DISTANCE = "distance";

    /**
     * Trip's maximum speed column.
     */
    String TRIP_MAX_SPEED = "max_speed";

    /**
     * Trip's maximum altitude column.
     */
    String TRIP_MAX_ALTITUDE = "max_altitude";

    /**
     * Trip's minimum altitude column.
     */
    String TRIP_MIN_ALTITUDE = "min_altitude";

    /**
     * Trip's ascending elevation column.
     */
    String TRIP_ELEVATION_ASC = "elevation_asc";

    /**
     * Trip's descending elevation column.
     */
    String TRIP_ELEVATION_DESC = "elevation_desc";

    /**
     * Trip's initial altitude column.
     */
    String TRIP_INITIAL_ALTITUDE = "initial_altitude";

    /**
     * Trip's final altitude column.
     */
    String TRIP_FINAL_ALTITUDE = "final_altitude";

    /**
     * Trip's description column.
     */
    String TRIP_DESCRIPTION = "description";

    /**
     * Name of the point table.
     */
    String POINT_TABLE = "Point";

    /**
     * Point's time column.
     */
    String POINT_TIME = "time";

    /**
     * Point's latitude column.
     */
    String POINT_LATITUDE = "latitude";

    /**
     * Point's longitude column.
     */
    String POINT_LONGITUDE = "longitude";

    /**
     * Point's altitude column.
     */
    String POINT_ALTITUDE = "altitude";

    /**
     * Point's speed column
     */
    String POINT_SPEED = "speed";

    /**
     * Point's trip column
     */
    String POINT_TRIP = "trip";

    /**
     * Feed the database with the trip and all its points.
     */
    void addTrip(Trip aTrip);

    /**
     * Get the list of trips stored in the database.
     */
    TripsList getTripsList();

    /**
     * Get all the trip's points in the database.
     */
    Cursor getPointsCursor(Trip aTrip, int everyNth);

    /**
     * Get the number of points of a trip.
     */
    int getPointsCount(Trip aTrip);

    /**
     * Create a new trip and add it to the DB.
     */
    Trip createTripAndAdd(String aName, String aDesc);

    /**
     * Update the data of a trip.
     */
    void updateTrip(Trip aTrip, String aName, String aDesc);

    /**
     * Initialize a trip, but not add it to the database.
     */
    Trip createTripNoAdd(String aName, String aDesc);

    /**
     * Add a point to a trip and update the trip data.
     */
    void addPoint(Location aPoint, Trip aTrip);

    /**
     * Delete a trip and its points.
     */
    void deleteTrip(Trip aTrip);

    /***********************************************************************
     * Several utilities to recover the database in situations when it has been
     * interrupted abnormally (battery out, kill the application...).
     ***********************************************************************/

    /**
     * Remove all the trips that have 0 (unfinished) as total time.
     */
    void finish(boolean force);

    /**
     * Increase the total time of a trip.
     *
     * @param trip      Trip whose total time will be updated.
     * @param extraTime Time to be added to the total time of the trip.
     */
    void increaseTotalTime(Trip trip, float extraTime);

    /**
     * Start a new transaction.
     */
    void beginTransaction();

    /**
     * @param committed Whether the transaction has been fully completed and
     *                  should be committed to the database.
     */
    void endTransaction(boolean committed);
}
