/*
 * Holds a list of Following entries with index and id lookups. Index lookups return null or an
 * empty id when the index is out of range or the list is null. The id lookup, removal and toString
 * assume the list exists.
 */
package com.lanlevel.model;

import java.util.ArrayList;
import java.util.Iterator;

public class FollowingList {
	
	public static final String TAG = "FollowingList";
	public ArrayList<Following> followings;
	
	public int getNumberOfFollowings() {
		return followings == null ? 0 : followings.size();
	}
	
	public Following getFollowingAtIndex(int index) {
		if (followings != null && index >= 0 && index < followings.size()) {
			return followings.get(index);
		}
		return null;
	}
	
	/**
	 * Returns the first entry whose id matches, or null. Needs a non-null list and non-null ids on
	 * every item passed before the match.
	 */
	public Following getFollowingAtId(String id){
		Following result = null;
		Iterator<Following> iterator = followings.iterator();
		while (iterator.hasNext()){
			Following item = iterator.next();
			if (item.id.equals(id)){
				result = item;
				break;
			}
		}
		
		return result;
		
	}
	
	public String getFollowingIDAtIndex(int index) {
		Following aFollowing = getFollowingAtIndex(index);
		// Returns "" rather than null for a missing entry or id.
		return aFollowing != null && aFollowing.id != null ? aFollowing.id : "";
	}
	
	
	public void removeFollowingByIndex(int followingIndex) {
		// Out-of-range indexes are ignored.
		if (followings != null && 0 <= followingIndex && followingIndex < followings.size()){
			followings.remove(followingIndex);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("Following list of size "+followings.size()+" items: ");
		
		for (int i=0; i<followings.size(); i++) {
			result.append(followings.get(i).toString());
		}
		
		return result.toString();
	}

}
