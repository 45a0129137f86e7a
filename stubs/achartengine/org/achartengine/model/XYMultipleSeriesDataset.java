// Small replacement of the AChartEngine class XYMultipleSeriesDataset, written for this project:
// the ordered list of XY series of one chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) { series.add(s); }
	public XYSeries getSeriesAt(int index) { return series.get(index); }
	public void removeSeries(int index) { series.remove(index); }
	public int getSeriesCount() { return series.size(); }
}
