/*
 * Base PreferenceActivity for settings screens, sharing the custom title bar, the footer link and
 * the key hand-off used by the other base activities. onCreate fills mKey from saved state or from
 * the launching intent. Unlike the list base, it does not check the key and has no setContentView
 * override.
 */
package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Basis-PreferenceActivity, die von den Einstellungs-Activities der Anwendung verwendet werden kann.
 * Sie enthaelt allgemeine Logik wie Titelzeile und Key.
 */

public class BasePreferencesActivity extends PreferenceActivity {
	
    private static final String REQUEST_WINDOW_FEATURE = "RequestWindowFeature";
    /**
     * Key, der an gestartete Activities weitergegeben wird
     */
    protected String mKey = null;
    private boolean mRequestWindowFeature = false;
	private String mUrl;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and before any content, as the platform requires; the
		// result gates onTitleChanged.
		mRequestWindowFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// Installs the list master layout, whose title, logo and powered-by views the methods
		// below look up.
		super.setContentView(R.layout.masterpagelist);
		if (mRequestWindowFeature)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
    	
        if (savedInstanceState != null)
        {
        	mUrl = savedInstanceState.getString("url");
        	// Saved state comes first, then the intent's "key" extra; no validity check follows.
        	mKey = savedInstanceState.getString("key");
        	mRequestWindowFeature = savedInstanceState.getBoolean(REQUEST_WINDOW_FEATURE);
        	
		}
    	if (mKey== null)
    	{
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
            	mKey = extras.getString("key");
            }
    	}
    	
        // Always replaces a restored URL with the resource string.
        mUrl = getString(R.string.powered_url);
		TextView textView = (TextView) findViewById(R.id.textView_powered);
		if (textView != null)
		{
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mUrl)); 
					startActivity(i);
				}
			});
		}
	}
    
	public void setTitleImage(int resId)
	{
		ImageView imageViewTitle = (ImageView) findViewById(R.id.imageView_title_logo);
		// Assumes the layout has imageView_title_logo, because there is no null check.
		imageViewTitle.setImageResource(resId);
	}
	
	/**
	 * @see android.app.Activity#onTitleChanged(CharSequence, int)
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (mRequestWindowFeature)
		{
			TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
			if (textViewTitle != null)
				textViewTitle.setText(title);
		}
	}
	
	public class OnBaseClickListener implements View.OnClickListener {
		private Intent mIntent;

		public OnBaseClickListener(Intent intent) {
			mIntent = intent;
		}

		@Override
		public void onClick(View v) {
			if (mIntent != null) {
				// Hands this screen's key to the started activity; launch errors are logged and
				// shown as function-not-available.
				mIntent.putExtra("key", mKey);
				try {
					startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Tools.functionNotAvailable(v.getContext());
				}
				
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("url", mUrl);
		outState.putString("key", mKey);
		outState.putBoolean(REQUEST_WINDOW_FEATURE, mRequestWindowFeature);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        mUrl = savedInstanceState.getString("url");
        mKey = savedInstanceState.getString("key");
        mRequestWindowFeature = savedInstanceState.getBoolean(REQUEST_WINDOW_FEATURE);
	}
}
