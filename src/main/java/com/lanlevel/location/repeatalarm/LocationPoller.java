package com.lanlevel.location.repeatalarm;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.lanlevel.common.FolrApplication;
import com.lanlevel.common.LocationArchiver;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.LocationUtils;

import java.util.List;

/**
 * Polls location once per instance. It registers for updates, waits twenty seconds on the
 * constructing thread, then archives the best fix seen, if any.
 */
public class LocationPoller implements LocationListener,Runnable {
	
	volatile Location location; // location
	protected volatile LocationManager locationManager;
	volatile boolean isGPSEnabled = false;
	volatile boolean isNetworkEnabled = false;
	volatile boolean isPassiveEnabled = false;
	private volatile boolean locationLogged = false;
	private Thread mThread;
	private volatile Context context;

	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int TWENTY_SECONDS = 1000 * 20;

	/**
	 * Construction does all the work. It returns only after the twenty-second wait, or sooner on
	 * an error or when no provider is enabled.
	 */
	public LocationPoller(Context c){
		setContext(c);
		mThread= new Thread(this);
		mThread.setName("backgroundLocationPoller");
		// runs on the calling thread, blocking until polling is done
		mThread.run();
	}
	
	public void run(){
		try{
			LocationUtils.logLocation("location Poller started", true);
			locationManager = (LocationManager) getContext() 
				            .getSystemService(Context.LOCATION_SERVICE); 
	      
		    // getting GPS status
		    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 
		    // getting network status
		    isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    
		    // getting passive status
		    isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		    
		    if (!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled) {
		    	LocationUtils.logLocation("no available providers", true);
		    	//no available providers
		    	locationManager.removeUpdates(this);
		    	
		    } else{
		    	getBestProvider();
		    	
		    	//get the important ones
		    	if (isNetworkEnabled) {
		            // Network takes precedence over GPS; only one of the two is requested.
		            // Callbacks go to the main looper so they arrive while this thread sleeps,
		            // which is why location is volatile.
		            locationManager.requestLocationUpdates(
		                    LocationManager.NETWORK_PROVIDER,
		                    0,
		                    0, this, Looper.getMainLooper());       
		            if (locationManager != null) {                      
		            	// Seeds location with the last known fix so something can be archived even
		            	// if no update arrives during the wait. Later updates replace it only when
		            	// isBetterLocation accepts them.
		            	location = locationManager
		                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		                                
		            }
		    	}else if (isGPSEnabled) {
		    		// if GPS Enabled get lat/long using GPS Services
		            locationManager.requestLocationUpdates(
		                    LocationManager.GPS_PROVIDER,
		                    0,
		                    0, this, Looper.getMainLooper());
		            if (locationManager != null) {                      
		            	location = locationManager
		                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
		            }
		    	}
		    	
		    	// Passive is requested in addition to the above, so fixes obtained by other apps
		    	// can also be accepted.
		    	if(isPassiveEnabled){
		    		locationManager.requestLocationUpdates(
		    				LocationManager.PASSIVE_PROVIDER, 
		    					0, 
		    					0,
		    					this, Looper.getMainLooper());
		    	}
		    	
		    	//sleep for a few
		    	Thread.sleep(TWENTY_SECONDS);
		    	
		    	//log the location
		    	if(locationLogged == false && location != null) {
					// logLocation sets locationLogged, so a poller archives at most once.
					logLocation();
				}
		    }
		} catch (Exception e){
			LocationUtils.logLocation("location Poller error " + e.getLocalizedMessage(), true);
			e.printStackTrace();
		} finally {
			// Whether or not a fix was archived, this poller stops listening.
			if (locationManager != null) locationManager.removeUpdates(this);
		}
	}
	
	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    
	    // Within two minutes of the current fix, a candidate wins if it is more accurate, or newer
	    // and not less accurate, or newer, from the same provider and at most 200 m worse.
	    // Example: 60 s newer, 150 m worse, same provider gives true; 250 m worse gives false.
	    boolean isBetter = false;
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        isBetter = true;
	    } else {
		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    // Times are in milliseconds, so TWO_MINUTES is 120000.
		    boolean isSignificantlyNewer = 		timeDelta > TWO_MINUTES;
		    boolean isSignificantlyOlder = 		timeDelta < -TWO_MINUTES;
		    boolean isNewer = 					timeDelta > 0;
		    
		    // If it's been more than two minutes since the current location, use the new location
		    // because the user has likely moved
		    if (isSignificantlyNewer) {
		        isBetter = true;
		    // If the new location is more than two minutes older, it must be worse
		    } else if (isSignificantlyOlder) {
		        isBetter = false;
		    } else {
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (location.getAccuracy()-currentBestLocation.getAccuracy());
			    // The int cast truncates toward zero, so accuracy differences under 1 m count as
			    // equal.
			    boolean isLessAccurate = 			accuracyDelta > 0;
			    boolean isMoreAccurate = 			accuracyDelta < 0;
			    boolean isSignificantlyLessAccurate =  accuracyDelta > 200;
			    
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider =			isSameProvider(location.getProvider(),currentBestLocation.getProvider());
			    
			    // Determine location quality using a combination of timeliness and accuracy
			    if (isMoreAccurate) {
			        isBetter = true;
			    } else if (isNewer && !isLessAccurate) {
			        isBetter = true;
			    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			        isBetter = true;
			    }
		    }
	    }
	    return isBetter;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
	    // Two null providers count as the same.
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}

	/**
	 * True only for a fix accurate to 20 m or better; no fix gives false.
	 */
	private boolean goodToGo(){
		return (location != null && location.getAccuracy() <= 20);
	}
	
	private void logLocation(){
		
		// The flag is set and updates are removed before archiving, so this poller archives once
		// and stops listening.
		this.locationLogged=true;
        locationManager.removeUpdates(this);
        LocationUtils.logLocation("logLocation", true);
		
        //log it
        if(this.location != null){
        	Log.d("LocationUpdateService", this.location.toString());
        	LocationLog locationToLog = new LocationLog(this.location, 
        													LocationUtils.getAddress(FolrApplication.getAppContext(), 
        															this.location));
			LocationArchiver.shareLocationArchiver().archiveLocation(locationToLog);
        }
        
        //clear any locations
        location = null;

	}
	
	
	/**
	 * Picks a provider whose last known fix is under 15 minutes old (900000 ms) and better than
	 * 150 m. When several qualify, the last one in getAllProviders order wins. Otherwise, or on
	 * any exception, it falls back to GPS.
	 */
	private String getBestProvider(){
		String bestProvider=LocationManager.GPS_PROVIDER;
		try{
			
		    float bestAccuracy = Float.MAX_VALUE; 
		    List<String> matchingProviders = locationManager.getAllProviders(); 
		    for (String provider: matchingProviders) {
		        Location location = locationManager.getLastKnownLocation(provider); 
		        if (location != null) {
		            float accuracy = location.getAccuracy(); 
		            long time = location.getTime(); 
		            if ((time > System.currentTimeMillis() - (1000 * 60 * 15)) && 
		            						accuracy < 150) { 
		                bestAccuracy = accuracy;
		                bestProvider = provider;
		            } else if ((time < System.currentTimeMillis() - (1000 * 60 * 15)) && 
		            										bestAccuracy == Float.MAX_VALUE && 
		            										time > Long.MAX_VALUE){
		                bestProvider = provider;
		            }
		        }
		    }
			if(bestProvider == null){
				bestProvider = LocationManager.GPS_PROVIDER;
			}
			LocationUtils.logLocation("bestProvider:"+bestProvider, true);
		} catch(Exception ex){
			//default to gps
			bestProvider = LocationManager.GPS_PROVIDER;
		}
		return bestProvider;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d("LocationPoller", "onLocationChanged");
		// Runs on the main thread; a null current fix is always replaced.
		if(isBetterLocation(location, this.location) == true){
			//if it is better, then set it 
			this.location = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	

}
