/*
 * Base ListActivity for list screens: it builds the window from a master layout with a custom
 * title bar, a content slot and a footer slot, and resolves the key that is handed on to started
 * activities. onCreate restores or reads that key and finishes the screen when Tools.checkKey
 * rejects it. The overridden setContentView and setFooterView inflate subclass layouts into those
 * slots instead of replacing the window content. OnBaseClickListener starts intents with the key
 * attached.
 */
package com.fenrovia.android.diabetes;

import android.app.ListActivity;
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
 * Basis-ListActivity, die von den Listen-Activities der Anwendung verwendet werden kann.
 * Sie enthaelt allgemeine Logik wie Titelzeile, Key und Fusszeile.
 */

public class BaseListActivity extends ListActivity {
	
    private static final String REQUEST_WINDOW_FEATURE = "RequestWindowFeature";
    /**
     * Key, der an die Datenbank und an gestartete Activities weitergegeben wird
     */
    protected String mKey;
    private boolean mRequestWindowFeature;
	private String mUrl;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set; it returns false when the custom title cannot be
		// used, and that flag later decides whether onTitleChanged writes the title text.
		mRequestWindowFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Calls the platform setContentView directly, bypassing the override below, because the
		// master layout must exist before content can be inflated into its slots.
		super.setContentView(R.layout.masterpagelist);
		if (mRequestWindowFeature)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
    	
        if (savedInstanceState != null)
        {
        	mUrl = savedInstanceState.getString("url");
        	// Saved state takes priority; the launching intent's "key" extra is read only when
        	// nothing was restored.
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
    	
        // When the key is rejected, finish() only schedules closing; the rest of onCreate still
        // runs.
        if (!Tools.checkKey(mKey))
        {
        	// finish activity 
        	finish();
        }
        
		// Overwrites any restored URL, so the resource string is what the link opens.
		mUrl = getString(R.string.powered_url);
		TextView textView = (TextView) findViewById(R.id.textView_powered);
		if (textView != null)
		{
			textView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Tapping the footer text opens the URL in whichever app handles ACTION_VIEW.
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
	 * Liefert das Layout der Fusszeile.
	 * 
	 * @return
	 */
	private LinearLayout getLayoutBaseFooter() {
		return (LinearLayout) findViewById(R.id.linearLayout_base_footer);
	}
    
	/**
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int id) {
		// Inflates the given layout and attaches it inside linearLayout_base, so the title bar and
		// footer stay in place; repeated calls add views rather than replace them.
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(id, getLayoutBase());
	}
	
	/**
	 * Set footer view
	 * 
	 * @param id
	 */
	protected void setFooterView(int id) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(id, getLayoutBaseFooter());
	}

	/**
	 * Fuegt der Liste eine Kopfzeile aus dem angegebenen Layout hinzu.
	 *  
	 * @param id
	 */
	protected void addHeaderView(int id) {
		// Inflated without a parent; the ListView then owns it as a header row.
		View headerView = getLayoutInflater().inflate(id, null);
		getListView().addHeaderView(headerView);		
	}
	
	/**
	 * Fuegt der Liste eine Fusszeile aus dem angegebenen Layout hinzu.
	 *  
	 * @param id
	 */
	protected void addFooterView(int id) {
		View footerView = getLayoutInflater().inflate(id, null);
		getListView().addFooterView(footerView);		
	}
	
	
	public void setTitleImage(int resId)
	{
		ImageView imageViewTitle = (ImageView) findViewById(R.id.imageView_title_logo);
		// There is no null check, so the current layout must contain imageView_title_logo.
		imageViewTitle.setImageResource(resId);
	}
	
	/**
	 * @see android.app.Activity#onTitleChanged(CharSequence, int)
	 */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Without the custom title feature, only the platform title is updated.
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
				// Adds this screen's key on every click, so the started screen receives it; the
				// same Intent object is reused for each launch.
				mIntent.putExtra("key", mKey);
				try {
					startActivity(mIntent);
				} catch (Exception e) {
					// Any launch failure, such as no matching activity, is logged and reported to
					// the user instead of crashing the screen.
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
        // Mirrors onSaveInstanceState and replaces the values onCreate set.
        mRequestWindowFeature = savedInstanceState.getBoolean(REQUEST_WINDOW_FEATURE);
	}
}
