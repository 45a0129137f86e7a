/*
 * Home screen with four image buttons that lead to the input, output, communication and tools
 * menus. Each resume checks the inherited key. Without one it launches KeyActivity, and start
 * wires the buttons only once a key exists. A canceled or empty key result finishes the activity,
 * so the menus cannot be reached without a key.
 */
package com.fenrovia.android.diabetes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class StartActivity extends BaseStartActivity {
	/**
	 * Button tags 0 to 3 select imageView1 to imageView4 and textView1 to textView4.
	 */
	public static final int BUTTON1 = 0;
	public static final int BUTTON2 = 1;
	public static final int BUTTON3 = 2;
	public static final int BUTTON4 = 3;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.start);
        
        setTitle(getString(R.string.title));
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // Nachfragen, wenn keine Mandantennummer gesetzt wurde
        if (mKey == null) {
            
            final Intent i = new Intent(this, KeyActivity.class);

        	startActivityForResult(i, KeyActivity.KEY_READ);
        }
        else start();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// onActivityResult runs before the following onResume. After a valid key, start is
		// therefore called here and again from onResume; setting the same listeners twice changes
		// nothing further.
		if (requestCode == KeyActivity.KEY_READ) {
			// Cleared first, so a missing extra or a non-OK result leaves no earlier key behind.
			mKey = null;
			
			if (resultCode == RESULT_OK && intent != null) {
				mKey = intent.getStringExtra("key");
			}
			if (mKey == null) {
				finish();
			}
			else start();
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	protected void start() {
		setButton1ClickListener(new OnBaseClickListener(new Intent(this, InputChoiceActivity.class)));
		setButton2ClickListener(new OnBaseClickListener(new Intent(this, OutputChoiceActivity.class)));
		setButton3ClickListener(new OnBaseClickListener(new Intent(this, CommunicationChoiceActivity.class)));
		setButton4ClickListener(new OnBaseClickListener(new Intent(this, ToolsChoiceActivity.class)));
	}

	/*
	 * Setters usw. für die Buttons, damit die Listener gesetzt und Bilder und Beschriftungen 
	 * geändert werden können 
	 */
	
	// setzt den Clicklistener für den ersten Button
	// Hinweis: weitere Möglichkeiten sind Bildänderung, AnzeigeText, Sichtbarkeit usw.)
	// z. B. startActivity.setButton1ClickListener(...)
	public void setButton1ClickListener(View.OnClickListener listener) {
		setButtonClicklistener(BUTTON1, listener);
	}
	
	public void setButton2ClickListener(View.OnClickListener listener) {
		setButtonClicklistener(BUTTON2, listener);
	}
	
	public void setButton3ClickListener(View.OnClickListener listener) {
		setButtonClicklistener(BUTTON3, listener);
	}
	
	public void setButton4ClickListener(View.OnClickListener listener) {
		setButtonClicklistener(BUTTON4, listener);
	}
	
	/**
	 * A tag outside 0 to 3 gives a null view from getImageView, and that tag is skipped without
	 * error.
	 */
	private void setButtonClicklistener(int tag, View.OnClickListener listener) {
		ImageView imageView = getImageView(tag);
		if (imageView != null) {
			imageView.setOnClickListener(listener);
		}
	}
	
	
	/**
	 * Returns null for an unknown tag, and also when the view id is not in the current layout.
	 */
	protected ImageView getImageView(int tag) {
		ImageView view = null;
		switch (tag) {
		case BUTTON1: 
			view = (ImageView) findViewById(R.id.imageView1);
			break;

		case BUTTON2: 
			view = (ImageView) findViewById(R.id.imageView2);
			break;

		case BUTTON3: 
			view = (ImageView) findViewById(R.id.imageView3);
			break;

		case BUTTON4:
			view = (ImageView) findViewById(R.id.imageView4);
			break;

		}
		
		return view;
	}
	
	protected TextView getTextView(int tag) {
		TextView view = null;
		switch (tag) {
		case BUTTON1: 
			view = (TextView) findViewById(R.id.textView1);
			break;

		case BUTTON2: 
			view = (TextView) findViewById(R.id.textView2);
			break;

		case BUTTON3: 
			view = (TextView) findViewById(R.id.textView3);
			break;

		case BUTTON4:
			view = (TextView) findViewById(R.id.textView4);
			break;

		}
		
		return view;
	}	
}
