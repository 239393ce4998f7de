/*
 * Service that turns the extras AlarmService puts on its intent into a status-bar notification
 * that opens the stored activity class. onStart hands the intent to sendNotification, which reads
 * the extras with fallbacks, builds a notification and posts it under id 0.
 */
package org.nortalia.localNotificationLibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

public class NotificationService extends Service
{
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		// Any exception, such as a null bundle when activityClass is absent, ends the start with
		// no notification and without reaching super.onStart.
		try
		{
			sendNotification(intent, startId);
		}
		catch (Exception e)
		{

		}
	}

	private void sendNotification(Intent intent, int startId) throws NullPointerException 
	{
		Class activityClass = ((ActivityClassHolder)intent.getBundleExtra("activityClass").getParcelable("class")).getActivityClass();

		String contentTitle = intent.hasExtra("contentTitle") ? intent.getStringExtra("contentTitle") : "";
		// The ticker falls back to the title when tickerTitle is absent; the other texts fall back
		// to empty strings.
		String tickerTitle = intent.hasExtra("tickerTitle") ? intent.getStringExtra("tickerTitle") : contentTitle;
		String messageFromNotification = intent.hasExtra("messageFromNotification") ? intent.getStringExtra("messageFromNotification") : "";
		String notificationContent = intent.hasExtra("notificationContent") ? intent.getStringExtra("notificationContent") : "";
		String soundPath = intent.hasExtra("soundPath") ? intent.getStringExtra("soundPath") : "";

		super.onStart(intent, startId);

		NotificationManager nm = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent( getApplicationContext(), activityClass);
		Notification notification = new Notification(R.drawable.ic_launcher, tickerTitle, System.currentTimeMillis());
		// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the activity forward
		// instead of stacking a new one, and that instance receives messageFromNotification.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("messageFromNotification", messageFromNotification);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras with the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
		                              notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		if (soundPath != null && !soundPath.equals(""))
		{
			notification.sound = Uri.parse(soundPath);
		}
		else
		{ 
			//set default sound in notification
			notification.defaults |= Notification.DEFAULT_SOUND;

		}

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE; 
		notification.setLatestEventInfo(getApplicationContext(), contentTitle, notificationContent, contentIntent);
		// Id 0 is used for every notification, so a new one replaces any that is still shown.
		nm.notify(0,notification);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
