package com.fenrovia.android.diabetes.communication;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;

/**
 * Zeigt eine Info-Seite (Extra "url") im WebView; ohne Extra die Seite info.html.
 */
public class InfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);

		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = "file:///android_asset/info.html";
		}
		((WebView) findViewById(R.id.webview)).loadUrl(url);
	}

	/**
	 * Public pages: no key is needed (CommunityActivity starts this screen without one).
	 */
	@Override
	protected boolean getLoginState() {
		return true;
	}
}
