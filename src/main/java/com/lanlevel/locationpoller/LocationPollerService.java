/*
 * Schedules and runs one-shot location polls. setServiceAlarm sets up a repeating wake-up
 * broadcast to LocationPoller that carries an intent aimed at LocationReceiver, and
 * requestLocation starts this service with a copy of a request intent. onStartCommand takes the
 * reply intent from LocationPoller.EXTRA_INTENT, picks the first enabled provider in PROVIDERS
 * order and hands the work to a Poll. The Poll broadcasts the reply once, then stops the service
 * for its own start id. A request with no reply intent, outside the allowed time and day, or with
 * no enabled provider stops at once.
 */
package com.lanlevel.locationpoller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lanlevel.util.SessionUtil;

/**
 * Gets one location fix per request and broadcasts it with a copy of the request's
 * LocationPoller.EXTRA_INTENT. It polls only when some follower may follow now.
 */
public class LocationPollerService extends Service {

	private static final String TAG = "LocationPollerService";
	/**
	 * Two minutes in milliseconds, used when the request carries no LocationPoller.EXTRA_TIMEOUT.
	 */
	private static final int DEFAULT_TIMEOUT = 2 * 60 * 1000;
	/**
	 * The order matters because onStartCommand uses only the first enabled provider: network wins
	 * over GPS, and passive is the last resort.
	 */
	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER,
			LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	public static void requestLocation(Context context, Intent intent) {
		// The caller's intent is copied before its class is set, so the caller's own intent keeps
		// its component.
		context.startService(new Intent(intent).setClass(context, LocationPollerService.class));
	}

	/**
	 * Polls now and then every tracking frequency minutes.
	 */
	public static void setServiceAlarm(Context context) {
		// Minutes to milliseconds; for example, a frequency of 5 gives 300000 ms.
		long period = (long) (new SessionUtil(context).retrieveTrackingFrequency() * 60 * 1000);
		// The first trigger is now, and every later one comes one period after the previous.
		alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime(), period, pollerIntent(context));
	}

	public static void cancelServiceAlarm(Context context) {
		// The cancel matches because pollerIntent builds an equal PendingIntent: the same
		// component and request code 0. Intent extras take no part in that match.
		alarmManager(context).cancel(pollerIntent(context));
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pollerIntent(Context context) {
		Intent intent = new Intent(context, LocationPoller.class);
		intent.putExtra(LocationPoller.EXTRA_INTENT, new Intent(context, LocationReceiver.class));
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is guarded here, and without a reply intent there is nothing to broadcast
		// a result with.
		Intent answer = intent == null ? null : (Intent) intent.getParcelableExtra(LocationPoller.EXTRA_INTENT);
		if (answer != null && PermissionSettings.validTimeAndDayForLocationPolling(this)) {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider)) {
					// Each start gets its own Poll with its own startId, so the poll's stopSelf
					// refers to the request that started it.
					new Poll(locationManager, provider, answer, startId)
							.start(intent.getIntExtra(LocationPoller.EXTRA_TIMEOUT, DEFAULT_TIMEOUT));
					return START_NOT_STICKY;
				}
			}
		}
		Log.d(TAG, "nothing to poll");
		// stopSelf(startId) takes effect only when no later start has arrived since this one.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** One request: the first fix, or the last known one when the timeout comes first. */
	private class Poll implements LocationListener, Runnable {
		private final LocationManager locationManager;
		private final String provider;
		private final Intent answer;
		private final int startId;
		/**
		 * The handler runs on the main looper, the same looper that the single update is delivered
		 * on, so the timeout and the fix never run at the same time.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());

		Poll(LocationManager locationManager, String provider, Intent answer, int startId) {
			this.locationManager = locationManager;
			this.provider = provider;
			// The intent is copied so that the extras added by finish never touch the request's
			// intent.
			this.answer = new Intent(answer);
			this.startId = startId;
		}

		void start(int timeout) {
			locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			// The delay runs this Poll's run(). Whichever of run() and onLocationChanged comes
			// first calls finish, which cancels the other.
			handler.postDelayed(this, timeout);
		}

		@Override
		public void onLocationChanged(Location location) {
			finish(LocationPoller.EXTRA_LOCATION, location);
		}

		// the timeout
		@Override
		public void run() {
			answer.putExtra(LocationPoller.EXTRA_ERROR, "Timeout!");
			// The last known location may be null. It is still sent under EXTRA_LASTKNOWN, next to
			// the error text.
			finish(LocationPoller.EXTRA_LASTKNOWN, locationManager.getLastKnownLocation(provider));
		}

		private void finish(String key, Location location) {
			// Removing both the location request and the pending timeout keeps each poll to
			// exactly one broadcast and one stopSelf.
			locationManager.removeUpdates(this);
			handler.removeCallbacks(this);
			sendBroadcast(answer.putExtra(key, location));
			stopSelf(startId);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
