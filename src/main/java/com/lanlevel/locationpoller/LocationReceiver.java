/*
 * Receives location broadcasts, picks the location out of the intent extras, reverse-geocodes it
 * into a readable address and hands both to the shared LocationArchiver. onReceive runs the whole
 * path per broadcast: it reads the extras, falls back from the fresh fix to the last known one,
 * then calls getAddress and archives a LocationLog.
 */
package com.lanlevel.locationpoller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.lanlevel.common.LocationArchiver;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.LocationUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LocationReceiver extends BroadcastReceiver{

	private static final String TAG = "LocationReceiver";
	/**
	 * Overwritten on every broadcast, so it only ever holds the location from the latest onReceive
	 * call.
	 */
	private Location loc;
	
	/**
	 * Joins address parts with ", " by taking the list's toString and stripping its brackets, e.g.
	 * ["1 High St", "Peckham", "London"] becomes "1 High St, Peckham, London"; any failure returns
	 * LocationUtils.languageCode() instead.
	 */
	private String getAddress(Context context, Location loc){
			
			DecimalFormat df = new DecimalFormat("###.########");

			String sAddress = "";
			try{
				Geocoder gCoder = new Geocoder(context, Locale.getDefault());
				// Asks for one result; an empty result list makes get(0) throw, which lands in the
				// catch below.
				Address addr = gCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1).get(0);
				ArrayList<String> addressFragments = new ArrayList<String>();
			
					
				// Collect the first address line, the sub-locality and the locality,
				// then join them into one string.
				addressFragments.add(addr.getAddressLine(0));
				// if sublocatility (such as Peckham) is not same as locality (London)
				if (addr.getSubLocality() != null && !addr.getSubLocality().equals(addr.getLocality())) {
					addressFragments.add(addr.getSubLocality());
				}
				
				if (addr.getLocality() != null) {	
					addressFragments.add(addr.getLocality());
				}
						
					//incase if the address doesn't return a locality (Brazil) 
				if (addr.getSubLocality() == null && addr.getLocality() == null && addr.getCountryName() != null) {
					addressFragments.add(addr.getCountryName());
				}
				
				Log.d(TAG, addressFragments.toString().replace("[", "").replace("]", ""));
				LocationUtils.logLocation(addressFragments.toString().replace("[", "").replace("]", ""), true);
				return addressFragments.toString()
						.replace("[", "").replace("]", "");	
								
			} catch (Exception e) {
				sAddress = LocationUtils.languageCode();
			}
				
		return sAddress;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Log.d(TAG, "onReceive");
			LocationUtils.logLocation("onReceive", true);
			Bundle b  = intent.getExtras();

			// The fresh fix is preferred, and the last known location is used only when it is
			// absent.
			loc = (Location) b.get(LocationPoller.EXTRA_LOCATION);
			Log.d(TAG, "onReceive3");
			if (loc == null) {
				loc = (Location) b.get(LocationPoller.EXTRA_LASTKNOWN);
			}

			Log.d(TAG,"onReceive4" + (loc == null) );
			LocationUtils.logLocation("location == null? " + (loc == null), true );

			// Without any location nothing is archived and no geocoding is done.
			if (loc != null) {
				LocationLog locationToLog = new LocationLog(loc, getAddress(context, loc));		
				LocationArchiver.shareLocationArchiver().archiveLocation(locationToLog);
			}
					
					
		}catch (NullPointerException e) {
			Log.e("Locationreceiver", e.getMessage());
		}
		
	}	

}
