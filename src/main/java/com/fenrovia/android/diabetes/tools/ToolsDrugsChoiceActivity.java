/*
 * Builds the medication tools menu: a drug-plan button whose behaviour depends on a stored
 * setting, then insulin and tablets buttons. Each button is made with createButton and added to
 * the base choice screen in that order. Its listener either starts an activity from a prepared
 * Intent or shows an alert text.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.Intent;
import android.os.Bundle;

import com.fenrovia.android.diabetes.BaseChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.output.DrugPlanActivity;

public class ToolsDrugsChoiceActivity extends BaseChoiceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setImage(R.drawable.ic_menu_tools);
		
		int rc = Tools.loadPreferences(this, "function_drugplan", 0);
		// Only the values 0, 2 and 3 produce a drug-plan button: 0 opens DrugPlanActivity and 2 or
		// 3 show an alert. Any other value leaves the button out, so insulin becomes the first
		// entry.
		switch(rc) {
		case 0:
	        add(createButton(this, getString(R.string.drugplan), new OnBaseClickListener(new Intent(this, DrugPlanActivity.class))));
	        break;
		case 2:
	        add(createButton(this, getString(R.string.drugplan), Tools.getAlertClickListener(this, this.getString(R.string.functionAvailablePro))));
	        break;
		case 3:
	        add(createButton(this, getString(R.string.drugplan), Tools.getAlertClickListener(this, this.getString(R.string.functionAvailableFull))));
	        break;
		}
        Intent intent = new Intent(this, MedicalActivity.class);
        // Both of the following buttons open MedicalActivity and differ only in the "type" extra,
        // which is 0 here and 1 for tablets.
        intent.putExtra("type", 0);
        add(createButton(this, getString(R.string.insulin), new OnBaseClickListener(intent)));
        Intent intent2 = new Intent(this, MedicalActivity.class);
        intent2.putExtra("type", 1);
        add(createButton(this, getString(R.string.tablets), new OnBaseClickListener(intent2)));
	}
	

}
