package com.lanlevel.common;
import com.lanlevel.model.LocationLog;
public class LocationArchiver {
	public static LocationArchiver shareLocationArchiver() { return null; }
	public void archiveLocation(LocationLog log) {}
	public void tryToClearQueue() {}
}
