// Small replacement of the AChartEngine class GraphicalView, written for this project: a plain
// View that draws the live dataset and renderer on every onDraw (XY lines, range bars or a pie).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final CategorySeries category;
	private final DefaultRenderer renderer;
	private final String[] types;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// plot area of the current onDraw
	private float left, top, right, bottom;

	/** dataset != null: XY chart (types null = all lines); else category != null: pie; else empty. */
	GraphicalView(Context context, XYMultipleSeriesDataset dataset, CategorySeries category,
			DefaultRenderer renderer, String[] types) {
		super(context);
		this.dataset = dataset;
		this.category = category;
		this.renderer = renderer;
		this.types = types;
		// View.onMeasure only uses this when the height is UNSPECIFIED
		setMinimumHeight((int) (300 * context.getResources().getDisplayMetrics().density));
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getBackgroundColor());
		}
		int[] m = renderer.getMargins();
		top = m[0];
		left = m[1];
		bottom = getHeight() - m[2];
		right = getWidth() - m[3];
		if (right <= left || bottom <= top) {
			return;
		}
		if (dataset != null) {
			drawXY(canvas, (XYMultipleSeriesRenderer) renderer);
		} else if (category != null) {
			drawPie(canvas);
		}
	}

	private void drawXY(Canvas canvas, XYMultipleSeriesRenderer r) {
		int count = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
		int scales = r.getScalesCount();
		boolean rightAxis = false;
		double[] xr = range(r.getXAxisMin(0), r.getXAxisMax(0), count, -1, scales);
		double[][] yr = new double[scales][];
		for (int s = 0; s < scales; s++) {
			yr[s] = range(r.getYAxisMin(s), r.getYAxisMax(s), count, s, scales);
		}
		for (int i = 0; i < count; i++) {
			rightAxis |= scale(dataset.getSeriesAt(i), scales) > 0;
		}

		// series, clipped to the plot area, in series order
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			double[] y = yr[scale(series, scales)];
			SimpleSeriesRenderer sr = r.getSeriesRendererAt(i);
			if (types != null && i < types.length && "RangeBar".equals(types[i])) {
				drawRangeBars(canvas, series, sr, xr, y);
			} else {
				drawLine(canvas, series, sr, r.getPointSize(), xr, y);
			}
		}
		canvas.restore();

		// axes
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		if (rightAxis) {
			canvas.drawLine(right, top, right, bottom, paint);
		}

		// labels: text labels at their positions, numeric ones only when asked for
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r.getLabelsTextSize());
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			label(canvas, r, px(e.getKey(), xr), e.getValue(), 0, false);
		}
		for (Map.Entry<Double, String> e : r.getYTextLabels().entrySet()) {
			label(canvas, r, py(e.getKey(), yr[0]), e.getValue(), 1, false);
		}
		if (r.getXLabels() > 0) {
			numericLabels(canvas, r, xr, r.getXLabels(), 0);
		}
		if (r.getYLabels() > 0) {
			// Y text labels of scale 0 take the place of its numbers
			if (r.getYTextLabels().isEmpty()) {
				numericLabels(canvas, r, yr[0], r.getYLabels(), 1);
			}
			if (rightAxis) {
				numericLabels(canvas, r, yr[1], r.getYLabels(), 2);
			}
		}

		// titles
		paint.setColor(r.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.getChartTitleTextSize());
		canvas.drawText(r.getChartTitle(), (left + right) / 2, r.getChartTitleTextSize(), paint);
		paint.setTextSize(r.getAxisTitleTextSize());
		// below the X labels, as AChartEngine does (the bottom margin must leave room)
		canvas.drawText(r.getXTitle(), (left + right) / 2,
				bottom + r.getLabelsTextSize() + r.getAxisTitleTextSize() + 8, paint);
		verticalText(canvas, r.getYTitle(0), r.getAxisTitleTextSize());
		if (rightAxis) {
			verticalText(canvas, r.getYTitle(1), getWidth() - 4);
		}
	}

	/** Scale of the series, limited to the scales the renderer has. */
	private static int scale(XYSeries series, int scales) {
		return Math.max(0, Math.min(series.getScaleNumber(), scales - 1));
	}

	/**
	 * {min, max} with max > min: the set ends, missing ends from the padded data of the first count
	 * series (X: all of them, scale -1; Y: those on scale), 0..1 without data.
	 */
	private double[] range(double min, double max, int count, int scale, int scales) {
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			XYSeries s = dataset.getSeriesAt(i);
			if (scale >= 0 && scale(s, scales) != scale) {
				continue;
			}
			for (int k = 0; k < s.getItemCount(); k++) {
				double v = scale < 0 ? s.getX(k) : s.getY(k);
				lo = Math.min(lo, v);
				hi = Math.max(hi, v);
			}
		}
		if (lo > hi) {
			lo = 0;
			hi = 1;
		} else {
			double pad = hi > lo ? (hi - lo) * 0.05 : 1;
			lo -= pad;
			hi += pad;
		}
		double[] result = { Double.isNaN(min) ? lo : min, Double.isNaN(max) ? hi : max };
		if (!(result[1] > result[0])) {
			result[1] = result[0] + 1;
		}
		return result;
	}

	private float px(double x, double[] xr) {
		return (float) (left + (x - xr[0]) / (xr[1] - xr[0]) * (right - left));
	}

	private float py(double y, double[] yr) {
		return (float) (bottom - (y - yr[0]) / (yr[1] - yr[0]) * (bottom - top));
	}

	/** Points joined in x order, area below filled first when asked for, then the points. */
	private void drawLine(Canvas canvas, final XYSeries s, SimpleSeriesRenderer sr, float pointSize, double[] xr,
			double[] yr) {
		int n = s.getItemCount();
		if (n == 0) {
			return;
		}
		Integer[] order = new Integer[n];
		for (int k = 0; k < n; k++) {
			order[k] = k;
		}
		Arrays.sort(order, (a, b) -> Double.compare(s.getX(a), s.getX(b)));
		float[] x = new float[n], y = new float[n];
		Path line = new Path();
		for (int k = 0; k < n; k++) {
			x[k] = px(s.getX(order[k]), xr);
			y[k] = py(s.getY(order[k]), yr);
			if (k == 0) {
				line.moveTo(x[k], y[k]);
			} else {
				line.lineTo(x[k], y[k]);
			}
		}
		XYSeriesRenderer xy = sr instanceof XYSeriesRenderer ? (XYSeriesRenderer) sr : new XYSeriesRenderer();
		if (xy.isFillBelowLine()) {
			Path fill = new Path(line);
			fill.lineTo(x[n - 1], bottom);
			fill.lineTo(x[0], bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(xy.getFillBelowLineColor());
			canvas.drawPath(fill, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(xy.getLineWidth());
		paint.setColor(sr.getColor());
		canvas.drawPath(line, paint);
		boolean circle = xy.getPointStyle() == PointStyle.CIRCLE;
		paint.setStyle(!circle || xy.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		for (int k = 0; k < n; k++) {
			canvas.drawCircle(x[k], y[k], circle ? pointSize : Math.max(1.5f, xy.getLineWidth()), paint);
		}
	}

	/** Points k and k+1 (k even) are low and high end of one vertical bar. */
	private void drawRangeBars(Canvas canvas, XYSeries s, SimpleSeriesRenderer sr, double[] xr, double[] yr) {
		float half = Math.max(1f, (float) ((right - left) / (xr[1] - xr[0]) / 4));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(sr.getColor());
		for (int k = 0; k + 1 < s.getItemCount(); k += 2) {
			float x = px(s.getX(k), xr);
			float y1 = py(s.getY(k), yr), y2 = py(s.getY(k + 1), yr);
			canvas.drawRect(x - half, Math.min(y1, y2), x + half, Math.max(y1, y2), paint);
		}
	}

	/** About count labels at round steps from min to max; side 0 = X, 1 = left Y, 2 = right Y. */
	private void numericLabels(Canvas canvas, XYMultipleSeriesRenderer r, double[] range, int count, int side) {
		double raw = (range[1] - range[0]) / count;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / mag;
		double step = (f > 5 ? 10 : f > 2 ? 5 : f > 1 ? 2 : 1) * mag;
		double first = Math.ceil(range[0] / step) * step;
		for (int k = 0; first + k * step <= range[1] + step * 1e-6; k++) {
			double v = Math.round((first + k * step) * 100) / 100.0;
			String text = v == (long) v ? Long.toString((long) v) : Double.toString(v);
			label(canvas, r, side == 0 ? px(v, range) : py(v, range), text, side, r.isShowGrid());
		}
	}

	/** One label at pos (x for side 0, else y), with a grid line across the plot when grid. */
	private void label(Canvas canvas, XYMultipleSeriesRenderer r, float pos, String text, int side, boolean grid) {
		if (grid) {
			paint.setColor(r.getGridColor());
			if (side == 0) {
				canvas.drawLine(pos, top, pos, bottom, paint);
			} else {
				canvas.drawLine(left, pos, right, pos, paint);
			}
		}
		float size = r.getLabelsTextSize();
		paint.setColor(r.getLabelsColor());
		if (side == 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			// kept inside the view (the first and last date labels sit on the plot's edges)
			float half = paint.measureText(text) / 2;
			pos = Math.max(half, Math.min(getWidth() - half, pos));
			canvas.drawText(text, pos, bottom + size + 4, paint);
		} else {
			paint.setTextAlign(side == 1 ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(text, side == 1 ? left - 4 : right + 4, pos + size / 3, paint);
		}
	}

	/** Text turned by 90 degrees, centred on the plot height, baseline at x. */
	private void verticalText(Canvas canvas, String text, float x) {
		float y = (top + bottom) / 2;
		canvas.save();
		canvas.rotate(-90, x, y);
		canvas.drawText(text, x, y, paint);
		canvas.restore();
	}

	/** Slices in renderer colours above a legend of the category names. */
	private void drawPie(Canvas canvas) {
		int n = Math.min(category.getItemCount(), renderer.getSeriesRendererCount());
		float legendSize = renderer.getLegendTextSize();
		float pieBottom = bottom - n * legendSize * 1.5f;
		float radius = Math.min(right - left, pieBottom - top) / 2;
		double total = 0;
		for (int i = 0; i < n; i++) {
			total += category.getValue(i);
		}
		paint.setStyle(Paint.Style.FILL);
		if (total > 0 && radius > 0) {
			float cx = (left + right) / 2, cy = (top + pieBottom) / 2;
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			float start = -90;
			paint.setTextSize(renderer.getLabelsTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < n; i++) {
				float sweep = (float) (category.getValue(i) / total * 360);
				paint.setColor(renderer.getSeriesRendererAt(i).getColor());
				canvas.drawArc(oval, start, sweep, true, paint);
				if (renderer.isShowLabels() && sweep > 0) {
					double a = Math.toRadians(start + sweep / 2);
					paint.setColor(renderer.getLabelsColor());
					canvas.drawText(category.getCategory(i), cx + (float) Math.cos(a) * radius * 1.1f,
							cy + (float) Math.sin(a) * radius * 1.1f, paint);
				}
				start += sweep;
			}
		}
		paint.setTextSize(legendSize);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < n; i++) {
			float y = pieBottom + (i + 1) * legendSize * 1.5f;
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawRect(left, y - legendSize, left + legendSize, y, paint);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(category.getCategory(i), left + legendSize * 1.5f, y, paint);
		}
	}
}
