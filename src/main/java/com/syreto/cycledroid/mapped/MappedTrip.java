/*
 * Exposes one trip as a read-only map of five fixed string keys to display strings, so code that
 * looks values up by name can show a trip's name, description, average speed, distance and time.
 * Each value is worked out again on every get from the wrapped Trip and FormatterSettings, so
 * later changes to the trip show up. Only get works; every other Map method throws
 * UnsupportedOperationException.
 */
package com.syreto.cycledroid.mapped;

import com.syreto.cycledroid.activity.FormatterSettings;
import com.syreto.cycledroid.model.Pair;
import com.syreto.cycledroid.model.Trip;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This class maps the data of a single trip to string keys; only {@code get} is supported.
 *
 */
public class MappedTrip implements Map<String, String> {
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_NAME = "name";
    public static final String KEY_AVERAGE_SPEED = "average_speed";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_TIME = "time";

    /**
     * Message for every unsupported operation, which means every Map method except get.
     */
    private static final String EXCEPTION_NOT_MAP = "This is not a Map.";

    private final Trip trip;
    private final FormatterSettings formatter;

    public MappedTrip(final Trip trip, final FormatterSettings formatter) {
        this.trip = trip;
        this.formatter = formatter;
    }

    /**
     * Keys are matched by equals against the KEY_ constants. A key that is not a String, or any
     * other string, yields null, the same as a missing entry in an ordinary map. Average speed and
     * distance come back as a pair and are joined with one space; time is already a single string.
     */
    @Override
    public String get(final Object key) {
        if (key instanceof String) {
            if (key.equals(KEY_NAME)) {
                return trip.getName();
            } else if (key.equals(KEY_DESCRIPTION)) {
                return trip.getDescription();
            } else if (key.equals(KEY_AVERAGE_SPEED)) {
                final Pair<String, String> pair = formatter.getAverageSpeed(trip);
                return pair.getFirst() + " " + pair.getSecond();
            } else if (key.equals(KEY_DISTANCE)) {
                final Pair<String, String> pair = formatter.getDistance(trip);
                return pair.getFirst() + " " + pair.getSecond();
            } else if (key.equals(KEY_TIME)) {
                return formatter.getTime(trip);
            }
        }

        return null;
    }

    /**
     * Even size, isEmpty and containsKey throw, so callers must know the keys in advance and ask
     * for them with get.
     */
    @Override
    public void clear() {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public boolean containsKey(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public boolean containsValue(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public Set<String> keySet() {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public String put(final String key, final String value) {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public void putAll(final Map<? extends String, ? extends String> map) {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public String remove(final Object object) {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }

    @Override
    public Collection<String> values() {
        throw new UnsupportedOperationException(EXCEPTION_NOT_MAP);
    }
}
