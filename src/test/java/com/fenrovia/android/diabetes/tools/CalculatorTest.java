package com.fenrovia.android.diabetes.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.mdiab.lite.Screens;

/** D1 insulin calculator, D2 BMI calculator, D9 the tools list with the quick guide. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/** Clicks button i of a choice screen (base_input) and returns the Intent it started. */
	static Intent tap(Activity choice, int i) {
		((LinearLayout) choice.findViewById(R.id.linearLayout_input)).getChildAt(i).performClick();
		return shadowOf(choice).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String[] insulin(InsulinActivity a, String kh, String quantity, String factor) {
		type(a, R.id.kh_zucker, kh);
		type(a, R.id.quantity, quantity);
		type(a, R.id.ifactor, factor);
		a.findViewById(R.id.insulin_calculate).performClick();
		return new String[] { text(a, R.id.textViewKH), text(a, R.id.textView_totalBE), text(a, R.id.insulin_answer) };
	}

	@Test
	public void insulinCalculatorGivesCarbsBreadUnitsAndInsulin() {
		// as the app: Tools menu -> Calculators -> Insulin
		Intent intent = tap(Screens.start(ToolsCalculatorChoiceActivity.class), 0);
		InsulinActivity a = Screens.start(InsulinActivity.class, intent);
		assertEquals("100", text(a, R.id.basis_weight));

		assertEquals("30.0 3.0 4.5", String.join(" ", insulin(a, "12", "250", "1.5")));
		// insulin comes from the rounded BE: 16.25 g -> 16.3 KH, 1.6 BE, x2 = 3.2 (not 3.3)
		assertEquals("16.3 1.6 3.2", String.join(" ", insulin(a, "13", "125", "2")));
		// without a factor only the insulin stays 0; without a basis nothing is computed
		assertEquals("30.0 3.0 0.0", String.join(" ", insulin(a, "12", "250", "")));
		type(a, R.id.basis_weight, "0");
		assertEquals("0.0 0.0 0.0", String.join(" ", insulin(a, "12", "250", "1.5")));
	}

	@Test
	public void bmiTextAndColourDependOnAgeAndGender() {
		Intent intent = tap(Screens.start(ToolsCalculatorChoiceActivity.class), 1);
		BmiActivity a = Screens.start(BmiActivity.class, intent);
		String[] message = a.getResources().getStringArray(R.array.bmi_message);
		int[] colour = { Color.YELLOW, Color.GREEN, Color.rgb(255, 98, 3), Color.RED, Color.RED };

		type(a, R.id.bmi_weight, "70");
		type(a, R.id.bmi_heigth, "175");
		a.findViewById(R.id.bmi_calculate).performClick();
		assertEquals("22.9", text(a, R.id.bmi_answer));

		// gender position (0 male, 1 female), age, BMI (height 100 cm: BMI = weight), expected message
		Object[][] cases = {
				{ 1, "20", "19.5", 1 }, { 0, "20", "19.5", 0 }, // men: limits at least 20/25
				{ 0, "", "24.5", 1 }, { 1, "", "24.5", 2 }, // no age counts as 20
				{ 0, "70", "28.5", 1 }, { 1, "30", "28.5", 2 }, // limits rise with age
				{ 0, "30", "30", 2 }, { 1, "40", "35", 3 }, { 0, "50", "45", 4 } };
		type(a, R.id.bmi_heigth, "100");
		for (Object[] c : cases) {
			((Spinner) a.findViewById(R.id.bmi_gender)).setSelection((Integer) c[0]);
			type(a, R.id.bmi_age, (String) c[1]);
			type(a, R.id.bmi_weight, (String) c[2]);
			a.findViewById(R.id.bmi_calculate).performClick();
			int m = (Integer) c[3];
			String at = c[0] + "/" + c[1] + "/" + c[2];
			assertEquals(at, message[m], text(a, R.id.bmi_answer_long));
			assertEquals(at, colour[m], ((TextView) a.findViewById(R.id.bmi_answer)).getCurrentTextColor());
		}
	}

	@Test
	public void toolsListOpensCalculatorsWithKeyAndTheQuickGuide() {
		ToolsActivity tools = Screens.start(ToolsActivity.class);
		ListView list = tools.getListView();
		assertEquals(7, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent bmi = shadowOf(tools).getNextStartedActivity();
		assertEquals("test", bmi.getStringExtra("key"));
		assertFalse(Screens.start(BmiActivity.class, bmi).isFinishing());

		// the device's alarm clock class is missing here: notice instead of a crash
		list.performItemClick(null, 5, 0);
		assertEquals(tools.getString(R.string.notsupported), ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 6, 0);
		QuickGuideActivity guide = Screens.start(QuickGuideActivity.class, shadowOf(tools).getNextStartedActivity());
		ExpandableListView groups = guide.getExpandableListView();
		String[] help = guide.getResources().getStringArray(R.array.helpchildren);
		assertEquals(help.length, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(help[0], ((java.util.Map<?, ?>) groups.getExpandableListAdapter().getChild(0, 0)).get("text"));
	}
}
