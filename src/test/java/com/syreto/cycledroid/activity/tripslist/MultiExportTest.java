/*
 * Checks exporting several trips at once from MultiExportActivity as CSV, GPX and KML. Before each
 * test, three two-point trips are made with the description "Lake & hills", plus an empty trip
 * named "Unchecked". export() checks the three, picks a format in the dialog and answers the
 * directory chooser with a cache folder. The tests then read the written files back.
 */
package com.syreto.cycledroid.activity.tripslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.R;
import com.syreto.cycledroid.activity.file.ChooseFileActivity;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class MultiExportTest extends AppTestCase {

	private File directory;

	@Before
	public void makeTrips() {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		// Two trips share the name "Ride" and one holds a slash, to test how file names are made
		// unique and usable. They come out as "Ride", "Ride 2" and "A-B".
		for (String name : new String[]{"Ride", "Ride", "A/B"}) {
			Trip trip = database.createTripAndAdd(name, "Lake & hills");
			database.addPoint(point(50.0000, 100, 5, 1_400_000_000_000L), trip);
			// The two points differ by 0.0001° of latitude, 4.5 in altitude and 2000 ms in time.
			database.addPoint(point(50.0001, 104.5, 6, 1_400_000_002_000L), trip);
		}
		database.createTripAndAdd("Unchecked", "");
		idle();
		directory = new File(context.getCacheDir(), "export/new");
	}

	/** Checks the three trips, and exports them as the item'th format into the directory. */
	private MultiExportActivity export(int format, String startPath) {
		MultiExportActivity screen = Robolectric.buildActivity(MultiExportActivity.class).setup().get();
		// All four trips are listed. Checking goes by name, so the list order does not matter.
		for (int i = 0; i < 4; i++) {
			String name = ((Trip) screen.getListAdapter().getItem(i)).getName();
			screen.getListView().setItemChecked(i, !name.equals("Unchecked"));
		}
		// Format 0 goes through the done button and the others through the export menu item; both
		// must open the same three-format dialog.
		if (format == 0) {
			screen.findViewById(R.id.done).performClick();
		} else {
			shadowOf(screen).clickMenuItem(R.id.export);
		}
		assertEquals(List.of("CSV", "GPX", "KML"),
				List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).stream().map(Object::toString).toList());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChooseFileActivity.MODE_SAVE_DIRECTORY, chooser.getIntExtra(ChooseFileActivity.INTENT_MODE, -1));
		// The chooser starts from the last directory used. A later export in the same test
		// therefore expects the folder chosen before, even from a newly built screen.
		assertEquals(startPath, chooser.getStringExtra(ChooseFileActivity.INTENT_START_PATH));
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(ChooseFileActivity.RESULT_PATH, directory.getPath()));
		idle();
		return screen;
	}

	private Document parse(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(directory, name));
	}

	@Test
	public void checkedTripsAreWrittenInEachFormat() throws Exception {
		MultiExportActivity screen = export(0, Environment.getExternalStorageDirectory().getAbsolutePath());
		assertTrue(screen.isFinishing());
		assertEquals("All trips exported to " + directory.getPath() + ".", ShadowToast.getTextOfLatestToast());
		assertEquals(4, ShadowToast.shownToastCount());
		for (String name : new String[]{"Ride.csv", "Ride 2.csv", "A-B.csv"}) {
			// The ampersand in the description must survive in every file.
			assertTrue(name, Files.readString(new File(directory, name).toPath()).contains("Lake & hills"));
		}
		assertEquals(3, directory.list().length);

		export(1, directory.getPath());
		export(2, directory.getPath());
		// Three files per format and none overwritten: 3 × 3 = 9.
		assertEquals(9, directory.list().length);
	}

	@Test
	public void gpxParsesBackToThePoints() throws Exception {
		export(1, Environment.getExternalStorageDirectory().getAbsolutePath());
		Document gpx = parse("Ride 2.gpx");
		assertEquals("Ride", gpx.getElementsByTagName("name").item(0).getTextContent());
		// Parsing would fail if the "&" were not escaped in the XML; the DOM gives it back as
		// plain text.
		assertEquals("Lake & hills", gpx.getElementsByTagName("desc").item(0).getTextContent());
		NodeList points = gpx.getElementsByTagName("trkpt");
		assertEquals(2, points.getLength());
		Element second = (Element) points.item(1);
		assertEquals(50.0001, Double.parseDouble(second.getAttribute("lat")), 1e-9);
		// Both points have longitude 14.0, so only latitude, altitude and time change between
		// them.
		assertEquals(14.0, Double.parseDouble(second.getAttribute("lon")), 1e-9);
		assertEquals(104.5, Double.parseDouble(second.getElementsByTagName("ele").item(0).getTextContent()), 1e-9);
		// The expected time is the point's 1_400_000_002_000 ms since the epoch, written in UTC
		// with a trailing Z.
		assertEquals("2014-05-13T16:53:22Z", second.getElementsByTagName("time").item(0).getTextContent());
	}

	@Test
	public void kmlParsesBackToThePoints() throws Exception {
		export(2, Environment.getExternalStorageDirectory().getAbsolutePath());
		Document kml = parse("A-B.kml");
		assertEquals("A/B", kml.getElementsByTagName("name").item(0).getTextContent());
		String[] coordinates = kml.getElementsByTagName("coordinates").item(0).getTextContent().trim().split("\\s+");
		// KML writes each point as longitude,latitude,altitude, with whitespace between points.
		assertEquals(List.of("14.0,50.0,100.0", "14.0,50.0001,104.5"), List.of(coordinates));
	}
}
