/*
 * Shows blood glucose readings as a time chart drawn over three horizontal reference bands, plus
 * an optional table of min, max, count, average and an HbA1c estimate. The constructor loads the y
 * axis limits stored under the key. getView builds four empty series (three bands, and the
 * readings at index 3), styles them and calls refresh. refresh updates the table, then reloads the
 * readings and redraws the bands across the resulting x range. The table exists only after
 * getStatisticView has run, so statistics are skipped until then, while the chart part of refresh
 * needs getView first.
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
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import statistic.StatisticTable;

public class GlucoseChart extends AbstractDemoChart implements IChart
{
	/**
	 * Y axis bounds read from preferences keyed by the database key, defaulting to yCoord (260)
	 * and 40.
	 */
	private int AXIS_MAX;
	private int AXIS_MIN;
	/**
	 * Default top of the y axis and the height of the topmost band.
	 */
	public static final int yCoord = 260;
	
	private StatisticTable table;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private Context mContext;
	private DiabetesDatabase mDatabase;
	private String mKey;
	private int mType;

	public GlucoseChart(Context context, String key) 
	{
		mContext = context;
		mKey = key;
		mType = DiabData.BLUTZUCKER;
		mDatabase = new DiabetesDatabase(context, key);
		
		//Load Limits
		AXIS_MAX = Tools.loadPreferences(context, "glucose_max_" + mKey, yCoord);
		AXIS_MIN = Tools.loadPreferences(context, "glucose_min_" + mKey, 40);
	}
	
	public GraphicalView getView(Long dateFrom, Long dateTo) 
	{		
		Resources res = mContext.getResources();
		
		String[] titles = new String[] {	res.getString(R.string.higherLimit), 
				                            res.getString(R.string.normalLimit), 
				                            res.getString(R.string.lowerLimit), 
				                            res.getString(R.string.glucose)};
		
		String title = "";
		String Yachse = res.getString(R.string.glucose_unit_mg);
		String Xachse = res.getString(R.string.date);
		
		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		Date[] emptyDates = new Date[0];
		double[] emptyValues = new double[0];
		dates.add(emptyDates);
		dates.add(emptyDates);
		dates.add(emptyDates);
		dates.add(emptyDates);
		values.add(emptyValues);
		values.add(emptyValues);
		values.add(emptyValues);
		values.add(emptyValues);
		
		int[] colors = new int[] {	res.getColor(R.color.level_over), 
				                    res.getColor(R.color.level_normal), 
				                    res.getColor(R.color.level_under), 
				                    res.getColor(R.color.glucose)};
		
		PointStyle[] styles = new PointStyle[] {PointStyle.POINT, 
				PointStyle.POINT, 
				PointStyle.POINT, 
				PointStyle.CIRCLE};
		
		// The series are still empty here; refreshChart later sets the x range from the bounds or
		// the data.
		mDataset = buildDateDataset(titles, dates, values);
		double xMin = (mDataset.getSeriesAt(0)).getMinX();
		double xMax = (mDataset.getSeriesAt(0)).getMaxX();
		mRenderer = buildRenderer(mContext, colors, styles);
		int axis_color = 	res.getColor(R.color.chart_axis);
		setChartSettings(mRenderer, title, Xachse, Yachse, 
				xMin, 
				xMax, 
				AXIS_MIN, 
				AXIS_MAX, 
				axis_color, 
				axis_color);
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(20);
		// Zoom and pan are off on both axes, so the visible range comes only from refresh.
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setFitLegend(true);
		mRenderer.setPanEnabled(false, false);
		int chartBackgroundColor = res.getColor(R.color.background);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(chartBackgroundColor);
		mRenderer.setMarginsColor(chartBackgroundColor);
		mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);

		int length = mRenderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) 
		{
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
			seriesRenderer.setDisplayChartValues(false);
			// Index 3 is the readings series, drawn with wider, filled points; indices 0 to 2 are
			// the bands, each filled below its line in its own colour.
			if(i==3)
			{
				XYSeriesRenderer r = ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i));
				r.setLineWidth(res.getDimension(R.dimen.chart_pointSize));
				r.setFillPoints(true);
			}
			else
			{
				XYSeriesRenderer r = ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i));
				r.setFillBelowLine(true);
				r.setFillBelowLineColor(colors[i]);
			}
		}
		refresh(dateFrom, dateTo);
		return ChartFactory.getTimeChartView(mContext, mDataset, mRenderer, null);
	}

	public void refresh(Long dateFrom, Long dateTo) 
	{
		refreshStatistic(dateFrom, dateTo);
		refreshChart(dateFrom, dateTo);
	}
	
	private void refreshStatistic(Long dateFrom, Long dateTo) 
	{
		if (table != null) 
		{
			//Allgemein
			int type = DiabData.BLUTZUCKER;
            // The unit preference is stored as text and parsed here, and its code picks both the
            // converted value and the unit label.
            int glucoseUnitCode = Integer.parseInt(Tools.loadPreferences(mContext, "unit_glucose_", "1"));
			String unit = Tools.getUnitGlucose(mContext, glucoseUnitCode);
			
			//Min
			Double min = getMinValue(mContext, mKey, type, null, dateFrom, dateTo);
			if (min != null) 
			{
				//Wert in die richtige Einheit mg/dl oder mmol/l umrechnen, runden und anhaengen
				min = Tools.getGlucose(min, 0, glucoseUnitCode);
				// Rounds to two decimals: 5.678 becomes 567.8, rounds to 568, then 5.68.
				min = (double) Math.round(min * 100 ) / 100;
				table.changeValue(0, 1, min + " " + unit);
			}
			else
				table.changeValue(0, 1, "??? " + unit);
			
			//Max
			Double max = getMaxValue(mContext, mKey, type, null, dateFrom, dateTo);
			if (max != null) 
			{
				//Wert in die richtige Einheit mg/dl oder mmol/l umrechnen, runden und anhaengen
				max = Tools.getGlucose(max, 0, glucoseUnitCode);
				max = (double) Math.round(max * 100 ) / 100;
				table.changeValue(0, 3, max + " " + unit);
			}
			else
				table.changeValue(0, 3, "??? " + unit);
			
			//Anzahl
			Integer count = getCountValue(mContext, mKey, type, null, dateFrom, dateTo);
			if (count != null)
				table.changeValue(1, 1, "" + count);
			else
				table.changeValue(1, 1, "???");
			
			//Durchschnitt
			Double avg = getAverageValue(mContext, mKey, type, null, dateFrom, dateTo);
			if (avg != null) 
			{
				//Wert in die richtige Einheit mg/dl oder mmol/l umrechnen, runden und anhaengen
				Double displayavg = Tools.getGlucose(avg, 0, glucoseUnitCode);
				displayavg = (double) Math.round(displayavg * 100 ) / 100;
				table.changeValue(1, 3, displayavg + " " + unit);
			}
			else
				table.changeValue(1, 3, "???" + unit);
			
			//HbA1c
			if (avg != null && avg > 0) 
			{
				double HbA1c = 0.031 * avg + 2.393;
				HbA1c = (double) Math.round(HbA1c * 100 ) / 100;
				table.changeValue(2, 1, HbA1c + " %");
			}
			else
				table.changeValue(2, 1, "");
			
			// Open bounds leave the date cells blank.
			table.changeValue(3, 1, dateFrom == null ? "" : DateFormat.getDateFormat(mContext).format(new Date(dateFrom)));
			table.changeValue(3, 3, dateTo == null ? "" : DateFormat.getDateFormat(mContext).format(new Date(dateTo)));
		}
	}
	
	private void refreshChart(Long dateFrom, Long dateTo) 
	{
		// Only series 3 holds readings from the database; the bands are derived from the x range.
		TimeSeries series = (TimeSeries) mDataset.getSeriesAt(3);
		
		fillTimeSeries(series, dateFrom, dateTo);
		
		double xMin = 0; 
		double xMax = 0;
		
		// The requested range is used only when both bounds are set. Otherwise both ends come from
		// the loaded readings, so a single given bound does not shape the axis.
		if(dateFrom!=null && dateTo!=null) 
		{
			xMin = dateFrom;
			xMax = dateTo;
		} 
		else 
		{
			xMin = series.getMinX();
			xMax = series.getMaxX();
		}
		
		long dateMiddle = Math.round((xMin+xMax)/2);

		mRenderer.setXAxisMin(xMin);
		mRenderer.setXAxisMax(xMax);
		
		mRenderer.clearXTextLabels();
		mRenderer.addXTextLabel(xMin, DateFormat.getDateFormat(mContext).format(new Date((long) xMin)));
		mRenderer.addXTextLabel(dateMiddle, DateFormat.getDateFormat(mContext).format(new Date(dateMiddle)));
		mRenderer.addXTextLabel(xMax, DateFormat.getDateFormat(mContext).format(new Date((long) xMax)));
		
		//Levels
		refreshXYSeriesAt(0, xMin, xMax, yCoord); //Hi
		refreshXYSeriesAt(1, xMin, xMax, DiabData.highLevel); //Normal
		refreshXYSeriesAt(2, xMin, xMax, DiabData.lowLevel); //Low
	}
	
	/**
	 * Turns a series into a horizontal segment at value, made of two points at xMin and xMax.
	 */
	private void refreshXYSeriesAt(int position, double xMin, double xMax, double value) 
	{
		XYSeries series = mDataset.getSeriesAt(position);
		series.clear();
		series.add(xMin, value);
		series.add(xMax, value);
	}
	
	/**
	 * Loads readings of mType, newest first, with each given bound inclusive; it opens and closes
	 * the database itself.
	 */
	private void fillTimeSeries(TimeSeries series, Long dateFrom, Long dateTo) 
	{
		series.clear();
		
		String[] projection = {"date", "value"};
		
		String selection = "type = " + mType;
		if(dateFrom!=null)
			selection += " AND date >= " + dateFrom;
		if(dateTo!=null)
			selection += " AND date <= " + dateTo;
		
		mDatabase.open();
    	Cursor c = mDatabase.getDiabetesData("diabetes", projection, selection, null, null, null, "date DESC");
    	
    	if(c.getCount()>0) 
    	{
        	for(int i=0; i<c.getCount(); i++) 
        	{
            	if(c.moveToPosition(i)) 
            	{
            		Date date = new Date(c.getLong(c.getColumnIndex("date")));
            		double value = c.getDouble(c.getColumnIndex("value"));
					series.add(date, value);
            	}
        	}
    	}
    	c.close();
    	mDatabase.close();
	}

	public String getTitle() 
	{
		return mContext.getString(R.string.glucose);
	}

	/**
	 * Builds a 4×4 table with labels in columns 0 and 2 and empty value cells in columns 1 and 3.
	 * It keeps the table in a field so later refreshes update it, and fills it for the given
	 * range.
	 */
	public View getStatisticView(Long dateFrom, Long dateTo) 
	{		
		String[][] content = new String[4][4];
		content[0][0] = mContext.getString(R.string.min);
		content[0][1] = "";
		content[0][2] = mContext.getString(R.string.max);
		content[0][3] = "";
		
		content[1][0] = mContext.getString(R.string.count);
		content[1][1] = "";
		content[1][2] = mContext.getString(R.string.average);
		content[1][3] = "";
		
		content[2][0] = mContext.getString(R.string.HbA1c);
		content[2][1] = "";
		content[2][2] = "";
		content[2][3] = "";
		
		content[3][0] = mContext.getString(R.string.from);
		content[3][1] = "";
		content[3][2] = mContext.getString(R.string.to);
		content[3][3] = "";
		
		table = new StatisticTable(mContext, content);		
		TableLayout layout = table.getTableLayout();

		refreshStatistic(dateFrom, dateTo);
		return layout;
	}
}
