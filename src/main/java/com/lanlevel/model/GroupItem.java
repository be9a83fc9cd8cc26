/*
 * Wraps a single Group in the response.
 */
package com.lanlevel.model;

public class GroupItem {
	public Group group;
}
