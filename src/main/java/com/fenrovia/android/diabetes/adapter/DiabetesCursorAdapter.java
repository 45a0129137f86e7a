/*
 * Binds rows of a diary cursor to list items that show a coloured weekday, the date and time, a
 * type icon, a label column and a value column. Unit preferences and type names are read once in
 * the constructor, and each value is converted into those units when a row is bound. For weight
 * rows, the database is queried for the body size entry closest in time to compute a BMI. A
 * separate map of checked items, filled by callers, is cleared whenever the cursor is replaced.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovia.android.diabetes.BmiTools;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.data.MedicalData;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiabetesCursorAdapter extends CursorAdapter {

	/**
	 * Both arrays are indexed by the row's type number, so every type reaching fillHolder must be
	 * in range.
	 */
	protected String[] mTypeNames;
	protected String[] mTypeUnits;
	protected String mKey;
	/**
	 * Indexed first by type; each array is then indexed by an info position to give the info
	 * label.
	 */
	protected List<String[]> mInfoValues;
	/**
	 * Unit preference indices and their display labels are cached here, so preference changes only
	 * show up in a newly built adapter.
	 */
	protected int mUnitGlucose;
	protected String mUnitGlucose_unit;
	protected int mUnitBodysize;
	protected String mUnitBodysize_unit;
	protected int mUnitWeight;
	protected String mUnitWeight_unit;
	/**
	 * Keys and values are supplied entirely by callers through putCheckedItem; the adapter itself
	 * only clears the map in changeCursor.
	 */
	private HashMap<Integer, Long> checked = new HashMap<Integer, Long>();

	public int getUnitGlucose() {
		return mUnitGlucose;
	}
	public int getUnitBodysize() {
		return mUnitBodysize;
	}
	public int getUnitWeight() {
		return mUnitWeight;
	}
	
	
	public DiabetesCursorAdapter(Context context, Cursor c, String key) {
		super(context, c);
		mKey = key;
		mTypeNames = DiabData.getTypeName(context, null);
		mTypeUnits = DiabData.getTypeUnit(context, null);
        mInfoValues = DiabData.getInfoValues(context, key);		
		// Integer.parseInt throws NumberFormatException if a stored preference is not numeric; the
		// defaults are "1", "0" and "0".
		mUnitGlucose = Integer.parseInt(Tools.loadPreferences(context, "unit_glucose_", "1"));
		mUnitGlucose_unit = Tools.getUnitGlucose(context, mUnitGlucose);
		mUnitBodysize = Integer.parseInt(Tools.loadPreferences(context, "unit_bodysize_", "0"));
        mUnitBodysize_unit = BmiTools.getUnitHeight(context, mUnitBodysize);		
		mUnitWeight = Integer.parseInt(Tools.loadPreferences(context, "unit_weight_", "0"));
		mUnitWeight_unit = BmiTools.getUnitWeight(context, mUnitWeight);
	}

	public HashMap<Integer, Long> getCheckedItems() {
		return checked;
	}
	
	public boolean isItemChecked(int key) {
		return checked.containsKey(key);
	}
	public void removeCheckedItem(int key) {
		checked.remove(key);
	}	
	public void putCheckedItem(int key, long value) {
		checked.put(key, value);		
	}	
	public void uncheckAll() {
	    checked.clear();
	}
	
	@Override
	public void changeCursor(Cursor cursor) {
	    // The map is cleared after swapping so that entries recorded against the previous cursor
	    // do not carry over to the new rows.
	    super.changeCursor(cursor);
	    uncheckAll();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// get the Holder (the fastest way is a holder pattern)
		ViewHolder holder = null;
		// CursorAdapter normally passes the view built by newView, which already carries a
		// ViewHolder tag; only the null branch inflates a layout here.
		if (view == null) {
			// prepare listitems
			LayoutInflater li = LayoutInflater.from(context);
			View view1 = li.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder = updateViewHolder(view1, holder);
			view1.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The row is re-read on every bind, so a recycled view shows the current cursor row;
		// fillHolder works only from holder.diabetes and the cursor is not read again.
		holder.diabetes = getDiabetes(cursor);
		fillHolder(context, cursor, holder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// prepare listitems
		LayoutInflater li = LayoutInflater.from(context);
		final View view = li.inflate(R.layout.list_item, null);

		ViewHolder holder = new ViewHolder();
		holder = updateViewHolder(view, holder);

		// bindView overwrites this value, so it only matters if the holder is read before the
		// first bind.
		holder.diabetes = getDiabetes(cursor);

		view.setTag(holder);

		return view;
	}

	/**
	 * The cursor must expose all nine columns named below, including "groups", which is mapped
	 * onto the group field.
	 */
	protected Diabetes getDiabetes(final Cursor cursor) {
		Diabetes diabetes = new Diabetes();
		diabetes.id     = cursor.getLong(cursor.getColumnIndex("_id"));
		diabetes.info   = cursor.getInt(cursor.getColumnIndex("info"));
		diabetes.type   = cursor.getInt(cursor.getColumnIndex("type"));
        diabetes.group  = cursor.getInt(cursor.getColumnIndex("groups"));
		diabetes.date   = cursor.getLong(cursor.getColumnIndex("date"));
		diabetes.value  = cursor.getDouble(cursor.getColumnIndex("value"));
		diabetes.remark = cursor.getString(cursor.getColumnIndex("remark"));
        diabetes.value1 = cursor.getDouble(cursor.getColumnIndex("value1"));
        diabetes.value2 = cursor.getDouble(cursor.getColumnIndex("value2"));
		return diabetes;
	}

	public static class ViewHolder {
		public TextView textViewDay = null;
		public TextView textViewTitle = null; // Type or if Info, InfoValue
		public TextView textViewSubTitle = null; // Date time
		public TextView textViewValue = null; // Value for types
		public ImageView imageView = null; // Icon for type
		public CheckBox checkBox = null;
		public EditText valueEditText = null;
		public TimePicker time = null;
		public Integer position = null;
		public Long date = null;
		public Double value = null;
		public Diabetes diabetes = null;
		public Button buttonTime = null;
	}

	/**
	 * Only five views are looked up; the other holder fields stay null, and fillHolder null-checks
	 * each view before using it.
	 */
	public ViewHolder updateViewHolder(final View view, ViewHolder holder) {
		holder.textViewDay = (TextView) view.findViewById(R.id.grid_item_day);
		holder.textViewSubTitle = (TextView) view.findViewById(R.id.grid_item_text);
		holder.textViewTitle = (TextView) view.findViewById(R.id.grid_item_title);
		holder.imageView = (ImageView) view.findViewById(R.id.grid_item_image);
		
		holder.textViewValue = (TextView) view.findViewById(R.id.grid_item_value);
		
		return holder;
	}

	protected void fillHolder(final Context context, final Cursor cursor, ViewHolder holder) {
		if (holder.textViewSubTitle != null) {
			// The date is held as epoch milliseconds and formatted with the device's locale date
			// and time formats.
			Date date = new Date(holder.diabetes.date);
			String sDate = DateFormat.getDateFormat(context).format(date);
			String sTime = DateFormat.getTimeFormat(context).format(date);
			holder.textViewSubTitle.setText(sDate + " " + sTime);
		}
		
		if (holder.textViewDay != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(holder.diabetes.date);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); 
			int dayColor = getDayColor(dayOfWeek); 
			holder.textViewDay.setTextColor(dayColor);
			// The pattern "E" yields the abbreviated weekday name, coloured by getDayColor.
			CharSequence w_day = DateFormat.format("E", cal);
			holder.textViewDay.setText(w_day);
			// Today's entries get the highlight animation and all others get the rotation;
			// setFillAfter keeps the final transform after the animation ends.
			if (Tools.isDateToday(holder.diabetes.date)) {
				Animation anim1 = AnimationUtils.loadAnimation(context, R.anim.highlightanim);
				anim1.setFillAfter(true);
				holder.textViewDay.setAnimation(anim1);
			} else {
				// The cast requires R.anim.dayanim to be a rotate animation, otherwise a
				// ClassCastException is thrown.
				RotateAnimation ranim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.dayanim);
				ranim.setFillAfter(true);
				holder.textViewDay.setAnimation(ranim);
			}
		}
		
		if (holder.imageView != null) {
			holder.imageView.setImageResource(getTypeImageResource(holder.diabetes.type, holder.diabetes.info));
		}		

		String message = "";
		String messageValue = "";
		// A negative type leaves both strings empty, so the title and value views are cleared.
		if (holder.diabetes.type > -1) {
			switch (holder.diabetes.type) {
				case 3: // SPORT
					messageValue = "" + holder.diabetes.value + " " + mTypeUnits[holder.diabetes.type];
					if (holder.diabetes.info > -1) {
						int infoValue = holder.diabetes.info;
						MedicalData data = new MedicalData(context,mKey);
						if (holder.diabetes.type == 1) {
							infoValue = InputActivity.getPositionFromArray(data.insulin_id, holder.diabetes.info);
						}
						if (holder.diabetes.type == 6) {
							infoValue = InputActivity.getPositionFromArray(data.tablets_id, holder.diabetes.info);
						}						
						if (infoValue > -1) {
							message = mInfoValues.get(holder.diabetes.type)[infoValue];			
							// The calorie figure is the per-unit factor for this sport multiplied
							// by the entered amount and rounded to one decimal, e.g. 0.137 × 45 =
							// 6.165, then round(61.65) = 62, giving 6.2 kcal.
							double calc_value = DiabData.getSportValue(context,holder.diabetes.info);
							if (calc_value > 0) {
								calc_value = calc_value*holder.diabetes.value;
								double roundValue = (double) Math.round(calc_value * 10) / 10;							
								// The label goes into message and the number into messageValue
								// line by line, so both columns keep the same number of lines; the
								// else branches add a bare newline for the same reason.
								message += "\n" + context.getString(R.string.calories) +": ";
								messageValue += "\n" + roundValue + " kcal";
							} else message += "\n";
						} else message += "\n";
					}
					break;
				case 1: // INSULIN
				case 6: // TABLET	
					message = mTypeNames[holder.diabetes.type] + ": ";
				    messageValue = holder.diabetes.value + " " + mTypeUnits[holder.diabetes.type];
					if (holder.diabetes.info > -1) {
						int infoValue = holder.diabetes.info;
						MedicalData data = new MedicalData(context,mKey);
						// Insulin and tablet rows store an id in info, which getPositionFromArray
						// maps to its index in the MedicalData id array; that index then selects
						// the label, and a result of -1 or below leaves the second line blank.
						if (holder.diabetes.type == 1) {
							infoValue = InputActivity.getPositionFromArray(data.insulin_id, holder.diabetes.info);
						}
						if (holder.diabetes.type == 6) {
							infoValue = InputActivity.getPositionFromArray(data.tablets_id, holder.diabetes.info);
						}						
						if (infoValue > -1) {
							message += "\n" + mInfoValues.get(holder.diabetes.type)[infoValue];
						} else message += "\n";
					} else message += "\n";
					break;
				case 0: // GLICEMIA
					message = mTypeNames[holder.diabetes.type] + ": ";
					message += "\n";
					double glucose = holder.diabetes.value;
					// The stored glucose is converted from unit index 0 to the preferred unit and
					// rounded to two decimals, e.g. 5.5555 becomes round(555.55) = 556, giving
					// 5.56.
					glucose = Tools.getGlucose(glucose, 0, mUnitGlucose);
					glucose = (double) Math.round(glucose * 100) / 100;
					messageValue += glucose + " " + mUnitGlucose_unit;
					break;				
                case 4: // WEIGHT
                    double weight = holder.diabetes.value;							
                    weight = BmiTools.getWeight(weight, 0, mUnitWeight);
                    weight = (double) Math.round(weight * 100) / 100;
                    message = mTypeNames[holder.diabetes.type] + ": ";
                    messageValue = weight + " " + mUnitWeight_unit;
					// The BMI uses the raw stored weight, not the converted display value, because
					// bmiCalculator's formula expects the stored units.
					double bmi  = bmiCalculator(context,holder.diabetes.date, holder.diabetes.value);
					if (bmi > 0) {
						double bmiRoundValue = (double) Math.round(bmi * 10) / 10;
						message += "\n" + context.getString(R.string.bmi_short) + ": ";
						messageValue += "\n" + bmiRoundValue + context.getString(R.string.bmi_unit);
					} else message += "\n";
                    break;
                case 5: // BODYSIZE
                    double bodysize = holder.diabetes.value;							
                    // Body size is converted from unit index 1, unlike glucose and weight, which
                    // are converted from index 0.
                    bodysize = BmiTools.getHeight(bodysize, 1, mUnitBodysize);
                    bodysize = (double) Math.round(bodysize * 100) / 100;
                    message = mTypeNames[holder.diabetes.type] + ": ";
                    message += "\n";
                    messageValue = bodysize + " " + mUnitBodysize_unit;
                    break;
                case 13: 
                	message = mTypeNames[holder.diabetes.type] + ": ";
                    message += "\n";
                    // The cast truncates the value; anything other than 0 or 1 leaves the value
                    // column empty.
                    switch((int) holder.diabetes.value) {
                    case 0:
                    	messageValue = context.getResources().getString(R.string.no);
                    	break;
                    case 1:
                    	messageValue = context.getResources().getString(R.string.yes);
                    	break;
                    }
                    break;
                case 14: 
                	message = mTypeNames[holder.diabetes.type] + ": ";
                    message += "\n";
                    // Only 0, 1 and 2 map to a rating; any other value leaves the value column
                    // empty.
                    switch((int) holder.diabetes.value) {
                    case 0:
                    	messageValue = context.getResources().getString(R.string.good);
                    	break;
                    case 1:
                    	messageValue = context.getResources().getString(R.string.normal);
                    	break;
                    case 2:
                    	messageValue = context.getResources().getString(R.string.bad);
                    	break;
                    }
                    break;					
                case 7:  // BLOODPRESSURE
                	message = mTypeNames[holder.diabetes.type] + ": ";
                    message += "\n";
                    // Three fields are packed into one row with truncation, e.g. value1 120.0,
                    // value2 80.0 and value 72.0 display as "120/80/72".
                    int systolic = (int) holder.diabetes.value1;
                    int diastolic = (int) holder.diabetes.value2;
                    int pulse = (int) holder.diabetes.value;
                    messageValue = systolic + "/" + diastolic + "/" + pulse;
                    break;
				// Here info is used directly as an index into the type's label array, without the
				// id-to-position mapping used for insulin and tablets.
				default:
					message = mTypeNames[holder.diabetes.type] + ": ";
					messageValue = holder.diabetes.value + " " + mTypeUnits[holder.diabetes.type];				
					if (holder.diabetes.info > -1) {
						message += "\n" + mInfoValues.get(holder.diabetes.type)[holder.diabetes.info];
					} else message += "\n";
					break;	
			}
		}
		if (holder.textViewTitle != null) {			
			holder.textViewTitle.setText(message);
		}
		if (holder.textViewValue != null) {			
			holder.textViewValue.setText(messageValue);
		}
	}

	/**
	 * Opens its own database connection on each call, so it runs once for every weight row that is
	 * bound. With weight 70 and height 175, the result is 10000 × 70 / 30625 = 22.857, shown as
	 * 22.9 after rounding; it returns -1 when no usable height is found.
	 */
	public double bmiCalculator(Context context, long date, double weight) {
		double height = 0;
		
		// nearest body size entry by date comes first
		String[] projection = new String[] { 
		 "_id",
		 "date",
		 "value",
		 "type",
		 "key",
		 "info",
		 "ABS(date - " + date +") AS test"
	    };
		// Type 5 rows are body size entries, and sorting by the computed distance "test" puts the
		// entry nearest in time first, whether it is earlier or later.
		String selection = "type = 5";
		String sortOrder = "test ASC";
		
		DiabetesDatabase db = new DiabetesDatabase(context, mKey);
		db.open();		
        final Cursor c = db.getDiabetesData("diabetes", 
 	    	    projection,
	            selection, 
	            null, 
	            null, null, 
	            sortOrder);
        if (c.moveToFirst()) {
    	    height = c.getDouble(c.getColumnIndex("value"));        		
        } 
        // The cursor and database are closed before the result is computed, so no connection stays
        // open after the call.
        c.close();
        db.close();
        
        // A missing or non-positive height gives -1, which fillHolder treats as no BMI.
        if (height > 0) {
        	return 10000 * weight / (height * height); 
        }
        return -1;
    }	
	
	/**
	 * Maps a Calendar weekday constant to a fixed colour; any other value falls back to white.
	 */
	private int getDayColor(int day) {
		int color = Color.WHITE;
		switch(day) {
			case Calendar.SUNDAY : color = Color.rgb(17, 139, 225);
			                	   break;
			case Calendar.MONDAY   : color = Color.rgb(134, 131, 252);
							       break;
			case Calendar.TUESDAY  : color = Color.rgb(180, 84, 234);
            				       break;
			case Calendar.WEDNESDAY  : color = Color.rgb(225, 82, 102);
						               break; 
			case Calendar.THURSDAY  : color = Color.rgb(238, 189, 61);
                                      break; 
			case Calendar.FRIDAY  : color = Color.rgb(159, 205, 96);
                                    break; 
			case Calendar.SATURDAY  : color = Color.rgb(92, 202, 229);
                                      break; 
		}
		return color;
	}
	
	/**
	 * Only types 0 to 7 have their own icons; every other type, such as 13 and 14, uses the
	 * generic list drawable.
	 */
	protected int getTypeImageResource(int type, int info) {
		int image;
		switch (type) {
			case 0 : // glucose
				image = R.drawable.diary_glucose;
				break;
			case 1 : // insulin
				image = R.drawable.diary_insulin;
				break;
			case 2 : // BE
				image = R.drawable.diary_be;
				break;
			case 3 : // sport
				image = R.drawable.diary_sport;
				break;
			case 4 : // weight
				image = R.drawable.diary_weight;
				break;
			case 5 : // body size
				image = R.drawable.diary_bodysize;
				break;
			case 6 : // tablets
				image = R.drawable.diary_tablet;
				break;
			case 7: // blood pressure
				image = R.drawable.diary_bloodpressure;
				break;
	        default :
	    	    image = R.drawable.list;
	    	    break;				
		}	
		return image;
	}
	

}
