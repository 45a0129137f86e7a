/*
 * Robolectric tests that drive InputActivity, opened either from InputChoiceActivity's menu
 * through InputTests.open or from an edit Intent built as the diary list builds one. Each test
 * types into fields, clicks OK or the assistant button, and then reads the "test" database back
 * through InputTests.rows to check the stored diary rows or assistant templates. Lifecycle steps
 * such as pause, resume and recreate run between typing and saving, so the screen must carry its
 * entries across them.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovia.android.diabetes.BmiTools;
import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.mdiab.lite.Screens;

/** B3 weight, height and sport (InputActivity), editing diary entries, and its "save in assistant". */
@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

	@Test
	public void weightInPoundsIsStoredInKilograms() {
		// Stored before the menu starts, so the new screen picks up pounds both for its unit label
		// and for converting the typed value.
		Tools.savePreferences(RuntimeEnvironment.getApplication(), "unit_weight_", BmiTools.WEIGHT_POUNDS);
		InputChoiceActivity menu = Screens.start(InputChoiceActivity.class);
		InputActivity screen = Screens.start(InputActivity.class, InputTests.open(menu, R.string.weight));
		assertEquals(screen.getString(R.string.weight_pounds), ((TextView) screen.findViewById(R.id.textView_unit)).getText().toString());
		InputTests.type(screen, R.id.editText_value, "154");
		InputTests.click(screen, R.id.b_okay);

		assertTrue(screen.isFinishing());
		ContentValues row = InputTests.rows("diabetes").get(0);
		// Opening the weight button must give type 4; the diary filter test in DiaryListTest also
		// maps type 4 to the weight icon.
		assertEquals(4, (int) row.getAsInteger("type"));
		// 154 lb × 0.453592 = 69.853168 kg. The 1e-9 tolerance works only because InputTests.rows
		// reads REAL columns with getDouble rather than getString.
		assertEquals(154 * 0.453592, row.getAsDouble("value"), 1e-9);
	}

	@Test
	public void typedEntryAndChosenDateSurviveScreenOffAndRotation() {
		InputChoiceActivity menu = Screens.start(InputChoiceActivity.class);
		ActivityController<InputActivity> controller =
				Robolectric.buildActivity(InputActivity.class, InputTests.open(menu, R.string.weight)).setup();
		InputTests.type(controller.get(), R.id.editText_value, "80");
		InputTests.type(controller.get(), R.id.dialog_remark, "after run");
		// The typed value must survive onPause and onResume and must not be reset from the Intent.
		controller.pause().resume(); // screen off and on
		assertEquals("80", ((TextView) controller.get().findViewById(R.id.editText_value)).getText().toString());
		// Month 1 is February because the month is 0-based. The returned label is whatever the
		// date button shows after the pick.
		String label = InputTests.pickDate(controller.get(), R.id.dialog_date, 2024, 1, 3);
		// recreate destroys the activity and builds a new one, so the chosen date has to come back
		// from saved state; controller.get() then returns the new instance.
		controller.recreate(); // rotation
		InputActivity screen = controller.get();
		assertEquals(label, ((TextView) screen.findViewById(R.id.dialog_date)).getText().toString());
		InputTests.click(screen, R.id.b_okay);

		ContentValues row = InputTests.rows("diabetes").get(0);
		assertEquals(80, row.getAsDouble("value"), 0);
		assertEquals("after run", row.getAsString("remark"));
	}

	/** Insulins sorted by name: A (id 2), B (id 3), C (id 1); the entry holds B's id. */
	@Test
	public void editedInsulinKeepsItsMedicationOverResumes() {
		// Names sort A, B, C while fk_key runs 2, 3, 1. B is at spinner position 1 but has key 3,
		// so choosing by position and choosing by key give different medications.
		InputTests.insert("medical", "name", "A", "fk_key", 2, "type", 0);
		InputTests.insert("medical", "name", "B", "fk_key", 3, "type", 0);
		InputTests.insert("medical", "name", "C", "fk_key", 1, "type", 0);
		long id = InputTests.insert("diabetes", "type", 1, "info", 3, "value", 4, "date", 1000000L);
		// The Diabetes extra mirrors the inserted row: type 1, info 3 (B's key), value 4.
		Diabetes stored = InputTests.diabetes(id, 1, 3, 4, 1000000L);
		ActivityController<InputActivity> controller = Robolectric.buildActivity(InputActivity.class, editIntent(stored)).setup();
		controller.pause().resume(); // screen off and on
		InputActivity screen = controller.get();
		// After resume the spinner must still show B, found by matching key 3 and not by position
		// 3.
		assertEquals("B", ((Spinner) screen.findViewById(R.id.spinner_info)).getSelectedItem());
		InputTests.click(screen, R.id.b_okay);

		assertEquals(3, (int) InputTests.rows("diabetes").get(0).getAsInteger("info"));
	}

	@Test
	public void saveInAssistantFromAnEditedDiaryEntryAddsATemplate() {
		// A weight entry of 80; info 0 is only a filler for the column.
		long id = InputTests.insert("diabetes", "type", 4, "info", 0, "value", 80, "date", 1000000L);
		Diabetes stored = InputTests.diabetes(id, 4, 0, 80, 1000000L);
		InputActivity screen = Screens.start(InputActivity.class, editIntent(stored));
		InputTests.type(screen, R.id.editText_value, "81");
		// The assistant button stores the current field values as a template, and the edited entry
		// stays open.
		InputTests.click(screen, R.id.assistant);

		assertEquals(screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		List<ContentValues> templates = InputTests.rows("assistant");
		assertEquals(1, templates.size());
		assertEquals(81, templates.get(0).getAsDouble("value"), 0);
		// The diary row still holds 80, so saving in the assistant does not write the edit back to
		// the entry.
		assertEquals(80, InputTests.rows("diabetes").get(0).getAsDouble("value"), 0);
	}

	/** As DiabetesListActivity opens a diary row. */
	private static Intent editIntent(Diabetes stored) {
		// types carries a single-element array holding the entry's own type, and the Diabetes
		// object goes in as the "diabetes" extra.
		return Screens.intent(InputActivity.class).putExtra("tablename", "diabetes")
				.putExtra("types", new int[] { stored.type }).putExtra("diabetes", stored);
	}
}
