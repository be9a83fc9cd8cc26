/*
 * Wraps a single Following in the response.
 */
package com.lanlevel.model;

public class FollowingItem {
	public Following following;
	
	public FollowingItem() {
		
	}

}
