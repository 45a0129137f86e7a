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
		
        Intent intentConvertion = new Intent(this, ConversionActivity.class);
        intentConvertion.putExtra("title", this.getString(R.string.settings_conversion));
        add(createButton(this, this.getString(R.string.conversion), new OnBaseClickListener(intentConvertion)));

        Intent intentHeigth = new Intent(this, InputActivity.class);
        intentHeigth.putExtra("tablename", "diabetes");
        intentHeigth.putExtra("types", new int[]{5});
        intentHeigth.putExtra("title", this.getString(R.string.settings_heigth));
        add(createButton(this, this.getString(R.string.heigth), new OnBaseClickListener(intentHeigth)));
		
        Intent intentDatabase = new Intent(this, DatabaseToolsActivity.class);
        add(createButton(this, this.getString(R.string.tools_database), new OnBaseClickListener(intentDatabase)));

        
        Intent intentDemo = new Intent(this, DemoDataActivity.class);
        add(createButton(this, "Demodaten", new OnBaseClickListener(intentDemo)));
	}
	

}
