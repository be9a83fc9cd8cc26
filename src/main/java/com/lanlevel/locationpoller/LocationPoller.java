/*
 * Forwards every broadcast it receives, unchanged, to LocationPollerService.requestLocation along
 * with the receiving context. The EXTRA_ constants are intent extra keys that this class only
 * defines and never reads.
 */
package com.lanlevel.locationpoller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A {@link BroadcastReceiver} which passes received intents on to {@link LocationPollerService}
 */
public class LocationPoller extends BroadcastReceiver {

	public static final String TAG = "LocationPoller";
	
	public final static String EXTRA_INTENT = "com.lanlevel.locationpoller.EXTRA_INTENT";
	public final static String EXTRA_LOCATION = "com.lanlevel.locationpoller.EXTRA_LOCATION";
	public final static String EXTRA_TIMEOUT = "com.lanlevel.locationpoller.EXTRA_TIMEOUT";
	public final static String EXTRA_PROVIDER = "com.lanlevel.locationpoller.EXTRA_PROVIDER";
	public final static String EXTRA_ERROR = "com.lanlevel.locationpoller.EXTRA_ERROR";
	public final static String EXTRA_ERROR_PROVIDER_DISABLED = "com.lanlevel.locationpoller.EXTRA_ERROR_PROV_DISABLED";
	public final static String EXTRA_LASTKNOWN = "com.lanlevel.locationpoller.EXTRA_LASTKNOWN";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		// Nothing is filtered by action here, so whatever intent triggered the broadcast,
		// including its extras, is what the service receives.
		LocationPollerService.requestLocation(context, intent);

	}
	
}
