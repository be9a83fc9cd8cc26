/*
 * Wraps a single Registration in a registration field, one level of nesting around the object.
 */
package com.lanlevel.model;

public class RegistrationItem { 
	
	public Registration registration;

}
