/*
 * Decides on each app launch whether to ask the user to rate the app, keeping its counters and
 * dates in the default shared preferences. app_launched must be called once per launch. It counts
 * launches and records the first launch time. Once both the launch and day thresholds are met, it
 * tracks prompts and shows the dialog built by showRateDialog. Both methods share one
 * SharedPreferences editor, which app_launched commits at its end and the dialog buttons commit
 * again later. Choosing Rate or No thanks sets dontrateagain, which ends all further counting.
 */
package com.lanlevel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lanlevel.android.R;

public class AppRater {
	/**
	 * The day constants are multiplied in int arithmetic below, so any value above 24 overflows
	 * 2,147,483,647 milliseconds.
	 */
	private final static int DAYS_UNTIL_FIRST_PROMPT = 3;
	private final static int DAYS_UNTIL_NEXT_PROMPT = 10;
	private final static int LAUNCHES_UNTIL_FIRST_PROMPT = 5;
	private final static int LAUNCHES_UNTIL_NEXT_PROMPT = 10;

	private final static String APP_PNAME = "com.lanlevel.android";

	public static void app_launched(Context mContext) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
	    // A missing key reads as false, so a fresh install goes on to count.
	    if (prefs.getBoolean("dontrateagain", false)) { return ; }
	     
	    
	    // Increment launch counter
	    long launch_count = prefs.getLong("launch_count", 0) + 1;
	    Editor editor = prefs.edit();
	    editor.putLong("launch_count", launch_count);
	 
	    // Get date of first launch
	    Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	    // 0 marks a missing key, so the first launch's time is stored once and kept from then on.
	    if (date_firstLaunch == 0) {
	        date_firstLaunch = System.currentTimeMillis();
	        editor.putLong("date_firstlaunch", date_firstLaunch);
	    }
	 
	    // Wait at least n days before opening
	    if (launch_count >= LAUNCHES_UNTIL_FIRST_PROMPT &&
	                        System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_FIRST_PROMPT * 24 * 60 * 60 * 1000)) {
	    	
	    	// prompt_count grows by one on every launch past both thresholds, whether or not the
	    	// dialog appears.
	    	long prompt_count = prefs.getLong("prompt_count", 0) + 1;
	    	editor.putLong("prompt_count", prompt_count);
	    	Long date_lastPrompt = prefs.getLong("date_lastprompt", 0);
		    // The first qualifying launch sets date_lastprompt to now, so the ten-day test below
		    // starts from there.
		    if (date_lastPrompt == 0) {
		    	date_lastPrompt = System.currentTimeMillis();
		        editor.putLong("date_lastprompt", date_lastPrompt);
		    }
	 
	    	// Example: the fifth launch on day three gives prompt_count 1 and shows the dialog.
	    	// The count is then reset to 1, so later qualifying launches read 2, 3 and so on. The
	    	// dialog returns when the count reaches 10, after nine more launches, or once ten days
	    	// have passed since the last showing.
	    	if (prompt_count == 1 || prompt_count  % LAUNCHES_UNTIL_NEXT_PROMPT == 0 || System.currentTimeMillis() >= date_lastPrompt + (DAYS_UNTIL_NEXT_PROMPT * 24 * 60 * 60 * 1000))
	    	{
	    		editor.putLong("prompt_count", 1);
	    		editor.putLong("date_lastprompt", System.currentTimeMillis());
	    		showRateDialog(mContext, editor);
	    	}
	    }
	    
	    // Commits the counters whether or not the dialog was shown; show() returns at once, so
	    // this runs before any button is pressed.
	    editor.commit();
	}   
	
	/**
	 * Builds the dialog from dialog_app_rater and wires its three buttons; editor may be null, in
	 * which case no choice is remembered.
	 */
	public static void showRateDialog(final Context mContext, final Editor editor) {
	    final Dialog dialog = new Dialog(mContext);
	    dialog.setTitle(mContext.getResources().getString(R.string.rate_app_title));
	   
	    LayoutInflater infl = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = infl.inflate(R.layout.dialog_app_rater, null);
	    
	    TextView tv = (TextView) layout.findViewById(R.id.txtHeader);
	    tv.setText(mContext.getResources().getString(R.string.rate_app_description));
	    
	    Button b1 = (Button) layout.findViewById(R.id.btnRate);
	    b1.setText(mContext.getResources().getString(R.string.rate_app_title));
	    b1.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	if (editor != null) {
	        		editor.putBoolean("dontrateagain", true);
	        		editor.commit();
	        	}
	        	
	            // Opens the store page for the package named in APP_PNAME through a market: URI.
	            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
	            dialog.dismiss();
	        }
	    });        
	    
	    // Later only dismisses, so launch counting continues and the dialog can come back.
	    Button b2 = (Button) layout.findViewById(R.id.btnLater);
	    b2.setText(mContext.getResources().getString(R.string.rate_app_later));
	    b2.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            dialog.dismiss();
	        }
	    });        
	    
	    Button b3 = (Button) layout.findViewById(R.id.btnNoThanks);
	    b3.setText(mContext.getResources().getString(R.string.rate_app_no));
	    b3.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            if (editor != null) {
	                editor.putBoolean("dontrateagain", true);
	                editor.commit();
	            }
	            dialog.dismiss();
	        }
	    });
	    
	    dialog.setContentView(layout);
	    dialog.show();
	}
}
