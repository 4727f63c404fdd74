/*
 * Translates each SettingType into the resource id of the string that serves as its preference
 * key, so callers can look up the key text through resources. One shared instance is handed out by
 * getInstance and held only weakly, and the lookup itself is a plain switch with no state.
 */
package com.syreto.cycledroid.activity.settings;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.mapper.ResourceMapper;

import java.lang.ref.WeakReference;

/**
 * Maps preference key to it's value identifier in resources
 * 
 */
final class KeyResourceMapper implements ResourceMapper<Settings.SettingType> {

	/**
	 * Weak so the mapper can be collected when no caller holds it; getInstance then builds a fresh
	 * one, so two calls may return different objects.
	 */
	private static WeakReference<KeyResourceMapper> instance = new WeakReference<KeyResourceMapper>(null);

	private KeyResourceMapper() {
	}

	/**
	 * Returns an instance of this class. For reduction of memory usage it creates new instance
	 * only when the old one was GC'ed.
	 * 
	 * @return the mapper
	 */
	public static KeyResourceMapper getInstance() {
		// The referent is read once into a local so it cannot be cleared between the null check
		// and the return.
		KeyResourceMapper keyResourceMapper = instance.get();
		if (keyResourceMapper == null) {
			keyResourceMapper = new KeyResourceMapper();
			instance = new WeakReference<KeyResourceMapper>(keyResourceMapper);
		}
		return keyResourceMapper;
	}

	@Override
	public int getResource(Settings.SettingType key) {
		int resId;

		// A null key throws NullPointerException here, since switching on an enum dereferences it.
		switch (key) {
			case UNITS_SYSTEM:
				resId = R.string.key_units_system;
				break;
			case SPEED_UNIT:
				resId = R.string.key_speed_unit;
				break;
			case DISTANCE_UNIT:
				resId = R.string.key_distance_unit;
				break;
			case ALTITUDE_UNIT:
				resId = R.string.key_altitude_unit;
				break;
			case PACE_UNIT:
				resId = R.string.key_pace_unit;
				break;
			case WEIGHT_UNIT:
				resId = R.string.key_weight_unit;
				break;
			case VOLUME_UNIT:
				resId = R.string.key_volume_unit;
				break;
			case GRAPH_ALTITUDE_ZERO:
				resId = R.string.key_graph_altitude_zero;
				break;
			case LOCK_SCREEN:
				resId = R.string.key_lock_screen;
				break;
			case TRIPS_SORTING:
				resId = R.string.key_trips_sorting;
				break;
			case REMOVE_DONATE:
				resId = R.string.key_remove_donate;
				break;
			case ORIENTATION:
				resId = R.string.key_orientation;
				break;
			case AUTO_START_TRACKING:
				resId = R.string.key_auto_start_tracking;
				break;
			case CALORIES_SEX:
				resId = R.string.key_calories_sex;
				break;
			case CALORIES_WEIGHT:
				resId = R.string.key_calories_weight;
				break;
			case CALORIES_AGE:
				resId = R.string.key_calories_age;
				break;
			case CALORIES_BIRTH_YEAR:
				resId = R.string.key_calories_birth_year;
				break;
			case FACEBOOK_MAP:
				resId = R.string.key_facebook_map;
				break;
			case FACEBOOK_DURATION:
				resId = R.string.key_facebook_duration;
				break;
			case FACEBOOK_SPEED:
				resId = R.string.key_facebook_speed;
				break;
			case FACEBOOK_CALORIES:
				resId = R.string.key_facebook_calories;
				break;
			case FACEBOOK_PACE:
				resId = R.string.key_facebook_pace;
				break;
			case FACEBOOK_TRIP_DATE:
				resId = R.string.key_facebook_trip_date;
				break;
			// Every constant currently declared in SettingType has a case, so this is reached only
			// if a constant is added without a matching key resource.
			default:
				throw new IllegalArgumentException("Setting type " + key.name() + " is not supported.");
		}
		return resId;
	}

}
