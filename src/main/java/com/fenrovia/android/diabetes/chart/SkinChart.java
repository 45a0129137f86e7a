/*
 * Skin rating chart built on GeneralXYChart, keeping its four reading series and y maximum of 10
 * but hiding the zoom buttons.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;

import org.achartengine.chart.PointStyle;

public class SkinChart extends GeneralXYChart {

	public SkinChart(Context context, String key) {
		super(context, key);
	}
	
	/**
	 * Same series, order and types as the base class, so dataset indices line up the same way.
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
	
	protected double getMaxY() {
		return 10;
	}
	
	/**
	 * The only setting here that differs from the base chart; y axis zooming itself stays enabled.
	 */
	protected boolean getZoomButtonsVisible() {
		return false;
	}
	
	public String getTitle() {
		return mContext.getString(R.string.skin_rating);
	}
}
