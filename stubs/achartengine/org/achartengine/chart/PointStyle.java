// Small replacement of the AChartEngine enum PointStyle, written for this project: the point
// shapes a line series can draw.
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE
}
