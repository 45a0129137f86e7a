/*
 * Binds rows of a diabetes diary cursor to list item views: each row is read into a Diabetes
 * object kept in a ViewHolder, then shown as a weekday label, a date and time subtitle, a type
 * icon and a value line. newView and bindView both read the row through getDiabetes, and bindView
 * then calls fillHolder to build the texts. fillHolder uses the DiabData units and info tables and
 * the glucose unit preference read once in the constructor. Weight rows query the database for the
 * nearest height entry to add a BMI, and sport rows add a kcal estimate. A separate map records
 * checked items for selection, apart from the cursor.
 */
package com.fenrovia.android.diabetes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DiabCursorAdapter extends CursorAdapter  {

	private DiabData diabData;
	private final String mKey;
	/**
	 * When non-null, maps a stored type to its index through DiabData.getPosition, and that index
	 * selects the entry in diabData.units; when null the type itself is used as the index.
	 */
	private final int mTypes[];
	private final int mUnitGlucose;
	private final String mUnitGlucose_unit;
	/**
	 * Key and value are the same int, so only the presence of a key matters.
	 */
	private HashMap<Integer, Integer> checked = new HashMap<Integer, Integer>();
	
	public DiabCursorAdapter(Context context, Cursor c, DiabData diabData, String key, int[] types) {
		super(context, c);
		this.diabData = diabData;
		mKey = key;
		mTypes = types;
		// Read only at construction with a default of 1, so a later change of the preference shows
		// only in a new adapter.
		mUnitGlucose = Tools.loadPreferences(context, "unit_glucose_", 1);
    	mUnitGlucose_unit = Tools.getUnitGlucose(context, mUnitGlucose);
	}

	public HashMap<Integer, Integer> getCheckedItems() {
		return checked;
	}
	public boolean isItemChecked(int item) {
		return checked.containsKey(item); 
	}
	public void setCheckedItem(int item) {
		// Toggles the item: a second call with the same int unchecks it.
		if (checked.containsKey(item)) checked.remove(item);
		else checked.put(item, item);
	}
	public void uncheckAll() {
		checked.clear();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = null;
		
		if (view == null) {
	        LayoutInflater li = LayoutInflater.from(context);
	        View view1 = li.inflate(R.layout.list_item, null);
	         
			holder = new ViewHolder();
			holder = updateViewHolder(view1, holder);
	    	view1.setTag(holder);
		} else {
			// Views created by newView carry their holder as tag, so the same lookups are reused
			// for each new row.
			holder = (ViewHolder) view.getTag();
		}
		
    	// Refreshed on every bind because a recycled view may have shown a different row before.
    	holder.diabetes = getDiabetes(cursor);
    	
    	fillHolder(context, cursor, holder);
    }

	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
        LayoutInflater li = LayoutInflater.from(context);
        View view1 = li.inflate(R.layout.list_item, null);

        ViewHolder holder = new ViewHolder();
        
        holder = updateViewHolder(view1, holder);
    	holder.diabetes = getDiabetes(cursor);
    	view1.setTag(holder);
    	
	    return view1;
    }

	/*
	 * Create a Diabetes object from cursor data
	 */
    private Diabetes getDiabetes(Cursor cursor) {

    	Diabetes diabetes = new Diabetes();
    	
    	// The cursor's projection must contain every column read here, including "groups".
    	diabetes.id = cursor.getLong(cursor.getColumnIndex("_id"));
	    diabetes.type = cursor.getInt(cursor.getColumnIndex("type"));
	    if (mTypes != null) diabetes.type_position = DiabData.getPosition(diabetes.type, mTypes);
	    else diabetes.type_position = diabetes.type;
	    diabetes.info = cursor.getInt(cursor.getColumnIndex("info"));
	    diabetes.group = cursor.getInt(cursor.getColumnIndex("groups"));
	    diabetes.date = cursor.getLong(cursor.getColumnIndex("date"));
	    diabetes.value = cursor.getDouble(cursor.getColumnIndex("value"));
	    diabetes.remark = cursor.getString(cursor.getColumnIndex("remark"));
	    diabetes.value1 = cursor.getDouble(cursor.getColumnIndex("value1"));
	    diabetes.value2 = cursor.getDouble(cursor.getColumnIndex("value2"));

	    return diabetes;
    }

    /**
     * Looks up the four views of the list_item layout and stores them in the given holder,
     * returning that same instance.
     */
    public ViewHolder updateViewHolder(View view, ViewHolder holder) {
    	
		holder.textViewDay = (TextView)view.findViewById(R.id.grid_item_day);
		holder.textViewSubTitle = (TextView)view.findViewById(R.id.grid_item_text);
		holder.textViewTitle = (TextView)view.findViewById(R.id.grid_item_title);
		holder.imageView = (ImageView)view.findViewById(R.id.grid_item_image);

    	return holder;
    }

    protected void fillHolder(Context context, Cursor cursor, ViewHolder holder) {
    	
    	// The stored date is epoch milliseconds, formatted with the device's locale date and time
    	// formats.
    	Date date = new Date(holder.diabetes.date);
        String sDate = DateFormat.getDateFormat(context).format(date);
        String sTime = DateFormat.getTimeFormat(context).format(date);
    	holder.textViewSubTitle.setText(sDate + " " + sTime);
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(holder.diabetes.date);
    	// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each day gets its own colour.
    	int dayColor = getDayColor(cal.get(Calendar.DAY_OF_WEEK));
    	holder.textViewDay.setTextColor(dayColor);
    	holder.textViewDay.setText(DateFormat.format("E", cal));

        // Today's entry gets the highlight animation and every other day the day animation;
        // setFillAfter keeps the end state of either animation.
        if (isDateToday(holder.diabetes.date)) {
      	  	Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.highlightanim);
        	anim1.setFillAfter(true);
	        holder.textViewDay.setAnimation(anim1);
        } else { 
      	  	final  RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.dayanim);
        	ranim.setFillAfter(true);
	        holder.textViewDay.setAnimation(ranim);
        }
        
    	holder.imageView.setImageResource(getTypeImageResource(holder.diabetes.type, holder.diabetes.info));
    	
    	String message = "";
    	int tmpInfo;
    	// A negative type leaves the message empty, though the BMI and sport checks below still
    	// run.
    	if (holder.diabetes.type > -1) {
    		// Blood pressure keeps systolic in value1, diastolic in value2 and pulse in value,
    		// each cut to an int: 120.0, 80.0 and 72.0 give "120/80/72".
    		if (holder.diabetes.type == 7) {
	    		int systolic = (int) holder.diabetes.value1;
	    		int diastolic = (int) holder.diabetes.value2;
	    		int pulse = (int) holder.diabetes.value;
	    		message = systolic + "/" + diastolic + "/" + pulse; 
    		} else {
	    		if (holder.diabetes.type == 0) {
	    			double glucose = holder.diabetes.value;
	    			// Converts from unit 0 to the preferred unit, then rounds to two decimals, so
	    			// 5.5555 becomes 5.56.
	    			glucose = Tools.getGlucose(glucose, 0, mUnitGlucose);
	    			glucose = Math.round(glucose * 100.0) / 100.0;
	    	    	message = glucose + " " + mUnitGlucose_unit;
	    		} else message = holder.diabetes.value + " " + diabData.units[holder.diabetes.type_position];

	    		if (holder.diabetes.info > -1) {
	    			tmpInfo = holder.diabetes.info;
	    			// Insulin and tablet rows store an id in info, which is turned into an array
	    			// position; other types use info directly as the index into the infoValues
	    			// entry for their type.
	    			if (holder.diabetes.type == 1) tmpInfo = InputActivity.getPositionFromArray(diabData.insulin_id, holder.diabetes.info);
	    			if (holder.diabetes.type == 6) tmpInfo = InputActivity.getPositionFromArray(diabData.tablets_id, holder.diabetes.info);
	    			
	    			// A position of -1 means the id was not found, so no bracketed info is added.
	    			if (tmpInfo > -1) {
	    	    		message += " (" + diabData.infoValues.get(holder.diabetes.type)[tmpInfo] + ")"; 
	    			}
	    		}
    		}
    	}
    	
		// BMI
	   	if (holder.diabetes.type == 4) {
	   		// With weight 70 and a nearest height of 175, 10000 * 70 / 30625 = 22.857, rounded to
	   		// 22.9.
	   		double bmi = bmiCalculator(context, holder.diabetes.date, holder.diabetes.value);
	   		if (bmi > 0) {
	   			bmi = Math.round(bmi * 10.0) / 10.0;
			   	message += " >>> BMI: " + bmi;
	   		}
	   	}
	   	// info holds a sport id whose factor is multiplied by the value: 30 times a factor of 7.5
	   	// gives 225.0 kcal.
	   	if (holder.diabetes.type == 3 && holder.diabetes.info > -1) {
	   		double calc_value = DiabData.getSportValue(context, holder.diabetes.info);
	   		if (calc_value > 0) {
	   			calc_value = holder.diabetes.value * calc_value;
	   			double roundValue = Math.round(calc_value * 10.0) / 10.0;
	   			message += " >>> " + roundValue + " kcal";
	   		}
	   	}
        
    	holder.textViewTitle.setText(message);
    }

    /**
     * Compares year, month and day in the default time zone, so any time on the current calendar
     * day counts.
     */
    public boolean isDateToday(long date) {
    	boolean is = false;
    	
    	Calendar cal1 = Calendar.getInstance();
    	Calendar cal2 = Calendar.getInstance();
    	cal2.setTimeInMillis(date);
        
        is = ( cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
               cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
               cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) );
        
        return is;
    }
    
    public boolean isDateEqual(Long date1, Long date2) {
    	boolean is = false;
    	
    	// If either date is null the result is false.
    	if (date1 != null && date2 != null) {
	    	Calendar cal1 = Calendar.getInstance();
	    	cal1.setTimeInMillis(date1);
	    	Calendar cal2 = Calendar.getInstance();
	    	cal2.setTimeInMillis(date2);
	        
	        is = ( cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	               cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
	               cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) );
    	}
        return is;
    }    
    
	public double bmiCalculator(Context context, long date, double weight) {

	   	// The computed column "test" is the absolute distance in milliseconds from the given date,
	   	// so sorting on it puts the height entry closest in time, before or after, first.
	   	String[] projection = {
	   		"_id",
	        "date",
	   		"value",
	   		"type",
	   		"key",
	   		"info",
	   		"ABS(date - " + date + ") AS test"
	        };
	   	String selection = "type = 5";
	   	String sortOrder = "test ASC";

		double height = 0;
	   	// Each call opens and closes its own connection with the adapter's key, and fillHolder
	   	// makes this call on every bind of a weight row.
	   	DiabetesDatabase database = new DiabetesDatabase(context, mKey);
	   	database.open();
	   	Cursor c = database.getDiabetesData("diabetes", projection, selection, null, null, null, sortOrder);
	   	if (c.moveToFirst()) height = c.getDouble(c.getColumnIndex("value"));
	   	c.close();
	   	database.close();
	   	
	   	// Without a height row, or with a height of 0, it returns -1, which the caller skips
	   	// because it shows BMI only when above 0.
	   	if (height > 0) return ((10000.0 * weight) / (height * height) );
	   	else return -1;
	}
	
    private int getDayColor(int day) {
		int bgColor = 0;
		
		switch (day) {
	        case Calendar.SUNDAY:  		bgColor = Color.rgb(17, 139, 225); break;
            case Calendar.MONDAY:  		bgColor = Color.rgb(134, 131, 252); break;
            case Calendar.TUESDAY: 		bgColor = Color.rgb(180, 84, 234); break;
	        case Calendar.WEDNESDAY: 	bgColor = Color.rgb(225, 82, 102); break;
	        case Calendar.THURSDAY: 	bgColor = Color.rgb(238, 189, 61); break;
	        case Calendar.FRIDAY: 		bgColor = Color.rgb(159, 205, 96); break;
	        case Calendar.SATURDAY: 	bgColor = Color.rgb(92, 202, 229); break;
	        // Any value outside the seven weekdays gets white.
	        default:					bgColor = Color.WHITE; break;
		}
		
    	return bgColor;
    }
    
	protected int getTypeImageResource(int type, int info) {
		
		int res = 0;
		
	    // Types 0 to 7 each have their own drawable, and any other type falls back to the generic
	    // list icon.
	    switch (type) {
	    	case 0:			res = R.drawable.diary_glucose; break;
	    	case 1:			res = R.drawable.diary_insulin; break;
	    	case 2:				res = R.drawable.diary_be; break;
	    	case 3: 			res = R.drawable.diary_sport; break;
	    	case 4:			res = R.drawable.diary_weight; break;
	    	case 5: 		res = R.drawable.diary_bodysize; break;
	    	case 6: 			res = R.drawable.diary_tablet; break;
	    	case 7: 	res = R.drawable.diary_bloodpressure; break;
	    	default: 			res = R.drawable.list; break;
	    }

		return res;
	}
	
	
	/**
	 * Caches the row's views so binding avoids repeated lookups, and carries the Diabetes read for
	 * the current row.
	 */
	public static class ViewHolder {
    	public TextView textViewDay = null;
    	public TextView textViewTitle = null;
    	public TextView textViewSubTitle = null;
    	public ImageView imageView = null;
    	
    	public CheckBox checkBox = null;
    	public EditText valueEditText = null;
    	public TimePicker time = null;
    	
    	public Integer position = null;
    	public Long date = null;
    	public Double value = null;
    	
        public Diabetes diabetes = null;
     	
     }

}
