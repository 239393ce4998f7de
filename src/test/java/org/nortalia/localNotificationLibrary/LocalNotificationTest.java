/*
 * Robolectric tests drive AlarmService and AlarmServiceDefault against a shadow AlarmManager, then
 * fire the recorded alarms and run NotificationService to inspect the notification it posts.
 * alarm() finds a scheduled alarm by receiver class and request code, and post() runs the service
 * on an intent and returns notification 0. setUp resets both singletons, so each test starts from
 * new instances.
 */
package org.nortalia.localNotificationLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	private Activity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp()
	{
		AlarmService.instance = null;
		AlarmServiceDefault.instance = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow records every alarm set on the activity's AlarmManager, so tests can list and
		// fire them.
		alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void alarmPostsNotificationThatOpensTheActivity()
	{
		long now = System.currentTimeMillis();
		// A second start with the same tag 3 is expected to replace this one, leaving one
		// scheduled alarm.
		AlarmService.getInstance().alarmServiceStart(activity, 3, "old", "old", "old", "old", "", 0, 0, 5);
		AlarmService.getInstance().alarmServiceStart(activity, 3, "message", "ticker", "title", "text", "android:raw/fallbackring", 30, 2, 1);

		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarm(AlarmReceiver.class, 3);
		assertEquals(AlarmManager.RTC, alarm.getType());
		// Expected offset: 1 hour + 2 minutes + 30 seconds = 3,750,000 ms past now, with 5 s of
		// slack.
		assertEquals(now + HOUR + 2 * 60 * 1000 + 30 * 1000, alarm.getTriggerAtMs(), 5000);

		alarms.fireAlarm(alarm);
		// Idling the main looper lets AlarmReceiver run and start NotificationService, which the
		// shadow application then hands back.
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = post(shadowOf(activity.getApplication()).getNextStartedService());

		assertEquals("ticker", notification.tickerText.toString());
		assertEquals("title", shadowOf(notification).getContentTitle().toString());
		assertEquals("text", shadowOf(notification).getContentText().toString());
		assertEquals(R.drawable.ic_launcher, notification.icon);
		int soundId = activity.getResources().getIdentifier("android:raw/fallbackring", null, null);
		// The expected sound is an android.resource URI built from the package name and the id the
		// raw resource name resolves to.
		assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + soundId), notification.sound);
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);

		// The saved intent behind contentIntent shows which activity the notification opens and
		// with which flags and extras.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, opened.getFlags() & flags);
		assertEquals("message", opened.getStringExtra("messageFromNotification"));
	}

	@Test
	public void stopCancelsTagsBelowMaxAndKeepsFollowUp()
	{
		for (int tag = 0; tag < 3; tag++)
		{
			AlarmService.getInstance().alarmServiceStart(activity, tag, "", "ticker", "title", "text", "", 0, 0, 1);
		}
		// Tags 0 to 2 add one alarm each, and the default start adds a tag-3 alarm plus the code-9
		// follow-up: five alarms.
		AlarmService.getInstance().alarmServiceStartDefault(activity, 3, "", "ticker", "title", "text", "", 0, 0, 1);

		// Stop cancels alarms with tags below its argument. 0 cancels none (5 left), 2 cancels
		// tags 0 and 1 (3 left), and 10 cancels tags 2 and 3 but keeps the AlarmReceiverBoot
		// follow-up (1 left).
		AlarmService.getInstance().alarmServiceStop(activity, 0);
		assertEquals(5, alarms.getScheduledAlarms().size());
		AlarmService.getInstance().alarmServiceStop(activity, 2);
		assertEquals(3, alarms.getScheduledAlarms().size());
		assertNotNull(alarm(AlarmReceiver.class, 2));
		AlarmService.getInstance().alarmServiceStop(activity, 10);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNotNull(alarm(AlarmReceiverBoot.class, 9));
	}

	@Test
	public void startDefaultSchedulesFollowUpEightHoursLater()
	{
		long now = System.currentTimeMillis();
		// Expected: a tag-2 alarm on AlarmReceiver and a follow-up on AlarmReceiverBoot with
		// request code 9.
		AlarmService.getInstance().alarmServiceStartDefault(activity, 2, "message", "ticker", "title", "text", "", 0, 0, 1);

		assertEquals(2, alarms.getScheduledAlarms().size());
		ScheduledAlarm notificationAlarm = alarm(AlarmReceiver.class, 2);
		assertEquals(now + HOUR, notificationAlarm.getTriggerAtMs(), 5000);
		Intent alarmIntent = shadowOf(notificationAlarm.operation).getSavedIntent();
		assertEquals("", alarmIntent.getStringExtra("messageFromNotification"));
		assertEquals("ticker", alarmIntent.getStringExtra("tickerTitle"));
		assertEquals("title", alarmIntent.getStringExtra("contentTitle"));
		// No raw resource named: no soundPath, so the notification takes the default sound.
		assertNull(alarmIntent.getStringExtra("soundPath"));
		ScheduledAlarm followUp = alarm(AlarmReceiverBoot.class, 9);
		// The follow-up comes 8 * 3,600,000 = 28,800,000 ms after the notification alarm.
		assertEquals(notificationAlarm.getTriggerAtMs() + 8 * HOUR, followUp.getTriggerAtMs(), 5000);
	}

	@Test
	public void reminderHourAndLanguage()
	{
		// The default zone and locale are saved so that finally can restore them for later tests.
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		try
		{
			// Each of these zones has another hour of the day now.
			for (int offset = -11; offset <= 12; offset++)
			{
				// This builds IDs such as "GMT-11", "GMT+0" and "GMT+12".
				TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (offset < 0 ? "" : "+") + offset));
				assertReminder("\\p{ASCII}+");
			}
			Locale.setDefault(new Locale("ru", "RU"));
			// After the locale changes, the singleton is cleared so the next reminder comes from a
			// new instance.
			AlarmServiceDefault.instance = null;
			assertReminder(".*\\p{IsCyrillic}.*");
		}
		finally
		{
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	@Test
	public void followUpAlarmAndBootScheduleNewReminder()
	{
		AlarmServiceDefault.getInstance().alarmServiceStart(activity, 2, "ticker", "title", "text", "", 0, 0, 1);
		// Firing the code-9 follow-up runs AlarmReceiverBoot, which is expected to schedule a
		// reminder with code 8.
		alarms.fireAlarm(alarm(AlarmReceiverBoot.class, 9));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarm(AlarmReceiver.class, 8));

		// Stopping at 9 cancels the code-8 reminder, so its return after BOOT_COMPLETED shows that
		// the boot path schedules it again.
		AlarmService.getInstance().alarmServiceStop(activity, 9);
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarm(AlarmReceiver.class, 8));
	}

	@Test
	public void serviceFallsBackForMissingExtras()
	{
		Bundle extras = new Bundle();
		// The service finds the target activity inside a Bundle under "activityClass", keyed there
		// by "class".
		extras.putParcelable("class", new ActivityClassHolder(Activity.class));
		Intent intent = new Intent(activity, NotificationService.class);
		intent.putExtra("contentTitle", "title");
		intent.putExtra("activityClass", extras);

		// On a device the intent reaches the service through a Parcel.
		Parcel parcel = Parcel.obtain();
		// The round trip sends ActivityClassHolder through writeToParcel and CREATOR.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Notification notification = post(Intent.CREATOR.createFromParcel(parcel));
		// With only contentTitle given, the ticker is expected to fall back to the title.
		assertEquals("title", notification.tickerText.toString());
		assertNull(notification.sound);
		// Without soundPath, no sound URI is set and DEFAULT_SOUND is used instead.
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// An empty soundPath is expected to act like a missing one.
		intent.putExtra("soundPath", "");
		assertNull(post(intent).sound);

		intent.removeExtra("activityClass");
		// cancelAll clears the notifications from earlier posts, so the count shows that nothing
		// is posted without an activity class.
		notificationManager().cancelAll();
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		assertEquals(0, shadowOf(notificationManager()).size());
	}

	private void assertReminder(String textPattern)
	{
		long now = System.currentTimeMillis();
		AlarmServiceDefault.getInstance().createAlarmService(activity);

		ScheduledAlarm reminder = alarm(AlarmReceiver.class, 8);
		// The reminder must be at least 12 hours ahead, less 5 s of slack.
		assertTrue(reminder.getTriggerAtMs() - now >= 12 * HOUR - 5000);
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(reminder.getTriggerAtMs());
		int hour = fires.get(Calendar.HOUR_OF_DAY);
		// It must fire between 10:00 and 21:59 local time in the current default zone.
		assertTrue("hour " + hour, hour >= 10 && hour <= 21);
		assertNotNull(alarm(AlarmReceiverBoot.class, 9));

		Intent alarmIntent = shadowOf(reminder.operation).getSavedIntent();
		assertTrue(alarmIntent.getStringExtra("contentTitle").matches(textPattern));
		// Both texts must match the pattern, so the language follows the default locale.
		assertTrue(alarmIntent.getStringExtra("notificationContent").matches(textPattern));
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent has this request code and targets this
	 * receiver class, or null if none does.
	 */
	private ScheduledAlarm alarm(Class receiver, int requestCode)
	{
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			ShadowPendingIntent operation = shadowOf(alarm.operation);
			if (operation.getRequestCode() == requestCode && operation.getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
			{
				return alarm;
			}
		}
		return null;
	}

	private Notification post(Intent intent)
	{
		// Building the service and calling startCommand runs onStartCommand synchronously with the
		// given intent.
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		// getNotification(0) looks up the notification posted with id 0 and no tag.
		Notification notification = shadowOf(notificationManager()).getNotification(0);
		assertNotNull(notification);
		return notification;
	}

	private NotificationManager notificationManager()
	{
		return (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
