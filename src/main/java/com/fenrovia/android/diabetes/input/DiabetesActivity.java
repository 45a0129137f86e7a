/*
 * Records one combined entry as up to four rows (tablets, bread units, insulin, glucose) sharing
 * one time, remark and group. onCreate fills the insulin and tablet spinners from DiabData and
 * preselects the meal slot and group nearest to now. onResume loads the glucose unit. save parses
 * the fields, converts glucose, maps spinner positions to stored ids and inserts each positive
 * value through saveValueInDb.
 */
package com.fenrovia.android.diabetes.input;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseInputActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabData;

import java.util.Calendar;

public class DiabetesActivity extends BaseInputActivity {

	/**
	 * Unit codes for getConvertEditTextBe: BE keeps the entered number, KH divides it by ten.
	 */
	public static final int BE = 0;
	public static final int KH = 1;
	
	private DiabData mDiabData;					// data of various diabetes data
	/**
	 * Glucose unit code; the default 1 is replaced from the "unit_glucose_" preference on each
	 * onResume, and save converts from it.
	 */
	private int mUnitGlucose = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.input_diabetes2);
		
		mDiabData = new DiabData(this, mKey);

		//
		// set values for insulin spinner
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_insulin);
		// A missing spinner or an empty insulin list hides the whole table row instead of showing
		// an empty choice.
		String[] data = mDiabData.infoValues.get(DiabData.INSULIN);
		if (spinner == null || data == null || data.length <= 0) {
			TableRow row = (TableRow)this.findViewById(R.id.tableRow_insulin);
			if (row != null)
				row.setVisibility(View.GONE);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		
		//
		// set values for tablets spinner
		spinner = (Spinner)this.findViewById(R.id.spinner_tablets);
		data = mDiabData.infoValues.get(DiabData.TABLETS);
		if (spinner == null ||data == null || data.length <= 0) {
			TableRow row = (TableRow)this.findViewById(R.id.tableRow_tablets);
			if (row != null)
				row.setVisibility(View.GONE);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		
		//
		// set default value in spinner
		final Spinner spinnerBe = (Spinner)this.findViewById(R.id.spinner_type);
		final Spinner spinnerGroup = (Spinner)this.findViewById(R.id.spinner_group);
		Calendar cal = Calendar.getInstance();
		int iPos = DiabetesActivity.getTimePos(cal);
		spinnerBe.setSelection(iPos);
		int iGroupPos = 0;
		// Slots 1, 2 and 3 map to groups 2, 3 and 4. Slot 0 leaves 0, which the check below skips,
		// so the group spinner keeps its default. At 13:40, slot 2 is chosen and group 3 is set if
		// the spinner has at least four entries.
		switch (iPos) {
			case 1:
				iGroupPos = 2;
				break;
			case 2:
				iGroupPos = 3;
				break;
			case 3:
				iGroupPos = 4;
				break;
		}
		int iSpinnerCount = spinnerGroup.getCount();
		if (iGroupPos > 0 && iGroupPos < iSpinnerCount)
			spinnerGroup.setSelection(iGroupPos);
	}

	@Override
	protected void onResume() {
	
		super.onResume();
		
		// This is read on every resume, so a unit changed in settings applies when the user comes
		// back.
		mUnitGlucose = Integer.parseInt(Tools.loadPreferences(this, "unit_glucose_", "1"));
		TextView tv = (TextView)this.findViewById(R.id.textView_glucoseUnit);
		tv.setText(Tools.getUnitGlucose(this, mUnitGlucose));
	}	
	
	@Override
	protected long save() {
		
		long rc = 0;
		
		EditText editTextGlucose = (EditText)this.findViewById(R.id.editText_glucose);
		EditText editTextBe = (EditText)this.findViewById(R.id.editText_be);
		EditText editTextIe = (EditText)this.findViewById(R.id.editText_ie);
		EditText editTextTu = (EditText)this.findViewById(R.id.editText_tabletsunit);
		EditText editTextRemark = (EditText)this.findViewById(R.id.editText_remark);

		// Empty or non-numeric fields fall back to 0.0, and saveValueInDb skips values of 0 or
		// below, so blank fields write no row.
		double dTabletsUnit = 0.0;
		if (editTextTu != null) {
			try {
				dTabletsUnit = Double.parseDouble(editTextTu.getText().toString());
			} catch (NumberFormatException e) { }
		}

		double dBe = 0.0;
		try {
			dBe = Double.parseDouble(editTextBe.getText().toString());
		} catch (NumberFormatException e) { }
		
		double dIe = 0.0;
		try {
			dIe = Double.parseDouble(editTextIe.getText().toString());
		} catch (NumberFormatException e) { }
		
		double dGlucose = 0.0;
		try {
			dGlucose = Double.parseDouble(editTextGlucose.getText().toString());
		} catch (NumberFormatException e) { }
		// Converts from the display unit to unit 0, the form InputActivity also stores and
		// converts back from.
		dGlucose = Tools.getGlucose(dGlucose, mUnitGlucose, 0);
		
		int type = 0, group = 0, iTablets = -1;
		String remark = "";

		int iInsulin = -1;
		Spinner spinnerTablets = (Spinner)this.findViewById(R.id.spinner_tablets);
		if (spinnerTablets != null) {
			iTablets = spinnerTablets.getSelectedItemPosition();
			// The spinner position becomes the stored tablet id via tablets_id; a position outside
			// the array gives -1.
			if (iTablets >= 0)
				iTablets = InputActivity.getData(mDiabData.tablets_id, iTablets);
		}
		Spinner spinner = (Spinner)this.findViewById(R.id.spinner_insulin);
		iInsulin = spinner.getSelectedItemPosition();
		if (iInsulin >= 0) 
			iInsulin = InputActivity.getData(mDiabData.insulin_id, iInsulin);
	
		spinner = (Spinner)this.findViewById(R.id.spinner_group);
		group = spinner.getSelectedItemPosition();
		
		spinner = (Spinner)this.findViewById(R.id.spinner_type);
		type = spinner.getSelectedItemPosition();
		
		remark = editTextRemark.getText().toString();

		long datetime = this.getDateTime();
		
		// Rows are written in the order tablets, bread units, insulin, glucose. A negative result
		// is returned at once, and rows already inserted stay. The bread-unit row stores the
		// meal-slot position as info.
		long rcTablets = this.saveValueInDb(datetime, dTabletsUnit, DiabData.TABLETS, iTablets, remark, group);
		if (rcTablets < 0)
			return rcTablets;
		long rcBe = this.saveValueInDb(datetime, dBe, DiabData.BROTEINHEITEN, type, remark, group);
		if (rcBe < 0)
			return rcBe;
		long rcIe = this.saveValueInDb(datetime, dIe, DiabData.INSULIN, iInsulin, remark, group);
		if (rcIe < 0)
			return rcIe;
		rc = this.saveValueInDb(datetime, dGlucose, DiabData.BLUTZUCKER, -1, remark, group);
		if (rc < 0)
			return rc;
		
		// 1 if at least one value was stored, otherwise 0
		if (rcTablets > 0 || rcBe > 0 || rcIe > 0 || rc > 0)
			rc = 1;
		else
			rc = 0;
		
		return rc;
	}


	private long saveValueInDb(long datetime, double dValue, int iType, int iInfo, String remark, int iGroup) {
		
		long rc = 0;
		
		if (dValue <= 0)
			return rc;

		ContentValues args = new ContentValues();
		args.put("date", datetime);
		args.put("type", iType);
		args.put("info", iInfo);
		args.put("value", dValue);
		args.put("remark", remark);
		args.put("groups", iGroup);
		rc = this.insertInDb(args);
		
		return rc;
	}

	
	/**
	 * Invalid text gives 0.0. For KH, the number is rounded and then divided by ten, so 37.6
	 * becomes 38 and then 3.8.
	 */
	public double getConvertEditTextBe(EditText editText, int unit) {
		
		double dBe = 0.0;
		try {
			dBe = Double.parseDouble(editText.getText().toString());
		} catch (NumberFormatException e) { }
		
		if (unit == KH)
			dBe = (Math.round(dBe))/ 10.0;
		
		return dBe;
	}
	
    /**
     * Returns the index of the anchor (8, 12, 15 or 19 o'clock on the current day, whatever day
     * cal holds) nearest to cal. At 13:40 the distances are 5h40, 1h40, 1h20 and 5h20, so the
     * result is 2. Only a strictly smaller distance wins, so at 10:00 the tie resolves to 0.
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
	
}
