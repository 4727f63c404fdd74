/*
 * Writes a trip to CSV and reads one back into the database, each inside a database transaction.
 * Export writes the version 7 header, a row with the trip's total time, name and description, then
 * one row per stored point, reporting percent progress to the task. Import accepts a version 7 or
 * version 6 header, creates the trip without adding it, stores each point row, and adds the trip
 * only after its transaction ends successfully; any exception yields null.
 */
package com.syreto.cycledroid.exporter;

import android.location.Location;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.syreto.cycledroid.LocationBuilder;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.MyCursor;
import com.syreto.cycledroid.model.Trip;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.zip.DataFormatException;

/**
 * This class exports a trip to a CSV (comma separated values) file and can import
 * a trip from a CSV file into a database. The file contains the points with
 * coordinates, altitude, speed and time (POSIX), and the trip's total time, name and description.
 * The format of the CSV file is version 7. The version 6 is still supported for import.
 */
public class CSVExporter implements Exporter {

	/**
	 * Column positions shared by export and import; point rows use columns 0 to 4 in both
	 * versions, and only the version 7 trip row uses columns 5 to 7.
	 */
	private final static int LINE_SIZE=8,
	
	INDEX_LATITUDE=0,
	INDEX_LONGITUDE=1,
	INDEX_ALTITUDE=2,
	INDEX_SPEED=3,
	INDEX_TIME=4,
	INDEX_TOTAL_TIME=5,
	INDEX_NAME=6,
	INDEX_DESCRIPTION=7;
	
	/**
	 * Import picks the version by comparing the first row to these arrays with Arrays.equals, so
	 * every cell, spacing included, must match exactly.
	 */
	private final static String[] CSV_HEADER_6=
		{"latitude [degree]",
			"longitude [degree]",
			"altitude [meter]",
			"speed [meter per second]",
			"time (POSIX) [milisecond]",
			" part"},

CSV_HEADER_7=
	{"latitude [degree]",
		"longitude [degree]",
		"altitude [meter]",
			"speed [meter per second]",
			"time (POSIX) [millisecond]",
			"total time [millisecond]",
			"name",
				"description"};
	
	private final Database database;

	public CSVExporter(Database database) {
		this.database=database;
	}

	@Override 
	public boolean exportTrip(Trip trip, Writer writer, File file, ExportTripTask task) {

		task.updateProgress(0);

		boolean result=true;
		
		CSVWriter csv = null;
		database.beginTransaction();
		boolean setSuccessful=false;
		MyCursor cursor = new MyCursor(database.getPointsCursor(trip, 1));
		try 
		{
			// Progress is reported about every hundredth point: with 250 points the step is 2 and
			// each report is exportedCount*100/250; below 100 points the step would be 0, so it
			// becomes 1 to avoid a modulo by zero.
			int progressBarJump = cursor.getCount()/100;
			if (progressBarJump==0) progressBarJump=1;
			int exportedCount=0;

			csv = new CSVWriter(writer);
			csv.writeNext(CSV_HEADER_7);
			// One array is reused for every row, so the trip row leaves the point columns unset.
			final String line[] = new String[LINE_SIZE];
			line[INDEX_TOTAL_TIME]=Long.toString((long)trip.getTotalTime());
			line[INDEX_NAME]=trip.getName();
			line[INDEX_DESCRIPTION]=trip.getDescription();
			
			csv.writeNext(line);
			// Cleared so the point rows that follow carry empty trip columns.
			line[INDEX_DESCRIPTION]="";
			line[INDEX_NAME]="";
			line[INDEX_TOTAL_TIME]="";

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				line[INDEX_LATITUDE] = Float.toString(cursor.getFloat("latitude"));
				line[INDEX_LONGITUDE] = Float.toString(cursor.getFloat("longitude"));
				line[INDEX_ALTITUDE] = Float.toString(cursor.getFloat("altitude"));
				line[INDEX_SPEED] = Float.toString(cursor.getFloat("speed"));
				line[INDEX_TIME] = Long.toString(cursor.getLong("time"));
				csv.writeNext(line);

				exportedCount++;
				if (exportedCount % progressBarJump == 0)
					task.updateProgress(exportedCount*100/cursor.getCount());

				cursor.moveToNext();
			}

			// The writer keeps write errors to itself; a failed write fails the export.
			result=!csv.checkError();
			setSuccessful=true;
		} 
		catch (Exception e) 
		{
			result=false;
		}
		finally
		{
			task.updateProgress(100);
			cursor.close();

			database.endTransaction(setSuccessful);

			if (csv != null) {
				try {
					csv.close();
				} catch (Exception e) {
					
				}
			}
		}
		return result;
	}

	@Override 
	public Trip importTrip(Reader reader, File file, int lineNumber, ImportTripTask task) {

		task.updateProgress(0);

		// With 1000 counted lines the step is 10; the count starts at 1 to account for the header
		// row.
		int progressBarJump = lineNumber/100;
		if (progressBarJump==0) progressBarJump=1;
		int importedCount=1;

		CSVReader csv = null;
		Trip trip = null;
		boolean setSuccessful=false;
		database.beginTransaction();
		try 
		{
			csv = new CSVReader(reader);
			int version;

			String[] row = csv.readNext();

			if (Arrays.equals(row, CSV_HEADER_7))
				version = 7;
			else if (Arrays.equals(row, CSV_HEADER_6))
				version = 6;
			else throw new DataFormatException("No appropriate file header.");


			String[] datarow=null;
			long totalTime = 0; //from file in the case of version 7
			switch(version) {
			case 6:
				// Version 6 files have no trip row, so the trip is named after the file without
				// its extension: /tracks/ride.csv gives ride, and a name without a dot is kept
				// whole.
				String[] pathsep=file.getAbsolutePath().split("/");
				int lastpoint=pathsep[pathsep.length-1].lastIndexOf(".");
				trip = database.createTripNoAdd(
						lastpoint==-1?pathsep[pathsep.length-1]:pathsep[pathsep.length-1].substring(0, lastpoint), "");
				break;
			case 7:
				datarow=csv.readNext();
				totalTime = Long.parseLong(datarow[INDEX_TOTAL_TIME]);

				trip = database.createTripNoAdd(datarow[INDEX_NAME], datarow[INDEX_DESCRIPTION]);
				break;
			default:
				throw new RuntimeException("Invalid version.");
			}

			while ((datarow = csv.readNext())!=null) {

				float latitude=Float.parseFloat(datarow[INDEX_LATITUDE]);
				float longitude=Float.parseFloat(datarow[INDEX_LONGITUDE]);
				float altitude =Float.parseFloat(datarow[INDEX_ALTITUDE]);
				float speed =Float.parseFloat(datarow[INDEX_SPEED]);
				long time = Long.parseLong(datarow[INDEX_TIME]);

				Location loc= LocationBuilder.createLocation(latitude, longitude, altitude, speed, time);
				database.addPoint(loc, trip);

				importedCount++;
				if (importedCount % progressBarJump == 0)
					task.updateProgress(importedCount*100/lineNumber);
			}
			trip.stop();
			if (version ==7) {
				// Passes the gap between the total read from the file and the trip's total after
				// stop().
				database.increaseTotalTime(trip,totalTime-trip.getTotalTime());
			}
			setSuccessful=true;
		} 
		catch (Exception e) 
		{
			// A wrong header, a short row or an unparsable number lands here; the trip is dropped
			// and the transaction ends unsuccessful.
			trip=null;
		}
		finally
		{
			task.updateProgress(100);
			database.endTransaction(setSuccessful);
			// The trip was created unadded, so it joins the database only after a successful
			// transaction.
			if (setSuccessful)
				database.addTrip(trip);

			if (csv != null) {
				try {
					csv.close();
				} catch (Exception e) {

				}
			}

		}
		return trip;
	}

}
