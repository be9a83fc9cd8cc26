package com.lanlevel.locationpoller;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
public class LocationPollerService extends IntentService {
	public LocationPollerService() { super("LocationPollerService"); }
	public static void requestLocation(Context context, Intent intent) {}
	public static void setServiceAlarm(Context context) {}
	public static void cancelServiceAlarm(Context context) {}
	@Override protected void onHandleIntent(Intent intent) {}
}
