/*
 * Collects static location helpers: the great-circle distance between two coordinates, the
 * device's two-letter language code, reverse geocoding of a Location into a short address string,
 * optional file logging switched by manifest meta-data, and a call that starts a location request
 * through the poller service. getAddress logs each address it resolves through logLocation and
 * falls back to languageCode when geocoding fails.
 */
package com.lanlevel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;

import com.lanlevel.common.FolrApplication;
import com.lanlevel.locationpoller.LocationPoller;
import com.lanlevel.locationpoller.LocationPollerService;
import com.lanlevel.locationpoller.LocationReceiver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LocationUtils {
	
	private static double deg2rad(double deg) { 
		return (deg * Math.PI / 180.0); 
	} 
	private static double rad2deg(double rad) { 
		return (rad * 180.0 / Math.PI); 
	} 
	
	/**
	 * Uses the spherical law of cosines on the angle between the points; for example, (0,0) to
	 * (0,1) gives 1 degree, and 60 × 1.1515 × 1609.344 ≈ 111,190 m.
	 */
	public static double distanceBetTwoLatLngInMetres(double lat1, double lon1, double lat2, double lon2) { 
			
		double theta = lon1 - lon2; 
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta)); 
		dist = Math.acos(Math.max(-1, Math.min(1, dist))); // rounding can step past ±1
		dist = rad2deg(dist); 
		// degrees -> nautical miles -> statute miles -> metres
		return (dist * 60 * 1.1515 * 1609.344);
	}
	
	public static String languageCode()
	{
		String s = "";
    	 
        try{
        	// An empty or three-letter language code falls back to "en"; s stays "" only if
        	// reading the locale throws.
        	if(Locale.getDefault().getLanguage().length()==2){
        		s=Locale.getDefault().getLanguage();
        	}else{
        		s="en";
        	}
	        }
        catch(Exception e){
        }
        return s;
          
	}
	
	// Address getting
	public static String getAddress(Context context, Location loc){
		// The fallback returned on any failure is the language code, not an address.
		String address = languageCode();
		
		try {
			Geocoder gCoder = new Geocoder(context, Locale.getDefault());
			// Asks for at most one result; an empty result list makes get(0) throw, which lands in
			// the catch below.
			Address addr = gCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1).get(0);
			ArrayList<String> addressList = new ArrayList<String>();
			addressList.add(addr.getAddressLine(0));
			
			// The sub-locality is skipped when it is null or equal to the locality, so the same
			// name is not listed twice.
			if(addr.getSubLocality() != null && !addr.getSubLocality().equals(addr.getLocality())){
				addressList.add(addr.getSubLocality());
			}
			if(addr.getLocality() != null)
				addressList.add(addr.getLocality());
			
			logLocation(addressList.toString().replace("[", "").replace("]", ""),true);
			// List toString joins entries with ", ", and stripping the brackets gives, for
			// example, "12 High St, Soho, London"; any bracket inside an address line is removed
			// too.
			return (addressList.toString().replace("[", "").replace("]", ""));
		}
		catch (Exception e) {
			return address;
		}
	}
	
	public static BufferedWriter out;
	public static void logLocation(String data, boolean append){
		Boolean loglocation = false;
		 try {
			ApplicationInfo ai = FolrApplication.getAppContext().getPackageManager()
			        .getApplicationInfo(FolrApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
				Bundle aBundle =ai.metaData;
				// A missing meta-data bundle throws NullPointerException here, which leaves
				// logging off.
				loglocation = aBundle.getBoolean("loglocation"); 
				
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			// noop
		}
		 
		 if (loglocation){
			try {
				File Root = Environment.getExternalStorageDirectory();
				// Writes only when the external storage root is writable; otherwise the entry is
				// dropped without notice, as it is on any IOException.
				if(Root.canWrite()){
					File LogFile = new File(Root, "FolrLog.txt");
					if(!LogFile.exists())
						LogFile.createNewFile();
					// When append is false, FolrLog.txt is overwritten with just this entry.
					FileWriter fw = new FileWriter(LogFile.getAbsoluteFile(), append); 
					BufferedWriter bw = new BufferedWriter(fw);
					bw.append("\n\nLogged at" + new Date().toGMTString() + "\n" + data + "\n");
					bw.close();
				}
			}
			catch (IOException e) {
				
			}
		 }
	}
	
	public static void invokeLocationPollerBroadcastReceiver() {

        // The outer intent targets LocationPoller and carries, as EXTRA_INTENT, a second intent
        // naming LocationReceiver; both are built on the application context.
        Intent i = new Intent(FolrApplication.getAppContext(), LocationPoller.class);
        i.putExtra(LocationPoller.EXTRA_INTENT,
        		new Intent(FolrApplication.getAppContext(), LocationReceiver.class));
		LocationPollerService.requestLocation(FolrApplication.getAppContext(), i);
	  }
}
