/*
 * Stand-in for the GraphView library's line graph (see README): a View that draws its series as
 * lines over the viewport, with axis labels from the two label formatters. Only what the app calls.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineGraphView extends View {

	private static final int LABELS = 4;
	private static final float MARGIN = 60;

	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LabelFormatter xFormatter;
	private LabelFormatter yFormatter;
	private double viewportStart = Double.NaN;
	private double viewportSize = Double.NaN;
	private Double manualMinY = null;
	private boolean scalable = false;

	/**
	 * The title is ignored here, while the library's graph draws it above the plot.
	 */
	public LineGraphView(Context context, String title, LabelFormatter xFormatter, LabelFormatter yFormatter) {
		super(context);
		this.xFormatter = xFormatter;
		this.yFormatter = yFormatter;
		paint.setTextSize(20);
	}

	public void addSeries(GraphViewSeries newSeries) {
		series.add(newSeries);
		invalidate();
	}

	public void setFormatters(LabelFormatter xFormatter, LabelFormatter yFormatter) {
		this.xFormatter = xFormatter;
		this.yFormatter = yFormatter;
		invalidate();
	}

	public void setViewport(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}

	/** The start of the x-range shown; the whole data's when no viewport was set. */
	public double getViewportStart() {
		return Double.isNaN(viewportStart) ? bound(true, true) : viewportStart;
	}

	public double getViewportSize() {
		return Double.isNaN(viewportSize) ? bound(true, false) - bound(true, true) : viewportSize;
	}

	public void setScalable(boolean scalable) {
		// Only stored in this stub, so the graph never zooms or scrolls by touch. In the library,
		// a scalable graph does both.
		this.scalable = scalable;
	}

	public void setManualMinYAxisBound(double minY) {
		manualMinY = minY;
		invalidate();
	}

	/** The lowest value of the y-axis: the manual bound, else the data's minimum. */
	private double getMinY() {
		return manualMinY != null ? manualMinY : bound(false, true);
	}

	private double getMaxY() {
		return bound(false, false);
	}

	private double bound(boolean x, boolean min) {
		double result = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.data) {
				double v = x ? d.x : d.y;
				result = min ? Math.min(result, v) : Math.max(result, v);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (series.isEmpty()) {
			return;
		}
		float width = getWidth() - MARGIN * 2;
		float height = getHeight() - MARGIN * 2;
		double x0 = getViewportStart(), dx = getViewportSize();
		double y0 = getMinY(), dy = getMaxY() - y0;
		if (dx <= 0) dx = 1;
		if (dy <= 0) dy = 1;
		paint.setColor(Color.LTGRAY);
		for (int i = 0; i <= LABELS; i++) {
			float px = MARGIN + width * i / LABELS;
			float py = MARGIN + height - height * i / LABELS;
			canvas.drawText(xFormatter.formatLabel(x0 + dx * i / LABELS), px, getHeight() - MARGIN / 3, paint);
			canvas.drawText(yFormatter.formatLabel(y0 + dy * i / LABELS), 0, py, paint);
		}
		paint.setStrokeWidth(3);
		for (GraphViewSeries s : series) {
			paint.setColor(s.color);
			for (int i = 1; i < s.data.length; i++) {
				GraphViewData a = s.data[i - 1], b = s.data[i];
				canvas.drawLine(
						(float) (MARGIN + (a.x - x0) / dx * width), (float) (MARGIN + height - (a.y - y0) / dy * height),
						(float) (MARGIN + (b.x - x0) / dx * width), (float) (MARGIN + height - (b.y - y0) / dy * height),
						paint);
			}
		}
	}
}
