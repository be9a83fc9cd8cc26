/*
 * Collects static helpers for an Android app's screens. They turn dates, durations, speeds,
 * distances and day lists into display text, check and normalise phone numbers and email
 * addresses, match phone numbers to contact names, and show toasts, GPS prompts, progress dialogs
 * and keyboard changes. Most text comes from string resources, read through a passed Context or
 * through the application context from FolrApplication.getAppContext(), so that context must exist
 * before these helpers run. Server errors pass from displayError into friendlyErrorMessage, which
 * maps lower-cased error codes from the constants at the end to localized messages. The list from
 * getDialingCodes is the index space that getCountryZipCodeIndex returns into.
 */
package com.lanlevel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlevel.activity.MobileLoginActivity;
import com.lanlevel.android.R;
import com.lanlevel.common.FolrApplication;
import com.lanlevel.model.APIError;
import com.lanlevel.model.DialingCode;
import com.lanlevel.model.User;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no instance state: every member is static, and the only static fields are the log tag and
 * the error-code constants.
 */
public class UIUtil {

    /**
     * Log tag used by displayError and by the image loader's failure log.
     */
    public static final String TAG = "UIUtil";

    /**
     * Hides the on-screen keyboard for whichever view in the activity has focus; with no focused
     * view there is no window token to pass, so nothing happens.
     */
    public static void hideSoftKeyboard(Activity context) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Current focus can be null, for example before any view has taken focus, which is why the
        // call below is guarded.
        View v = context.getCurrentFocus();
        if (v != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * Keeps only digits and plus signs, wherever they occur, so "+44 (0) 123-45" becomes
	 * "+44012345"; a null argument throws NullPointerException.
	 */
	static public String stripPhoneNumber(String phoneNumber) {
    	return phoneNumber.replaceAll("[^0-9\\+]", "");
    }
    
    /**
     * Shows a long toast near the top of the screen and silently ignores a null context or null or
     * empty text.
     */
    public static void ShowToast(Context context, CharSequence text) {
    	if(context != null && text != null && text.length() != 0){
	    	int duration = Toast.LENGTH_LONG;    	
	    	// Toast.makeText can throw, for example when called from a thread without a Looper;
	    	// the exception is swallowed so a failed toast never interrupts the caller.
	    	try {
		        Toast toast = Toast.makeText(context, text, duration);
		        // Anchors the toast to the top edge and moves it 200 pixels down from there.
		        toast.setGravity(Gravity.TOP, 0, 200);
		        toast.show();
	    	} catch(Exception ex) {
	    		// do nothing
	    	}
    	}
    }
	
	/**
	 * Returns the time from date2 to date1 as text from FriendlyAge, or an empty string when date1
	 * is not later than date2 by at least a whole minute.
	 */
	public static String FriendlyTimeDifference(Date date1, Date date2) {
		String friendlyString = "";
		// Milliseconds divided by 60000 gives whole minutes, truncated toward zero: a gap of 90000
		// ms gives 1, a gap of 59999 ms gives 0.
		long timeDifference = ( date1.getTime() - date2.getTime() ) / 60000;
	    // Zero or negative differences skip FriendlyAge, so a date1 earlier than date2 also yields
	    // "".
	    if(timeDifference > 0)
	    	friendlyString = FriendlyAge(timeDifference);
	    
	    return friendlyString;
	}

	/**
	 * Formats as weekday, day, month and 24-hour time in the device's default locale; a new
	 * formatter is built on each call, so no formatter is shared across threads.
	 */
	public static String FriendlyDate(Date date) {
		SimpleDateFormat simple_date = new SimpleDateFormat("EEE dd MMM HH:mm",Locale.getDefault());
		return simple_date.format(date);
	}

	/**
	 * Builds a "from - to" label, shortening the end to just HH:mm when both dates fall on the
	 * same calendar day.
	 */
	public static String FriendlyFromToDate(Date date1, Date date2) {
		SimpleDateFormat simple_date = new SimpleDateFormat("EEE dd MMM HH:mm",Locale.getDefault());
		SimpleDateFormat simple_date2 = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		
		cal1.setTime(date1);
		cal2.setTime(date2);
        // Same day means equal year and day-of-year in the default time zone of
        // Calendar.getInstance().
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                          cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        
        // Same time compares hour and minute only, so seconds and milliseconds are ignored when
        // deciding whether to show a single time.
        boolean sameTime = cal1.get(Calendar.HOUR_OF_DAY) == cal2.get(Calendar.HOUR_OF_DAY) &&
        				   cal1.get(Calendar.MINUTE) == cal2.get(Calendar.MINUTE);
        
        String fromToDate = "";
        
        // Same day and same minute gives one timestamp; same day with different times gives "EEE
        // dd MMM HH:mm - HH:mm".
        if (sameDay)
        {
        	if(sameTime)
        		fromToDate = simple_date.format(date1);
        	else
        		fromToDate = simple_date.format(date1) + " - " + simple_date2.format(date2);
        	
        } else {
        	// Different days show both full timestamps, even if date2 is earlier than date1.
        	fromToDate = simple_date.format(date1) + " - " + simple_date.format(date2);
        }
		return fromToDate;
	}

	/**
	 * Zero-pads both fields to two digits: (9, 5) gives "09:05", (12, 30) gives "12:30"; values of
	 * 100 or more are printed in full without truncation.
	 */
	public static String FriendlyTime(int hours, int minutes) {
		String timeFriendlyString = "";
		// The padding test is only "less than 10", so each field gets at most one leading zero.
		timeFriendlyString += hours < 10 ? "0" : "";
		timeFriendlyString += hours  + ":";
		timeFriendlyString += minutes < 10 ? "0" : "";
		timeFriendlyString += minutes;
		return timeFriendlyString;
	}

	/**
	 * Shows the GPS prompt only when the GPS provider is switched off.
	 */
	public static void checkGPSOn(Activity activity) {
		// Any exception, such as a missing location service, is swallowed, in which case no prompt
		// is shown.
		try {
			LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showGPSDisabledAlertToUser(activity);
			}
		} catch(Exception ex) {
		}
	}

	/**
	 * Builds a modal alert that cannot be dismissed with the back button; the user must choose
	 * either settings or cancel. It needs a live activity on the UI thread.
	 */
	private static void showGPSDisabledAlertToUser(final Activity activity){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	    // Message and button labels come from the activity's resources, so they follow the
	    // activity's locale.
	    alertDialogBuilder.setMessage(activity.getResources().getString(R.string.enable_gps))
	    .setCancelable(false)
	    .setPositiveButton(activity.getResources().getString(R.string.goto_gps_settings),
	            new DialogInterface.OnClickListener(){
	        // Opens the system location-source settings screen; the app is not told whether the
	        // user then enabled GPS.
	        public void onClick(DialogInterface dialog, int id){
	            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            activity.startActivity(callGPSSettingIntent);
	        }
	    });
	    // The negative button only cancels the dialog and leaves GPS as it is.
	    alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel),
	            new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });
	    AlertDialog alert = alertDialogBuilder.create();
	    alert.show();
	}

	/**
	 * Returns this package's versionCode from the package manager, or 0 when the package lookup
	 * fails.
	 */
	public static int getVersion() {
		int v = 0;
        try {
        	// Looks up the app's own package name through the application context, so no Activity
        	// is needed.
        	v = FolrApplication.getAppContext().getPackageManager().getPackageInfo(FolrApplication.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
	}
	
	/**
	 * Turns a comma-separated list of day numbers, 1 for Sunday through 7 for Saturday, into
	 * display text.
	 */
	public static String FriendlyDaysList(Context context, String rawList) {
		
		String daysFriendlyString = rawList;
		
		// The special cases match the whole string exactly: "2,3,4,5,6" becomes weekdays, while
		// "3,2,4,5,6", "7, 1" with a space, or "1,7" fall through to the per-day branch.
		if(rawList.equals("2,3,4,5,6,7,1")) // every day, starting on Monday
			daysFriendlyString = context.getResources().getString(R.string.everyday);
		else if(rawList.equals("1,2,3,4,5,6,7")) //every day
			daysFriendlyString = context.getResources().getString(R.string.everyday);
		else if(rawList.equals("2,3,4,5,6")) // weekdays
			daysFriendlyString = context.getResources().getString(R.string.weekdays);
		else if(rawList.equals("7,1")) // weekend
			daysFriendlyString = context.getResources().getString(R.string.weekends);
		else {
			
			// compose full list of days
			daysFriendlyString = rawList.
					replace("2", context.getResources().getString(R.string.monday_short)).
					replace("3", context.getResources().getString(R.string.tuesday_short)).
					replace("4", context.getResources().getString(R.string.wednesday_short)).
					replace("5", context.getResources().getString(R.string.thursday_short)).
					replace("6", context.getResources().getString(R.string.friday_short)).
					replace("7", context.getResources().getString(R.string.saturday_short)).
					replace("1", context.getResources().getString(R.string.sunday_short)).
					replace(",", ", ");
		}
		
		return daysFriendlyString;
	}

	/**
	 * Reports a failed request: an APIError with an expired session sends the user to the login
	 * screen, any other APIError shows a toast, and any other error object is only logged. Every
	 * path returns false. The error must be non-null because it is logged first.
	 */
	public static boolean displayError(Activity context, Object error, int statusCode) {
	       Log.d(TAG, error.toString());
	       // Only APIError carries the code that decides between re-login and a toast.
	       if(error instanceof APIError)
	       {
	      APIError errorObj = (APIError)error;
	      Log.d(TAG, error.toString());
	      // Session expiry takes precedence over showing any message text.
	      if(errorObj.isSessionExpireError())
	      {
	               // show login screen
	    	  if( context == null ) {
					// Without an activity, the login screen is started from the application
					// context, with the same "expired" extra.
					Intent i = new Intent(FolrApplication.getAppContext(), MobileLoginActivity.class);
					i.putExtra("expired", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FolrApplication.getAppContext().startActivity(i);
	    	  } else {
		           // The "expired" extra tells the login screen why it opened;
		           // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login screen in
		           // the task.
		           Intent i = new Intent(context, MobileLoginActivity.class);
		           i.putExtra("expired", true);
		           i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		           context.startActivity(i);
		           // The calling activity is finished so back navigation does not return to a
		           // screen whose session has ended.
		           context.finish();
	    	  }
	           
	      } else {
	          // Lower-cases with Locale.ENGLISH so the code compares reliably against the
	          // lowercase constants, whatever the device locale; a null error field would throw
	          // here.
	          ShowToast(context, friendlyErrorMessage(errorObj.error.toLowerCase(Locale.ENGLISH)));
	      }
	  }

	  // The result does not depend on the error, so callers cannot use it to tell which branch
	  // ran.
	  return false;

	}
	
	public static boolean isEmailValid(String email)
	 {
	  boolean isValid = false;

	  // Initialize regex expression
	  String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
	  CharSequence inputStr = email;

	  // Compile regex expression
	  Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	  // Case-insensitive compilation is what lets [A-Z]{2,} also match a lowercase top-level
	  // domain such as ".com".
	  Matcher matcher = pattern.matcher(inputStr);

	  // matches() requires the whole string to fit the pattern, so leading or trailing spaces make
	  // the address invalid.
	  if (matcher.matches()) {
	   isValid = true;
	  }
	  return isValid;

	 }
	
	/**
	 * Returns "#" followed by six random hex digits, an RRGGBB string with no alpha part.
	 */
	public static String getRandomColor() {
		String[] letters = "0,1,2,3,4,5,6,7,8,9,A,B,C,D,E,F".split(",");
		String color = "#";
		for( int i=0; i < 6; i++ ) {
			// Math.random() * 15 lies in [0, 15), and rounding gives an index from 0 to 15, so it
			// always falls within the 16-entry letters array.
			color += letters[(int) Math.round((Math.random() * 15))];
		}
		return color;
	}

	/**
	 * Formats a duration in minutes as a minutes, hours-and-minutes, or days-and-hours string,
	 * using singular labels for counts of one or less. Fractions are floored, never rounded.
	 */
	public static String FriendlyAge(double ageInMinutes) {
		String ageString;
		
		// Under an hour, the minutes are truncated: 45 gives "45" plus minutes_short, and 0.5
		// prints 0 with the singular label because the plural needs more than 1.
		if(ageInMinutes < 60) {
			ageString = (int)ageInMinutes + " " + 
						(ageInMinutes > 1 ? FolrApplication.getAppContext().getResources().getString(R.string.minutes_short) :
									FolrApplication.getAppContext().getResources().getString(R.string.minute_short));
		} else if (ageInMinutes < 1440) {
			// Minutes left over after whole hours: 150 / 60 = 2.5, the fraction 0.5 times 60 gives
			// 30.
			double minutes = (Math.floor(((ageInMinutes/60) -  Math.floor((ageInMinutes/60)))*60));
		    double hours =  Math.floor(ageInMinutes/60);
		    
		    // A whole number of hours drops the minutes part, so 120 gives "2" plus the hours
		    // label.
		    if(minutes == 0) {
		    	ageString = (int)hours + " " + 
		    				(hours > 1 ? FolrApplication.getAppContext().getResources().getString(R.string.hours) : 
		    						FolrApplication.getAppContext().getResources().getString(R.string.hour));
		    } else {
		    	ageString = (int)hours + " " + 
		    				(hours > 1 ? FolrApplication.getAppContext().getResources().getString(R.string.hours) : 
		    					FolrApplication.getAppContext().getResources().getString(R.string.hour)) + ", " + 
		    					(int)minutes + " " + (minutes > 1 ? 
		    					FolrApplication.getAppContext().getResources().getString(R.string.minutes_short) : 
		    						FolrApplication.getAppContext().getResources().getString(R.string.minute_short));
		    }
		} else { // 1440 minutes or more
			// Below this point the input is at least 1440; for 3600, days = 2.5.
			double days = (ageInMinutes / 60 / 24);
			// Leftover hours from the fraction of a day: for 3600, 0.5 * 24 = 12, giving "2 days,
			// 12 hours" when the resources read that way.
			double hours = Math.floor(((days) - Math.floor(days)) * 24);		
		    double smallDays = Math.floor(ageInMinutes/60/24);
		    
		    // An exact multiple of a day, such as 2880, shows only the day count.
		    if(hours == 0) {
		    	ageString = (int)smallDays + " " + (smallDays > 1 ? 
		    			FolrApplication.getAppContext().getResources().getString(R.string.days) : 
		    				FolrApplication.getAppContext().getResources().getString(R.string.day));
		    } else {
		    	ageString = (int)smallDays + " " + (smallDays > 1 ? 
		    			FolrApplication.getAppContext().getResources().getString(R.string.days) : 
		    				FolrApplication.getAppContext().getResources().getString(R.string.day)) + ", " + 
		    				(int)hours + " " + (hours > 1 ? 
		    						FolrApplication.getAppContext().getResources().getString(R.string.hours) : 
		    							FolrApplication.getAppContext().getResources().getString(R.string.hour));
		    }
		}
		return ageString;
	}

	/**
	 * Rounds the accuracy to the nearest whole number and inserts it into the accuracy_within
	 * format string, so 12.6 becomes 13; that resource must have a placeholder that accepts an
	 * integer.
	 */
	public static String friendlyAccuracy(float accuracy) {
		return String.format(FolrApplication.getAppContext().getResources().getString(R.string.accuracy_within), (int)Math.round(accuracy));
	}

	/**
	 * Converts metres per second to km/h by multiplying by 3.6 and flooring, then returns an
	 * English label.
	 */
	public static String friendlySpeed(double speedMetersPerSecond) {
		String speedString;
		// For example 10 m/s gives 36.0; the value stays a double, so the label reads "approx 36.0
		// km/h".
		double speed = Math.floor(speedMetersPerSecond * 3.6);
		
		// Speeds below 20 km/h, about 5.56 m/s, are reported as "none" rather than a number.
		if(speed < 20) {
			speedString = "none";
		} else {
			speedString = "approx " + speed + " km/h";
		}
		return speedString;
	}

	/**
	 * Below 1000 metres, prints the float as it is ("850.5 m", "850.0 m"); from 1000 up, prints
	 * whole kilometres.
	 */
	public static String friendlyDistance(float distanceMeters) {
		String distance;
		if(distanceMeters < 1000){
			distance = distanceMeters + " m";
		} else {
			// Floors rather than rounds, and the double keeps its ".0": 2500 m gives "2.0 km",
			// 1999 m gives "1.0 km".
			distance = Math.floor(distanceMeters/1000) + " km";
		}
		return distance;
	}

    /**
     * Scales only the alpha channel of an ARGB color and keeps red, green and blue unchanged.
     */
    public static int adjustAlpha(int color, float factor) {
        // With alpha 255 and factor 0.5, 127.5 rounds to 128; keep factor between 0 and 1 so the
        // result stays within the 0 to 255 channel range.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

	/**
	 * Chooses the display name for a user by passing their country code, number and name to the
	 * contact lookup below.
	 */
	public static String followedUserName(User user) {
		String country_code = user.country_code;
		String phone_number = user.phone_number;
		String name = user.name;
		return extractNameFromPhoneContacts(country_code, phone_number, name);
	}

	/**
	 * Looks up a contact name for the number, first as given and then with the country code
	 * prefixed. If neither finds a contact, it returns the supplied name or, failing that, "+"
	 * plus country code plus number. For country code "44" and number "12345", the second query is
	 * for "4412345" and the last fallback is "+4412345", so country_code is expected without a
	 * leading plus.
	 */
	public static String extractNameFromPhoneContacts(String country_code, String phone_number, String name) {
		String username;
		try {
			// The lookup uses the application context, so it does not depend on any activity being
			// alive.
			Cursor phones = phoneNumberCursor(FolrApplication.getAppContext(), phone_number);

			// Takes the display name from the first matching row only; if several contacts share
			// the number, the first one the provider returns wins.
			if(phones != null && phones.getCount() > 0 && phones.moveToFirst()) {
				int nameFieldColumnIndex = phones.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				username = phones.getString(nameFieldColumnIndex);
				phones.close();
				return username;
			}
			if(phones != null)
				phones.close();

			// The second attempt is made only after the first cursor has been closed.
			Cursor global_phones = phoneNumberCursor(FolrApplication.getAppContext(), country_code + phone_number);

			if(global_phones != null && global_phones.getCount() > 0 && global_phones.moveToFirst()) {
				int nameFieldColumnIndex = global_phones.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				username = global_phones.getString(nameFieldColumnIndex);
				global_phones.close();
				return username;
			}
			global_phones.close();
		} catch (CursorIndexOutOfBoundsException ex) {
		} catch (Exception e) {
		}

		// not found in the contacts: fall back to the given name or the full number
		if(name != null && name.length() > 0) {
			username = name;
		} else {
			// The string starts with a plus sign even when country_code is empty, giving "+"
			// followed by the bare number.
			username = ("+" + country_code + phone_number);
		}
		return username;
	}

	/**
	 * Queries the contacts PhoneLookup filter URI for the encoded number and asks only for
	 * DISPLAY_NAME. The result may be null, and the caller owns the cursor and must close it.
	 */
	private static Cursor phoneNumberCursor(Context context, String phone_number) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
		// Uri.encode guards characters such as "+" or spaces in the number so they stay inside the
		// single path segment.
		Cursor cur = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
		return cur;
	}

	// passed EditText will be updated with only matched regex
	public static void enforceEditTextRegex(final EditText view, final String pattern) {

		// Editable.replace fires this watcher again with the filtered text. The chain ends once
		// filtering leaves the text as it is, or the field is empty.
		view.addTextChangedListener(new TextWatcher() {

			// Runs after every edit; text that fully matches the pattern is left as it is.
			public void afterTextChanged(Editable content) {
				String Val = content.toString();
				// Empty text is left alone, which also ends the re-entry chain when filtering
				// removes everything.
				if (Val.length() != 0 && !Val.matches(pattern)) {
					Pattern pat = Pattern.compile(pattern);
					Matcher matcher = pat.matcher(Val);
					// Concatenates every substring the pattern finds. With pattern "[0-9]+",
					// "12a3" yields "12" and "3", so the field becomes "123", which then fully
					// matches on the next pass.
					StringBuilder sb = new StringBuilder();
					while(matcher.find())
						sb.append(matcher.group());
					if (!sb.toString().equals(Val))
						content.replace(0, content.length(), sb.toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

	/**
	 * Downloads and decodes an image on a background thread, then sets it on the view from the UI
	 * thread. On any failure the view keeps its current image.
	 */
	public static void fillImageViewFromURL(final ImageView view, final String url) {
		new AsyncTask<String, Void, Bitmap>() {
			
			@Override
			protected Bitmap doInBackground(String... params) {
		        try {
		            // URL and view are captured from the enclosing call, so execute() needs no
		            // arguments.
		            InputStream in = new java.net.URL(url).openStream();
		            Bitmap bmp = BitmapFactory.decodeStream(in);
		            in.close();
		            return bmp;
		        } catch (Exception e) {
		        	// Network or decode errors are logged with the stack trace and lead to a null
		        	// result.
		        	Log.e(TAG, "Failed to load image", e);
		        }
		        return null;
		    }

			@Override
			protected void onPostExecute(Bitmap result) {
				if(result != null)
					view.setImageBitmap(result);
			}
			
		}.execute();	
	}
	
	/**
	 * Hides the keyboard attached to this field's window, using the input method service from the
	 * application context.
	 */
	public static void hideKeyboard(EditText input) {
		InputMethodManager imm = 
			(InputMethodManager) FolrApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Flag 0 hides the keyboard even when it was shown implicitly.
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Accepts an optional leading minus, digits, and an optional fraction with at least one digit:
	 * "-12.5" passes, while "12.", ".5", "+3" and "1e5" fail. Null input throws.
	 */
	public static boolean isNumeric(String value) {
		return value.matches( "-?\\d+(\\.\\d+)?" );
	}

	/**
	 * Reports the network as available only when background data is allowed and the connectivity
	 * manager reports an active network.
	 */
	public static Boolean isNetworkAvailable(Context context) {
		boolean networkAvailable;

		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// checking if there is network connection
		if(cm.getBackgroundDataSetting() && cm.getActiveNetworkInfo() != null)
		{
			// An active network without background data still counts as unavailable.
			networkAvailable = true;
		} else {
			networkAvailable = false;
		}

		if(!networkAvailable)
		{
			return false;
		}

		return true;
	}

	/**
	 * Builds a new list on every call of country name, ISO-style code and dialing code. The list
	 * order defines the indices that getCountryZipCodeIndex returns, so inserting or reordering
	 * entries shifts those indices. Dialing codes are not unique, and some contain a space after
	 * the plus sign.
	 */
	public static ArrayList<DialingCode> getDialingCodes() {
		
		ArrayList<DialingCode> dialingCodesArray = new ArrayList<DialingCode>();
		
		dialingCodesArray.add(new DialingCode("Afghanistan",                "AF","+93"));
		dialingCodesArray.add(new DialingCode("Albania",                    "AL","+355"));
		dialingCodesArray.add(new DialingCode("Algeria",                    "DZ","+213"));
		dialingCodesArray.add(new DialingCode("American Samoa",             "AS","+1"));
		dialingCodesArray.add(new DialingCode("Andorra",                    "AD","+376"));
		dialingCodesArray.add(new DialingCode("Angola",                     "AO","+244"));
		dialingCodesArray.add(new DialingCode("Anguilla",                   "AI","+1"));
		dialingCodesArray.add(new DialingCode("Antarctica",                 "AQ","+672"));
		dialingCodesArray.add(new DialingCode("Antigua and Barbuda",        "AG","+1"));
		dialingCodesArray.add(new DialingCode("Argentina",                  "AR","+54"));
		dialingCodesArray.add(new DialingCode("Armenia",                    "AM","+374"));
		dialingCodesArray.add(new DialingCode("Aruba",                      "AW","+297"));
		dialingCodesArray.add(new DialingCode("Australia",                  "AU","+61"));
		dialingCodesArray.add(new DialingCode("Austria",                    "AT","+43"));
		dialingCodesArray.add(new DialingCode("Azerbaijan",                 "AZ","+994"));
		dialingCodesArray.add(new DialingCode("Bahamas",                    "BS","+1"));
		dialingCodesArray.add(new DialingCode("Bahrain",                    "BH","+973"));
		dialingCodesArray.add(new DialingCode("Bangladesh",                 "BD","+880"));
		// Entries such as this one hold a code with an internal space;
		// removeDialingCodeFromMobileNumber strips non-digits before comparing, so the space does
		// not matter there.
		dialingCodesArray.add(new DialingCode("Barbados",                   "BB","+1 246"));
		dialingCodesArray.add(new DialingCode("Belarus",                    "BY","+375"));
		dialingCodesArray.add(new DialingCode("Belgium",                    "BE","+32"));
		dialingCodesArray.add(new DialingCode("Belize",                     "BZ","+501"));
		dialingCodesArray.add(new DialingCode("Benin",                      "BJ","+229"));
		dialingCodesArray.add(new DialingCode("Bermuda",                    "BM","+1"));
		dialingCodesArray.add(new DialingCode("Bhutan",                     "BT","+975"));
		dialingCodesArray.add(new DialingCode("Bolivia",                    "BO","+591"));
		dialingCodesArray.add(new DialingCode("Bosnia and Herzegovina",     "BA","+387"));
		dialingCodesArray.add(new DialingCode("Botswana",                   "BW","+267"));
		dialingCodesArray.add(new DialingCode("Brazil",                     "BR","+55"));
		dialingCodesArray.add(new DialingCode("British Virgin Islands",     "VG","+1"));
		dialingCodesArray.add(new DialingCode("Brunei",                     "BN","+673"));
		dialingCodesArray.add(new DialingCode("Bulgaria",                   "BG","+359"));
		dialingCodesArray.add(new DialingCode("Burkina Faso",               "BF","+226"));
		dialingCodesArray.add(new DialingCode("Burma (Myanmar)",            "MM","+95"));
		dialingCodesArray.add(new DialingCode("Burundi",                    "BI","+257"));
		dialingCodesArray.add(new DialingCode("Cambodia",                   "KH","+855"));
		dialingCodesArray.add(new DialingCode("Cameroon",                   "CM","+237"));
		dialingCodesArray.add(new DialingCode("Canada",                     "CA","+1"));
		dialingCodesArray.add(new DialingCode("Cape Verde",                 "CV","+238"));
		dialingCodesArray.add(new DialingCode("Cayman Islands",             "KY","+1 345"));
		dialingCodesArray.add(new DialingCode("Central African Republic",   "CF","+236"));
		dialingCodesArray.add(new DialingCode("Chad",                       "TD","+235"));
		dialingCodesArray.add(new DialingCode("Chile",                      "CL","+56"));
		dialingCodesArray.add(new DialingCode("China",                      "CN","+86"));
		dialingCodesArray.add(new DialingCode("Christmas Island",           "CX","+61"));
		dialingCodesArray.add(new DialingCode("Cocos (Keeling) Islands",    "CC","+61"));
		dialingCodesArray.add(new DialingCode("Colombia",                   "CO","+57"));
		dialingCodesArray.add(new DialingCode("Comoros",                    "KM","+269"));
		dialingCodesArray.add(new DialingCode("Republic of the Congo",      "CG","+242"));
		dialingCodesArray.add(new DialingCode("Democratic Republic of the Congo",      "CD","+243"));
		dialingCodesArray.add(new DialingCode("Cook Islands",               "CK","+682"));
		dialingCodesArray.add(new DialingCode("Costa Rica",                 "CR","+506"));
		dialingCodesArray.add(new DialingCode("Croatia",                    "HR","+385"));
		dialingCodesArray.add(new DialingCode("Cuba",                       "CU","+53"));
		dialingCodesArray.add(new DialingCode("Cyprus",                     "CY","+357"));
		dialingCodesArray.add(new DialingCode("Czech Republic",             "CZ","+420"));
		dialingCodesArray.add(new DialingCode("Denmark",                    "DK","+45"));
		dialingCodesArray.add(new DialingCode("Djibouti",                   "DJ","+253"));
		dialingCodesArray.add(new DialingCode("Dominica",                   "DM","+1"));
		dialingCodesArray.add(new DialingCode("Dominican Republic",         "DO","+1"));
		dialingCodesArray.add(new DialingCode("Timor-Leste",                "TL","+670"));
		dialingCodesArray.add(new DialingCode("Ecuador",                    "EC","+593"));
		dialingCodesArray.add(new DialingCode("Egypt",                      "EG","+20"));
		dialingCodesArray.add(new DialingCode("El Salvador",                "SV","+503"));
		dialingCodesArray.add(new DialingCode("Equatorial Guinea",          "GQ","+240"));
		dialingCodesArray.add(new DialingCode("Eritrea",                    "ER","+291"));
		dialingCodesArray.add(new DialingCode("Estonia",                    "EE","+372"));
		dialingCodesArray.add(new DialingCode("Ethiopia",                   "ET","+251"));
		dialingCodesArray.add(new DialingCode("Falkland Islands",           "FK","+500"));
		dialingCodesArray.add(new DialingCode("Faroe Islands",              "FO","+298"));
		dialingCodesArray.add(new DialingCode("Fiji",                       "FJ","+679"));
		dialingCodesArray.add(new DialingCode("Finland",                    "FI","+358"));
		dialingCodesArray.add(new DialingCode("France",                     "FR","+33"));
		dialingCodesArray.add(new DialingCode("French Polynesia",           "PF","+689"));
		dialingCodesArray.add(new DialingCode("Gabon",                      "GA","+241"));
		dialingCodesArray.add(new DialingCode("Gambia",                     "GM","+220"));
		dialingCodesArray.add(new DialingCode("Gaza Strip",                 "GZ","+970"));
		dialingCodesArray.add(new DialingCode("Georgia",                    "GE","+995"));
		dialingCodesArray.add(new DialingCode("Germany",                    "DE","+49"));
		dialingCodesArray.add(new DialingCode("Ghana",                      "GH","+233"));
		dialingCodesArray.add(new DialingCode("Gibraltar",                  "GI","+350"));
		dialingCodesArray.add(new DialingCode("Greece",                     "GR","+30"));
		dialingCodesArray.add(new DialingCode("Greenland",                  "GL","+299"));
		dialingCodesArray.add(new DialingCode("Grenada",                    "GD","+1"));
		dialingCodesArray.add(new DialingCode("Guam",                       "GU","+1 671"));
		dialingCodesArray.add(new DialingCode("Guatemala",                  "GT","+502"));
		dialingCodesArray.add(new DialingCode("Guinea",                     "GN","+224"));
		dialingCodesArray.add(new DialingCode("Guinea-Bissau",              "GW","+245"));
		dialingCodesArray.add(new DialingCode("Guyana",                     "GY","+592"));
		dialingCodesArray.add(new DialingCode("Haiti",                      "HT","+509"));
		dialingCodesArray.add(new DialingCode("Honduras",                   "HN","+504"));
		dialingCodesArray.add(new DialingCode("Hong Kong",                  "HK","+852"));
		dialingCodesArray.add(new DialingCode("Hungary",                    "HU","+36"));
		dialingCodesArray.add(new DialingCode("Iceland",                    "IS","+354"));
		dialingCodesArray.add(new DialingCode("India",                      "IN","+91"));
		dialingCodesArray.add(new DialingCode("Indonesia",                  "ID","+62"));
		dialingCodesArray.add(new DialingCode("Iran",                       "IR","+98"));
		dialingCodesArray.add(new DialingCode("Iraq",                       "IQ","+964"));
		dialingCodesArray.add(new DialingCode("Ireland",                    "IE","+353"));
		dialingCodesArray.add(new DialingCode("Isle of Man",                "IM","+44"));
		dialingCodesArray.add(new DialingCode("Israel",                     "IL","+972"));
		dialingCodesArray.add(new DialingCode("Italy",                      "IT","+39"));
		dialingCodesArray.add(new DialingCode("Ivory Coast",                "CI","+225"));
		dialingCodesArray.add(new DialingCode("Jamaica",                    "JM","+1"));
		dialingCodesArray.add(new DialingCode("Japan",                      "JP","+81"));
		dialingCodesArray.add(new DialingCode("Jersey",                     "JE","+44"));
		dialingCodesArray.add(new DialingCode("Jordan",                     "JO","+962"));
		dialingCodesArray.add(new DialingCode("Kazakhstan",                 "KZ","+7"));
		dialingCodesArray.add(new DialingCode("Kenya",                      "KE","+254"));
		dialingCodesArray.add(new DialingCode("Kiribati",                   "KI","+686"));
		dialingCodesArray.add(new DialingCode("Kosovo",                     "KS","+381"));
		dialingCodesArray.add(new DialingCode("Kuwait",                     "KW","+965"));
		dialingCodesArray.add(new DialingCode("Kyrgyzstan",                 "KG","+996"));
		dialingCodesArray.add(new DialingCode("Laos",                       "LA","+856"));
		dialingCodesArray.add(new DialingCode("Latvia",                     "LV","+371"));
		dialingCodesArray.add(new DialingCode("Lebanon",                    "LB","+961"));
		dialingCodesArray.add(new DialingCode("Lesotho",                    "LS","+266"));
		dialingCodesArray.add(new DialingCode("Liberia",                    "LR","+231"));
		dialingCodesArray.add(new DialingCode("Libya",                      "LY","+218"));
		dialingCodesArray.add(new DialingCode("Liechtenstein",              "LI","+423"));
		dialingCodesArray.add(new DialingCode("Lithuania",                  "LT","+370"));
		dialingCodesArray.add(new DialingCode("Luxembourg",                 "LU","+352"));
		dialingCodesArray.add(new DialingCode("Macau",                      "MO","+853"));
		dialingCodesArray.add(new DialingCode("Macedonia",                  "MK","+389"));
		dialingCodesArray.add(new DialingCode("Madagascar",                 "MG","+261"));
		dialingCodesArray.add(new DialingCode("Malawi",                     "MW","+265"));
		dialingCodesArray.add(new DialingCode("Malaysia",                   "MY","+60"));
		dialingCodesArray.add(new DialingCode("Maldives",                   "MV","+960"));
		dialingCodesArray.add(new DialingCode("Mali",                       "ML","+223"));
		dialingCodesArray.add(new DialingCode("Malta",                      "MT","+356"));
		dialingCodesArray.add(new DialingCode("Marshall Islands",           "MH","+692"));
		dialingCodesArray.add(new DialingCode("Mauritania",                 "MR","+222"));
		dialingCodesArray.add(new DialingCode("Mauritius",                  "MU","+230"));
		dialingCodesArray.add(new DialingCode("Mayotte",                    "YT","+262"));
		dialingCodesArray.add(new DialingCode("Mexico",                     "MX","+52"));
		dialingCodesArray.add(new DialingCode("Micronesia",                 "FM","+691"));
		dialingCodesArray.add(new DialingCode("Moldova",                    "MD","+373"));
		dialingCodesArray.add(new DialingCode("Monaco",                     "MC","+377"));
		dialingCodesArray.add(new DialingCode("Mongolia",                   "MN","+976"));
		dialingCodesArray.add(new DialingCode("Montenegro",                 "ME","+382"));
		dialingCodesArray.add(new DialingCode("Montserrat",                 "MS","+1"));
		dialingCodesArray.add(new DialingCode("Morocco",                    "MA","+212"));
		dialingCodesArray.add(new DialingCode("Mozambique",                 "MZ","+258"));
		dialingCodesArray.add(new DialingCode("Namibia",                    "NA","+264"));
		dialingCodesArray.add(new DialingCode("Nauru",                      "NR","+674"));
		dialingCodesArray.add(new DialingCode("Nepal",                      "NP","+977"));
		dialingCodesArray.add(new DialingCode("Netherlands",                "NL","+31"));
		dialingCodesArray.add(new DialingCode("Netherlands Antilles",       "AN","+599"));
		dialingCodesArray.add(new DialingCode("New Caledonia",              "NC","+687"));
		dialingCodesArray.add(new DialingCode("New Zealand",                "NZ","+64"));
		dialingCodesArray.add(new DialingCode("Nicaragua",                  "NI","+505"));
		dialingCodesArray.add(new DialingCode("Niger",                      "NE","+227"));
		dialingCodesArray.add(new DialingCode("Nigeria",                    "NG","+234"));
		dialingCodesArray.add(new DialingCode("Niue",                       "NU","+683"));
		dialingCodesArray.add(new DialingCode("Norfolk Island",             "NFK","+672"));
		dialingCodesArray.add(new DialingCode("Northern Mariana Islands",   "MP","+1"));
		dialingCodesArray.add(new DialingCode("North Korea",                "KP","+850"));
		dialingCodesArray.add(new DialingCode("Norway",                     "NO","+47"));
		dialingCodesArray.add(new DialingCode("Oman",                       "OM","+968"));
		dialingCodesArray.add(new DialingCode("Pakistan",                   "PK","+92"));
		dialingCodesArray.add(new DialingCode("Palau",                      "PW","+680"));
		dialingCodesArray.add(new DialingCode("Panama",                     "PA","+507"));
		dialingCodesArray.add(new DialingCode("Papua New Guinea",           "PG","+675"));
		dialingCodesArray.add(new DialingCode("Paraguay",                   "PY","+595"));
		dialingCodesArray.add(new DialingCode("Peru",                       "PE","+51"));
		dialingCodesArray.add(new DialingCode("Philippines",                "PH","+63"));
		dialingCodesArray.add(new DialingCode("Pitcairn Islands",           "PN","+870"));
		dialingCodesArray.add(new DialingCode("Poland",                     "PL","+48"));
		dialingCodesArray.add(new DialingCode("Portugal",                   "PT","+351"));
		dialingCodesArray.add(new DialingCode("Puerto Rico",                "PR","+1"));
		dialingCodesArray.add(new DialingCode("Qatar",                      "QA","+974"));
		dialingCodesArray.add(new DialingCode("Romania",                    "RO","+40"));
		dialingCodesArray.add(new DialingCode("Russia",                     "RU","+7"));
		dialingCodesArray.add(new DialingCode("Rwanda",                     "RW","+250"));
		dialingCodesArray.add(new DialingCode("Saint Barthelemy",           "BL","+590"));
		dialingCodesArray.add(new DialingCode("Samoa",                      "WS","+685"));
		dialingCodesArray.add(new DialingCode("San Marino",                 "SM","+378"));
		dialingCodesArray.add(new DialingCode("Sao Tome and Principe",      "ST","+239"));
		dialingCodesArray.add(new DialingCode("Saudi Arabia",               "SA","+966"));
		dialingCodesArray.add(new DialingCode("Senegal",                    "SN","+221"));
		dialingCodesArray.add(new DialingCode("Serbia",                     "RS","+381"));
		dialingCodesArray.add(new DialingCode("Seychelles",                 "SC","+248"));
		dialingCodesArray.add(new DialingCode("Sierra Leone",               "SL","+232"));
		dialingCodesArray.add(new DialingCode("Singapore",                  "SG","+65"));
		dialingCodesArray.add(new DialingCode("Slovakia",                   "SK","+421"));
		dialingCodesArray.add(new DialingCode("Slovenia",                   "SI","+386"));
		dialingCodesArray.add(new DialingCode("Solomon Islands",            "SB","+677"));
		dialingCodesArray.add(new DialingCode("Somalia",                    "SO","+252"));
		dialingCodesArray.add(new DialingCode("South Africa",               "ZA","+27"));
		dialingCodesArray.add(new DialingCode("South Korea",                "KR","+82"));
		dialingCodesArray.add(new DialingCode("Spain",                      "ES","+34"));
		dialingCodesArray.add(new DialingCode("Sri Lanka",                  "LK","+94"));
		dialingCodesArray.add(new DialingCode("Saint Helena",               "SH","+290"));
		dialingCodesArray.add(new DialingCode("Saint Kitts and Nevis",      "KN","+1"));
		dialingCodesArray.add(new DialingCode("Saint Lucia",                "LC","+1"));
		dialingCodesArray.add(new DialingCode("Saint Martin",               "MF","+1"));
		dialingCodesArray.add(new DialingCode("Saint Pierre and Miquelon",  "PM","+508"));
		dialingCodesArray.add(new DialingCode("Saint Vincent and the Grenadines",  "VC","+1"));
		dialingCodesArray.add(new DialingCode("Sudan",                      "SD","+249"));
		dialingCodesArray.add(new DialingCode("Suriname",                   "SR","+597"));
		dialingCodesArray.add(new DialingCode("Svalbard",                   "SJ","+47"));
		dialingCodesArray.add(new DialingCode("Swaziland",                  "SZ","+268"));
		dialingCodesArray.add(new DialingCode("Sweden",                     "SE","+46"));
		dialingCodesArray.add(new DialingCode("Switzerland",                "CH","+41"));
		dialingCodesArray.add(new DialingCode("Syria",                      "SY","+963"));
		dialingCodesArray.add(new DialingCode("Taiwan",                     "TW","+886"));
		dialingCodesArray.add(new DialingCode("Tajikistan",                 "TJ","+992"));
		dialingCodesArray.add(new DialingCode("Tanzania",                   "TZ","+255"));
		dialingCodesArray.add(new DialingCode("Thailand",                   "TH","+66"));
		dialingCodesArray.add(new DialingCode("Togo",                       "TG","+228"));
		dialingCodesArray.add(new DialingCode("Tokelau",                    "TK","+690"));
		dialingCodesArray.add(new DialingCode("Tonga",                      "TO","+676"));
		dialingCodesArray.add(new DialingCode("Trinidad and Tobago",        "TT","+1"));
		dialingCodesArray.add(new DialingCode("Tunisia",                    "TN","+216"));
		dialingCodesArray.add(new DialingCode("Turkey",                     "TR","+90"));
		dialingCodesArray.add(new DialingCode("Turkmenistan",               "TM","+993"));
		dialingCodesArray.add(new DialingCode("Turks and Caicos Islands",   "TC","+1"));
		dialingCodesArray.add(new DialingCode("Tuvalu",                     "TV","+688"));
		dialingCodesArray.add(new DialingCode("United Arab Emirates",       "AE","+971"));
		dialingCodesArray.add(new DialingCode("Uganda",                     "UG","+256"));
		dialingCodesArray.add(new DialingCode("United Kingdom",             "GB","+44"));
		dialingCodesArray.add(new DialingCode("Ukraine",                    "UA","+380"));
		dialingCodesArray.add(new DialingCode("Uruguay",                    "UY","+598"));
		dialingCodesArray.add(new DialingCode("United States",              "US","+1"));
		dialingCodesArray.add(new DialingCode("Uzbekistan",                 "UZ","+998"));
		dialingCodesArray.add(new DialingCode("Vanuatu",                    "VU","+678"));
		dialingCodesArray.add(new DialingCode("Holy See (Vatican City)",    "VA","+39"));
		dialingCodesArray.add(new DialingCode("Venezuela",                  "VE","+58"));
		dialingCodesArray.add(new DialingCode("Vietnam",                    "VN","+84"));
		dialingCodesArray.add(new DialingCode("US Virgin Islands",          "VI","+1"));
		dialingCodesArray.add(new DialingCode("Wallis and Futuna",          "WF","+681"));
		dialingCodesArray.add(new DialingCode("Western Sahara",             "EH","+212"));
		dialingCodesArray.add(new DialingCode("Yemen",                      "YE","+967"));
		dialingCodesArray.add(new DialingCode("Zambia",                     "ZM","+260"));
		dialingCodesArray.add(new DialingCode("Zimbabwe",                   "ZW","+263"));
		
		return dialingCodesArray;
	}
	
	/**
	 * Returns the position in getDialingCodes() of the entry whose country code equals the SIM's
	 * country ISO, compared in upper case. It returns 0, the first entry, when there is no match,
	 * the SIM reports an empty ISO, or any exception occurs.
	 */
	@SuppressLint("DefaultLocale")
	public static int getCountryZipCodeIndex(Context mContext) {
    	try {
			TelephonyManager manager = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE));
			// The lint suppression covers this call and the comparison below, which upper-case in
			// the default locale.
			String countryID = manager.getSimCountryIso().toUpperCase();
			
			ArrayList<DialingCode> dialingCodes = getDialingCodes();
			// Entries are scanned in list order, so the first entry with the matching code wins.
			for(DialingCode dialingCode : dialingCodes) {
				if(dialingCode.countryCode.toUpperCase().equals(countryID)) {
					// Returns the position of the matched entry within the same list instance.
					return dialingCodes.indexOf(dialingCode);
				}
			}
    	} catch(Exception ex) {
    		
    	}
    	
		// Zero is a real index, not a sentinel, so callers cannot tell "no match" apart from a
		// match on the first entry.
		return 0;
	}
	

	/**
	 * Returns the digits of the number with the dialing code's digits removed from the front, if
	 * they are there. For "+44" and "+44 12345", "4412345" becomes "12345". Without the prefix,
	 * the number's digits come back unchanged.
	 */
	public static String removeDialingCodeFromMobileNumber(String dialingCode, String mobileNumber) {
		
		String mobile = mobileNumber.replaceAll("[^0-9]", "");
		String code = dialingCode.replaceAll("[^0-9]", "");
		
		// The comparison is purely textual, so a national number whose own first digits equal the
		// code loses them as well.
		if(mobile.startsWith(code)) {
			return mobile.substring(code.length());
		} 
		
		return mobile;
	}

	/**
	 * Opens a full-screen translucent dialog with the custom progress layout and returns it, so
	 * the caller can later pass it to hideProcessingDialog. Each call creates a new dialog.
	 */
	public static Dialog showProcessingDialog(final Context context) {
		
		// The translucent theme leaves the screen underneath visible behind the progress layout.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		// The dialog is cancelable, so the back button can dismiss it while work is still running.
		dialog.setCancelable(true);
		// Cancelling routes through hideProcessingDialog, the same path callers use to dismiss it.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideProcessingDialog(dialog);
           }
           });
		// show() must be called on the UI thread with a context whose window is still valid.
		dialog.show();

        return dialog;
	}
	
	/**
	 * Same as the single-argument version, except that it first checks for a dialog already on
	 * screen, so repeated calls do not stack spinners.
	 */
	public static Dialog showProcessingDialog(final Context context, Dialog currentDialog) {
		
		// A dialog that is showing is returned as it is; a null or hidden one is replaced with a
		// new dialog.
		if(currentDialog != null && currentDialog.isShowing())
				return currentDialog; 
		
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                hideProcessingDialog(dialog);
           }
           });
		dialog.show();

        return dialog;
	}
	
	/**
	 * Dismisses the dialog if it is non-null and showing; it is safe to call more than once.
	 */
	public static void hideProcessingDialog(Dialog dialog) {

		try {
	        // Checking isShowing avoids dismissing a dialog that was already closed, for example
	        // by cancel.
	        if (dialog != null && dialog.isShowing()) {
	            dialog.dismiss();
	        }
		} catch (final IllegalArgumentException e) {

		}
		
	}

	/**
	 * Returns true when the number, after cleaning, is accepted by
	 * PhoneNumberUtils.isGlobalPhoneNumber together with countryCode. Otherwise it shows the
	 * validation-error toast and returns false.
	 */
	public static boolean validateMobileNumber(String countryCode, String mobile_number) {
			
		// Non-digits are dropped first, so "+44 (0) 12" becomes "44012" before any other check.
		mobile_number = mobile_number.replaceAll("[^0-9]", "");
		String userMobileNum = mobile_number;

		// Empty input after cleaning is rejected before the prefix handling, which must not see an
		// empty string.
		if (userMobileNum.length() == 0) {
			ShowToast(FolrApplication.getAppContext(),
					FolrApplication.getAppContext().getResources().getString(R.string.error_mobile_validation));
			return false;
		}

		// Up to two leading zeros are stripped, each only while more than one digit remains:
		// "0012345" becomes "12345", and "0" stays "0".
		if (userMobileNum.length() > 1 && userMobileNum.startsWith("0")) {
			userMobileNum = userMobileNum.substring(1);
		}

		if(userMobileNum.length() > 1 && userMobileNum.startsWith("0")) {
			userMobileNum = userMobileNum.substring(1);
		}
		
		// The country code is prepended exactly as the caller supplies it, without cleaning,
		// before the number is checked.
		if(!PhoneNumberUtils.isGlobalPhoneNumber(countryCode + userMobileNum)) {
			ShowToast(FolrApplication.getAppContext(),
					FolrApplication.getAppContext().getResources().getString(R.string.error_mobile_validation));
			return false;
		} 

		return true;		
	}

	/**
	 * Server error codes, compared after displayError lower-cases them. The string value is what
	 * must match the server, not the constant's name.
	 */
	private static final String USER_NOT_FOUND	= "user_not_found";
	private static final String VERIFICATION_CODE_MISSING	= "verification_code_missing";
	private static final String COUNTRY_CODE_MISSING	= "country_code_missing";
	private static final String PHONE_NUMBER_MISSING	= "phone_number_missing";
	private static final String UNAUTHORIZED	= "unauthorized";
	private static final String INVALID_PHONE_NUMBER	= "invalid_phone_number";
	private static final String REQUEST_TOKEN_MISSING	= "request_token_missing";
	private static final String REQUEST_TOKEN_SECRET_MISSING	= "request_token_secret_missing";
	private static final String INCORRECT_VERIFICATION_PIN	= "incorrect_verification_code";
	private static final String ACCESS_TOKEN_EXPIRED	= "access_token_expired";
	private static final String DEVICE_ID_CHANGED	= "device_id_changed";

	/**
	 * Codes for creating a group.
	 */
	private static final String FAILED_TO_CREATE_GROUP	= "failed_to_create_group";
	private static final String NAME_MISSING	= "name_missing";

	/**
	 * Codes for creating a following between users.
	 */
	private static final String FAILED_TO_CREATE_A_FOLLOWING	= "failed_to_create_a_following";
	private static final String FOLLOWING_ALREADY_EXISTS	= "following_already_exists";
	private static final String GROUP_BELONGS_TO_ANOTHER_USER	= "group_belongs_to_another_user";
	private static final String FOLLOWED_ID_MISSING	= "followed_id_missing";
	private static final String GROUP_ID_MISSING	= "group_id_missing";

	/**
	 * Codes for general update and parameter failures.
	 */
	private static final String UPDATE_FAILED	= "update_failed";
	private static final String INCORRECT_PARAMS	= "incorrect_params";

	private static final String INCORRECT_FOLLOWING_ID	= "incorrect_following_id";

	/**
	 * Codes for missing fields in a location report.
	 */
	private static final String CAPTURED_AT_MISSING	= "captured_at_missing";
	private static final String LATITUDE_MISSING	= "latitude_missing";
	private static final String LONGITUDE_MISSING	= "longitude_missing";
	private static final String ADDRESS_MISSING	= "address_missing";

	/**
	 * Codes for subscription and receipt checks.
	 */
	private static final String NO_ACTIVE_SUBSCRIPTION = "no_active_subscription";
	private static final String FAILED_TO_VALIDATE_RECEPIT = "failed_to_validate_receipt";

	/**
	 * Maps an error code to a localized message by testing each constant in turn. Any unmatched
	 * code, including an empty string, falls through to general_error. The argument must be
	 * non-null and already lower-case, as displayError provides, because the comparison uses
	 * equals.
	 */
	public static String friendlyErrorMessage(String error) {
		if(error.equals(USER_NOT_FOUND))
			return FolrApplication.getAppContext().getResources().getString(R.string.user_not_found);
		else if(error.equals(USER_NOT_FOUND))
			return FolrApplication.getAppContext().getResources().getString(R.string.user_not_found);
		else if(error.equals(VERIFICATION_CODE_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.verification_code_missing);
		else if(error.equals(COUNTRY_CODE_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.country_code_missing);
		else if(error.equals(PHONE_NUMBER_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.phone_number_missing);
		else if(error.equals(UNAUTHORIZED))
			return FolrApplication.getAppContext().getResources().getString(R.string.unauthorized);
		else if(error.equals(INVALID_PHONE_NUMBER))
			return FolrApplication.getAppContext().getResources().getString(R.string.invalid_phone_number);
		else if(error.equals(REQUEST_TOKEN_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.request_token_missing);
		else if(error.equals(REQUEST_TOKEN_SECRET_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.request_token_secret_missing);
		else if(error.equals(DEVICE_ID_CHANGED))
			return FolrApplication.getAppContext().getResources().getString(R.string.device_id_changed);
		else if(error.equals(FAILED_TO_CREATE_GROUP))
			return FolrApplication.getAppContext().getResources().getString(R.string.failed_to_create_group);
		else if(error.equals(NAME_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.name_missing);
		else if(error.equals(FOLLOWING_ALREADY_EXISTS))
			return FolrApplication.getAppContext().getResources().getString(R.string.following_already_exists);
		else if(error.equals(GROUP_BELONGS_TO_ANOTHER_USER))
			return FolrApplication.getAppContext().getResources().getString(R.string.group_belongs_to_another_user);
		else if(error.equals(FAILED_TO_CREATE_A_FOLLOWING))
			return FolrApplication.getAppContext().getResources().getString(R.string.failed_to_create_a_following);
		else if(error.equals(GROUP_ID_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.group_id_missing);
		else if(error.equals(FOLLOWED_ID_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.followed_id_missing);
		else if(error.equals(UPDATE_FAILED))
			return FolrApplication.getAppContext().getResources().getString(R.string.update_failed);
		else if(error.equals(INCORRECT_PARAMS))
			return FolrApplication.getAppContext().getResources().getString(R.string.incorrect_params);
		else if(error.equals(INCORRECT_VERIFICATION_PIN))
			return FolrApplication.getAppContext().getResources().getString(R.string.verification_code_incorrect);
		else if(error.equals(INCORRECT_FOLLOWING_ID))
			return FolrApplication.getAppContext().getResources().getString(R.string.incorrect_following_id);
		else if(error.equals(CAPTURED_AT_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.captured_at_missing);
		else if(error.equals(LATITUDE_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.latitude_missing);
		else if(error.equals(LONGITUDE_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.longitude_missing);
		else if(error.equals(ADDRESS_MISSING))
			return FolrApplication.getAppContext().getResources().getString(R.string.address_missing);
		// Subscription Errors
		else if(error.equals(NO_ACTIVE_SUBSCRIPTION))
			return FolrApplication.getAppContext().getResources().getString(R.string.no_active_subscription);
		else if(error.equals(FAILED_TO_VALIDATE_RECEPIT))
			return FolrApplication.getAppContext().getResources().getString(R.string.failed_to_validate_receipt);

        else // General Errors
			return FolrApplication.getAppContext().getResources().getString(R.string.general_error);
		}

}
