/* Stand-in for the GraphView library's series (see README): only what the app calls. */
package com.jjoe64.graphview;

public class GraphViewSeries {
	final int color;
	final GraphViewData[] data;

	public GraphViewSeries(int color, GraphViewData[] data) {
		this.color = color;
		this.data = data;
	}
}
