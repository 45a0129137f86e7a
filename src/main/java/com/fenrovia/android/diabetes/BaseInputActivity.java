/*
 * Shared base for entry screens that edit one timestamped record: it holds the record's time and
 * target table, shows them on the date and time buttons, and wires optional okay, cancel, date,
 * time and assistant buttons. Subclasses call onCreate(Bundle, int) with their layout and override
 * save(), which the okay and assistant handlers call. The return code of save() picks the outcome:
 * above zero is success, -2 means the database limit was reached, and anything else is an error.
 * insertInDb and updateInDb write ContentValues to whichever table getTableName() names at that
 * moment.
 */
package com.fenrovia.android.diabetes;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.util.Calendar;
import java.util.Date;

public class BaseInputActivity  extends BaseActivity {
	/**
	 * Bundle keys under which mDateTime and mTableName survive activity recreation.
	 */
	public static final String DATETIME = "datetime";
	public static final String TABLENAME = "tablename";
	
	protected static final int mButtonDateId = R.id.dialog_date;
	protected static final int mButtonTimeId = R.id.dialog_time;
	protected static final int mButtonAssistantId = R.id.assistant;
	protected static final int mButtonOkayId= R.id.b_okay;
	protected static final int mButtonCancelId= R.id.b_cancel;
	
	protected static final int mDrawableTitleResId = R.drawable.title_input;

	/**
	 * Entry time in epoch milliseconds; setDate(long) changes it through setDateTime and refreshes
	 * the buttons at the same time.
	 */
	protected long mDateTime;
	/**
	 * Table that insertInDb and updateInDb write to; it is "diabetes" unless restored, and it is
	 * briefly "assistant" during the assistant button's save.
	 */
	protected String mTableName;
	
	protected void onCreate(Bundle savedInstanceState, int resViewId) {
		super.onCreate(savedInstanceState);
		setContentView(resViewId);
		setTitleImage(mDrawableTitleResId);
		// The default result is canceled, so leaving by cancel or back reports RESULT_CANCELED;
		// only a successful okay replaces it.
		setResult(RESULT_CANCELED);
		// Set before the restore below so that a saved table name replaces this default.
		setTableName("diabetes");
		
		if (savedInstanceState!= null)
		{
			mDateTime = savedInstanceState.getLong(DATETIME);
			mTableName = savedInstanceState.getString(TABLENAME);
			
		}

		// initialize with current date/time, or keep the restored one
		Calendar cal = Calendar.getInstance();
		// Zeroing seconds and milliseconds gives a new entry a whole-minute time, the same form
		// the time picker produces through setTime.
		cal.set(Calendar.SECOND,	0);
		cal.set(Calendar.MILLISECOND, 0);
		// setDate also writes the button labels, so this must run after setContentView has created
		// them.
		setDate(savedInstanceState != null ? mDateTime : cal.getTimeInMillis());
		
		// Each button is optional: when the layout lacks one, that handler is simply not attached.
		Button button = (Button) findViewById(mButtonCancelId);
		if (button != null)
			button.setOnClickListener(cancelListener);

		button = (Button) findViewById(mButtonOkayId);
		if (button != null)
			button.setOnClickListener(okayClickListener);

		button = (Button) findViewById(mButtonDateId);
		if (button != null)
			button.setOnClickListener(dateListener);
		
		button = (Button) findViewById(mButtonTimeId);
		if (button != null)
			button.setOnClickListener(timeListener);
		
		button = (Button) findViewById(mButtonAssistantId);
		if (button != null)
			button.setOnClickListener(assistantClickListener);		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	
		outState.putLong(DATETIME, mDateTime);
		outState.putString(TABLENAME, mTableName);
        super.onSaveInstanceState(outState);
	
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    	
		mDateTime = savedInstanceState.getLong(DATETIME);
		mTableName = savedInstanceState.getString(TABLENAME);
	}
	
	/**
	 * Stores the time, then shows its date part and time part on the two buttons in the device's
	 * locale formats; missing buttons are skipped.
	 */
	public void setDate(long date)
	{
		setDateTime(date);
		Date myDate = new Date(date);
		Button button;

		button = (Button) findViewById(mButtonDateId);
		if (button != null)
			button.setText(DateFormat.getDateFormat(this).format(myDate));

		button = (Button) findViewById(mButtonTimeId);
		if (button != null)
			button.setText(DateFormat.getTimeFormat(this).format(myDate));
	}
	
	/**
	 * Keeps the stored calendar day and replaces only the time of day; for example setTime(14, 30,
	 * 0, 0) on a value of 09:15 gives 14:30:00.000 on the same day.
	 */
	public void setTime(int hour, int minutes, int seconds, int milliseconds) {
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDateTime());
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, milliseconds);		
		setDate(c.getTimeInMillis());
	}

	/**
	 * Keeps the time of day and replaces the date; month is zero-based as in Calendar, so 0 is
	 * January, which is the form DatePickerDialog passes.
	 */
	public void setDate(int year, int month, int day) {
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDateTime());
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		setDate(c.getTimeInMillis());
	}

	View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener okayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// An rc of 0 or -1, which the base save and a null row produce, falls to the generic
			// error toast and the screen stays open.
			long rc = save();
            if (rc > 0) {
                
            	setResult(RESULT_OK, new Intent());
    			finish();
			}
            else if (rc == -2) {
            	
            	Toast.makeText(BaseInputActivity.this, getString(R.string.reachDatabaseLimits), Toast.LENGTH_SHORT).show();
            }
            else 
            {
            	Toast.makeText(BaseInputActivity.this, getString(R.string.error_saved), Toast.LENGTH_SHORT).show();
            }
		}
	};
	
	View.OnClickListener dateListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Seeds the picker with the stored date rather than today.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getDateTime());
			
			DatePickerDialog dateDialog = new DatePickerDialog(BaseInputActivity.this,
					new DatePickerDialog.OnDateSetListener(){

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							setDate(year, monthOfYear, dayOfMonth);
							
						}}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			
		}
	};

	View.OnClickListener timeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getDateTime());

			// The picker starts at the stored hour and minute, and 24-hour mode follows the device
			// setting; the chosen time is applied with seconds and milliseconds zeroed.
			TimePickerDialog timeDialog = new TimePickerDialog(BaseInputActivity.this, 
					new TimePickerDialog.OnTimeSetListener(){

						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							setTime(hourOfDay, minute,0, 0);
							
						}}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(BaseInputActivity.this));
			timeDialog.show();
		}
	};

	/**
	 * Speichert die Eingabe in der Assistenten-Tabelle
	 */
	View.OnClickListener assistantClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The table is swapped only for this one save and restored afterwards, so a later okay
			// still saves to the original table; unlike okay, success keeps the activity open.
			String previousTableName = getTableName();
			setTableName("assistant");
			long rc = save();
            if (rc > 0) {
                Toast.makeText(BaseInputActivity.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
			}
            else if (rc == -2) {
                Toast.makeText(BaseInputActivity.this, getString(R.string.reachDatabaseLimits), Toast.LENGTH_SHORT).show();
            }
            else 
                Toast.makeText(BaseInputActivity.this, getString(R.string.error_saved), Toast.LENGTH_SHORT).show();
			setTableName(previousTableName);
		}
	};
	
	/**
	 * The default reports 0, which both handlers treat as a failed save; overriding
	 * implementations return the insert or update result.
	 */
	protected long save() {
		return 0;
	}

	public void setDateTime(long dateTime) {
		this.mDateTime = dateTime;
	}

	public long getDateTime() {
		return mDateTime;
	}

	public String getTableName() {
		return mTableName;
	}

	public void setTableName(String tableName) {
		this.mTableName = tableName;
	}
	
	public long insertInDb(ContentValues values)
	{
		// A null row returns -1, which the handlers show as a save error.
		if (values == null)
			// wrong data set
			return -1;
		
		long result;
		// Each call opens a fresh connection with the inherited key, and the finally block closes
		// it even if the insert throws.
		DiabetesDatabase db = new DiabetesDatabase(this, mKey);
		db.open();
		try {
			result = db.insertDiabetesData(getTableName(), values);
		}
		finally {
			db.close();
		}
		return result; 
	}
	
	public long updateInDb(long id, ContentValues values)
	{
		if (values == null)
			// wrong data set
			return -1;
		
		DiabetesDatabase db = new DiabetesDatabase(this, mKey);
		db.open();
		
		long result;

		try {
			// The id is a long, so the clause is always a plain numeric comparison on _id.
			String where = " _id = " + id;
			// Returns whatever updateDiabetesData reports; the handlers' rc > 0 test is applied to
			// that value.
			result = db.updateDiabetesData(getTableName(), values, where, null);
		}
		finally {
			db.close();
		}

		return result; 
	}
}
