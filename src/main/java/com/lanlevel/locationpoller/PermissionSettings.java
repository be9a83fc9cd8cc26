/*
 * Keeps the user's accepted follow permissions as "id|from|to|days" strings in a set stored under
 * "permissions" in the default SharedPreferences, and checks whether the current time and weekday
 * fall within them. The two save methods write that set: one replaces it entirely, the other
 * updates a single entry. validTimeAndDayForLocationPolling reads the stored set, while
 * amPermittedToFollow checks a Following object directly. Times are compared as "HH:mm" values
 * only, with the date dropped.
 */
package com.lanlevel.locationpoller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanlevel.common.FolrApplication;
import com.lanlevel.model.Following;
import com.lanlevel.model.FollowingList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class PermissionSettings {
	
	public  static final String TAG = PermissionSettings.class.getSimpleName();
	
	/**
	 * Rebuilds the whole stored set, so a null list stores an empty set. Weekday names become
	 * Calendar.DAY_OF_WEEK numbers (Sunday 1 to Saturday 7), e.g. "mon,fri" becomes "2,6".
	 */
	public static void saveFollowedSettingsToDevice(Context context, FollowingList followings) {
		
			
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		Set<String> followingSet = new HashSet<String>();
		
		if (followings != null && followings.followings != null) {
				
			for(Following f : followings.followings) {
				if (f.state.equals("accepted") || f.state.equals("enabled")) {
					//store Id, from, to in shared preferences
					//                    # id | fromTime | toTime | daysOfWeekString  
					//                    "123 | 03:30 | 10:30 | 1,2,6,7"
					String permission = new String(f.id + "|" +f.follow_from +
							"|" + f.follow_to + "|" + (f.weekdays.replace("sun", "1")
									.replace("mon", "2").replace("tue", "3")
									.replace("wed", "4").replace("thu", "5")
									.replace("fri", "6").replace("sat", "7")));
					followingSet.add(permission);
				}
			}
		}
	
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putStringSet("permissions", followingSet);
		editor.commit();
		
	}
	
	/**
	 * Copies the stored set before editing it, because the set returned by getStringSet must not
	 * be modified. It drops the first entry whose id matches, then re-adds the entry only when the
	 * state is still accepted or enabled.
	 */
	public static void saveSingleFollowedSettingsToDevice(Following followingDetails) {
				
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(FolrApplication.getAppContext());
		
		Set<String> followingSet = new HashSet<String>(mSharedPreferences.getStringSet("permissions", new HashSet<String>()));
		
		Iterator<String> iterator = followingSet.iterator();
		while (iterator.hasNext()) {
			String permission =  iterator.next();
			String[] attributes = permission.split("\\|");
			if (attributes.length == 4) {
				if (attributes[0].equals(followingDetails.id)) {
					followingSet.remove(permission);
					// The entry is removed through the set rather than the iterator, so iteration
					// must stop here.
					break;
				}
			}
		}
		
		
		// The "enable" prefix matches both "enable" and "enabled".
		if (followingDetails.state.equals("accepted") || followingDetails.state.startsWith("enable")) {
			String permission = new String(followingDetails.id + "|" + followingDetails.follow_from +
					"|" + followingDetails.follow_to + "|" + (followingDetails.weekdays.replace("sun", "1")
							.replace("mon", "2").replace("tue", "3")
							.replace("wed", "4").replace("thu", "5")
							.replace("fri", "6").replace("sat", "7")));
			followingSet.add(permission);
		}
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putStringSet("permissions", followingSet);
		editor.commit();
		
	}
	
	public static boolean validTimeAndDayForLocationPolling(Context context){
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date CurrentTime = null;
		try{
			// Formatting then parsing "HH:mm" keeps only the time of day, so it compares with the
			// parsed bounds on one shared date.
			CurrentTime = sdf.parse(sdf.format(new Date()));
			Log.d(TAG, CurrentTime + "");
		}catch (ParseException e) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		
		String dayOfWeek =  cal.get(Calendar.DAY_OF_WEEK) + "";
		Log.d(TAG,  dayOfWeek);
		SharedPreferences mSharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(context);
		Set<String> followingSet = new HashSet<String>(mSharedPreferences.getStringSet("permissions", new HashSet<String>()));
		
		Log.d("LocationPollerService", followingSet.toString());
		for (String followingSetting : followingSet) {
			String[] attributes = followingSetting.split("\\|");
			if (attributes.length == 4) {
				// Day numbers are single digits, so contains("2") finds Monday in "1,2,6,7".
				if (attributes[3].contains(dayOfWeek)){ //is current time within door broadcasting times ?
						Date StartTime = null;
						Date EndTime = null;
						try {
							StartTime = sdf.parse(attributes[1]);
							EndTime = sdf.parse(attributes[2]);
						} catch (ParseException e) {
							e.printStackTrace();
							// A stored entry with an unparseable time is skipped, and the others
							// are still checked.
							continue;
						}
						// A same-day window starts inclusive and ends exclusive: for 03:30–10:30,
						// 03:30 passes and 10:30 fails.
						if (EndTime.after(StartTime)) {
							if (CurrentTime.before(EndTime) && !CurrentTime.before(StartTime)) {
								return true; //in valid time scale
							}
						} else if (!EndTime.after(StartTime)) { // equal bounds make a whole day
							if (!CurrentTime.before(StartTime) || CurrentTime.before(EndTime)) {
								return true;
							}
						
						}
				}
			}
		}
		// Also reached when no permissions are stored.
		return false;
		
	}
	
	/**
	 * Returns true, permitting the follow, whenever anything throws, including a null field or an
	 * unparseable bound. Returns false only for a disabled state or a time outside the window.
	 */
	public static boolean amPermittedToFollow(Following following) {
		
		try {
			
		// Index 0 is filler because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7.
		String namesOfDays[] = {"zero", "sun", "mon", "tue", "wed", "thu", "fri", "sat"} ;
			
		if (following.state.equals("disable") 
				|| following.state.equals("disabled")) {
			return false;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date CurrentTime = null;
		try{
			CurrentTime = sdf.parse(sdf.format(new Date()));
			Log.d(TAG, CurrentTime + "");
		}catch (ParseException e) {
			return true; //optimistic true
		}
		
		Calendar cal = Calendar.getInstance();
		
		String dayOfWeekInLetters =  namesOfDays[cal.get(Calendar.DAY_OF_WEEK)];
		
		if (following.weekdays.contains(dayOfWeekInLetters)){
			Date StartTime = null;
			Date EndTime = null;
			StartTime = sdf.parse(following.follow_from);
			EndTime = sdf.parse(following.follow_to);
			
			if (EndTime.after(StartTime)) {
				if (CurrentTime.before(EndTime) && !CurrentTime.before(StartTime)) {
					return true; //in valid time scale
				}
			} else if (!EndTime.after(StartTime)) { // equal bounds make a whole day
				if (!CurrentTime.before(StartTime) || CurrentTime.before(EndTime)) {
					return true;
				}
			}
		}
		} catch(Exception ex) {
			return true;
		}
		
		return false;
	}

}
