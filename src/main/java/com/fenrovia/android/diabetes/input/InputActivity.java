package com.fenrovia.android.diabetes.input;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseInputActivity;
import com.fenrovia.android.diabetes.BmiTools;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;

import java.util.Calendar;

/**
 * Edits one row of the table named by the TABLENAME extra, with "diabetes" as the default. A
 * "diabetes" extra means edit mode for that record. Otherwise TYPES lists the type codes offered
 * for a new record.
 */
public class InputActivity extends BaseInputActivity {

	public static final String TABLENAME = "tablename";
	public static final String TYPES = "types";
	
    private Diabetes mDiabetes = null;
	private int[] mTypes;
	private int mUnitGlucose = 1;
	private int mUnitBodysize = 0;
	private int mUnitWeight = 0;
	
	private DiabData mDiabData;
	private String mRecordTableName;
	private boolean mGuiFilled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.input);

		setResult(RESULT_CANCELED);

		setTableName("diabetes");
		
		//
		// get intent extras
		if (mDiabetes == null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				setTableName(bundle.getString(InputActivity.TABLENAME));
				mTypes = bundle.getIntArray(InputActivity.TYPES);
				mDiabetes = (Diabetes)bundle.getSerializable("diabetes");
			}
		}
		mRecordTableName = getTableName();
		
		mUnitGlucose = Integer.parseInt(Tools.loadPreferences(this, "unit_glucose_", "1"));
		mUnitBodysize = Integer.parseInt(Tools.loadPreferences(this, "unit_bodysize_", "0"));
		mUnitWeight = Integer.parseInt(Tools.loadPreferences(this, "unit_weight_", "0"));

		//
		// set diabetes values (read from intent extras)
		boolean updateName = true;
		// A new record takes the first entry of mTypes, so the TYPES extra must be present and
		// non-empty. An existing record narrows mTypes to its own type, so the type spinner holds
		// one entry at position 0.
		if (mDiabetes == null) {
			updateName = false;
			mDiabetes = new Diabetes();
			mDiabetes.type = mTypes[0];
			mDiabetes.type_position = 0;
		} else {
			mTypes = new int[1];
			mTypes[0] = mDiabetes.type;
			mDiabetes.type_position = 0;
		}
		
		//
		// build types list
		mDiabData = new DiabData(this, mKey);
		// mTypeNames, mTypeUnits, mInfoNames and mTypeInfos are indexed by spinner position, in
		// the same order as mTypes.
		mDiabData.createTypeList(mTypes);

		//
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mDiabData.mTypeNames);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		Spinner spinnerType = (Spinner)this.findViewById(R.id.spinner_type);
		spinnerType.setAdapter(adapter);
		// Android also calls this for the initial selection after the adapter is set, so setType
		// and setTypeValues run once without user action.
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setType(position);
				setTypeValues(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				setType(0);
			}
		});
		
		// With a single type, or in edit mode, the type row is hidden. The unit and info labels
		// are set here because no user selection will trigger them.
		if ((mDiabData.mTypeNames != null && mDiabData.mTypeNames.length == 1) || updateName) {
			setTypeValues(mDiabetes.type_position);
			TableRow row = (TableRow)this.findViewById(R.id.tableRow_type);
			if (row != null)
				row.setVisibility(View.GONE);
		}
	}

	
	private void setTypeValues(int position) {

		String unit = mDiabData.mTypeUnits[position];
		if (mTypes != null && mTypes[position] == DiabData.BLUTZUCKER)
			unit = Tools.getUnitGlucose(this, mUnitGlucose);
		if (mTypes != null && mTypes[position] == DiabData.BODYSIZE)
			unit = BmiTools.getUnitHeight(this, mUnitBodysize);
		if (mTypes != null && mTypes[position] == DiabData.WEIGHT)
			unit = BmiTools.getUnitWeight(this, mUnitWeight);
		if (unit == null)
			unit = "";
		TextView tv = (TextView)this.findViewById(R.id.textView_unit);
		tv.setText(unit);
    	
    	if (mDiabData.mInfoNames != null) {
			tv = (TextView)this.findViewById(R.id.textView_info);
			tv.setText(mDiabData.mInfoNames[position]);
    	}
	}
    	
	@Override
	protected void onResume() {
	
		super.onResume();
    	
		// Filled once per screen, so a pause and resume keeps what the user has entered.
		if (!mGuiFilled)
			fillGui();
		mGuiFilled = true;
	}
	
	@Override
	protected long save() {
		
		long rc = 0;
		
		//
		// fill content values with values on gui
		ContentValues initialValues = getContentValues();
		// A positive id updates that row in the record's own table; any other id, or another table
		// ("save in assistant"), inserts a new one.
		if (mDiabetes.id > 0 && getTableName().equals(mRecordTableName)) {
			rc = this.updateInDb(mDiabetes.id, initialValues);
		} else {
			initialValues.remove("_id");
			rc = this.insertInDb(initialValues);
		}

		return rc;
	}

	private ContentValues getContentValues() {
		
		//
		// save position of item (from spinner)
		mDiabetes.type_position = this.getType();

		//
		// save type value from item position (spinner)
		mDiabetes.type = mDiabetes.type_position;
		// Without mTypes, the spinner position itself is stored as the type.
		if (mTypes != null)
			mDiabetes.type = mTypes[mDiabetes.type_position];
		
		mDiabetes.info = this.getInfo();
		mDiabetes.group = this.getGroup();
		mDiabetes.remark = this.getRemark();
		mDiabetes.value = this.getValue();
		
		// special: transfer info value
		if (mDiabetes.type == DiabData.INSULIN)
			mDiabetes.info = getData(mDiabData.insulin_id, mDiabetes.info); 
		if (mDiabetes.type == DiabData.TABLETS)
			mDiabetes.info = getData(mDiabData.tablets_id, mDiabetes.info); 

		ContentValues initialValues = new ContentValues();
		// _id is set only when editing, so an insert lets the database choose it.
		if (mDiabetes.id > 0)
			initialValues.put("_id", mDiabetes.id);
		initialValues.put("date", this.getDateTime());
		initialValues.put("type", mDiabetes.type);
		initialValues.put("info", mDiabetes.info);
		initialValues.put("groups", mDiabetes.group);
		initialValues.put("remark", mDiabetes.remark);
		initialValues.put("value", mDiabetes.value);
		
		return initialValues;
	}


	//
	// ===== handle gui view ===========================================================================================
	//

	private void fillGui() {
		
		// mDiabetes.info holds a stored id for types 1 and 6. The spinner gets that id's position
		// in the id array, or -1 if not found; mDiabetes.info keeps the id, so every fill maps
		// it again. getContentValues maps the position back to an id.
		if (mDiabetes == null)
			mDiabetes = new Diabetes();
		int info = mDiabetes.info;
		// special: transfer info value
		if (mDiabetes.type == DiabData.INSULIN)
			info = getPositionFromArray(mDiabData.insulin_id, mDiabetes.info); 
		if (mDiabetes.type == DiabData.TABLETS)
			info = getPositionFromArray(mDiabData.tablets_id, mDiabetes.info); 
		
    	this.setDate(mDiabetes.date);
    	// setType must run before setInfo because it swaps the info adapter. An info position only
    	// means something within the new adapter.
    	this.setType(mDiabetes.type_position);
    	this.setValue(mDiabetes.value);
    	this.setInfo(info);
    	this.setGroup(mDiabetes.group);
    	this.setRemark(mDiabetes.remark);
    }
    
    /**
     * This method sets the type item in spinner and
     * changes the adapter for the info spinner according to this type.
     * @param iPosition the position of the type in spinner
     */
    private void setType(int iPosition) {

    	if (iPosition >= 0) {
        	changeInfoAdapter(mDiabData.mTypeInfos.get(iPosition));
        	
        	//
        	// change info setting (if possible)
        	if (mDiabetes.id < 0 && iPosition == 2) {
    			Calendar cal = Calendar.getInstance();
    			cal.setTimeInMillis(mDiabetes.date);
        		setInfo(InputActivity.getTimePos(cal));
        	}
        	
    		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_type);
	    	spinner.setSelection(iPosition);
    	}
    }
    
    /**
     * This method returns the selected position of the type spinner.
     * @return int with position of selected item.
     */
    private int getType() {

    	Spinner spinner = (Spinner)this.findViewById(R.id.spinner_type);
    	return spinner.getSelectedItemPosition();
    }

    private void setRemark(String strRemark) {
    	
    	if (strRemark != null)
    		((EditText)this.findViewById(R.id.dialog_remark)).setText(strRemark);
    	else
    		((EditText)this.findViewById(R.id.dialog_remark)).setText("");
    }

    /**
     * This method reads and returns text from edit field.
     * @return String text from remark field.
     */
    private String getRemark() {
    	
    	return ((EditText)this.findViewById(R.id.dialog_remark)).getText().toString();
    }

    private void setGroup(int iGroup) {
    	
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_group);
    	spinner.setSelection(iGroup);
	}

    private int getGroup() {
    	
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_group);
    	return spinner.getSelectedItemPosition();
	}

    private void setInfo(int iPos) {
    	
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_info);
		spinner.setSelection(iPos, true);
	}

    private int getInfo() {
    	
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_info);
		return spinner.getSelectedItemPosition();
	}
    
    private void setValue(double value) {
    	
		String myValue = "";

		// Zero or less leaves the field empty. Stored values are in glucose unit 0, height unit 1
		// and weight unit 0, and are converted here to the user's units; getValue converts back.
		// Concatenation prints a double such as 120.0.
		if (value > 0) {
	    	if (mDiabetes.type == DiabData.BLUTZUCKER)
	    		value = Tools.getGlucose(value, 0, mUnitGlucose);
	    	if (mDiabetes.type == DiabData.BODYSIZE)
	    		value = BmiTools.getHeight(value, 1, mUnitBodysize);
	    	if (mDiabetes.type == DiabData.WEIGHT)
	    		value = BmiTools.getWeight(value, 0, mUnitWeight);
			myValue += value;
		}
		
		((EditText)this.findViewById(R.id.editText_value)).setText(myValue);
    }

    private double getValue() {
    	
    	double value = 0;
		// Empty or unparsable text gives 0 before conversion.
		String text = ((EditText)this.findViewById(R.id.editText_value)).getText().toString();
		try {
			value = Double.parseDouble(text);
		} catch (NumberFormatException e) { }

    	if (mDiabetes.type == DiabData.BLUTZUCKER)
    		value = Tools.getGlucose(value, mUnitGlucose, 0);
    	if (mDiabetes.type == DiabData.BODYSIZE)
    		value = BmiTools.getHeight(value, mUnitBodysize, 1);
    	if (mDiabetes.type == DiabData.WEIGHT)
    		value = BmiTools.getWeight(value, mUnitWeight, 0);

		return value;
    }

    /**
     * This method changes the adapter for the info spinner.
     * @param strItems the items of the info spinner
     */
    private void changeInfoAdapter(String[] strItems) {

    	// setAdapter may change the selection, so the previous info position is read first and
    	// restored afterwards. An empty item list hides both the label and the spinner.
    	int iOld = getInfo();
    	
        ArrayAdapter<String> adapter = 
    		new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strItems);
       	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       	
    	Spinner spinnerInfo = (Spinner)this.findViewById(R.id.spinner_info);
		TextView tv = (TextView)this.findViewById(R.id.textView_info);
       	
		spinnerInfo.setAdapter(adapter);
		if (spinnerInfo.getSelectedItemPosition() != iOld)
			setInfo(iOld);
		
		if (adapter.isEmpty()) {
			tv.setVisibility(View.GONE);
			spinnerInfo.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			spinnerInfo.setVisibility(View.VISIBLE);
		}
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// The record takes what the user has entered, so the recreated screen shows it again.
		getContentValues();
		mDiabetes.date = getDateTime();
		outState.putSerializable("diabetes", mDiabetes);
		outState.putIntArray("mTypes", mTypes);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Runs after onCreate and before onResume. The restored record and types therefore replace
	 * those set up in onCreate, and fillGui shows them.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		
		mDiabetes = (Diabetes)savedInstanceState.getSerializable("diabetes");
		mTypes = savedInstanceState.getIntArray("mTypes");
	}
	

    /**
     * Same slot rule as DiabetesActivity.getTimePos: the nearest of 8, 12, 15 and 19 o'clock on
     * the current day, with ties going to the earlier slot.
     */
    public static final int getTimePos(Calendar cal) {
		
		final int max = 4;
    	Calendar c_now = cal;
		Calendar c = Calendar.getInstance();

		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		long diff[] = new long[max];
		c.set(Calendar.HOUR_OF_DAY, 8);
		diff[0] = c.getTimeInMillis() - c_now.getTimeInMillis();
		if (diff[0] < 0) diff[0] *= -1;
		c.set(Calendar.HOUR_OF_DAY, 12);
		diff[1] = c.getTimeInMillis() - c_now.getTimeInMillis();
		if (diff[1] < 0) diff[1] *= -1;
		c.set(Calendar.HOUR_OF_DAY, 15);
		diff[2] = c.getTimeInMillis() - c_now.getTimeInMillis();
		if (diff[2] < 0) diff[2] *= -1;
		c.set(Calendar.HOUR_OF_DAY, 19);
		diff[3] = c.getTimeInMillis() - c_now.getTimeInMillis();
		if (diff[3] < 0) diff[3] *= -1;
		
		int pos = 0;
		long old = diff[0];
		for (int i=1; i<diff.length; i++) {
			if (diff[i] < old) {
				old = diff[i];
				pos = i;
			}
		}
		
		return pos;
	}
	
	/**
	 * Maps a spinner position to the id at that index, or to -1 when the position is outside the
	 * array. values must not be null.
	 */
	public static int getData(int[] values, int pos) {
		
    	int iData = -1;
    	if (pos >= 0 && pos < values.length)
    		iData = values[pos];
    	
		return iData;
    }
	
	/**
	 * Returns the index of the first element equal to iInfo, or -1 for a null array or no match.
	 */
	public static int getPositionFromArray(int[] array, int iInfo) {

		int position = -1;
		
		if (array == null)
			return position;

		//
		// search position in array
		for (int i=0; i<array.length; i++) {
			if (array[i] == iInfo) {
				position = i;
				break;
			}
		}
		
		return position;
	}
	
}
