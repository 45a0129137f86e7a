// Small replacement of the AChartEngine class DefaultRenderer, written for this project: the
// series renderers (renderer i belongs to series or category i) and the general chart style.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only these style values and the series renderers; AChartEngine's own class has many more
 * settings, such as legend display and zoom, which this stub lacks.
 */
public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int[] margins = { 20, 30, 10, 20 };
	private boolean showLabels = true;
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	private int labelsColor = Color.LTGRAY;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }
	/** top, left, bottom, right in px */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setShowLabels(boolean show) { showLabels = show; }
	public boolean isShowLabels() { return showLabels; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	public int getLabelsColor() { return labelsColor; }
}
