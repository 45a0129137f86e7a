/*
 * Shows one day's diabetes entries in a list: each cursor row is turned into a Diabetes object by
 * getDiabetes, then fillHolder writes its time, its value with unit, a type or info label, and for
 * some types a calorie or BMI line into the row's ViewHolder. newView builds and tags the holder
 * once per row view, and bindView reuses it for every row that view is recycled for. A separate
 * map of checked keys is kept through the check methods and is not touched by binding.
 * bmiCalculator opens its own database with the stored key for each weight row it shows.
 */
package com.fenrovia.android.diabetes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 
 * Diabetes CursorAdapter
 *
 */
public class DiabetesDayCursorAdapter extends CursorAdapter {
	
	/**
	 * Key handed to DiabetesDatabase when bmiCalculator opens the database.
	 */
	private String mKey;
	private DiabData diabData;
	/**
	 * Each checked key is stored as both key and value, so containsKey alone answers whether an
	 * item is checked.
	 */
	private HashMap<Integer,Integer> checked = new HashMap<Integer,Integer>();

	/**
	 * @param context
	 * @param c
	 */
	public DiabetesDayCursorAdapter(Context context, Cursor c, DiabData diabData, String key, int[] types) {
		super(context, c);
		this.diabData = diabData;

		mKey = key;
		// mTypes may be null; then getDiabetes leaves type_position at whatever value Diabetes
		// starts it with.
		mTypes = types;
	}

	private int[] mTypes;
	
	public HashMap<Integer,Integer> getCheckedItems() {
		return checked;
	}
	
	public boolean isItemChecked(int key) {
		return checked.containsKey(key);
	}

	/**
	 * Toggles the key: a present key is removed and an absent one added, so two calls with the
	 * same key restore the previous state.
	 */
	public void setCheckedItem(int key) {
		if (checked.containsKey(key))
			checked.remove(key);
		else
			checked.put(key, key);
	}
	
	public void uncheckAll() {
		checked.clear();
	}
	
	/**
	 * The holder normally comes from the tag set in newView; the Diabetes is rebuilt from the
	 * cursor's current row on every bind, so a recycled view does not keep the previous row's
	 * data.
	 */
	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {

		ViewHolder holder;
		
		if (view == null) {
			LayoutInflater li = LayoutInflater.from(context);
			View inflated = li.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder = updateViewHolder(inflated, holder); 
			
			inflated.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.diabetes = getDiabetes(cursor);
		fillHolder(context, cursor, holder);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.list_item_day, null);
		ViewHolder holder = new ViewHolder();
		holder = updateViewHolder(view, holder);
		// CursorAdapter calls bindView after newView, which reads the row again and replaces this
		// object before filling.
		holder.diabetes = getDiabetes(cursor);
		view.setTag(holder);
		return view;
	}
	
	/**
	 * diabetes object 
	 * 
	 * @param cursor
	 * @return
	 */
	private Diabetes getDiabetes(Cursor cursor) {
		// Columns are looked up by name, so the cursor must include _id, type, info, groups, date,
		// value, remark, value1 and value2.
		Diabetes diabetes = new Diabetes(); 

        diabetes.id = cursor.getLong(cursor.getColumnIndex("_id"));
        diabetes.type = cursor.getInt(cursor.getColumnIndex("type"));
        // type_position is the index of the type inside mTypes and is used in fillHolder to index
        // the parallel units, filter_types and infoValues arrays of diabData.
        if (mTypes != null) {
        	diabetes.type_position = DiabData.getPosition(diabetes.type, mTypes);
        }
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
	 * Looks up the four views fillHolder writes to; the other holder fields stay null here.
	 */
	public ViewHolder updateViewHolder(View view, ViewHolder holder) {
		holder.textViewValue = (TextView) view.findViewById(R.id.grid_item_value);
		holder.textViewSubTitle = (TextView) view.findViewById(R.id.grid_item_text);
		holder.textViewTitle = (TextView) view.findViewById(R.id.grid_item_title);
		holder.imageView = (ImageView) view.findViewById(R.id.grid_item_image);
		return holder;
		
	}
	
	/**
	 * fill the ViewHolder with data of the diabetes object
	 * 
	 * @param context
	 * @param cursor
	 * @param holder
	 */
	protected void fillHolder(Context context, Cursor cursor, ViewHolder holder) {
		// date is milliseconds since the epoch and is shown as a time only, in the device's locale
		// format.
		Date date = new Date(holder.diabetes.date);
		String sTime = DateFormat.getTimeFormat(context)
				.format(date);
		holder.textViewSubTitle.setText(sTime);

		holder.imageView.setImageResource(getTypeImageResource(holder.diabetes.type, holder.diabetes.info));
		
		String valueMessage = "";
		// A negative type leaves the value text empty.
		if (holder.diabetes.type > -1) {
			// Type 7 holds three readings, shown as value1, value2 and then value, each cut to an
			// int, so 120.0, 80.0 and 65.0 give "120/80/65".
			if (holder.diabetes.type == 7) {
				int syst = (int)holder.diabetes.value1;
				int diast = (int)holder.diabetes.value2;
				int puls = (int)holder.diabetes.value;
				valueMessage = syst+"/"+diast+"/"+puls;
			} else {
				// Other types show the raw double, e.g. "5.5", with the unit on a second line when
				// the type was found in mTypes.
				valueMessage = ""+holder.diabetes.value;
				if (holder.diabetes.type_position > -1) {
					valueMessage += "\n" + diabData.units[holder.diabetes.type_position];
				}
			}
		}
		holder.textViewValue.setText(valueMessage);
		
		String message = "";
		if (holder.diabetes.type > -1 && holder.diabetes.type_position > -1) {
			message += diabData.filter_types[holder.diabetes.type_position];
			
			// With an info set, the type name is replaced by the info label; for types 1 and 6
			// info is an id that is first mapped to its index in insulin_id or tablets_id, and a
			// -1 from that lookup keeps the type name.
			if (holder.diabetes.info > -1) {
				int infoValue = holder.diabetes.info;
				if (holder.diabetes.type == 1)
					infoValue = InputActivity.getPositionFromArray(diabData.insulin_id, holder.diabetes.info);
				
				if (holder.diabetes.type == 6)
					infoValue = InputActivity.getPositionFromArray(diabData.tablets_id, holder.diabetes.info);
	
				if (infoValue > -1 && holder.diabetes.type != 7) {
					message = diabData.infoValues.get(holder.diabetes.type_position)[infoValue];
				}
			}
		}
		
		// Type 3 adds a kcal line: the multiplier from DiabData.getSportValue times value, rounded
		// to one decimal, so 7.5 times 30 gives "225.0 kcal"; a multiplier of 0 or less adds
		// nothing.
		if (holder.diabetes.type == 3) {
		     // sport
		     if (holder.diabetes.info > -1) {
		     	// get sport multiplicator value
		     	double calc_value = DiabData.getSportValue(context, holder.diabetes.info);
		      	if (calc_value > 0) {
		         	calc_value = calc_value * holder.diabetes.value;
		         	
		         	// round to one digit
		         	double roundValue = Math.round(calc_value * 10) / 10.0;
		         	message += "\n" + roundValue + " kcal";
		      	}
		   }
		}
		
		// For type 4 the value is a weight; a BMI line is added only when bmiCalculator found a
		// height and returned a positive result.
		if (holder.diabetes.type == 4) {
			// bmi
			double bmi = bmiCalculator(context, holder.diabetes.date, holder.diabetes.value);
			if (bmi > 0.0d) {
		    	// rounding
		    	double bmiRoundValue = Math.round(bmi * 10) / 10.0;
		    	message += "\nBMI: " +  bmiRoundValue + " kg/m\u00B2";
			}
		}
		
		holder.textViewTitle.setText(message);
	}
	
	  /**
	   * Compares year, month and day of the given time with the current time in the default time
	   * zone, ignoring the time of day.
	   */
	  public boolean isDateToday(long date) {
		   Calendar cal1 = Calendar.getInstance();
		   Calendar cal2 = Calendar.getInstance();
		   cal2.setTimeInMillis(date);
		   return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
		     cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
		     cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
	  }	
	
	public boolean isDateEqual(Long date1, Long date2) {
		boolean ret = false;
		
		// Either argument null gives false.
		if (date1 != null && date2 != null) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTimeInMillis(date1);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(date2);
			
			ret = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
		}
		return ret;
	}	
	
	/**
	 * bmi calculator
	 * @param context
	 * @param weight
	 * @return
	 */
	public double bmiCalculator(Context context, long date, double weight) {
	  double ret = 0.0d;
	  // The computed test column is the distance in milliseconds between each row's date and the
	  // weight's date, so ordering it ascending puts the height measured closest in time, before
	  // or after, first.
	  String column[] = {"_id", "date", "value", "type", "key", "info", "ABS(date - " + date +") AS test"};

	  String where = "type = 5";
	  String order = "test ASC";
	  double height = 0.0d;
	  Cursor cursor;

	  DiabetesDatabase diabetesSelectData= new DiabetesDatabase(context, mKey);
	  diabetesSelectData.open();    
	  cursor = diabetesSelectData.getDiabetesData("diabetes", column, 
		  where, null, null, null, order);            

	  // Without any type 5 row, height stays 0 and the method returns -1.
	  if (cursor.moveToFirst()) {
	  	height = cursor.getDouble(cursor.getColumnIndex("value"));
	  }
	  cursor.close();        
	  diabetesSelectData.close();

	  // calculate bmi, height is in cm
	  if (height > 0.0d) {
	  	// Weight is divided by the squared height in cm and multiplied by 10000 to convert to m²:
	  	// 70 kg at 175 cm gives 700000 / 30625 ≈ 22.857, shown as 22.9.
	  	ret = weight * 10000 / (height * height);
	  } else
	  	ret = -1;
	  return ret;
	}

	/**
	 * Returns the same drawable for every type and info; being protected, it can be overridden.
	 */
	protected int getTypeImageResource(int type, int info) {
		return R.drawable.list;
	}

	/**
	 * Holds a row's views and its Diabetes so binding avoids repeated findViewById calls; in this
	 * class only the fields set in updateViewHolder and diabetes are used.
	 */
	public static class ViewHolder {
		public TextView textViewDay = null;
		public TextView textViewValue = null;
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
