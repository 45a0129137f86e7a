/*
 * Robolectric tests of the diabetes entry screen, opened afresh from the Input menu that the
 * Before step starts for each test. Each typed value must become its own diary row with a shared
 * remark and time. Glucose typed in mmol/l must be stored in mg/dl and shown back in mmol/l by the
 * editor. A picked date must survive recreation, the edition limit must refuse an entry, and the
 * assistant button must write template rows only.
 */
package com.fenrovia.android.diabetes.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovia.android.diabetes.InputChoiceActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.mdiab.lite.Screens;

/** B1 diabetes entry (DiabetesActivity) and B4 its "save in assistant" button. */
@RunWith(RobolectricTestRunner.class)
public class DiabetesActivityTest {

	/**
	 * The same factor Tools uses; for example, 5.5 mmol/l is expected as 99.1001 mg/dl.
	 */
	private static final double MGDL_PER_MMOL = 18.0182;

	private InputChoiceActivity menu;

	@Before
	public void openInputMenu() {
		menu = Screens.start(InputChoiceActivity.class);
	}

	private DiabetesActivity diabetesScreen() {
		return Screens.start(DiabetesActivity.class, InputTests.open(menu, R.string.diabetes));
	}

	@Test
	public void oneDiaryRowPerValueTyped() {
		// the user's own insulin and tablet (MedicalActivity stores them with the key)
		InputTests.insert("medical", "name", "NovoRapid", "fk_key", 7, "type", 0);
		InputTests.insert("medical", "name", "Metformin", "fk_key", 1002, "type", 1);
		DiabetesActivity screen = diabetesScreen();
		InputTests.type(screen, R.id.editText_glucose, "5.5");
		InputTests.type(screen, R.id.editText_be, "2");
		((Spinner) screen.findViewById(R.id.spinner_type)).setSelection(1);
		InputTests.type(screen, R.id.editText_ie, "4");
		InputTests.type(screen, R.id.editText_tabletsunit, "1");
		InputTests.type(screen, R.id.editText_remark, "lunch");
		InputTests.click(screen, R.id.b_okay);

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		List<ContentValues> rows = InputTests.rows("diabetes");
		// Four typed values give four rows, in the order glucose, insulin, bread units, tablets.
		assertEquals(4, rows.size());
		// type, info, value: glucose in mg/dl, bread units with the meal slot, insulin and tablet ids
		assertRow(rows.get(0), 0, -1, 5.5 * MGDL_PER_MMOL);
		assertRow(rows.get(1), 1, 7, 4);
		assertRow(rows.get(2), 2, 1, 2);
		assertRow(rows.get(3), 6, 1002, 1);
		for (ContentValues row : rows) {
			assertEquals("lunch", row.getAsString("remark"));
			// Every row must carry the first row's date, so one save writes a single time for the
			// whole entry.
			assertEquals(rows.get(0).getAsLong("date"), row.getAsLong("date"));
		}
	}

	/**
	 * The value is compared with a tolerance of 1e-9 because the mmol/l conversion is a
	 * floating-point product.
	 */
	private static void assertRow(ContentValues row, int type, int info, double value) {
		assertEquals(type, (int) row.getAsInteger("type"));
		assertEquals(info, (int) row.getAsInteger("info"));
		assertEquals(value, row.getAsDouble("value"), 1e-9);
	}

	@Test
	public void glucoseTypedInMmolIsStoredInMgdlAndShownBackInMmol() {
		DiabetesActivity screen = diabetesScreen();
		// The screen shows mmol/l without the test choosing a unit, so mmol/l is the unit in
		// effect here.
		assertEquals("mmol/l", ((TextView) screen.findViewById(R.id.textView_glucoseUnit)).getText().toString());
		InputTests.type(screen, R.id.editText_glucose, "6.2");
		InputTests.click(screen, R.id.b_okay);
		ContentValues row = InputTests.rows("diabetes").get(0);
		// 6.2 × 18.0182 gives 111.71284 mg/dl stored.
		assertEquals(6.2 * MGDL_PER_MMOL, row.getAsDouble("value"), 1e-9);

		// the diary opens the row for editing as DiabetesListActivity does
		Diabetes stored = InputTests.diabetes(row.getAsLong("_id"), 0, -1, row.getAsDouble("value"), row.getAsLong("date"));
		Intent edit = Screens.intent(InputActivity.class).putExtra("tablename", "diabetes")
				.putExtra("types", new int[] { 0 }).putExtra("diabetes", stored);
		InputActivity editor = Screens.start(InputActivity.class, edit);
		double shown = Double.parseDouble(((EditText) editor.findViewById(R.id.editText_value)).getText().toString());
		assertEquals(6.2, shown, 1e-9);
		assertEquals("mmol/l", ((TextView) editor.findViewById(R.id.textView_unit)).getText().toString());
	}

	@Test
	public void chosenDateStaysShownAndSavedAfterRotation() {
		ActivityController<DiabetesActivity> controller =
				Robolectric.buildActivity(DiabetesActivity.class, InputTests.open(menu, R.string.diabetes)).setup();
		// recreate destroys and rebuilds the activity as a rotation does. The shown date label and
		// the saved day of month 3 must both survive it.
		String label = InputTests.pickDate(controller.get(), R.id.dialog_date, 2024, 1, 3);
		controller.recreate();
		DiabetesActivity screen = controller.get();
		assertEquals(label, ((TextView) screen.findViewById(R.id.dialog_date)).getText().toString());
		// A bread-unit value alone is enough for okay to save.
		InputTests.type(screen, R.id.editText_be, "2");
		InputTests.click(screen, R.id.b_okay);

		Calendar saved = Calendar.getInstance();
		saved.setTimeInMillis(InputTests.rows("diabetes").get(0).getAsLong("date"));
		assertEquals(3, saved.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void editionLimitRefusesTheNextEntry() {
		// Sets the limit to 50 and fills the diary with 50 rows at distinct times. The next save
		// must then be refused with the reachDatabaseLimits toast, the screen must stay open and
		// the count must stay 50.
		Tools.savePreferences(RuntimeEnvironment.getApplication(), "database_limits", 50);
		for (int i = 0; i < 50; i++)
			InputTests.insert("diabetes", "type", 2, "info", 0, "value", 1, "date", 1000L * i);
		DiabetesActivity screen = diabetesScreen();
		InputTests.type(screen, R.id.editText_glucose, "5.5");
		InputTests.click(screen, R.id.b_okay);

		assertEquals(screen.getString(R.string.reachDatabaseLimits), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(50, InputTests.rows("diabetes").size());
	}

	@Test
	public void assistantButtonSavesTemplates() {
		DiabetesActivity screen = diabetesScreen();
		InputTests.type(screen, R.id.editText_glucose, "5.5");
		InputTests.type(screen, R.id.editText_be, "3");
		// The assistant button must write two template rows for the two typed values, show the
		// saved toast, keep the screen open and write nothing to the diary.
		InputTests.click(screen, R.id.assistant);

		assertEquals(screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(2, InputTests.rows("assistant").size());
		assertEquals(0, InputTests.rows("diabetes").size());
	}
}
