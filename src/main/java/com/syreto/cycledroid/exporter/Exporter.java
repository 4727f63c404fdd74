/*
 * Declares exporting a trip to a writer and importing one from a reader, reporting progress
 * through the given task.
 */
package com.syreto.cycledroid.exporter;

import com.syreto.cycledroid.model.Trip;

import java.io.File;
import java.io.Reader;
import java.io.Writer;

/**
 * The exposed operations for an exporter.
 */
public interface Exporter {
	
	boolean exportTrip(Trip trip, Writer writer, File file, ExportTripTask task);
	
	Trip importTrip(Reader reader, File file, int lengthEstimate, ImportTripTask task);
}
