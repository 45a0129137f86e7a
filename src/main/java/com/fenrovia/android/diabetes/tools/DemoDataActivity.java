/*
 * Generates a month of sample diary rows for the current key, or removes the key's diary rows, on
 * a background thread while a progress dialog is shown. The layout's buttons call
 * startInsertDiabetes and startDeleteAllData, which open the dialog, fill the static fields and
 * start insertThread. The worker reads the static progressBar and handler each time it needs them,
 * so updates reach whichever activity instance is current. After a configuration change, the
 * running thread comes back through onRetainNonConfigurationInstance and the dialog type comes
 * back from the saved Bundle, and onCreate and onResume rebuild a matching dialog while the thread
 * is alive.
 */
package com.fenrovia.android.diabetes.tools;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabData;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.android.diabetes.input.InputActivity;

import java.util.Calendar;
import java.util.Random;

public class DemoDataActivity extends BaseActivity {
	/**
	 * Static so that the worker, which outlives a rotation, posts through the handler of the
	 * newest instance; onCreate and onResume replace it.
	 */
	private static Handler handler;
	/**
	 * Shared between the UI thread, which creates it, and the worker, which updates and dismisses
	 * it; null once onDestroy has dismissed it.
	 */
	private static ProgressDialog progressBar;
	/**
	 * DIALOG_DELETE, DIALOG_INSERT or -1 for none; saved as "dialog_type" so a recreated instance
	 * knows which dialog to rebuild.
	 */
	private static int progressBar_type;
	private static final int DIALOG_DELETE = 1;
	private static final int DIALOG_INSERT = 2;
	/**
	 * Handed to the next instance through onRetainNonConfigurationInstance; its isAlive() decides
	 * whether a dialog is rebuilt.
	 */
	private Thread insertThread;
	private static DiabData diabData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with the Activity's own inflater (BaseActivity.setContentView uses the base
		// context's), so that the android:onClick handlers of the layout resolve to this Activity.
		getLayoutInflater().inflate(R.layout.tools_demodata, (ViewGroup) findViewById(R.id.linearLayout_base));
		setTitleImage(R.drawable.title_tools);

		handler = new Handler();

		// Initialisieren
		diabData = new DiabData(DemoDataActivity.this, mKey);

		// Dialog
		if (savedInstanceState != null) {
			// ProgressDialog
			progressBar_type = savedInstanceState.getInt("dialog_type");
		} else
			progressBar_type = -1;

		// System Events
		insertThread = (Thread) getLastNonConfigurationInstance();

		// Nur den Dialog anzeigen, wenn der Thread noch aktiv ist
		if (insertThread != null && insertThread.isAlive()) {
			// A type of -1 matches neither case, so a live thread with no saved type gets no
			// dialog.
			switch (progressBar_type) {
			case DIALOG_DELETE:
				// SHOW PROGRESSBAR
				progressBar = new ProgressDialog(DemoDataActivity.this);
				progressBar.setTitle("Delete Data");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();
				break;

			case DIALOG_INSERT:
				// SHOW PROGRESSBAR
				progressBar = new ProgressDialog(DemoDataActivity.this);
				progressBar.setTitle("Insert Demo Data");
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBar.setProgress(0);
				// Matches the loop's last progress value of 30, so the bar is full when the final
				// day is written.
				progressBar.setMax(30);
				progressBar.show();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		handler = new Handler();

		// System Events
		insertThread = (Thread) getLastNonConfigurationInstance();

		// Nur den Dialog anzeigen, wenn der Thread noch aktiv ist. One that onCreate (or an earlier
		// resume) already shows is kept, so no second dialog is left orphaned.
		if (insertThread != null && insertThread.isAlive() && (progressBar == null || !progressBar.isShowing())) {
			switch (progressBar_type) {
			case DIALOG_DELETE:
				// SHOW PROGRESSBAR
				progressBar = new ProgressDialog(DemoDataActivity.this);
				progressBar.setTitle("Delete Data");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();
				break;

			case DIALOG_INSERT:
				// SHOW PROGRESSBAR
				progressBar = new ProgressDialog(DemoDataActivity.this);
				progressBar.setTitle("Insert Demo Data");
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBar.setProgress(0);
				progressBar.setMax(30);
				progressBar.show();
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate, and again in onRestoreInstanceState, which runs after onCreate.
		outState.putInt("dialog_type", progressBar_type);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Dialog
		progressBar_type = savedInstanceState.getInt("dialog_type");
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so that it does not outlive its window; the static
		// reference is cleared so the worker's null checks skip it.
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
				progressBar = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Lets the next instance find a still-running worker through
		// getLastNonConfigurationInstance.
		return insertThread;
	}

	/**
	 * Deletes all diary rows of this key on a background thread, under the spinner dialog.
	 */
	public void startDeleteAllData(View v) {
		progressBar_type = DIALOG_DELETE;
		progressBar = new ProgressDialog(DemoDataActivity.this);
		progressBar.setTitle("Delete Data");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.show();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Opened on the worker with the activity's mKey; the finally block closes it and
				// ends the spinner even if the delete throws.
				DiabetesDatabase db = new DiabetesDatabase(DemoDataActivity.this, mKey);
				db.open();
				try {
					db.deleteDiabetesData("diabetes", null, null);
				} finally {
					db.close();

					if (progressBar != null) {
						progressBar.dismiss();
					}
				}
			}
		};
		insertThread = new Thread(runnable);
		insertThread.start();
	}

	public void startInsertDiabetes(View v) {
		// angabe vom Typ.
		progressBar_type = DIALOG_INSERT;
		progressBar = new ProgressDialog(DemoDataActivity.this);
		progressBar.setTitle("Insert Demo Data");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(30);
		progressBar.show();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				DiabetesDatabase db = new DiabetesDatabase(DemoDataActivity.this, mKey);
				db.open();

				try {
					ContentValues values = new ContentValues();
					Calendar cal = Calendar.getInstance();

					int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
					int weight_min = 80;
					int weight_max = 82;
					int sugar_min = 90;
					int sugar_max = 130;
					int m = 0;

					// Änderungen am Gewicht
					Tools.savePreferences(DemoDataActivity.this, "weight_min_" + mKey, weight_min);
					// Stores weight bounds 80 and 90 under keys ending in mKey, while the
					// generated weights start between 80 and 82.
					Tools.savePreferences(DemoDataActivity.this, "weight_max_" + mKey, 90);

					// One type-5 row with value 180 at the current time, written before the
					// calendar is moved back.
					values = getDemoData(cal.getTimeInMillis(), 5, 180, -1, 0, null);
					db.insertDiabetesData("diabetes", values);

					// Runs 31 times, each time stepping one day back from today, so the data
					// covers the past month; i is the progress value.
					for (int i = 0; i <= 30; i++) {
						final int progress = i;
						if ((cal.get(Calendar.MONTH) == 0) && (cal.get(Calendar.DAY_OF_MONTH) == 1)) {
							// roll() never changes larger fields, so on January 1 the year is
							// lowered first and the day roll below wraps to December 31 of that
							// earlier year.
							cal.roll(Calendar.YEAR, false);
						}

						cal.roll(Calendar.DAY_OF_YEAR, false);
						int day = cal.get(Calendar.DAY_OF_WEEK);

						// Medikament am Freitag
						if (day == Calendar.FRIDAY) {

							// Friday gets a type-3 row of 90 at 17:00 (info 8, group 4); Monday
							// gets 30 at 17:30 (info 4).
							cal.set(Calendar.HOUR_OF_DAY, 17);
							cal.set(Calendar.MINUTE, 0);
							values = getDemoData(cal.getTimeInMillis(), 3, 90, 8, 4, null);
							db.insertDiabetesData("diabetes", values);

						} else if (day == Calendar.MONDAY) {
							// Medikament am Montag
							cal.set(Calendar.HOUR_OF_DAY, 17);
							cal.set(Calendar.MINUTE, 30);
							values = getDemoData(cal.getTimeInMillis(), 3, 30, 4, 4, null);
							db.insertDiabetesData("diabetes", values);
						}

						// Neue Woche => Werte anpassen
						if (currentWeek > cal.get(Calendar.WEEK_OF_YEAR)) {
							// The week number drops as the days go backwards; each new week raises
							// both weight bounds by one and widens the sugar range: 90..130, then
							// 85..135, then 78..150, then 69..175.
							currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
							weight_min++;
							weight_max++;
							sugar_max += (10 * m) + 5;
							sugar_min -= (2 * m) + 5;
							m++;
						}

						// Gewicht morgens
						cal.set(Calendar.HOUR_OF_DAY, 8);
						cal.set(Calendar.MINUTE, 0);
						// One decimal between weight_min and weight_max, for example 80.0 to 82.0
						// in the first week.
						double weight = getRandomValueDouble(weight_min, weight_max);
						values = getDemoData(cal.getTimeInMillis(), 4, weight, -1, 0, null);
						db.insertDiabetesData("diabetes", values);

						// Compliancegruppe
						int groups = 0;

						// Blutzuckergrundwert
						int sugar = getRandomValueInt(sugar_min, sugar_max);
						// Morning sugar (type 0) in group 0; the value is at least sugar_min and
						// below sugar_max.
						values = getDemoData(cal.getTimeInMillis(), 0, sugar, -1, groups, null);
						db.insertDiabetesData("diabetes", values);

						// immer zwischen 1 und 3 BE
						double breadUnits = getRandomValueDouble(1, 3);
						// Bread units (type 2) carry info 0 in the morning, 1 at noon and 3 in the
						// evening.
						values = getDemoData(cal.getTimeInMillis(), 2, breadUnits, 0, groups, null);
						db.insertDiabetesData("diabetes", values);

						// Insulin => je nach Blutzucker einen halben BE wert
						// dazu oder abziehen
						if (sugar > 140)
							breadUnits += 0.5;
						else if (sugar < 100)
							breadUnits -= 0.5;

						// Insulin (type 1) is twice the adjusted bread units: for example, 2.3 BE
						// with sugar 150 becomes 2.8, giving 5.6.
						values = getDemoData(cal.getTimeInMillis(), 1, 2 * breadUnits, 0, groups, null);
						db.insertDiabetesData("diabetes", values);

						// Blutzucker Mittags
						cal.set(Calendar.HOUR_OF_DAY, 12);
						cal.set(Calendar.MINUTE, 30);

						// Compliancegruppe
						groups = 2;

						// Blutzuckergrundwert
						sugar = getRandomValueInt(sugar_min, sugar_max);
						values = getDemoData(cal.getTimeInMillis(), 0, sugar, -1, groups, null);
						db.insertDiabetesData("diabetes", values);

						// immer zwischen 1 und 3 BE
						breadUnits = getRandomValueDouble(1, 3);
						values = getDemoData(cal.getTimeInMillis(), 2, breadUnits, 1, groups, null);
						db.insertDiabetesData("diabetes", values);

						// Insulin => je nach Blutzucker einen halben BE wert
						// dazu oder abziehen
						if (sugar > 140)
							breadUnits += 0.5;
						else if (sugar < 100)
							breadUnits -= 0.5;

						values = getDemoData(cal.getTimeInMillis(), 1, 2 * breadUnits, 0, groups, null);
						db.insertDiabetesData("diabetes", values);

						// Blutdruck Mittags
						double puls = getRandomValueInt(50, 100);
						// Pulse 50..99, systolic 110..144 and diastolic 60..104, because the
						// integer helper excludes its upper bound.
						double sys = getRandomValueInt(110, 145);
						double dias = getRandomValueInt(60, 105);
						values = getDemoData_BloodPressure(
								cal.getTimeInMillis(),
								7, puls, sys, dias, 0, groups, null);
						db.insertDiabetesData("diabetes", values);

						// Blutzucker Abends
						cal.set(Calendar.HOUR_OF_DAY, 18);
						cal.set(Calendar.MINUTE, 0);

						// Compliancegruppe
						groups = 4;

						// Blutzuckergrundwert
						sugar = getRandomValueInt(sugar_min, sugar_max);
						values = getDemoData(cal.getTimeInMillis(), 0, sugar, -1, groups, null);
						db.insertDiabetesData("diabetes", values);

						// immer zwischen 1 und 3 BE
						breadUnits = getRandomValueDouble(1, 3);
						values = getDemoData(cal.getTimeInMillis(), 2, breadUnits, 3, groups, null);
						db.insertDiabetesData("diabetes", values);

						// Insulin => je nach Blutzucker einen halben BE wert
						// dazu oder abziehen
						if (sugar > 140)
							breadUnits += 0.5;
						else if (sugar < 100)
							breadUnits -= 0.5;

						values = getDemoData(cal.getTimeInMillis(), 1, 2 * breadUnits, 0, groups, null);
						db.insertDiabetesData("diabetes", values);

						// setProgress must run on the UI thread, so each finished day is posted
						// through the handler; the captured progress value is final for the inner
						// class.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressBar != null) {
									progressBar.setProgress(progress);
								}
							}
						});
					}

				} finally {
					db.close();

					// Runs after an exception too, so the dialog does not stay open after a failed
					// insert.
					if (progressBar != null) {
						progressBar.dismiss();
					}
				}
			}
		};
		insertThread = new Thread(runnable);
		insertThread.start();
	}

	/**
	 * Builds one diary row; the remark is added only when it is non-null.
	 */
	private ContentValues getDemoData(long date, int type, double value, int info, int group, String remark) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("type", type);
		// For insulin (type 1) and tablets (type 6), info is passed through InputActivity.getData
		// together with diabData's insulin_id or tablets_id before it is stored.
		if (type == 1)
			info = InputActivity.getData(diabData.insulin_id, info);

		if (type == 6) {
			info = InputActivity.getData(diabData.tablets_id, info);
		}
		values.put("info", info);
		values.put("value", value);
		if (remark != null)
			values.put("remark", remark);
		values.put("groups", group);
		return values;
	}

	/**
	 * Pulse goes into value, systolic into value1 and diastolic into value2; a null remark is
	 * stored as an empty string.
	 */
	private ContentValues getDemoData_BloodPressure(long date, int type, double value_puls, double value_sys,
			double value_dias, int info, int group, String remark) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("type", type);
		values.put("info", info);
		values.put("value", value_puls);
		values.put("value1", value_sys);
		values.put("value2", value_dias);
		if (remark != null)
			values.put("remark", remark);
		else
			values.put("remark", "");
		values.put("groups", group);
		return values;
	}

	private double getRandomValueDouble(int min, int max) {
		Random r = new Random();
		// For example, 1 + 2 * 0.634 = 2.268, which is rounded to 2.3; after rounding the result
		// can equal max.
		double val = min + (max - min) * r.nextDouble();

		// Auf eine Nachkommastelle runden
		val = Math.round((val * 10.0));
		return val / 10.0;
	}

	private int getRandomValueInt(int min, int max) {
		Random r = new Random();
		// The result lies in min..max-1, so 90..130 gives 90 to 129; max must be greater than min,
		// because nextInt requires a positive bound.
		return r.nextInt(max - min) + min;
	}

}
