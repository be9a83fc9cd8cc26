/*
 * Holds one captured location report as strings and converts them when asked. getLatLng parses the
 * coordinates for map use, capturedAtParsed and capturedAtAge read the two timestamp fields, and
 * compareTo orders logs by their age in minutes. The Location constructor fills the coordinate,
 * accuracy, speed and timestamp strings from a device fix, while the no-argument constructor
 * leaves every field null for the caller to fill. Each parser falls back to a default (the origin
 * or the current time) instead of throwing.
 */
package com.lanlevel.model;

import android.location.Location;

import com.lanlevel.util.UIUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocationLog implements Serializable, Comparable<LocationLog> {
	
	private static final long serialVersionUID = -370234457657479934L;
	
	/**
	 * Any parse failure, including a null field, yields (0,0) instead of an exception, so a bad
	 * record plots at the origin.
	 */
	public LatLng getLatLng() {
		LatLng latLng;
		try {
			double doubleLat = Double.parseDouble(latitude);
			double doubleLong = Double.parseDouble(longitude);
			latLng = new LatLng(doubleLat, doubleLong);
		} catch (NumberFormatException ee) {
			latLng = new LatLng(0,0);
		}
		catch (Exception e) {
			latLng = new LatLng(0,0);
		}
        return latLng;
	}
	@Override
	public String toString(){
		return " lat " + latitude + " long " + longitude;
	}
	/**
	 * Reads captured_at_time, not captured_at, in the default time zone after turning an ISO 'T'
	 * into a space, and parse ignores any text after the seconds. A null or unparsable value
	 * returns the current time, so that log looks zero minutes old.
	 */
	public Date capturedAtParsed(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
	    Date dt = new Date();
	    try {
	    	dt = sdf.parse(captured_at_time.replace("T", " "));
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    	dt = new Date();
	    }
	    catch (NullPointerException npe){
	    	npe.printStackTrace();
    		dt = new Date();
	    }
	    return dt;
	}
	
    /**
     * Age is measured from captured_at, including its zone offset, and the whole minutes are
     * passed to UIUtil.FriendlyAge; a missing or bad timestamp gives an age of 0.
     */
    public String capturedAtAge(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());
	    Date dt = new Date();
	    try {
	    	dt = sdf.parse(captured_at);
	    } catch (ParseException | NullPointerException e) {
	    	e.printStackTrace();
    		dt = new Date();
	    }
	    
	    Long dif = new Date().getTime()-(dt.getTime());
	    return UIUtil.FriendlyAge(dif / 1000 / 60);
	}
	
	public LocationLog(){}
	
	/**
	 * captured_at records the construction time in the default zone, not the fix time held by loc.
	 */
	public LocationLog(Location loc, String theAddress){
		SimpleDateFormat ds =	new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());
		DecimalFormat df = new DecimalFormat("###.########"); 
		TimeZone tz = TimeZone.getDefault();  
		ds.setTimeZone(tz);
		
		 
		accuracy = loc.getAccuracy()+"";
		address = theAddress;
		captured_at = ds.format(new Date());
		// Keeps up to eight fraction digits, and the comma swap keeps a dot separator in
		// comma-decimal locales: 52.123456789 formats there as "52,12345679" and is stored as
		// "52.12345679".
		latitude =  df.format(loc.getLatitude()).replace(",", ".") +"";
		longitude = df.format(loc.getLongitude()).replace(",", ".") +"";
		speed = loc.getSpeed() +"";
	}
	
	/**
	 * The division truncates, so 119,999 ms apart gives 1, and a capture time after refDate gives
	 * a negative count.
	 */
	public int minutesSinceLogCaptured(Date refDate){
		long diffInMin = (refDate.getTime()- capturedAtParsed().getTime())/1000/60;
		return (int) (diffInMin);
	}

	/**
	 * Fewer minutes means newer and returns 1, so an ascending sort puts the oldest log first and
	 * the newest last; both ages use the same now, so the comparison is consistent.
	 */
	public int compareTo(LocationLog otherLocation) {
		Date now = new Date();
		int time1 = minutesSinceLogCaptured(now);
		int time2 = otherLocation.minutesSinceLogCaptured(now);
		if(time1 < time2){
			return 1;
		}
		else if (time1 == time2){
			return 0;
		}
		else{
			return -1;
		}
	}

	public String id;
	public String address;
	public String user_id;
	public String accuracy;
	public int duration;
	public String latitude;
	public String longitude;
	public String speed;
	public String allowed_followers;
	public String battery_level;
	public String captured_at;
	public String captured_at_time;
	public String captured_at_zone;
	public String created_at;
	
	public static final String serializableKey = "com.lanlevel.model.LocationLog";
}
