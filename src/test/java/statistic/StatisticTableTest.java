/*
 * Builds a StatisticTable from a 2x4 string grid and checks that each inner array becomes one
 * TableRow of TextViews. Even columns are labels, left aligned in report_text; odd columns are
 * values, right aligned in report_value. It then changes one cell with changeValue and reads the
 * new text through the row fetched earlier, so the change reaches the views already shown.
 */
package statistic;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;

/** F8: label/value rows, value cells (odd columns) right-aligned in the value colour. */
@RunWith(RobolectricTestRunner.class)
public class StatisticTableTest {

	@Test
	public void laysOutLabelValueRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		StatisticTable table = new StatisticTable(ctx, new String[][] {
				{ "Mean", "120", "Max", "180" }, { "Min", "80", "Count", "12" } });
		TableLayout layout = table.getTableLayout();
		assertEquals(2, layout.getChildCount());
		// Colours are resolved from resources so the comparison uses the same int values the table
		// sets.
		int value = ctx.getResources().getColor(R.color.report_value);
		int text = ctx.getResources().getColor(R.color.report_text);
		TableRow row = (TableRow) layout.getChildAt(1);
		assertEquals(4, row.getChildCount());
		for (int j = 0; j < 4; j++) {
			TextView cell = (TextView) row.getChildAt(j);
			boolean isValue = j % 2 == 1;
			assertEquals(isValue ? value : text, cell.getCurrentTextColor());
			// The mask keeps only horizontal gravity, so vertical flags on the cell do not affect
			// the check.
			assertEquals(isValue ? Gravity.RIGHT : Gravity.LEFT, cell.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		}
		assertEquals("Count", ((TextView) row.getChildAt(2)).getText().toString());

		// Indices are row then column: (1, 3) is the cell that held "12".
		table.changeValue(1, 3, "13");
		assertEquals("13", ((TextView) row.getChildAt(3)).getText().toString());
	}
}
