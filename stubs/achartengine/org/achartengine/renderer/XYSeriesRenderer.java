// Small replacement of the AChartEngine class XYSeriesRenderer, written for this project: line,
// point and fill style of one XY series.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle = PointStyle.POINT;
	private float lineWidth = 1;
	private boolean fillPoints;
	private boolean fillBelowLine;
	private int fillBelowLineColor;

	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public PointStyle getPointStyle() { return pointStyle; }
	public void setLineWidth(float width) { lineWidth = width; }
	public float getLineWidth() { return lineWidth; }
	public void setFillPoints(boolean fill) { fillPoints = fill; }
	public boolean isFillPoints() { return fillPoints; }
	public void setFillBelowLine(boolean fill) { fillBelowLine = fill; }
	public boolean isFillBelowLine() { return fillBelowLine; }
	public void setFillBelowLineColor(int color) { fillBelowLineColor = color; }
	public int getFillBelowLineColor() { return fillBelowLineColor; }
}
