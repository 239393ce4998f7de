/*
 * Schedules a reminder notification with a randomly chosen localized text, timed to fire in
 * daytime hours, plus a second alarm to AlarmReceiverBoot eight hours after it. The constructor
 * fills notifications once per instance, using the default locale at that moment.
 * createAlarmService picks an entry, works out the delay and calls alarmServiceStart.
 * alarmServiceStart hands the first alarm to AlarmService under tag 8 and sets the second under
 * request code 9.
 */
package org.nortalia.localNotificationLibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AlarmServiceDefault
{
	private Notification[] notifications;

	static public AlarmServiceDefault instance;
	static public AlarmServiceDefault getInstance()
	{
		if (instance == null)
		{
			instance = new AlarmServiceDefault();
		}

		return instance;
	}


	public AlarmServiceDefault()
	{
		String languageString = Locale.getDefault().toString();

		// Only the exact locale strings ru_RU, RU and ru select the Russian texts; any other, such
		// as ru_UA, gets the English ones.
		if (languageString.equals("ru_RU") || languageString.equals("RU") || languageString.equals("ru"))
		{
			notifications = new Notification[]
			{
				new Notification("", "Я скучаю...", "Я скучаю...", "Ты не забыл обо мне?"),
				new Notification("", "Как одиноко.", "Как одиноко.", "Пойдем поиграем?"),
				new Notification("", "Ты забыл про меня?", "Ты забыл про меня?", "Я тебя очень жду!"),
				new Notification("", "Вау!", "Вау!", "Вот это встряска!"),
				new Notification("", "Поиграем?", "Поиграем?", "Жду тебя в игре!")
				};
		}
		else
		{
			notifications = new Notification[]
			{
				new Notification("", "I'm bored...", "I'm bored...", "Do you forgotten about me?"),
				new Notification("", "How lonely.", "How lonely.", "Let's play?"),
				new Notification("", "Do you forgotten about me?", "Do you forgotten about me?", "I'm looking forward to see you!"),
				new Notification("", "Wow!", "Wow!", "That's shake-up!"),
				new Notification("", "Let's play?", "Let's play?", "Waiting for you in the game!")
			};
		}
	}

	/**
	 * The empty soundName in each entry makes AlarmService find no raw resource, so these
	 * notifications use the default sound.
	 */
	private class Notification 
	{
		public String soundName;
		public String tickerTitle;
		public String title;
		public String content;

		public Notification(String soundName, String tickerTitle, String title, String content)
		{
			this.soundName = soundName;
			this.tickerTitle = tickerTitle;
			this.title = title;
			this.content = content;
		}
	}

	public void createAlarmService(Context context)
	{
		Random rnd = new Random();
		int index = rnd.nextInt(this.notifications.length);
		Notification notification = this.notifications[index];

		Calendar c = Calendar.getInstance();
		int alarmHour = 12;
		// hour is the hour of day twelve hours from now, and the branches push the firing hour
		// into the range 10 to 21. At 15:00 hour is 3, so alarmHour is 12 + 7 = 19 and the alarm
		// fires at 10:00 the next day. At 11:00 hour is 23, so alarmHour is 12 + 11 = 23, also
		// giving 10:00 the next day. At 00:00 hour is 12, nothing is added, and the alarm fires at
		// 12:00.
		int hour = (c.get(Calendar.HOUR_OF_DAY) + 12) % 24;
		if (hour > 21)
		{
			alarmHour += (34 - hour);
		}
		else if (hour < 10)
		{
			alarmHour += (10 - hour);
		}

		// Tag 8 is fixed, so each call replaces the reminder set by the previous call.
		this.alarmServiceStart(context, 8, notification.tickerTitle, notification.title, notification.content, notification.soundName, 0, 0, alarmHour);
	}

	public void alarmServiceStart(Context context, int tag, String tickerTitle, String contentTitle, String notificationContent, String soundName, int alarmSec, int alarmMin, int alarmHour)
	{
		AlarmService.getInstance().alarmServiceStart(context, tag, "", tickerTitle, contentTitle, notificationContent, soundName, alarmSec, alarmMin, alarmHour);

		alarmHour += 8; //Через 8 часов
		this.createNotificationLongTimeOut(context, alarmSec, alarmMin, alarmHour);
	}

	private void createNotificationLongTimeOut(Context context, int alarmSec, int alarmMin, int alarmHour)
	{
		Intent intent = new Intent(context, AlarmReceiverBoot.class);
		// The fixed request code 9 with FLAG_CANCEL_CURRENT keeps a single pending follow-up
		// alarm, replaced on each call. For alarmHour 19 this method receives 27, so the follow-up
		// fires 27 hours from now.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, alarmSec);
		calendar.add(Calendar.MINUTE, alarmMin);
		calendar.add(Calendar.HOUR, alarmHour);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
	}
}
