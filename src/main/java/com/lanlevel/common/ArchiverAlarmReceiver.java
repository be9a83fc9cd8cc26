package com.lanlevel.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ArchiverAlarmReceiver extends BroadcastReceiver {
	
	public final static String TAG = "ArchiverAlarmReceiver";
	
	// This method will be called when it is the right time
	// to flush the location archiver
	@Override
	public void onReceive(Context context, Intent intent) {  
		Log.d(TAG, "onReceive");

	    // This runs on the main thread, so it only triggers a queue flush on the shared archiver
	    // instance.
	    LocationArchiver.shareLocationArchiver().tryToClearQueue();
	}
}
