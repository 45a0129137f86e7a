/*
 * Schedules, cancels and detects a single broadcast alarm that, when it fires, asks a background
 * service to download messages. The three scheduling methods all build the same Intent for this
 * receiver with request code 0, so the system treats them as one PendingIntent. A new alarm
 * therefore replaces the old one, and cancelAlarm matches it whatever extras it carries. onReceive
 * hands off to downloadMessages, which reads a stored timestamp to limit the download window.
 */
package com.fenrovia.android.diabetes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Extras key under which the caller's Bundle travels with the alarm; onReceive does not read
	 * it.
	 */
	private static final String REMINDER_BUNDLE = "reminderBundle";
	public static final String ALARMTIME = "alarmTime";
	public static final String ALARMTIME_MESSAGE = "alarmTime_message";

	public static void createOnShotAlarm(Context context, Bundle extras, int timeoutInMinutes) {
		Intent intent = new Intent(context, AlarmReceiver.class);

		if (extras != null) {
			intent.putExtra(REMINDER_BUNDLE, extras);
		}

		// FLAG_UPDATE_CURRENT keeps one PendingIntent and swaps in the newest extras, since Intent
		// matching ignores extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());

		// Wall-clock trigger: at 10:00 with timeoutInMinutes 30 the alarm fires at 10:30 and,
		// being RTC_WAKEUP, wakes the device.
		time.add(Calendar.MINUTE, timeoutInMinutes);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

	}

	public static void createRepeatingAlarm(Context context, Bundle extras, long interval) {
		Intent intent = new Intent(context, AlarmReceiver.class);

		if (extras != null) {
			intent.putExtra(REMINDER_BUNDLE, extras);
		}

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The first trigger is the current elapsed time, so the alarm fires at once and then every
		// interval milliseconds; elapsed time is unaffected by wall-clock changes.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pendingIntent);
	}

	public static void cancelAlarm(Context context, Bundle extras) {
		Intent intent = new Intent(context, AlarmReceiver.class);

		if (extras != null) {
			intent.putExtra(REMINDER_BUNDLE, extras);
		}

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmMgr.cancel(pendingIntent);

		// Cancelling the PendingIntent itself as well makes isAlarmUp return false afterwards.
		pendingIntent.cancel();
		Log.i("test", "AlarmReceiver cancel");
	}

	public static boolean isAlarmUp(Context context) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_NO_CREATE returns null instead of creating one, so a non-null result means a
		// matching PendingIntent is still registered.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		return pi != null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("test", "AlarmReceiver start");
		try {

			downloadMessages(context);


		} catch (Exception e) {
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			e.printStackTrace();

		}
	}

	private void downloadMessages(Context context) {
		// The default of 0 stands for no stored time, which leaves the download without a date
		// range.
		long lastDate = Tools.loadPreferences(context, ALARMTIME_MESSAGE, (long)0);

		Intent intent = new Intent("com.fenrovia.service.download.messages");
		if (intent != null) {
			intent.putExtra("download_alluser", true);
			intent.putExtra("download_show_toast", false);
			intent.putExtra("download_filter", true);
			intent.putExtra("download_new", true);
			intent.putExtra("download_send", true);

			// restrict the download to the period since the last stored time
			if (lastDate > 0){
				Log.i("test", "lastdate " + lastDate);
				intent.putExtra(
						"download_startdate",
						lastDate);
				intent.putExtra(
						"download_enddate",
						Calendar.getInstance().getTimeInMillis());
			}

			context.startService(intent);
		}
	}

}
