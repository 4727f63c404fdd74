package com.syreto.cycledroid.global;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.syreto.cycledroid.model.Trip;

/**
 * <p>Singleton for providing database communication to classes providing simple tables and
 * data manipulation. It should be used in usual cases to store modifications to the database,
 * but you should only read the data from here if you cannot read from {@link Data}. Do not
 * modify through here if it's possible through {@link Data}. </p>
 * <p>For reading and simple operations, it returns the requested data as a {@link MyCursor}
 * where you can read the variables by their column names. It hides the actual column indexes
 * from the system.</p>
 * <p>The insert handles the actual id numbers, which are used as primary key in SQLite
 * database.</p>
 */
public class Database
{
	// Singleton
	private static Database instance = null;
	// The only opened database
	protected final SQLiteDatabase database;

	// Table names
	public final static String TRIP_TABLE = "Trip";
	public final static String POINT_TABLE = "Point";
	// Column names
	public final static String ID_COLUMN = "_id"; // It is used by every table
	public final static String TRIP_NAME = "name";
	public final static String TRIP_DESCRIPTION = "description";
	public final static String TRIP_MAX_SPEED = "max_speed";
	public final static String TRIP_DISTANCE = "distance";
	/**
	 * Same column name as POINT_TIME, but in a different table.
	 */
	public final static String TRIP_TIME = "time";
	public final static String TRIP_PART = "last_part";
	public final static String POINT_TRIP = "trip";
	public final static String POINT_PART = "part";
	public final static String POINT_LATITUDE = "latitude";
	public final static String POINT_LONGITUDE = "longitude";
	public final static String POINT_ALTITUDE = "altitude";
	public final static String POINT_TIME = "time";
	public final static String POINT_SPEED = "speed";

	/**
	 * The real constructor, only used by the singleton getter method.
	 * @param context
	 */
	private Database(Context context)
	{
		// The first open creates the file or runs onUpgrade through OpenHelper.
		database = new OpenHelper(context).getWritableDatabase();
	}

	/**
	 * Gives you the singleton instance of the Database if needed or opens the only possible for
	 * every further query.
	 * @param context
	 * @return
	 */
	public static final Database getInstance(Context context)
	{
		// The context of the first call is the only one used.
		if (instance == null)
		{
			instance = new Database(context);
		}
		return instance;
	}

	/**
	 * Calls the database's method for beginning transactions.
	 */
    public void beginTransaction()
	{
		database.beginTransaction();
	}

	/**
	 * Closes the active transaction. Commits if {@code successfully == true}.
	 * @param successfully
	 */
	public void endTransaction(boolean successfully)
	{
		// Without setTransactionSuccessful, endTransaction rolls back everything since
		// beginTransaction.
		if (successfully)
		{
			database.setTransactionSuccessful();
		}
		database.endTransaction();
	}

	/**
	 * Deletes the trips with the points automatically from the database table.
	 * @param trip
	 */
	public void deleteTrip(Trip trip)
	{
		String where = ID_COLUMN + " = ?";
		String[] whereArgs = {Long.toString(trip.getId())};

		// Only the trip row is deleted here; its points go through the trigger created in
		// OpenHelper.
		database.delete(TRIP_TABLE, where, whereArgs);		
	}

	/**
	 * Gives you all the point records of a given trip.
	 * @param trip
	 * @return
	 */
	public MyCursor getPoints(Trip trip)
	{
		// Neither the id nor the trip column is selected, so MyCursor cannot read them from this
		// cursor.
		String[] columns = {POINT_PART, POINT_LATITUDE, POINT_LONGITUDE, POINT_ALTITUDE, POINT_TIME, POINT_SPEED};
		String[] selectionArgs = {Long.toString(trip.getId())};
		// Sorted by time, so exports list points chronologically.
		String orderBy = POINT_TIME + " ASC";
		Cursor cursor = database.query(POINT_TABLE, columns, POINT_TRIP + " = ?", selectionArgs, null, null, orderBy);
		
		return new MyCursor(cursor);
	}
	
	/**
	 * Gives you all the available trip records.
	 * @return
	 */
	public MyCursor getTrips()
	{
		String[] columns = {ID_COLUMN, TRIP_NAME, TRIP_DESCRIPTION, TRIP_MAX_SPEED, TRIP_DISTANCE, TRIP_TIME, TRIP_PART};
		// Unordered; Data sorts the cached list itself.
		Cursor cursor = database.query(TRIP_TABLE, columns, null, null, null, null, null);
		
		return new MyCursor(cursor);
	}

	/**
	 * Packages a {@code Location} of a trip to {@code ContentValues} for saving purposes.
	 * @param location
	 * @param trip
	 * @param part
	 * @return New ContentValues.
	 */
	protected ContentValues getPointCV(Location location, Trip trip, long part)
	{
		ContentValues cv = new ContentValues();
		
		// The trip must already be saved, otherwise it has no id to link the point to.
		cv.put(POINT_TRIP, trip.getId());
		cv.put(POINT_PART, part);
		cv.put(POINT_LATITUDE, location.getLatitude());
		cv.put(POINT_LONGITUDE, location.getLongitude());
		cv.put(POINT_ALTITUDE, location.getAltitude());
		cv.put(POINT_TIME, location.getTime());
		cv.put(POINT_SPEED, location.getSpeed());
		
		return cv;
	}
	
	/**
	 * Packages a {@code Trip} object to {@code ContentValues} for saving purposes.
	 * @param trip
	 * @return New ContentValues.
	 */
	protected ContentValues getTripCV(Trip trip)
	{
		ContentValues cv = new ContentValues();

		cv.put(TRIP_NAME, trip.getName());
		cv.put(TRIP_DESCRIPTION, trip.getDescription());
		cv.put(TRIP_MAX_SPEED, trip.getMaxSpeed());
		cv.put(TRIP_DISTANCE, trip.getDistance());
		cv.put(TRIP_TIME, trip.getTime());
		cv.put(TRIP_PART, trip.getPart());
		
		return cv;		
	}

	/**
	 * Saves the given Trip to the database and sets its ID for further use.
	 * @param trip
	 */
	public void saveTrip(Trip trip)
	{
		// SQLiteDatabase.insert returns -1 on failure, and that value is stored as the id as it
		// is.
		long id = database.insert(TRIP_TABLE, null, getTripCV(trip));
		trip.setId(id);
	}

	/**
	 * Saves the given location to the database along with the current part number to the given
	 * trip.
	 * @param location
	 * @param trip
	 * @param part
	 */
	public void savePoint(Location location, Trip trip, long part)
	{
		database.insert(POINT_TABLE, null, getPointCV(location, trip, part));
	}

	/**
	 * Updates the Trip's current values in the database.
	 * @param trip
	 */
	public void updateTrip(Trip trip)
	{
		String where = ID_COLUMN + " = ?";
		String[] whereArgs = {Long.toString(trip.getId())};

		database.update(TRIP_TABLE, getTripCV(trip), where, whereArgs);
	}

	/**
	 * The open helper of the database. Creates the table, trigger and performs the upgrades.
	 */
	protected static class OpenHelper extends SQLiteOpenHelper
	{
		// General Database parameters
		protected static int DATABASE_VERSION = 6;
		/**
		 * Renaming the file would open a new, empty database instead of the existing one.
		 */
		protected static String DATABASE_NAME = "BikeCounter.sqlitedb";
		// ID columns of the tables
		private static String CREATE_ID_COLUMN = ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT";

		// Actual table creation commands. Initialized with Java String.format()
		private static String TRIP_CREATE_TABLE =
                String.format("CREATE TABLE %1$s " +
                        "(" +
                            "%2$s, " +
                            "%3$s TEXT NOT NULL, " +
                            "%4$s TEXT NOT NULL, " +
                            "%5$s REAL NOT NULL DEFAULT 0.0, " +
                            "%6$s REAL NOT NULL DEFAULT 0.0, " +
                            "%7$s INTEGER NOT NULL DEFAULT 0, " +
                            "%8$s INTEGER NOT NULL DEFAULT 0" +
                        ")" ,
                        TRIP_TABLE,             // 1
                        CREATE_ID_COLUMN,       // 2
                        TRIP_NAME,              // 3
                        TRIP_DESCRIPTION,       // 4
                        TRIP_MAX_SPEED,         // 5
                        TRIP_DISTANCE,          // 6
                        TRIP_TIME,              // 7
                        TRIP_PART);             // 8

        /**
         * Column order follows the numbered arguments, e.g. %5$s is latitude.
         */
        private static String POINT_CREATE_TABLE =
                String.format("CREATE TABLE %1$s " +
                        "(" +
                            "%2$s, " +
                            "%3$s INTEGER NOT NULL, " +
                            "%4$s INTEGER NOT NULL, " +
                            "%5$s REAL NOT NULL, " +
                            "%6$s REAL_NOT_NULL, " +
                            "%7$s REAL NOT NULL, " +
                            "%8$s INTEGER NOT NULL, " +
                            "%9$s REAL NOT NULL" +
                        ")",
                        POINT_TABLE,            // 1
                        CREATE_ID_COLUMN,       // 2
                        POINT_TRIP,             // 3
                        POINT_PART,             // 4
                        POINT_LATITUDE,         // 5
                        POINT_LONGITUDE,        // 6
                        POINT_ALTITUDE,         // 7
                        POINT_TIME,             // 8
                        POINT_SPEED);           // 9

        /**
         * After a trip row is deleted, it removes every point whose trip column equals that row's
         * id: deleting trip 7 removes all points with trip = 7.
         */
        private static String TRIP_CREATE_TRIGGER =
                String.format("CREATE TRIGGER %1$s_trigger " +
                        "AFTER DELETE ON %1$s " +
                        "FOR EACH ROW " +
                        "BEGIN " +
                            "DELETE FROM %2$s WHERE %3$s = OLD.%4$s; " +
                        "END",
                        TRIP_TABLE,             // 1
                        POINT_TABLE,            // 2
                        POINT_TRIP,             // 3
                        ID_COLUMN);             // 4

		OpenHelper(Context context)
		{
			// Passing the version makes SQLiteOpenHelper call onUpgrade when the stored version is
			// lower.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Create the tables
			db.execSQL(TRIP_CREATE_TABLE);
			// Both tables exist before the trigger that refers to them is created.
			db.execSQL(POINT_CREATE_TABLE);
            db.execSQL(TRIP_CREATE_TRIGGER);
        }

        /**
         * Gets called automatically during open helper creation when the
         * {@code databaseOldVersion != databaseNewVersion}.
         * @param db
         * @param oldVersion
         * @param newVersion
         */
		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only the step from 4 to 6 changes anything; any other pair of versions keeps the
			// existing schema.
			if (oldVersion == 4 && newVersion == 6)
            {
                // Delete old tables without their data and create new ones.
                db.execSQL("DROP TABLE Trip");
                db.execSQL("DROP TABLE Point");
                // Recreates both tables and the trigger, so all earlier trips and points are lost.
                onCreate(db);
            }
		}
	}
}
