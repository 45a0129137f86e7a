/*
 * Gives ExpandableListActivity screens the same master-layout frame, custom title bar, browser
 * link and key passing as BaseActivity. It keeps no title of its own and performs no login or key
 * check, so it never closes itself on a missing key.
 */
package com.fenrovia.android.diabetes;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseExpandableListActivity extends ExpandableListActivity {

	private static final String REQUEST_WINDOW_FEATURE = "RequestWindowFeature";

	private String mUrl;
	protected String mKey = null;
	private boolean mRequestWindowFeature = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede setting content, as in BaseActivity; the result decides whether the custom
		// title layout is installed.
		mRequestWindowFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(R.layout.masterpageexpandablelist);
		if (mRequestWindowFeature) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}

		// mKey is still null at this point, so the key always comes from the Intent here; a saved
		// key replaces it later in onRestoreInstanceState, which runs after onCreate.
		if (mKey == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mKey = extras.getString("key");
			}
		}

		mUrl = getString(R.string.powered_url);

		TextView textView_powered = (TextView) findViewById(R.id.textView_powered);
		if (textView_powered != null) {
			textView_powered.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mUrl));
					startActivity(i);
				}
			});
		}
	}

	private LinearLayout getLayoutBase() {
		return (LinearLayout) findViewById(R.id.linearLayout_base);
	}

	@Override
	public void setContentView(int resID) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches subclass layouts inside linearLayout_base of the master layout rather than
		// replacing it.
		inflater.inflate(resID, getLayoutBase());
	}

	public void setTitleImage(int resourceID) {
		ImageView symbol = (ImageView) findViewById(R.id.imageView_title_logo);
		symbol.setImageResource(resourceID);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);

		if (mRequestWindowFeature) {
			TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
			if (textViewTitle != null) {
				// Shows the activity title as it is, since no separate title is stored.
				textViewTitle.setText(title);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("url", mUrl);
		// Saved so the key survives recreation; the saved flag later overwrites the one onCreate
		// obtained from the feature request.
		outState.putString("key", mKey);
		outState.putBoolean(REQUEST_WINDOW_FEATURE, mRequestWindowFeature);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mUrl = savedInstanceState.getString("url");
		mKey = savedInstanceState.getString("key");
		mRequestWindowFeature = savedInstanceState
				.getBoolean(REQUEST_WINDOW_FEATURE);
	}

	public class OnBaseClickListener implements OnClickListener {

		private Intent mIntent;

		public OnBaseClickListener(Intent intent) {
			mIntent = intent;
		}

		@Override
		public void onClick(View v) {
			if (mIntent != null) {
				// Adds the key at click time, so the started screen receives it.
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

}
