// Small replacement of the AChartEngine class XYSeries, written for this project: a titled list of
// (x, y) points bound to one Y scale.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final String title;
	private final int scaleNumber;
	private final List<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this(title, 0);
	}

	public XYSeries(String title, int scaleNumber) {
		this.title = title;
		this.scaleNumber = scaleNumber;
	}

	public int getScaleNumber() { return scaleNumber; }
	public int getItemCount() { return points.size(); }
	public double getX(int index) { return points.get(index)[0]; }
	public double getY(int index) { return points.get(index)[1]; }

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public void clear() {
		points.clear();
	}

	/** 0 while the series is empty. */
	public double getMinX() {
		double min = points.isEmpty() ? 0 : Double.MAX_VALUE;
		for (double[] p : points) min = Math.min(min, p[0]);
		return min;
	}

	/** 0 while the series is empty. */
	public double getMaxX() {
		double max = points.isEmpty() ? 0 : -Double.MAX_VALUE;
		for (double[] p : points) max = Math.max(max, p[0]);
		return max;
	}
}
