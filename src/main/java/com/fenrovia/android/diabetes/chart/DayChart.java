/*
 * Draws one day of diary entries as a combined chart, with hours of the day on the x axis. Bread
 * units and insulin are range bars sharing a left 0–26 scale, and glucose is a line on a right
 * 0–260 scale. getView builds the renderer and an empty three-series dataset, then refreshDataset
 * fills it with the day's rows through getCursor. refresh runs that fill again for another day,
 * reusing the same renderer and dataset. Bread bars rise from 0 and insulin bars hang down from
 * 26, so one scale carries both. The other public helpers read the same table into other series
 * shapes.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.Log;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.util.ArrayList;
import java.util.Calendar;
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

public class DayChart extends AbstractDemoChart{
	/**
	 * Created by getView and refilled by refreshDataset. Series 0 is bread units, 1 is insulin and
	 * 2 is glucose, which matches the chart type order RangeBar, RangeBar, Line.
	 */
	private XYMultipleSeriesDataset dataset;
	/**
	 * Set up in getView. refresh can only run after getView, because refreshDataset writes the
	 * chart title through this field.
	 */
	private XYMultipleSeriesRenderer renderer;

	private Context context;
	private DiabetesDatabase database;
			
	public DayChart(final Context context, String key) {
		this.context = context;
		// The key is handed to the DiabetesDatabase. Each query method here opens it before
		// calling getCursor and closes it afterwards.
		this.database = new DiabetesDatabase(context, key);
	}

	
	public GraphicalView getView(long date) {
		Resources res = context.getResources();
		final String breadUnitLabel = res.getString(R.string.breadunit_unit);
		final String insulinUnitLabel = res.getString(R.string.insulin_unit);
		final String rightAxis = res.getString(R.string.glucose_unit_mg);
		final String leftAxis= res.getString(R.string.units);
		final String xAxis = res.getString(R.string.time);
		final String insulin = res.getString(R.string.insulin);
		final String glucose = res.getString(R.string.glucose);
		final String breadunit = res.getString(R.string.breadunit);
		
		// Two scales: scale 0 holds the bars on the left axis and scale 1 holds the glucose values
		// on the right axis.
		renderer = new XYMultipleSeriesRenderer(2);
		// Zoom and pan are off on both axes, so the ranges set below stay fixed.
		renderer.setZoomEnabled(false, false);
		renderer.setPanEnabled(false, false);
		int color = res.getColor(R.color.background);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(color);
		renderer.setMarginsColor(color);
		renderer.setAxisTitleTextSize(res.getDimension(R.dimen.chart_axis_title)); //设置轴的名字字体
		renderer.setChartTitleTextSize(res.getDimension(R.dimen.chart_title)); //设置图表名字字体
		renderer.setLabelsTextSize(res.getDimension(R.dimen.chart_labels));
		renderer.setLegendTextSize(res.getDimension(R.dimen.chart_legend));
		renderer.setPointSize(res.getDimension(R.dimen.chart_pointSize));
		renderer.setMargins(res.getIntArray(R.array.chart_margins_small));
		renderer.setBarSpacing(0.5);
		renderer.setFitLegend(true);
		
		
		// Scale 0 is labelled by hand. Bread bars are drawn upward from 0, so a bar of 2 units
		// ends at y = 2 and the label there reads the value directly.
		renderer.addYTextLabel(0, "0 " + breadUnitLabel);
		renderer.addYTextLabel(2, "2 " + breadUnitLabel);
		renderer.addYTextLabel(4, "4 " + breadUnitLabel);
		renderer.addYTextLabel(6, "6 " + breadUnitLabel);
		// Blank labels at 8 to 12 leave an unlabelled gap between the bread region at the bottom
		// and the insulin region at the top.
		renderer.addYTextLabel(8, "");
		renderer.addYTextLabel(10, "");
		renderer.addYTextLabel(12, "");

		// Insulin bars hang down from 26, so a reading of v ends at 26 − v. The label at y = 14
		// therefore reads 12 (26 − 12 = 14), and the one at y = 24 reads 2.
		renderer.addYTextLabel(14, "12 " + insulinUnitLabel);
		renderer.addYTextLabel(16, "10 " + insulinUnitLabel);
		renderer.addYTextLabel(18, "8 " + insulinUnitLabel);
		renderer.addYTextLabel(20, "6 " + insulinUnitLabel);
		renderer.addYTextLabel(22, "4 " + insulinUnitLabel);
		renderer.addYTextLabel(24, "2 " + insulinUnitLabel);
		renderer.addYTextLabel(26, "0 " + insulinUnitLabel);
		
		renderer.setYLabels(20);
		renderer.setXLabels(12);
		color = res.getColor(R.color.chart_grid);
		renderer.setShowGrid(true);
		renderer.setGridColor(color);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		color = res.getColor(R.color.chart_axis);
		// The chart title is left empty here because refreshDataset sets the real one. The 0–24
		// and 0–26 ranges match the hour x values and the hand-labelled bar scale.
		setChartSettings(renderer, "", xAxis, leftAxis, 0d, 24d, 0, 26, color, color);
		
		// override Y-label settings
		// for right axis: 说明Renderer 是一个长度为2的数组，axis[1] 是右边的 axis
		renderer.setYTitle(rightAxis, 1);
		renderer.setYAxisAlign(Paint.Align.RIGHT,1);
		renderer.setYLabelsAlign(Paint.Align.LEFT, 1);
		// Scale 1 gets the same 0–24 hour range as scale 0 and its own 0–260 glucose range.
		renderer.setXAxisMin(0d, 1);
		renderer.setXAxisMax(24d, 1);
		renderer.setYAxisMin(0d, 1);
		renderer.setYAxisMax(260d, 1);
		
		
	    // Series renderers are added in the same order as the dataset series below, so renderer i
	    // styles series i.
	    SimpleSeriesRenderer seriesRendererBread = new SimpleSeriesRenderer(); // bread unit
	    seriesRendererBread.setColor(res.getColor(R.color.breadunit));
	    seriesRendererBread.setDisplayChartValues(false);
	    renderer.addSeriesRenderer(seriesRendererBread);

	    SimpleSeriesRenderer seriesRendererInsulin = new SimpleSeriesRenderer(); // insulin
	    seriesRendererInsulin.setColor(res.getColor(R.color.insulin));
	    seriesRendererInsulin.setDisplayChartValues(false);
	    renderer.addSeriesRenderer(seriesRendererInsulin);

	    // glucose
		XYSeriesRenderer xyRendererGlucose = new XYSeriesRenderer();
		xyRendererGlucose.setColor(res.getColor(R.color.glucose));
		xyRendererGlucose.setPointStyle(PointStyle.CIRCLE);
		xyRendererGlucose.setFillPoints(true);
		xyRendererGlucose.setLineWidth(2);
		xyRendererGlucose.setDisplayChartValues(false);
		renderer.addSeriesRenderer(xyRendererGlucose);
		
		
		dataset = new XYMultipleSeriesDataset();
	    
	    // These start as empty placeholders. refreshDataset clears or replaces them before
	    // anything is drawn.
	    XYSeries xyDatasetBread = new XYSeries(breadunit);
	    XYSeries xyDatasetInsulin = new XYSeries(insulin);
	    XYSeries xyDatasetGlucose = new XYSeries(glucose);
	    
	    dataset.addSeries(xyDatasetBread);
	    dataset.addSeries(xyDatasetInsulin);
	    dataset.addSeries(xyDatasetGlucose);
	    
	    // Fills the series before the view is built. A null title makes it use the day's long date
	    // instead.
	    refreshDataset(date, null);
		
		// One chart type per dataset series, in dataset order, so the glucose series must stay in
		// third place.
		String[] chartType = new String[] {"RangeBar", "RangeBar", "Line"};
		
		return ChartFactory.getCombinedXYChartView(context, dataset, renderer, chartType);
	}

private void refreshDataset(long date, String title) {
    if (title != null) {
    	renderer.setChartTitle(title);
    } else {
        // The default title is the locale's long date format of the given timestamp.
        renderer.setChartTitle(DateFormat.getLongDateFormat(context).format(new Date(date)));
    }

    // bread unit und insulin are RangeSerie: first 0 then value or 26 then value
    XYSeries xyDatasetBread = dataset.getSeriesAt(0);
    XYSeries xyDatasetInsulin = dataset.getSeriesAt(1);

    // get0Date and get24Date come from the base class and bound this day's query window.
    long dateFrom = get0Date(date);
    long dateTo = get24Date(date);
    
    // Bread bars start at 0 and rise by the value; insulin bars start at 26 and drop by the value.
    // Both use factor 1.
    refreshRangeXYSeries(xyDatasetBread, DiabData.BROTEINHEITEN, dateFrom, dateTo, 0, true, 1);
    refreshRangeXYSeries(xyDatasetInsulin, DiabData.INSULIN, dateFrom, dateTo, 26, false, 1);

    // glucose is normal XYSerie
    dataset.removeSeries(2);
    String[] titles = new String[] {context.getResources().getString(R.string.glucose)};
    int[] type = new int[] {DiabData.BLUTZUCKER};
    // Single-element arrays query only glucose, over the same day window as the bars.
    addXYSeries(type, titles, new long[] {dateFrom}, new long[] {dateTo}, 1);
}


	/**
	 * Redraws the chart for another day. It works only after getView has created the dataset and
	 * renderer.
	 */
	public void refresh(long date, String title) {
	    	refreshDataset(date, title);
	}

	/**
	 * Builds a separate dataset, not the field, holding one XYSeries per type over the calendar
	 * day that contains date.
	 */
	public XYMultipleSeriesDataset getDataset(int[] type, String[] titles, long date) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		Double xValue;
		Double yValue;
		Calendar dateCalendar = Calendar.getInstance();
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTimeInMillis(date);
		// The day window runs from 00:00:00.000 to 23:59:59.999 on the date, in the default time
		// zone.
		dayCalendar.set(Calendar.HOUR_OF_DAY, 00);
		dayCalendar.set(Calendar.MINUTE, 00);
		dayCalendar.set(Calendar.SECOND, 0);
		dayCalendar.set(Calendar.MILLISECOND, 0);
		long dateFrom = dayCalendar.getTimeInMillis();
		
		dayCalendar.set(Calendar.HOUR_OF_DAY, 23);
		dayCalendar.set(Calendar.MINUTE, 59);
		dayCalendar.set(Calendar.SECOND, 59);
		dayCalendar.set(Calendar.MILLISECOND, 999);
		long dateTo = dayCalendar.getTimeInMillis();
		Cursor c;
		
		// The database is opened and closed once per type.
		for (int i = 0 ; i < type.length ; i++) {
			XYSeries series = new XYSeries(titles[i]);
			database.open();
			c = getCursor(type[i], dateFrom, dateTo);
			try {
				while (c.moveToNext()){
					dateCalendar.setTimeInMillis(c.getLong(c.getColumnIndex("date")));
					yValue = c.getDouble(c.getColumnIndex("value"));
					// Bread and insulin values are scaled by 10 here, so 1.5 units become 15.
					if (type[i] == DiabData.BROTEINHEITEN || type[i]  == DiabData.INSULIN) {
						yValue *= 10;
					}
					// Only the hour is used, so readings at 8:05 and 8:55 both land at x = 8.
					xValue = (double) dateCalendar.get(Calendar.HOUR_OF_DAY) ;
					Log.i("test",titles[i] + " xValue: " + xValue + " yValue: " + yValue);
					series.add(xValue, yValue);
				}
			} finally {
				c.close();
			}
			database.close();
			dataset.addSeries(series);
		}
		
		return dataset;
	}

	/**
	 * Returns raw values with the entry timestamp as x, for dateFrom to dateTo inclusive. No
	 * factor is applied.
	 */
	public TimeSeries getTimeSeries(int type, String title, long dateFrom, long dateTo) {
		Date xValue;
		double yValue;
		TimeSeries series = new TimeSeries(title);
		Cursor c;
		
		database.open();
		
		c = getCursor(type, dateFrom, dateTo);
		try {
			while (c.moveToNext()){
				xValue = new Date(c.getLong(c.getColumnIndex("date")));
				yValue = c.getDouble(c.getColumnIndex("value"));
				series.add(xValue, yValue);
			}
		} finally {
			c.close();
		}
		database.close();

		return series;
	}

	/**
	 * x is the hour plus the minute as a fraction, so 14:45 becomes 14.75. Each value is
	 * multiplied by factor.
	 */
	public XYSeries getXYSeries(int type, String title, long dateFrom, long dateTo, int factor) {
		double xValue;
		double yValue;
		XYSeries series = new XYSeries(title);
		Calendar dateCalendar = Calendar.getInstance(); // TODO: better use given locale
		Cursor c;
		
		database.open();
		
		c = getCursor(type, dateFrom, dateTo);
		try {
			while (c.moveToNext()){
				dateCalendar.setTimeInMillis(c.getLong(c.getColumnIndex("date")));
				xValue = dateCalendar.get(Calendar.HOUR_OF_DAY);
				xValue += ((double)dateCalendar.get(Calendar.MINUTE))/60.0; // minutes as a fraction of the hour
				yValue = c.getDouble(c.getColumnIndex("value")) * factor;
				series.add(xValue, yValue);
			}
		} finally {
			c.close();
		}
		database.close();
		if (series.getItemCount() == 0) series.add(0, 0); // do not display a empty chart
		return series;
	}

	/**
	 * Reads each type i over its own window, dateFrom[i] to dateTo[i], into parallel x and y
	 * arrays. It then hands them with the titles to the base class addXYSeries on the dataset
	 * field. Values are not multiplied here; factor is passed on.
	 */
	public void addXYSeries(int[] type, String[] titles, long[] dateFrom, long[] dateTo, int factor) {		
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		Calendar dateCalendar = Calendar.getInstance(); //TODO: better use given locale
		Cursor c;
		
		// One open covers all types, and the database is closed after the loop.
		database.open();

		for (int i = 0; i < type.length; i++) {
			c = getCursor(type[i], dateFrom[i], dateTo[i]);
			try{
				// The arrays are sized from the row count, and k advances with each moveToNext, so
				// slots fill in date-descending order.
				int length = c.getCount();
				if (length > 0) {
					double []xV = new double[length];
					double []yV = new double[length];
					for (int k=0; c.moveToNext(); k++) {
						dateCalendar.setTimeInMillis(c.getLong(c.getColumnIndex("date")));
						xV[k] = dateCalendar.get(Calendar.HOUR_OF_DAY);
						xV[k] += ((double)dateCalendar.get(Calendar.MINUTE))/60.0; // minutes as a fraction of the hour
						yV[k] = c.getDouble(c.getColumnIndex("value"));
					}
					x.add(xV);
					y.add(yV);
				} else {
					// A type with no rows still adds empty arrays, so x, y and titles keep the
					// same index.
					x.add(new double[0]);
					y.add(new double[0]);
				}
			} finally {
				c.close();
			}
		}
		database.close();

		addXYSeries(dataset, titles, x, y, factor);		
	}

	/**
	 * Clears the series and adds two points per reading at the same x: the bar's lower and upper
	 * end, which RangeBar reads as one bar. With plus the bar runs from start to start + value;
	 * otherwise from start − value to start. For example, insulin 4 at 7:30 with start 26 gives
	 * (7.5, 22) and (7.5, 26).
	 */
	public void refreshRangeXYSeries(XYSeries series, int type, long dateFrom, long dateTo, double start, boolean plus, int factor) {
		double xValue;
		double yValue;
		series.clear();
		Calendar dateCalendar = Calendar.getInstance(); // TODO: better use given locale
		Cursor c;
		
		database.open();
		
		c = getCursor(type, dateFrom, dateTo);
		try {
			while (c.moveToNext()){
				dateCalendar.setTimeInMillis(c.getLong(c.getColumnIndex("date")));
				xValue = dateCalendar.get(Calendar.HOUR_OF_DAY);
				xValue += ((double)dateCalendar.get(Calendar.MINUTE))/60.0; // minutes as a fraction of the hour
				yValue = c.getDouble(c.getColumnIndex("value")) * factor;
				
				if (plus) {
					series.add(xValue, start);
					series.add(xValue, start+yValue);
				} else {
					series.add(xValue, start-yValue);
					series.add(xValue, start);
				}
			}
		} finally {
			c.close();
		}
		database.close();
		// An empty result still gets a pair of points, keeping the two-points-per-bar shape.
		if (series.getItemCount() == 0) {
			series.add(0, 0); // do not display a empty chart
			series.add(0, 0); // do not display a empty chart
		}
	}
	
	/**
	 * Array form of refreshRangeXYSeries for several types, each with its own window, start and
	 * direction. Results go to the base class addXYSeries on the dataset field, with factor passed
	 * on unapplied.
	 */
	public void addRangeXYSeries(int[] type, String[] titles, long[] dateFrom, long[] dateTo, double[] start, boolean[] plus, int factor) {
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		Calendar dateCalendar = Calendar.getInstance(); //TODO: better use given locale
		Cursor c;
		
		database.open();
		
		for (int i = 0; i < type.length; i++) {
			
			c = getCursor(type[i], dateFrom[i], dateTo[i]);
			try{
				int length = c.getCount();
				if (length > 0) {
					// Two slots per row, one for each end of the bar.
					double []xV = new double[length*2];
					double []yV = new double[length*2];
					for (int k=0; c.moveToNext(); k+=2) {
						dateCalendar.setTimeInMillis(c.getLong(c.getColumnIndex("date")));
						xV[k] = dateCalendar.get(Calendar.HOUR_OF_DAY);
						xV[k] += ((double)dateCalendar.get(Calendar.MINUTE))/60.0; // minutes as a fraction of the hour
						double value = c.getDouble(c.getColumnIndex("value"));
	
						if (plus[i]) {
							// The x just computed at k is copied to k + 1 so both ends share the
							// reading's time. For example, bread 3 with start 0 fills y with 0 and
							// 3.
							xV[k+0] = xV[k+1] = xV[k];
							yV[k+0] = start[i];
							yV[k+1] = start[i]+value;
						} else {
							xV[k+0] = xV[k+1] = xV[k];
							yV[k+0] = start[i]-value;
							yV[k+1] = start[i];
						}
					}
					x.add(xV);
					y.add(yV);
				} else {
					x.add(new double[0]);
					y.add(new double[0]);
				}
			} finally {
				c.close();
			}
		}
		database.close();

		addXYSeries(dataset, titles, x, y, factor);
	}

    /**
     * Selects one type with both date bounds inclusive, newest first. The caller must have opened
     * the database and must close the returned cursor.
     */
    public Cursor getCursor(final int type, final long dateFrom, final long dateTo) {
		String[] projection = new String[] {"date", "value"};
		String selection = "type = " + type;
		selection += " AND date >= " + dateFrom;
		selection += " AND date <= " + dateTo;
		return database.getDiabetesData("diabetes", // table
				projection, // columns
				selection, null, null, null,
				"date DESC");
    }
}
