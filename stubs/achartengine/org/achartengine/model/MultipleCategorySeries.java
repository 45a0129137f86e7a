// Small replacement of the AChartEngine class MultipleCategorySeries, written for this project:
// several rings of named values (doughnut chart data).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {
	private final String title;
	private final List<String[]> categories = new ArrayList<String[]>();
	private final List<double[]> values = new ArrayList<double[]>();

	public MultipleCategorySeries(String title) {
		this.title = title;
	}

	public void add(String[] categories, double[] values) {
		this.categories.add(categories);
		this.values.add(values);
	}
}
