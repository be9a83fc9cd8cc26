/*
 * Wraps a single User in a user field, one level of nesting around the object.
 */
package com.lanlevel.model;

public class UserItem { 
	
	public User user;
	
}
