/*
 * Common contract for charts: a title, a chart view and a statistics view for optional date
 * bounds, and refresh for new bounds.
 */
package com.fenrovia.android.diabetes.chart;

import android.view.View;

import org.achartengine.GraphicalView;

public interface IChart {
	
	public enum StatisticType { NO_STATISTIC, SIMPLE_STATISTIC };
	
	public String getTitle();
	
	public GraphicalView getView(Long dateFrom, Long dateTo);
	
	public View getStatisticView(Long dateFrom, Long dateTo);
	
	public void refresh(Long dateFrom, Long dateTo);
}
