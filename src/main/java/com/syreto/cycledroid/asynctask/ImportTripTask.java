/*
 * Imports a trip from a file path via FileTrip in a background task, keeping the path and
 * resulting trip for the caller.
 */
package com.syreto.cycledroid.asynctask;

import com.syreto.cycledroid.global.FileTrip;
import com.syreto.cycledroid.model.Trip;

/**
 * AsyncTask for importing trips as a task.
 */
public class ImportTripTask extends ExtendedAsyncTask
{
	// Data
	private final String importPath;
	private final FileTrip fileTrip;
	// Result
	private Trip importedTrip;
	
	public ImportTripTask(AsyncTaskActivity activity, String importPath, FileTrip fileTrip)
	{
		super(activity);
		this.importPath = importPath;
		this.fileTrip = fileTrip;
	}

	@Override
	protected void executeTask()
	{
		// Null on any failure; importTrip then rolls back its transaction and deletes any partly
		// created trip.
		importedTrip = fileTrip.importTrip(importPath, this);
	}

	public String getImportPath()
	{
		return importPath;
	}

	public Trip getImportedTrip()
	{
		return importedTrip;
	}
}
