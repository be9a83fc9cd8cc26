/*
 * Holds an error response's status code, error code and message, and decides whether the error
 * means the session has ended.
 */
package com.lanlevel.model;

import java.util.Locale;

public class APIError {
	public int statusCode;
	public String error;
	public String message;
	
	private static final String ACCESS_TOKEN_EXPIRED = "access_token_expired";
	private static final String USER_NOT_FOUND = "user_not_found";
	private static final String DEVICE_ID_CHANGED = "device_id_changed"; 
	
	@Override
	public String toString() {
		return "API error " + this.error + " message " + this.message + " status code " + this.statusCode;
	}
	
	/**
	 * True for a 401 status, or for an error code equal to "access_token_expired" in any case.
	 * error must be non-null.
	 */
	public boolean isSessionExpireError() {
		boolean isTokenExpireError = error.toLowerCase(Locale.ENGLISH).equals(ACCESS_TOKEN_EXPIRED);
		boolean isUnauthorizedError = statusCode == 401;
		return isTokenExpireError || isUnauthorizedError; 
	}

}
