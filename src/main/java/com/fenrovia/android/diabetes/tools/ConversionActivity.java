/*
 * Builds a table of unit choices from an int array resource, adding one row per known code, each
 * with a label and a radio group. Each radio button gets a listener that writes the button's fixed
 * value under a preference key once it becomes checked. Each row reads its key through
 * Tools.loadPreferences and checks the button matching the stored value. Because that listener is
 * already attached, opening the screen also writes the loaded value back, including a default that
 * was never stored.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;

public class ConversionActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.convertion);
		
		setTitleImage(R.drawable.title_tools);
		TableRow row;
		// Codes 0, 4 and 5 give the glucose, weight and body size rows, in array order; codes 1 to
		// 3 and unknown codes add no row.
		int[] units = getResources().getIntArray(R.array.conversion);
		
		TableLayout layout = (TableLayout) findViewById(R.id.conversion);
		
		for (int i = 0; i < units.length; i++) {			
			row = null;			
			switch (units[i]) {
				case 0:		row = createGlucoseConverter(); break;
				case 1: break;
				case 2: break;
				case 3: break;
				case 4: 	row = createWeightConverter(); break;
				case 5: 	row = createBodysizeConverter(); break;
			}			
			if (row != null) {
				layout.addView(row);
			}
		}
	}
	
	private TableRow createBodysizeConverter() {
		//Text
		TextView text = new TextView(this);
		text.setText(R.string.bodysize);
		
		//Konvertierungseinheit einlesen
		int unit = Tools.loadPreferences(this, "unit_bodysize_", 0);
		
		//Meter
		RadioButton meterbtn = new RadioButton(this);
		meterbtn.setText(R.string.height_meter);
		// The ids equal the stored values and must be distinct within one group, since RadioGroup
		// tracks the checked button by id.
		meterbtn.setId(0);
		meterbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_bodysize_", 0));
		
		
		// Zentimeter
		RadioButton centimeterbtn = new RadioButton(this);
		centimeterbtn.setText(R.string.height_centimeter);
		centimeterbtn.setId(1);
		centimeterbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_bodysize_", 1));
		
		// Fuss
		RadioButton inchesbtn = new RadioButton(this);
		inchesbtn.setText(R.string.height_feet);
		inchesbtn.setId(2);
		inchesbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_bodysize_", 2));
		
		if (unit == 0) {
			// Checking here fires the listener attached above, which saves the same value again.
			meterbtn.setChecked(true);
		}
		else if  (unit == 1) {
			centimeterbtn.setChecked(true);
		}
		else if  (unit == 2) {
			inchesbtn.setChecked(true);
		}
		
		RadioGroup bodysize = new RadioGroup(this);
		bodysize.addView(meterbtn);
		bodysize.addView(centimeterbtn);
		bodysize.addView(inchesbtn);
		
		TableRow row = new TableRow(this);
		row.addView(text);
		row.addView(bodysize);
		return row;
	}
	
	private TableRow createGlucoseConverter() {
		//Text
		TextView text = new TextView(this);
		text.setText(R.string.glucose);
		
		//Konvertierungseinheit einlesen
		int unit = Tools.loadPreferences(this, "unit_glucose_", 1);
		
		//mmol/l
		RadioButton mmolbtn = new RadioButton(this);
		mmolbtn.setText(R.string.glucose_unit_mmol);
		// The ids follow the stored values, not the display order, so mmol/l gets 1 even though it
		// is listed first.
		mmolbtn.setId(1);
		mmolbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_glucose_", 1));
		
		
		// mg/dl
		RadioButton mgbtn = new RadioButton(this);
		mgbtn.setText(R.string.glucose_unit_mg);
		mgbtn.setId(0);
		mgbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_glucose_", 0));
		
		if (unit == 1) {
			mmolbtn.setChecked(true);
		}
		else if  (unit == 0) {
			mgbtn.setChecked(true);
		}
		
		
		RadioGroup glucose = new RadioGroup(this);
		glucose.addView(mmolbtn);
		glucose.addView(mgbtn);
		
		TableRow row = new TableRow(this);
		row.addView(text);
		row.addView(glucose);
		return row;
	}
	
	private TableRow createWeightConverter() {
		TextView text = new TextView(this);
		text.setText(R.string.weight);
		
		//Konvertierungseinheit einlesen
		int unit = Tools.loadPreferences(this, "unit_weight_", 0);
		
		RadioButton kilogrammbtn = new RadioButton(this);
		kilogrammbtn.setText(R.string.weight_kilograms);
		kilogrammbtn.setId(0);
		kilogrammbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_weight_", 0));

		RadioButton poundbtn = new RadioButton(this);
		poundbtn.setText(R.string.weight_pounds);
		// Pounds are stored as 3, not 1, so the weight key holds only 0 or 3 and the check below
		// tests for 3.
		poundbtn.setId(3);
		poundbtn.setOnCheckedChangeListener(new ConvertionOnCheckedChangeListener(this, "unit_weight_", 3));
		
		if (unit == 0) {
			kilogrammbtn.setChecked(true);
		}
		else if  (unit == 3) {
			poundbtn.setChecked(true);
		}
		
		RadioGroup weight = new RadioGroup(this);
		weight.addView(kilogrammbtn);
		weight.addView(poundbtn);
		
		TableRow row = new TableRow(this);
		row.addView(text);
		row.addView(weight);
		return row;
	}
	
	/**
	 * Holds one key and value per button. Unchecking writes nothing, so on a switch the newly
	 * checked sibling's event is the one that stores the new unit.
	 */
	public class ConvertionOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
			private Context mContext;
			private String  mKey;
			private int mValue;
			
			public ConvertionOnCheckedChangeListener(Context c, String key, int value){
				mContext = c;
				mKey = key;
				mValue = value;
			}

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					Tools.savePreferences(mContext, mKey, mValue);
				}
				
			}
			
		}
}
