/*
 * Keeps an in-memory copy of every app setting, read from the default SharedPreferences, and
 * exposes it through the Settings getters. The single instance is built through getInstance: the
 * constructor registers the three units systems, builds string mappers between enums and
 * preference keys or values, seeds first-run defaults, then loads every setting once through
 * settingUpdate. After that, onSharedPreferenceChanged maps a changed key back to its SettingType,
 * refreshes only that cached field and notifies observers. Unit getters ask the units system
 * chosen by the units-system setting, and only the custom system returns the individual unit
 * preferences.
 */
package com.syreto.cycledroid.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.mapper.CachedOnceStringMapper;
import com.syreto.cycledroid.model.Unit;

import java.util.HashMap;
import java.util.Map;

/**
 * This singleton class handles all settings.
 * Any setting change must be done here.
 * 
 */
public class SettingsSystem extends Settings {
	/**
	 * Created lazily by getInstance and then reused, so the Context given on the first call is the
	 * one whose preferences and resources are used.
	 */
	private static SettingsSystem instance = null;

	// Units systems by type
	private final Map<UnitsSystemType, UnitsSystem> systems = new HashMap<UnitsSystemType, UnitsSystem>();

	// The settings
	private Settings.UnitsSystemType unitsSystem = null;
	/**
	 * Per-unit preferences; they are read only through CustomSystem, so under the metric or
	 * imperial system they stay cached but have no effect on the unit getters.
	 */
	private Unit.Altitude altitudeUnit = null;
	private Unit.Distance distanceUnit = null;
	private Unit.Speed speedUnit = null;
	private Unit.Weight weightUnit = null;
	private Unit.Volume volumeUnit = null;
	private Unit.Pace paceUnit = null;
	private boolean graphAltitudeZero = true;
	private boolean lockScreen = false;
	private SortingOrder tripsSorting = null;
	private boolean removeDonate = false;
	private Orientation orientation = Orientation.SENSOR;
	private boolean autoStartTracking = false;
	private Sex caloriesSex = Sex.MALE;
	private float caloriesWeight;
	private int caloriesBirthYear;
	private boolean facebookMap = true;
	private boolean facebookDuration = true;
	private boolean facebookSpeed = true;
	private boolean facebookCalories = false;
	private boolean facebookPace = false;
	private boolean facebookTripDate = true;
	/**
	 * Default SharedPreferences of the Context given at construction; every update method reads
	 * from it.
	 */
	private final SharedPreferences preferences;

	/**
	 * Translates each SettingType to its preference key string and back; getString gives the key
	 * for a setting, and reverseMapping turns a key from a change callback into a SettingType.
	 */
	private final CachedOnceStringMapper<SettingType> keyMapper;
	/**
	 * Each mapper below turns a stored preference value string into the matching enum constant,
	 * the inverse of the strings the settings screen saves.
	 */
	private final CachedOnceStringMapper<Sex> sexMapper;
	private final CachedOnceStringMapper<Orientation> orientationMapper;
	private final CachedOnceStringMapper<SortingOrder> sortingMapper;
	private final CachedOnceStringMapper<UnitsSystemType> unitsSystemMapper;
	private final CachedOnceStringMapper<Unit.Altitude> altitudeMapper;
	private final CachedOnceStringMapper<Unit.Distance> distanceMapper;
	private final CachedOnceStringMapper<Unit.Pace> paceMapper;
	private final CachedOnceStringMapper<Unit.Speed> speedMapper;
	private final CachedOnceStringMapper<Unit.Volume> volumeMapper;
	private final CachedOnceStringMapper<Unit.Weight> weightMapper;

	/**
	 * Private constructor.
	 * Creates the singleton.
	 * The custom system is created here, the common systems come from CommonSystems.
	 * 
	 * @param context
	 *            the context
	 */
	private SettingsSystem(final Context context) {
		// CustomSystem is an inner class reading this instance's unit fields, so it is built here,
		// while the metric and imperial systems are shared singletons.
		systems.put(UnitsSystemType.CUSTOM, new CustomSystem());
		systems.put(UnitsSystemType.IMPERIAL, CommonSystems.ImperialSystem.getInstance());
		systems.put(UnitsSystemType.METRIC, CommonSystems.MetricSystem.getInstance());

		keyMapper = new CachedOnceStringMapper<SettingType>(KeyResourceMapper.getInstance(), context,
				SettingType.values());
		sexMapper = new CachedOnceStringMapper<Sex>(ValueResourceMapper.CaloriesSexMapper.getInstance(), context,
				Sex.values());
		orientationMapper = new CachedOnceStringMapper<Orientation>(ValueResourceMapper.OrientationMapper.getInstance(),
				context, Orientation.values());
		sortingMapper = new CachedOnceStringMapper<SortingOrder>(ValueResourceMapper.SortingOrderMapper.getInstance(),
				context, SortingOrder.values());
		unitsSystemMapper = new CachedOnceStringMapper<UnitsSystemType>(
				ValueResourceMapper.UnitsSystemMapper.getInstance(), context, UnitsSystemType.values());
		altitudeMapper = new CachedOnceStringMapper<Unit.Altitude>(ValueResourceMapper.AltitudeUnitMapper.getInstance(),
				context, Unit.Altitude.values());
		distanceMapper = new CachedOnceStringMapper<Unit.Distance>(ValueResourceMapper.DistanceUnitMapper.getInstance(),
				context, Unit.Distance.values());
		paceMapper = new CachedOnceStringMapper<Unit.Pace>(ValueResourceMapper.PaceUnitMapper.getInstance(), context,
				Unit.Pace.values());
		speedMapper = new CachedOnceStringMapper<Unit.Speed>(ValueResourceMapper.SpeedUnitMapper.getInstance(), context,
				Unit.Speed.values());
		volumeMapper = new CachedOnceStringMapper<Unit.Volume>(ValueResourceMapper.VolumeUnitMapper.getInstance(),
				context, Unit.Volume.values());
		weightMapper = new CachedOnceStringMapper<Unit.Weight>(ValueResourceMapper.WeightUnitMapper.getInstance(),
				context, Unit.Weight.values());

		// Must be assigned before the first-run check and the load loop below, which both read
		// from it.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Update the default settings if it's the first run
		if (preferences.getString(keyMapper.getString(SettingType.UNITS_SYSTEM), null) == null
				&& preferences.getString(keyMapper.getString(SettingType.ALTITUDE_UNIT), null) == null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(keyMapper.getString(SettingType.UNITS_SYSTEM),
					context.getString(R.string.units_system_metric_value));
			// Committed before setDefaultValues, which fills only keys that are still unset, so
			// the metric value written here is kept.
			editor.commit();
		}

		// Fills every key declared in the settings XML that has no stored value, so the reads
		// below find values instead of falling back to the update methods' defaults.
		PreferenceManager.setDefaultValues(context, R.xml.settings, true);

		// Initialize on first load
		for (SettingType setting : SettingType.values()) {
			// Runs after defaults are written, so each cached field starts from the stored value
			// rather than its field initializer.
			settingUpdate(setting);
		}
	}

	/**
	 * Returns the singleton instance
	 * 
	 * @param context
	 *            the context
	 * @return the singleton
	 */
	public final static SettingsSystem getInstance(final Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (instance == null) {
			instance = new SettingsSystem(context);
		}
		return instance;
	}

	private void notifyAllObservers(final SettingType setting) {
		// Sets the changed flag and then passes the setting to observers, so observers can tell
		// which setting changed.
		setChanged();
		notifyObservers(setting);
	}

	/* (non-Javadoc)
	 * @see com.syreto.cycledroid.activity.settings.Settings#onSharedPreferenceChanged(java.lang.String)
	 */
	@Override
	protected void onSharedPreferenceChanged(final String key) {
		// The key is mapped back to its SettingType, then only that one cached field is reloaded
		// before observers hear about it.
		SettingType setting = keyMapper.reverseMapping(key);
		settingUpdate(setting);
		notifyAllObservers(setting);

		// If unit system is changed, we need to update everything
		if (setting == SettingType.UNITS_SYSTEM) {
			notifyAllObservers(SettingType.ALTITUDE_UNIT);
			notifyAllObservers(SettingType.DISTANCE_UNIT);
			notifyAllObservers(SettingType.PACE_UNIT);
			notifyAllObservers(SettingType.SPEED_UNIT);
			notifyAllObservers(SettingType.VOLUME_UNIT);
			notifyAllObservers(SettingType.WEIGHT_UNIT);
		}
	}

	@Override
	public UnitsSystemType getUnitsSystem() {
		return unitsSystem;
	}

	@Override
	public Unit.Altitude getAltitudeUnit() {
		// Resolved through the selected system on each call; with CUSTOM this returns
		// altitudeUnit, with METRIC or IMPERIAL that system's fixed unit. The five unit getters
		// below work the same way.
		return systems.get(unitsSystem).getAltitudeUnit();
	}

	@Override
	public Unit.Distance getDistanceUnit() {
		return systems.get(unitsSystem).getDistanceUnit();
	}

	@Override
	public Unit.Speed getSpeedUnit() {
		return systems.get(unitsSystem).getSpeedUnit();
	}

	@Override
	public Unit.Pace getPaceUnit() {
		return systems.get(unitsSystem).getPaceUnit();
	}

	@Override
	public Unit.Weight getWeightUnit() {
		return systems.get(unitsSystem).getWeightUnit();
	}

	@Override
	public Unit.Volume getVolumeUnit() {
		return systems.get(unitsSystem).getVolumeUnit();
	}

	@Override
	public boolean getGraphAltitudeZero() {
		return graphAltitudeZero;
	}

	@Override
	public boolean getLockScreen() {
		return lockScreen;
	}

	@Override
	public SortingOrder getTripsSorting() {
		return tripsSorting;
	}

	@Override
	public boolean getRemoveDonate() {
		return removeDonate;
	}

	@Override
	public Orientation getOrientation() {
		return orientation;
	}

	@Override
	public boolean getAutoStartTracking() {
		return autoStartTracking;
	}

	@Override
	public Sex getSex() {
		return caloriesSex;
	}

	@Override
	public float getWeight() {
		return caloriesWeight;
	}

	@Override
	public int getBirthYear() {
		return caloriesBirthYear;
	}

	@Override
	public boolean getFacebookMap() {
		return facebookMap;
	}

	@Override
	public boolean getFacebookDuration() {
		return facebookDuration;
	}

	@Override
	public boolean getFacebookSpeed() {
		return facebookSpeed;
	}

	@Override
	public boolean getFacebookCalories() {
		return facebookCalories;
	}

	@Override
	public boolean getFacebookPace() {
		return facebookPace;
	}

	@Override
	public boolean getFacebookTripDate() {
		return facebookTripDate;
	}

	/**
	 * Reloads the cached value of the given setting from the preferences.
	 * 
	 * @param setting
	 *            The setting changed
	 */
	private void settingUpdate(final SettingType setting) {
		// Dispatches to the one reload method for the setting; settings without a case fall to
		// default and keep no cached value here.
		switch (setting) {
		case UNITS_SYSTEM:
			updateUnitsSystem();
			break;
		case SPEED_UNIT:
			updateSpeedUnit();
			break;
		case DISTANCE_UNIT:
			updateDistanceUnit();
			break;
		case ALTITUDE_UNIT:
			updateAltitudeUnit();
			break;
		case PACE_UNIT:
			updatePaceUnit();
			break;
		case WEIGHT_UNIT:
			updateWeightUnit();
			break;
		case VOLUME_UNIT:
			updateVolumeUnit();
			break;
		case GRAPH_ALTITUDE_ZERO:
			updateGraphAltitudeZero();
			break;
		case LOCK_SCREEN:
			updateLockScreen();
			break;
		case TRIPS_SORTING:
			updateTripsSorting();
			break;
		case REMOVE_DONATE:
			updateRemoveDonate();
			break;
		case ORIENTATION:
			updateOrientation();
			break;
		case AUTO_START_TRACKING:
			updateAutoStartTracking();
			break;
		case CALORIES_SEX:
			updateCaloriesSex();
			break;
		case CALORIES_WEIGHT:
			updateCaloriesWeight();
			break;
		// Both the age and birth-year settings reload the birth year from the birth-year key, so a
		// CALORIES_AGE change refreshes caloriesBirthYear.
		case CALORIES_AGE:
		case CALORIES_BIRTH_YEAR:
			updateCaloriesBirthYear();
			break;
		case FACEBOOK_MAP:
			updateFacebookMap();
			break;
		case FACEBOOK_DURATION:
			updateFacebookDuration();
			break;
		case FACEBOOK_SPEED:
			updateFacebookSpeed();
			break;
		case FACEBOOK_CALORIES:
			updateFacebookCalories();
			break;
		case FACEBOOK_PACE:
			updateFacebookPace();
			break;
		case FACEBOOK_TRIP_DATE:
			updateFacebookTripDate();
			break;
		default:
			break;
		}
	}

	private void updateAltitudeUnit() {
		String key = keyMapper.getString(SettingType.ALTITUDE_UNIT);
		// A stored value string is turned into its enum by the mapper; the other enum-valued
		// update methods follow the same key-then-reverseMapping pattern.
		altitudeUnit = altitudeMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateDistanceUnit() {
		String key = keyMapper.getString(SettingType.DISTANCE_UNIT);
		distanceUnit = distanceMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateSpeedUnit() {
		String key = keyMapper.getString(SettingType.SPEED_UNIT);
		speedUnit = speedMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateUnitsSystem() {
		String key = keyMapper.getString(SettingType.UNITS_SYSTEM);
		unitsSystem = unitsSystemMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateWeightUnit() {
		String key = keyMapper.getString(SettingType.WEIGHT_UNIT);
		weightUnit = weightMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateVolumeUnit() {
		String key = keyMapper.getString(SettingType.VOLUME_UNIT);
		volumeUnit = volumeMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updatePaceUnit() {
		String key = keyMapper.getString(SettingType.PACE_UNIT);
		paceUnit = paceMapper.reverseMapping(preferences.getString(key, null));
	}

	/**
	 * Boolean reloads pass a fallback equal to the field initializer, so a missing key leaves the
	 * same value as before the first load.
	 */
	private void updateGraphAltitudeZero() {
		String key = keyMapper.getString(SettingType.GRAPH_ALTITUDE_ZERO);
		graphAltitudeZero = preferences.getBoolean(key, true);
	}

	private void updateLockScreen() {
		String key = keyMapper.getString(SettingType.LOCK_SCREEN);
		lockScreen = preferences.getBoolean(key, false);
	}

	private void updateTripsSorting() {
		String key = keyMapper.getString(SettingType.TRIPS_SORTING);
		tripsSorting = sortingMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateRemoveDonate() {
		String key = keyMapper.getString(SettingType.REMOVE_DONATE);
		removeDonate = preferences.getBoolean(key, false);
	}

	private void updateOrientation() {
		String key = keyMapper.getString(SettingType.ORIENTATION);
		orientation = orientationMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateAutoStartTracking() {
		String key = keyMapper.getString(SettingType.AUTO_START_TRACKING);
		autoStartTracking = preferences.getBoolean(key, false);
	}

	private void updateCaloriesSex() {
		String key = keyMapper.getString(SettingType.CALORIES_SEX);
		caloriesSex = sexMapper.reverseMapping(preferences.getString(key, null));
	}

	private void updateCaloriesWeight() {
		String key = keyMapper.getString(SettingType.CALORIES_WEIGHT);
		// The weight is stored as a string and parsed on each reload; a missing or non-numeric
		// value makes Float.parseFloat throw.
		caloriesWeight = Float.parseFloat(preferences.getString(key, null));
	}

	private void updateCaloriesBirthYear() {
		String key = keyMapper.getString(SettingType.CALORIES_BIRTH_YEAR);
		// Like the weight, the birth year is stored as a string; a missing or non-numeric value
		// makes Integer.parseInt throw.
		caloriesBirthYear = Integer.parseInt(preferences.getString(key, null));
	}

	private void updateFacebookMap() {
		String key = keyMapper.getString(SettingType.FACEBOOK_MAP);
		facebookMap = preferences.getBoolean(key, true);
	}

	private void updateFacebookDuration() {
		String key = keyMapper.getString(SettingType.FACEBOOK_DURATION);
		facebookDuration = preferences.getBoolean(key, true);
	}

	private void updateFacebookSpeed() {
		String key = keyMapper.getString(SettingType.FACEBOOK_SPEED);
		facebookSpeed = preferences.getBoolean(key, true);
	}

	private void updateFacebookCalories() {
		String key = keyMapper.getString(SettingType.FACEBOOK_CALORIES);
		facebookCalories = preferences.getBoolean(key, false);
	}

	private void updateFacebookPace() {
		String key = keyMapper.getString(SettingType.FACEBOOK_PACE);
		facebookPace = preferences.getBoolean(key, false);
	}

	private void updateFacebookTripDate() {
		String key = keyMapper.getString(SettingType.FACEBOOK_TRIP_DATE);
		facebookTripDate = preferences.getBoolean(key, true);
	}

	/**
	 * Returns the outer instance's cached unit fields on each call, so a changed unit preference
	 * takes effect without rebuilding the systems map.
	 */
	private final class CustomSystem implements UnitsSystem {
		@Override
		public Unit.Altitude getAltitudeUnit() {
			return altitudeUnit;
		}

		@Override
		public Unit.Distance getDistanceUnit() {
			return distanceUnit;
		}

		@Override
		public Unit.Pace getPaceUnit() {
			return paceUnit;
		}

		@Override
		public Unit.Speed getSpeedUnit() {
			return speedUnit;
		}

		@Override
		public Unit.Volume getVolumeUnit() {
			return volumeUnit;
		}

		@Override
		public Unit.Weight getWeightUnit() {
			return weightUnit;
		}
	}
}
