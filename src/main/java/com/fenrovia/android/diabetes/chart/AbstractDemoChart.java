/*
 * Supplies subclasses with helpers for AChartEngine charts and for aggregate reads of stored
 * diabetes values. Dataset builders take parallel titles and value lists and add one series per
 * title, in title order. Renderer builders read text sizes and margins from Android resources and
 * add one series renderer per color, in color order. Static query helpers build a SQL selection
 * from a type and an optional date filter, open their own DiabetesDatabase with the given key,
 * read one aggregate from the "diabetes" table, and close the cursor and database before
 * returning. Day-bound and unboxing helpers prepare inputs for these calls.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base chart class with helpers for building datasets and renderers and for
 * querying aggregated diabetes values.
 */
public abstract class AbstractDemoChart {
	/**
	 * Builds an XY multiple series dataset using the provided values.
	 * 
	 * @param titles
	 *            the series titles
	 * @param xValues
	 *            the values for the X axis
	 * @param yValues
	 *            the values for the Y axis
	 * @return the XY multiple series dataset
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// Passes scale 0, so every series built here lands on the first Y scale.
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}

	/**
	 * The number of series comes from titles.length. xValues and yValues need at least that many
	 * arrays, and each y array needs to be at least as long as its x array, or an index exception
	 * is thrown. Longer y arrays are truncated to the x length. Series are appended in title
	 * order, so series index i lines up with renderer index i.
	 */
	public void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
			List<double[]> yValues, int scale) {
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
	}

	/**
	 * Builds an XY multiple series renderer.
	 * 
	 * @param context
	 *            the context used to read the chart dimensions
	 * @param colors
	 *            the series rendering colors
	 * @param styles
	 *            the series point styles
	 * @return the XY multiple series renderers
	 */
	protected XYMultipleSeriesRenderer buildRenderer(Context context, int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Fills the new renderer through setRenderer so it shares the resource-based sizing with
		// callers that pass in an existing renderer.
		setRenderer(context, renderer, colors, styles);
		return renderer;
	}

	/**
	 * Each color in colors produces one XYSeriesRenderer. styles must hold at least as many
	 * entries as colors, and extra styles are ignored. Renderers are added in array order, so
	 * colors[0] styles the first series of the matching dataset.
	 */
	protected void setRenderer(Context context, XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		Resources res = context.getResources();
		renderer.setAxisTitleTextSize(res.getDimension(R.dimen.chart_axis_title));
		renderer.setChartTitleTextSize(res.getDimension(R.dimen.chart_title));
		renderer.setLabelsTextSize(res.getDimension(R.dimen.chart_labels));
		renderer.setLegendTextSize(res.getDimension(R.dimen.chart_legend));
		renderer.setPointSize(res.getDimension(R.dimen.chart_pointSize));
		// Margins come as a resource int array, so their count and order are whatever the resource
		// defines.
		renderer.setMargins(res.getIntArray(R.array.chart_margins));
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
	}

	/**
	 * Sets a few of the series renderer settings.
	 * 
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param title
	 *            the chart title
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 * @param axesColor
	 *            the axes color
	 * @param labelsColor
	 *            the labels color
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, Double yMin, Double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		// A null bound leaves the renderer's existing y-axis minimum or maximum untouched. Passing
		// null for both only sets the titles, the x range and the colors.
		if (yMin != null) {
			renderer.setYAxisMin(yMin);
		}
		if (yMax != null) {
			renderer.setYAxisMax(yMax);
		}
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Same steps as the Double overload, with the Integer bounds widened to double when set. A
	 * call with literal null for both y bounds cannot choose between the two overloads and does
	 * not compile without a cast.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle,
			double xMin, double xMax, Integer yMin, Integer yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		if (yMin != null) {
			renderer.setYAxisMin(yMin);
		}
		if (yMax != null) {
			renderer.setYAxisMax(yMax);
		}
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Uses TimeSeries so x values are Date objects rather than doubles. The same length rules as
	 * addXYSeries apply: one Date array and one double array per title, with the y array at least
	 * as long as the Date array.
	 */
	protected XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			Date[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}

		return dataset;
	}

	protected CategorySeries buildCategoryDataset(String title, double[] values, String[] titles) {
		CategorySeries series = new CategorySeries(title);
		for (int i = 0; i < values.length; i++)
			series.add(titles[i] + " (" + (int)values[i] + ")", values[i]);
		return series;
	}

	/**
	 * Pairs titles and values by position through the counter k. titles needs at least as many
	 * entries as values holds arrays.
	 */
	protected MultipleCategorySeries buildMultipleCategoryDataset(String title, List<String[]> titles,
			List<double[]> values) {
		MultipleCategorySeries series = new MultipleCategorySeries(title);
		int k = 0;
		for (double[] value : values) {
			series.add(titles.get(k), value);
			k++;
		}
		return series;
	}

	/**
	 * Sets only label and legend sizes and margins, with no axis or point sizes. One
	 * SimpleSeriesRenderer is added per color, in order, so the colors are applied to categories
	 * by position.
	 */
	protected DefaultRenderer buildCategoryRenderer(Context context, int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		Resources res = context.getResources();
		renderer.setLabelsTextSize(res.getDimension(R.dimen.chart_labels));
		renderer.setLegendTextSize(res.getDimension(R.dimen.chart_legend));
		renderer.setMargins(res.getIntArray(R.array.chart_margins));

		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Adds no series renderers, so the caller has to add one per category before drawing.
	 */
	protected DefaultRenderer buildCategoryRenderer(Context context) {
		DefaultRenderer renderer = new DefaultRenderer();
		Resources res = context.getResources();
		renderer.setLabelsTextSize(res.getDimension(R.dimen.chart_labels));
		renderer.setLegendTextSize(res.getDimension(R.dimen.chart_legend));
		renderer.setMargins(res.getIntArray(R.array.chart_margins));

		return renderer;
	}

	/**
	 * Applies the same resource sizes as setRenderer but adds no series renderers. Callers add
	 * their own per-series styling afterward.
	 */
	protected XYMultipleSeriesRenderer buildRenderer(Context context) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		Resources res = context.getResources();
		renderer.setAxisTitleTextSize(res.getDimension(R.dimen.chart_axis_title));
		renderer.setChartTitleTextSize(res.getDimension(R.dimen.chart_title));
		renderer.setLabelsTextSize(res.getDimension(R.dimen.chart_labels));
		renderer.setLegendTextSize(res.getDimension(R.dimen.chart_legend));
		renderer.setPointSize(res.getDimension(R.dimen.chart_pointSize));
		renderer.setMargins(res.getIntArray(R.array.chart_margins));

		return renderer;
	}

	protected XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				// Only y values are added. toXYSeries then lets the library assign x positions
				// from the order of the values.
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Uses fixed numeric text sizes instead of the dimension resources that the other builders
		// read.
		renderer.setAxisTitleTextSize(18);
		renderer.setChartTitleTextSize(22);
		renderer.setLabelsTextSize(18);
		renderer.setLegendTextSize(18);
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Uses Calendar.getInstance(), so the result is midnight in the device's default time zone.
	 * For example, 14:30:15.250 becomes 00:00:00.000 on the same local day.
	 */
	public static long get0Date(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Returns the last millisecond of the same local day. Together with get0Date it gives
	 * inclusive bounds that match the >= and <= comparisons used in the query helpers.
	 */
	public static long get24Date(long date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTimeInMillis();

	}

	/**
	 * A non-null date gives an exact match and ignores dateFrom and dateTo. With date null, each
	 * non-null bound is added on its own. For example, type 1, dateFrom 1000 and dateTo 2000 give
	 * "type = 1 AND date >= 1000 AND date <= 2000". Values are put straight into the SQL text
	 * rather than passed as selection arguments.
	 */
	public static Integer getCountValue(Context context, String key, int type, Long date, Long dateFrom, Long dateTo) {
		Integer rc = null;
		String[] projection = new String[] { "COUNT(_id) as count_values" };
		String selection = "type = " + type;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		// rc stays null only when the cursor has no row. Otherwise the first column holds the
		// count.
		if (c.moveToFirst()) {
			rc = c.getInt(0);
		}
		// The cursor is closed before the database. Each helper call opens and closes its own
		// connection, so calls do not share state.
		c.close();
		db.close();
		return rc;
	}

	public static Integer getCountUnderValue(Context context, double limit, String key, int type, Long date, Long dateFrom,
			Long dateTo) {
		Integer rc = null;
		String[] projection = new String[] { "COUNT(_id) as count_values" };
		// Uses a strict less-than comparison, so a value equal to limit is not counted here.
		String selection = "type = " + type + " AND value < " + limit;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getInt(0);
		}
		c.close();
		db.close();
		return rc;
	}

	public static Integer getCountOverValue(Context context, double limit, String key, int type, Long date, Long dateFrom,
			Long dateTo) {
		Integer rc = null;
		String[] projection = new String[] { "COUNT(_id) as count_values" };
		// Uses a strict greater-than comparison, so a value equal to limit is not counted here.
		String selection = "type = " + type + " AND value > " + limit;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getInt(0);
		}
		c.close();
		db.close();
		return rc;
	}

	public static Integer getCountBetweenValue(Context context, double min, double max, String key, int type, Long date,
			Long dateFrom, Long dateTo) {
		Integer rc = null;
		String[] projection = new String[] { "COUNT(_id) as count_values" };
		// Both ends are inclusive. With min 70 and max 180, readings of 70 and 180 count here.
		// They fall outside getCountUnderValue(70) and getCountOverValue(180), so those three
		// counts do not overlap.
		String selection = "type = " + type + " AND value >= " + min + " AND value <= " + max;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getInt(0);
		}
		c.close();
		db.close();
		return rc;
	}

	public static Double getAverageValue(Context context, String key, int type, Long date, Long dateFrom, Long dateTo) {
		Double rc = null;
		// Uses the same type and date filter as the count helpers, but returns the mean of value
		// as a Double.
		String[] projection = new String[] { "avg(value) as avg_value" };
		String selection = "type = " + type;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getDouble(0);
		}
		c.close();
		db.close();
		return rc;
	}

	public static Double getSummaryValue(Context context, String key, int type, Long date, Long dateFrom, Long dateTo) {
		Double rc = null;
		// Sums value over the matching rows, using the same filter rules as getCountValue.
		String[] projection = new String[] { "sum(value) as sum_value" };
		String selection = "type = " + type;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getDouble(0);
		}
		c.close();
		db.close();
		return rc;
	}

	public static Double getMinValue(Context context, String key, int type, Long date, Long dateFrom, Long dateTo) {
		Double rc = null;
		// Returns the smallest matching value, using the same filter rules as getCountValue.
		String[] projection = new String[] { "min(value) as min_value" };
		String selection = "type = " + type;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getDouble(0);
		}
		c.close();
		db.close();
		return rc;
	}

	public static Double getMaxValue(Context context, String key, int type, Long date, Long dateFrom, Long dateTo) {
		Double rc = null;
		// Returns the largest matching value. The filter rules and the open-query-close order are
		// the same as in the other aggregate helpers.
		String[] projection = new String[] { "MAX(value)  as max_value" };
		String selection = "type = " + type;
		if (date == null) {
			if (dateFrom != null)
				selection += " AND date >= " + dateFrom;
			if (dateTo != null)
				selection += " AND date <= " + dateTo;
		} else {
			selection += " AND date = " + date;
		}
		DiabetesDatabase db = new DiabetesDatabase(context, key);
		db.open();
		Cursor c = db.getDiabetesData("diabetes", projection, selection, null, null, null, null);
		if (c.moveToFirst()) {
			rc = c.getDouble(0);
		}
		c.close();
		db.close();
		return rc;
	}

	/**
	 * Unboxes element by element into a new array of the same length. A null element, such as an
	 * aggregate helper's null result stored in the array, throws NullPointerException.
	 */
	public static double[] getPrimitives(Double[] doubles) {
		double[] value = new double[doubles.length];
		for (int i = 0; i < doubles.length; i++) {
			value[i] = doubles[i];
		}
		return value;
	}

	/**
	 * Copies the list in index order. A null entry throws NullPointerException during unboxing.
	 */
	public static double[] getPrimitivesDoubleList(List<Double> valueList) {
		double[] value = new double[valueList.size()];
		for (int i = 0; i < value.length; i++) {
			value[i] = valueList.get(i);
		}
		return value;
	}

	/**
	 * Integer counterpart of getPrimitives(Double[]), with the same NullPointerException on any
	 * null element.
	 */
	public static int[] getPrimitives(Integer[] ints) {
		int[] value = new int[ints.length];
		for (int i = 0; i < ints.length; i++) {
			value[i] = ints[i];
		}
		return value;
	}

	/**
	 * Copies the list in index order into an int array. A null entry fails during unboxing.
	 */
	public static int[] getPrimitivesIntegerList(List<Integer> valueList) {
		int[] value = new int[valueList.size()];
		for (int i = 0; i < value.length; i++) {
			value[i] = valueList.get(i);
		}
		return value;
	}

	/**
	 * The array is sized to the list, so toArray fills it and returns that same array rather than
	 * allocating a new one.
	 */
	public static String[] getPrimitivesStringList(List<String> valueList) {
		String[] value = new String[valueList.size()];
		return valueList.toArray(value);
	}
}
