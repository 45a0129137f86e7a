/*
 * Checks the info, communication and community screens, and the glucose alert. The choice screens
 * are driven with CalculatorTest.tap, which clicks one button and returns the Intent it started.
 * That intent is either checked directly or handed to Screens.start, to open the next screen as
 * the app would. Web pages are checked by the last URL the WebView's shadow loaded. The alert test
 * writes glucose rows through SettingsTest.insert and reads the shadowed SMS manager and started
 * activities, to show that sending depends on the preference, the row type and the value.
 */
package com.fenrovia.android.diabetes.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.fenrovia.android.diabetes.CommunicationChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.ToolsChoiceActivity;
import com.fenrovia.android.diabetes.communication.CommunityActivity;
import com.fenrovia.android.diabetes.communication.InfoActivity;
import com.fenrovia.mdiab.lite.Screens;

/** D7 info pages, D8 alarm clock, D10 communication links, D11 community, D13 glucose alert. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private static String loaded(InfoActivity info) {
		// This is the last URL handed to the page's WebView, read from its Robolectric shadow.
		return shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void infoMenuShowsAboutAndOpensFaqInTheBrowser() {
		ToolsChoiceActivity tools = Screens.start(ToolsChoiceActivity.class);
		// function_alarm 0: the first button asks the device's alarm clock (D8)
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, CalculatorTest.tap(tools, 0).getAction());

		// Button 4 of the tools choice screen opens the info menu. Its intent is used to start
		// that menu.
		ToolsInfoChoiceActivity menu = Screens.start(ToolsInfoChoiceActivity.class, CalculatorTest.tap(tools, 4));
		InfoActivity about = Screens.start(InfoActivity.class, CalculatorTest.tap(menu, 0));
		assertEquals("file:///android_res/raw/about.html", loaded(about));
		// The imprint button is only checked by the url extra of its intent, without starting the
		// page.
		assertEquals("file:///android_res/raw/imprint.html", CalculatorTest.tap(menu, 1).getStringExtra("url"));
		// The FAQ button starts a view intent for a web address instead of the in-app page.
		Intent faq = CalculatorTest.tap(menu, 2);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://www.app-vendor.example/faq-2/", faq.getDataString());
	}

	@Test
	public void communicationLinksAndCommunityPages() {
		CommunicationChoiceActivity menu = Screens.start(CommunicationChoiceActivity.class);
		// Buttons 1 and 2 of the communication menu both start view intents for web addresses.
		Intent app = CalculatorTest.tap(menu, 1);
		assertEquals(Intent.ACTION_VIEW, app.getAction());
		assertEquals("http://www.diary-app.example", app.getDataString());
		assertEquals("http://www.vendor.example", CalculatorTest.tap(menu, 2).getDataString());

		CommunityActivity community = Screens.start(CommunityActivity.class);
		// Item 0 starts InfoActivity, whose page is an asset file.
		community.getListView().performItemClick(null, 0, 0);
		// CommunityActivity passes no key; the info page stays open without one
		InfoActivity info = Screens.start(InfoActivity.class, shadowOf(community).getNextStartedActivity());
		assertFalse(info.isFinishing());
		assertEquals("file:///android_asset/info.html", loaded(info));
		// Item 4 starts nothing, so the next started activity is null.
		community.getListView().performItemClick(null, 4, 0);
		assertNull(shadowOf(community).getNextStartedActivity());
	}

	@Test
	public void outOfRangeGlucoseSendsTheSmsOnlyWhenThePreferenceIsOn() {
		Application ctx = RuntimeEnvironment.getApplication();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The number and the switches are stored as strings in the default shared preferences.
		prefs.edit().putString("SMS_number", "0170123").commit();

		// A glucose value of 200 is written while the SMS switch is still off, so nothing is sent.
		SettingsTest.insert(ctx, "test", 0, 200, System.currentTimeMillis());
		assertNull(sms.getLastSentTextMessageParams());

		prefs.edit().putString("notifications_sms", "true").commit();
		// With the switch on, a glucose value of 100 is in range, and the type 4 row is not
		// glucose even at 200, so still no SMS goes out.
		SettingsTest.insert(ctx, "test", 0, 100, System.currentTimeMillis());
		SettingsTest.insert(ctx, "test", 4, 200, System.currentTimeMillis());
		assertNull(sms.getLastSentTextMessageParams());
		// A glucose value of 60 is out of range. The SMS goes to the stored number, with the limit
		// message as its text.
		SettingsTest.insert(ctx, "test", 0, 60, System.currentTimeMillis());
		assertEquals("0170123", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(ctx.getString(R.string.message_glucose_limit_exceeded), sms.getLastSentTextMessageParams().getText());

		// the e-mail goes the same way when its preference is on
		prefs.edit().putString("notifications_email", "true").putString("Email_address", "doc@example.com").commit();
		// The 250 row makes the e-mail go out as a SENDTO intent started from the application
		// context, so it is read from the application's shadow.
		SettingsTest.insert(ctx, "test", 0, 250, System.currentTimeMillis());
		Intent mail = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:doc@example.com", mail.getDataString());
	}
}
