/*
 * Charts general-condition entries as one series through the GeneralXYChart base, with the Y axis
 * showing text levels instead of numbers.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Chart for displaying general condition
 *
 */
public class GeneralConditionChart extends GeneralXYChart {

	/**
	 * Constructor
	 */
	public GeneralConditionChart(Context context, String key) {
		super(context, key);
	}
	
	/**
	 * A single series, defined by the title, color, point style and entry type the base class uses
	 * to build the chart.
	 */
	@Override
	protected ChartSerie[] getChartSeries()
	{
		// get the ressources
		Resources res = mContext.getResources();
		// create and return the serie
		ChartSerie[] series = {new ChartSerie(
				res.getString(R.string.general_condition), 
				Color.rgb(255, 51, 255), 
				PointStyle.POINT,
				DiabData.GENERAL_CONDITION)};
		return series;
	}	
	
	@Override
	protected double getMaxY()
	{
		// Top of the Y range, leaving room above the highest level label at 2.
		return 3.5;
	}
	
	@Override
	protected boolean getZoomButtonsVisible()
	{
		return false;
	}
	
	/**
	 * Returns the name of the chart
	 */
	@Override
	public String getTitle() {
		return mContext.getString(R.string.general_condition);
	}
	
	/**
	 * Overrides some renderer settings
	 */
	@Override
	protected XYMultipleSeriesRenderer overrideRendererSettings(XYMultipleSeriesRenderer renderer)
	{
		if(renderer == null)
			return null;
		// get resources
		Resources res = mContext.getResources();
		// Numeric Y labels are turned off so only good, normal and bad show, at values 0, 1 and 2.
		renderer.setYLabels(0);
		renderer.addYTextLabel(0, res.getString(R.string.good) + " ");
		renderer.addYTextLabel(1, res.getString(R.string.normal) + " ");
		renderer.addYTextLabel(2, res.getString(R.string.bad) + " ");
		int[] margins = new int[] {20, 80, 40, 45};
		renderer.setMargins(margins);
		return renderer;
	}
}
