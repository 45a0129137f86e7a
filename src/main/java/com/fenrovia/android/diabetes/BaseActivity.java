/*
 * Base activity that wraps every screen in a shared master layout with an optional custom title
 * bar and a link opened in the browser. Subclasses call setContentView as usual, but their layout
 * is inflated into a container of the master layout instead of replacing it. An access key travels
 * between screens: it is read from saved state or the launching Intent and added to each Intent
 * started through OnBaseClickListener. A screen closes itself unless getLoginState or
 * Tools.checkKey accepts it.
 */
package com.fenrovia.android.diabetes;

import android.app.Activity;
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

public class BaseActivity extends Activity {

	public static final String TITLE = "title";
	private static final String REQUEST_WINDOW_FEATURE = "RequestWindowFeature";

	private String mTitle;
	private String mUrl;
	protected String mKey = null;
	private boolean mRequestWindowFeature = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The feature request must come before any content is set, otherwise the platform throws;
		// its result decides whether the custom title layout is installed.
		mRequestWindowFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Calls the superclass directly because the overridden setContentView only inflates into
		// the master layout's container.
		super.setContentView(R.layout.masterpage);
		if (mRequestWindowFeature) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString(TITLE);
			mUrl = savedInstanceState.getString("url");
			mKey = savedInstanceState.getString("key");
			mRequestWindowFeature = savedInstanceState
					.getBoolean(REQUEST_WINDOW_FEATURE);
		}

		// Intent extras are used only when saved state supplied no key.
		if (mKey == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mKey = extras.getString("key");
				mTitle = extras.getString(TITLE);

			}
		}
		// finish() only schedules closing, so the rest of onCreate still runs for a rejected
		// screen.
		if (!getLoginState() && !Tools.checkKey(mKey)) {
			finish();
		}

		// Replaces any restored value with the resource string.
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

	/**
	 * 
	 * @return true is user is logged in (as owner) to the system or everything
	 *         else necessary to start the activity and needed the login data.
	 */
	protected boolean getLoginState() {
		// especially the BaseActivty can't know anything about the login status
		return false;
	}

	private LinearLayout getLayoutBase() {
		return (LinearLayout) findViewById(R.id.linearLayout_base);
	}

	@Override
	public void setContentView(int resID) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Using the container as root attaches the subclass layout to linearLayout_base; a call
		// before the master layout is set finds no container, and the layout is not attached.
		inflater.inflate(resID, getLayoutBase());
	}

	public void setTitleImage(int resourceID) {
		ImageView imageView_title_logo = (ImageView) findViewById(R.id.imageView_title_logo);
		if (imageView_title_logo != null) {
			imageView_title_logo.setImageResource(resourceID);
		}

	}

	public void setTitleText(String text) {
		// Only stored; the title bar shows it at the next onTitleChanged.
		mTitle = text;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);

		if (mRequestWindowFeature) {
			TextView textViewTitle = (TextView) findViewById(R.id.textView_title);
			if (textViewTitle != null) {
				// A title from setTitleText or the launching Intent takes priority over the
				// activity title.
				if (mTitle != null) {
					textViewTitle.setText(mTitle);
				} else {
					textViewTitle.setText(title);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(TITLE, mTitle);
		outState.putString("url", mUrl);
		outState.putString("key", mKey);
		outState.putBoolean(REQUEST_WINDOW_FEATURE, mRequestWindowFeature);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTitle = savedInstanceState.getString(TITLE);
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
				// Adds the current key at click time, so the started screen receives it for its
				// own key check.
				mIntent.putExtra("key", mKey);
				try {
					startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
					// Any start failure, such as no activity handling the Intent, is reported to
					// the user instead of crashing.
					Tools.functionNotAvailable(v.getContext());
				}
			}
		}
	}

}
