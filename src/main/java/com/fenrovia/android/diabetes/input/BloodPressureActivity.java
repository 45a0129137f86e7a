/*
 * Edits one blood-pressure record. The Diabetes object passed in the intent under "diabetes", or a
 * blank one, fills the spinners and text fields once. save turns the fields back into
 * ContentValues, which the base class either inserts or updates. The record travels through the
 * saved-state bundle under the same key. mRecordTableName remembers the table the record came
 * from, so save can tell whether the target table has changed since.
 */
package com.fenrovia.android.diabetes.input;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrovia.android.diabetes.BaseInputActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.Diabetes;

public class BloodPressureActivity extends BaseInputActivity {
	
	private Diabetes mDiabetes; 
	/**
	 * Table name as it stood at the end of onCreate, compared against getTableName() in save.
	 */
	private String mRecordTableName;
	/**
	 * Set once the fields have been filled, so onResume fills them at most once.
	 */
	private boolean mGuiFilled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.blood_pressure);
		
		if(mDiabetes == null) {
			Bundle extras = getIntent().getExtras();
		
			if(extras != null) {
				mDiabetes = (Diabetes) extras.getSerializable("diabetes");
				// Without a table-name extra, the current table name is kept.
				setTableName(extras.getString(TABLENAME, getTableName()));
			}
		}
		mRecordTableName = getTableName();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Filled once per screen, so a pause and resume keeps what the user has entered. After
		// recreation the views bring back their own state (onRestoreInstanceState, before onResume).
		if (!mGuiFilled)
			fillGui();
		mGuiFilled = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("diabetes", mDiabetes);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mDiabetes = (Diabetes) savedInstanceState.getSerializable("diabetes");
		// Marked as filled so that onResume does not overwrite the restored field contents with
		// the record's values.
		mGuiFilled = true;
	}
	
	/**
	 * Prefills a field only for a positive number or a non-empty remark, so a blank record shows
	 * empty fields. Numbers are truncated to int for display; for example, 120.7 shows as "120".
	 */
	private void fillGui() {
		if(mDiabetes == null) {
			
			mDiabetes = new Diabetes();
		}
		setDate(mDiabetes.date);
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        spinner.setSelection(mDiabetes.info, true);
        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner2.setSelection(mDiabetes.group, true);

        if(mDiabetes.value1 > 0) {
        	((EditText) findViewById(R.id.editText1)).setText((int) mDiabetes.value1 + "");
        }
        if(mDiabetes.value2 > 0) {
        	((EditText) findViewById(R.id.editText2)).setText((int) mDiabetes.value2 + "");
        }
        if(mDiabetes.value > 0) {
        	((EditText) findViewById(R.id.editText3)).setText((int) mDiabetes.value + "");
        }
        
        if(mDiabetes.remark.equals("") == false) {
        	((EditText) findViewById(R.id.editText4)).setText(mDiabetes.remark);
        }
        
	}
	@Override
	protected long save() {
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        int info = spinner.getSelectedItemPosition();
        Spinner spinner2 = (Spinner) findViewById(R.id.spinner2);
        int group = spinner2.getSelectedItemPosition();
       
        int systolic;
        int diastolic;
        int pulse;
        try {
        	 systolic = Integer.parseInt(((EditText) findViewById(R.id.editText1)).getText().toString());
        	 diastolic = Integer.parseInt(((EditText) findViewById(R.id.editText2)).getText().toString());
        	 pulse = Integer.parseInt(((EditText) findViewById(R.id.editText3)).getText().toString());
        } catch(NumberFormatException e) {
        	Log.i("test", e.getLocalizedMessage());
        	return -1;
        }
        String remark = ((EditText) findViewById(R.id.editText4)).getText().toString();

		
		ContentValues values = new ContentValues();
		values.put("type", DiabData.BLOOD_PRESSURE);
		// Pulse goes into value, systolic into value1 and diastolic into value2. This matches the
		// fields that fillGui fills from them.
		values.put("value", pulse);
		values.put("value1", systolic);
		values.put("value2", diastolic);
		values.put("info", info);
		values.put("groups", group);
		values.put("remark", remark);
		values.put("date", getDateTime());
		
		// Only a loaded record with a positive id is updated, in its own table; anything else
		// ("save in assistant" included) is inserted as new.
		if(mDiabetes != null && mDiabetes.id > 0 && getTableName().equals(mRecordTableName)) {
			return updateInDb(mDiabetes.id, values);
		}
		
		return insertInDb(values);
	}
}
