/*
 * Plain record of one followed subscription; toString shows only expires_at, which may be null.
 */
package com.lanlevel.model;

public class Subscription {
	public String following_id;
	public String id;
	public String expires_at;

	public Subscription(){
		
	}
	
	public String toString(){
		return expires_at;

	}
}
