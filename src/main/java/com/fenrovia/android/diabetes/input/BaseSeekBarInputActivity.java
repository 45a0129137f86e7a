/*
 * Builds an entry screen of labelled rows, one per SeekBarEntry, and saves the values as rows of
 * the "diabetes" table that all carry one shared date and time. onCreate wires the buttons, sets
 * mDate and then calls createSeekBars. createSeekBars fills seekBarEntries from getSeekBarArray
 * and gives each input view an id equal to its array index. save later finds the views by those
 * same ids, so the array has to stay unchanged between building and saving. The date and time
 * pickers report back through setDate(long), which is the single place that updates mDate and the
 * two button labels.
 */
package com.fenrovia.android.diabetes.input;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovia.android.diabetes.AnimSeekBarDrawable;
import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.data.SeekBarEntry;

import java.util.Calendar;
import java.util.Date;

public class BaseSeekBarInputActivity extends BaseActivity {

	/**
	 * Chosen moment in epoch milliseconds. It is written only through setDate(long) and becomes
	 * the "date" of every saved row.
	 */
	private long mDate;
	/**
	 * Only setId and getId touch it.
	 */
	private long mId;
	/**
	 * Filled by createSeekBars. Index i matches the view id i, and save walks the array in the
	 * same order.
	 */
	protected SeekBarEntry[] seekBarEntries;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekbar_input);
		setTitleImage(R.drawable.title_input);
		
		Button button_cancel = (Button) findViewById(R.id.b_cancel);
		button_cancel.setOnClickListener(cancelListener);
		
		Button button_okay = (Button) findViewById(R.id.b_okay);
		button_okay.setOnClickListener(okayClickListener);
		
		Button dateButton = (Button) findViewById(R.id.dialog_date);
		dateButton.setOnClickListener(dateListener);
		
		Button timeButton = (Button) findViewById(R.id.dialog_time);
		timeButton.setOnClickListener(timeListener);
		
		// This runs after setContentView because setDate writes into the date and time buttons. A
		// new entry starts at the current moment; a recreated screen keeps its chosen one.
		setDate(savedInstanceState != null ? savedInstanceState.getLong("datetime") : Calendar.getInstance().getTimeInMillis());
		
		LinearLayout seekBarLayout = (LinearLayout) findViewById(R.id.linearLayout_seekbars);
		if(seekBarLayout != null) {
			createSeekBars(seekBarLayout, savedInstanceState);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back under the same key in onCreate, so a chosen date and time survive recreation.
		outState.putLong("datetime", mDate);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Each row holds the entry name in column 0, then the input view. With a unit, the view is
	 * followed by a unit label. Without one, the view spans two columns. Example: an EditText
	 * entry with unit "mm" gives a row of name, field and "mm"; a SeekBar entry with unit "" gives
	 * name and a bar covering columns 1 and 2.
	 */
	protected void createSeekBars(LinearLayout layout, Bundle bundle) {
		TableLayout tableLayout = new TableLayout(this);
		tableLayout.setStretchAllColumns(true);
		TableLayout.LayoutParams tableRowParams = new 
	    	TableLayout.LayoutParams
	      (TableLayout.LayoutParams.FILL_PARENT, 
	       TableLayout.LayoutParams.WRAP_CONTENT);

		seekBarEntries = getSeekBarArray(bundle);
		for(int i = 0; i < seekBarEntries.length; i++) {
			TableRow tableRow = new TableRow(this);
			if(i > 0) {
				tableRowParams.setMargins(0, 10, 0, 0);
			}
			// each row its own copy, so the margin set for later rows stays off the first
			tableRow.setLayoutParams(new TableLayout.LayoutParams(tableRowParams));
			
			TextView textView = new TextView(this);
			textView.setText(seekBarEntries[i].name);
			tableRow.addView(textView);
			
			View view = null;
			
			switch(seekBarEntries[i].classType) {
			case SeekBar:
				view = new SeekBar(this);
				// The id is the array index, which save uses to find this view again.
				view.setId(i);
				setup((SeekBar) view, seekBarEntries[i].max, seekBarEntries[i].value, seekBarEntries[i].mode);
				break;
			case EditText:
				view = new EditText(this);
				view.setId(i);
				// A value of 0 leaves the field empty, so the hint shows instead of "0".
				if(seekBarEntries[i].value != 0) {
					((EditText) view).setText(String.valueOf(seekBarEntries[i].value));
				}
				((EditText) view).setHint(seekBarEntries[i].name);
			}
			
			// A null unit and an empty unit are both treated as no unit.
			if(seekBarEntries[i].unit != null && seekBarEntries[i].unit.equals("") == false) {
				if(view != null) {
					tableRow.addView(view);
				}
				TextView unitTextView = new TextView(this);
				unitTextView.setText(seekBarEntries[i].unit);
				tableRow.addView(unitTextView);
			} else {
				if(view != null) {
					// without a unit the input view starts at column 1 and spans both remaining columns
					TableRow.LayoutParams params = 
					    		new TableRow.LayoutParams(1);
				params.span = 2;
					view.setLayoutParams(params);
					
					tableRow.addView(view);
				}
			}
			

			tableLayout.addView(tableRow);
		}
		

		
		layout.addView(tableLayout);
	}
	
	/**
	 * Supplies the rows for createSeekBars and can be overridden to give a different set. The
	 * defaults are six SeekBar entries and one EditText entry with the unit "mm".
	 */
	protected SeekBarEntry[] getSeekBarArray(Bundle bundle) {
		SeekBarEntry seekBarEntries[] = new SeekBarEntry[] {
				new SeekBarEntry(SeekBarEntry.ClassType.SeekBar,  getString(R.string.general_condition), 2, 0, DiabData.GENERAL_CONDITION, 0, "", AnimSeekBarDrawable.Mode.GOOD_NORMAL_BAD),
				new SeekBarEntry(SeekBarEntry.ClassType.SeekBar,  getString(R.string.itching), 10, 0, DiabData.ITCHING, 0, "",  AnimSeekBarDrawable.Mode.NUMBER),
				new SeekBarEntry(SeekBarEntry.ClassType.SeekBar,  getString(R.string.pain), 10, 0, DiabData.PAIN, 0, "",  AnimSeekBarDrawable.Mode.NUMBER),
				new SeekBarEntry(SeekBarEntry.ClassType.SeekBar,  getString(R.string.redness), 10, 0, DiabData.REDNESS, 0, "",  AnimSeekBarDrawable.Mode.NUMBER),
				new SeekBarEntry(SeekBarEntry.ClassType.SeekBar,  getString(R.string.weep), 10, 0, DiabData.WEEP, 0, "",  AnimSeekBarDrawable.Mode.NUMBER),
				new SeekBarEntry(SeekBarEntry.ClassType.SeekBar,  getString(R.string.urgent), 1, 0, DiabData.URGENT, 0, "",  AnimSeekBarDrawable.Mode.YES_NO),
				new SeekBarEntry(SeekBarEntry.ClassType.EditText,  getString(R.string.wound_size), 0, 0, DiabData.WOUND_SIZE, 0, "mm",  AnimSeekBarDrawable.Mode.NUMBER)
		};
		return seekBarEntries;
	}
	
	
	/**
	 * Sets the range, installs an AnimSeekBarDrawable over progress_fill, sets the start value and
	 * keeps the background colour in step with the progress. The boolean handed to the drawable
	 * tests whether the start value lies below half the range, using integer division. For
	 * example, max 10 and value 3 give 3 < 5, which is true; max 2 and value 1 give 1 < 1, which
	 * is false.
	 */
	private void setup(SeekBar seekBar, int max, int value, AnimSeekBarDrawable.Mode mode) {
        Resources res = getResources();
        Drawable fillDrawable = res.getDrawable(R.drawable.progress_fill);
        
        seekBar.setMax(max);
        
        AnimSeekBarDrawable animDrawable = new AnimSeekBarDrawable(fillDrawable,  value < seekBar.getMax() / 2 , mode);
        animDrawable.changeYesNoNames(res.getString(R.string.yes),res.getString(R.string.no));
        animDrawable.changeGoodNormalBadNames(res.getString(R.string.good), res.getString(R.string.normal), res.getString(R.string.bad));
        seekBar.setProgressDrawable(animDrawable);
        
        // ProgressBar ignores a setProgress call that does not change the value. Moving to max
        // first therefore makes the call with value a real change. When value already equals max,
        // that call alone changes the progress from its starting value.
        if(value != max) {
        	seekBar.setProgress(max);
        }
        seekBar.setProgress(value);
        // The change listener is attached only below, so the starting colour has to be set here by
        // hand.
        setBackgroudColors(seekBar, value);
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setBackgroudColors(seekBar, progress);
				
			}
		});

    }
	
	/**
	 * Colours the bar green at 0 and red at max; 0 is checked first. Between those ends, only max
	 * 2, 5 and 10 have step tables. For any other range, an inner value leaves the previous colour
	 * in place. Examples: max 10 with progress 3 gives rgb(153, 255, 0), and max 5 with progress 4
	 * gives rgb(255, 128, 0).
	 */
	private void setBackgroudColors(SeekBar seekBar, int progress) {
		int max = seekBar.getMax();
		if(progress == 0) {
			seekBar.setBackgroundColor(Color.rgb(0, 255, 0));
		} else if(progress == max) {
			seekBar.setBackgroundColor(Color.rgb(255, 0, 0));
		} else {
			switch(max) {
				case 5:
					switch(progress) {
					case 1:
						seekBar.setBackgroundColor(Color.rgb(85, 255, 0));
						break;
					case 2:
						seekBar.setBackgroundColor(Color.rgb(170, 255, 0));
						break;
					case 3:
						seekBar.setBackgroundColor(Color.rgb(255, 255, 0));
						break;
					case 4:
						seekBar.setBackgroundColor(Color.rgb(255, 128, 0));
						break;
					}
					break;
				case 2:
					switch(progress) {
					case 1:
						seekBar.setBackgroundColor(Color.rgb(255, 255, 0));
						break;
					}
					break;
				case 10:
					switch(progress) {
					case 1:
						seekBar.setBackgroundColor(Color.rgb(51, 255, 0));
						break;
					case 2:
						seekBar.setBackgroundColor(Color.rgb(102, 255, 0));
						break;
					case 3:
						seekBar.setBackgroundColor(Color.rgb(153, 255, 0));
						break;
					case 4:
						seekBar.setBackgroundColor(Color.rgb(204, 255, 0));
						break;
					case 5:
						seekBar.setBackgroundColor(Color.rgb(255, 255, 0));
						break;
					case 6:
						seekBar.setBackgroundColor(Color.rgb(255, 204, 0));
						break;
					case 7:
						seekBar.setBackgroundColor(Color.rgb(255, 153, 0));
						break;
					case 8:
						seekBar.setBackgroundColor(Color.rgb(255, 102, 0));
						break;
					case 9:
						seekBar.setBackgroundColor(Color.rgb(255, 51, 0));
						break;
					}
					break;
			}
		}
	}
	
	View.OnClickListener cancelListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			finish();					
		}
	};
	
	
	View.OnClickListener okayClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			// If save reports a failed write, the screen stays open with the entered values.
			if(save() == true) {
				finish();
			}				
		}
	};

	
	View.OnClickListener dateListener = new View.OnClickListener() {			

		@Override
		public void onClick(View v) {
			// The picker opens on the currently chosen date, not on today.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mDate);

		    DatePickerDialog dateDialog = new DatePickerDialog(BaseSeekBarInputActivity.this, 
		        new DatePickerDialog.OnDateSetListener() {

		            @Override
		            public void onDateSet(DatePicker view, int year, int monthOfYear,
		                    int dayOfMonth) {
		                // monthOfYear is zero-based, the same as Calendar.MONTH, so it passes
		                // through unchanged.
		                setDate(year, monthOfYear, dayOfMonth);
		            }
		        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		    dateDialog.show();
		}
	};
	
	View.OnClickListener timeListener = new View.OnClickListener() {			

		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mDate);
			
	        // The clock mode follows the device's 24-hour setting. On confirmation, seconds and
	        // milliseconds are reset to zero.
	        TimePickerDialog timeDialog = new TimePickerDialog(BaseSeekBarInputActivity.this, new TimePickerDialog.OnTimeSetListener() {
				
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					setTime(hourOfDay, minute, 0, 0);
				}
			}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(BaseSeekBarInputActivity.this));
	        timeDialog.show();
		}
	};
	
	/**
	 * Writes one row per entry that has a usable value, all stamped with mDate and with info -1.
	 * It returns true only when every write reported success. The database is closed in every case
	 * by the finally block.
	 */
	protected boolean save() {
		DiabetesDatabase db = new DiabetesDatabase(this, mKey);
		db.open();
		
		boolean result = false;

		try {
			ContentValues values = new ContentValues();
			for(int i = 0; i < seekBarEntries.length; i++) {
				// -1 means "no value". A SeekBar always yields its progress, which is 0 or more.
				// An EditText keeps -1 when its text does not parse, so an empty or non-numeric
				// field is skipped. A typed "-3" also fails the value > -1 test and is skipped,
				// while "12.5" is stored as 12.5.
				double value = -1;
				switch(seekBarEntries[i].classType) {
				case SeekBar:
					SeekBar seekBar = (SeekBar) findViewById(i);
					value = seekBar.getProgress();
					break;
				case EditText:
					EditText editText = (EditText) findViewById(i);
					try {
						value = Double.parseDouble(editText.getText().toString());
					} catch(NumberFormatException ex) {
						
					}
					break;
				}
				if(value > -1) {
					// One ContentValues object is reused for all rows, so it is cleared before
					// each row.
					values.clear();
					values.put("info", -1);
					values.put("date", mDate);
					values.put("type",  seekBarEntries[i].type);
					values.put("value", value);
					// An entry with a positive _id updates that existing row; any other entry is
					// inserted as a new row.
					if(seekBarEntries[i]._id > 0) {
						Log.i("test", "_id exists");
						String where =  "_id = " + seekBarEntries[i]._id;
						int rc = db.updateDiabetesData("diabetes", values, where, null);
						// The first write that reports no row ends the method with false. Rows
						// written before it stay written.
						if(rc <= 0) {
							return result;
						} 
					} else {
						Log.i("test", "new value");
						long rc = db.insertDiabetesData("diabetes", values);
						if(rc <= 0) {
							return result;
						} 
					}
				}

			} 	
						
			result = true;
		} finally {
			Log.i("test", "finally");
			db.close();
		}
		return result;
		
	}
	
	
    public void setId(long id) {
    	mId = id;
    }
    
    public long getId() {
    	return mId;
    }

    public long getTimeInMillis() {
    	return mDate;
    }
	
	/**
	 * Keeps the day of mDate and replaces the hour, minute, second and millisecond. It then goes
	 * through setDate(long) so the buttons show the new time.
	 */
	public void setTime(int hourOfDay, int minute, int second, int milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, milliseconds);
        setDate(c.getTimeInMillis());
	}
	
	/**
	 * Keeps the time of day of mDate and replaces the year, the zero-based month and the day of
	 * month.
	 */
	public void setDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mDate);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        setDate(c.getTimeInMillis());
	}
	
	/**
	 * The only place mDate changes. The labels use the device's locale date and time formats. Both
	 * buttons must already exist, so this must run after setContentView.
	 */
	private void setDate(long date) {
		mDate = date;
		Date myDate = new Date(date);
		Button dateButton = (Button) findViewById(R.id.dialog_date);
		Button timeButton = (Button) findViewById(R.id.dialog_time);
		dateButton.setText(android.text.format.DateFormat.getDateFormat(this).format(myDate));
		timeButton.setText(android.text.format.DateFormat.getTimeFormat(this).format(myDate));

	}
	
}
