/*
 * Builds the settings menu with glucose limits, unit conversion, height, database tools and demo
 * data, added as buttons in that order. Most of them start an activity from a prepared Intent, and
 * some pass a "title" extra for the target screen.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.Intent;
import android.os.Bundle;

import com.fenrovia.android.diabetes.BaseChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.input.InputActivity;

public class ToolsSettingsChoiceActivity extends BaseChoiceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setImage(R.drawable.ic_menu_tools);
		
        add(createButton(this, this.getString(R.string.glucose_limits), null));
		
        Intent intentConversion = new Intent(this, ConversionActivity.class);
        intentConversion.putExtra("title", this.getString(R.string.settings_conversion));
        add(createButton(this, this.getString(R.string.conversion), new OnBaseClickListener(intentConversion)));

        // Height has no screen of its own. It opens the shared InputActivity with a "tablename" of
        // diabetes, a one-element "types" array holding 5, and a title.
        Intent intentHeight = new Intent(this, InputActivity.class);
        intentHeight.putExtra("tablename", "diabetes");
        intentHeight.putExtra("types", new int[]{5});
        intentHeight.putExtra("title", this.getString(R.string.settings_heigth));
        add(createButton(this, this.getString(R.string.heigth), new OnBaseClickListener(intentHeight)));
		
        Intent intentDatabase = new Intent(this, DatabaseToolsActivity.class);
        add(createButton(this, this.getString(R.string.tools_database), new OnBaseClickListener(intentDatabase)));

        
        Intent intentDemo = new Intent(this, DemoDataActivity.class);
        add(createButton(this, "Demodaten", new OnBaseClickListener(intentDemo)));
	}
	

}
