package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenrovia.android.diabetes.output.MessageListActivity;

/**
 * Der {@link CommunicationChoiceActivity} ist von der Klasse {@link BaseChoiceActivity} und bietet eine
 * Auswahl der Funktionen im Bereich Kommunizieren.
 * <ul>
 * <li>Mitteilungen ({@link MessageListActivity})</li>
 * <li>Homepage der App</li>
 * <li>Homepage des Herstellers</li>
 * </ul>
 *  
 */
public class CommunicationChoiceActivity extends BaseChoiceActivity {

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setImage(R.drawable.ic_menu_communication);
		
		// Mailbox
		int rc = Tools.loadPreferences(this, "function_mailbox", 0); 
		// Preference 0 adds a working button. Values 2 and 3 add a button that only shows a notice
		// about the Pro or Full edition. Any other value, including 1, leaves the mailbox out.
		switch (rc) {
			case 0:
				add(createButton(this, getString(R.string.mailbox), 
						new OnBaseClickListener(new Intent(this, MessageListActivity.class))));
				break;
			case 2:
				add(createButton(this, getString(R.string.mailbox), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailablePro))));
				break;
			case 3:
				add(createButton(this, getString(R.string.mailbox), 
						Tools.getAlertClickListener(this, getString(R.string.functionAvailableFull))));
				break;
		}
		
		// Weblink nach http://www.diary-app.example öffnen
		Intent mDiab = new Intent(Intent.ACTION_VIEW);
		// The link is opened by whichever app handles ACTION_VIEW for this URL.
		mDiab.setData(Uri.parse("http://www.diary-app.example"));
		add(createButton(this, "www.diary-app.example", new OnBaseClickListener(mDiab)));
		
		// Weblink nach http://www.vendor.example öffnen
		Intent fenrovia = new Intent(Intent.ACTION_VIEW);
		fenrovia.setData(Uri.parse("http://www.vendor.example"));
		add(createButton(this, "www.vendor.example", new OnBaseClickListener(fenrovia)));
	}	
}
