/*
 * Reports an operation's outcome: a success result, a local error message, or a failure result
 * with a status code.
 */
package com.lanlevel.common;

public interface Callback {
	public void onSuccess(final Object result);
	public void onLocalFailure(final String errorMessage);
	public void onFailure(final Object result, final int statusCode); 
}
