/*
 * Builds display strings for trip values. Each getter reads a raw value from a Trip, turns a
 * missing one into NaN, converts it from the Trip's storage unit to the unit cached from Settings,
 * and hands it to a Format, which returns the value and its label as a Pair. The three cached
 * units are refreshed from Settings only when update reports a unit change, after which this
 * formatter notifies its own observers so views redraw. The Format and its label maps are built
 * once in the constructor.
 */
package com.syreto.cycledroid.activity;

import android.content.Context;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.WeakObserver;
import com.syreto.cycledroid.activity.settings.Settings;
import com.syreto.cycledroid.model.Format;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Turns raw Trip values, stored in Trip's own units, into display strings in the units chosen in
 * Settings. It caches those units, refreshes them when the settings change and then tells its own
 * observers. A value that is not known shows as "--".
 */
public class FormatterSettings extends Observable implements Observer {
    protected final Context context;
    protected final Settings settings;
    /**
     * Cached copies of the chosen units, read by every getter and replaced only in update, always
     * from the same Settings instance.
     */
    protected Unit.Altitude altitudeUnit;
    protected Unit.Distance distanceUnit;
    protected Unit.Speed speedUnit;
    /**
     * Holds a label for each of the five units of each kind listed in the constructor.
     */
    protected final Format format;

    public FormatterSettings(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
        // Units are copied once here and change afterwards only through update, so the
        // Settings instance must already hold loaded values.
        this.altitudeUnit = settings.getAltitudeUnit();
        this.distanceUnit = settings.getDistanceUnit();
        this.speedUnit = settings.getSpeedUnit();
        // Labels are read from resources once, at construction, and are not looked up again
        // afterwards.
        Map<Unit.Altitude, String> altitudeUnits = new HashMap<>();
        altitudeUnits.put(Unit.Altitude.KM, context.getString(R.string.unit_altitude_km_abbreviation));
        altitudeUnits.put(Unit.Altitude.M, context.getString(R.string.unit_altitude_m_abbreviation));
        altitudeUnits.put(Unit.Altitude.MI, context.getString(R.string.unit_altitude_mi_abbreviation));
        altitudeUnits.put(Unit.Altitude.FT, context.getString(R.string.unit_altitude_ft_abbreviation));
        altitudeUnits.put(Unit.Altitude.NMI, context.getString(R.string.unit_altitude_nmi_abbr));
        Map<Unit.Distance, String> distanceUnits = new HashMap<>();
        distanceUnits.put(Unit.Distance.KM, context.getString(R.string.unit_distance_km_abbreviation));
        distanceUnits.put(Unit.Distance.M, context.getString(R.string.unit_distance_m_abbreviation));
        distanceUnits.put(Unit.Distance.MI, context.getString(R.string.unit_distance_mi_abbreviation));
        distanceUnits.put(Unit.Distance.FT, context.getString(R.string.unit_distance_ft_abbreviation));
        distanceUnits.put(Unit.Distance.NMI, context.getString(R.string.unit_distance_nmi_abbr));
        Map<Unit.Speed, String> speedUnits = new HashMap<>();
        speedUnits.put(Unit.Speed.KMH, context.getString(R.string.unit_speed_kmh_abbreviation));
        speedUnits.put(Unit.Speed.MS, context.getString(R.string.unit_speed_ms_abbreviation));
        speedUnits.put(Unit.Speed.MPH, context.getString(R.string.unit_speed_mph_abbreviation));
        speedUnits.put(Unit.Speed.FTS, context.getString(R.string.unit_speed_fts_abbreviation));
        speedUnits.put(Unit.Speed.KN, context.getString(R.string.unit_speed_kn_abbr));
        this.format = new Format(altitudeUnits, distanceUnits, speedUnits);
        // Observed weakly, so the settings do not keep this formatter alive.
        settings.addObserver(new WeakObserver(this));
    }

    /** Null becomes NaN, which Format shows as "--". */
    private static double value(Float value) {
        // Unboxing happens only for a non-null value, so for example a null current speed becomes
        // NaN instead of throwing a NullPointerException.
        return value == null ? Double.NaN : value;
    }

    /**
     * The same Format instance is shared with callers, so they use the labels read at
     * construction.
     */
    public Format getFormat() {
        return format;
    }

    @Override
    public void update(Observable observable, Object changedSetting) {
        // Only the three unit settings affect formatting. Any other setting returns early, so no
        // trip-value refresh is fired for it.
        if (!(changedSetting instanceof Settings.SettingType))
            return;
        // A null changedSetting also fails the instanceof check above, so notifications without a
        // setting argument are ignored.
        switch ((Settings.SettingType) changedSetting){
            // Each case re-reads only its own unit; for example, a SPEED_UNIT change replaces
            // speedUnit and leaves distance and altitude as cached.
            case SPEED_UNIT -> this.speedUnit = settings.getSpeedUnit();
            case DISTANCE_UNIT -> this.distanceUnit = settings.getDistanceUnit();
            case ALTITUDE_UNIT -> this.altitudeUnit = settings.getAltitudeUnit();
            default -> {
                return;
            }
        }
        // The trip numbers are unchanged but now format differently, so trip-value listeners are
        // told to redraw.
        setChanged();
        notifyObservers();
    }

    public Pair<String, String> getCurrentSpeed(Trip trip) {
        double value = value(trip.getCurrentSpeed());
        // Convert from Trip's storage unit to the chosen unit first. The unit is also passed to
        // Format so the matching label goes with the value.
        value = Unit.convert(value, Trip.UNIT_SPEED, speedUnit);
        return format.speed(value, speedUnit);
    }

    public Pair<String, String> getAverageSpeed(Trip trip) {
        // Average and maximum speed follow the same null, convert and format path as the current
        // speed.
        double value = value(trip.getAverageSpeed());
        value = Unit.convert(value, Trip.UNIT_SPEED, speedUnit);
        return format.speed(value, speedUnit);
    }

    public Pair<String, String> getMaxSpeed(Trip trip) {
        double value = value(trip.getMaxSpeed());
        value = Unit.convert(value, Trip.UNIT_SPEED, speedUnit);
        return format.speed(value, speedUnit);
    }

    public Pair<String, String> getAltitude(Trip trip) {
        // Altitude takes the same path as speed but with its own storage and chosen units.
        double value = value(trip.getAltitude());
        value = Unit.convert(value, Trip.UNIT_ALTITUDE, altitudeUnit);
        return format.altitude(value, altitudeUnit);
    }

    public Pair<String, String> getDistance(Trip trip) {
        // Distance is used directly, without the null-to-NaN step the other values get.
        double value = trip.getDistance();
        value = Unit.convert(value, Trip.UNIT_DISTANCE, distanceUnit);
        return format.distance(value, distanceUnit);
    }

    public String getTime(Trip trip) {
        // The cast to long drops any fractional part before formatting; for example, 90.7 becomes
        // 90.
        return format.time((long) trip.getTime());
    }
}
