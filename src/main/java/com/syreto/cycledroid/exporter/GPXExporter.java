/*
 * Writes a trip as GPX XML to the given writer: a header with the app name and the trip's escaped
 * name and description, then one trkpt per point row from the database cursor, then the closing
 * tags. Progress runs from 0 to 100 through the task and is set to 100 at the end whether the
 * write succeeded or not. An IOException gives false; the writer is flushed but not closed here.
 */
package com.syreto.cycledroid.exporter;

import android.content.Context;
import android.text.TextUtils;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.database.Database;
import com.syreto.cycledroid.database.MyCursor;
import com.syreto.cycledroid.model.Trip;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Exports a trip as a GPX 1.1 track: its name, description and points with latitude,
 * longitude, elevation and UTC time. GPX files are not imported.
 */
public class GPXExporter implements Exporter {

	private final Context context;
	private final Database database;

	public GPXExporter(Context context, Database database) {
		this.context = context;
		this.database = database;
	}

	@Override
	public boolean exportTrip(Trip trip, Writer writer, File file, ExportTripTask task) {
		task.updateProgress(0);
		// Locale.US keeps digits in ASCII, and the UTC zone matches the literal 'Z' suffix; the
		// instance is local to this call.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		MyCursor cursor = new MyCursor(database.getPointsCursor(trip, 1));
		try {
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\""
					+ TextUtils.htmlEncode(context.getString(R.string.app_label))
					+ "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk>\n<name>"
					+ TextUtils.htmlEncode(trip.getName()) + "</name>\n<desc>"
					+ TextUtils.htmlEncode(trip.getDescription()) + "</desc>\n<trkseg>\n");
			int count = 0;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// utc.format receives the long millisecond time, which DateFormat accepts as a
				// Number.
				writer.write("<trkpt lat=\"" + cursor.getDouble("latitude") + "\" lon=\""
						+ cursor.getDouble("longitude") + "\"><ele>" + cursor.getDouble("altitude")
						+ "</ele><time>" + utc.format(cursor.getLong("time")) + "</time></trkpt>\n");
				// Integer percentage of points written; for example, with 3 points it reports 33,
				// 66, then 100. The loop body runs only when a row exists, so getCount is never
				// zero here.
				task.updateProgress(++count * 100 / cursor.getCount());
			}
			writer.write("</trkseg>\n</trk>\n</gpx>\n");
			writer.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Runs on success and on IOException alike, so the cursor is always closed before
			// progress is forced to 100.
			cursor.close();
			task.updateProgress(100);
		}
	}

	@Override
	public Trip importTrip(Reader reader, File file, int lengthEstimate, ImportTripTask task) {
		return null;
	}
}
