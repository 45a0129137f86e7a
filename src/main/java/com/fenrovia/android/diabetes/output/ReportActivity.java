/*
 * Shows four report charts for mKey (statistics pie, glucose, blood pressure and weight) in a
 * ViewPager with a title indicator, all over one date range. The range ends at mDateTo, and
 * setDates derives mDateFrom by rolling the end date back by the chosen timespan constant. From
 * the options menu the user picks a timespan from a single-choice list or a new end date. Either
 * way refresh recomputes the range and passes it to the ReportPagerAdapter. The timespan and both
 * dates go into the saved-instance bundle and are passed to the adapter again on restore.
 */
package com.fenrovia.android.diabetes.output;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.fenrovia.android.diabetes.BaseStartActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.adapter.ReportPagerAdapter;
import com.fenrovia.android.diabetes.chart.BloodPressureChart;
import com.fenrovia.android.diabetes.chart.GlucoseChart;
import com.fenrovia.android.diabetes.chart.IChart;
import com.fenrovia.android.diabetes.chart.StatisticsPieChart;
import com.fenrovia.android.diabetes.chart.WeightChart;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Calendar;

public class ReportActivity extends BaseStartActivity{
	/**
	 * These values are indexes into R.array.timespan; they serve as the single-choice position and
	 * as the switch key in setDates, so their order must match the array.
	 */
	public static final int YEAR_1 = 6;
	public static final int MONTH_6 = 5;
	public static final int MONTH_3 = 4;
	public static final int MONTH_2 = 3;
	public static final int MONTH_1 = 2;
	public static final int WEEK_2 = 1;
	public static final int WEEK_1 = 0;
	/**
	 * Index of the chosen timespan; the two Longs hold the range in milliseconds and are null
	 * until setDates first runs.
	 */
	private int mTimespann;
	private Long mDateFrom;
	private Long mDateTo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        setTitleImage(R.drawable.title_output);
       
        if (!Tools.checkKey(mKey)){
        	finish();
        }
        /**
         * setup vars
         */
        mTimespann = MONTH_1;
        // With mDateTo null, setDates takes the current time as the end of the range; the default
        // span is one month.
        mDateFrom = null;
        mDateTo = null;
        setDates(mTimespann, null);
        ReportPagerAdapter pagerAdapter = new ReportPagerAdapter(getCharts(), mDateFrom, mDateTo);
  
        ViewPager viewPager = getViewPager();
        viewPager.setAdapter(pagerAdapter);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(viewPager);    

    }

    


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mTimespann", mTimespann);
		outState.putLong("mDateFrom", mDateFrom);
		outState.putLong("mDateTo", mDateTo);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mTimespann = savedInstanceState.getInt("mTimespann");
		mDateFrom = savedInstanceState.getLong("mDateFrom");
		mDateTo = savedInstanceState.getLong("mDateTo");
		// The adapter built in onCreate still holds the default range.
		((ReportPagerAdapter) getViewPager().getAdapter()).refresh(mDateFrom, mDateTo);
		super.onRestoreInstanceState(savedInstanceState);
	}




	private ViewPager getViewPager() {
		return (ViewPager) findViewById(R.id.pager);		
	}

	/**
	 * The array order is the page order in the pager.
	 */
	protected IChart[] getCharts() {
		//Statistics
		IChart[] charts={new StatisticsPieChart(this,mKey,0,70.0,140.0,getString(R.string.statistics),getResources().getStringArray(R.array.glucose_level_names)),
		    	//glucosediagram
		    	new GlucoseChart(this,mKey),
		    	//blutdiagram
		    	new BloodPressureChart(this,mKey),
		    	//gewichtdiagramm
		    	new WeightChart(this,mKey)};
		return charts;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// These ids must match the cases in onMenuItemSelected.
		menu.add(0,MenuDefaults.TIMESPAN_ID,0,R.string.menu_timespan);
		menu.add(0,MenuDefaults.ENDDATE_ID,0,R.string.menu_changeEndDate);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MenuDefaults.TIMESPAN_ID:
			showTimeSpann();
			break;
		case MenuDefaults.ENDDATE_ID:
			showEndDateDialog();
			break;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}




	private void showEndDateDialog() {
		Calendar cal = Calendar.getInstance();
		// The picker opens on the day of the current end date.
		cal.setTimeInMillis(mDateTo);
		
		DatePickerDialog dateDlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				// A fresh Calendar has only year, month and day set, so the new end date keeps the
				// current time of day.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// mDateTo is unboxed and compared by value; refresh runs only when the millisecond
				// value differs.
				if (mDateTo!=c.getTimeInMillis()){
					refresh(c.getTimeInMillis());
				}
			}
			
		}, cal.get(Calendar.YEAR), 
		   cal.get(Calendar.MONTH), 
		   cal.get(Calendar.DAY_OF_MONTH));
		dateDlg.setMessage(getString(R.string.menu_changeEndDate));
		dateDlg.show();
		
	}

	private void showTimeSpann(){
		final int oldTimespan = mTimespann;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, and each tap in the list writes mTimespann at once. OK
		// refreshes only when the choice differs from oldTimespan.
		builder.setCancelable(false)
		.setSingleChoiceItems(getResources().getStringArray(R.array.timespan),mTimespann, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTimespann = which;					
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (oldTimespan!=mTimespann){
					// Passing null keeps the current end date and recomputes only the start.
					refresh(null);
				}
			}
		});
		builder.show();
	}
	/**
	 * Recomputes both dates, then passes them to the pager adapter so the charts redraw for the
	 * new range.
	 */
	private void refresh(Long endDateMillis){
		setDates(mTimespann, endDateMillis);
		ReportPagerAdapter adapter = (ReportPagerAdapter) getViewPager().getAdapter();
		adapter.refresh(mDateFrom, mDateTo);
		
	}
	private void setDates(int timespann, Long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		// The end date comes from the argument, or else from the existing mDateTo, or else from
		// the current time.
		if (timeInMillis!=null){
			cal.setTimeInMillis(timeInMillis);
			mDateTo = cal.getTimeInMillis();
		}else{
			if (mDateTo==null){
				mDateTo = cal.getTimeInMillis();
			}else{
				cal.setTimeInMillis(mDateTo);
			}
		}
		
		// These are read before any roll, because the switch uses the unrolled end date to decide
		// whether the month or year must also step back.
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		
		// roll the calendar back from the end date by the chosen timespan
		switch (timespann) {
		// roll changes one field without carrying into the others. For example, for 3 March in a
		// non-leap year, day 3 < 7 moves the month to February, and rolling the day by -6 wraps
		// within 28 days to 25 February.
		case WEEK_1:
			if (dayOfMonth<7) {
				cal.roll(Calendar.MONTH, false);
			}
			if (dayOfYear<7) {
				cal.roll(Calendar.YEAR, false);
			}
			cal.roll(Calendar.DAY_OF_MONTH, -6);
			break;
		case WEEK_2:
			if (dayOfMonth<14) {
				cal.roll(Calendar.MONTH, false);
			}
			if (dayOfYear<14) {
				cal.roll(Calendar.YEAR, false);
			}
			cal.roll(Calendar.DAY_OF_MONTH, -13);
			break;
		case MONTH_1:
			// For example, for 15 January (month 0), the month rolls to December, and month < 1
			// also rolls the year back, giving 15 December of the year before.
			cal.roll(Calendar.MONTH, -1);
			if (month<1) {
				cal.roll(Calendar.YEAR, false);
			}
			break;
		case MONTH_2:
			cal.roll(Calendar.MONTH, -2);
			if (month<2) {
				cal.roll(Calendar.YEAR, false);
			}
			break;
		case MONTH_3:
			cal.roll(Calendar.MONTH, -3);
			if (month<3) {
				cal.roll(Calendar.YEAR, false);
			}
			break;
		case MONTH_6:
			cal.roll(Calendar.MONTH, -6);
			if (month<6) {
				cal.roll(Calendar.YEAR, false);
			}
			break;
		case YEAR_1:
			// Keeps the day and month and steps the year back by one.
			cal.roll(Calendar.YEAR, -1);
			break;
		default:
			break;
		}
		// The start date keeps the end date's time of day.
		this.mDateFrom = cal.getTimeInMillis();
	}

}
