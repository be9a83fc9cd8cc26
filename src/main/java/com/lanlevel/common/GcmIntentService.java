/*
 * Turns each incoming push message into a status-bar notification, handling one intent at a time
 * on the IntentService worker thread. onHandleIntent sorts messages by type. For ordinary messages
 * it reads a notification type from loc-key and a JSON argument array from loc-args, and the
 * array's length decides which fields it holds. The sender name may be replaced by a phone-contact
 * name before a localized title and text are formatted and posted through sendNotification.
 * Several types also store their text in default SharedPreferences for display after login, and
 * the wake lock taken by GcmBroadcastReceiver is released last.
 */
package com.lanlevel.common;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanlevel.activity.HomeActivity;
import com.lanlevel.android.R;
import com.lanlevel.locationpoller.LocationPoller;
import com.lanlevel.locationpoller.LocationPollerService;
import com.lanlevel.locationpoller.LocationReceiver;
import com.lanlevel.util.UIUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted with this same id and no tag, so a new one replaces the
     * previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Reassigned on each sendNotification call.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    /**
     * IntentService requires a no-argument constructor, and the name passed here labels its worker
     * thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    public static final String TAG = "GcmIntentService";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Any exception thrown in the handling below lands in the empty catch at the end, so
        // nothing propagates out of onHandleIntent.
        try {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        // Stays empty unless a matching type branch sets it, and only a non-empty value is written
        // to preferences.
        String folrNotificationMessage = "";


        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type, ignoring any message types
             * that aren't recognized.
             **/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send-error and deleted-message types post a generic notification carrying the
                // raw Bundle text and store nothing for later display.
                sendNotification("GCM Notification", "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("GCM Notification", "Deleted messages on server: " +
                        extras.toString());
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	
                // Post notification of received message.
            	if(extras.containsKey("loc-key") && extras.getString("loc-key", "").length() != 0 && extras.containsKey("loc-args") && extras.getString("loc-args", "").length() != 0) {
            		
            		// Get the notification type
              	  	String notificationType = extras.getString("loc-key");
            		
              	  	// The defaults used if the arguments don't provide the data
              	  	String userName = "a Folr user";
      			    // These defaults survive whenever the argument array has an unrecognised
      			    // length or parsing fails early.
      			    String countrycode = "0";
      				String phonenumber = "";
              	  	
              	  	// Only the seven-element layout fills these three, and following_update posts
              	  	// only when all three are non-empty.
              	  	String from_time = "";
              	  	String to_time = "";
              	  	String activeDaysCode = "";
              	  	try {
              	  	 	// The exact array length picks the layout: 1 is [name], 2 is [skipped,
              	  	 	// name], 4 is [skipped, name, country code, phone], and 7 is [skipped,
              	  	 	// name, from, to, days, country code, phone]. A 3-element array matches
              	  	 	// none of these, so userName stays "a Folr user".
              	  	 	JSONArray arg = new JSONArray(extras.getString("loc-args"));
            		
              	  	    // Get the userName of the user sending the following request 
            			if(arg.length() == 1) {
            				userName = arg.getString(0);
            			}
              	  	 	// The first argument is skipped
              	  	 	if(arg.length() == 2) {
              	  	 		// Position 0 is read only to step past it, and its value is not used.
              	  	 		arg.getString(0);
              	  	 		userName = arg.getString(1);
              	  	 	}
              	  	 	// Get the name through the phone address book
              	  	 	if(arg.length() == 4) {
              	  	 		arg.getString(0);
              	  	 		userName = arg.getString(1);
              	  	 		countrycode = arg.getString(2);
              	  	 		phonenumber = arg.getString(3);
              	  	 	}
            			if(arg.length() == 7) {
            				arg.getString(0);
            				userName = arg.getString(1);
            				from_time = arg.getString(2);
            				to_time = arg.getString(3);
            				activeDaysCode = arg.getString(4);
            				countrycode = arg.getString(5);
            				phonenumber = arg.getString(6);
            				
            				// Translate the days to the local strings
            				activeDaysCode = activeDaysCode.replace("mon", FolrApplication.getAppContext().getResources().getString(R.string.monday_short));
            				// The replacements run one after another on the growing string, so a
            				// localized name that contains a later English token would be replaced
            				// again. A code such as mon,fri becomes the two localized short names
            				// with the comma kept.
            				activeDaysCode = activeDaysCode.replace("tue", FolrApplication.getAppContext().getResources().getString(R.string.tuesday_short));
            				activeDaysCode = activeDaysCode.replace("wed", FolrApplication.getAppContext().getResources().getString(R.string.wednesday_short));
            				activeDaysCode = activeDaysCode.replace("thu", FolrApplication.getAppContext().getResources().getString(R.string.thursday_short));
            				activeDaysCode = activeDaysCode.replace("fri", FolrApplication.getAppContext().getResources().getString(R.string.friday_short));
            				activeDaysCode = activeDaysCode.replace("sat", FolrApplication.getAppContext().getResources().getString(R.string.saturday_short));
            				activeDaysCode = activeDaysCode.replace("sun", FolrApplication.getAppContext().getResources().getString(R.string.sunday_short));
            				
            			}
              	  	 	
              	  	 	// A contact lookup happens only when a phone number was parsed, which
              	  	 	// means layouts 4 and 7. The parsed name is passed in with the country
              	  	 	// code and number, and the call's result replaces it.
              	  	 	if(phonenumber.length() > 0)
            				userName = UIUtil.extractNameFromPhoneContacts(countrycode, phonenumber, userName);
              	  	        	  	 	
              	  	} catch (JSONException e) {
            			// A parse error is only logged. Handling continues with whatever fields
            			// were set before the failure, so a notification can still go out using
            			// the defaults.
            			e.printStackTrace();
            		} catch (ArrayIndexOutOfBoundsException e) {
            			e.printStackTrace();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
              	  	
                  	// The type checks are separate ifs, but each compares against a different
                  	// literal, so at most one matches. An unknown type posts nothing and stores
                  	// nothing.
                  	if(notificationType.equals("following_request")) {
                  		
                  		// create message
                  		sendNotification(getResources().getString(R.string.gcm_following_request_title), String.format(getResources().getString(R.string.gcm_following_request_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_following_request_message), userName);
                  	}	
                  	// This type and foreign_following_remove only notify and leave
                  	// folrNotificationMessage empty, so nothing is kept for after login.
                  	if(notificationType.equals("invitation_remove")) {
                  		sendNotification(getResources().getString(R.string.gcm_invitation_remove_title), String.format(getResources().getString(R.string.gcm_invitation_remove_message), userName));

                  	}
                  	if(notificationType.equals("foreign_following_remove")) {
                  		sendNotification(getResources().getString(R.string.gcm_foreign_following_remove_title), String.format(getResources().getString(R.string.gcm_foreign_following_remove_message), userName));

                  	}
                  	// Accept, reject, disable, enable, remove and account_delete each post and
                  	// store the same formatted text.
                  	if(notificationType.equals("following_accept")) {
                  		
                  		sendNotification(getResources().getString(R.string.gcm_following_accept_title), String.format(getResources().getString(R.string.gcm_following_accept_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_following_accept_message), userName);
                  	}
                  	if(notificationType.equals("following_reject")) {
                  		sendNotification(getResources().getString(R.string.gcm_following_reject_title), String.format(getResources().getString(R.string.gcm_following_reject_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_following_reject_message), userName);
                  	}
                  	if(notificationType.equals("following_disable")) {
                  		sendNotification(getResources().getString(R.string.gcm_following_disable_title), String.format(getResources().getString(R.string.gcm_following_disable_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_following_disable_message), userName);
                  	}
                  	if(notificationType.equals("following_enable")) {
                  		sendNotification(getResources().getString(R.string.gcm_following_enable_title), String.format(getResources().getString(R.string.gcm_following_enable_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_following_enable_message), userName);
                  	}
                  	if(notificationType.equals("following_remove")) {
                  		sendNotification(getResources().getString(R.string.gcm_following_remove_title), String.format(getResources().getString(R.string.gcm_following_remove_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_following_remove_message), userName);
                  	}
                  	
                  	if(notificationType.equals("account_delete")) {
                  		sendNotification(getResources().getString(R.string.gcm_account_deleted_title), String.format(getResources().getString(R.string.gcm_account_deleted_message), userName));
                  		
                  		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.gcm_account_deleted_message), userName);
                  	}
                  	
                  	// The update format takes four arguments in order: name, start time, end time,
                  	// localized days.
                  	if(notificationType.equals("following_update") && 
                  			from_time.length() > 0 && 
                  			to_time.length() > 0 && 
                  			activeDaysCode.length() > 0) {

                  		sendNotification(getResources().getString(R.string.folr_update_title), String.format(getResources().getString(R.string.folr_update_message), userName, from_time, to_time, activeDaysCode));
                  		
                 		// set after log in message
                  		folrNotificationMessage = String.format(getResources().getString(R.string.folr_update_message), userName, from_time, to_time, activeDaysCode);
                  	}
                  	
                  	// For this type the name slot carries a count rather than a name, and the
                  	// branch runs only when UIUtil.isNumeric accepts that value.
                  	if(notificationType.equals("premium_grant") && UIUtil.isNumeric(userName)) {

                  		String message = String.format(getResources().getString(R.string.premium_grant_message_multiple), userName);
                  		
                  		// Integer.valueOf is unboxed for the comparison: a count of exactly 1
                  		// picks the singular wording, while any other count, such as 3, keeps the
                  		// plural text.
                  		if(Integer.valueOf(userName) == 1)
                  			message = String.format(getResources().getString(R.string.premium_grant_message_singular), userName);
                  		
                  		sendNotification(getResources().getString(R.string.premium_grant_title), message);
                  		
                  		// set after log in message
                  		folrNotificationMessage = message;
                  	}
            	}
            	
                // These logs run for every ordinary message, including ones lacking loc-key or
                // loc-args.
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                Log.i(TAG, "Received: " + extras.toString());
                
                // Set the pending message to show on the map screen
                // after the user is logged in
                if(folrNotificationMessage.length() > 0) {
                	// All stored messages share one key, so a later message overwrites an earlier
                	// one that has not been shown yet. commit writes synchronously, which blocks
                	// only this worker thread.
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FolrApplication.getAppContext());
                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putString("pending_folr_notification", folrNotificationMessage);
                	editor.commit();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {}
    }

    /**
     * Requests a location fix from LocationPollerService, passing a LocationPoller intent that
     * carries a LocationReceiver intent under EXTRA_INTENT.
     */
    private void logLocation() {
	    /*
	     * The PendingIntent to receive the case tracking service update
	     */
		Intent pi = new Intent(FolrApplication.getAppContext(), LocationPoller.class);
		pi.putExtra(LocationPoller.EXTRA_INTENT, new Intent(FolrApplication.getAppContext(), LocationReceiver.class));

		LocationPollerService.requestLocation(FolrApplication.getAppContext(), pi);
	}
    
    // Put the message into a notification and post it.
    private void sendNotification(String title, String msg) {
    	
        // The manager is fetched again on each call rather than cached from the constructor.
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Request code 0 with no flags gives the same PendingIntent for every notification, and
        // tapping any of them opens HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		new Intent(this, HomeActivity.class), 0);
        
        // BigTextStyle shows the full message when expanded, the content text is the collapsed
        // line, and auto-cancel removes the notification when tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.ic_notification_folr)
        .setContentTitle(title)
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg))
        .setAutoCancel(true)
        .setContentText(msg);
        
    	Uri defaultNotificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The defaults are limited to vibration so they do not override the explicit default
		// notification sound set on the next line.
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		mBuilder.setSound(defaultNotificationSoundUri);
        
        mBuilder.setContentIntent(contentIntent);
        // Posting under the fixed NOTIFICATION_ID replaces any notification this service showed
        // before.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
