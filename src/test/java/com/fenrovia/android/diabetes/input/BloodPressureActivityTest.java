/*
 * Robolectric tests of the blood pressure screen. A new entry from the Input menu must save one
 * diary row with the three values, both spinner positions and the remark. An entry opened from the
 * diary must show its stored values, keep an edit across pause and resume, and update the same row
 * with its date unchanged.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.mdiab.lite.Screens;

/** B2 blood pressure: a new entry from the Input menu, and editing one from the diary. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {

	@Test
	public void newEntryFromTheInputMenu() {
		InputChoiceActivity menu = Screens.start(InputChoiceActivity.class);
		BloodPressureActivity screen = Screens.start(BloodPressureActivity.class, InputTests.open(menu, R.string.bloodpressure));
		// The three fields go to value1, value2 and value. The spinner1 position is saved as info
		// and the spinner2 position as groups.
		InputTests.type(screen, R.id.editText1, "128");
		InputTests.type(screen, R.id.editText2, "84");
		InputTests.type(screen, R.id.editText3, "66");
		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(1);
		((Spinner) screen.findViewById(R.id.spinner2)).setSelection(2);
		InputTests.type(screen, R.id.editText4, "after walk");
		InputTests.click(screen, R.id.b_okay);

		// A finishing screen after okay shows that the save went through.
		assertTrue(screen.isFinishing());
		List<ContentValues> rows = InputTests.rows("diabetes");
		assertEquals(1, rows.size());
		ContentValues row = rows.get(0);
		assertEquals(7, (int) row.getAsInteger("type"));
		assertEquals(128, row.getAsDouble("value1"), 0);
		assertEquals(84, row.getAsDouble("value2"), 0);
		assertEquals(66, row.getAsDouble("value"), 0);
		assertEquals(1, (int) row.getAsInteger("info"));
		assertEquals(2, (int) row.getAsInteger("groups"));
		assertEquals("after walk", row.getAsString("remark"));
	}

	@Test
	public void editFromTheDiary() {
		// The row and the Diabetes object describe the same entry with the same id. Since exactly
		// one row must remain after the save, the save has to update this row and not insert a new
		// one.
		long id = InputTests.insert("diabetes", "type", 7, "value", 70, "value1", 120, "value2", 80, "info", 0,
				"groups", 1, "remark", "", "date", 1000000L);
		Diabetes stored = InputTests.diabetes(id, 7, 0, 70, 1000000L);
		stored.value1 = 120;
		stored.value2 = 80;
		stored.group = 1;
		// The extras match how the diary opens an entry: the table name, the allowed types and the
		// entry itself.
		Intent edit = Screens.intent(BloodPressureActivity.class).putExtra("tablename", "diabetes")
				.putExtra("types", new int[] { 7 }).putExtra("diabetes", stored);
		ActivityController<BloodPressureActivity> controller = Robolectric.buildActivity(BloodPressureActivity.class, edit).setup();
		BloodPressureActivity screen = controller.get();
		assertEquals("120", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		assertEquals("80", ((EditText) screen.findViewById(R.id.editText2)).getText().toString());
		InputTests.type(screen, R.id.editText1, "135");
		controller.pause().resume(); // screen off and on keeps the edit
		InputTests.click(screen, R.id.b_okay);

		List<ContentValues> rows = InputTests.rows("diabetes");
		assertEquals(1, rows.size());
		assertEquals(135, rows.get(0).getAsDouble("value1"), 0);
		// The saved date must still be the stored 1000000 ms, not the time of the edit.
		assertEquals(1000000L, (long) rows.get(0).getAsLong("date"));
	}
}
