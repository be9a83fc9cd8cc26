/*
 * Turns each alarm broadcast into a start of LocationUpdateService through startWakefulService, so
 * the device stays awake from the broadcast until the service begins its work.
 */
package com.lanlevel.location.repeatalarm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts LocationUpdateService holding a wake lock, which the service releases when its poll is
 * done.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(context, LocationUpdateService.class));
	}
}
