/*
 * Tests the settings screens reached from button 3 of the tools choice screen. insert and dates
 * write and read diary rows through DiabetesDatabase for a given key, opening and closing the
 * database on each call. They are shared with other tests. The tests cover several features: the
 * unit choice as seen on a freshly started diary, cleaning rows older than a picked date, keeping
 * that date across recreate, backup and restore, the message alarm toggle and its fired broadcast,
 * the download buttons, and demo data with delete-all. The demo data work runs on a thread that
 * the test joins through onRetainNonConfigurationInstance.
 */
package com.fenrovia.android.diabetes.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrovia.android.diabetes.AlarmReceiver;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.ToolsChoiceActivity;
import com.fenrovia.android.diabetes.output.DiabetesListActivity;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;
import com.fenrovia.mdiab.lite.Screens;

/** D4 settings and units, D5 database tools, D6 demo data, D12 the message alarm. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final long DAY = 24L * 3600 * 1000;

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Only date, type and value are set. The key decides whose diary the row lands in, so rows for
	 * "other" stay apart from "test".
	 */
	static void insert(Context ctx, String key, int type, double value, long date) {
		DiabetesDatabase db = new DiabetesDatabase(ctx, key);
		db.open();
		ContentValues v = new ContentValues();
		v.put("date", date);
		v.put("type", type);
		v.put("value", value);
		db.insertDiabetesData("diabetes", v);
		db.close();
	}

	/** The dates of the key's diary rows, oldest first. */
	static List<Long> dates(Context ctx, String key) {
		DiabetesDatabase db = new DiabetesDatabase(ctx, key);
		db.open();
		// The cursor is drained and closed before the database is closed.
		Cursor c = db.getDiabetesData("diabetes", new String[] { "date" }, null, null, null, null, "date");
		List<Long> dates = new ArrayList<Long>();
		while (c.moveToNext()) {
			dates.add(c.getLong(0));
		}
		c.close();
		db.close();
		return dates;
	}

	/** The value text of the first row of the diary screen. */
	private String diaryValue() {
		// The diary is started anew on each call, so its first row reflects the unit preference at
		// that moment.
		DiabetesListActivity diary = Screens.start(DiabetesListActivity.class);
		View row = diary.getListAdapter().getView(0, null, diary.getListView());
		return ((TextView) row.findViewById(R.id.grid_item_value)).getText().toString();
	}

	private ToolsSettingsChoiceActivity settings() {
		// Tools menu: alarm clock, calculators, drugs, settings, info
		return Screens.start(ToolsSettingsChoiceActivity.class, CalculatorTest.tap(Screens.start(ToolsChoiceActivity.class), 3));
	}

	@Test
	public void unitChosenInConversionChangesTheDiary() {
		insert(ctx, "test", 0, 90, System.currentTimeMillis());
		// Button 1 of the settings screen opens the unit conversion table, which has 3 rows.
		ConversionActivity a = Screens.start(ConversionActivity.class, CalculatorTest.tap(settings(), 1));
		TableLayout table = (TableLayout) a.findViewById(R.id.conversion);
		assertEquals(3, table.getChildCount());
		// The stored value of 90 appears in mmol/l by default.
		assertEquals("4.99 mmol/l", diaryValue());

		// The radio button with view id 0 is the mg/dl choice. Clicking it makes the diary show
		// the raw 90.0 mg/dl.
		RadioButton mg = (RadioButton) a.findViewById(0);
		assertEquals(a.getString(R.string.glucose_unit_mg), mg.getText().toString());
		mg.performClick();
		assertEquals("90.0 mg/dl", diaryValue());
	}

	@Test
	public void cleanRemovesOnlyRowsOlderThanTheChosenDate() {
		long now = System.currentTimeMillis();
		// The cut-off is 30 days back. Only the 90-day-old "test" row is older than that. The
		// 10-day-old row stays, and so does the "other" row, which belongs to another key.
		insert(ctx, "test", 4, 80, now - 90 * DAY);
		insert(ctx, "test", 4, 81, now - 10 * DAY);
		insert(ctx, "other", 4, 82, now - 90 * DAY);
		DatabaseToolsActivity a = Screens.start(DatabaseToolsActivity.class, CalculatorTest.tap(settings(), 3));

		pickCleanDate(a, now - 30 * DAY);
		a.findViewById(R.id.button_clean).performClick();

		// The toast formats the number of deleted rows, here 1.
		assertTrue(ShadowToast.showedToast(String.format(a.getString(R.string.delete_data), 1)));
		assertEquals(1, dates(ctx, "test").size());
		assertEquals(now - 10 * DAY, (long) dates(ctx, "test").get(0));
		assertEquals(1, dates(ctx, "other").size());
	}

	private static void pickCleanDate(DatabaseToolsActivity a, long date) {
		a.findViewById(R.id.button_date_clean).performClick();
		// The button opens a DatePickerDialog. Its date is set from the calendar fields of the
		// given time, then confirmed, and the looper is idled so the choice is applied.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(date);
		picker.updateDate(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH),
				cal.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cleanDateButtonKeepsTheChosenDateAfterRecreate() {
		ActivityController<DatabaseToolsActivity> c = Robolectric.buildActivity(DatabaseToolsActivity.class,
				Screens.intent(DatabaseToolsActivity.class)).setup();
		pickCleanDate(c.get(), System.currentTimeMillis() - 30 * DAY);
		// The button shows the picked date. The same text must appear on the recreated activity.
		String shown = ((TextView) c.get().findViewById(R.id.button_date_clean)).getText().toString();
		c.recreate();
		assertEquals(shown, ((TextView) c.get().findViewById(R.id.button_date_clean)).getText().toString());
	}

	@Test
	public void backupThenRestoreBringsTheDataBack() {
		// External storage is set to mounted before the backup is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long now = System.currentTimeMillis();
		insert(ctx, "test", 4, 80, now);
		DatabaseToolsActivity a = Screens.start(DatabaseToolsActivity.class, CalculatorTest.tap(settings(), 3));

		a.findViewById(R.id.button_backup).performClick();
		DiabetesDatabase db = new DiabetesDatabase(ctx, "test");
		db.open();
		// Null selection arguments remove every "test" row, so the restore has to bring the row
		// back.
		db.deleteDiabetesData("diabetes", null, null);
		db.close();
		assertEquals(0, dates(ctx, "test").size());

		a.findViewById(R.id.button_restore).performClick();
		// The restored row keeps its original date.
		assertEquals(now, (long) dates(ctx, "test").get(0));
	}

	@Test
	public void messageAlarmAndDownloadButtons() {
		DatabaseToolsActivity a = Screens.start(DatabaseToolsActivity.class, CalculatorTest.tap(settings(), 3));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		ToggleButton toggle = (ToggleButton) a.findViewById(R.id.toggleButton_alarm);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		assertTrue(toggle.isChecked());
		// The toggle schedules an alarm with an interval of 60 min, that is 3,600,000 ms, and
		// stores "60" as the alarmTime preference.
		assertEquals(60 * 60000L, alarms.peekNextScheduledAlarm().interval);
		assertEquals("60", Tools.loadPreferences(ctx, "alarmTime", ""));

		// D12: the fired alarm asks the message download service; that service is another app's
		// (an implicit intent, refused here), so the receiver shows its error toast
		ShadowToast.reset();
		// Firing the scheduled alarm delivers its broadcast. Idling the looper lets the receiver
		// run, and the receiver shows the error toast.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("There was an error somewhere, but we still received an alarm", ShadowToast.getTextOfLatestToast());

		toggle.performClick();
		assertFalse(toggle.isChecked());
		// Switching off must leave no pending alarm and an empty schedule.
		assertFalse(AlarmReceiver.isAlarmUp(ctx));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		for (int button : new int[] { R.id.button_download, R.id.button_download_person, R.id.button_download_message }) {
			// Each button starts from a reset toast state, so the latest toast belongs to that
			// button.
			ShadowToast.reset();
			a.findViewById(button).performClick();
			assertEquals(a.getString(R.string.functionNotAvailable), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void demoDataFillsTheEditionLimitAndDeleteAllEmptiesTheDiary() throws Exception {
		// The row limit is set to 50, and the demo insert must stop there.
		Tools.savePreferences(ctx, DiabetesDatabase.DATABASE_LIMITS, 50);
		insert(ctx, "other", 4, 80, System.currentTimeMillis());
		DemoDataActivity a = Screens.start(DemoDataActivity.class, CalculatorTest.tap(settings(), 4));

		a.findViewById(R.id.button_insert_diabetes).performClick();
		((Thread) a.onRetainNonConfigurationInstance()).join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, dates(ctx, "test").size());

		a.findViewById(R.id.button_delete_all).performClick();
		((Thread) a.onRetainNonConfigurationInstance()).join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, dates(ctx, "test").size());
		// Delete-all clears only the "test" diary. The row stored for "other" remains.
		assertEquals(1, dates(ctx, "other").size());
	}
}
