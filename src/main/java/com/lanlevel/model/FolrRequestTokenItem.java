/*
 * Wraps a FolrRequestToken in the response.
 */
package com.lanlevel.model;

public class FolrRequestTokenItem {
	public FolrRequestToken requestToken;
}
