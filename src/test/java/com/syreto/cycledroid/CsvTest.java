/*
 * Tests CSV round trips through the store: a trip is recorded, exported and imported back, an
 * old-format file is imported by its header, and an unknown file is rejected. Every task runs
 * synchronously through the executor set in AppTestCase, and idle delivers its result.
 */
package com.syreto.cycledroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.exporter.CSVExporter;
import com.syreto.cycledroid.exporter.ExportTripTask;
import com.syreto.cycledroid.exporter.ImportTripTask;
import com.syreto.cycledroid.model.Trip;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

public class CsvTest extends AppTestCase {

	private DatabaseSQLite open() {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		// Loads the trips into the store before any trip is created or counted.
		database.getTripsList();
		return database;
	}

	private Trip importFile(DatabaseSQLite database, File file) throws Exception {
		ImportTripTask task = new ImportTripTask(null, file.getPath(), new CSVExporter(database));
		// get() returns at once because execute ran the task in place; idle then runs the steps
		// posted to the main thread.
		task.execute().get();
		idle();
		return task.getImportedTrip();
	}

	private File file(String name, String text) throws Exception {
		File file = new File(context.getCacheDir(), name);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	@Test
	public void exportedTripImportsBack() throws Exception {
		DatabaseSQLite database = open();
		// A comma in the name and quotes in the description check that CSV quoting survives the
		// round trip.
		Trip trip = database.createTripAndAdd("Round, trip", "By \"the\" lake");
		database.addPoint(point(50.0000, 100, 5, 1000), trip);
		database.addPoint(point(50.0001, 104, 6, 3000), trip);
		database.addPoint(point(50.0002, 101, 6, 5000), trip);
		// Total time gets 60000 ms on top of the 4000 ms of steps, and the import must keep it.
		database.increaseTotalTime(trip, 60000);
		idle();
		File file = new File(context.getCacheDir(), "trip.csv");

		ExportTripTask export = new ExportTripTask(null, file.getPath(), new CSVExporter(database), trip);
		export.execute().get();
		idle();
		assertTrue(export.wasExported());

		Trip imported = importFile(database, file);
		assertEquals("Round, trip", imported.getName());
		assertEquals("By \"the\" lake", imported.getDescription());
		assertEquals(3, database.getPointsCount(imported));
		assertEquals(trip.getTotalTime(), imported.getTotalTime(), 0);
		// The import adds a new trip beside the exported one rather than replacing it.
		assertEquals(2, database.getTripsList().size());
	}

	@Test
	public void format6FileImportsUnderItsFileName() throws Exception {
		DatabaseSQLite database = open();
		File file = file("Old ride.csv", "\"latitude [degree]\",\"longitude [degree]\",\"altitude [meter]\","
				+ "\"speed [meter per second]\",\"time (POSIX) [milisecond]\",\" part\"\n"
				+ "\"50.0\",\"14.0\",\"100.0\",\"5.0\",\"1000\",\"0\"\n"
				+ "\"50.0001\",\"14.0\",\"101.0\",\"5.0\",\"3000\",\"0\"\n");
		Trip imported = importFile(database, file);
		// The file has no name column, so the trip is named after the file, minus .csv.
		assertEquals("Old ride", imported.getName());
		assertEquals(2, database.getPointsCount(imported));
		// Both rows are in part 0, so the time is 3000 − 1000 = 2000 ms.
		assertEquals(2000, imported.getTime(), 0);
	}

	@Test
	public void fileWithAnotherHeaderGivesNoTrip() throws Exception {
		DatabaseSQLite database = open();
		File file = file("notes.csv", "a,b,c\n1,2,3\n");
		assertNull(importFile(database, file));
		assertEquals(0, database.getTripsList().size());
		// Finishing and reopening shows that the rejected file left nothing in the stored data
		// either.
		database.finish(true);
		assertEquals(0, open().getTripsList().size());
	}
}
