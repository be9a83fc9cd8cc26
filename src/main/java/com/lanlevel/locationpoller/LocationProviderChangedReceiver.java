/*
 * Listens for location provider changes and, when both the GPS and network providers are disabled,
 * posts a notification that opens the system location settings when tapped. Provider states are
 * read fresh on each broadcast into static fields. The passive provider is read but does not
 * affect the decision. Any exception thrown during the check or while posting is swallowed, so
 * nothing is shown in that case.
 */
package com.lanlevel.locationpoller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.NotificationCompat;

import com.lanlevel.android.R;
import com.lanlevel.common.FolrApplication;

public class LocationProviderChangedReceiver extends BroadcastReceiver {
    /**
     * A fixed ID means a repeated provider change replaces the existing warning instead of
     * stacking a second one.
     */
    public static final int NOTIFICATION_ID = 2;
    NotificationCompat.Builder builder; 
    
	private NotificationManager mNotificationManager;
	private LocationManager locMgr = null;
	
	private static  boolean isGPSEnabled = false;
	private static  boolean isNetworkEnabled = false;
    private static  boolean isPassiveEnabled = false;
    
	@Override
	public void onReceive(Context context, Intent intent) {
       
        // Intents with any other action are ignored.
        if(intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)){
        	try {
        		
        		locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        		isGPSEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        		isNetworkEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        		isPassiveEnabled = locMgr.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        		
        		// warn the user when neither GPS nor network location is available
        		if(!isGPSEnabled && !isNetworkEnabled){
	        		mNotificationManager = (NotificationManager)
	    	    	          context.getSystemService(Context.NOTIFICATION_SERVICE);
		        	final Intent intent2 = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        	// NEW_TASK is required because the settings activity is started from a
		        	// receiver context, not an activity.
		        	intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	
		        	PendingIntent activity = PendingIntent.getActivity(context, 0, intent2, 0);
	   
		        	NotificationCompat.Builder mBuilder =
		        			    new NotificationCompat.Builder(context)
		        			    .setSmallIcon(R.drawable.ic_notification_folr)
		        			    .setContentTitle(FolrApplication.getAppContext().getResources().getText(R.string.location_warning_title))
		        			    .setStyle(new NotificationCompat.BigTextStyle()
		        			    .bigText(FolrApplication.getAppContext().getResources().getText(R.string.location_warning_message)))
		        			    .setAutoCancel(true)
		        			    .setContentText(FolrApplication.getAppContext().getResources().getText(R.string.location_warning_message));
		        	
		    		// Tapping opens location settings, and because auto-cancel is set, the tap
		    		// also dismisses the warning.
		    		mBuilder.setContentIntent(activity);
		    		
		    		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        		}
        	}
        	catch (Exception ex) {
            } 
        }
	}

}
