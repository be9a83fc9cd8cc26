/*
 * Holds a named group of followings with a member count. It is Serializable and passed around
 * under serializableKey. The index accessors return null or do nothing for a null list or an
 * out-of-range index.
 */
package com.lanlevel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {


    public  static final String serializableKey = "com.lanlevel.model.Group";

	public String created_at;
	public String id;
	public String name;
	public String updated_at;
	/**
	 * Set separately from followings, so it need not equal getNumberOfFollowings().
	 */
	public int members;
	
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
	
	public void removeFollowingAtIndex(int memberIndex) {
		if (followings != null && memberIndex >= 0 && memberIndex < followings.size()) {
			followings.remove(memberIndex);
		}
	}


	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("group name: "+name+" members: ");
		// Uses getNumberOfFollowings, so a null list prints no members.
		for (int i=0; i<getNumberOfFollowings(); i++) {
			result.append(followings.get(i).toString());
		}

		return result.toString();
	}

}
