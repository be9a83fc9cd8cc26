/*
 * Carries the account data returned at registration: the user, a request token pair, device
 * identity and two date strings; it also checks whether the subscription date lies in the future.
 */
package com.lanlevel.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Registration {
	public User user;
	public String request_token;
	public String request_token_secret;

	public String device_id;
	public String device_type;

	public String subscription_expires_at;

	public String account_created_at;

	/**
	 * Parses subscription_expires_at as local "yyyy-MM-dd HH:mm:ss" after replacing 'T', and
	 * returns true only when that moment is now or later. A null or empty field leaves dt at the
	 * earlier now, so dif is 0 or a few milliseconds and only 0 gives true; a parse failure gives
	 * false.
	 */
	public boolean subscriptionActive() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
	    Date dt = new Date();
	    Long dif;
	    try {
	    	if (subscription_expires_at != null
					&& subscription_expires_at.length() > 0) {
				dt = sdf.parse(subscription_expires_at.replace("T", " "));
			}
	    	dif = new Date().getTime()-(dt.getTime());
	    	if (dif <= 0) {
				return true;
			} else {
				return false;
			}
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    	dt = new Date();
	    }
	    catch (NullPointerException npe){
	    	npe.printStackTrace();
    		dt = new Date();
	    }

		return false;

	}
}
