/*
 * Wraps a list of Following entries in the response.
 */
package com.lanlevel.model;

import java.util.ArrayList;

public class FollowingListItem {
	public ArrayList<Following> followings;
	
	public FollowingListItem(){

	}

}
