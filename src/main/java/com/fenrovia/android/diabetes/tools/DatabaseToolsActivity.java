/*
 * Maintenance screen for the diabetes database. It deletes records older than a chosen date, asks
 * an external download service for data, persons or messages, turns a repeating alarm on or off,
 * and copies the database file to or from a backup folder on external storage. onCreate sets both
 * dates to about six months back and wires the views it finds; each listener then calls a private
 * helper on the UI thread. The two date fields are changed by the date pickers and read by the
 * clean and download actions.
 */
package com.fenrovia.android.diabetes.tools;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrovia.android.diabetes.AlarmReceiver;
import com.fenrovia.android.diabetes.BaseActivity;
import com.fenrovia.android.diabetes.R;
import com.fenrovia.android.diabetes.Tools;
import com.fenrovia.android.diabetes.data.DiabetesDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class DatabaseToolsActivity extends BaseActivity {

	/**
	 * Bundle key under which onSaveInstanceState keeps the clean date and onRestoreInstanceState
	 * reads it back.
	 */
	public static final String DATABASE_CLEAN = "database_clean";

	/**
	 * Resource ids of the layout's views; each lookup with findViewById may return null, so every
	 * use below checks for it.
	 */
	protected static final int mButtonDateCleanId = R.id.button_date_clean;
	protected static final int mButtonDatabaseCleanId = R.id.button_clean;
	protected static final int mButtonDateDownloadId = R.id.button_date_download;
	protected static final int mButtonDownloadIdDiabetes = R.id.button_download;
	protected static final int mButtonDownloadIdPersons = R.id.button_download_person;
	protected static final int mButtonDownloadIdMessages = R.id.button_download_message;
	protected static final int mSpinnerAlarm = R.id.spinner_alarm;
	protected static final int mButtonAlarm = R.id.toggleButton_alarm;
	protected static final int mButtonBackup = R.id.button_backup;
	protected static final int mButtonRestore = R.id.button_restore;

	protected static final int mDrawableTitleResId = R.drawable.title_tools;

	/**
	 * Cutoff for cleaning and start of the diabetes download, both in epoch milliseconds; changed
	 * only through setDatabaseCleanDate and setDownloadDate, which also refresh the button label.
	 */
	private long mDateClean;
	private long mDateDownload;
	private ToggleButton alarmButton;

	/**
	 * Alarm intervals in minutes offered by the spinner; the selected entry is parsed into
	 * alarmTime, so each must be an integer string.
	 */
	private String[] alarmTimes = new String[] { "1", "5", "10", "15", "30", "60", "90", "180", "240", "360", "480", "720", "1080", "1440" };
	/**
	 * Selected interval in minutes, loaded from the "alarmTime" preference with 60 as default and
	 * saved again when the toggle is clicked.
	 */
	private int alarmTime;
	
	/**
	 * The clean button is disabled while cleanDatabase runs on the UI thread; the finally block
	 * re-enables it even if the delete throws.
	 */
	View.OnClickListener cleanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button button = (Button) findViewById(mButtonDatabaseCleanId);
			if (button != null) {
				button.setEnabled(false);
				try {
					cleanDatabase(mDateClean);
				}
				finally {
					button.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Starts a diabetes download from the chosen download date up to now, with the same disable
	 * and re-enable guard as the clean button.
	 */
	View.OnClickListener downloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button button = (Button) findViewById(mButtonDownloadIdDiabetes);
			if (button != null) {
				button.setEnabled(false);
				try {
					downloadData(mDateDownload);
				}
				finally {
					button.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Asks for the person list; this request carries no date.
	 */
	View.OnClickListener downloadPersonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button button = (Button) findViewById(mButtonDownloadIdPersons);
			if (button != null) {
				button.setEnabled(false);
				try {
					downloadDataPerson();
				}
				finally {
					button.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Asks for recent messages; the date range is fixed inside downloadDataMessage, not taken from
	 * the picker.
	 */
	View.OnClickListener downloadMessageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button button = (Button) findViewById(mButtonDownloadIdMessages);
			if (button != null) {
				button.setEnabled(false);
				try {
					downloadDataMessage();
				}
				finally {
					button.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Opens a picker on the current clean date; Calendar.MONTH and DatePicker both count months
	 * from zero, so the values pass through unchanged.
	 */
	View.OnClickListener dateCleanListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getDatabaseCleanDate());
			DatePickerDialog dateDialog = new DatePickerDialog(DatabaseToolsActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					// Only the date part changes; getTimeInMillis keeps the old time of day, which
					// is midnight for the default date.
					setDatabaseCleanDate(getTimeInMillis(getDatabaseCleanDate(), year, monthOfYear, dayOfMonth));

				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();

		}
	};

	/**
	 * Same picker flow as the clean date, but reading and writing the download date.
	 */
	View.OnClickListener dateDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(getDownloadDate());
			DatePickerDialog dateDialog = new DatePickerDialog(DatabaseToolsActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					setDownloadDate(getTimeInMillis(getDownloadDate(), year, monthOfYear, dayOfMonth));

				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();

		}
	};

	View.OnClickListener alarmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chosen time is saved before the alarm state is checked. A checked toggle starts
			// the repeating alarm (minutes in ms), an unchecked one cancels it. The toggle is then
			// set from the real alarm state rather than from the click.
			Tools.savePreferences(DatabaseToolsActivity.this, "alarmTime", alarmTime);
			if (alarmButton.isChecked()) {
				// The interval is converted from minutes to milliseconds, for example 90 minutes
				// gives 5,400,000 ms.
				AlarmReceiver.createRepeatingAlarm(DatabaseToolsActivity.this, null, alarmTime * 60000L);
			} else {
				AlarmReceiver.cancelAlarm(DatabaseToolsActivity.this, null);
			}
			alarmButton.setChecked(AlarmReceiver.isAlarmUp(DatabaseToolsActivity.this));
		}
	};

	View.OnClickListener backupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			backupDatabase();
		}
	};
	
	View.OnClickListener restoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			restoreDatabase();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_database);
		setTitleImage(mDrawableTitleResId);

		// Defaults are set after setContentView so the setters can find the date buttons and write
		// their labels; a restored clean date later replaces this one.
		setDatabaseCleanDate(getDefaultDatabaseCleanDate());
		setDownloadDate(getDefaultDownloadDate());

		Button button_clean_date = (Button) findViewById(mButtonDateCleanId);
		if (button_clean_date != null) {
			button_clean_date.setOnClickListener(dateCleanListener);
		}

		Button button_database_clean = (Button) findViewById(mButtonDatabaseCleanId);
		if (button_database_clean != null) {
			button_database_clean.setOnClickListener(cleanListener);
		}

		Button button_download_date = (Button) findViewById(mButtonDateDownloadId);
		if (button_download_date != null) {
			button_download_date.setOnClickListener(dateDownloadListener);
		}

		Button button_database_download = (Button) findViewById(mButtonDownloadIdDiabetes);
		if (button_database_download != null) {
			button_database_download.setOnClickListener(downloadListener);
		}

		Button button_database_download_person = (Button) findViewById(mButtonDownloadIdPersons);
		if (button_database_download_person != null) {
			button_database_download_person.setOnClickListener(downloadPersonListener);
		}

		Button button_database_download_message = (Button) findViewById(mButtonDownloadIdMessages);
		if (button_database_download_message != null) {
			button_database_download_message.setOnClickListener(downloadMessageListener);
		}

		Button button_backup = (Button) findViewById(mButtonBackup);
		if (button_backup != null) {
			button_backup.setOnClickListener(backupListener);
		}
		
		Button button_restore = (Button) findViewById(mButtonRestore);
		if (button_restore != null) {
			button_restore.setOnClickListener(restoreListener);
		}
		
		alarmButton = (ToggleButton) findViewById(mButtonAlarm);
		if (alarmButton != null) {
			// The toggle starts from whether the alarm is actually scheduled, not from the saved
			// preference.
			alarmButton.setChecked(AlarmReceiver.isAlarmUp(this));
			alarmButton.setOnClickListener(alarmListener);
		}

		Spinner alarmSpinner = (Spinner) findViewById(mSpinnerAlarm);
		if (alarmSpinner != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alarmTimes);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			alarmSpinner.setAdapter(adapter);
			alarmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// position indexes alarmTimes directly because the adapter was built from
						// that array; a parse failure falls back to 0.
						alarmTime = Integer.parseInt(alarmTimes[position]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						alarmTime = 0;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					alarmTime = 0;
				}
			});
			
			// The loop selects the entry matching the loaded value, for example 60 matches "60" at
			// index 5; a saved value not in the list selects nothing here.
			alarmTime = Tools.loadPreferences(this, "alarmTime", 60);
			
			for (int i = 0; i < alarmTimes.length; i++) {
				if (alarmTimes[i].equals("" + alarmTime)) {
					alarmSpinner.setSelection(i);
					break;
				}
			}
			
		}
			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the clean date goes into the bundle.
		outState.putLong(DATABASE_CLEAN, mDateClean);
		super.onSaveInstanceState(outState);
	}

	/**
	 * This runs after onCreate, so the saved clean date replaces the default set there, on the
	 * button too. The download date is not in the bundle and keeps its onCreate default.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setDatabaseCleanDate(savedInstanceState.getLong(DATABASE_CLEAN));
	}

	/**
	 * Stores the date and shows it on its button in the device's date format; the label is skipped
	 * if the button is missing.
	 */
	private void setDatabaseCleanDate(long date) {
		mDateClean = date;
		Button button = (Button) findViewById(mButtonDateCleanId);
		if (button != null) {
			button.setText(DateFormat.getDateFormat(this).format(new Date(date)));
		}
	}

	private void setDownloadDate(long date) {
		mDateDownload = date;
		Button button = (Button) findViewById(mButtonDateDownloadId);
		if (button != null) {
			button.setText(DateFormat.getDateFormat(this).format(new Date(date)));
		}
	}


	private long getDatabaseCleanDate() {
		return mDateClean;
	}

	private long getDownloadDate() {
		return mDateDownload;
	}

	/**
	 * Keeps the time of day and other fields of date, replacing only year, zero-based month and
	 * day. Example: 10:30 on any date with (year, 4, 15) gives 10:30 on May 15 of that year.
	 */
	private long getTimeInMillis(long date, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTimeInMillis();
	}

	/**
	 * Midnight about six months ago. In March (month 2) the year is rolled back one and the month
	 * rolls from 2 by -6 to 8, September of the previous year; in August (7) the month becomes 1,
	 * February of the same year. The year roll is needed because rolling MONTH never changes the
	 * year; roll also pins the day to the target month's length.
	 */
	private long getDefaultDatabaseCleanDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (cal.get(Calendar.MONTH) < 6) {
			cal.roll(Calendar.YEAR, false);
		}
		cal.roll(Calendar.MONTH, -6);

		return cal.getTimeInMillis();

	}

	/**
	 * Same six-months-back computation as the clean date, kept as a separate method.
	 */
	private long getDefaultDownloadDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (cal.get(Calendar.MONTH) < 6) {
			cal.roll(Calendar.YEAR, false);
		}
		cal.roll(Calendar.MONTH, -6);

		return cal.getTimeInMillis();

	}

	private void cleanDatabase(long date) {
		// Opened with the activity's mKey and closed in finally even if a delete throws.
		DiabetesDatabase database = new DiabetesDatabase(this, mKey);
		database.open();
		try {
			// Rows whose date is before the cutoff in epoch milliseconds match; the cutoff is a
			// plain number, so the clause needs no quoting.
			String where = "date < " + date;
			// rc is the count returned by the delete and is inserted into the delete_data text;
			// the same clause is then reused for the message records.
			int rc = database.deleteDiabetesData("diabetes", where, null);
			String formattedString = getString(R.string.delete_data);
			Toast.makeText(this, String.format(formattedString, rc), Toast.LENGTH_LONG).show();
			rc = database.deleteDiabetesData("message", where, null);
			formattedString = getString(R.string.delete_message);
			Toast.makeText(this, String.format(formattedString, rc), Toast.LENGTH_LONG).show();
		}
		finally {
			database.close();
		}
	}

	private void downloadData(long date) {
		// Implicit intent addressed by action name; "key" carries mKey and the date range runs
		// from the chosen date up to the current time.
		Intent intent = new Intent("com.fenrovia.service.download.diabetes");
		if (intent != null) {
			intent.putExtra("key", mKey);
			intent.putExtra("download_startdate", date);
			intent.putExtra("download_enddate", System.currentTimeMillis());
			startDownloadService(intent);
		}
	}

	private void downloadDataPerson() {
		// The persons download needs only the key.
		Intent intent = new Intent("com.fenrovia.service.download.persons");
		if (intent != null) {
			intent.putExtra("key", mKey);
			startDownloadService(intent);
		}
	}

	private void downloadDataMessage() {
		Intent intent = new Intent("com.fenrovia.service.download.messages");
		if (intent != null) {
			intent.putExtra("key", mKey);
			// These flags are passed to the message service as they stand; how it reads them is
			// decided by that service.
			intent.putExtra("download_alluser", false);
			intent.putExtra("download_show_toast", true);
			intent.putExtra("download_dont_show_notification", true);
			intent.putExtra("download_filter", true);
			intent.putExtra("download_new", false);
			intent.putExtra("download_send", true);
			
			// The start is the current time with the day of year rolled back by ten, and roll
			// leaves the year unchanged; the end is the current time.
			Calendar cal = Calendar.getInstance();
			cal.roll(Calendar.DAY_OF_YEAR, -10);
			intent.putExtra("download_startdate", cal.getTimeInMillis());
			intent.putExtra("download_enddate", Calendar.getInstance().getTimeInMillis());
			startDownloadService(intent);

		}
	}

	/**
	 * The download service is another app's; its implicit intent is refused (API 21+) or finds no
	 * service. As in AlarmReceiver the failure is caught and shown as a toast.
	 */
	private void startDownloadService(Intent intent) {
		try {
			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.functionNotAvailable(this);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount or a removed card gives false, and
	 * backup and restore then do nothing.
	 */
	private boolean isSDCardWriteable() {
		boolean rc = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			rc = true;
		}
		return rc;
	}

	public void backupDatabase() {
		Runnable runnable = new Runnable() {
			public void run() {
				backup(getApplicationContext(), getApplicationContext().getResources().getString(R.string.app_name));
			}
		};
		// run() is called directly, so the copy happens synchronously on the calling UI thread
		// rather than on a new thread.
		runnable.run();

	}

	public void restoreDatabase() {
		Runnable runnable = new Runnable() {
			public void run() {
				restore(getApplicationContext(), getApplicationContext().getResources().getString(
						R.string.app_name));

			}
		};
		runnable.run();

	}

	/**
	 * Copies the backup file over the app's database file and returns true on success. A
	 * non-writable card, a missing backup folder or any exception leaves false. The database file
	 * is created first if absent; an existing one is truncated and overwritten by
	 * FileOutputStream.
	 */
	private boolean restore(Context context, String appName) {
		boolean rc = false;

		boolean writeable = isSDCardWriteable();
		if (writeable) {

			// The app's own database file (on a device /data/data/<package>/databases/).
			File file = context.getDatabasePath(DiabetesDatabase.getDatabaseName());

			// The backup location is <external storage>/<app name>/backup/<database name>, the
			// same path backup() writes.
			File fileBackupDir = new File(Environment.getExternalStorageDirectory(), appName + "/backup");
			if (!fileBackupDir.exists()) {
				rc = false;
			}
			else {
				File fileBackup = new File(fileBackupDir, DiabetesDatabase.getDatabaseName());

				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					copyFile(fileBackup, file);
					rc = true;
				}
				catch (IOException e) {
				}
				catch (Exception e) {
				}
			}
		}
		return rc;

	}

	/**
	 * Copies the database file into the backup folder, creating the folder if needed; nothing is
	 * copied when no database file exists yet. An earlier backup is overwritten. Returns true only
	 * when the copy finished; exceptions are swallowed and leave false.
	 */
	private boolean backup(Context context, String appName) {

		boolean rc = false;

		boolean writeable = isSDCardWriteable();
		if (writeable) {

			// The app's own database file (on a device /data/data/<package>/databases/).
			File file = context.getDatabasePath(DiabetesDatabase.getDatabaseName());

			File fileBackupDir = new File(Environment.getExternalStorageDirectory(), appName + "/backup");
			if (!fileBackupDir.exists()) {
				fileBackupDir.mkdirs();
			}

			if (file.exists()) {
				File fileBackup = new File(fileBackupDir, DiabetesDatabase.getDatabaseName());

				try {
					fileBackup.createNewFile();
					copyFile(file, fileBackup);
					rc = true;
				}
				catch (IOException e) {
				}
				catch (Exception e) {
				}
			}
		}

		return rc;
	}

	/**
	 * Byte copy through a 4096-byte buffer until read returns -1; only the count actually read is
	 * written, so the last partial block is not padded. Open, read and write errors propagate to
	 * the caller.
	 */
	private void copyFile(File fromFile, File toFile) throws IOException {
		FileInputStream from = null;
		FileOutputStream to = null;

		try {
			from = new FileInputStream(fromFile);
			to = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = from.read(buffer)) != -1)
				to.write(buffer, 0, bytesRead); // write
		}
		finally {
			// from is null if opening the input failed, and to is null if the output did not open;
			// close errors are ignored so one failed close does not skip the other.
			if (from != null)
				try {
					from.close();
				}

				catch (IOException e) {
				}

			if (to != null)
				try {
					to.close();
				}
				catch (IOException e) {
				}
		}
	}

}
