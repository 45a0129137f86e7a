/*
 * Builds the information menu with four buttons in a fixed order. About and imprint open
 * InfoActivity with a "url" extra naming a packaged page and a "title" extra. FAQ and user manual
 * give a web address to whatever app handles ACTION_VIEW.
 */
package com.fenrovia.android.diabetes.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenrovia.android.diabetes.BaseChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.communication.InfoActivity;

public class ToolsInfoChoiceActivity extends BaseChoiceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setImage(R.drawable.ic_menu_tools);
		
        Intent intentAbout = new Intent(this, InfoActivity.class);
        // The android_res file path points at an HTML file bundled in the app's raw resources, so
        // this page is shown without any network access.
        intentAbout.putExtra("url", "file:///android_res/raw/about.html");
        intentAbout.putExtra("title", this.getString(R.string.info_about));
        add(createButton(this, this.getString(R.string.about), new OnBaseClickListener(intentAbout)));

        Intent intentImprint = new Intent(this, InfoActivity.class);
        intentImprint.putExtra("url", "file:///android_res/raw/imprint.html");
        intentImprint.putExtra("title", this.getString(R.string.info_imprint));
        add(createButton(this, this.getString(R.string.imprint), new OnBaseClickListener(intentImprint)));

        // An implicit ACTION_VIEW intent names no target class, so the system chooses a browser.
        // These two buttons are the only ones in this menu that leave the app.
        Intent intentFaq = new Intent(Intent.ACTION_VIEW);
        intentFaq.setData(Uri.parse("http://www.app-vendor.example/faq-2/"));
        add(createButton(this, this.getString(R.string.FAQ), new OnBaseClickListener(intentFaq)));

        Intent intentUserManual = new Intent(Intent.ACTION_VIEW);
        intentUserManual.setData(Uri.parse("http://www.app-vendor.example/app/manual/"));
        add(createButton(this, this.getString(R.string.user_manual), new OnBaseClickListener(intentUserManual)));
	}
	

}
