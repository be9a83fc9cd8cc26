/*
 * Each queued intent is handled on the IntentService worker thread by running one location poll to
 * completion and then reporting the intent as complete to AlarmReceiver.
 */
package com.lanlevel.location.repeatalarm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlevel.common.FolrApplication;

public class LocationUpdateService extends IntentService {
    
	NotificationCompat.Builder builder; 
	
    public LocationUpdateService() {
        super("SchedulingService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("LocationUpdateService", "onHandleIntent");
        try{
        	// The constructor calls run() directly, so this blocks for the twenty-second poll
        	// before returning, and the instance is then discarded.
        	new LocationPoller(FolrApplication.getAppContext());
        } catch (Exception ex){
        		ex.printStackTrace();
        }
        // This sits after the catch, so completion is reported even when the poll throws.
        AlarmReceiver.completeWakefulIntent(intent);
    }
}
