package com.syreto.cycledroid.global;

import android.content.Context;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.model.Format;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;
import com.syreto.cycledroid.model.Unit;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that turns raw Trip values, stored in Trip's own units, into display strings in the
 * units chosen in Settings. It caches those units and refreshes them when settings events arrive.
 */
public class Formatter implements Listener.SettingsChangeListener {
    private static Formatter instance = null;
    protected final Context context;
    protected final Settings settings;
    protected final Listener listener;
    protected Unit.Altitude altitudeUnit;
    protected Unit.Distance distanceUnit;
    protected Unit.Speed speedUnit;
    protected final Format format;

    private Formatter(Context context, Settings settings, Listener listener) {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
        // Units are copied once here and change afterwards only through onSettingsChanged, so the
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
        Map<Unit.Distance, String> distanceUnits = new HashMap<>();
        distanceUnits.put(Unit.Distance.KM, context.getString(R.string.unit_distance_km_abbreviation));
        distanceUnits.put(Unit.Distance.M, context.getString(R.string.unit_distance_m_abbreviation));
        distanceUnits.put(Unit.Distance.MI, context.getString(R.string.unit_distance_mi_abbreviation));
        distanceUnits.put(Unit.Distance.FT, context.getString(R.string.unit_distance_ft_abbreviation));
        Map<Unit.Speed, String> speedUnits = new HashMap<>();
        speedUnits.put(Unit.Speed.KMH, context.getString(R.string.unit_speed_kmh_abbreviation));
        speedUnits.put(Unit.Speed.MS, context.getString(R.string.unit_speed_ms_abbreviation));
        speedUnits.put(Unit.Speed.MPH, context.getString(R.string.unit_speed_mph_abbreviation));
        speedUnits.put(Unit.Speed.FTS, context.getString(R.string.unit_speed_fts_abbreviation));
        this.format = new Format(altitudeUnits, distanceUnits, speedUnits);
        // Registering in the constructor means the instance gets settings events for its whole
        // lifetime. Nothing here unregisters it.
        listener.register(this);
    }
    /**
     * Only the first call's arguments are used. Later calls return the existing instance and
     * ignore what they pass. There is no synchronization.
     */
    public static final Formatter getInstance(Context context, Settings settings, Listener listener) {
        if (instance == null)
            instance = new Formatter(context, settings, listener);
        return instance;
    }

    public Format getFormat() {
        return format;
    }

    @Override
    public void onSettingsChanged(Settings.Setting changedSetting) {
        // Only the three unit settings affect formatting. Any other setting returns early, so no
        // trip-value refresh is fired for it.
        switch (changedSetting){
            case SPEED_UNIT -> this.speedUnit = settings.getSpeedUnit();
            case DISTANCE_UNIT -> this.distanceUnit = settings.getDistanceUnit();
            case ALTITUDE_UNIT -> this.altitudeUnit = settings.getAltitudeUnit();
            default -> {
                return;
            }
        }
        // The trip numbers are unchanged but now format differently, so trip-value listeners are
        // told to redraw.
        listener.onTripValuesChanged();
    }

    public Pair<String, String> getCurrentSpeed(Trip trip) {
        double value = trip.getCurrentSpeed();
        // Convert from Trip's storage unit to the chosen unit first. The unit is also passed to
        // Format so the matching label goes with the value.
        value = Unit.convert(value, Trip.UNIT_SPEED, speedUnit);
        return format.speed(value, speedUnit);
    }

    public Pair<String, String> getAverageSpeed(Trip trip) {
        double value = trip.getAverageSpeed();
        value = Unit.convert(value, Trip.UNIT_SPEED, speedUnit);
        return format.speed(value, speedUnit);
    }

    public Pair<String, String> getMaxSpeed(Trip trip) {
        double value = trip.getMaxSpeed();
        value = Unit.convert(value, Trip.UNIT_SPEED, speedUnit);
        return format.speed(value, speedUnit);
    }

    public Pair<String, String> getAltitude(Trip trip) {
        double value = trip.getAltitude();
        value = Unit.convert(value, Trip.UNIT_ALTITUDE, altitudeUnit);
        return format.altitude(value, altitudeUnit);
    }

    public Pair<String, String> getDistance(Trip trip) {
        double value = trip.getDistance();
        value = Unit.convert(value, Trip.UNIT_DISTANCE, distanceUnit);
        return format.distance(value, distanceUnit);
    }

    public String getTime(Trip trip) {
        return format.time(trip.getTime());
    }
}
