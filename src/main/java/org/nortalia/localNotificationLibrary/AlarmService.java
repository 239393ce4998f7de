/*
 * Schedules one-shot broadcast alarms that carry notification text, an optional raw sound resource
 * and the calling context's class, and cancels them by request code. alarmServiceStart packs the
 * extras into an intent for AlarmReceiver and wraps it in a PendingIntent keyed by tag. startAlarm
 * then sets that PendingIntent relative to now, and the context and mAlarmSender fields carry
 * state between those two steps. alarmServiceStop rebuilds plain intents with request codes 0 to
 * maxAlarmTag - 1 and cancels each one.
 */
package org.nortalia.localNotificationLibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Calendar;

public class AlarmService
{
	private Context context;
	private PendingIntent mAlarmSender;

	static public AlarmService instance;
	static public AlarmService getInstance()
	{
		if (instance == null)
		{
			instance = new AlarmService();
		}

		return instance;
	}


	public AlarmService()
	{

	}

	public void alarmServiceStart(Context context, int tag, String messageFromNotification, String tickerTitle, String contentTitle, String notificationContent, String soundName, int alarmSec, int alarmMin, int alarmHour)
	{
		this.context = context;

		Intent notifyIntent = new Intent(context, AlarmReceiver.class);
		notifyIntent.putExtra("contentTitle", contentTitle);
		notifyIntent.putExtra("tickerTitle", tickerTitle);
		notifyIntent.putExtra("notificationContent", notificationContent);
		notifyIntent.putExtra("messageFromNotification", messageFromNotification);

		String packageName = context.getPackageName();
		// getIdentifier returns 0 when soundName is not a raw resource: then no soundPath is put, and
		// the notification takes the default sound.
		int soundId = context.getResources().getIdentifier(soundName, "raw", packageName);
		if (soundId != 0)
		{
			notifyIntent.putExtra("soundPath", "android.resource://" + packageName + "/" + soundId);
		}

		Bundle extras = new Bundle();

		// The caller context's class travels as a Parcelable inside a nested Bundle, under the
		// keys that NotificationService reads back to open that class.
		Parcelable holder = new ActivityClassHolder(context.getClass());
		extras.putParcelable("class", holder);

		notifyIntent.putExtra("activityClass", extras);

		// FLAG_CANCEL_CURRENT with the same tag replaces an earlier alarm of that tag, so each tag
		// holds at most one pending alarm.
		mAlarmSender = PendingIntent.getBroadcast(context, tag, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		this.startAlarm(alarmSec, alarmMin, alarmHour);
	}

	public void alarmServiceStartDefault(Context context, int tag,	String messageFromNotification, String tickerTitle, String contentTitle, String notificationContent, String soundName, int alarmSec, int alarmMin, int alarmHour)
	{
		AlarmServiceDefault.getInstance().alarmServiceStart(context, tag, tickerTitle, contentTitle, notificationContent, soundName, alarmSec, alarmMin, alarmHour);
	}

	private void startAlarm(int alarmSec, int alarmMin, int alarmHour)
	{
		Calendar c = Calendar.getInstance();

		c.add(Calendar.SECOND, alarmSec);
		c.add(Calendar.MINUTE, alarmMin);
		// The offsets add up, so 30, 0, 2 fires two hours and thirty seconds from now; RTC uses
		// wall-clock time and does not wake a sleeping device.
		c.add(Calendar.HOUR, alarmHour);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), mAlarmSender);
	}


	public void alarmServiceStop(Context context, int maxAlarmTag)
	{
		for (int i = 0; i < maxAlarmTag; i++)
		{
			this.context = context;
			Intent notifyIntent = new Intent(context, AlarmReceiver.class);
			// Extras are left out because PendingIntent matching ignores them; alarms with tags
			// equal to or above maxAlarmTag stay scheduled.
			mAlarmSender = PendingIntent.getBroadcast(context,	i, notifyIntent, 0);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(mAlarmSender);
		}
	}
}
