/*
 * Holds a user's location history with null-tolerant index and size lookups.
 */
package com.lanlevel.model;

import java.util.ArrayList;
import java.util.Collections;

public class LocationList {
	public ArrayList<LocationLog> history;
	
	public LocationLog getLocationAtIndex(int index) {
		if (history != null && index >= 0 && index < history.size()) {
			return history.get(index);
		}
		return null;
	}
	
	public int getSize() {
		return history != null ?  history.size() : 0;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("location list of size "+history.size()+" items: ");
		
		for (int i=0; i<history.size(); i++) {
			result.append(history.get(i).toString());
		}
		
		return result.toString();
	}
	
	public void addLocationItem(LocationLog l) {
		// Needs a non-null history.
		this.history.add(l);
	}
	
	/**
	 * Sorts in place using LocationLog's natural ordering; history must be non-null.
	 */
	public void reverseOrderByTimeToNow() {
	    Collections.sort(history);
	}

}
