/*
 * Builds the tools menu. It adds an alarm button gated by the function_alarm preference, fixed
 * buttons for calculator, drugs, settings and info, and an optional demo data button. Buttons
 * appear in the order they are added.
 */
package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.os.Bundle;

import com.fenrovia.android.diabetes.tools.DemoDataActivity;
import com.fenrovia.android.diabetes.tools.ToolsCalculatorChoiceActivity;
import com.fenrovia.android.diabetes.tools.ToolsDrugsChoiceActivity;
import com.fenrovia.android.diabetes.tools.ToolsInfoChoiceActivity;
import com.fenrovia.android.diabetes.tools.ToolsSettingsChoiceActivity;

/**
 * Der {@link ToolsChoiceActivity} ist von der Klasse {@link BaseChoiceActivity} und bietet eine
 * Auswahl der Funktionen im Bereich Tools.
 * <ul>
 * <li>Alarm</li>
 * <li>Umrechner</li>
 * <li>Medikamente ([Taktgeber])</li>
 * <li>Einstellungen</li>
 * </ul>
 * 
 * @see BaseChoiceActivity, ToolsSettingsChoiceActivity
 *  
 */
public class ToolsChoiceActivity extends BaseChoiceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setImage(R.drawable.ic_menu_tools);

		// Alarm prüfen
		int rc  = Tools.loadPreferences(this, "function_alarm", 0); 
		// Code 0 opens the default alarm clock intent from Tools. Codes 2 and 3 show the Pro or
		// Full availability alert, and any other value leaves out the alarm button.
		switch (rc) {
			case 0:
				// Alarm
				add(createButton(this, getString(R.string.alarm), 
								new OnBaseClickListener(Tools.getDefaultAlarmClockIntent(this))));
				break;
			case 2:
				add(createButton(this, getString(R.string.alarm), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailablePro))));
				break;
			case 3:
				add(createButton(this, getString(R.string.alarm), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailableFull))));
				break;
		}
		
		// Berechner
		add(createButton(	this, 
							getString(R.string.calculator), 
							new OnBaseClickListener(new Intent(this, ToolsCalculatorChoiceActivity.class))));

		// Medikamente
		add(createButton(	this, 
							getString(R.string.drugs), 
							new OnBaseClickListener(new Intent(this, ToolsDrugsChoiceActivity.class))));
		
		// Einstellungen
		add(createButton(this, getString(R.string.settings), 
						new OnBaseClickListener(new Intent(this, ToolsSettingsChoiceActivity.class))));			
		
		// Info
		add(createButton(	this, 
							getString(R.string.info), 
							new OnBaseClickListener(new Intent(this, ToolsInfoChoiceActivity.class))));		
		
		
		// Defaults to 1, so the demo data button appears only when the preference is stored as 0.
		final int type = Tools.loadPreferences(this, "function_demodata", 1);
		
		// Demodaten bereitstellen
		if (type == 0) {
			
			// The button label is a literal string, not a string resource, so it stays the same in
			// every language.
			final Intent intentDemo = new Intent(this, DemoDataActivity.class);
			add(createButton(	this, 
								"Demodaten", 
								new OnBaseClickListener(intentDemo)));
		}
	}
	
	
}
