/*
 * Plots weight entries over time as a date-axis line chart and fills a small statistics table for
 * the same range. The constructor reads per-key Y-axis bounds from preferences. getView builds the
 * dataset and renderer from protected hooks for titles, colors, point styles, series types and
 * Y-axis text, which subclasses can override to chart other entry types. refreshChart refills each
 * series from the database and relabels the x axis with three dates. refresh also updates the
 * table once getStatisticView has created it.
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
import com.fenrovia.android.diabetes.Tools;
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

public class DefaultChart extends AbstractDemoChart implements IChart{
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	/**
	 * Null until getStatisticView runs; refreshStatistic does nothing while it is null.
	 */
	private StatisticTable table;

	private Context context;
	private String mKey;
	private DiabetesDatabase database;
	
	/**
	 * The Y-axis bounds are read once in the constructor, so a later preference change only takes
	 * effect in a new instance.
	 */
	private int AXIS_MAX;
	private int AXIS_MIN;
	/**
	 * Constructor
	 */
	public DefaultChart(final Context context, String key) {
		this.context = context;
		this.mKey = key;
		this.database = new DiabetesDatabase(context, key);
		this.AXIS_MAX = this.getMaxYAxis(context, key);
		this.AXIS_MIN = this.getMinYAxis(context, key);
	}
	
	protected int getMinYAxis(Context context, String key)
	{
		// The preference key joins a fixed prefix with the chart key, with 0 passed as the
		// default.
		return Tools.loadPreferences(context, "weight_min_" + key, 0); 
	}
	
	protected int getMaxYAxis(Context context, String key)
	{
		// 260 is passed as the default upper bound.
		return Tools.loadPreferences(context, "weight_max_" + key, 260); 
	}
	
	/**
	 * Returns the chart view
	 */
	@Override
	public GraphicalView getView(Long dateFrom, Long dateTo) {
		// Get resources
		Resources res = context.getResources();
		
		String[] titles = getSeriesTitle(res);
		String title = "";
		
		String yAxis = getYAxisText(res);
		String xAxis = res.getString(R.string.date); //TODO: mit zusätzlichem Zeitfilter dann kein Datum mehr verfügbar, dann Zeit im Format hh:mm anzeigen
		
		List<Date[]> dates = new ArrayList<Date[]>(); // a list of 1 Array<Date> zero positions
		List<double[]> values = new ArrayList<double[]>(); // a list of 1 Array<double> zero positions
		Date[] datesArray = new Date[0];
		double[] valuesArray = new double[0];
		dates.add(datesArray);
		values.add(valuesArray);
		
		int[] colors = getSeriesColor(res);
		PointStyle[] styles = getSeriesPointStyle();
		
		// Starts with one empty date series, which refreshChart fills before the view is returned.
		dataset = buildDateDataset(titles, dates, values);
		
		// These bounds come from the still-empty series. refreshChart replaces them through
		// setXAxisMin and setXAxisMax.
		double xMin = dataset.getSeriesAt(0).getMinX();
		double xMax = dataset.getSeriesAt(0).getMaxX();
		
		renderer = buildRenderer(context, colors, styles);

		int axisColor = res.getColor(R.color.chart_axis);
	    setChartSettings(renderer, title, xAxis, yAxis, 
	    		xMin, xMax, Integer.valueOf(AXIS_MIN), Integer.valueOf(AXIS_MAX), axisColor, axisColor);
	    
	    // No automatic x labels; refreshChart adds three date text labels instead.
	    renderer.setXLabels(0);

		renderer.setYLabels(10);
		
		// Zoom and pan work only on the Y axis, so the x range stays as refreshChart sets it.
		renderer.setZoomEnabled(false, true);
		renderer.setPanEnabled(false, true);
		renderer.setZoomButtonsVisible(false);
		renderer.setFitLegend(true);
		
		int backgroundColor = res.getColor(R.color.background);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(backgroundColor);
		renderer.setMarginsColor(backgroundColor);
		renderer.setYAxisAlign(Paint.Align.LEFT, 0); // 设置Y轴左对齐
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		// hide chart values, set line width and filled points on every series
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
		    seriesRenderer.setDisplayChartValues(false);
			// The cast needs every series renderer from buildRenderer to be an XYSeriesRenderer.
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setLineWidth(2);
			r.setFillPoints(true);
		}
		// Fills the data and x range before the view is built. The statistics table is not touched
		// here.
		refreshChart(dateFrom, dateTo);
		return ChartFactory.getTimeChartView(context, dataset, renderer, null);
	}
	
	/**
	 * Symbol types for the series
	 */
	protected PointStyle[] getSeriesPointStyle()
	{
		return new PointStyle[] {PointStyle.CIRCLE};
	}
	
	/**
	 * Colors for the series
	 */
	protected int[] getSeriesColor(Resources res)
	{
		return new int[] {res.getColor(R.color.weight)};
	}
	
	/**
	 * Title for different series
	 */
	protected String[] getSeriesTitle(Resources res)
	{
		// Return an array of strings because there might be more series
		return new String[] {getYAxisText(res)};
	}
	
	/**
	 * Returns Text for the Y-Axis
	 */
	protected String getYAxisText(Resources res)
	{
		return res.getString(R.string.weight);
	}
	
	/**
	 * refresh the chart
	 */
	@Override
	public void refresh(Long dateFrom, Long dateTo) {
	    	// Updates the chart first, then the table, both for the same range.
	    	this.refreshChart(dateFrom, dateTo);
	    	this.refreshStatistic(dateFrom, dateTo);
	}
	
	/**
	 * Writes values into fixed cells of the table from getStatisticView: row 0 columns 1 and 3 get
	 * min and max, row 1 gets count and average, and row 2 gets the from and to dates. A null
	 * result shows ??? in its cell, and a null date leaves the cell empty.
	 */
	private void refreshStatistic(Long dateFrom, Long dateTo)
	{
		if(this.table != null)
		{
			int type = this.getStatisticType();
			// The unit label is kilograms for whatever type getStatisticType returns.
			String unit = context.getResources().getString(R.string.weight_kilograms);
			// Minimum
			Double minimum = AbstractDemoChart.getMinValue(context, mKey, type, null, dateFrom, dateTo);
			if(minimum != null)
				table.changeValue(0, 1, minimum + " " + unit);
			else
				table.changeValue(0, 1, "??? " + unit);
			// Maximum
			Double maximum = AbstractDemoChart.getMaxValue(context, mKey, type, null, dateFrom, dateTo);
			if(maximum != null)
				table.changeValue(0, 3, maximum + " " + unit);
			else
				table.changeValue(0, 3, "??? " + unit);
			// Count
			Integer count = AbstractDemoChart.getCountValue(context, mKey, type, null, dateFrom, dateTo);
			if(count != null)
				table.changeValue(1, 1, "" + count);
			else
				table.changeValue(1, 1, "???");
			// Average
			Double average = AbstractDemoChart.getAverageValue(context, mKey, type, null, dateFrom, dateTo);
			if(average != null)
				table.changeValue(1, 3, average + " " + unit);
			else
				table.changeValue(1, 3, "???" + unit);
			// From Date
			table.changeValue(2, 1, dateFrom == null ? "" : DateFormat.getDateFormat(context).format(new Date(dateFrom)));
			// To Date
			table.changeValue(2, 3, dateTo == null ? "" : DateFormat.getDateFormat(context).format(new Date(dateTo)));
		}
	}
	
	/**
	 * Return the type of statistic
	 */
	protected int getStatisticType()
	{
		return DiabData.WEIGHT;
	}
	
	
	/**
	 * Refills each series with the type at the same index of getSeriesType, so that array needs at
	 * least as many entries as the dataset has series.
	 */
	private void refreshChart(Long dateFrom, Long dateTo) {
		TimeSeries series = null;
		int types[] = this.getSeriesType();
		
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
	    	this.fillTimeSeries((TimeSeries) dataset.getSeriesAt(i), dateFrom, dateTo, types[i]);

			if (i == 0) {// only use first series for computing Min and Max Values
				series = (TimeSeries) dataset.getSeriesAt(0);
			}
		}

		if (series != null) {
			double xMin;
			double xMax;
			
			// When both dates are given, the axis spans exactly that range; otherwise it spans the
			// first series' data.
			if(dateFrom != null && dateTo != null)
			{
				xMin = dateFrom;
				xMax = dateTo;
			}
			else
			{
				xMin = series.getMinX();
				xMax = series.getMaxX();
			}
			// The middle label goes at the rounded midpoint: xMin 1000 and xMax 3001 give 2001.
			long dateMiddle = Math.round((xMin+xMax)/2);

		    renderer.setXAxisMin(xMin);
		    renderer.setXAxisMax(xMax);
		    // Old labels are cleared first so repeated refreshes don't stack dates.
		    renderer.clearXTextLabels();
		    renderer.addXTextLabel(xMin, DateFormat.getDateFormat(context).format(new Date((long) xMin)));
		    renderer.addXTextLabel(dateMiddle, DateFormat.getDateFormat(context).format(new Date(dateMiddle)));
		    renderer.addXTextLabel(xMax, DateFormat.getDateFormat(context).format(new Date((long) xMax)));
		}
	}
	
	/**
	 * Type of the series
	 */
	protected int[] getSeriesType()
	{
		return new int[] {DiabData.WEIGHT};
	}
	
	/**
	 * A null bound drops that condition, so nulls for both read every entry of the type. The
	 * cursor and database are closed in the finally block even if reading fails.
	 */
	private void fillTimeSeries(TimeSeries series, Long dateFrom, Long dateTo, int type) {
		Date xValue;
		double yValue;
		series.clear();
		String[] projection = new String[] {"date", "value"};
		String selection = "type = " + type;
		if(dateFrom != null)
			selection += " AND date >= " + dateFrom;
		if(dateTo != null)
			selection += " AND date <= " + dateTo;
		
		database.open();
		Cursor c = database.getDiabetesData("diabetes", // table
				projection, // columns
				selection, null, null, null,
				"date DESC");
		try {
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					if (c.moveToPosition(i)){
						xValue = new Date(c.getLong(c.getColumnIndex("date")));
						yValue = c.getDouble(c.getColumnIndex("value"));
						series.add(xValue, yValue);
					}
				}
			}
		} finally {
			c.close();
			database.close();
		}
	}
	
	/**
	 * Returns the name of the chart
	 */
	@Override
	public String getTitle() {
		return this.context.getString(R.string.weight);
	}
	
	/**
	 * Return a View with informations of the values
	 */
	@Override
	public View getStatisticView(Long dateFrom, Long dateTo)
	{
		// Labels sit in columns 0 and 2. The empty columns 1 and 3 receive the values written by
		// refreshStatistic.
		String[][] content = new String[][] {
				new String[] {context.getString(R.string.min), "",
						context.getString(R.string.max), ""},
				new String[] {context.getString(R.string.count), "",
						context.getString(R.string.average), ""},
				new String[] {context.getString(R.string.from), "",
						context.getString(R.string.to), ""}
		};
		
		// Kept in the field so later refresh calls update this same table.
		table = new StatisticTable(context, content);
		TableLayout layout = table.getTableLayout();
		this.refreshStatistic(dateFrom, dateTo);
		return layout;
	}
}
