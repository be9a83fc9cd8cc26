/*
 * Wraps a FolrSession in the response.
 */
package com.lanlevel.model;

public class FolrSessionItem {
	
	public FolrSession session;
	
	public FolrSessionItem() {
		
	}

}
