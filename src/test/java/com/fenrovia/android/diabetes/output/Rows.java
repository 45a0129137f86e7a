package com.fenrovia.android.diabetes.output;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovia.android.diabetes.data.DiabetesDatabase;

/** Test rows for the key "test", written through the app's DiabetesDatabase, and view look-ups. */
final class Rows {

	static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private Rows() {
	}

	/** A diary row of type and value at date; value1/value2 for blood pressure. */
	static long diary(int type, double value, long date, double... v12) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("info", -1);
		v.put("value", value);
		v.put("date", date);
		if (v12.length == 2) {
			v.put("value1", v12[0]);
			v.put("value2", v12[1]);
		}
		return insert("diabetes", v);
	}

	static long insert(String table, ContentValues v) {
		DiabetesDatabase db = new DiabetesDatabase(RuntimeEnvironment.getApplication(), "test");
		db.open();
		try {
			return db.insertDiabetesData(table, v);
		} finally {
			db.close();
		}
	}

	/** Lays the screen out at 480x800, so pagers and lists build their children. */
	static void layout(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Every view of the given class below root, depth first. */
	static <T> java.util.List<T> find(View root, Class<T> type, java.util.List<T> out) {
		if (type.isInstance(root)) out.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				find(((ViewGroup) root).getChildAt(i), type, out);
		return out;
	}

	/** A private field of an object (the chart stand-in keeps its series privately). */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
