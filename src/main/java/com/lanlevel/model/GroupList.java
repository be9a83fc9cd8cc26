/*
 * Holds the user's groups and reaches followings through a group index. Out-of-range or null
 * lookups give 0, null or "" instead of throwing. New groups are created locally with an empty
 * following list and no id.
 */
package com.lanlevel.model;

import java.util.ArrayList;

public class GroupList {
	public static final String TAG = "GroupList";
	public ArrayList<Group> groups;
	
	public int getNumberOfGroups() {
		return groups == null ? 0 : groups.size();
	}
	
	public int getNumberOfFollowingsInGroupIndex(int groupIndex) {
		Group aGroup = getGroupAtIndex(groupIndex);
		return aGroup == null ? 0 : aGroup.getNumberOfFollowings();
	}
	
	public Group getGroupAtIndex(int index) {
		if (groups != null && index >= 0 && index < groups.size()) {
			return groups.get(index);
		}
		return null;
	}
	
	public String getGroupIDAtIndex(int index) {
		Group group = getGroupAtIndex(index);
		return group != null && group.id != null ? group.id : "";
	}
	
	/**
	 * Returns null when either the group or the following index is out of range.
	 */
	public Following getFollowingAtIndex(int groupIndex, int followingIndex) {
		Group group = getGroupAtIndex(groupIndex);
		if (group != null) {
			return group.getFollowingAtIndex(followingIndex);
		}
		return null;
	}

	
	public void removeFollowingInGroupByIndex(int groupIndex, int followingIndex) {
		Group group = getGroupAtIndex(groupIndex);
		if (group != null) {
			group.removeFollowingAtIndex(followingIndex);
		}
	}
	
	/**
	 * Removes the whole group at this index, not a following.
	 */
	public void removeFollowingByIndex(int followingIndex) {
		if (groups != null && 0 <= followingIndex && followingIndex < groups.size()){
			groups.remove(followingIndex);
		}
	}
	
	/**
	 * Creates the groups list on first use. The new group has no id and an empty, non-null
	 * followings list.
	 */
	public void addNewGroupWithName(String groupName) {
		Group emptyGroup = new Group();
		emptyGroup.name = groupName;
		emptyGroup.followings = new ArrayList<Following>();
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		groups.add(emptyGroup);
	}
	
	public void changeGroupNameAtIndex(String groupName, int groupIndex) {
		Group group = getGroupAtIndex(groupIndex);
		if (group != null) {
			group.name = groupName;
		}
	}
	
	/**
	 * Appends one placeholder (id "-1") to every group, again on each call. Needs groups and every
	 * group's followings to be non-null.
	 */
	public void addEmptyGroupFollowing(){
		
		for (int i=0; i<groups.size(); i++) {
			Following member = new Following();
			member.setDummy();
			groups.get(i).followings.add(member);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		// Needs a non-null groups list.
		result.append("Group list of size "+groups.size()+" items: ");
		
		for (int i=0; i<groups.size(); i++) {
			result.append(groups.get(i).toString());
		}
		
		return result.toString();
	}

}
