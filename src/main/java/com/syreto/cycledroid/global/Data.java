package com.syreto.cycledroid.global;

import android.location.Location;

import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripsList;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

/**
 * Singleton responsible for modifying the data in the database and cache it for better usage in the
 * application. It gives a {@code TripsList} object for listing purposes and reflects the new
 * values through it. But if you don't change through the available methods, you will end up
 * having inconsistency between the database and the cached data.
 * Should be used instead of {@link com.syreto.cycledroid.global.Database} for creating, modifiing
 * and deleting {@link com.syreto.cycledroid.model.Trip}s.
 */
public class Data implements Listener.SettingsChangeListener
{
	// Singleton
	private static Data instance = null;
	// Connected objects
	protected final Database database;
	protected final Settings settings;
	protected final Listener listener;
	// Cache
	protected final TripsList tripsList = new TripsList();

	/**
	 * Constructor.
	 * @param database
	 * @param listener
	 * @param settings
	 */
	private Data(Database database, Listener listener, Settings settings)
	{
		// All three fields must be set before the cache is filled, because fetchTrips ends in
		// sortTrips, which reads settings and notifies listener.
		this.database = database;
		this.listener = listener;
		this.settings = settings;
		// Fill the cache
		fetchTrips();
		// Start listening to settings' changes
		listener.register(this);
	}

	/**
	 * Gives you the singleton Data instance.
	 * @param database
	 * @param listener
	 * @param settings
	 * @return
	 */
	public static final Data getInstance(Database database, Listener listener, Settings settings)
	{
		// Only the first call's arguments are used; later calls return the existing instance and
		// ignore their parameters.
		if (instance == null)
		{
			instance = new Data(database, listener, settings);
		}
		return instance;
	}

	/**
	 * Begins a database transaction.
	 * You have to close the transaction by {@link Data#endDatabaseTransaction(boolean)}.
	 */
	public void beginDatabaseTransaction()
	{
		database.beginTransaction();
	}

	/**
	 * Closes an active database transaction. Only commits if {@code commit == true}.
	 * @param commit
	 */
	public void endDatabaseTransaction(boolean commit)
	{
		database.endTransaction(commit);
	}

	/**
	 * Gives you the list of the available and cached trips.
	 * @return
	 */
	public TripsList getTripsList()
	{
		return tripsList;
	}

	/**
	 * Gives you a {@code Collator} object that can be used for sorting
	 * Trips by their names.
	 * @return
	 */
	protected Collator getCollator()
	{
		Collator collator = Collator.getInstance();
		// PRIMARY strength treats names that differ only in case or accents as equal.
		// Collections.sort is stable, so such trips keep their previous relative order.
		collator.setStrength(Collator.PRIMARY);
		return collator;
	}

	/**
	 * Sorts the cached list of trips and notifies the listeners about the change.
	 */
	private void sortTrips()
	{
		Comparator<Trip> comparator;

		// Compare depending on the current sorting order.
		Settings.SortingOrder order = settings.getTripsSorting();
		final Collator collator = getCollator();
		switch (order)
		{
			case ALPH_ASC:
				comparator = new Comparator<Trip>()
				{
					@Override
					public int compare(Trip trip1, Trip trip2)
					{
						return collator.compare(trip1.getName(), trip2.getName());
					}
				};
				break;
			case ALPH_DESC:
				comparator = new Comparator<Trip>()
				{
					@Override
					public int compare(Trip trip1, Trip trip2)
					{
						return collator.compare(trip2.getName(), trip1.getName());
					}
				};
				break;
			case CHRON_ASC:
				comparator = new Comparator<Trip>()
				{
					@Override
					public int compare(Trip trip1, Trip trip2)
					{
						// Chronological order relies on database ids growing with creation, which
						// AUTOINCREMENT gives. Every cached trip must already have an id here.
						return trip1.getId().compareTo(trip2.getId());
					}
				};
				break;
			case CHRON_DESC:
				comparator = new Comparator<Trip>()
				{
					@Override
					public int compare(Trip trip1, Trip trip2)
					{
						return trip2.getId().compareTo(trip1.getId());
					}
				};
				break;
			default:
				// An unknown order leaves the list unsorted and sends no notification.
				return;
		}
		// Sort and notify
		Collections.sort(tripsList, comparator);
		listener.onTripsListChanged();
	}

	/**
	 * Creates a new trip.
	 * @param name
	 * @param description
	 * @return
	 */
	public Trip createTrip(String name, String description)
	{
		Trip trip = new Trip(name, description);
		// Saving first assigns the id that the chronological comparators in sortTrips need.
		database.saveTrip(trip);
		tripsList.add(trip);
		sortTrips();
		return trip;
	}

	/**
	 * Updates and saves the changes in the given trip.
	 * @param trip
	 * @param trimmedName
	 * @param trimmedDescription
	 */
	public void updateTrip(Trip trip, String trimmedName, String trimmedDescription)
	{
		trip.setName(trimmedName);
		trip.setDescription(trimmedDescription);
		database.updateTrip(trip);
		// sortTrips already reports a list change; onTripChanged is sent in addition for listeners
		// of single trips.
		sortTrips();
		listener.onTripChanged();
	}

	/**
	 * Fills up the cached list of the trip by the database.
	 */
	private void fetchTrips()
	{
		Database.MyCursor cursor = null;
		try
		{
			// Clearing first makes a refetch replace the cache rather than append duplicates.
			tripsList.clear();
			// Get cursor from the database
			cursor = database.getTrips();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			{
				// Create Trip object to each row
				long id = cursor.getLong(Database.ID_COLUMN);
				String name = cursor.getString(Database.TRIP_NAME);
				String description = cursor.getString(Database.TRIP_DESCRIPTION);
				Trip trip = new Trip(id, name, description);
				tripsList.add(trip);

				// Read the trip's values and include them without recalculating
				double speed = cursor.getDouble(Database.TRIP_MAX_SPEED);
				double dist = cursor.getDouble(Database.TRIP_DISTANCE);
				long time = cursor.getLong(Database.TRIP_TIME);
				long lastPart = cursor.getLong(Database.TRIP_PART);
				trip.setValues(speed, dist, time, lastPart);
			}
		}
		catch (Exception e)
		{
			// Any read failure becomes unchecked; the cache may then hold only the rows read so
			// far.
			throw new RuntimeException(e);
		}
		finally
		{ // if there is a cursor, it must be closed
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Runs after the cursor is closed. An empty table still yields a sorted, notified, empty
		// list.
		sortTrips();
	}

	/**
	 * Deletes the given Trip from the database and the cache.
	 * @param trip
	 */
	public void deleteTrip(Trip trip)
	{
		database.deleteTrip(trip);
		// Removing keeps the remaining order, so no resort is needed.
		tripsList.remove(trip);
		listener.onTripsListChanged();
	}

	/**
	 * Adds a new GPS point to the given trip.
	 * @param location
	 * @param trip
	 */
	public void addPoint(Location location, Trip trip)
	{
		// Must run first: the point is saved with the part number as it stands after addPoint, and
		// updateTrip stores whatever values addPoint changed.
		trip.addPoint(location);
		database.savePoint(location, trip, trip.getPart());
		database.updateTrip(trip);
	}

	/**
	 * When the `tripsSorting` setting changed, it sorts and notifies the listeners.
	 * @param setting
	 */
	@Override
	public void onSettingsChanged(Settings.Setting setting)
	{
		// Other settings do not affect the cache.
		if (setting == Settings.Setting.TRIPS_SORTING)
		{
			sortTrips();
		}
	}
}
