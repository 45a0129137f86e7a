/*
 * Pages a ViewPager through a fixed array of charts over one date range, each page showing the
 * chart's statistics view above its chart view. instantiateItem builds a page and remembers its
 * GraphicalView at that position, destroyItem forgets it, and refresh stores a new range and
 * redraws only the charts whose pages currently exist. Pages built later read the stored range,
 * and page titles come from the charts.
 */
package com.fenrovia.android.diabetes.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.chart.IChart;
import com.viewpagerindicator.TitleProvider;

import org.achartengine.GraphicalView;

public class ReportPagerAdapter extends PagerAdapter implements TitleProvider {

	private IChart[] charts;
	/**
	 * Same length as charts; an entry is non-null only while its page exists and the chart
	 * returned a view.
	 */
	private GraphicalView [] graphicalViews; 
	private Long dateFrom;
	private Long dateTo;
		
	public ReportPagerAdapter(IChart[] charts , Long dateFrom, Long dateTo) {
		this.charts = charts;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		graphicalViews = new GraphicalView[charts.length];
	}

	@Override
	public String getTitle(int position) {
		return charts[position].getTitle();
	}
	
	/**
	 * refreshes all available charts
	 * @param dateFrom
	 * @param dateTo
	 */
	public void refresh (Long dateFrom, Long dateTo) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		for (int i=0; i< graphicalViews.length; i++) {
			GraphicalView graphicalView = graphicalViews[i];
			if (graphicalView  != null) {
				// Pages not built are skipped here; they pick up the new range when
				// instantiateItem runs.
				charts[i].refresh(dateFrom, dateTo);
				graphicalView.repaint();
			}
		}
		
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.i("test","destroyItem at position "+  position );
		graphicalViews[position] = null;
		((ViewPager) container).removeView((View) object);		
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return charts.length;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// This page view is returned as the page key, which isViewFromObject checks by identity.
		View view = inflater.inflate(R.layout.report_page, null);

		LinearLayout layout = (LinearLayout) view.findViewById(R.id.report_chart);		
		
		// create chart and statistics
		IChart chart =	charts[position];
		// A null chart leaves an empty page.
		if( chart !=  null){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );		
			View statistics = chart.getStatisticView(dateFrom, dateTo);
			if(statistics != null)
				layout.addView( statistics,layoutParams );
			
			// The chart view gets its own params with a top margin of 10 relative to the statistics view.
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			layoutParams.setMargins(0, 10, 0, 0);
			graphicalViews[position] =  chart.getView(dateFrom, dateTo);
			if( graphicalViews[position] != null)
				layout.addView(graphicalViews[position], layoutParams );
		
		}
		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so the adapter carries no state across a restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
