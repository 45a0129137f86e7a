/*
 * Checks the own-drug lists through their effect on the diary input screen. The path runs Tools,
 * then Drugs, then the insulin list, where ticking a row's checkbox must make that row's name the
 * only entry in DiabetesActivity's insulin spinner, and unticking it must hide the spinner row
 * again. The menu re-import must keep the list size and the tick. The tablet list is a separate
 * MedicalActivity and changes DiabData.infoValues, but not the insulin spinner.
 */
package com.fenrovia.android.diabetes.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.input.DiabetesActivity;
import com.fenrovia.android.diabetes.ToolsChoiceActivity;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.mdiab.lite.Screens;

/** D3 own insulins and tablets, checked through the insulin spinner DiabetesActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class MedicalTest {

	private static CheckBox row(ListView list, int i) {
		// Each call builds a fresh row view, so the checkbox shows what the adapter binds from the
		// stored data.
		return (CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox1);
	}

	/** The insulins DiabetesActivity offers; its row is hidden when there are none. */
	private static String[] insulinSpinner(MedicalActivity a) {
		// A new DiabetesActivity is started on each call, so its spinner is rebuilt from the data
		// as it stands.
		DiabetesActivity input = Screens.start(DiabetesActivity.class);
		// When the insulin row is GONE, the result is an empty array, so having no insulins
		// compares as length 0.
		if (input.findViewById(R.id.tableRow_insulin).getVisibility() == View.GONE) return new String[0];
		Spinner spinner = (Spinner) input.findViewById(R.id.spinner_insulin);
		String[] names = new String[spinner.getCount()];
		for (int i = 0; i < names.length; i++) names[i] = spinner.getItemAtPosition(i).toString();
		return names;
	}

	@Test
	public void checkedInsulinAppearsInTheInputSpinnerAndUncheckedLeaves() {
		// Tools -> Drugs -> Insulin (button 0 is the alarm clock with function_alarm 0)
		ToolsDrugsChoiceActivity drugs = Screens.start(ToolsDrugsChoiceActivity.class,
				CalculatorTest.tap(Screens.start(ToolsChoiceActivity.class), 2));
		// Button 1 of the drugs screen opens the insulin list, which starts with 8 rows and none
		// ticked.
		MedicalActivity a = Screens.start(MedicalActivity.class, CalculatorTest.tap(drugs, 1));
		ListView list = a.getListView();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(0, insulinSpinner(a).length);

		// The name is taken from row 0 before ticking. It must be the single spinner entry
		// afterwards.
		String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText()
				.toString();
		row(list, 0).performClick();
		assertArrayEquals(new String[] { name }, insulinSpinner(a));
		assertTrue(row(list, 0).isChecked());

		// the menu re-imports the catalogue; the user's choice stays
		shadowOf(a).clickMenuItem(11);
		// Re-importing must not add rows, and the tick on row 0 must survive.
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(row(list, 0).isChecked());

		// A second click on row 0 unticks it, and the spinner row goes away again.
		row(list, 0).performClick();
		assertEquals(0, insulinSpinner(a).length);

		// tablets are their own list and do not reach the insulin spinner
		MedicalActivity tablets = Screens.start(MedicalActivity.class, CalculatorTest.tap(drugs, 2));
		// Button 2 opens the tablet list with 6 rows.
		assertEquals(6, tablets.getListView().getAdapter().getCount());
		row(tablets.getListView(), 0).performClick();
		// Ticking a tablet adds one entry to infoValues at index 6 for the "test" key. The insulin
		// spinner stays empty.
		assertEquals(1, new DiabData(a, "test").infoValues.get(6).length);
		assertEquals(0, insulinSpinner(a).length);
	}
}
