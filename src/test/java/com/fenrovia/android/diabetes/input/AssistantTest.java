/*
 * Robolectric tests of the assistant screens, which keep template rows in the assistant table and
 * copy checked ones into the diabetes diary table. Templates are inserted directly at about 07:30.
 * The tests check rows, type values, step to the previous day and press okay, then read the diary
 * rows back for type, mg/dl value, date and blood pressure fields. Other tests cover deleting
 * checked rows from the options menu and one row by long press. They also cover editing a template
 * without touching a diary row with the same id, and keeping checks and focused values through
 * view recycling and focus.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.mdiab.lite.Screens;

/** B5 assistant (Assistant1ListActivity) and B9 AssistantListActivity: templates into the diary. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {

	/**
	 * The same mg/dl per mmol/l factor as in Tools; for example, 6.5 mmol/l is expected as
	 * 117.1183 mg/dl.
	 */
	private static final double MGDL_PER_MMOL = 18.0182;

	/** A template time of day: 07:30 today. */
	private static long at0730() {
		// Only hour and minute are set, so seconds and milliseconds keep the current time, and two
		// calls can differ by a few milliseconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 30);
		return c.getTimeInMillis();
	}

	/** Yesterday at 07:30, seconds cleared: where a template lands after one "previous day". */
	private static long yesterday0730() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at0730());
		// DAY_OF_YEAR -1 moves back one calendar day across month and year starts, for example
		// from 1 March to the last day of February. The expected date has zero seconds and
		// milliseconds, so saving must keep the template's time only to the minute.
		c.add(Calendar.DAY_OF_YEAR, -1);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Opens the assistant as a user does: it starts the input menu, then starts
	 * Assistant1ListActivity with the intent InputTests.open gives for the assistant entry.
	 */
	private static Assistant1ListActivity assistant() {
		InputChoiceActivity menu = Screens.start(InputChoiceActivity.class);
		return Screens.start(Assistant1ListActivity.class, InputTests.open(menu, R.string.assistant));
	}

	/**
	 * Sets the check box of the row at this list position.
	 */
	private static void check(ListView list, int row) {
		((CheckBox) InputTests.row(list, row).findViewById(R.id.check1)).setChecked(true);
	}

	@Test
	public void checkedTemplateWithValueLandsOnTheShownDay() {
		// Two templates: type 0 with value 0, and type 2 with value 3. Only row 0 is checked and
		// given 6.5, so exactly one diary row of type 0 is expected, stored as 6.5 × 18.0182.
		InputTests.insert("assistant", "type", 0, "info", -1, "value", 0, "date", at0730());
		InputTests.insert("assistant", "type", 2, "info", 0, "value", 3, "date", at0730());
		Assistant1ListActivity screen = assistant();
		// After button_prev the screen shows the previous day, so the saved row must carry
		// yesterday's date at the template's time.
		InputTests.click(screen, R.id.button_prev);
		ListView list = screen.getListView();
		check(list, 0);
		((EditText) InputTests.row(list, 0).findViewById(R.id.grid_item_value)).setText("6.5");
		InputTests.click(screen, R.id.b_okay);

		assertEquals(screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		List<ContentValues> rows = InputTests.rows("diabetes");
		assertEquals(1, rows.size());
		assertEquals(0, (int) rows.get(0).getAsInteger("type"));
		assertEquals(6.5 * MGDL_PER_MMOL, rows.get(0).getAsDouble("value"), 1e-9);
		assertEquals(yesterday0730(), (long) rows.get(0).getAsLong("date"));
	}

	@Test
	public void clearedValueDropsTheCheckedRow() {
		InputTests.insert("assistant", "type", 2, "info", 0, "value", 3, "date", at0730());
		Assistant1ListActivity screen = assistant();
		InputTests.click(screen, R.id.button_prev);
		ListView list = screen.getListView();
		check(list, 0);
		EditText value = (EditText) InputTests.row(list, 0).findViewById(R.id.grid_item_value);
		// Typing a value and then clearing it leaves the checked row without a value. Okay must
		// then save nothing, neither the template's 3 nor the earlier 6.
		value.setText("6");
		value.setText("");
		InputTests.click(screen, R.id.b_okay);

		assertEquals(0, InputTests.rows("diabetes").size());
	}

	@Test
	public void bloodPressureTemplateKeepsSystolicDiastolicAndRemark() {
		InputChoiceActivity menu = Screens.start(InputChoiceActivity.class);
		BloodPressureActivity bp = Screens.start(BloodPressureActivity.class, InputTests.open(menu, R.string.bloodpressure));
		InputTests.type(bp, R.id.editText1, "125");
		InputTests.type(bp, R.id.editText2, "82");
		InputTests.type(bp, R.id.editText3, "64");
		InputTests.type(bp, R.id.editText4, "morning");
		// The assistant button stores the entered blood pressure as a template, not as a diary
		// row, so exactly one template row must exist.
		InputTests.click(bp, R.id.assistant);
		assertEquals(1, InputTests.rows("assistant").size());

		Assistant1ListActivity screen = assistant();
		InputTests.click(screen, R.id.button_prev); // yesterday: the template is not yet recorded there
		check(screen.getListView(), 0);
		InputTests.click(screen, R.id.b_okay);

		ContentValues row = InputTests.rows("diabetes").get(0);
		// The copied diary row must keep type 7 and the same columns as the template: the first
		// field in value1, the second in value2, the third in value, and the remark.
		assertEquals(7, (int) row.getAsInteger("type"));
		assertEquals(125, row.getAsDouble("value1"), 0);
		assertEquals(82, row.getAsDouble("value2"), 0);
		assertEquals(64, row.getAsDouble("value"), 0);
		assertEquals("morning", row.getAsString("remark"));
	}

	@Test
	public void bloodPressureTemplateEditedFromTheListStaysATemplate() {
		// Editing must go by table as well as by id. After saving 130, the template has the new
		// value1, while the diary row with the equal id keeps 140.
		long id = InputTests.insert("assistant", "type", 7, "info", 0, "value", 64, "value1", 125, "value2", 82,
				"remark", "", "date", at0730());
		// a diary row with the same _id
		InputTests.insert("diabetes", "type", 7, "info", 0, "value", 70, "value1", 140, "value2", 90, "remark", "",
				"date", at0730());
		Assistant1ListActivity screen = assistant();
		ListView list = screen.getListView();
		// Clicks row 0 with the template id as the row id, as the list reports a tap; the intent
		// started by the screen then opens BloodPressureActivity.
		list.performItemClick(InputTests.row(list, 0), 0, id);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		BloodPressureActivity bp = Screens.start(BloodPressureActivity.class, edit);
		InputTests.type(bp, R.id.editText1, "130");
		InputTests.click(bp, R.id.b_okay);

		assertEquals(130, InputTests.rows("assistant").get(0).getAsDouble("value1"), 0);
		assertEquals(140, InputTests.rows("diabetes").get(0).getAsDouble("value1"), 0);
	}

	@Test
	public void deleteCheckedFromTheMenuAndThePressedRowByLongPress() {
		// Four templates of types 2 to 5 at about the same time.
		for (int type = 2; type <= 5; type++)
			InputTests.insert("assistant", "type", type, "info", -1, "value", 1, "date", at0730());
		Assistant1ListActivity screen = assistant();
		ListView list = screen.getListView();
		check(list, 0);
		check(list, 1);
		// Menu item 3 deletes the checked rows 0 and 1, so two templates remain, with type 4 now
		// in row 0 and type 5 in row 1.
		shadowOf(screen).clickMenuItem(3);
		assertEquals(2, InputTests.rows("assistant").size());

		// long-press "Delete" on the row of type 5 (now row 1) while row 0 is checked
		check(list, 0);
		final AdapterView.AdapterContextMenuInfo pressed =
				new AdapterView.AdapterContextMenuInfo(InputTests.row(list, 1), 1, list.getItemIdAtPosition(1));
		// The item returns the info of a long press on row 1, as a real context menu item carries
		// it.
		RoboMenuItem item = new RoboMenuItem(3) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		};
		// FEATURE_CONTEXT_MENU sends the item to the context menu handler. The check on row 0 must
		// be ignored there: only the pressed type 5 row goes, which leaves type 4.
		screen.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
		List<ContentValues> left = InputTests.rows("assistant");
		assertEquals(1, left.size());
		assertEquals(4, (int) left.get(0).getAsInteger("type"));
	}

	@Test
	public void assistantListDeletesTheCheckedAndSavesOnTheShownDay() {
		InputTests.insert("assistant", "type", 7, "info", 0, "value", 64, "value1", 125, "value2", 82,
				"remark", "evening", "date", at0730());
		for (int type = 2; type <= 4; type++)
			InputTests.insert("assistant", "type", type, "info", -1, "value", 1, "date", at0730() + type);
		AssistantListActivity screen = Screens.start(AssistantListActivity.class);
		ListView list = screen.getListView();
		// rows by time: blood pressure, then types 2, 3, 4
		check(list, 1);
		check(list, 3);
		// Deletes rows 1 and 3 (types 2 and 4), which leaves the blood pressure template and type
		// 3.
		shadowOf(screen).clickMenuItem(3);
		assertEquals(2, InputTests.rows("assistant").size());

		check(list, 0);
		// With only row 0 checked, okay after stepping back a day must copy the blood pressure
		// template, with its values and remark, to yesterday and finish the screen.
		InputTests.click(screen, R.id.button_prev);
		InputTests.click(screen, R.id.b_okay);
		assertTrue(screen.isFinishing());
		List<ContentValues> rows = InputTests.rows("diabetes");
		assertEquals(1, rows.size());
		assertEquals(yesterday0730(), (long) rows.get(0).getAsLong("date"));
		assertEquals(125, rows.get(0).getAsDouble("value1"), 0);
		assertEquals(82, rows.get(0).getAsDouble("value2"), 0);
		assertEquals("evening", rows.get(0).getAsString("remark"));
	}

	@Test
	public void assistantListKeepsTheCheckOfARecycledRow() {
		InputTests.insert("assistant", "type", 2, "info", -1, "value", 1, "date", at0730());
		InputTests.insert("assistant", "type", 3, "info", -1, "value", 1, "date", at0730() + 1);
		AssistantListActivity screen = Screens.start(AssistantListActivity.class);
		ListView list = screen.getListView();
		check(list, 0);
		// Asking the adapter for row 1 with row 0's view is what scrolling does when it recycles a
		// view. The check must stay with row 0's data, so the saved row is type 2, not type 3.
		list.getAdapter().getView(1, InputTests.row(list, 0), list); // scrolling reuses row 0's view for row 1
		InputTests.click(screen, R.id.b_okay);

		List<ContentValues> rows = InputTests.rows("diabetes");
		assertEquals(1, rows.size());
		assertEquals(2, (int) rows.get(0).getAsInteger("type"));
	}

	@Test
	public void assistantListSavesTheValueStillInFocus() {
		InputTests.insert("assistant", "type", 2, "info", -1, "value", 1, "date", at0730());
		AssistantListActivity screen = Screens.start(AssistantListActivity.class);
		View row = InputTests.row(screen.getListView(), 0);
		((CheckBox) row.findViewById(R.id.check1)).setChecked(true);
		EditText value = (EditText) row.findViewById(0); // the field carries its row position as id
		// The field still has focus when okay is pressed, so the typed 4 must be saved in place of
		// the template's 1.
		value.requestFocus();
		value.setText("4");
		InputTests.click(screen, R.id.b_okay);

		assertEquals(4, InputTests.rows("diabetes").get(0).getAsDouble("value"), 0);
	}
}
