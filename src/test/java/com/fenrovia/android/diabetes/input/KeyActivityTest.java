/*
 * Tests that start StartActivity with no key stored, check that it asks KeyActivity for one, and
 * drive the key screen. answer then hands the key screen's result code and Intent back to
 * StartActivity. keyScreen has to run first in every test because it sets the start field that
 * answer and the later assertions read. The scan tests catch the zxing SCAN request and feed a
 * SCAN_RESULT extra back.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.KeyActivity;
import com.fenrovia.android.diabetes.MenuDefaults;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.StartActivity;
import com.fenrovia.mdiab.lite.Screens;

/** A2 key entry and A3 key scan: KeyActivity, opened by StartActivity when it has no key. */
@RunWith(RobolectricTestRunner.class)
public class KeyActivityTest {

	/**
	 * Set by keyScreen and read by answer, so it always refers to the StartActivity of the current
	 * test.
	 */
	private StartActivity start;

	/** StartActivity without a key asks KeyActivity for one; returns the key screen. */
	private KeyActivity keyScreen() {
		start = Screens.start(StartActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
		// The first Intent StartActivity fires must target KeyActivity, which shows it found no
		// key.
		Intent ask = shadowOf(start).getNextStartedActivity();
		assertEquals(KeyActivity.class.getName(), ask.getComponent().getClassName());
		return Screens.start(KeyActivity.class, ask);
	}

	private void answer(KeyActivity key) {
		ShadowActivity shadow = shadowOf(key);
		// Feeds KeyActivity's result into StartActivity's onActivityResult as though the key
		// screen had returned. The new Intent only identifies the request.
		shadowOf(start).receiveResult(new Intent(start, KeyActivity.class), shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void typedKeyStartsTheApp() {
		KeyActivity key = keyScreen();
		InputTests.type(key, R.id.editText_login, "4711");
		InputTests.click(key, R.id.b_okay);
		assertTrue(key.isFinishing());
		answer(key);

		// After a typed key the start screen stays open instead of closing with the key screen.
		assertFalse(start.isFinishing());
		start.findViewById(R.id.imageView1).performClick();
		Intent input = shadowOf(start).getNextStartedActivity();
		assertEquals(InputChoiceActivity.class.getName(), input.getComponent().getClassName());
		// The key reaches the input menu as the "key" extra of the Intent the image opens.
		assertEquals("4711", input.getStringExtra("key"));
	}

	@Test
	public void emptyKeyIsRefusedAndCancelClosesTheApp() {
		KeyActivity key = keyScreen();
		InputTests.click(key, R.id.b_okay);
		// With the field left empty, OK must not close the screen.
		assertFalse(key.isFinishing());

		InputTests.click(key, R.id.b_cancel);
		assertTrue(key.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(key).getResultCode());
		answer(key);
		// A canceled key screen makes StartActivity close as well.
		assertTrue(start.isFinishing());
	}

	@Test
	public void scanFillsTheKeyField() {
		KeyActivity key = keyScreen();
		EditText field = key.findViewById(R.id.editText_login);
		// The scanner app answers the Scan button ...
		InputTests.click(key, R.id.button_scan);
		ShadowActivity.IntentForResult scan = shadowOf(key).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// Only the SCAN_RESULT extra is read, and the key screen stays open afterwards.
		shadowOf(key).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KEY-123"));
		assertEquals("KEY-123", field.getText().toString());
		assertFalse(key.isFinishing());

		// ... and the menu item
		shadowOf(key).clickMenuItem(MenuDefaults.SCAN_ID);
		scan = shadowOf(key).getNextStartedActivityForResult();
		shadowOf(key).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KEY-456"));
		assertEquals("KEY-456", field.getText().toString());
	}
}
