package com.fenrovia.android.diabetes.input;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrovia.android.diabetes.data.Diabetes;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

/** Shared steps of the input tests: the database of key "test", menu buttons, list rows. */
final class InputTests {

	private InputTests() {
	}

	/** Live rows of a table for key "test", ordered by type and _id. */
	static List<ContentValues> rows(String table) {
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		List<ContentValues> rows = new ArrayList<ContentValues>();
		Cursor c = db.getDiabetesData(table, null, null, null, null, null, "type ASC, _id ASC");
		while (c.moveToNext()) {
			ContentValues row = new ContentValues();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// getString would round a REAL to six digits
				if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT)
					row.put(c.getColumnName(i), c.getDouble(i));
				else
					row.put(c.getColumnName(i), c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		db.close();
		return rows;
	}

	/** Inserts a row for key "test": pairs of column name and value. */
	static long insert(String table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		long id = db.insertDiabetesData(table, values);
		db.close();
		return id;
	}

	/** A stored row as the diary's list holds it (the "diabetes" extra of an editor). */
	static Diabetes diabetes(long id, int type, int info, double value, long date) {
		Diabetes d = new Diabetes();
		d.id = id;
		d.type = type;
		d.info = info;
		d.value = value;
		d.date = date;
		return d;
	}

	/** Clicks the button of a choice menu labelled with the string and returns the started Intent. */
	static Intent open(Activity menu, int label) {
		find(menu.getWindow().getDecorView(), menu.getString(label)).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = find(((ViewGroup) view).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Picks a day (month 0-based) in the date dialog that the button opens; returns the button's label. */
	static String pickDate(Activity a, int button, int year, int month, int day) {
		click(a, button);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog posts its button click
		return ((Button) a.findViewById(button)).getText().toString();
	}

	/** Lays the list out and returns the view of row i. */
	static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}
}
