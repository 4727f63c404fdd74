/*
 * Stores cycling trips and their recorded GPS points in an SQLite database, and keeps a sorted
 * in-memory TripsList in step with it. getInstance hands out one shared instance and counts
 * references until finish. Opening the database creates or upgrades the schema through OpenHelper,
 * which can report progress to a GetSQLiteInstanceTask. Database writes happen at once, while
 * adding and removing trips in the cached list is posted to the main thread through a Handler. A
 * transaction flag holds back some observer notifications until endTransaction re-sorts, and the
 * sort order follows the Settings this object observes.
 */
package com.syreto.cycledroid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.syreto.cycledroid.LocationBuilder;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripSingle;
import com.syreto.cycledroid.model.TripsList;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

public class DatabaseSQLite implements Database, Observer{
	
	private static final String DATABASE_NAME = "BikeCounter.sqlitedb";
	/**
	 * Raising this runs onUpgrade; upgrades from 6 or earlier and from 8 add columns and then
	 * rebuild every table.
	 */
	private static final int DATABASE_VERSION = 9;
	
	private SQLiteDatabase database;
	private final Settings settings;
	private final GetSQLiteInstanceTask task;
	/**
	 * Counts getInstance calls not yet matched by finish; the shared instance is closed only when
	 * a forced finish brings this to zero.
	 */
	private static int instances = 0;
    private static DatabaseSQLite instance = null;

	/**
	 * Runs cached-list changes on the main thread's looper, whatever thread makes the matching
	 * database write.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Loaded lazily by getTripsList, where null means not loaded yet; the upgrade resets it to
	 * null so the next call reloads the rebuilt rows.
	 */
	private TripsList tripsList = null;

	/**
	 * True between beginTransaction and endTransaction. While it is set, addPoint and the posted
	 * add and delete runnables skip their notifyObservers call, and the runnables check it when
	 * they run.
	 */
	private boolean transaction = false;
	
	/**
	 * SECONDARY strength makes name comparisons ignore case but still tell accents apart, so
	 * "alpe" and "Alpe" compare equal.
	 */
	private static final Collator collator = getCollator();
	
	private static final Comparator<Trip> COMPARATOR_ALPH_ASC = new Comparator<Trip>(){
		public int compare(Trip lhs, Trip rhs){
			return collator.compare(lhs.getName(), rhs.getName());
		}
	};
	
	private static final Comparator<Trip> COMPARATOR_ALPH_DESC = new Comparator<Trip>(){
		public int compare(Trip lhs, Trip rhs){
			// rhs and lhs switched
			return collator.compare(rhs.getName(), lhs.getName());
		}
	};
	
	// trips without a start time go last, ordered by id
	private static final Comparator<Trip> COMPARATOR_CHRON_ASC = new Comparator<Trip>(){
		public int compare(Trip lhs, Trip rhs){
			if (lhs.getStartTime() == null){
				if (rhs.getStartTime() == null){
					return lhs.getId().compareTo(rhs.getId());
				}
				else{
					return 1;
				}
			}
			else{
				if (rhs.getStartTime() == null){
					return -1;
				}
				else{
					return lhs.getStartTime().compareTo(rhs.getStartTime());
				}
			}
		}
	};
	
	/**
	 * Negating the ascending result also flips its null rule, so trips without a start time come
	 * first here.
	 */
	private static final Comparator<Trip> COMPARATOR_CHRON_DESC = new Comparator<Trip>(){
		public int compare(Trip lhs, Trip rhs){
			// reversed ascending order
			return -COMPARATOR_CHRON_ASC.compare(lhs, rhs);
		}
	};
	
	/**
	 * Creates the schema on a fresh install and upgrades older ones; it is built and used only
	 * inside the outer constructor.
	 */
	private class OpenHelper extends SQLiteOpenHelper{
		
		private static final String TRIP_TRIGGER = "Trip_trigger";
			
		private final String CREATE_ID_COLUMN = ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT";
		
		private final String TRIP_CREATE_TABLE = String.format(
				"CREATE TABLE %1$s (%2$s, %3$s TEXT NOT NULL, %4$s TEXT NOT NULL, %5$s REAL NULL DEFAULT NULL, %6$s REAL NOT NULL DEFAULT 0.0, %7$s INTEGER NOT NULL DEFAULT 0, %8$s REAL NOT NULL DEFAULT 0.0, %9$s REAL NOT NULL DEFAULT 0.0, %10$s REAL NULL DEFAULT NULL, %11$s REAL NULL DEFAULT NULL, %12$s INTEGER NOT NULL DEFAULT 0, %13$s REAL NULL DEFAULT NULL, %14$s REAL NULL DEFAULT NULL, %15$s INTEGER NULL DEFAULT NULL, %16$s INTEGER NULL DEFAULT NULL)", TRIP_TABLE, CREATE_ID_COLUMN, TRIP_NAME, TRIP_DESCRIPTION, TRIP_MAX_SPEED, TRIP_DISTANCE, TRIP_TIME, TRIP_ELEVATION_ASC, TRIP_ELEVATION_DESC, TRIP_MIN_ALTITUDE, TRIP_MAX_ALTITUDE, TRIP_TOTAL_TIME, TRIP_INITIAL_ALTITUDE, TRIP_FINAL_ALTITUDE, TRIP_START_TIME, TRIP_END_TIME);
		
		private final String POINT_CREATE_TABLE = String.format(
				"CREATE TABLE %1$s (%2$s, %3$s INTEGER NOT NULL, %4$s REAL NOT NULL, %5$s REAL_NOT_NULL, %6$s REAL NOT NULL, %7$s INTEGER NOT NULL, %8$s REAL NOT NULL)", POINT_TABLE, CREATE_ID_COLUMN, POINT_TRIP, POINT_LATITUDE, POINT_LONGITUDE, POINT_ALTITUDE, POINT_TIME, POINT_SPEED);
		
		private final String[] TRIP_ALTER_TABLE_6_7 = new String[]{
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s REAL NOT NULL DEFAULT 0.0", TRIP_TABLE, TRIP_ELEVATION_ASC),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s REAL NOT NULL DEFAULT 0.0", TRIP_TABLE, TRIP_ELEVATION_DESC),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s REAL NULL DEFAULT NULL", TRIP_TABLE, TRIP_MIN_ALTITUDE),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s REAL NULL DEFAULT NULL", TRIP_TABLE, TRIP_MAX_ALTITUDE),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER NOT NULL DEFAULT 0", TRIP_TABLE, TRIP_TOTAL_TIME),
		};
		
		private final String[] TRIP_ALTER_TABLE_8_9 = new String[]{
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s REAL NULL DEFAULT NULL", TRIP_TABLE, TRIP_INITIAL_ALTITUDE),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s REAL NULL DEFAULT NULL", TRIP_TABLE, TRIP_FINAL_ALTITUDE),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER NULL DEFAULT NULL", TRIP_TABLE, TRIP_START_TIME),
				String.format("ALTER TABLE %1$s ADD COLUMN %2$s INTEGER NULL DEFAULT NULL", TRIP_TABLE, TRIP_END_TIME)
		};
		
		/**
		 * Deleting a Trip row also removes its points, so deleteTrip needs only one DELETE.
		 */
		private final String TRIP_CREATE_TRIGGER = String.format("CREATE TRIGGER %1$s AFTER DELETE ON %2$s FOR EACH ROW BEGIN DELETE FROM %3$s WHERE %4$s = OLD.%5$s; END", TRIP_TRIGGER, TRIP_TABLE, POINT_TABLE, POINT_TRIP, ID_COLUMN);
		
		private OpenHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL(TRIP_CREATE_TABLE);
			database.execSQL(POINT_CREATE_TABLE);
			database.execSQL(TRIP_CREATE_TRIGGER);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			// An upgrade can span several steps: from version 5 to 9 both ALTER blocks run, and
			// then the rebuild below runs once.
			if (oldVersion != newVersion){
				if (oldVersion <= 6 && newVersion >= 7){
					database.beginTransaction();
					boolean successful = false;
					try{
						for (int i = 0; i < TRIP_ALTER_TABLE_6_7.length; i++){
							database.execSQL(TRIP_ALTER_TABLE_6_7[i]);
						}
						successful = true;
					}
					finally{
						if (successful){
							database.setTransactionSuccessful();
						}
						database.endTransaction();
					}
				}
				if (oldVersion <= 8 && newVersion >= 9){
					database.beginTransaction();
					boolean successful = false;
					try{
						for (int i = 0; i < TRIP_ALTER_TABLE_8_9.length; i++){
							database.execSQL(TRIP_ALTER_TABLE_8_9[i]);
						}
						successful = true;
					}
					finally{
						if (successful){
							database.setTransactionSuccessful();
						}
						database.endTransaction();
					}
				}
				// The rebuild reads trips with every column, so it must come after the ALTER
				// blocks have added any missing ones.
				if ((oldVersion <= 6 && newVersion >= 7) || (oldVersion <= 8 && newVersion >= 9)){
					database.beginTransaction();
					boolean successful = false;
					try{
						// onUpgrade runs inside getWritableDatabase in the constructor, before the
						// outer database field is set, so it is assigned here for getTripsList,
						// createTripNoAdd and addPoint to use.
						DatabaseSQLite.this.database = database;
						int count = 1, total = 1;
						if (task != null){
							task.updateProgress(0);
							total = getTotalPointsCount();
							// Progress is sent every count points: with 250 points count is 2, and
							// at 125 points done sent is 125*100/250 = 50. The floor of 1 keeps
							// the modulo below from dividing by zero when there are fewer than 100
							// points.
							count = total / 100;
							if (count == 0){
								count = 1;
							}
						}
						// rebuild the tables and copy every trip with its points
						TripsList tripsList = getTripsList();
						// The old Point rows are kept under another name while onCreate builds
						// fresh tables and the trigger, so they can be read back below.
						database.execSQL("DROP TRIGGER " + TRIP_TRIGGER);
						database.execSQL("DROP TABLE Trip");
						String oldPointTable = "Point_temp";
						database.execSQL("ALTER TABLE Point RENAME TO " + oldPointTable);
						onCreate(database);
						int done = 0;
						for (Trip trip : tripsList){
							// Each copied trip gets a new row and id. addPoint stores each point
							// under that id and writes the trip's values from the Trip object
							// after every point.
							Trip newTrip = createTripNoAdd(trip.getName(), trip.getDescription());
							// everyNth 1 selects every point of the old trip from the renamed
							// table, in time order.
							MyCursor c = new MyCursor(getPointsCursor(trip, 1, oldPointTable));
							try{
								for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
									Location point = LocationBuilder.createLocation(c);
									addPoint(point, newTrip);
									if (task != null){
										done++;
										if (done % count == 0){
											task.updateProgress(done * 100 / total);
										}
									}
								}
							}
							finally{
								c.close();
							}
							database.execSQL("DELETE FROM " + oldPointTable + " WHERE trip = " + trip.getId());
						}
						database.execSQL("DROP TABLE " + oldPointTable);
						// The cached list holds the old ids, so it is cleared to force a reload.
						DatabaseSQLite.this.tripsList = null;
						successful = true;
					}
					finally{
						// Reports 100 even when the rebuild throws, so the progress display always
						// reaches its end.
						if (task != null){
							task.updateProgress(100);
						}
						if (successful){
							database.setTransactionSuccessful();
						}
						database.endTransaction();
					}
				}
			}
		}
	}
	
	/**
	 * SQL NULL becomes a Java null instead of 0, which keeps unknown values apart from real zeros.
	 */
	private static Float getFloatOrNull(MyCursor c, String column){
		return c.isNull(column)? null : c.getFloat(column);
	}
	
	private static Long getLongOrNull(MyCursor c, String column){
		return c.isNull(column)? null : c.getLong(column);
	}
	
	private DatabaseSQLite(Context context, Settings settings, GetSQLiteInstanceTask task){
		this.settings = settings;
		this.task = task;
		database = new OpenHelper(context).getWritableDatabase();
		settings.addObserver(this);
	}
	
	public static final DatabaseSQLite getInstance(Context context, Settings settings){
		return getInstance(context, settings, null);
	}
	
	/**
	 * Returns the one shared instance and creates it on the first call. Only that creating call
	 * uses the task, and every call raises the count that finish lowers.
	 */
	protected static final DatabaseSQLite getInstance(Context context, Settings settings, GetSQLiteInstanceTask task){
		if(instance == null){
			instance = new DatabaseSQLite(context, settings, task);
		}
		instances++;
		return instance;
	}

	@Override
	public TripsList getTripsList() {
		if (tripsList == null){
			tripsList = new TripsList();
			final String[] columns = new String[]{"_id", "name", "description", "max_speed", "distance", "time", "elevation_asc", "elevation_desc", "min_altitude", "max_altitude", "total_time", "initial_altitude", "final_altitude", "start_time", "end_time"};
			// Reads every Trip row; the order comes from sortTrips, not from the query.
			MyCursor c = new MyCursor(database.query("Trip", columns, null, null, null, null, null));
			try{
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
					long id = c.getLong("_id");
					String name = c.getString("name");
					String description = c.getString("description");
					Float maxSpeed = getFloatOrNull(c, "max_speed");
					float distance = c.getFloat("distance");
					// time and total_time are stored as integers and widened to float here.
					float time = c.getLong("time");
					float elevationAsc = c.getFloat("elevation_asc");
					float elevationDesc = c.getFloat("elevation_desc");
					Float minAltitude = getFloatOrNull(c, "min_altitude");
					Float maxAltitude = getFloatOrNull(c, "max_altitude");
					float totalTime = c.getLong("total_time");
					Float initialAltitude = getFloatOrNull(c, "initial_altitude");
					Float finalAltitude = getFloatOrNull(c, "final_altitude");
					Long startTime = getLongOrNull(c, "start_time");
					Long endTime = getLongOrNull(c, "end_time");
					TripSingle trip = new TripSingle(id, name, description, maxSpeed, distance, time, elevationAsc, elevationDesc, minAltitude, maxAltitude, totalTime, initialAltitude, finalAltitude, startTime, endTime);
					tripsList.add(trip);
				}
			}
			finally{
				c.close();
			}
			sortTrips();
			tripsList.notifyObservers();
		}
		return tripsList;
	}
	
	private static Collator getCollator(){
		Collator collator = Collator.getInstance();
		collator.setStrength(Collator.SECONDARY);
		return collator;
	}
	
	private void sortTrips(){
		Comparator<Trip> comparator = null;
		switch (settings.getTripsSorting()){
		case ALPH_ASC:
			comparator = COMPARATOR_ALPH_ASC;
			break;
		case ALPH_DESC:
			comparator = COMPARATOR_ALPH_DESC;
			break;
		case CHRON_ASC:
			comparator = COMPARATOR_CHRON_ASC;
			break;
		case CHRON_DESC:
			comparator = COMPARATOR_CHRON_DESC;
			break;
		}
		Collections.sort(tripsList, comparator);
		tripsList.notifyObservers();
	}
	
	@Override
	public void beginTransaction() {
		transaction = true;
		database.beginTransaction();	
	}

	@Override
	public void endTransaction(boolean successful) {
		if (successful){
			database.setTransactionSuccessful();
			Runnable runnable = new Runnable(){
				public void run(){
					sortTrips();
				}
			};
			handler.post(runnable);
		}
		database.endTransaction();
		transaction = false;
	}
	
	@Override
	public void deleteTrip(final Trip trip){
		final String whereClause = "_id = ?";
		final String[] whereArgs = new String[]{Long.toString(trip.getId())};
		// The trigger removes this trip's points with it; the cached list is updated later on the
		// main thread.
		database.delete("Trip", whereClause, whereArgs);
		Runnable runnable = new Runnable(){
			public void run(){
				tripsList.remove(trip);
				if (!transaction){
					tripsList.notifyObservers();
				}
			}
		};
		handler.post(runnable);
	}
	
	public Cursor getPointsCursor(Trip trip, int everyNth){
		return getPointsCursor(trip, everyNth, POINT_TABLE);
	}
	
	private Cursor getPointsCursor(Trip trip, int everyNth, String pointTable){
		// Keeps a point only when its row id is a multiple of everyNth. With 3, ids 3, 6, 9 and so
		// on are returned, about a third of the points; with 1, every point is returned.
		final String selection = "trip = ? AND _id % ? = 0";
		final String[] selectionArgs = new String[]{Long.toString(trip.getId()), Integer.toString(everyNth)};
		final String[] columns = new String[]{"latitude", "longitude", "altitude", "time", "speed"};
		final String orderBy = "time ASC";
		return database.query(pointTable, columns, selection, selectionArgs, null, null, orderBy);
	}
	
	private static ContentValues getPointCV(Location point, Trip trip){
		ContentValues cv = new ContentValues();
		cv.put("trip", trip.getId());
		cv.put("latitude", point.getLatitude());
		cv.put("longitude", point.getLongitude());
		cv.put("altitude", point.getAltitude());
		cv.put("time", point.getTime());
		cv.put("speed", point.getSpeed());
		return cv;
	}

	@Override
	public Trip createTripAndAdd(String name, String description) {
		Trip trip = createTripNoAdd(name, description);
		addTrip(trip);
		return trip;
	}

	@Override
	public Trip createTripNoAdd(String name, String description) {
		final TripSingle trip = new TripSingle(name, description);
		ContentValues cv = getChangingValues(trip);
		cv.put("name", trip.getName());
		cv.put("description", trip.getDescription());
		trip.setId(database.insert("Trip", null, cv));
		return trip;
	}
	
	@Override
	public void addTrip(final Trip trip){
		Runnable runnable = new Runnable(){
			public void run(){
				getTripsList().add(trip);
				sortTrips();
				if (!transaction){
					tripsList.notifyObservers();
				}
			}
		};
		handler.post(runnable);
	}
	
	@Override
	public void addPoint(Location point, Trip trip) {
		trip.addPoint(point);
		database.insert("Point", null, getPointCV(point, trip));
		updateTripValues(trip);
		if (!transaction){
			tripsList.notifyObservers();
		}
	}
	
	private static ContentValues getChangingValues(Trip trip){
		ContentValues cv = new ContentValues();
		cv.put("max_speed", trip.getMaxSpeed());
		cv.put("distance", trip.getDistance());
		// Durations are stored as whole integers, so fractions are truncated: 12.9 becomes 12.
		cv.put("time", (long) trip.getTime());
		cv.put("elevation_asc", trip.getElevationAsc());
		cv.put("elevation_desc", trip.getElevationDesc());
		cv.put("min_altitude", trip.getMinAltitude());
		cv.put("max_altitude", trip.getMaxAltitude());
		cv.put("total_time", (long) trip.getTotalTime());
		cv.put("initial_altitude", trip.getInitialAltitude());
		cv.put("final_altitude", trip.getFinalAltitude());
		cv.put("start_time", trip.getStartTime());
		cv.put("end_time", trip.getEndTime());
		return cv;
	}
	
	private void updateTripValues(Trip trip){
		ContentValues cv = getChangingValues(trip);
		String whereClause = "_id = ?";
		String[] whereArgs = new String[]{Long.toString(trip.getId())};
		database.update("Trip", cv, whereClause, whereArgs);
	}
	
	@Override
	public void updateTrip(Trip trip, String newName, String newDescription) {
		ContentValues cv = new ContentValues();
		cv.put("name", newName);
		cv.put("description", newDescription);
		String whereClause = "_id = ?";
		String[] whereArgs = new String[]{Long.toString(trip.getId())};
		database.update("Trip", cv, whereClause, whereArgs);
		// Unlike addTrip, this re-sorts and notifies on the calling thread.
		trip.edit(newName, newDescription);
		sortTrips();
		tripsList.notifyObservers();
	}

	@Override
	public void increaseTotalTime(Trip trip, float timeDifference) {
		ContentValues cv = new ContentValues();
		// The sum is truncated before it is stored: 10.0 + 2.7 stores 12, while the Trip object is
		// passed the exact difference.
		long totalTime = (long) (trip.getTotalTime() + timeDifference);
		cv.put("total_time", totalTime);
		String whereClause = "_id = ?";
		String[] whereArgs = new String[]{Long.toString(trip.getId())};
		database.update("Trip", cv, whereClause, whereArgs);
		trip.increaseTotalTime(timeDifference);
	}

	public int getPointsCount(Trip trip) {
		final String[] columns = new String[]{"COUNT(*)"};
		final String selection = "trip = ?";
		final String[] selectionArgs = new String[]{Long.toString(trip.getId())};
		Cursor c = database.query("Point", columns, selection, selectionArgs, null, null, null);
		try{
			c.moveToFirst();
			return c.getInt(0);
		}
		finally{
			c.close();
		}
	}
	
	/**
	 * Counts the points of all trips; the upgrade uses it to scale progress.
	 */
	protected int getTotalPointsCount() {
		final String[] columns = new String[]{"COUNT(*)"};
		Cursor c = database.query("Point", columns, null, null, null, null, null);
		try{
			c.moveToFirst();
			return c.getInt(0);
		}
		finally{
			c.close();
		}
	}
	
	public void finish(boolean force){
		// Every call lowers the count, but the database is closed and the instance dropped only
		// when a forced call brings the count to zero. An unforced last call leaves it open.
		if(--instances == 0 && force && instance != null){
			if(database.isOpen()){
				database.close();
			}
			settings.deleteObserver(this);
			instance = null;
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only a sorting change from this instance's settings triggers a re-sort; a list not yet
		// loaded is sorted when getTripsList loads it.
		if (observable == settings && data instanceof Settings.SettingType){
			if (data == Settings.SettingType.TRIPS_SORTING && tripsList != null){
				sortTrips();
				tripsList.notifyObservers();
			}
		}
	}
}
