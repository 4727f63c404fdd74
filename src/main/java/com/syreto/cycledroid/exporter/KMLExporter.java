/*
 * Writes a trip as a KML document whose single placemark holds a LineString of all points, read in
 * order from the database cursor. Name and description are escaped, progress goes from 0 to 100
 * through the task, and an IOException yields false after the cursor is closed and progress is set
 * to 100.
 */
package com.syreto.cycledroid.exporter;

import android.text.TextUtils;

import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.MyCursor;
import com.syreto.cycledroid.model.Trip;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Exports a trip as a KML document with one placemark, whose line holds
 * "longitude,latitude,altitude" for each point. KML files are not imported.
 */
public class KMLExporter implements Exporter {

	private final Database database;

	public KMLExporter(Database database) {
		this.database = database;
	}

	@Override
	public boolean exportTrip(Trip trip, Writer writer, File file, ExportTripTask task) {
		task.updateProgress(0);
		// Encoded once because the name appears both on the document and on the placemark.
		String name = TextUtils.htmlEncode(trip.getName());
		MyCursor cursor = new MyCursor(database.getPointsCursor(trip, 1));
		try {
			// The absolute altitude mode makes the third coordinate a height above sea level, not
			// above the ground.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>"
					+ name + "</name>\n<description>" + TextUtils.htmlEncode(trip.getDescription())
					+ "</description>\n<Placemark>\n<name>" + name
					+ "</name>\n<LineString>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>\n");
			int count = 0;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// KML puts longitude before latitude in each coordinate tuple.
				writer.write(cursor.getDouble("longitude") + "," + cursor.getDouble("latitude") + ","
						+ cursor.getDouble("altitude") + "\n");
				// Same integer percentage as the GPX export; for example, 4 points report 25, 50,
				// 75 and 100.
				task.updateProgress(++count * 100 / cursor.getCount());
			}
			writer.write("</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n");
			writer.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			cursor.close();
			task.updateProgress(100);
		}
	}

	@Override
	public Trip importTrip(Reader reader, File file, int lengthEstimate, ImportTripTask task) {
		return null;
	}
}
