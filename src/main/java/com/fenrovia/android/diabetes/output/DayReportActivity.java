/*
 * Shows one day's type-0 readings in a chart, with a box of count, minimum, maximum and the
 * numbers over, between and under the limits 70 and 140, starting on the day of the latest entry.
 * Horizontal swipes in onTouchEvent call moveRight or moveLeft, which ask getDate for the nearest
 * entry after or before the shown day, move calendar to it and redraw chart and box. viewPosition
 * records whether the shown day is the first day with data, the last, an inner one, or that none
 * exists, so a move past an edge is skipped without a query.
 */
package com.fenrovia.android.diabetes.output;

import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseStartActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.chart.DayChart;
import com.fenrovia.android.diabetes.chart.StatisticsDoughnutChart;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.util.Calendar;

import org.achartengine.GraphicalView;

/**
 * This Activity shows the diabetes glucose data of the choosed day in a chart
 * and a ledge which infos about the choosed chart part.
 */
public class DayReportActivity extends BaseStartActivity {

	private DiabetesDatabase database;
	private GraphicalView graphicalView;
	private DayChart chart;
	/**
	 * Entry type shown; onCreate sets it to 0 and every query filters on it.
	 */
	private int type;
	private String unit;

	/**
	 * mode values for the touch state machine in onTouchEvent.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int MOVE = 3;
	static final int NODATA = 3;
	/**
	 * Values for viewPosition; with NODATA both move methods return without a query, which also
	 * keeps them away from graphicalView when onCreate created none.
	 */
	static final int START = 0;
	static final int MIDDLE = 1;
	static final int END = 2;

	int mode = NONE;
	// edge like START, MIDDLE, END or NODATA
	int viewPosition = MIDDLE;
	/**
	 * Touch position of the last ACTION_DOWN, compared with the lift position to pick the swipe
	 * direction.
	 */
	PointF start = new PointF();
	/**
	 * Holds the date of the entry whose day is shown, not that day's start; the move methods
	 * derive the day bounds from it.
	 */
	Calendar calendar = Calendar.getInstance();

	/**
	 * 
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dayreport);
		setTitleImage(R.drawable.title_output);

		// create database connection
		database = new DiabetesDatabase(DayReportActivity.this, mKey);

		// some static String from resource for the info box
		String[] names = getResources().getStringArray(
				R.array.glucose_level_names);
		((TextView) findViewById(R.id.textView1)).setText(getResources()
				.getString(R.string.total));
		((TextView) findViewById(R.id.textView2)).setText(getResources()
				.getString(R.string.min));
		((TextView) findViewById(R.id.textView3)).setText(getResources()
				.getString(R.string.max));
		((TextView) findViewById(R.id.textView4)).setText(names[2]);
		((TextView) findViewById(R.id.textView5)).setText(names[1]);
		((TextView) findViewById(R.id.textView6)).setText(names[0]);

		// data type shown in this report
		type = 0;

		// get current day
		long date = calendar.getTimeInMillis();

		// Unit suffix for the min and max values in the info box.
		unit = getResources().getString(R.string.glucose_unit_mg);

		LinearLayout layout1 = (LinearLayout) findViewById(R.id.report_chart);
		chart = new DayChart(this, mKey);

		// Starts on the latest entry's day; with no entries the box shows zeros, no chart view is
		// added and viewPosition is NODATA.
		Long myDate = getHighestDate(date);
		if (myDate != null) {
			calendar.setTimeInMillis(myDate);
			setInfoBox(DayChart.get0Date(myDate), DayChart.get24Date(myDate));
			graphicalView = chart.getView(myDate);
			layout1.addView(graphicalView);
		} else {
			clearInfoBox();
		}

	}

	/**
	 * Fills the box for the given bounds from six StatisticsDoughnutChart queries using the limits
	 * 70.0 and 140.0. Counts go to rows 4 to 6 in the order over, normal, under, matching the
	 * labels names[2], names[1] and names[0] set in onCreate, so both orders must change together.
	 */
	private void setInfoBox(long dateFrom, long dateTo) {
		Double min, max;
		Integer count, anzUnder, anzNormal, anzOver;

		// query the needed data values from database
		min = StatisticsDoughnutChart.getMinValue(this, mKey, type, null,
				dateFrom, dateTo);
		max = StatisticsDoughnutChart.getMaxValue(this, mKey, type, null,
				dateFrom, dateTo);
		count = StatisticsDoughnutChart.getCountValue(this, mKey, type, null,
				dateFrom, dateTo);
		anzUnder = StatisticsDoughnutChart.getCountUnderValue(this, 70.0, mKey,
				type, null, dateFrom, dateTo);
		anzNormal = StatisticsDoughnutChart.getCountBetweenValue(this, 70.0, 140.0,
				mKey, type, null, dateFrom, dateTo);
		anzOver = StatisticsDoughnutChart.getCountOverValue(this, 140.0, mKey,
				type, null, dateFrom, dateTo);

		// set the values to the view
		((TextView) findViewById(R.id.textView1_value)).setText("" + count);
		((TextView) findViewById(R.id.textView2_value)).setText(min + " "
				+ unit);
		((TextView) findViewById(R.id.textView3_value)).setText(max + " "
				+ unit);

		((TextView) findViewById(R.id.textView4_value)).setText("" + anzOver);
		((TextView) findViewById(R.id.textView5_value)).setText("" + anzNormal);
		((TextView) findViewById(R.id.textView6_value)).setText("" + anzUnder);
	}

	/**
	 * Shown when no entry of the type exists, with the same unit suffix as setInfoBox.
	 */
	private void clearInfoBox() {
		((TextView) findViewById(R.id.textView1_value)).setText("0");
		((TextView) findViewById(R.id.textView2_value)).setText("0 " + unit);
		((TextView) findViewById(R.id.textView3_value)).setText("0 " + unit);

		((TextView) findViewById(R.id.textView4_value)).setText("0");
		((TextView) findViewById(R.id.textView5_value)).setText("0");
		((TextView) findViewById(R.id.textView6_value)).setText("0");
	}

	/**
	 * 
	 * @param smaller
	 *            True: date is smaller at param 'date' desc
	 *            false: date is bigger
	 * @param date
	 *            reference date
	 * @return first date which is before/after param 'date'
	 */
	private Long getDate(boolean smaller, long date) {
		// Finds the nearest entry strictly before (newest first) or after (oldest first) the given
		// time and updates viewPosition. If a second row exists the new day is MIDDLE; if the
		// found row is the only one it is the edge, START or END. If nothing is found the shown
		// day is already that edge, and if the opposite edge had been reached it becomes NODATA.
		String selection;
		String sortOrder;
		Long myDate = null;

		String[] projection = new String[] { "date" };
		selection = "type = " + type;
		if (smaller) {
			selection += " AND date < " + date;
			sortOrder = "date DESC";
		} else {
			selection += " AND date > " + date;
			sortOrder = "date ASC";
		}

		// The database is opened and closed around each lookup rather than held open.
		database.open();
		Cursor c = database.getDiabetesData("diabetes",
				projection, selection, null, null, null, sortOrder);
		int columnIndex;

		if (c.moveToFirst()) {
			columnIndex = c.getColumnIndex("date");
			myDate = c.getLong(columnIndex);
			if (c.moveToNext()) {
				viewPosition = MIDDLE;
			} else {
				if (smaller)
					viewPosition = START;
				else
					viewPosition = END;
			}
		} else {
			if (smaller) {
				if (viewPosition == END)
					viewPosition = NODATA;
				else
					viewPosition = START;
			} else {
				if (viewPosition == START)
					viewPosition = NODATA;
				else
					viewPosition = END;
			}
		}
		c.close();
		database.close();
		return myDate;
	}

	/**
	 * Returns the date of the newest type-0 entry, or null with NODATA when there is none;
	 * otherwise viewPosition is left unchanged.
	 */
	private Long getHighestDate(long date) {
		Long myDate = null;

		String[] projection = new String[] { "date" };
		String selection = "type = " + type;
		String sortOrder = "date DESC";

		database.open();
		Cursor c = database.getDiabetesData("diabetes",
				projection, selection, null, null, null, sortOrder);
		int columnIndex;

		if (c.moveToFirst()) {
			columnIndex = c.getColumnIndex("date");
			myDate = c.getLong(columnIndex);
		} else
			viewPosition = NODATA;
		c.close();
		database.close();
		return myDate;
	}

	/**
	 * Searches from the end bound of the shown day, so later entries on the same day are skipped
	 * and the next day with data is found; chart.refresh and invalidate then redraw the existing
	 * view.
	 */
	public void moveRight() {
		if (viewPosition != NODATA && viewPosition != END) {
			Long myNewDate = getDate(false, DayChart.get24Date(calendar
					.getTimeInMillis()));
			Log.i("test", "move right " + myNewDate);

			if (myNewDate != null) {
				calendar.setTimeInMillis(myNewDate);
				long date = calendar.getTimeInMillis();
				setInfoBox(DayChart.get0Date(date), DayChart
						.get24Date(date));
				chart.refresh(date,null);
				graphicalView.invalidate();
			}
		}
	}

	/**
	 * Searches from the start bound of the shown day, mirroring moveRight.
	 */
	public void moveLeft() {
		if (viewPosition != NODATA && viewPosition != START) {
			Long myNewDate = getDate(true, DayChart.get0Date(calendar
					.getTimeInMillis()));
			Log.i("test", "move left " + myNewDate);
			if (myNewDate != null) {
				calendar.setTimeInMillis(myNewDate);
				long date = calendar.getTimeInMillis();
				setInfoBox(DayChart.get0Date(date), DayChart
						.get24Date(date));
				chart.refresh(date,null);
				graphicalView.invalidate();
			}
		}
	}

	/**
	 * DOWN records the start and enters DRAG, any MOVE turns it into MOVE, and UP ends it: lifting
	 * left of the start shows the later day, right of it the earlier day, at equal x nothing.
	 * There is no minimum distance, and a tap without a MOVE event changes nothing; every event is
	 * consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// a horizontal swipe switches to the next or previous day
			if (mode == MOVE) {
				if (event.getX() < start.x) {
					moveRight();
				} else if (event.getX() > start.x) {
					moveLeft();
				}
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			start.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				mode = MOVE;
			}
			break;

		}
		return true;
	}
}
