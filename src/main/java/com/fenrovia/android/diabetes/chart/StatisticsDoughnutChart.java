/*
 * Draws a doughnut chart of how many glucose readings were normal, over or under, from counts the
 * caller supplies.
 */
package com.fenrovia.android.diabetes.chart;

import android.content.Context;
import android.graphics.Color;

import com.fenrovia.android.diabetes.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.renderer.DefaultRenderer;

public class StatisticsDoughnutChart extends AbstractDemoChart 
{
  public GraphicalView getView(Context context, String key, int type, int anzNormal, int anzOver, int anzUnder) 
  {
    List<Double> valueList = new ArrayList<Double>();
    List<Integer> colorList = new ArrayList<Integer>();
    List<String> titleList = new ArrayList<String>();
    
    String[] names = context.getResources().getStringArray(R.array.glucose_level_names);
    
    // Only categories with a positive count get a slice, colour and title, so the three lists stay
    // aligned in the same order.
    if(anzNormal>0) 
    {
    	valueList.add((double)anzNormal);
    	colorList.add(Color.GREEN);
    	// The name array is used with index 1 for normal, 2 for over and 0 for under.
    	titleList.add(names[1]);
    }
    if(anzOver>0) 
    {
    	valueList.add((double)anzOver);
    	colorList.add(Color.RED);
    	titleList.add(names[2]);
    }
    if(anzUnder>0) 
    {
    	valueList.add((double)anzUnder);
    	colorList.add(Color.YELLOW);
    	titleList.add(names[0]);
    }
    
    // The dataset helper takes a list of arrays, one per series; here there is one.
    List<double[]> values = new ArrayList<double[]>();
    values.add(getPrimitivesDoubleList(valueList));
    
    List<String[]> titles = new ArrayList<String[]>();
    titles.add(getPrimitivesStringList(titleList));
    
    int[] colors = getPrimitivesIntegerList(colorList);
    
    DefaultRenderer renderer = buildCategoryRenderer(context, colors);
    renderer.setApplyBackgroundColor(true);
    renderer.setBackgroundColor(Color.WHITE);
    renderer.setLabelsColor(Color.GRAY);
    // One category series titled "Statistics" holds all slices.
    return ChartFactory.getDoughnutChartView(context, buildMultipleCategoryDataset("Statistics", titles, values), renderer);
    }
}
