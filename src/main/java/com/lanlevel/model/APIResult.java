/*
 * Holds a generic API response, and treats any non-empty error field as failure.
 */
package com.lanlevel.model;

public class APIResult {
	
	public String error;
	public String message;
	public Following following;
	
	public boolean isErrorResponse() {
		// An empty error string counts as success.
		return error != null && error.length() > 0;
	}
	
	public boolean isSuccess() {
		return !isErrorResponse();
	}
	
	public boolean isFollowingUpdateSuccess() {
		return following != null && following instanceof Following;
	}
	
	public String getErrorMessage() {
		// The error code wins over the message when both are set.
		return error != null ? error : message;
	}
	
	@Override
	public String toString() {
		String desc = "api result is ";
		desc += isSuccess() ? "success" : "error";
		desc += " with message " + getErrorMessage();
		return desc;
	}

}
