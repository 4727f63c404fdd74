/*
 * Tests the sharing screen: building it for a stored trip posts a course whose properties follow
 * the share settings and the units. A cancelled result with an error shows a dialog, and its OK
 * button closes the screen. posted reads the newest message logged under the FacebookDialog tag,
 * which is how the test sees what the screen sent.
 */
package com.syreto.cycledroid.activity.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class ShareTest extends AppTestCase {

	private Trip trip;

	@Before
	public void recordTrip() {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		trip = database.createTripAndAdd("Lake", "Windy");
		for (int i = 0; i < 3; i++) {
			// Three points 0.001 degree and 2000 ms apart give about 222 m, shown as 0.22 km, over
			// 4000 ms, ending at latitude 50.002.
			database.addPoint(point(50.0 + i * 0.001, 100 + i, 5, 1_400_000_000_000L + i * 2000), trip);
		}
		idle();
	}

	private FacebookActivity share() {
		FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class,
				new Intent(context, FacebookActivity.class).putExtra(FacebookActivity.INTENT_TRIP_ID, trip.getId())).setup().get();
		idle();
		return screen;
	}

	private static String posted() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookDialog");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void courseCarriesWhatTheSettingsChoose() {
		setSetting("facebook_calories", true);
		setSetting("facebook_pace", true);
		FacebookActivity screen = share();
		String posted = posted();
		for (String property : new String[]{"og:type=fitness.bikes", "og:title=Lake", "og:description=Windy",
				"fitness:distance:value=0.22", "fitness:distance:units=km", "fitness:duration:value=4000.0",
				"fitness:speed:units=m/s", "fitness:calories=", "fitness:pace:units=s/m", "start_time=",
				"end_time=", "location:latitude=50.002"}) {
			assertTrue(property + " in " + posted, posted.contains(property));
		}
		// An OK result finishes the screen.
		screen.onActivityResult(0, Activity.RESULT_OK, new Intent());
		assertTrue(screen.isFinishing());

		// Imperial units switch distance to mi and speed to ft/s; with map, trip date and duration
		// off, those properties are left out of the post.
		setSetting("units_system", "imperial");
		setSetting("facebook_map", false);
		setSetting("facebook_trip_date", false);
		setSetting("facebook_duration", false);
		share();
		posted = posted();
		assertTrue(posted, posted.contains("fitness:distance:units=mi") && posted.contains("fitness:speed:units=ft/s"));
		assertFalse(posted, posted.contains("metrics") || posted.contains("start_time") || posted.contains("duration"));
	}

	@Test
	public void anErrorIsShownAndOkCloses() {
		FacebookActivity screen = share();
		// A cancelled result's error_description is shown after a fixed message, and the screen
		// stays open until OK is pressed.
		screen.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("error_description", "No network"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The trip could not be shared: No network", shadowOf(error).getMessage().toString());
		assertFalse(screen.isFinishing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
	}
}
