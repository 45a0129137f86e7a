/*
 * Builds a time chart with one line per reading type, reading each type's values from the diabetes
 * database within optional date bounds. getView takes the series list from getChartSeries, creates
 * empty series and a renderer from it, and applies the overridable axis, zoom and colour settings.
 * It then calls refresh to load data and set the x axis, and refresh can be called again later to
 * reload for new bounds. Subclasses change the chart through the protected getters and
 * overrideRendererSettings. mSeries, mDataset and mRenderer are set in getView, so refresh needs
 * getView to have run first.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.view.View;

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
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GeneralXYChart extends AbstractDemoChart implements IChart {
	
	/**
	 * Describes one plotted series: its legend title, line colour, point style, and the reading
	 * type that filters rows in the query.
	 */
	class ChartSerie {
		public String title;
		public int color;
		public PointStyle pointStyle;
		public int type;
		
		public ChartSerie(String title, int color, PointStyle pointStyle, int type) {
			this.title = title;
			this.color = color;
			this.pointStyle = pointStyle;
			this.type = type;
		}
	}

	protected Context mContext;
	private DiabetesDatabase mDatabase;
	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;
	private ChartSerie[] mSeries;
	
	public GeneralXYChart(Context context, String key) {
		mContext = context;
		mDatabase = new DiabetesDatabase(context, key);
	}
	
	/**
	 * The array order fixes each series' index in the dataset and renderer, and refresh matches
	 * series to queries by that index.
	 */
	protected ChartSerie[] getChartSeries() {
		Resources res = mContext.getResources();
    	ChartSerie[] series = {
    		new ChartSerie(res.getString(R.string.redness), Color.rgb(255, 51, 255), PointStyle.POINT, DiabData.REDNESS),
    		new ChartSerie(res.getString(R.string.weep), Color.rgb(51, 0, 153), PointStyle.POINT, DiabData.WEEP),
    		new ChartSerie(res.getString(R.string.pain), Color.rgb(255, 0, 0), PointStyle.POINT, DiabData.PAIN),
    		new ChartSerie(res.getString(R.string.itching), Color.rgb(0, 204, 0), PointStyle.POINT, DiabData.ITCHING),
	    };
    	
    	return series;
	}
	
	protected boolean getSetMaxY() {
		return true;
	}

	protected double getMaxY() {
		return 10;
	}
	
	protected boolean getZoomButtonsVisible() {
		return true;
	}
	
	protected int getBackgroundColor() {
    	return mContext.getResources().getColor(R.color.background);
	}
	
	/**
	 * Hook for subclasses: a non-null return replaces the renderer used for the view and for later
	 * refreshes, while null keeps the one set up in getView.
	 */
	protected XYMultipleSeriesRenderer overrideRendererSettings(XYMultipleSeriesRenderer renderer) {
		return null;
	}

	public GraphicalView getView(Long dateFrom, Long dateTo) {
		
		mSeries = getChartSeries();
		
		int len = mSeries.length;
		String[] titles = new String[len];
		int[] colors = new int[len];
		PointStyle[] styles = new PointStyle[len];

		List<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		// Every series starts empty, and refresh fills them after the renderer is set up.
		Date[] emptyDates = new Date[0];
		double[] emptyValues = new double[0];

		for (int i = 0; i < len; i++) {
			titles[i] = mSeries[i].title;
			colors[i] = mSeries[i].color;
			styles[i] = mSeries[i].pointStyle;

			dates.add(emptyDates);
			values.add(emptyValues);
		}

		mRenderer = buildRenderer(mContext, colors, styles);

		mDataset = buildDateDataset(titles, dates, values);
		// Zero automatic x labels, because refresh adds its own three date labels.
		mRenderer.setXLabels(0);
		if(getSetMaxY()) {
			mRenderer.setYAxisMax(getMaxY());
		}
		// Panning and zooming are allowed on the y axis only; the first argument is for the x
		// axis.
		mRenderer.setPanEnabled(false, true);
		mRenderer.setZoomEnabled(false, true);
		mRenderer.setZoomButtonsVisible(getZoomButtonsVisible());
		mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(getBackgroundColor());
		mRenderer.setMarginsColor(getBackgroundColor());
		
	   	XYMultipleSeriesRenderer renderer = overrideRendererSettings(mRenderer);
	   	if(renderer!=null)
	   		mRenderer = renderer;
		
		refresh(dateFrom, dateTo);
		return ChartFactory.getTimeChartView(mContext, mDataset, mRenderer, null);
	}

	public void refresh(Long dateFrom, Long dateTo) {
		// One open covers all series queries, and the finally closes the database even if one
		// query throws.
		mDatabase.open();

		try	{
			for(int i=0; i<mSeries.length; i++) {
				refreshTimeSeriesAt(i, dateFrom, dateTo, mSeries[i].type);
			}
		}
		finally	{
			mDatabase.close();
		}

		// A null bound is open, so that end of the axis follows the first series' data.
		double xMin = dateFrom != null ? dateFrom : mDataset.getSeriesAt(0).getMinX();
		double xMax = dateTo != null ? dateTo : mDataset.getSeriesAt(0).getMaxX();
		// Midpoint in epoch milliseconds: bounds 0 and 86,400,000 give 43,200,000, half a day in.
		long dateMiddle = Math.round((xMin+xMax)/2);
		
		mRenderer.setXAxisMin(xMin);
		mRenderer.setXAxisMax(xMax);
		
		mRenderer.clearXTextLabels();
		mRenderer.addXTextLabel(xMin, DateFormat.getDateFormat(mContext).format(new Date((long) xMin)));
		mRenderer.addXTextLabel(dateMiddle, DateFormat.getDateFormat(mContext).format(new Date(dateMiddle)));
		mRenderer.addXTextLabel(xMax, DateFormat.getDateFormat(mContext).format(new Date((long) xMax)));
	}
	
	public String getTitle() {
		return mContext.getString(R.string.skin_rating);
	}
	
	/**
	 * Replaces the series at position with rows of the given type, newest first, with each given
	 * bound inclusive.
	 */
	private void refreshTimeSeriesAt(int position, Long dateFrom, Long dateTo, int type) {
		TimeSeries series = (TimeSeries) mDataset.getSeriesAt(position);
		series.clear();
		
		String[] projection = {"date", "value"};
		
		String selection = "type = " + type;
		if(dateFrom!=null)
			selection += " AND date >= " + dateFrom;
		if(dateTo!=null)
			selection += " AND date <= " + dateTo;
    	Cursor c = mDatabase.getDiabetesData("diabetes", projection, selection, null, null, null, "date DESC");
    	
        try {
        	if(c.getCount()>0) {
            	for(int i=0; i<c.getCount(); i++) {
                	if(c.moveToPosition(i)) {
                		Date date = new Date(c.getLong(c.getColumnIndex("date")));
                		double value = c.getDouble(c.getColumnIndex("value"));
    					series.add(date, value);
                	}
            	}
        	}
        } finally {
        	c.close();
        }
	}

	public View getStatisticView(Long dateFrom, Long dateTo) {
		return null;
	}

}
