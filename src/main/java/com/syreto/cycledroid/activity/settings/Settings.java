package com.syreto.cycledroid.activity.settings;

import com.syreto.cycledroid.model.Unit;

import java.util.Observable;

/**
 * Defines list of settings in the application
 * 
 */
public abstract class Settings extends Observable {
	/**
	 * Defines types of orientations
	 * 
	 */
	public enum Orientation {
		LANDSCAPE, PORTRAIT, SENSOR;
	}

	/**
	 * Defines sex types
	 * 
	 */
	public enum Sex {
		MALE, FEMALE
	}

	/**
	 * Defines supported types of units system
	 * 
	 */
	public enum UnitsSystemType {
		/**
		 * SettingsActivity enables the individual unit preferences only under CUSTOM. IMPERIAL and
		 * METRIC leave them disabled.
		 */
		IMPERIAL, METRIC, CUSTOM
	}

	/**
	 * Defines supported sorting orders
	 * 
	 */
	public enum SortingOrder {
		ALPH_ASC, ALPH_DESC, CHRON_ASC, CHRON_DESC
	}

	/**
	 * Represents types of settings supported by application
	 * 
	 */
	public enum SettingType {
		// Units system
		UNITS_SYSTEM,
		SPEED_UNIT,
		DISTANCE_UNIT,
		ALTITUDE_UNIT,
		PACE_UNIT,
		WEIGHT_UNIT,
		VOLUME_UNIT,
		// General
		GRAPH_ALTITUDE_ZERO,
		LOCK_SCREEN,
		TRIPS_SORTING,
		REMOVE_DONATE,
		ORIENTATION,
		AUTO_START_TRACKING,
		// Calories
		CALORIES_SEX,
		/**
		 * SettingsActivity accepts only integer text for this value, even though getWeight returns
		 * a float.
		 */
		CALORIES_WEIGHT,
		CALORIES_AGE,
		/**
		 * SettingsActivity accepts only years from 1850 to 2014 inclusive.
		 */
		CALORIES_BIRTH_YEAR,
		// Facebook
		FACEBOOK_MAP,
		FACEBOOK_DURATION,
		FACEBOOK_SPEED,
		FACEBOOK_CALORIES,
		FACEBOOK_PACE,
		/**
		 * Any constant added here also needs a case in KeyResourceMapper.getResource, otherwise
		 * looking up its key throws IllegalArgumentException.
		 */
		FACEBOOK_TRIP_DATE;
	}

	/**
	 * @return current type of sorting order
	 */
	public abstract SortingOrder getTripsSorting();

	/**
	 * @return current type of units system
	 */
	public abstract UnitsSystemType getUnitsSystem();

	/**
	 * @return unit of speed
	 */
	public abstract Unit.Speed getSpeedUnit();

	/**
	 * @return unit of distance
	 */
	public abstract Unit.Distance getDistanceUnit();

	/**
	 * @return unit of altitude
	 */
	public abstract Unit.Altitude getAltitudeUnit();

	/**
	 * @return unit of pace
	 */
	public abstract Unit.Pace getPaceUnit();

	/**
	 * @return unit of weight
	 */
	public abstract Unit.Weight getWeightUnit();

	/**
	 * @return unit of volume
	 */
	public abstract Unit.Volume getVolumeUnit();

	/**
	 * @return true if Facebook should post information about trip date
	 */
	public abstract boolean getFacebookTripDate();

	/**
	 * @return true if Facebook should post information about trip's map
	 */
	public abstract boolean getFacebookMap();

	/**
	 * @return true if Facebook should post information about duration of trip
	 */
	public abstract boolean getFacebookDuration();

	/**
	 * @return true if Facebook should post information about speed of trip
	 */
	public abstract boolean getFacebookSpeed();

	/**
	 * @return true if Facebook should post information about pace
	 */
	public abstract boolean getFacebookPace();

	/**
	 * @return true if Facebook should post information about burn calories
	 */
	public abstract boolean getFacebookCalories();

	/**
	 * @return true if tracking should start automatically
	 */
	public abstract boolean getAutoStartTracking();

	/**
	 * @return true if lock screen is enabled
	 */
	public abstract boolean getLockScreen();

	/**
	 * @return true if altitude graph should starts from zero
	 */
	public abstract boolean getGraphAltitudeZero();

	/**
	 * @return user's weight
	 */
	public abstract float getWeight();

	/**
	 * @return user's birth year
	 */
	public abstract int getBirthYear();

	/**
	 * @return user's sex
	 */
	public abstract Sex getSex();

	/**
	 * @return is Donate feature removed
	 */
	public abstract boolean getRemoveDonate();

	/**
	 * @return orientation on which application should be displayed
	 */
	public abstract Orientation getOrientation();

	/**
	 * Notifies settings that one shared preference had changed
	 * 
	 * @param key
	 *            - key to shared preference
	 */
	protected abstract void onSharedPreferenceChanged(String key);
}
