/*
 * Lets the user enter a dated symptom questionnaire made of six seek bars scored 0 to 10, a
 * free-text size field, and a date and time held as one millisecond value. onCreate wires the
 * buttons, configures each seek bar through setup, and seeds the timestamp with the current time.
 * Each seek bar recolors its background on every progress change through setBackgroudColors. The
 * date and time buttons open pickers seeded from timeInMillis, and their listeners merge the
 * picked fields back through setDate and setTime, which also relabel the buttons.
 */
package com.fenrovia.android.diabetes.input;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovia.android.diabetes.AnimSeekBarDrawable;
import com.fenrovia.android.diabetes.AnimSeekBarDrawable.Mode;
import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;

import java.util.Calendar;
import java.util.Date;

public class QuestionInputActivity extends BaseActivity 
{
	private SeekBar pain;
	private SeekBar itching;
	private SeekBar general;
	private SeekBar redness;
	private SeekBar weep;
	private SeekBar emergency;
	private Button cancel; 
	private Button ok;
	private EditText size; 
	private Button date;
	private Button time;
	/**
	 * Database id stored by setId and fillData; here it is only stored and returned.
	 */
	private long mId;
	/**
	 * The one source for both button labels; setDate and setTime each change only their own fields
	 * and keep the rest.
	 */
	private long timeInMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_input);
		setTitleImage(R.drawable.title_input);

		ok = (Button) findViewById(R.id.b_ok);
		// OK calls saveData before finishing, while cancel finishes without it.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveData();
				finish();
			}
		});

		cancel = (Button) findViewById(R.id.b_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// Both buttons must be looked up before setDefaultValues runs, because setTimeInMillis
		// writes their text.
		date = (Button) findViewById(R.id.button_date);
		time = (Button) findViewById(R.id.button_time);

		// Init seekbars
		setup(pain = (SeekBar)findViewById(R.id.seekBar1), 10, 0, Mode.NUMBER);
		// Like the bar above, each bar gets max 10 and progress 0, so it starts green and uses the
		// ten-step color table.
		setup(itching = (SeekBar)findViewById(R.id.seekBar2), 10, 0, Mode.NUMBER);
		setup(general = (SeekBar)findViewById(R.id.seekBar3), 10, 0, Mode.NUMBER);
		setup(redness = (SeekBar)findViewById(R.id.seekBar4), 10, 0, Mode.NUMBER);
		setup(weep = (SeekBar)findViewById(R.id.seekBar5), 10, 0, Mode.NUMBER);
		setup(emergency = (SeekBar)findViewById(R.id.seekBar6), 10, 0, Mode.NUMBER);
		size = (EditText) findViewById(R.id.editText1);
		((TextView)findViewById(R.id.textView1)).setText("Schmerzen");
		((TextView)findViewById(R.id.textView2)).setText("Haarausfall");
		((TextView)findViewById(R.id.textView3)).setText("\u00dcbelkeit");
		((TextView)findViewById(R.id.textView4)).setText("Durchfall");
		((TextView)findViewById(R.id.textView5)).setText("M\u00fcdigket");
		((TextView)findViewById(R.id.textView6)).setText("Kopfschmerzen");

		// Add date listener
		date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				// The picker opens at the stored timestamp rather than today, and Calendar and
				// DatePickerDialog both use zero-based months, so the month passes through
				// unchanged.
				c.setTimeInMillis(getTimeInMillis());
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				final DatePickerDialog dialog = new DatePickerDialog(QuestionInputActivity.this, dateListener,
						year, month, day);
				dialog.show();
			}
		});

		// Add time listener
		time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(getTimeInMillis());
				int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);
				// true asks for a 24-hour picker whatever the locale.
				final TimePickerDialog dialog = new TimePickerDialog(QuestionInputActivity.this, timeListener,
						hourOfDay, minute, true);
				dialog.show();
			}
		});

		setDefaultValues();
	}

	private void setDefaultValues()
	{
		// Seeds the timestamp with the current time; a later fillData call replaces it.
		setTimeInMillis(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Replaces the id, the timestamp and every seek bar value, and a null size keeps the field's
	 * current text. The seek bar setters fire the change listener, so the colors follow, and
	 * SeekBar clamps values outside 0 to max.
	 */
	public void fillData(long id, long timeInMillis, int general, int pain, 
			int itching, int redness, int weep,	int emergency, String size)
	{
		setId(id);
		setTimeInMillis(timeInMillis); 
		setGeneral(general); 
		setPain(pain); 
		setItching(itching);	
		setRedness(redness);
		setWeep(weep);
		setEmergency(emergency);
		setSize(size);
	}

	// Setup seekbar
	private void setup(SeekBar seekBar, int max, int progress, Mode mode) 
	{
		Resources res = getResources();
		Drawable d = res.getDrawable(R.drawable.progress_fill);
		// setMax must run before the drawable is built, because the constructor flag reads
		// getMax(); with max 10 and progress 0 the flag is 0 < 5, which is true.
		seekBar.setMax(max);
		AnimSeekBarDrawable ad = new AnimSeekBarDrawable(d, progress < seekBar.getMax() / 2, mode);
		ad.changeYesNoNames(res.getString(R.string.yes), res.getString(R.string.no));
		ad.changeGoodNormalBadNames(res.getString(R.string.good), res.getString(R.string.normal), res.getString (R.string.bad));
		seekBar.setProgressDrawable(ad);
		// The listener is attached only after this call, so the starting color has to be applied
		// explicitly on the next line.
		seekBar.setProgress(progress);
		setBackgroudColors(seekBar, progress);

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
	 * Progress 0 is always green and progress equal to max is always red; middle values have
	 * tables only for max 2, 5 and 10, and any other max leaves the background unchanged. For max
	 * 10, red rises by 51 per step at full green up to step 5, then green falls by 51: progress 3
	 * gives (153,255,0) and progress 8 gives (255,102,0).
	 */
	private void setBackgroudColors(SeekBar seekBar, int progress) {
		int max = seekBar.getMax();

		if(progress == 0) {
			// First blob always green
			seekBar.setBackgroundColor(Color.rgb(0, 255, 0));
		}
		else if(progress == max) {
			// Last blob always red
			seekBar.setBackgroundColor(Color.rgb(255, 0, 0));
		} else {
			switch(max) {
			case 2:
				if (progress==1) seekBar.setBackgroundColor(Color.rgb(255, 255, 0));
				break;
			// For max 5 the same ramp moves in steps of about 85 instead of 51.
			case 5:
				switch(progress) {
				case 1:
					seekBar.setBackgroundColor(Color.rgb(85, 255, 0));
					break;
				case 2:
					seekBar.setBackgroundColor(Color.rgb(170, 255,0));
					break;
				case 3:
					seekBar.setBackgroundColor(Color.rgb(255, 255, 0));
					break;
				case 4:
					seekBar.setBackgroundColor(Color.rgb(255, 128, 0));
					break;
				}
				break;
			case 10:
				switch(progress) {
				case 1:
					seekBar.setBackgroundColor(Color.rgb(51, 255, 0));
					break;
				case 2:
					seekBar.setBackgroundColor(Color.rgb(102, 255,0));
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
			}
		}
	}

	private void saveData() 
	{
	}
	
	public void setId(long dbId) {
		this.mId = dbId;
	}

	public long getId() {
		return mId;
	}

	/**
	 * The field initializer runs during construction, so the listener already exists when
	 * onCreate's click handler passes it to the dialog.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			setDate(year, monthOfYear, dayOfMonth);
		}
	};

	private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			// Seconds and milliseconds are reset to zero, so a picked time lands on a whole
			// minute.
			setTime(hourOfDay, minute, 0, 0);
		}
	};

	/**
	 * Keeps the date part of timeInMillis, replaces the time of day, and relabels only the time
	 * button.
	 */
	public void setTime(int hour, int minutes, int seconds, int milliseconds) 
	{	
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, seconds);
		c.set(Calendar.MILLISECOND, milliseconds);
		timeInMillis = c.getTimeInMillis();
		time.setText(DateFormat.getTimeFormat(this).format(new Date(timeInMillis)));
	}


	/**
	 * Calendar recomputes its fields only at getTimeInMillis, so a passing combination such as day
	 * 31 with a shorter new month never rolls over midway. The time of day is kept, and only the
	 * date button is relabeled.
	 */
	public void setDate(int year, int month, int day) 
	{	
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		timeInMillis = c.getTimeInMillis();
		date.setText(DateFormat.getDateFormat(this).format(new Date(timeInMillis)));
	}

	/**
	 * Replaces the whole timestamp and relabels both buttons with the device's locale date and
	 * time formats.
	 */
	public void setTimeInMillis(long timeMillis)
	{
		timeInMillis = timeMillis;
		date.setText(DateFormat.getDateFormat(this).format(new Date(timeInMillis)));
		time.setText(DateFormat.getTimeFormat(this).format(new Date(timeInMillis)));
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setPain(int pValue)
	{
		// setProgress fires the change listener that setup attached, so the background recolors as
		// well.
		pain.setProgress(pValue);
	}

	public int getPain()
	{
		return pain.getProgress();
	}

	public void setGeneral(int gValue)
	{
		general.setProgress(gValue);
	}

	public int getGeneral()
	{
		return general.getProgress();
	}

	public void setRedness(int rValue)
	{
		redness.setProgress(rValue);
	}

	public int getRedness()
	{
		return redness.getProgress();
	}

	public void setWeep(int wValue)
	{
		weep.setProgress(wValue);
	}

	public int getWeep()
	{
		return weep.getProgress();
	}

	public void setItching(int iValue)
	{
		itching.setProgress(iValue);
	}

	public int getItching()
	{
		return itching.getProgress();
	}

	public void setEmergency(int eValue)
	{
		emergency.setProgress(eValue);
	}

	public int getEmergency()
	{
		return emergency.getProgress();
	}

	public void setSize(String sValue)
	{
		// A null value leaves whatever text the field already holds.
		if(sValue != null) size.setText(sValue);
	}

	public String getSize()
	{
		return size.getText().toString();
	}

	/**
	 * Returns the date Button, which is usable as a TextView because Button extends TextView.
	 */
	public TextView getTextViewDate()
	{
		return date;
	}

	public TextView getTextViewTime()
	{
		return time;
	}
}
