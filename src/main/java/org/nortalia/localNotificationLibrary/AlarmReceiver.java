package org.nortalia.localNotificationLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the alarms that AlarmService sets and starts NotificationService with their extras.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent serviceIntent = new Intent(context, NotificationService.class);
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
	}
}
