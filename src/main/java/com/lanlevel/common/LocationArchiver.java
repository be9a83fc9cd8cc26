/*
 * archiveLocation stores a log as a row tagged with the signed-in user's ID, saves it as the last
 * log in SessionUtil and asks tryToClearQueue to send. Sending runs on the main thread. postOldest
 * reads the current user's lowest-ID row and posts it with the battery level; on success it
 * deletes that row and calls itself again, so rows go out in insertion order. The sending flag
 * stops a second chain from starting while one is running, and a failure clears it before
 * scheduling the retry alarm.
 */
package com.lanlevel.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lanlevel.model.APISuccess;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.SessionUtil;

/**
 * Queues location logs in FolrSQLiteHelper's table and posts them, oldest first, one at a time.
 * A failed post leaves the queue as it is and sets an alarm for ArchiverAlarmReceiver to try again.
 */
public class LocationArchiver {

	private static final String TAG = "LocationArchiver";
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	private static final long RETRY_DELAY = 5 * 60 * 1000;
	/**
	 * Created lazily under the class lock, so all callers share one instance and therefore one
	 * sending flag.
	 */
	private static LocationArchiver sharedInstance;
	// true while a post is on its way; only touched on the main thread
	private boolean sending = false;

	public static synchronized LocationArchiver shareLocationArchiver() {
		if (sharedInstance == null) {
			sharedInstance = new LocationArchiver();
		}
		return sharedInstance;
	}

	public void archiveLocation(LocationLog log) {
		Context context = FolrApplication.getAppContext();
		SessionUtil session = new SessionUtil(context);
		ContentValues values = new ContentValues();
		// The row is tagged with the user ID because postOldest only reads rows matching the
		// current session's user.
		values.put(FolrSQLiteHelper.COLUMN_USERID, session.retrieveUserID());
		values.put(FolrSQLiteHelper.COLUMN_ADDRESS, log.address);
		values.put(FolrSQLiteHelper.COLUMN_ACCURACY, log.accuracy);
		values.put(FolrSQLiteHelper.COLUMN_DATETAKEN, log.captured_at);
		values.put(FolrSQLiteHelper.COLUMN_LATITUDE, log.latitude);
		values.put(FolrSQLiteHelper.COLUMN_LONGITUDE, log.longitude);
		values.put(FolrSQLiteHelper.COLUMN_SPEED, log.speed);
		FolrSQLiteHelper helper = new FolrSQLiteHelper(context);
		helper.getWritableDatabase().insert(FolrSQLiteHelper.TABLE_LOCATIONS, null, values);
		// Each call opens and closes its own helper.
		helper.close();
		session.setLastLocationLog(log);
		// If a chain is already running, this call does nothing, and the new row, having the
		// highest ID, is reached when the chain gets to it.
		tryToClearQueue();
	}

	/**
	 * May be called on any thread: the posts start on the main thread, so their answers arrive
	 * even when the calling thread is gone.
	 */
	public void tryToClearQueue() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The check runs on the main thread, and postOldest sets sending before it
				// returns, so two queued runnables cannot both start a chain.
				if (!sending) {
					postOldest();
				}
			}
		});
	}

	private void postOldest() {
		final FolrSQLiteHelper helper = new FolrSQLiteHelper(FolrApplication.getAppContext());
		// Only the signed-in user's rows: the others wait until their user signs in again.
		Cursor c = helper.getReadableDatabase().query(FolrSQLiteHelper.TABLE_LOCATIONS, null, FolrSQLiteHelper.COLUMN_USERID + " = ?",
				new String[] { new SessionUtil(FolrApplication.getAppContext()).retrieveUserID() }, null, null, FolrSQLiteHelper.COLUMN_ID + " ASC", "1");
		// sending stays true from here until this user's queue is empty or a post fails.
		sending = c.moveToFirst();
		// An empty queue ends the chain with sending false, so the next tryToClearQueue starts a
		// new one.
		if (!sending) {
			c.close();
			helper.close();
			return;
		}
		// Kept so the success callback deletes exactly the row that was posted.
		final String id = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_ID));
		LocationLog log = new LocationLog();
		log.address = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_ADDRESS));
		log.accuracy = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_ACCURACY));
		log.captured_at = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_DATETAKEN));
		log.latitude = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_LATITUDE));
		log.longitude = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_LONGITUDE));
		log.speed = c.getString(c.getColumnIndex(FolrSQLiteHelper.COLUMN_SPEED));
		c.close();
		// Closed before the network call; onSuccess opens it again through getWritableDatabase.
		helper.close();

		HTTPClient.getInstance().trackingsPOST(log, batteryLevel(), APISuccess.class, new Callback() {
			@Override
			public void onSuccess(Object object) {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete(FolrSQLiteHelper.TABLE_LOCATIONS, FolrSQLiteHelper.COLUMN_ID + " = ?", new String[] { id });
				helper.close();
				// Goes on with the next oldest row; the chain ends when postOldest finds none.
				postOldest();
			}

			@Override
			public void onFailure(Object object, int statusCode) {
				// The row stays in the table, so the retry posts the same row first.
				retryLater();
			}

			@Override
			public void onLocalFailure(String errorText) {
				retryLater();
			}
		});
	}

	private void retryLater() {
		Log.d(TAG, "post failed, retrying later");
		// Cleared so that a tryToClearQueue before the alarm, for example from a new location, can
		// start sending again.
		sending = false;
		Context context = FolrApplication.getAppContext();
		// With the same intent, request code 0 and no flags, the same PendingIntent comes back
		// each time, so set replaces a retry alarm that is still pending instead of adding
		// another.
		PendingIntent retry = PendingIntent.getBroadcast(context, 0, new Intent(context, ArchiverAlarmReceiver.class), 0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + RETRY_DELAY, retry);
	}

	/** The battery charge in percent, or -1 when unknown. */
	private float batteryLevel() {
		// With a null receiver this only reads the sticky battery broadcast, without registering
		// anything.
		Intent battery = FolrApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		// Example: level 45 of scale 50 gives 100 * 45 / 50 = 90.0.
		return 100f * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}
}
