package com.fenrovia.android.diabetes;

import java.util.Calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.fenrovia.android.diabetes.data.DiabData;

/**
 * Hilfsfunktionen: Einstellungen, Schluessel, Hinweise, Blutzucker-Einheiten und der
 * Blutzucker-Alarm per SMS oder E-Mail.
 */
public class Tools {

	private static final String TAG = "Tools";

	/** Umrechnungsfaktor mg/dl je mmol/l */
	private static final double GLUCOSE_FACTOR = 18.0182;

	private Tools() {
	}

	/**
	 * Every preference is stored as a String, so the int writers and the String readers of the same
	 * key agree.
	 */
	public static void savePreferences(Context ctx, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(key, String.valueOf(value)).commit();
	}

	/** The raw value as a String, whatever type it was stored with; null when absent. */
	private static String loadRaw(Context ctx, String key) {
		Object value = PreferenceManager.getDefaultSharedPreferences(ctx).getAll().get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static String loadPreferences(Context ctx, String key, String def) {
		String s = loadRaw(ctx, key);
		return s == null ? def : s;
	}

	public static int loadPreferences(Context ctx, String key, int def) {
		try {
			return Integer.parseInt(loadPreferences(ctx, key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long loadPreferences(Context ctx, String key, long def) {
		try {
			return Long.parseLong(loadPreferences(ctx, key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean loadPreferences(Context ctx, String key, boolean def) {
		String s = loadRaw(ctx, key);
		if ("true".equalsIgnoreCase(s)) return true;
		if ("false".equalsIgnoreCase(s)) return false;
		return def;
	}

	/** Same rule as KeyActivity: a key must not be null or empty. */
	public static boolean checkKey(String key) {
		return key != null && key.length() > 0;
	}

	public static void functionNotAvailable(Context ctx) {
		Toast.makeText(ctx, R.string.functionNotAvailable, Toast.LENGTH_SHORT).show();
	}

	public static OnClickListener getAlertClickListener(final Context ctx, final String message) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ctx).setMessage(message)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		};
	}

	public static Intent getDefaultAlarmClockIntent(Context ctx) {
		return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
	}

	/**
	 * Unit 0 = mg/dl (stored unit), 1 = mmol/l; other codes leave the value unchanged. No rounding.
	 */
	public static double getGlucose(double value, int fromUnit, int toUnit) {
		if (fromUnit == 1 && toUnit == 0) return value * GLUCOSE_FACTOR;
		if (fromUnit == 0 && toUnit == 1) return value / GLUCOSE_FACTOR;
		return value;
	}

	public static String getUnitGlucose(Context ctx, int unit) {
		switch (unit) {
		case 0:
			return ctx.getString(R.string.glucose_unit_mg);
		case 1:
			return ctx.getString(R.string.glucose_unit_mmol);
		}
		return null;
	}

	/** Calendar day in the default time zone, as DiabCursorAdapter.isDateToday. */
	public static boolean isDateToday(long millis) {
		Calendar today = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		return today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == date.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean isOdd(int n) {
		return (n & 1) != 0;
	}

	/**
	 * Sends an SMS and/or an e-mail when the glucose value (mg/dl) is out of range and the
	 * notification preferences are on. Runs on worker threads too: no Toast, no dialog.
	 */
	public static void checkGlucoseLevelAndSendMailSms(Context ctx, double mgdl) {
		if (mgdl >= DiabData.lowLevel && mgdl <= DiabData.highLevel) return;
		String text = ctx.getString(R.string.message_glucose_limit_exceeded);

		String number = loadPreferences(ctx, "SMS_number", "");
		if (loadPreferences(ctx, "notifications_sms", false) && number.length() > 0) {
			try {
				SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
			} catch (Exception e) {
				Log.e(TAG, "SMS not sent", e);
			}
		}

		String address = loadPreferences(ctx, "Email_address", "");
		if (loadPreferences(ctx, "notifications_email", false) && address.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
			intent.putExtra(Intent.EXTRA_SUBJECT, text);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				ctx.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "e-mail not sent", e);
			}
		}
	}
}
