/*
 * Writes fixed preference values, then starts StartActivity and finishes itself, so this screen
 * only passes control on.
 */
package com.fenrovia.mdiab.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrovia.android.diabetes.StartActivity;
import com.fenrovia.android.diabetes.Tools;

public class MainActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// set Preferences
		Tools.savePreferences(this, "database_limits", 50);
		Tools.savePreferences(this, "function_image", 3);
		Tools.savePreferences(this, "function_alarm", 3);
		Tools.savePreferences(this, "function_mailbox", 2);
		Tools.savePreferences(this, "function_drugplan", 2);
		
		final Intent startIntent = new Intent(this ,
				StartActivity.class);
		startIntent.putExtra("key", "test");
		startActivity(startIntent);
		// Calling finish() after startActivity removes this activity from the back stack, so
		// pressing back in StartActivity does not return here.
		finish();
	}

}
