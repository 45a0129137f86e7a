// Small replacement of the AChartEngine class CategorySeries, written for this project: named
// values, e.g. the slices of a pie chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public void add(double value) {
		add(String.valueOf(categories.size()), value);
	}

	public void clear() {
		categories.clear();
		values.clear();
	}

	public int getItemCount() { return values.size(); }
	public String getCategory(int index) { return categories.get(index); }
	public double getValue(int index) { return values.get(index); }

	/** x runs 1, 2, 3 ... in the order of the values. */
	public XYSeries toXYSeries() {
		XYSeries xy = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) xy.add(i + 1, values.get(i));
		return xy;
	}
}
