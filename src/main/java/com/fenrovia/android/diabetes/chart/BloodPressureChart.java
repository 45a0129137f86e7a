/*
 * Draws a time chart of blood pressure readings: pulse, systolic and diastolic, each paired with a
 * flat reference line at a fixed level. getView builds six empty series and their renderer, then
 * calls refresh, which updates the statistic table's date cells and reloads the series from the
 * database for the given window. The series order matters: even indexes hold the reference lines
 * and odd indexes the readings, and the titles, colors, styles and the line-width loop all follow
 * that order. getStatisticView creates the table, so refreshStatistic only changes it after that
 * call.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TableLayout;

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
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import statistic.StatisticTable;

public class BloodPressureChart extends AbstractDemoChart implements IChart {
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private StatisticTable table;
	private Context context;
	private DiabetesDatabase database;
	/**
	 * Fixed y-axis range, passed to setChartSettings as the lower and upper bound.
	 */
	public static final int yCoordStart = 30;
	public static final int yCoordEnd = 180;
	/**
	 * Heights of the three reference lines, drawn into series 0, 2 and 4 by refreshChart.
	 */
	public static final int PULSE = 60;
	public static final int SYSTOLIC = 140;
	public static final int DIASTOLIC = 100;

	public BloodPressureChart(Context context, String key) {
		this.context = context;
		database = new DiabetesDatabase(context, key);
	}

	@Override
	public GraphicalView getView(Long dateFrom, Long dateTo) {
		Resources res = context.getResources();

		String[] titles = new String[] { res.getString(R.string.pulseDef),
				res.getString(R.string.pulse),
				res.getString(R.string.systolicDef),
				res.getString(R.string.systolic),
				res.getString(R.string.diastolicDef),
				res.getString(R.string.diastolic) };

		String chartTitle = ""; // chart title
		String yTitle = res.getString(R.string.bloodpressure);
		String xTitle = res.getString(R.string.date);

		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		// One shared empty array per series; the six date/value pairs give the dataset exactly one
		// series per title.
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

		int[] colors = new int[] { res.getColor(R.color.pulseDef),
				res.getColor(R.color.pulse), res.getColor(R.color.systolicDef),
				res.getColor(R.color.systolic),
				res.getColor(R.color.diastolicDef),
				res.getColor(R.color.diastolic) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.CIRCLE, PointStyle.POINT, PointStyle.CIRCLE,
				PointStyle.POINT, PointStyle.CIRCLE };
		dataset = buildDateDataset(titles, dates, values);
		// The series are still empty here; refreshChart replaces the x-axis range later, once data
		// and bounds are known.
		double min = dataset.getSeriesAt(0).getMinX();
		double max = dataset.getSeriesAt(0).getMaxX();
		renderer = buildRenderer(context, colors, styles);
		int color = res.getColor(R.color.chart_axis);
		setChartSettings(renderer, chartTitle, xTitle, yTitle, min, max,
				yCoordStart, yCoordEnd, color, color);
		// Zero automatic x labels, so only the three date text labels added in refreshChart
		// appear.
		renderer.setXLabels(0);
		renderer.setYLabels(10);
		color = res.getColor(R.color.chart_grid);
		renderer.setGridColor(color);
		renderer.setShowGrid(false);

		// Zoom and pan work only along the y axis; the x range stays the one set by refreshChart.
		renderer.setZoomEnabled(false, true);
		renderer.setPanEnabled(false, true);
		renderer.setZoomButtonsVisible(false);
		renderer.setFitLegend(true);

		color = res.getColor(R.color.chart_background);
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
			XYSeriesRenderer xyRenderer = (XYSeriesRenderer) renderer
					.getSeriesRendererAt(i);
			// Odd indexes are the measured series and get thicker lines with filled points; even
			// indexes are the thin reference lines.
			if (i == 1 || i == 3 || i == 5) {
				xyRenderer.setLineWidth(2);
				xyRenderer.setFillPoints(true);
			} else {
				xyRenderer.setLineWidth(1);
			}

		}
		// Must run after dataset and renderer are assigned, since refreshChart reads both fields.
		refresh(dateFrom, dateTo);
		return ChartFactory.getTimeChartView(context, dataset, renderer, null);
	}

	@Override
	public void refresh(Long dateFrom, Long dateTo) {
		refreshStatistic(dateFrom, dateTo);
		refreshChart(dateFrom, dateTo);
	}

	private void refreshStatistic(Long dateFrom, Long dateTo) {
		// The table exists only after getStatisticView; before that, refreshing skips the
		// statistics.
		if (table != null) {
			table.changeValue(
					0,
					1,
					DateFormat.getDateFormat(context).format(
							new Date(dateFrom.longValue())));
			table.changeValue(0, 3,
					DateFormat.getDateFormat(context)
							.format(new Date(dateTo)));
		}
	}

	private void refreshChart(Long dateFrom, Long dateTo) {
		// Series 0 is the pulse reference line; its x extent is used for the axis when a bound is
		// null.
		TimeSeries series = (TimeSeries) dataset.getSeriesAt(0);
		fillDefaultTimeSeries((TimeSeries) dataset.getSeriesAt(0), dateFrom,
				dateTo, PULSE);
		fillDefaultTimeSeries((TimeSeries) dataset.getSeriesAt(2), dateFrom,
				dateTo, SYSTOLIC);
		fillDefaultTimeSeries((TimeSeries) dataset.getSeriesAt(4), dateFrom,
				dateTo, DIASTOLIC);
		fillTimeSeries((TimeSeries) dataset.getSeriesAt(1),
				(TimeSeries) dataset.getSeriesAt(3),
				(TimeSeries) dataset.getSeriesAt(5), dateFrom, dateTo,
				DiabData.BLOOD_PRESSURE);
		double start;
		double end;
		// With both bounds given, the axis spans exactly that window, e.g. from 1000 and to 3000
		// gives labels at 1000, 2000 and 3000.
		if (dateFrom == null || dateTo == null) {
			start = series.getMinX();
			end = series.getMaxX();
		} else {
			start = dateFrom.longValue();
			end = dateTo.longValue();
		}
		// The midpoint is rounded to whole milliseconds so it can become a Date for the middle
		// label.
		long middle = Math.round((start + end) / 2.0);
		renderer.setXAxisMin(start);
		renderer.setXAxisMax(end);
		renderer.clearXTextLabels();
		renderer.addXTextLabel(start, DateFormat.getDateFormat(context).format(
				new Date(dateFrom.longValue())));
		renderer.addXTextLabel(middle, DateFormat.getDateFormat(context)
				.format(new Date(middle)));
		renderer.addXTextLabel(end, DateFormat.getDateFormat(context).format(
				new Date(dateTo)));
	}

	/**
	 * Clears the three reading series, then reads the matching rows newest first. Each row's date
	 * is added to all three series, with value, value1 and value2 respectively, so the series
	 * share the same x points. Each bound narrows the where clause only when it is non-null.
	 */
	private void fillTimeSeries(TimeSeries series_value,
			TimeSeries series_value1, TimeSeries series_value2, Long dateFrom,
			Long dateTo, int type) {
		series_value.clear();
		series_value1.clear();
		series_value2.clear();
		String[] projection = new String[] { "date", "value", "value1",
				"value2" };

		String where = "type = " + type;
		if (dateFrom != null) {
			where += " AND date >= " + dateFrom;
		}
		if (dateTo != null) {
			where += " AND date <= " + dateTo;
		}
		// The database is opened before the query, and the cursor and database are closed in the
		// finally block even if reading a row throws.
		database.open();
		Cursor c = database.getDiabetesData("diabetes",
				projection, where, null, null, null,
				"date DESC");
		try {
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					// A row the cursor cannot move to is skipped rather than ending the loop.
					if (c.moveToPosition(i)) {
						Date date = new Date(c.getLong(c
								.getColumnIndex("date")));
						double value = c.getDouble(c.getColumnIndex("value"));
						double value1 = c.getDouble(c.getColumnIndex("value1"));
						double value2 = c.getDouble(c.getColumnIndex("value2"));
						series_value.add(date, value);
						series_value1.add(date, value1);
						series_value2.add(date, value2);
					}
				}
			}
		} finally {
			c.close();
			database.close();
		}
	}

	/**
	 * Two points of equal height at the window's ends form a horizontal line across it.
	 */
	private void fillDefaultTimeSeries(TimeSeries series, Long dateFrom,
			Long dateTo, double value) {
		series.clear();
		series.add(dateFrom.longValue(), value);
		series.add(dateTo.longValue(), value);
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.bloodpressure);
	}

	@Override
	public View getStatisticView(Long dateFrom, Long dateTo) {
		// One row of from label, from date, to label, to date; refreshStatistic fills cells (0,1)
		// and (0,3).
		String[][] info = new String[][] {
				{ context.getString(R.string.from), "",
						context.getString(R.string.to), "" }, };
		table = new StatisticTable(context, info);
		TableLayout tableLayout = table.getTableLayout();
		refreshStatistic(dateFrom, dateTo);
		return tableLayout;
	}

}
