/*
 * Robolectric tests of the start path. MainActivity finishes and hands over to StartActivity with
 * key "test", and it stores edition preferences. Each start button opens its menu. Buttons for
 * functions missing from the lite edition show a notice dialog instead of starting a screen. The
 * "powered" text opens the browser. Every test calls startApp first, so the preferences
 * MainActivity writes are in place before any menu is checked.
 */
package com.fenrovia.android.diabetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovia.android.diabetes.tools.ToolsDrugsChoiceActivity;
import com.fenrovia.mdiab.lite.MainActivity;
import com.fenrovia.mdiab.lite.Screens;

/** A1 start, A4 edition notices, A5 "powered by" footer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Runs MainActivity through its full lifecycle. It must finish itself at once and leave one
	 * started intent, which names StartActivity and carries key "test". That intent then starts
	 * the start screen returned to the test.
	 */
	private StartActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("test", next.getStringExtra("key"));
		return Screens.start(StartActivity.class, next);
	}

	@Test
	public void mainStoresEditionAndStartButtonsOpenTheMenus() {
		StartActivity start = startApp();
		// The defaults -1 and 0 differ from the expected values, so these asserts only pass if
		// MainActivity really wrote 50, 3 and 2.
		assertEquals(50, Tools.loadPreferences(start, "database_limits", -1));
		assertEquals(3, Tools.loadPreferences(start, "function_image", 0));
		assertEquals(2, Tools.loadPreferences(start, "function_drugplan", 0));

		// The four start buttons pair by index with the four menu activities. Each click must
		// start that menu and pass the key on, and the started menu must inflate the
		// linearLayout_input button layout.
		int[] buttons = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
		Class<?>[] menus = { InputChoiceActivity.class, OutputChoiceActivity.class,
				CommunicationChoiceActivity.class, ToolsChoiceActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			start.findViewById(buttons[i]).performClick();
			Intent menu = shadowOf(start).getNextStartedActivity();
			assertEquals(menus[i].getName(), menu.getComponent().getClassName());
			assertEquals("test", menu.getStringExtra("key"));
			// asSubclass turns the Class<?> into a Class of Activity for Screens.start; it would
			// throw ClassCastException for a listed class that is not an Activity.
			assertTrue(Screens.start(menus[i].asSubclass(Activity.class), menu).findViewById(R.id.linearLayout_input) != null);
		}
	}

	@Test
	public void editionNoticesOfTheLiteEdition() {
		startApp();
		// Photo input, photo output and alarm must name the full edition in their notice; the
		// mailbox and the drug plan must name the pro edition.
		assertNotice(InputChoiceActivity.class, R.string.input_photo, R.string.functionAvailableFull);
		assertNotice(OutputChoiceActivity.class, R.string.output_photo, R.string.functionAvailableFull);
		assertNotice(ToolsChoiceActivity.class, R.string.alarm, R.string.functionAvailableFull);
		assertNotice(CommunicationChoiceActivity.class, R.string.mailbox, R.string.functionAvailablePro);
		assertNotice(ToolsDrugsChoiceActivity.class, R.string.drugplan, R.string.functionAvailablePro);
	}

	/**
	 * Finds the menu button whose text equals the label string, clicks it, and compares the latest
	 * alert dialog's message with the notice. Every child is cast to Button, and with duplicate
	 * labels the last match is clicked. If no text matches, button stays null and the click
	 * throws, which fails the test.
	 */
	private void assertNotice(Class<? extends Activity> menu, int label, int notice) {
		Activity activity = Screens.start(menu);
		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.linearLayout_input);
		Button button = null;
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (activity.getString(label).equals(((Button) child).getText().toString())) button = (Button) child;
		}
		button.performClick();
		TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(activity.getString(notice), message.getText().toString());
		// A null next intent proves the click only showed the notice and opened no screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void poweredByOpensTheBrowser() {
		StartActivity start = startApp();
		Activity menu = Screens.start(ToolsChoiceActivity.class);
		// The same check runs on the start screen and on a tools menu. Each screen's powered text
		// must start ACTION_VIEW with the powered_url string as its data.
		for (Activity screen : new Activity[] { start, menu }) {
			screen.findViewById(R.id.textView_powered).performClick();
			Intent browser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(screen.getString(R.string.powered_url), browser.getDataString());
		}
	}
}
