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

/**
 * Weight chart (time chart).
 */
public class WeightChart extends AbstractDemoChart implements IChart {
	
	public static final int yCoord = 260;
	
	private Integer AXIS_MAX;
	private Integer AXIS_MIN;
	
	private StatisticTable table;
	private Context context;
	private DiabetesDatabase database;
	
	private XYMultipleSeriesDataset dataset; 
	private XYMultipleSeriesRenderer renderer;
	private String mKey;
	
	/**
	 * Constructor.
	 */
	public WeightChart(Context context, String dbkey) {
		this.context = context;
		mKey = dbkey;
		// Each chart owns its own database helper for the given key; fillTimeSeries opens and
		// closes it on every load.
		database = new DiabetesDatabase(context, dbkey);
	}
	
	
	/**
	 * Returns the view to be displayed. AChartEngine method
	 * 
	 * @param dateFrom From date (start range), null == ignore
	 * @param dateTo To date (finish range), null == ignore
	 * @return GraphicalView Graphical view of the chart. AChartEngine class.
     */
	@Override
	public GraphicalView getView(Long dateFrom, Long dateTo) {
		/* Resources */
		Resources res = context.getResources();
		
		/* Name of series */
	    String [] titles = new String[] { 
	    		res.getString(R.string.weight)
	    };
	    
	    /* Chart name */
	    String chartName = "";
	    
	    /* Axes names */
	    String yAxisName = res.getString(R.string.weight);
	    String xAxisName = res.getString(R.string.date);
	    
	    List<Date[]> x = new ArrayList<Date[]>();
	    List<double[]> values = new ArrayList<double[]>();
	   
	    /* Emtpy data */
	    Date[] xValues = new Date[0];
	    // One empty series is registered so index 0 exists; refreshChart clears and fills it.
	    double[] yValues = new double[0];
	    x.add(xValues);
	    values.add(yValues);  
	    
	    /* Colors */
	    int[] colors = new int[] {
	    		res.getColor(R.color.weight)
	    };
	    
	    /* Point Styles */
	    PointStyle[] styles = new PointStyle[] { 
	    		PointStyle.CIRCLE
	    };
	    
	    /* Dataset */
	    dataset = buildDateDataset(titles, x, values);
	    double xMin = dataset.getSeriesAt(0).getMinX();
	    double xMax = dataset.getSeriesAt(0).getMaxX();
	    
	    /* Renderer */
	    renderer = buildRenderer(context, colors, styles);
	    
	    /* Axes color */
	    int axisColor = res.getColor(R.color.chart_axis);
	    
	    // Reset on every getView call; passed as the y-axis limits to setChartSettings.
	    AXIS_MAX = null;
	    AXIS_MIN = null;
	    
	    /* Chart settings */
	    setChartSettings(
	    		renderer,
	    		chartName,
	    		xAxisName,
	    		yAxisName,
	    		xMin,
	    		xMax,
	    		AXIS_MIN,
	    		AXIS_MAX,
	    		axisColor,
	    		axisColor);
	    
	    /* Labels */
	    renderer.setXLabels(0);
	    renderer.setYLabels(10);
	    
	    /* Zoom */
	    renderer.setZoomEnabled(false, true);
	    renderer.setPanEnabled(false, true);
	    renderer.setZoomButtonsVisible(false);
	    
	    /* General settings */
	    renderer.setFitLegend(true);
	    int bgColor = res.getColor(R.color.background);
	    renderer.setApplyBackgroundColor(true);
	    renderer.setBackgroundColor(bgColor);
	    renderer.setMarginsColor(bgColor);
	   
	  	renderer.setYAxisAlign(Paint.Align.LEFT, 0);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    // Series renderer
	    int length = renderer.getSeriesRendererCount();
	    for (int i = 0; i < length; i++) {
	    	SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
	        seriesRenderer.setDisplayChartValues(false);
	        
	        // Line width
	        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
	        r.setLineWidth(2);
	        r.setFillPoints(true);
	      }
	    
	    // Refresh data
	    refreshChart(dateFrom, dateTo);

	    // Time Chart
	    return ChartFactory.getTimeChartView(context, dataset, renderer, null);
	}

	/**
	 * Refresh the shown data.
	 * @param dateFrom From date (start range), null == ignore
	 * @param dateTo To date (finish range), null == ignore 
	 */
	@Override
	public void refresh(Long dateFrom, Long dateTo) {
		// Refresh chart and statistic
		refreshChart(dateFrom, dateTo);
		// The table is only refreshed after getStatisticView has created it; until then
		// refreshStatistic does nothing.
		refreshStatistic(dateFrom, dateTo);
	}
	
	/**
	 * Refresh statistic data.
	 */
	private void refreshStatistic(Long dateFrom, Long dateTo) {
		// Table must be created
		if (table != null) {
			// Type to analyse
			int type = DiabData.WEIGHT;
			
			// Weight unit
			int weightUnitCode = Integer.parseInt(Tools.loadPreferences(context, 
					"unit_weight_", "0"));
			String unitWeight = BmiTools.getUnitWeight(context, weightUnitCode);
			
			// Minimum value
			Double min = getMinValue(context, mKey, type, null, dateFrom, dateTo);
			if (min != null) {
				// Round to 2 decimal places
				min = (double)Math.round(BmiTools.getWeight(min, 0, weightUnitCode)*100)/100;
				table.changeValue(0, 1, min + " " + unitWeight);
			}
			else
				table.changeValue(0, 1, "??? " + unitWeight);	
			
			// Maximum value
			Double max = getMaxValue(context, mKey, type, null, dateFrom, dateTo);
			if (max != null) {
				// Round to 2 decimal places
				max = (double)Math.round(BmiTools.getWeight(max, 0, weightUnitCode)*100)/100;
				table.changeValue(0, 3, max + " " + unitWeight);
			}
			else
				table.changeValue(0, 3, "??? " + unitWeight);
			
			// Number of values
			Integer count = getCountValue(context, mKey, type, null, dateFrom, dateTo);
			if (count != null)
				table.changeValue(1, 1, count + "");
			else
				table.changeValue(1, 1, "???");
			
			// Average value
			Double avg = getAverageValue(context, mKey, type, null, dateFrom, dateTo);
			if (avg != null) {
				avg = (double)Math.round(BmiTools.getWeight(avg, 0, weightUnitCode)*100)/100;
				table.changeValue(1, 3, avg + " " + unitWeight);
			}
			else
				table.changeValue(1, 3, "???" + unitWeight);
			
			// From date
			table.changeValue(2, 1, dateFrom == null ? "" : android.text.format.DateFormat.getDateFormat(context).format(new Date(dateFrom)));
			
			// To date
			table.changeValue(2, 3, dateTo == null ? "" : android.text.format.DateFormat.getDateFormat(context).format(new Date(dateTo)));
		}
	}
	
	/**
	 * Refresh the weight chart data.
	 * @param dateFrom From date (start range), null == ignore
	 * @param dateTo To date (finish range), null == ignore 
	 */
	private void refreshChart(Long dateFrom, Long dateTo) {
		
		// Refresh time series
	    TimeSeries series = (TimeSeries) dataset.getSeriesAt(0);
	    // This type must equal the type used in refreshStatistic so the chart and the table
	    // describe the same records.
	    fillTimeSeries(series, dateFrom, dateTo, DiabData.WEIGHT);

		// Date range
		Double xMin;
		Double xMax;
		// If either bound is missing the axis spans the loaded data instead, ignoring the bound
		// that was given.
		if (dateFrom == null || dateTo == null) {
			xMin = series.getMinX();
			xMax = series.getMaxX();
		}
		else {
			xMin = (double)dateFrom;
			xMax = (double)dateTo;
		}
		
		// Date range middle
		Double dateMiddle = (xMin + xMax) / 2.0;
		dateMiddle = (double)Math.round(dateMiddle);
	
		// Adjust axes
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		// Without clearing, labels from earlier ranges would stay on the axis next to the new
		// three.
		renderer.clearXTextLabels();
		renderer.addXTextLabel(xMin, android.text.format.DateFormat.getDateFormat(context).format(new Date(xMin.longValue())));
		renderer.addXTextLabel(dateMiddle, android.text.format.DateFormat.getDateFormat(context).format(new Date(dateMiddle.longValue())));
		renderer.addXTextLabel(xMax, android.text.format.DateFormat.getDateFormat(context).format(new Date(xMax.longValue())));
	}
	
	/**
	  * Load data from database into a new time series.
	  * 
	  * @param series time series to be filled.
	  * @param dateFrom from date (start range), null == ignore
	  * @param dateTo to date (finish range), null == ignore 
	  * @param type data type to load.
	  */
	private void fillTimeSeries(TimeSeries series, Long dateFrom, Long dateTo, int type) {
		// Time series leeren
		series.clear();
			
		String [] from = { "date",
		 				   "value"
		};
		// Type
		String dbSelect = "type = " + type;
		
		// From-Date
		if (dateFrom != null)
			dbSelect += " AND date >= " + dateFrom;
		
		// To-Date
		if (dateTo != null)
			dbSelect += " AND date <= " + dateTo;
		
        // Open database
        database.open();
        
        // Get all records which are between the two dates
		Cursor c = database.getDiabetesData(
				"diabetes",
				from,
				dbSelect,
				null,
				null,
				null,
				"date DESC");

		// The cursor and the database opened above are closed even if reading a row throws.
		try {
			// Table with entries
			if (c.getCount() > 0) {
				// Rows whose position cannot be reached are skipped.
				for (int i = 0; i < c.getCount(); i++) {
					// With current row
					if (c.moveToPosition(i)) {
		 				Date date = new Date(c.getLong(c.getColumnIndex("date")));
		 				double value = c.getDouble(c.getColumnIndex("value"));
			    
		 				// Add to data set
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
	 * Name of the chart.
	 * @return Name of the chart.
	 */
	@Override
	public String getTitle() {
		return context.getString(R.string.weight);
	}
	
	
	/**
	 * Replaces the table refreshStatistic writes to; values go in columns 1 and 3, with the date
	 * range in row 2.
	 */
	@Override
	public View getStatisticView(Long dateFrom, Long dateTo) {
		// Content
		String[][] content = {
			// Min, max
			{ context.getString(R.string.min), "", context.getString(R.string.max), "" },
			// Count, average
			{ context.getString(R.string.count), "", context.getString(R.string.average), "" },
			// Date from, to
			{ context.getString(R.string.from), "", context.getString(R.string.to), "" },
		};
		
		// Table design
		table = new StatisticTable(context, content);
		
		// Layout generieren
		TableLayout layout = table.getTableLayout();
		
		// Daten anzeigen
		refreshStatistic(dateFrom, dateTo);
		
		return layout;
	}
}
