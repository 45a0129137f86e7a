/*
 * Tests the report screens over diary rows written with Rows.diary for the key "test". The
 * ReportActivity tests read the statistics pie through pie(). That helper lays the window out,
 * collects every GraphicalView depth first and reflectively reads the first non-null "category"
 * series, whose category names carry their counts. The day report test feeds a synthetic swipe
 * straight into onTouchEvent and reads the values the activity shows. The last test builds the
 * chart classes directly and calls them with null date bounds, to check that an open range still
 * covers old rows.
 */
package com.fenrovia.android.diabetes.output;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.chart.BmiChart;
import com.fenrovia.android.diabetes.chart.DefaultChart;
import com.fenrovia.android.diabetes.chart.GeneralConditionChart;
import com.fenrovia.android.diabetes.chart.GlucoseChart;
import com.fenrovia.android.diabetes.chart.IChart;
import com.fenrovia.android.diabetes.chart.StatisticsPieChart;
import com.fenrovia.android.diabetes.chart.WeightChart;
import com.fenrovia.mdiab.lite.Screens;

/** C2 statistics pages, C3 day chart. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Each test gets a fresh instance, so all of its row dates share one reference time.
	 */
	private final long now = System.currentTimeMillis();

	@Test
	public void statisticsPagesAndPieCountsForChosenTimeSpan() throws Exception {
		// Type 0 rows feed the pie. These six glucose values are all within the last month, at 1,
		// 2, 3 (two rows), 10 and 20 days back. They split into 60 and 50 under, 100 and 120
		// normal, and 200 and 250 over, giving two rows in each category.
		Rows.diary(0, 60, now - 2 * Rows.DAY);
		Rows.diary(0, 100, now - 3 * Rows.DAY);
		Rows.diary(0, 120, now - 3 * Rows.DAY - Rows.HOUR);
		Rows.diary(0, 200, now - Rows.DAY);
		Rows.diary(0, 250, now - 10 * Rows.DAY);
		Rows.diary(0, 50, now - 20 * Rows.DAY);
		// These rows are of other types and must not change the glucose pie counts. The type 7
		// rows also carry value1 and value2.
		Rows.diary(7, 70, now - 2 * Rows.DAY, 135, 85);
		Rows.diary(7, 64, now - 12 * Rows.DAY, 120, 80);
		Rows.diary(4, 82, now - 2 * Rows.DAY);
		Rows.diary(4, 85, now - 15 * Rows.DAY);
		ReportActivity a = Screens.start(ReportActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Every page is made current and the looper is idled, so each page builds its content
		// before the first page is shown again.
		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		pager.setCurrentItem(0, false);
		assertEquals("[Under (2), Normal (2), Over (2)]", pie(a)); // default: one month

		// Menu item 9 opens the single-choice time-span dialog that the following lines operate.
		shadowOf(a).clickMenuItem(9);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 0, 0); // 1 week
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With one week, only the rows at 1, 2 and 3 days back remain. These are 60 under, 100 and
		// 120 normal, and 200 over, so the counts are 1, 2 and 1.
		assertEquals("[Under (1), Normal (2), Over (1)]", pie(a));
	}

	@Test
	public void chosenTimeSpanStaysAfterRecreate() throws Exception {
		Rows.diary(0, 60, now - 2 * Rows.DAY);
		Rows.diary(0, 250, now - 10 * Rows.DAY);
		ActivityController<ReportActivity> c = Robolectric.buildActivity(ReportActivity.class,
				Screens.intent(ReportActivity.class)).setup();
		shadowOf(c.get()).clickMenuItem(9);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 0, 0); // 1 week
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The pie text after choosing one week is recorded. It must come back unchanged after
		// recreate, which shows the chosen span survives the new activity instance.
		String week = pie(c.get());
		c.recreate();
		assertEquals(week, pie(c.get()));
	}

	@Test
	public void dayChartShowsLatestGlucoseDayAndSwipesToPreviousDay() throws Exception {
		// Yesterday at 8:30, with seconds and milliseconds left as they are now, is the day the
		// chart should open on.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		day.set(Calendar.HOUR_OF_DAY, 8);
		day.set(Calendar.MINUTE, 30);
		long breakfast = day.getTimeInMillis();
		Rows.diary(0, 150, breakfast);
		Rows.diary(2, 4, breakfast);
		Rows.diary(1, 6, breakfast);
		// The second reading is 6 h 20 min later, at 14:50, so it stays on the same calendar day.
		// Together with the first reading, that day shows a count of 2, with 90 and 150 in the
		// second and third value views.
		Rows.diary(0, 90, breakfast + 6 * Rows.HOUR + 20 * 60000L);
		// This row is three days back. The empty day between is skipped by one swipe, which lands
		// on the 200 reading with a count of 1.
		Rows.diary(0, 200, breakfast - 2 * Rows.DAY);
		// Today has only a non-glucose row, so the screen must not open on today.
		Rows.diary(4, 80, now); // today, but no glucose
		DayReportActivity a = Screens.start(DayReportActivity.class);
		assertEquals("2", value(a, R.id.textView1_value));
		assertEquals("90.0 mg/dl", value(a, R.id.textView2_value));
		assertEquals("150.0 mg/dl", value(a, R.id.textView3_value));

		swipe(a, 100, 400); // to the right: the previous day with data
		assertEquals("1", value(a, R.id.textView1_value));
		assertEquals("200.0 mg/dl", value(a, R.id.textView3_value));
		assertEquals("1", value(a, R.id.textView4_value)); // over
	}

	@Test
	public void chartsAndTablesTakeAnOpenDateRange() throws Exception {
		// Every row is 40 days old, beyond a one-month span. The counts must still include it,
		// because no start bound is given.
		Rows.diary(0, 120, now - 40 * Rows.DAY);
		Rows.diary(4, 80, now - 40 * Rows.DAY);
		Rows.diary(5, 180, now - 40 * Rows.DAY);
		Rows.diary(14, 5, now - 40 * Rows.DAY);
		Context ctx = RuntimeEnvironment.getApplication();
		IChart[] charts = { new GlucoseChart(ctx, "test"), new WeightChart(ctx, "test"), new BmiChart(ctx, "test"),
				new DefaultChart(ctx, "test"), new GeneralConditionChart(ctx, "test"),
				new StatisticsPieChart(ctx, "test", 0, 70.0, 140.0, "", new String[] { "u", "n", "o" }) };
		// The glucose statistics table is kept for the cell checks below. Each chart's statistic
		// view is built before its getView and refresh calls.
		TableLayout glucose = (TableLayout) charts[0].getStatisticView(null, null);
		for (IChart chart : charts) {
			// This skips the glucose chart, whose statistic view was already built above.
			if (chart != charts[0])
				chart.getStatisticView(null, null);
			chart.getView(null, null); // no bound: labels and table over all rows
			// A null start with now as the end gives an open range that reaches back to the oldest
			// row.
			chart.refresh(null, now);
		}
		assertEquals("1", cell(glucose, 1, 1)); // count
		assertEquals("", cell(glucose, 3, 1)); // open start
	}

	/**
	 * The down, move and up events span 100 ms at a fixed y of 300. The moves go from fromX to
	 * toX, so with 100 and 400 the finger travels 300 px to the right.
	 */
	private static void swipe(DayReportActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static String cell(TableLayout table, int row, int column) {
		// row and column are raw child indexes of the TableLayout and of the chosen TableRow.
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	private static String value(DayReportActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The category names (with counts) of the pie on the statistics page. */
	private static String pie(ReportActivity a) throws Exception {
		// Laying out first gives the pager's pages their children before the view tree is
		// searched.
		Rows.layout(a);
		for (GraphicalView view : Rows.find(a.getWindow().getDecorView(), GraphicalView.class,
				new ArrayList<GraphicalView>())) {
			// Rows.field throws if the view's class lacks the field. The null check only skips
			// views whose series is unset, and the first series found wins.
			CategorySeries series = (CategorySeries) Rows.field(view, "category");
			if (series != null) {
				ArrayList<String> names = new ArrayList<String>();
				for (int i = 0; i < series.getItemCount(); i++)
					names.add(series.getCategory(i));
				return names.toString();
			}
		}
		// Null is returned when no view holds a series, so an equality check against it fails.
		return null;
	}
}
