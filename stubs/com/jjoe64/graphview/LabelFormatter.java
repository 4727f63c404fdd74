/* Stand-in for the GraphView library's label formatter (see README): only what the app calls. */
package com.jjoe64.graphview;

public interface LabelFormatter {
	String formatLabel(double value);
}
