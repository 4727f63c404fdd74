/*
 * Checks how SettingsSystem reacts to preference changes. The units system switches the units
 * FormatterSettings writes values in and notifies the observers of both objects. The trips_sorting
 * setting resorts the database's trips list. set() writes the preference and then calls
 * onSharedPreferenceChanged itself, so each change takes effect at once.
 */
package com.syreto.cycledroid.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.syreto.cycledroid.AppTestCase;
import com.syreto.cycledroid.activity.FormatterSettings;
import com.syreto.cycledroid.database.DatabaseSQLite;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.TripSingle;
import com.syreto.cycledroid.model.TripsList;
import com.syreto.cycledroid.model.Unit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class SettingsTest extends AppTestCase {

	/**
	 * commit writes synchronously, so the new value is stored before the settings object is told
	 * of the change.
	 */
	private void set(SettingsSystem settings, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
		settings.onSharedPreferenceChanged(key);
	}

	@Test
	public void unitsSystemChangesTheUnitsShown() {
		SettingsSystem settings = SettingsSystem.getInstance(context);
		FormatterSettings formatter = new FormatterSettings(context, settings);
		final List<Object> told = new ArrayList<>();
		Observer observer = (observable, data) -> told.add(observable);
		settings.addObserver(observer);
		formatter.addObserver(observer);
		Trip trip = new TripSingle("Trip", "");
		// The point's speed of 10 m/s gives the "36.0" checked below: 10 × 3.6 = 36 km/h.
		trip.addPoint(point(50, 100, 10, 0));

		assertEquals(Settings.UnitsSystemType.METRIC, settings.getUnitsSystem());
		assertEquals("km", formatter.getDistance(trip).getSecond());
		assertEquals("36.0", formatter.getCurrentSpeed(trip).getFirst().replace(',', '.'));

		set(settings, "units_system", "imperial");
		assertEquals(Unit.Speed.MPH, settings.getSpeedUnit());
		assertEquals("mi", formatter.getDistance(trip).getSecond());
		assertEquals("ft", formatter.getAltitude(trip).getSecond());
		assertTrue(told.contains(settings) && told.contains(formatter));

		set(settings, "units_system", "custom");
		set(settings, "speed_unit", "kn");
		assertEquals("kn", formatter.getCurrentSpeed(trip).getSecond());
		// Distance keeps km because only the speed unit was set for the custom system.
		assertEquals("km", formatter.getDistance(trip).getSecond());

		// Once the trip is paused, its current speed must show as "--".
		trip.pause();
		assertEquals("--", formatter.getCurrentSpeed(trip).getFirst());
	}

	@Test
	public void storeListFollowsTheSortingSetting() {
		SettingsSystem settings = SettingsSystem.getInstance(context);
		DatabaseSQLite database = DatabaseSQLite.getInstance(context, settings);
		// a change before the list is first loaded
		set(settings, "trips_sorting", "alph_desc");
		TripsList list = database.getTripsList();
		database.createTripAndAdd("alpha", "");
		database.createTripAndAdd("Beta", "");
		idle();
		final List<Object> told = new ArrayList<>();
		list.addObserver((observable, data) -> told.add(data));

		set(settings, "trips_sorting", "alph_asc");
		// "alpha" before "Beta" when ascending, and the reverse when descending, holds only for a
		// case-insensitive order. Plain String comparison would put "Beta" first, since 'B' sorts
		// before 'a'.
		assertEquals("alpha", list.get(0).getName());
		set(settings, "trips_sorting", "alph_desc");
		assertEquals("Beta", list.get(0).getName());
		// The observer records the data argument, so this checks that the list passes itself when
		// it is resorted.
		assertTrue(told.contains(list));
	}
}
