package com.syreto.cycledroid.global;

import android.location.Location;

import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.model.Trip;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.zip.DataFormatException;

/**
 * <p>Singleton that handles importing from and exporting to files. It is only responsible
 * for extracting, validating and saving. It uses the given {@link Data} and {@link Database}
 * for storing the read data, and reads the content from the database by a given {@link Trip}
 * instance for exporting.</p>
 * <p>The file is comma-separated. Its first line is a fixed header you can find in the code,
 * every further line stores one GPS point — latitude, longitude, altitude, speed, time, part.</p>
 * <p>Never export without a progress bar as you cannot be sure how long the process may take because
 * it depends on the trip's length.</p>
 */
public class FileTrip
{
	// Exceptions
	private static final String EXCEPTION_NO_HEADER = "No appropriate file header.";
	// File format
	private static final String CSV_HEADER =
			"latitude [degree],longitude [degree],altitude [meter],speed [meter per second],time (POSIX) [milisecond], part";

	// Singleton
	private static FileTrip instance = null;
	// Database connection and provider
	private final Data data;
	private final Database database;

	/**
	 * Constructor.
	 * @param database
	 * @param data
	 */
	private FileTrip(Database database, Data data)
	{
		this.database = database;
		this.data = data;
	}

	/**
	 * Gives you the singleton FileTrip instance.
	 * @param database
	 * @param data
	 * @return
	 */
	public static final FileTrip getInstance(Database database, Data data)
	{
		if (instance == null)
		{
			instance = new FileTrip(database, data);
		}
		return instance;
	}

	/**
	 * Lets the user save the trip as a file by the given {@code ExtendedAsyncTask}
	 * with appropriate progress bar.
	 * @param trip
	 * @param exportPath
	 * @param asyncTask
	 * @return
	 */
	public boolean exportTrip(Trip trip, String exportPath, ExtendedAsyncTask asyncTask)
	{
		// Progress is a percentage from 0 to 100.
		asyncTask.updateProgress(0);

		// Variable for later counting
		int exportedCount = 0;
		File file = null;
		BufferedWriter writer = null;
		int progressBarJump;
		// Getting values from the database
		Database.MyCursor data = database.getPoints(trip);
		try
		{
			// Get the file
			file = new File(exportPath);
			// An existing file is kept here, and FileWriter then truncates it.
			file.createNewFile();
			writer = new BufferedWriter(new FileWriter(file));
			// Headline description to differentiate from other .csv files
			writer.write(CSV_HEADER + "\r\n");
			// Example: 1000 points gives a step of 10, so progress is reported every 10 points as
			// 1 to 100. Under 100 points the step is 1.
			progressBarJump = data.getCount() / 100; // 1% of the data
			if (progressBarJump == 0)
			{
				progressBarJump = 1;
			}
			// Write data
			for (data.moveToFirst(); !data.isAfterLast(); data.moveToNext())
			{
				String latitude = Double.toString(data.getDouble(Database.POINT_LATITUDE));
				String longitude = Double.toString(data.getDouble(Database.POINT_LONGITUDE));
				String altitude = Double.toString(data.getDouble(Database.POINT_ALTITUDE));
				String speed = Double.toString(data.getDouble(Database.POINT_SPEED));
				String time = Long.toString(data.getLong(Database.POINT_TIME));
				String part = Long.toString(data.getLong(Database.POINT_PART));
				// The column order (speed before time, part last) must match the indices
				// importTrip reads: 3 speed, 4 time, 5 part.
				writer.write(latitude + "," + longitude + "," + altitude + "," + speed + "," + time + "," + part
						+ "\r\n");

				exportedCount++;
				if (0 == (exportedCount % progressBarJump)) // if 1% exported than update progress bar
				{
					asyncTask.updateProgress(exportedCount * 100 / data.getCount());
				}
			}
			// Flushed here, so that a failed write of the last lines fails the export.
			writer.flush();
		}
		catch (IOException ex)
		{
			// Forget the file as it was not completely correct
			if (file != null)
			{
				// The incomplete file is removed; finally still runs before false is returned.
				file.delete();
			}
			return false;
		}
		finally
		{
			// Close the connections
			data.close();
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException ex)
				{
				}
			}
		}

		// Reached only when no IOException occurred.
		asyncTask.updateProgress(100);
		return true;
	}

	/**
	 * Import a trip from a comma-seperated file described in the class' header and
	 * provides the appropriate progress bar updates to the given {@code AsyncTask}.
	 * @param importPath
	 * @param asyncTask
	 * @return Imported Trip on success, null otherwise.
	 */
	public Trip importTrip(String importPath, ExtendedAsyncTask asyncTask)
	{
		asyncTask.updateProgress(0);

        Trip trip = null;
		BufferedReader reader = null;
		LineNumberReader lineNumberReader = null;
		int progressBarJump;
		int importedCount;
		// Any part number from 0 upwards is greater, so the first data line always starts a part.
		long lastPart = -1; // this trip will start with the first part
		boolean successful = false;
        // So that the trip creation in the @data will be ACID-like atomic
		data.beginDatabaseTransaction();

		// Get the file and read its content line by line
		try
		{
			// Get number of lines for a real progress bar
			File file = new File(importPath);
			lineNumberReader = new LineNumberReader(new FileReader(file));
			// The count includes the header. Example: 501 lines gives a step of 5.
			lineNumberReader.skip(Long.MAX_VALUE); // Skip to the end to count the lines
			progressBarJump = lineNumberReader.getLineNumber() / 100; // 1% of the data
			if (progressBarJump == 0)
			{
				progressBarJump = 1;
			}

			// Import data
			importedCount = 1; // first line is not data
			reader = new BufferedReader(new FileReader(file));
			// An empty file returns null here, which also fails the check.
			if (!CSV_HEADER.equals(reader.readLine())) // Check first line (no important data)
			{
				throw new DataFormatException(EXCEPTION_NO_HEADER);
			}

            // The trip name is the last path segment without its last extension: "/x/ride.csv"
            // gives "ride", "a.b.csv" gives "a.b", and ".csv" gives an empty name.
            String[] path = importPath.split("/");
            String name = path[path.length - 1];
            int dotIndex = name.lastIndexOf(".");

			// New trip, default name and empty description.
            if (dotIndex == -1)
            {
                // File has no extension.
                trip = data.createTrip(name, "");
            }
            else
            {
                // General case.
                trip = data.createTrip(name.substring(0, dotIndex), "");
            }

			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				// Lines with fewer than six fields, or with unparsable numbers, throw. The whole
				// import then fails.
				String[] value = line.split(","); // separate the columns
				// A greater part number means a new part begins after a pause
				if (Long.parseLong(value[5]) > lastPart)
				{
					// Only a larger part number starts a new part; an equal or smaller one
					// continues the current part.
					lastPart = Long.parseLong(value[5]);
					// Pauses before the first point of the new part is added.
					trip.pause();
				}

				// Convert values to Location object
				double latitude = Double.parseDouble(value[0]);
				double longitude = Double.parseDouble(value[1]);
				double altitude = Double.parseDouble(value[2]);
				double speed = Double.parseDouble(value[3]);
				long time = Long.parseLong(value[4]);
				Location location = LocationBuilder.createLocation(latitude, longitude, altitude, speed, time);
				data.addPoint(location, trip);

				importedCount++;
				if (0 == (importedCount % progressBarJump)) // if 1% imported than update progress bar
				{
					asyncTask.updateProgress(importedCount * 100 / lineNumberReader.getLineNumber());
				}
			}
			trip.pause();
			trip.removePreviousPoint();
			successful = true; // no exceptions --> successfully imported
		}
		catch (Exception ex)
		{
			// finally still runs: it rolls back and removes the trip from the cache before null is
			// returned.
			return null;
		}
		finally
		{
			// Close objects
			data.endDatabaseTransaction(successful);
			// Delete if failed
			if (!successful && trip != null && trip.getId() != null)
			{
				// After the rollback the trip row is already gone; this call mainly removes the
				// trip from the cached list and notifies listeners.
				data.deleteTrip(trip);
			}
			if (lineNumberReader != null)
			{
				try
				{
					lineNumberReader.close();
				}
				catch (IOException ex)
				{
				}
			}
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{
				}
			}
		}

		// Reached only on success, because a failed import returns from the catch.
		asyncTask.updateProgress(100);
		return trip;
	}
}
