package com.lanlevel.location.repeatalarm;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.content.Context;
import android.content.Intent;
public class AlarmReceiver extends WakefulBroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {}
}
