/*
 * Asks for the client key, typed in or scanned as a barcode, and returns it to the caller. The
 * result defaults to canceled, so leaving by the cancel button or by back yields no key. Only a
 * non-empty entry confirmed with OK comes back as the "key" extra with RESULT_OK. A scan, started
 * from the button or the menu, only fills the text field, and the user must still confirm it.
 */
package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class KeyActivity extends BaseActivity {
	/**
	 * Der Request-Code zum Einlesen eines Schlüssels.
	 */
	public static final int KEY_READ = RESULT_FIRST_USER;
    
	private View.OnClickListener scanClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			scan();
		}
	};
	
    /**
     * Nach dem Drücken der 'Login'-Schaltfläche wird der eingegebene Schlüssel
     * zurückgegeben und diese Activity wird geschlossen.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
        	String key = getLoginEditText().getText().toString();
        	
        	if (checkKey(key)) {
        		Intent i = new Intent();
        		i.putExtra("key", key);
        		setResult(RESULT_OK, i);
        		finish();
        	}
        }
    };
    
    /**
     * Wenn 'Verwerfen' gedrückt wird, dann wird die Activity mit Fehler beendet.
     */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};

	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.login);
		
		// Set before any button is wired, so every exit except a confirmed login reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);

		Button okay = (Button)findViewById(R.id.b_okay);
		okay.setOnClickListener(loginClickListener);
		
		Button cancel = (Button)findViewById(R.id.b_cancel);
		cancel.setOnClickListener(cancelClickListener);
		
		Button scan = (Button)findViewById(R.id.button_scan);
		scan.setOnClickListener(scanClickListener);
	}
	
	private EditText getLoginEditText() {
		return (EditText)findViewById(R.id.editText_login);
	}
	
	@Override
	protected boolean getLoginState() {
		return true;
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA pixel format for the window once it is attached.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	private boolean checkKey(String key) {
		// Accepts a key only if it is non-null and has at least one character; input made only of
		// whitespace passes.
		return key != null && key != "" && key.length() != 0;
	}

	/**
	 * Shares MenuDefaults.SCAN_ID, so the menu entry starts the same scan as the scan button.
	 */
	private static final int FUNCTION_SCAN = MenuDefaults.SCAN_ID;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, FUNCTION_SCAN, Menu.NONE, R.string.menu_scan);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case FUNCTION_SCAN:
				scan();
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void scan() {
		IntentIntegrator.initiateScan(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		super.onActivityResult(requestCode, resultCode, intent);
		 
		// parseActivityResult returns null for results that do not come from the scan request, and
		// those are left alone. A scan result overwrites the text in the field.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(
		  requestCode, resultCode, intent);
		
		if (scanResult != null) { 
		  // handle scan result
			getLoginEditText().setText(scanResult.getContents());
		}
	}
}
