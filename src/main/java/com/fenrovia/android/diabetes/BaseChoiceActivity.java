/*
 * Choice screen that fills an area of the base layout with buttons, each of which starts another
 * screen, fires a PendingIntent or starts an activity for a result. Subclasses create buttons with
 * createButton, attach one of the inner listeners and pass them to add. The listeners that start
 * an Intent add the current key first.
 */
package com.fenrovia.android.diabetes;

import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class BaseChoiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_input);
	}

	public void setImage(int resourceID) {
		ImageView imageView_main = (ImageView) findViewById(R.id.imageView_main);
		if (imageView_main != null) {
			imageView_main.setImageResource(resourceID);
		}
	}

	public void add(Button button) {
		add(button, getLayoutParams());
	}

	private LinearLayout getLayoutBase() {
		return (LinearLayout) findViewById(R.id.linearLayout_input);
	}

	private LayoutParams getLayoutParams() {
		LayoutParams layoutParam = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: each button sits 10 pixels below the previous view and fills the
		// width.
		layoutParam.setMargins(0, 10, 0, 0);
		return layoutParam;
	}

	public void add(Button button, LayoutParams layoutParam) {
		getLayoutBase().addView(button, layoutParam);
	}

	public static Button createButton(Context context, String text,
			OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	/**
	 * Shadows the listener of BaseActivity so that a PendingIntent can be used as well.
	 */
	public class OnBaseClickListener implements OnClickListener {

		private Intent mIntent;
		private PendingIntent mPendingIntent;

		public OnBaseClickListener(Intent intent) {
			mIntent = intent;
		}

		public OnBaseClickListener(PendingIntent intent) {
			mPendingIntent = intent;
		}

		@Override
		public void onClick(View v) {
			// Each constructor sets only one of the two fields; the Intent is tried first, and a
			// listener with neither reports the function as unavailable.
			if (mIntent != null) {
				mIntent.putExtra("key", mKey);
				try {
					startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
					Tools.functionNotAvailable(v.getContext());
				}

			} else if (mPendingIntent != null) {
				try {
					mPendingIntent.send();
				} catch (CanceledException e) {
					e.printStackTrace();
					Tools.functionNotAvailable(v.getContext());
				}
			} else {
				Tools.functionNotAvailable(v.getContext());
			}
		}
	}

	public class OnBaseResultClickListener implements OnClickListener {

		private Intent mIntent;
		private int mRequestCode;

		public OnBaseResultClickListener(Intent intent, int requestCode) {
			mIntent = intent;
			mRequestCode = requestCode;
		}

		@Override
		public void onClick(View v) {
			if (mIntent != null) {
				mIntent.putExtra("key", mKey);
				// The result arrives in this activity's onActivityResult with mRequestCode,
				// letting a subclass tell its buttons apart.
				startActivityForResult(mIntent, mRequestCode);
			}
		}
	}

}
