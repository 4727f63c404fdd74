package com.syreto.cycledroid.asynctask;

import com.syreto.cycledroid.global.FileTrip;
import com.syreto.cycledroid.model.Trip;

/**
 * AsyncTask for exporting trips as a task.
 */
public class ExportTripTask extends ExtendedAsyncTask
{
	// Data
	private final String exportPath;
	private final FileTrip fileTrip;
	private final Trip trip;
	// Result
	private boolean exported;

	/**
	 * Holds the arguments until executeTask runs; the trip is read from the database only then.
	 */
	public ExportTripTask(AsyncTaskActivity activity, String exportPath, FileTrip fileTrip, Trip trip)
	{
		super(activity);
		this.exportPath = exportPath;
		this.fileTrip = fileTrip;
		this.trip = trip;
	}

	@Override
	protected void executeTask()
	{
		// False when writing failed. The partial file is then already deleted.
		exported = fileTrip.exportTrip(trip, exportPath, this);
	}

	public boolean wasExported()
	{
		return exported;
	}

	public String getExportPath()
	{
		return exportPath;
	}
}
