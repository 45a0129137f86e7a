/*
 * Tests the diary, day and diab list activities over rows seeded with Rows.diary at offsets from
 * one fixed time. The rows are built with getView and clicked or long-pressed without a real
 * layout. longPressDelete sends a context-menu Delete carrying the menu info the platform would
 * attach, and MessageTest reuses it together with row. The assertions rely on newest-first
 * ordering and on unit and type preferences saved before a screen starts.
 */
package com.fenrovia.android.diabetes.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.OutputChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.input.InputActivity;
import com.fenrovia.mdiab.lite.Screens;

/** C1 diary, C7 day list, C8 diab list. */
@RunWith(RobolectricTestRunner.class)
public class DiaryListTest {

	/**
	 * Fixed once per test instance, so the hour and day offsets stay consistent within a test.
	 */
	private final long now = System.currentTimeMillis();

	@Test
	public void diaryShowsEntriesInChosenUnitOpensEditorAndInsert() throws Exception {
		// Glucose unit 1 makes the stored 180.182 show as "10.0 mmol/l".
		Tools.savePreferences(RuntimeEnvironment.getApplication(), "unit_glucose_", 1);
		Rows.diary(0, 180.182, now - Rows.HOUR);
		// The two extra values print before the main value, as "130/85/72".
		Rows.diary(7, 72, now - 2 * Rows.HOUR, 130, 85);
		OutputChoiceActivity menu = Screens.start(OutputChoiceActivity.class);
		((ViewGroup) menu.findViewById(R.id.linearLayout_input)).getChildAt(0).performClick();
		DiabetesListActivity a = Screens.start(DiabetesListActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals(2, a.getListAdapter().getCount());
		View row = row(a, 0);
		// Row 0 is the entry from one hour ago, so the list is ordered newest first.
		assertEquals("10.0 mmol/l", text(row, R.id.grid_item_value));
		assertEquals("130/85/72", text(row(a, 1), R.id.grid_item_value));

		a.getListView().performItemClick(row, 0, a.getListAdapter().getItemId(0));
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(InputActivity.class.getName(), edit.getComponent().getClassName());
		// The editor receives the clicked entry's type, 0, in the types array.
		assertEquals(0, edit.getIntArrayExtra("types")[0]);

		// Options item 1 opens the input menu for a new entry.
		shadowOf(a).clickMenuItem(1);
		assertEquals(InputChoiceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filterKeepsOnlyCheckedTypes() {
		Rows.diary(0, 100, now - Rows.HOUR);
		Rows.diary(4, 70, now - 2 * Rows.HOUR);
		Rows.diary(2, 3, now - 3 * Rows.HOUR);
		DiabetesListActivity a = Screens.start(DiabetesListActivity.class);
		assertEquals(3, a.getListAdapter().getCount());
		// Robolectric's showDialog calls onCreateDialog(int) only; the platform calls (int, Bundle).
		AlertDialog dialog = (AlertDialog) a.onCreateDialog(3, null);
		dialog.show();
		// Clicking position 4 and then confirming leaves only the weight entry out of the three.
		dialog.getListView().performItemClick(null, 4, 4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the filter work posted by the dialog button before the adapter is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, a.getListAdapter().getCount());
		// The row's icon resource tells which type survived.
		assertEquals(R.drawable.diary_weight, type(a, 0));
	}

	@Test
	public void longPressDeleteRemovesOnlyThePressedEntry() {
		Rows.diary(0, 100, now - Rows.HOUR);
		// Newest first, the middle entry is at position 1.
		long pressed = Rows.diary(0, 120, now - 2 * Rows.HOUR);
		Rows.diary(0, 140, now - 3 * Rows.HOUR);
		DiabetesListActivity a = Screens.start(DiabetesListActivity.class);
		// Context item 3 is the Delete item.
		longPressDelete(a, 1, 3);
		ListAdapter list = a.getListAdapter();
		assertEquals(2, list.getCount());
		// Checks by id that the pressed entry is the one removed, not just that the count dropped.
		for (int i = 0; i < 2; i++)
			if (list.getItemId(i) == pressed) throw new AssertionError("pressed entry still listed");
	}

	@Test
	public void dayListShowsOneDayAndPreviousDay() throws Exception {
		Rows.diary(0, 110, now);
		Rows.diary(4, 80, now - Rows.DAY);
		DayListActivity a = Screens.start(DayListActivity.class);
		// Only today's entry appears at first; the weight entry one day back does not.
		assertEquals(1, a.getListAdapter().getCount());
		assertTrue(text(row(a, 0), R.id.grid_item_value).startsWith("110.0"));
		((Button) a.findViewById(R.id.button_prev)).performClick();
		assertEquals(1, a.getListAdapter().getCount());
		// The previous-day button shows yesterday's weight entry.
		assertEquals("Weight", text(row(a, 0), R.id.grid_item_title));
		a.getListView().performItemClick(row(a, 0), 0, a.getListAdapter().getItemId(0));
		assertEquals(InputActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void diabListListsDiaryTypesAndOpensEditor() throws Exception {
		Rows.diary(0, 95, now - Rows.HOUR);
		// Type 8 is not listed in the diab list, so only the glucose row counts.
		Rows.diary(8, 3, now - 2 * Rows.HOUR); // a seek-bar rating
		DiabListActivity a = Screens.start(DiabListActivity.class);
		assertEquals(1, a.getListAdapter().getCount());
		a.getListView().performItemClick(row(a, 0), 0, a.getListAdapter().getItemId(0));
		assertEquals(InputActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The same context Delete with id 3 also works in the diab list.
		longPressDelete(a, 0, 3);
		assertEquals(0, a.getListAdapter().getCount());
	}

	/** The context menu's Delete on row position, dispatched as the platform does. */
	static void longPressDelete(ListActivity a, final int position, int itemId) {
		// Built the way the platform describes a long-pressed list item: the row view, its
		// position and its adapter id.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(a, position), position,
				a.getListAdapter().getItemId(position));
		// FEATURE_CONTEXT_MENU routes the item to the activity's context-item handling.
		// getMenuInfo is overridden so the activity can read the pressed position and id from the
		// item.
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	static View row(ListActivity a, int position) {
		// A null convertView makes the adapter build a fresh row for each call, independent of the
		// ListView's children.
		return a.getListAdapter().getView(position, null, a.getListView());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int type(ListActivity a, int position) {
		// getCreatedFromResId returns the drawable resource the row's image was loaded from.
		return shadowOf(((android.widget.ImageView) row(a, position).findViewById(R.id.grid_item_image)).getDrawable())
				.getCreatedFromResId();
	}
}
