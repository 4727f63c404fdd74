/* Stand-in for the GraphView library's data point (see README): only what the app calls. */
package com.jjoe64.graphview;

public class GraphViewData {
	final double x;
	final double y;

	public GraphViewData(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
