package statistic;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;

public class StatisticTable {
	
	private Context context;
	private String[][] content;

	public StatisticTable(Context context, String[][] content) {
		super();
		this.context = context;
		this.content = content;
	}

	TableLayout layout;
	/**
	 * This does nothing until getTableLayout has run. row picks the table row and column picks the
	 * cell in it. An index outside the table is ignored, because getChildAt returns null.
	 */
	public void changeValue(int row, int column, String condition) {
		if (layout != null) {
			TableRow tableRow = (TableRow) layout.getChildAt(row);
			if (tableRow != null) {
				TextView textView = (TextView) tableRow.getChildAt(column);
				if (textView != null) textView.setText(condition);
			}
		}
	}
	/**
	 * TableLayout auslesen
	 */
	public TableLayout getTableLayout() {
		int colorText  = context.getResources().getColor(R.color.report_text);
		int colorValue = context.getResources().getColor(R.color.report_value);
		// Every call builds a new table, and changeValue afterwards edits only the latest one.
		layout = new TableLayout(context);
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.border_gradient));
		layout.setStretchAllColumns(true);
		layout.setShrinkAllColumns(true);

		// Zeilen erstellen
		for (int i = 0; i < content.length; i++) {
			TableRow row = new TableRow(context);
			for (int j = 0; j < content[i].length; j++) {
				// Odd columns hold values, right-aligned in the value colour, and even columns
				// hold labels. For example, four cells give label, value, label, value.
				if (Tools.isOdd(j)) {
					row.addView(getTextView(content[i][j], colorValue, Gravity.RIGHT, 14, 0));
				} else if (j == 0) {
					// Only the first label sits flush left. Later labels get 5 pixels of left
					// padding.
					row.addView(getTextView(content[i][j], colorText, Gravity.LEFT, 14, 0));
				} else {
					// Vor den Text eine Leerstelle setzen, damit Text nicht am
					// Rand klabt
					row.addView(getTextView(content[i][j], colorText, Gravity.LEFT, 14, 5));
				}
			}
			layout.addView(row);
		}
		return layout;
	}
	/**
	 * Hilfsmethode zum erstellen der View
	 * 
	 * @param text
	 * @return View
	 */
	private View getTextView(String text, int color, int gravity, float size,int padding_left) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setPadding(padding_left, 0, 0, 0);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		label.setGravity(gravity);
		label.setTextColor(color);
		return label;
	}
}
