/*
 * Exports one trip to the file at exportPath in the background, passing the trip, an open writer,
 * the file and this task to the Exporter, then keeping its result for wasExported.
 */
package com.syreto.cycledroid.exporter;

import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.model.Trip;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * AsyncTask for exporting trips as a task.
 */
public class ExportTripTask extends ExtendedAsyncTask
{
	private final String exportPath;
	private final Exporter exporter;
	private final Trip trip;
	/**
	 * Defaults to false, and stays false if the file cannot be opened or written.
	 */
	private boolean exported;

	/**
	 * Holds the arguments until executeTask runs; the trip is read from the database only then.
	 */
	public ExportTripTask(AsyncTaskReceiver receiver, String exportPath, Exporter exporter, Trip trip)
	{
		super(receiver);
		this.exportPath = exportPath;
		this.exporter = exporter;
		this.trip = trip;
	}

	@Override
	protected void executeTask()
	{
		File file = new File(exportPath);
		// Try-with-resources closes the writer, and an IOException while closing also sets
		// exported to false.
		try (FileWriter writer = new FileWriter(file))
		{
			exported = exporter.exportTrip(trip, writer, file, this);
		}
		catch (IOException e)
		{
			exported = false;
		}
	}

	public boolean wasExported()
	{
		return exported;
	}

	public String getExportPath()
	{
		return exportPath;
	}

	public Trip getTrip()
	{
		return trip;
	}
}
