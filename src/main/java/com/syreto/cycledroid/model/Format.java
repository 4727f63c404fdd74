package com.syreto.cycledroid.model;

import java.text.DecimalFormat;
import java.util.Map;

import com.syreto.cycledroid.model.Unit.Altitude;
import com.syreto.cycledroid.model.Unit.Distance;
import com.syreto.cycledroid.model.Unit.Speed;

/**
 * Turns raw values into display text paired with a unit abbreviation. An unknown or unmapped unit
 * gives a null abbreviation. Decimal separators follow the default locale.
 */
public class Format
{
    protected final Map<Altitude, String> altitudeAbbreviations;
    protected final Map<Distance, String> distanceAbbreviations;
    protected final Map<Speed, String> speedAbbreviations;

    public Format(final Map<Altitude, String> altitudeAbbreviations, final Map<Distance, String> distanceAbbreviations, final Map<Speed, String> speedAbbreviations)
    {
        this.altitudeAbbreviations = altitudeAbbreviations;
        this.distanceAbbreviations = distanceAbbreviations;
        this.speedAbbreviations = speedAbbreviations;
    }

    /**
     * Format altitude to string with unit abbreviation.
     * 
     * @param value
     *            Current altitude.
     * @param unit
     *            Altitude unit.
     * @return Pair of altitude and its unit abbreviation.
     */
    public Pair<String, String> altitude(final double value, final Altitude unit)
    {
        final String altitude;
        DecimalFormat format;

        // NaN marks a missing reading and shows as "--".
        if (Double.isNaN(value))
        {
            altitude = "--";
        }
        else
        {
            // Metres and feet show whole numbers; other altitude units show three decimals.
            // Negative altitudes are kept, unlike distance and speed.
            if (unit == Unit.Altitude.M || unit == Unit.Altitude.FT)
            {
                format = new DecimalFormat("0");
            }
            else
            {
                format = new DecimalFormat("0.000");
            }
            altitude = format.format(value);
        }
        return new Pair<String, String>(altitude, altitudeAbbreviations.get(unit));
    }

    /**
     * Format distance to string with unit abbreviation.
     * 
     * @param value
     *            Distance value.
     * @param unit
     *            Distance unit.
     * @return Pair of distance and its unit abbreviation.
     */
    public Pair<String, String> distance(double value, final Distance unit)
    {
        final String distance;
        DecimalFormat format;

        if (Double.isNaN(value))
        {
            distance = "--";
        }
        else
        {
            // Negative distances print as zero.
            if (value < 0)
            {
                value = 0;
            }
            // Metres and feet show whole numbers; larger units show two decimals.
            if (unit == Distance.M || unit == Distance.FT)
            {
                format = new DecimalFormat("0");
            }
            else
            {
                format = new DecimalFormat("0.00");
            }
            distance = format.format(value);
        }
        return new Pair<String, String>(distance, distanceAbbreviations.get(unit));
    }

    /**
     * Format speed to string with unit abbreviation.
     * 
     * @param value
     *            Speed value.
     * @param unit
     *            Speed unit.
     * @return Pair of speed and its unit abbreviation.
     */
    public Pair<String, String> speed(double value, final Speed unit)
    {
        final String speed;
        DecimalFormat format;

        if (Double.isNaN(value))
        {
            speed = "--";
        }
        else
        {
            // Negative speeds print as zero; every unit shows one decimal.
            if (value < 0)
            {
                value = 0;
            }
            format = new DecimalFormat("0.0");
            speed = format.format(value);
        }
        return new Pair<String, String>(speed, speedAbbreviations.get(unit));
    }

    /**
     * Format time to string (hh:mm:ss).
     * 
     * @param value
     *            Time in milliseconds.
     * @return Formated time string.
     */
    public String time(long value)
    {
        String time = "";
        // Negative durations print as "00:00:00".
        if (value < 0)
            value = 0;
        // Rounds to the nearest second, so 3661499 ms gives 3661 s and "01:01:01". Hours are not
        // capped and take more than two digits past 99.
        long seconds = Math.round(value / 1000.0);
        long hours = seconds / 3600;
        seconds %= 3600;
        if (hours < 10)
            time += "0";
        time += Long.toString(hours) + ":";
        long minutes = seconds / 60;
        if (minutes < 10)
            time += "0";
        time += Long.toString(minutes) + ":";
        seconds %= 60;
        if (seconds < 10)
            time += "0";
        time += Long.toString(seconds);
        return time;
    }
}
