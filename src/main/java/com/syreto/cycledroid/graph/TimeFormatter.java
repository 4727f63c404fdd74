package com.syreto.cycledroid.graph;

import com.jjoe64.graphview.LabelFormatter;
import com.syreto.cycledroid.model.Format;

/**
 * An implementation of the {@code LabelFormatter} to display time.
 *
 */
public class TimeFormatter implements LabelFormatter {
	private final Format format;

	public TimeFormatter(final Format format) {
		this.format = format;
	}

	@Override
	public String formatLabel(final double time) {
		// The axis value is rounded to the nearest whole number before it is formatted as a time.
		return format.time(Math.round(time));
	}
}
