/*
 * Turns nullable measurement values into display strings, choosing the number of decimal places by
 * unit. Each format method returns null for a null value and picks one of the fixed-precision
 * number formats for the unit. It throws IllegalArgumentException for any unit constant its switch
 * does not list, and a null unit fails in the switch itself. Durations and second-based paces come
 * out as clock text, and timestamps as a date line and a time line. Every method draws on the same
 * format fields of one instance.
 */
package com.syreto.cycledroid.formatter;

import com.syreto.cycledroid.model.Unit;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ValueFormatter {

    /**
     * The four number formats differ only in pattern, giving zero to three fraction digits. The
     * unit switches below choose among them.
     */
    private final NumberFormat FORMAT_ZERO = new FixedMinusZeroFormat("0");
    private final NumberFormat FORMAT_ONE = new FixedMinusZeroFormat("0.0");
    private final NumberFormat FORMAT_TWO = new FixedMinusZeroFormat("0.00");
    private final NumberFormat FORMAT_THREE = new FixedMinusZeroFormat("0.000");
    /**
     * The date and time formats are built once with the default locale, so date output follows the
     * device's locale settings.
     */
    private final DateFormat FORMAT_DATE = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private final DateFormat FORMAT_TIME = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);

    public String formatAltitude(Float value, Unit.Altitude unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case M:
            case FT:
                // Metres and feet show whole numbers, while the larger units below keep three
                // decimals so small altitude steps stay visible.
                return FORMAT_ZERO.format(value);
            case KM:
            case MI:
            case NMI:
                return FORMAT_THREE.format(value);
        }
        throw new IllegalArgumentException("Formatting values of altitude unit " + unit + " is not supported.");
    }

    public String formatAngle(Float value, Unit.Angle unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case DEGREE:
            case PERCENT:
                return FORMAT_ZERO.format(value);
        }
        throw new IllegalArgumentException("Formatting values of angle unit " + unit + " is not supported.");
    }

    public String formatDate(Long date) {
        if(date == null) {
            return null;
        }
        // DateFormat accepts a Number and reads it as milliseconds since the epoch. The short date
        // and the medium time are joined by a newline, so the result always spans two lines.
        return FORMAT_DATE.format(date) + "\n" + FORMAT_TIME.format(date);
    }

    public String formatDistance(Float value, Unit.Distance unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case M:
            case FT:
                return FORMAT_ZERO.format(value);
            case KM:
            case MI:
            case NMI:
                return FORMAT_TWO.format(value);
        }
        throw new IllegalArgumentException("Formatting values of distance unit " + unit + " is not supported.");
    }

    /*
     * Formats as hh:mm:ss, with milliseconds appended for millisecond input.
     */
    public String formatDuration(Float value, Unit.Duration unit) {
        if(value == null) {
            return null;
        }

        // The value is rounded to the nearest whole unit before splitting. So 59.6 seconds becomes
        // 60 and prints as 00:01:00.
        long v = Math.round(value);
        long ln, h, m, s;

        switch(unit) {
            case S:
                ln = v;
                break;
            case MS:
                // For milliseconds, the clock fields use whole seconds. The remainder of v is kept
                // for the fraction appended later.
                ln = v / 1000L;
                break;
            default:
                throw new IllegalArgumentException("Formatting values of duration unit " + unit + " is not supported.");
        }

        // Hours are not capped at 24, and %02d is only a minimum width, so 100 hours prints as
        // 100. Example for MS with 3723456: ln is 3723, so h is 1, m is 2 and s is 3, and the
        // output is 01:02:03.456.
        h = ln / 3600L; ln %= 3600L;
        m = ln / 60L; ln %= 60L;
        s = ln;

        switch(unit) {
            case S:
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
            case MS:
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", h, m, s, v % 1000L);
        }
        // Only reachable if a unit passed the first switch but not this one. The first switch
        // already rejects every unit other than S and MS.
        throw new IllegalStateException("This should never happen.");
    }

    public String formatEnergy(Float value, Unit.Energy unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case KCAL:
                return FORMAT_ZERO.format(value);
        }
        throw new IllegalArgumentException("Formatting values of energy unit " + unit + " is not supported.");
    }

    public String formatPace(Float value, Unit.Pace unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case S_PER_KM:
            case S_PER_MI:
            case S_PER_NMI:
                // Second-based paces reuse the seconds clock layout, so 305 seconds per km prints
                // as 00:05:05.
                return formatDuration(value, Unit.Duration.S);
            case MS_PER_M:
            case MS_PER_FT:
                // These pace units are shown as plain numbers with two decimals rather than as
                // clock text.
                return FORMAT_TWO.format(value);
        }
        throw new IllegalArgumentException("Formatting values of pace unit " + unit + " is not supported.");
    }

    public String formatPower(Float value, Unit.Power unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case W:
                return FORMAT_ZERO.format(value);
            case HP:
                return FORMAT_TWO.format(value);
        }
        throw new IllegalArgumentException("Formatting values of power unit " + unit + " is not supported.");
    }

    public String formatSpeed(Float value, Unit.Speed unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case MS:
            case KMH:
            case FTS:
            case MPH:
            case KN:
                // Every listed speed unit shares one decimal place.
                return FORMAT_ONE.format(value);
        }
        throw new IllegalArgumentException("Formatting values of speed unit " + unit + " is not supported.");
    }

    public String formatVolume(Float value, Unit.Volume unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case L:
            case GAL:
                return FORMAT_ONE.format(value);
        }
        throw new IllegalArgumentException("Formatting values of volume unit " + unit + " is not supported.");
    }

    public String formatWeight(Float value, Unit.Weight unit) {
        if(value == null) {
            return null;
        }

        switch(unit) {
            case G:
                return FORMAT_ZERO.format(value);
            case OZ:
                // Ounces keep one decimal, while grams print as whole numbers.
                return FORMAT_ONE.format(value);
        }
        throw new IllegalArgumentException("Formatting values of weight unit " + unit + " is not supported.");
    }
}
