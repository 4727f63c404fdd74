/*
 * Caches the app's user preferences as typed values and tells the shared Listener when one
 * changes. The constructor applies the defaults from R.xml.settings, then reads each preference
 * key from string resources and loads its value. Later, settingUpdate is called with a changed
 * key, reloads only that value and broadcasts the matching Setting. String preferences become
 * enums by comparison with resource strings, so those resource values must equal what the
 * preference screen stores.
 */
package com.syreto.cycledroid.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.model.Unit;

public class Settings {
    private static Settings instance = null;
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Stays null until a stored value matches one of the four altitude resource strings;
     * distanceUnit, speedUnit and tripsSorting follow the same rule.
     */
    private Unit.Altitude altitudeUnit = null;
    private Unit.Distance distanceUnit = null;
    private Unit.Speed speedUnit = null;
    private boolean lockScreen = false;
    private SortingOrder tripsSorting = null;
    private boolean openAfterAdding = false;
    private final Listener listener;
    private final String altitudeUnitKey;
    private final String distanceUnitKey;
    private final String speedUnitKey;
    private final String lockScreenKey;
    private final String tripsSortingKey;
    private final String openAfterAddingKey;

    public enum SortingOrder {
        ALPH_ASC,
        ALPH_DESC,
        CHRON_ASC,
        CHRON_DESC
    }

    public enum Setting {
        SPEED_UNIT,
        DISTANCE_UNIT,
        ALTITUDE_UNIT,
        LOCK_SCREEN,
        OPEN_AFTER_ADDING,
        TRIPS_SORTING
    }

    private Settings(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // With readAgain set to true, the defaults are applied to any key not yet stored, without
        // overwriting values the user already chose, so the reads below find a value.
        PreferenceManager.setDefaultValues(context, R.xml.settings, true);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each key is assigned just before its update method because that method reads the key
        // field; swapping the order would look up a null key.
        this.altitudeUnitKey = context.getString(R.string.key_altitude_unit);
        updateAltitudeUnit();
        this.distanceUnitKey = context.getString(R.string.key_distance_unit);
        updateDistanceUnit();
        this.speedUnitKey = context.getString(R.string.key_speed_unit);
        updateSpeedUnit();
        this.lockScreenKey = context.getString(R.string.key_lock_screen);
        updateLockScreen();
        this.tripsSortingKey = context.getString(R.string.key_trips_sorting);
        updateTripsSorting();
        this.openAfterAddingKey = context.getString(R.string.key_open_after_adding);
        updateOpenAfterAdding();
    }
    /**
     * Only the first call's context and listener are kept; later calls get the existing instance
     * and their arguments are ignored.
     */
    public static final Settings getInstance(Context context, Listener listener) {
        if (instance == null)
            instance = new Settings(context, listener);
        return instance;
    }
    public Unit.Altitude getAltitudeUnit() {
        return altitudeUnit;
    }
    public Unit.Distance getDistanceUnit() {
        return distanceUnit;
    }
    public Unit.Speed getSpeedUnit() {
        return speedUnit;
    }
    public boolean getLockScreen() {
        return lockScreen;
    }
    public SortingOrder getTripsSorting() {
        return tripsSorting;
    }
    public boolean getOpenAfterAdding() {
        return openAfterAdding;
    }

    /**
     * A key that matches none of the six cached keys changes nothing and sends no notification.
     * Listeners run after the new value is loaded, so they can read it through the getters. A null
     * updatedKey throws NullPointerException on the first equals call.
     */
    public void settingUpdate(String updatedKey) {
        if (updatedKey.equals(altitudeUnitKey)) {
            updateAltitudeUnit();
            listener.onSettingsChanged(Setting.ALTITUDE_UNIT);
        }
        else if (updatedKey.equals(distanceUnitKey)) {
            updateDistanceUnit();
            listener.onSettingsChanged(Setting.DISTANCE_UNIT);
        }
        else if (updatedKey.equals(speedUnitKey)) {
            updateSpeedUnit();
            listener.onSettingsChanged(Setting.SPEED_UNIT);
        }
        else if (updatedKey.equals(lockScreenKey)) {
            updateLockScreen();
            listener.onSettingsChanged(Setting.LOCK_SCREEN);
        }
        else if (updatedKey.equals(tripsSortingKey)) {
            updateTripsSorting();
            listener.onSettingsChanged(Setting.TRIPS_SORTING);
        }
        else if (updatedKey.equals(openAfterAddingKey)) {
            updateOpenAfterAdding();
            listener.onSettingsChanged(Setting.OPEN_AFTER_ADDING);
        }
    }
    private void updateAltitudeUnit() {
        // A value that matches none of the four strings leaves the previous unit in place. On the
        // first load, for example, an unmatched value leaves getAltitudeUnit returning null.
        String unitString = preferences.getString(altitudeUnitKey, null);
        if (unitString != null) {
            if (unitString.equals(context.getString(R.string.unit_altitude_m_value)))
                this.altitudeUnit = Unit.Altitude.M;
            else if (unitString.equals(context.getString(R.string.unit_altitude_km_value)))
                this.altitudeUnit = Unit.Altitude.KM;
            else if (unitString.equals(context.getString(R.string.unit_altitude_ft_value)))
                this.altitudeUnit = Unit.Altitude.FT;
            else if (unitString.equals(context.getString(R.string.unit_altitude_mi_value)))
                this.altitudeUnit = Unit.Altitude.MI;
        }
    }
    private void updateDistanceUnit() {
        // Same matching as altitude, against the distance resource strings.
        String unitString = preferences.getString(distanceUnitKey, null);
        if (unitString != null) {
            if (unitString.equals(context.getString(R.string.unit_distance_m_value)))
                this.distanceUnit = Unit.Distance.M;
            else if (unitString.equals(context.getString(R.string.unit_distance_km_value)))
                this.distanceUnit = Unit.Distance.KM;
            else if (unitString.equals(context.getString(R.string.unit_distance_ft_value)))
                this.distanceUnit = Unit.Distance.FT;
            else if (unitString.equals(context.getString(R.string.unit_distance_mi_value)))
                this.distanceUnit = Unit.Distance.MI;
        }
    }
    private void updateSpeedUnit() {
        // Same matching against the speed resource strings; an unmatched value keeps the previous
        // speed unit.
        String unitString = preferences.getString(speedUnitKey, null);
        if (unitString != null) {
            if (unitString.equals(context.getString(R.string.unit_speed_ms_value)))
                this.speedUnit = Unit.Speed.MS;
            else if (unitString.equals(context.getString(R.string.unit_speed_kmh_value)))
                this.speedUnit = Unit.Speed.KMH;
            else if (unitString.equals(context.getString(R.string.unit_speed_fts_value)))
                this.speedUnit = Unit.Speed.FTS;
            else if (unitString.equals(context.getString(R.string.unit_speed_mph_value)))
                this.speedUnit = Unit.Speed.MPH;
        }
    }
    private void updateLockScreen() {
        // An absent key reads as false.
        this.lockScreen = preferences.getBoolean(lockScreenKey, false);
    }
    private void updateTripsSorting() {
        // An absent or unmatched value keeps the previous order, which is null before any match.
        String sortingString = preferences.getString(tripsSortingKey, null);
        if (sortingString != null) {
            if (sortingString.equals(context.getString(R.string.trips_sorting_alph_asc_value)))
                this.tripsSorting = SortingOrder.ALPH_ASC;
            else if (sortingString.equals(context.getString(R.string.trips_sorting_alph_desc_value)))
                this.tripsSorting = SortingOrder.ALPH_DESC;
            else if (sortingString.equals(context.getString(R.string.trips_sorting_chron_asc_value)))
                this.tripsSorting = SortingOrder.CHRON_ASC;
            else if (sortingString.equals(context.getString(R.string.trips_sorting_chron_desc_value)))
                this.tripsSorting = SortingOrder.CHRON_DESC;
        }
    }
    private void updateOpenAfterAdding() {
        // An absent key reads as false, as with lockScreen.
        this.openAfterAdding = preferences.getBoolean(openAfterAddingKey, false);
    }
}
