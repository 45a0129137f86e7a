/*
 * Draws a BMI time chart made of seven horizontal bands at fixed BMI thresholds, filled below
 * their lines, plus one series of BMI values computed from each stored weight and a body size. The
 * constructor reads the body size once from the database; when it is 0, the BMI series stays empty
 * and the statistics stay unchanged. getView sets defaultValues and builds the series and
 * renderer, then refreshChart loads the values and redraws the bands over the visible range.
 * refresh also updates the min, max, count, average and date cells of the table made by
 * getStatisticView, and it needs getView to have run first, because refreshChart reads
 * defaultValues and the dataset.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TableLayout;

import com.fenrovia.android.diabetes.BmiTools;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import statistic.StatisticTable;

public class BmiChart extends AbstractDemoChart implements IChart {
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private StatisticTable table;
	private Context context;
	private DiabetesDatabase database;
	/**
	 * Body size in metres; 0 or less means none was found, and BMI is then neither charted nor
	 * shown.
	 */
	private double bodysize;
	private String mKey;
	/**
	 * Fixed y-axis range of 0 to 50, passed to setChartSettings.
	 */
	private int AXIS_MAX;
	private int AXIS_MIN;
	/**
	 * Band thresholds; entry i sets the height, title and color of band series i.
	 */
	private double[] defaultValues;

	public BmiChart(Context context, String key) {
		this.context = context;
		this.mKey = key;
		database = new DiabetesDatabase(context, key);
		AXIS_MAX = 50;
		AXIS_MIN = 0;
		// body size is stored in centimetres, BMI needs metres
		bodysize = getBodysize() / 100.0;
	}

	@Override
	public GraphicalView getView(Long dateFrom, Long dateTo) {
		Resources res = context.getResources();

		// Ordered from highest to lowest; index defaultValues.length (7) in the arrays is reserved
		// for the BMI series itself.
		defaultValues = new double[] { 49.99, 39.99, 34.99, 29.99, 24.99,
				18.49, 15.99 };
		String[] titles = new String[defaultValues.length + 1];
		int[] colors = new int[defaultValues.length + 1];
		PointStyle[] styles = new PointStyle[defaultValues.length + 1];
		for (int i = 0; i < defaultValues.length; i++) {
			titles[i] = BmiTools.getText(context, defaultValues[i]);
			colors[i] = BmiTools.getColor(context, defaultValues[i]);
			styles[i] = PointStyle.POINT;
		}
		titles[defaultValues.length] = context.getString(R.string.bmi);
		colors[defaultValues.length] = res.getColor(R.color.weight);
		styles[defaultValues.length] = PointStyle.CIRCLE;

		String chartTitle = ""; // chart title
		String yTitle = context.getString(R.string.bmi);
		String xTitle = context.getString(R.string.date);

		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		Date[] emtpyDates = new Date[] {};
		double[] emtpyValues = new double[] {};
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);
		dates.add(emtpyDates);
		values.add(emtpyValues);

		// Eight series in total: the seven bands first and the BMI series last, which refreshChart
		// relies on.
		dataset = buildDateDataset(titles, dates, values);
		double min = dataset.getSeriesAt(0).getMinX();
		double max = dataset.getSeriesAt(0).getMaxX();
		renderer = buildRenderer(context, colors, styles);
		int color = res.getColor(R.color.chart_axis);
		setChartSettings(renderer, chartTitle, xTitle, yTitle, min, max,
				Integer.valueOf(AXIS_MIN), Integer.valueOf(AXIS_MAX), color,
				color);
		renderer.setXLabels(0);
		renderer.setYLabels(10);

		renderer.setZoomEnabled(false, true);
		renderer.setPanEnabled(false, true);
		renderer.setZoomButtonsVisible(false);
		renderer.setFitLegend(true);

		color = res.getColor(R.color.background);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(color);
		renderer.setMarginsColor(color);
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer
					.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(false);
			// The last renderer is the BMI series, drawn thicker with filled points; every band
			// renderer fills below its line in its own band color.
			if (i == length - 1) {
				XYSeriesRenderer xyRenderer = (XYSeriesRenderer) renderer
						.getSeriesRendererAt(i);
				xyRenderer.setLineWidth(2);
				xyRenderer.setFillPoints(true);
			} else {
				XYSeriesRenderer xyRenderer = (XYSeriesRenderer) renderer
						.getSeriesRendererAt(i);
				xyRenderer.setFillBelowLine(true);
				xyRenderer.setFillBelowLineColor(colors[i]);
			}
		}
		// Calls refreshChart rather than refresh, so the table, if created, is filled by
		// getStatisticView instead.
		refreshChart(dateFrom, dateTo);
		return ChartFactory.getTimeChartView(context, dataset, renderer, null);
	}

	@Override
	public void refresh(Long dateFrom, Long dateTo) {
		refreshChart(dateFrom, dateTo);
		refreshStatistic(dateFrom, dateTo);
	}

	private void refreshStatistic(Long dateFrom, Long dateTo) {
		// Nothing to show until the table exists and a body size is known.
		if (table == null || bodysize <= 0.0) {
			return;
		}
		int type = DiabData.WEIGHT;
		String suffix = context.getString(R.string.bmi_unit);
		// Converts the lowest stored weight to BMI and rounds it to two decimals, e.g. 24.567 ×
		// 100 = 2456.7, rounded to 2457, divided by 100 gives 24.57.
		Double value = AbstractDemoChart.getMinValue(context, mKey, type, null,
				dateFrom, dateTo);
		if (value != null) {
			value = Math.round(BmiTools.calculateBMI(value, bodysize) * 100.0) / 100.0;
			table.changeValue(0, 1, value + " " + suffix);
		} else {
			// A null result prints question marks in place of the number.
			table.changeValue(0, 1, "??? " + suffix);
		}

		value = AbstractDemoChart.getMaxValue(context, mKey, type, null,
				dateFrom, dateTo);
		if (value != null) {
			value = Math.round(BmiTools.calculateBMI(value, bodysize) * 100.0) / 100.0;
			table.changeValue(0, 3, value + " " + suffix);
		} else {
			table.changeValue(0, 3, "??? " + suffix);
		}
		// The count is the number of weight entries in the range and is shown as is, without
		// conversion.
		Integer count = AbstractDemoChart.getCountValue(context, mKey, type,
				null, dateFrom, dateTo);
		if (count != null) {
			table.changeValue(1, 1, "" + count);
		} else {
			table.changeValue(1, 1, "???");
		}
		value = AbstractDemoChart.getAverageValue(context, mKey, type, null,
				dateFrom, dateTo);
		if (value != null) {
			value = Math.round(BmiTools.calculateBMI(value, bodysize) * 100.0) / 100.0;
			table.changeValue(1, 3, value + " " + suffix);
		} else {
			table.changeValue(1, 3, "???" + suffix);
		}
		// A null bound leaves its date cell empty.
		table.changeValue(
				2,
				1,
				dateFrom == null ? "" : DateFormat.getDateFormat(context).format(
						new Date(dateFrom.longValue())));
		table.changeValue(2, 3, dateTo == null ? "" :
				DateFormat.getDateFormat(context).format(new Date(dateTo)));
	}

	/**
	 * With a null bound the axis and its labels span the loaded BMI values. The bands are redrawn
	 * over the current start to end, so they always span the visible axis.
	 */
	private void refreshChart(Long dateFrom, Long dateTo) {
		// The last series holds the BMI values.
		TimeSeries series = (TimeSeries) dataset.getSeriesAt(dataset
				.getSeriesCount() - 1);
		fillTimeSeries(series, dateFrom, dateTo,
				DiabData.WEIGHT);
		double start;
		double end;
		if (dateFrom == null || dateTo == null) {
			start = series.getMinX();
			end = series.getMaxX();
		} else {
			start = dateFrom.longValue();
			end = dateTo.longValue();
		}
		long middle = Math.round((start + end) / 2.0);
		renderer.setXAxisMin(start);
		renderer.setXAxisMax(end);
		renderer.clearXTextLabels();
		renderer.addXTextLabel(start, DateFormat.getDateFormat(context).format(
				new Date((long) start)));
		renderer.addXTextLabel(middle, DateFormat.getDateFormat(context)
				.format(new Date(middle)));
		renderer.addXTextLabel(end, DateFormat.getDateFormat(context).format(
				new Date((long) end)));
		// Bands are redrawn after start and end are known, one per threshold, so their index
		// matches defaultValues.
		for (int i = 0; i < dataset.getSeriesCount() - 1; i++) {
			refreshXYSeriesAt(i, start, end, defaultValues[i]);
		}
	}

	/**
	 * Replaces the band at position with a two-point horizontal line at value from start to end.
	 */
	private void refreshXYSeriesAt(int position, double start, double end,
			double value) {
		XYSeries series = dataset.getSeriesAt(position);
		series.clear();
		series.add(start, value);
		series.add(end, value);
	}

	/**
	 * Clears the series first, so with no body size it stays empty. Otherwise it reads weights of
	 * the given type newest first, within the optional bounds, and adds each as BMI using the
	 * stored body size.
	 */
	private void fillTimeSeries(TimeSeries series, Long dateFrom, Long dateTo,
			int type) {
		series.clear();
		if (bodysize <= 0.0) {
			return;
		}
		String[] projection = new String[] { "date", "value" };

		String where = "type = " + type;
		if (dateFrom != null) {
			where += " AND date >= " + dateFrom;
		}
		if (dateTo != null) {
			where += " AND date <= " + dateTo;
		}
		// The cursor and database are closed in finally even if reading fails.
		database.open();
		Cursor c = database.getDiabetesData("diabetes",
				projection, where, null, null, null,
				"date DESC");
		try {
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					if (c.moveToPosition(i)) {
						Date date = new Date(c.getLong(c
								.getColumnIndex("date")));
						double value = c.getDouble(c.getColumnIndex("value"));
						value = BmiTools.calculateBMI(value, bodysize);
						series.add(date, value);
					}
				}
			}
		} finally {
			c.close();
			database.close();
		}
	}

	/**
	 * Reads the value of the newest row with type 5, since rows are ordered by date descending and
	 * only the first is used. It returns 0.0 when no such row exists.
	 */
	private double getBodysize() {
		double bodysize = 0.0;
		String[] projection = new String[] { "value" };
		String where = "type = 5";

		database.open();
		Cursor c = database.getDiabetesData("diabetes",
				projection, where, null, null, null,
				"date DESC");
		try {
			if (c.moveToFirst()) {
				bodysize = c.getDouble(c.getColumnIndex("value"));
			}
		} finally {
			c.close();
			database.close();
		}
		return bodysize;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.bmi);
	}

	@Override
	public View getStatisticView(Long dateFrom, Long dateTo) {
		// Three rows of label/value pairs; refreshStatistic fills the value cells (0,1), (0,3),
		// (1,1), (1,3), (2,1) and (2,3).
		String[][] info = new String[][] {
				{ context.getString(R.string.min), "",
						context.getString(R.string.max), "" },
				{ context.getString(R.string.count), "",
						context.getString(R.string.average), "" },
				{ context.getString(R.string.from), "",
						context.getString(R.string.to), "" } };
		table = new StatisticTable(context, info);
		TableLayout tableLayout = table.getTableLayout();
		refreshStatistic(dateFrom, dateTo);
		return tableLayout;
	}

}
