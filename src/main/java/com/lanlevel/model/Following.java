/*
 * Holds one follow relationship: both users, the allowed time window and weekdays, the state and
 * the last location. It is Serializable and passed around under serializableKey. An id of "-1" or
 * null marks a placeholder entry. The state checks require state to be non-null.
 */
package com.lanlevel.model;

import java.io.Serializable;

public class Following implements Serializable {
	
	private static final long serialVersionUID = -370378914565479934L;
    public static final String serializableKey = "com.lanlevel.model.Following";

	public String id;
	public User followed;
	public User follower;
	public String state;
	public String follow_from;
	public String follow_to;
	public String weekdays;
	public String url;
	public LocationLog last_location;
	public boolean history_access;  
	public String group_id;
	
	public boolean isDummy() {
		// Placeholders come from setDummy, which sets "-1".
		return id == null || id.equalsIgnoreCase("-1");
	}
	
	public void setDummy() {
		this.id = "-1";
	}
	
	public boolean isSameAs(Following target) {
		// Compares ids ignoring case, and is false when either id is null.
		return target != null && target.id != null && id != null && id.equalsIgnoreCase(target.id);
	}
	
	@Override
	public String toString() {
		String desc = "Member "+this.id+ " grantBy "+followed;
		return desc;
	}
	
	public boolean isAccepted() {
		// Both "accepted" and "enabled" count as accepted.
		return state.equals("accepted") || state.equals("enabled");
	}
	
	public boolean isRejected() {
		return state.equals("rejected") || state.equals("disabled");
	}
	
	public boolean isNew() {
		return state.equals("new");
	}
	
}
