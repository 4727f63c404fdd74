/*
 * Finds the launcher activity through the package manager, builds it with that intent, and reads
 * back what a user would see: the title, each list row as its visible texts joined with " | ", and
 * the option menu titles. The list test fills the store first, so the rows show trips created
 * through the store methods.
 */
package com.syreto.cycledroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syreto.cycledroid.activity.settings.SettingsSystem;
import com.syreto.cycledroid.database.DatabaseSQLite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does, from its launcher intent. printFirstScreen is the README's start
 * command: it prints the first screen, on the store file given with -Dstore, if any.
 */
public class LauncherTest extends AppTestCase {

	private Activity startApp() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity picks the activity declared for MAIN and LAUNCHER in this package; if
		// none is declared, the next line throws NullPointerException.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(context, launcher.activityInfo.name);
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each item.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			rows.add(String.join(" | ", texts(row, new ArrayList<>())));
		}
		return rows;
	}

	private static List<String> texts(View view, List<String> texts) {
		// Hidden TextViews are skipped, so an empty description that the row hides leaves no empty
		// field; ViewGroups are walked depth first whatever their visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}

	@Test
	public void printFirstScreen() throws Exception {
		String store = System.getProperty("store");
		if (store != null) {
			// The store file is replaced before the app starts, so the first screen opens on its
			// trips.
			File file = context.getDatabasePath("BikeCounter.sqlitedb");
			file.getParentFile().mkdirs();
			Files.copy(new File(store).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Activity activity = startApp();
		Menu menu = new RoboMenu(activity);
		// The option menu is filled by calling onCreateOptionsMenu directly on a RoboMenu.
		activity.onCreateOptionsMenu(menu);
		StringBuilder screen = new StringBuilder("== " + activity.getTitle() + " ==\n");
		for (String row : rows(activity.findViewById(android.R.id.list))) {
			screen.append("  ").append(row).append('\n');
		}
		screen.append("Menu:");
		for (int i = 0; i < menu.size(); i++) {
			screen.append(" [").append(menu.getItem(i).getTitle()).append(']');
		}
		System.out.println(screen);
	}

	@Test
	public void listShowsTheTripsOfTheStore() throws Exception {
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, SettingsSystem.getInstance(context));
		database.getTripsList();
		database.addPoint(point(50.0000, 100, 5, 1000), database.createTripAndAdd("Morning", "To work"));
		database.createTripAndAdd("Evening", "");
		idle();

		Activity activity = startApp();
		assertEquals("Bike Trips", activity.getTitle().toString());
		List<String> rows = rows(activity.findViewById(android.R.id.list));
		// Evening, created last, is listed first. Neither trip has moving time, because a single
		// point adds no distance or time, so both show -- km/h, 0.00 km and 00:00:00.
		assertEquals(List.of("Evening | -- km/h | 0.00 km | 00:00:00",
				"Morning | To work | -- km/h | 0.00 km | 00:00:00"), rows);
	}
}
