// Small replacement of the AChartEngine class XYMultipleSeriesRenderer, written for this project:
// titles, axis ranges per Y scale, labels and style of an XY chart.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private final int scales;
	// Per scale; NaN = not set, the chart then takes the range from the data.
	private final double[] xMin, xMax, yMin, yMax;
	private final String[] yTitle;
	private String chartTitle = "";
	private String xTitle = "";
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	private int xLabels = 5;
	private int yLabels = 5;
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float pointSize = 3;
	private int axesColor = Color.LTGRAY;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private boolean showGrid;
	private boolean zoomX = true, zoomY = true, panX = true, panY = true;
	private boolean zoomButtonsVisible;
	private boolean fitLegend;
	private int marginsColor;
	private final Paint.Align[] yAxisAlign, yLabelsAlign;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private double barSpacing;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scaleNumber) {
		scales = scaleNumber;
		xMin = nan(scaleNumber);
		xMax = nan(scaleNumber);
		yMin = nan(scaleNumber);
		yMax = nan(scaleNumber);
		yTitle = new String[scaleNumber];
		Arrays.fill(yTitle, "");
		yAxisAlign = new Paint.Align[scaleNumber];
		yLabelsAlign = new Paint.Align[scaleNumber];
	}

	private static double[] nan(int n) {
		double[] a = new double[n];
		Arrays.fill(a, Double.NaN);
		return a;
	}

	public int getScalesCount() { return scales; }

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { setYTitle(title, 0); }
	public void setYTitle(String title, int scale) { yTitle[scale] = title; }
	public String getYTitle(int scale) { return yTitle[scale]; }

	public void setXAxisMin(double min) { setXAxisMin(min, 0); }
	public void setXAxisMin(double min, int scale) { xMin[scale] = min; }
	public double getXAxisMin(int scale) { return xMin[scale]; }
	public void setXAxisMax(double max) { setXAxisMax(max, 0); }
	public void setXAxisMax(double max, int scale) { xMax[scale] = max; }
	public double getXAxisMax(int scale) { return xMax[scale]; }
	public void setYAxisMin(double min) { setYAxisMin(min, 0); }
	public void setYAxisMin(double min, int scale) { yMin[scale] = min; }
	public double getYAxisMin(int scale) { return yMin[scale]; }
	public void setYAxisMax(double max) { setYAxisMax(max, 0); }
	public void setYAxisMax(double max, int scale) { yMax[scale] = max; }
	public double getYAxisMax(int scale) { return yMax[scale]; }

	public void clearXTextLabels() { xTextLabels.clear(); }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
	public Map<Double, String> getYTextLabels() { return yTextLabels; }
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }

	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }
	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setGridColor(int color) { gridColor = color; }
	public int getGridColor() { return gridColor; }
	public void setShowGrid(boolean show) { showGrid = show; }
	public boolean isShowGrid() { return showGrid; }

	/**
	 * From here on each setter only stores its value and has no getter, so nothing in this stub
	 * reads back zoom, pan, zoom buttons, legend fit, margin colour, label or axis alignment or
	 * bar spacing, whereas AChartEngine's charts apply these settings when they draw.
	 */
	public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
	public void setFitLegend(boolean fit) { fitLegend = fit; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setYAxisAlign(Paint.Align align, int scale) { yAxisAlign[scale] = align; }
	public void setYLabelsAlign(Paint.Align align) { setYLabelsAlign(align, 0); }
	public void setYLabelsAlign(Paint.Align align, int scale) { yLabelsAlign[scale] = align; }
	public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
}
