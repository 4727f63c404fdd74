/*
 * Runs a trip import in the background: it reads the whole file once to count its lines, then
 * reopens it and hands a buffered reader, the file and that count to the exporter, keeping the
 * returned trip for getImportedTrip.
 */
package com.syreto.cycledroid.exporter;

import com.syreto.cycledroid.asynctask.AsyncTaskReceiver;
import com.syreto.cycledroid.asynctask.ExtendedAsyncTask;
import com.syreto.cycledroid.model.Trip;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * The asynchronous task for importing a trip.
 */
public class ImportTripTask extends ExtendedAsyncTask {

	private final Exporter exporter;
	
	private final String importPath;
	
	private Trip importedTrip = null;
	
	public ImportTripTask(AsyncTaskReceiver receiver, String importPath,
			Exporter exporter) {
		
		super(receiver);
		this.importPath = importPath;
		this.exporter = exporter;
	}

	@Override
	protected void executeTask() {

		LineNumberReader lineReader = null;
		Reader reader = null;
		
		try {

			File file = new File(importPath);

			lineReader = new LineNumberReader(
					new FileReader(file));
			// Skipping to the end consumes every line, so getLineNumber gives the count of line
			// terminators seen, which importTrip uses to scale progress.
			lineReader.skip(Long.MAX_VALUE);
			int lineNumber = lineReader.getLineNumber();
			lineReader.close();
			lineReader=null; //needed for the cleanup if the importTrip throws an exception
			
			reader = new BufferedReader(
					new FileReader(file));

			// Stays null if importTrip returns null or anything above throws.
			importedTrip = exporter.importTrip(reader,file,lineNumber,this);
			
		} catch(Exception e) {
			// a failed import leaves the imported trip unset
		}
		finally {
			// lineReader is still set only if counting failed, before reader was opened.
			if (lineReader!=null) {
				try {
					lineReader.close();
				} catch (Exception e) {
					if (reader!=null) {
						try {
							reader.close();
						} catch (Exception ex) {
							
						}
					}
				}
			}
			else {
				if (reader!=null) {
					try {
						reader.close();
					} catch (Exception ex) {
						
					}
				}
			}
		}
	}

	public String getImportPath() {
		return importPath;
	}

	public Trip getImportedTrip() {
		return importedTrip;
	}

}
