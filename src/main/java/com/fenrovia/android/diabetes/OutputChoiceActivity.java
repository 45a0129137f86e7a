package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.os.Bundle;

import com.fenrovia.android.diabetes.output.DayReportActivity;
import com.fenrovia.android.diabetes.output.DiabetesListActivity;
import com.fenrovia.android.diabetes.output.PhotoActivity;
import com.fenrovia.android.diabetes.output.ReportActivity;

/**
 * Der {@link OutputChoiceActivity} ist von der Klasse {@link BaseChoiceActivity} und bietet eine
 * Auswahl der Funktionen im Bereich Ausgabe.
 * <ul>
 * <li>Tagebuch ({@link DiabetesListActivity})</li>
 * <li>Statistiken ({@link ReportActivity})</li>
 * <li>Tagebuchgrafik ({@link DayReportActivity})</li>
 * </ul>
 * 
 * @see BaseChoiceActivity, DiabetesListActivity, ReportActivity, DayReportActivity
 *  
 */
public class OutputChoiceActivity extends BaseChoiceActivity {

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Buttons are added in the order of the calls below.
		setImage(R.drawable.ic_menu_output);
		
		// Diabetes-Eintraege
		add(createButton(	this, 
							getString(R.string.diary), 
							new OnBaseClickListener(new Intent(this, DiabetesListActivity.class))));
		
		// Diabetes-Statistiken
		add(createButton(	this, 
							getString(R.string.statistics), 
							new OnBaseClickListener(new Intent(this, ReportActivity.class))));		

		// Diabetes-Tagebuch
		add(createButton(	this, 
							getString(R.string.diary_chart), 
							new OnBaseClickListener(new Intent(this, DayReportActivity.class))));		
		
		// Foto
		int rc = Tools.loadPreferences(this, "function_image", 0); 
		// Uses the same "function_image" preference as the photo input, so both photo buttons are
		// enabled or blocked together. 0 opens the photo list, 2 and 3 show an edition notice, and
		// other values add no button.
		switch (rc) {
			case 0:
				add(createButton(	this, 
									getString(R.string.output_photo), 
									new OnBaseClickListener(new Intent(this, PhotoActivity.class))));
				break;
			case 2:
				add(createButton(this, getString(R.string.output_photo), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailablePro))));
				break;
			case 3:
				add(createButton(this, getString(R.string.output_photo), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailableFull))));
				break;
		}
		
	}
}
