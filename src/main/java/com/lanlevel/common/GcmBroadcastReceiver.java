/*
 * Passes each intent carrying the GCM receive action to GcmIntentService as a wakeful service
 * start, on a copy of the intent so that its extras go along; other actions are ignored.
 */
package com.lanlevel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each received push message to GcmIntentService, holding a wake lock until the service has
 * handled it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			startWakefulService(context, new Intent(intent).setClass(context, GcmIntentService.class));
			// Tells the sender of the ordered broadcast that the message was handled.
			setResultCode(Activity.RESULT_OK);
		}
	}
}
