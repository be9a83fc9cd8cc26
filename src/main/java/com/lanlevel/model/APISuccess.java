/*
 * Holds the message field of a successful API response.
 */
package com.lanlevel.model;

public class APISuccess {
	public String message;
}
