/*
 * Serializable profile of one user, including push identifiers for both mobile platforms;
 * serializableKey is a fixed key string equal to the class's full name.
 */
package com.lanlevel.model;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 5712269239167519149L;
	public String id;
	public String name;
	public String phone_number;
	public String photo;
	public String avatar;
	public String country_code;
	public String state;
	public String apple_push_id;
	public String google_push_id;
	
	public User(){}
		 
	public String toString(){
		return "User name " + name;
	}
	
	public static final String serializableKey = "com.lanlevel.model.User";
}
