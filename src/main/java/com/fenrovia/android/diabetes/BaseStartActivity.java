/*
 * Base Activity for the start screen: it installs the start master layout with a custom title bar,
 * takes the key from saved state or from the launching intent, and links the footer text to a URL.
 * Subclass content goes through the overridden setContentView into the layout's base slot.
 * OnBaseClickListener launches other screens with the key attached. The key is not validated here.
 */
package com.fenrovia.android.diabetes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Basis-Activity fuer den Startbildschirm der Anwendung.
 * Sie enthaelt allgemeine Logik wie Titelzeile und Key.
 */

public class BaseStartActivity extends Activity {
	
    private static final String REQUEST_WINDOW_FEATURE = "RequestWindowFeature";
    /**
     * Key, der an gestartete Activities weitergegeben wird
     */
    protected String mKey = null;
    private boolean mRequestWindowFeature = false;
	private String mUrl;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before any content view is set; the returned flag later
		// decides whether onTitleChanged sets the title text.
		mRequestWindowFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Uses the platform method directly, so the master layout is installed as the window
		// content and not inflated into itself by the override.
		super.setContentView(R.layout.masterpage_start);
		if (mRequestWindowFeature)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
    	
        if (savedInstanceState != null)
        {
        	mUrl = savedInstanceState.getString("url");
        	// A restored key takes priority; the intent's "key" extra fills it only when none was
        	// saved.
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
    	
        // Any restored URL is replaced by the resource string.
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

	/**
	 * Liefert das Layout, in das der Inhalt eingefuegt wird.
	 * 
	 * @return
	 */
	private LinearLayout getLayoutBase() {
		return (LinearLayout) findViewById(R.id.linearLayout_base);
	}
    
	/**
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int id) {
		// Adds the inflated views as children of linearLayout_base, leaving the title bar and the
		// rest of the master layout untouched; each call appends more views.
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(id, getLayoutBase());
	}
	
	public void setTitleImage(int resId)
	{
		ImageView imageViewTitle = (ImageView) findViewById(R.id.imageView_title_logo);
		// Unlike the list and preference bases, this one skips a missing logo view instead of
		// failing.
		if (imageViewTitle != null)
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
				// The key is written into the stored Intent before each launch; a failed launch is
				// logged and reported instead of crashing.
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
        // Restores the same three values that onSaveInstanceState stored.
        mRequestWindowFeature = savedInstanceState.getBoolean(REQUEST_WINDOW_FEATURE);
	}
}
