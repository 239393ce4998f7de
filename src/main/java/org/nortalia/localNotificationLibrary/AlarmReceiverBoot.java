package org.nortalia.localNotificationLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the follow-up alarm of AlarmServiceDefault and BOOT_COMPLETED, and schedules a new
 * reminder so that the reminders go on.
 */
public class AlarmReceiverBoot extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmServiceDefault.getInstance().createAlarmService(context);
	}
}
