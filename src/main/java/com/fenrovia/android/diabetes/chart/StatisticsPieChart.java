/*
 * Builds a three-slice pie chart that counts readings below, between and above two thresholds over
 * a date range, plus an optional table of minimum, maximum, count, average, estimated HbA1c and
 * the range dates. getView must run before either refresh method, because it creates the renderer
 * and the category series that refresh(int, int, int) clears and refills. The statistics table
 * exists only after getStatisticView has run, and refreshStatistic skips all work until then. The
 * table always reads the glucose type, while the pie counts use the type given to the constructor.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TableLayout;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;

import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import statistic.StatisticTable;

public class StatisticsPieChart extends AbstractDemoChart implements IChart {

	private CategorySeries mCategorySeries;
	private DefaultRenderer mRenderer;
	private SimpleSeriesRenderer mRenderer_low;
	private SimpleSeriesRenderer mRenderer_normal;
	private SimpleSeriesRenderer mRenderer_high;
	private Context mContext;
	private String mKey;
	private String[] mTitles;
	private String mTitle;
	private int mType;
	private StatisticTable table;

	 /**
	  * Shared thresholds: low bounds the under count and the lower side of the between count, and
	  * high bounds the over count and the upper side of the between count.
	  */
	 private double mLowLevel;
	 private double mHighLevel;
	 
	/**
	 * Constructor.
	 */
	public StatisticsPieChart(Context context, String key, int type, double low, double high, 
			String title, String[] titles) {
	    mContext = context;
		mKey = key;
		mType = type;
		mLowLevel = low;
		mHighLevel = high;
		mTitle = title;
		mTitles = titles;
	}
	
	@Override
	public GraphicalView getView(Long dateFrom, Long dateTo) {
		// Resources
		Resources res = mContext.getResources();
	    
		// Renderer
		mRenderer = buildCategoryRenderer(mContext);
		mRenderer.setShowLabels(false);
		
		// Renderer low
		mRenderer_low = new SimpleSeriesRenderer();
		mRenderer_low.setColor(res.getColor(R.color.statistics_under));
		// Each slice takes its colour from the series renderer at the same index, so this add
		// order must match the under, normal, over order of the values in refresh(int, int, int).
		mRenderer.addSeriesRenderer(mRenderer_low);
		// Renderer normal
		mRenderer_normal = new SimpleSeriesRenderer();
		mRenderer_normal.setColor(res.getColor(R.color.statistics_normal));
		mRenderer.addSeriesRenderer(mRenderer_normal);
		// Renderer high
		mRenderer_high = new SimpleSeriesRenderer();
		mRenderer_high.setColor(res.getColor(R.color.statistics_over));
	    mRenderer.addSeriesRenderer(mRenderer_high);
	    
	    // Series
	    mCategorySeries = new CategorySeries(mTitle);
	    
		// Refresh chart
		refresh(dateFrom, dateTo);
		
		// The series was already filled by the refresh call above, so the chart shows data from
		// its first draw.
		return ChartFactory.getPieChartView(mContext, mCategorySeries, mRenderer);
	}
	
	/**
	 * Refresh the values.
	 * @param anzUnder
	 * @param anzNormal
	 * @param anzOver
	 */
	public void refresh(int anzUnder, int  anzNormal, int anzOver) {
		
		// Values to display
		double[] values = {anzUnder, anzNormal, anzOver};
	    
		// Remove all values
		mCategorySeries.clear();
	    
		// Add new values
		for (int i = 0; i < values.length; i++) {
		    // mTitles needs at least three entries, one per slice; for example, a count of 4
		    // becomes the label "<title> (4)" with slice value 4.0, and the int cast is exact
		    // because every value came from an int.
		    mCategorySeries.add(mTitles[i] + " (" + 
		    		(int)values[i] + ")", values[i]);
		}
	}
	
	@Override
	public void refresh(Long dateFrom, Long dateTo) {

		// Refresh statistic data
		refreshStatistic(dateFrom, dateTo);
		
		// Alle Werte auslesen
		int anzUnder = StatisticsDoughnutChart.getCountUnderValue(mContext, mLowLevel, mKey, mType, null, dateFrom, dateTo);
		// The normal count uses both thresholds, while the under and over counts each use only
		// one.
		int anzNormal = StatisticsDoughnutChart.getCountBetweenValue(mContext, mLowLevel, mHighLevel, mKey, mType, null, dateFrom, dateTo);
		int anzOver = StatisticsDoughnutChart.getCountOverValue(mContext, mHighLevel, mKey, mType, null, dateFrom, dateTo);

		// Chart aktualisieren
		refresh(anzUnder, anzNormal, anzOver);
	}

	/**
	 * Does nothing until getStatisticView has created the table. A null dateFrom or dateTo leaves
	 * its date cell empty.
	 */
	private void refreshStatistic(Long dateFrom, Long dateTo) {
		// Table must be created
		if (table != null) {
			
			// Type to analyse
			int type = DiabData.BLUTZUCKER;
			
			// The unit label is always the mg resource, whatever the stored data.
			String unit = mContext.getResources().getString(R.string.glucose_unit_mg);
			
			// Minimum value
			Double min = getMinValue(mContext, mKey, type, null, dateFrom, dateTo);
			// A null minimum shows "???" in place of a number; the maximum and count below follow
			// the same rule.
			if (min != null)
				table.changeValue(0, 1, min + " " + unit);
			else
				table.changeValue(0, 1, "??? " + unit);	
			
			// Maximum value
			Double max = getMaxValue(mContext, mKey, type, null, dateFrom, dateTo);
			if (max != null)
				table.changeValue(0, 3, max + " " + unit);
			else
				table.changeValue(0, 3, "??? " + unit);
			
			// Number of values
			Integer count = getCountValue(mContext, mKey, type, null, dateFrom, dateTo);
			if (count != null)
				table.changeValue(1, 1, count + "");
			else
				table.changeValue(1, 1, "???");
			
			// Average value
			Double avg = getAverageValue(mContext, mKey, type, null, dateFrom, dateTo);
			// Rounds to two decimals, so 123.456 becomes 12345.6, then 12346, then 123.46; a null
			// average leaves only the unit.
			if (avg != null)
				table.changeValue(1, 3, (Math.round(avg*100)/100.0) + " " + unit);
			else
				table.changeValue(1, 3, "" + unit);
			
			Double HbA1c = null;
			// Calculate HbA1c Value
			if (avg != null && avg > 0) {
				// The estimate is linear in the unrounded average: 150 gives 4.65 + 2.393 = 7.043,
				// rounded to 7.04 %; an average that is null or not above zero leaves the cell
				// empty.
				HbA1c = 0.031*avg + 2.393;
				HbA1c = Math.round(HbA1c*100) / 100.0;
				table.changeValue(2, 1, HbA1c + " %");
			}
			else
				table.changeValue(2, 1, "");
			
			// From date
			table.changeValue(3, 1, dateFrom == null ? "" : android.text.format.DateFormat.getDateFormat(mContext).format(new Date(dateFrom)));
			
			// To date
			table.changeValue(3, 3, dateTo == null ? "" : android.text.format.DateFormat.getDateFormat(mContext).format(new Date(dateTo)));
		}
	}

	/**
	 * Get the chart name
	 * @return chart name
	 */
	@Override
	public String getTitle() {
		return mTitle;
	}

	/**
	 * Each call builds a new 4x4 table and replaces the one kept in the field; even columns hold
	 * labels and odd columns hold the values that refreshStatistic writes by row and column index.
	 */
	@Override
	public View getStatisticView(Long dateFrom, Long dateTo) {
		// Content
		String[][] content = {
			// Min, max
			{ mContext.getString(R.string.min), "", mContext.getString(R.string.max), "" },
			// Count, average
			{ mContext.getString(R.string.count), "", mContext.getString(R.string.average), "" },
			{ mContext.getString(R.string.HbA1c), "", "", "" },
			// Date from, to
			{ mContext.getString(R.string.from), "", mContext.getString(R.string.to), "" },
		};
		
		// Table design
		table = new StatisticTable(mContext, content);
		
		// Layout generieren
		TableLayout layout = table.getTableLayout();
		
		// Daten anzeigen
		refreshStatistic(dateFrom, dateTo);
		
		// The layout is returned already filled, because refreshStatistic ran once the table
		// existed.
		return layout;
	}
}
