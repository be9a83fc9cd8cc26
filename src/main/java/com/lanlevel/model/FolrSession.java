/*
 * Holds an access token, its secret and its expiry.
 */
package com.lanlevel.model;

public class FolrSession {
	
	public String access_token;
	public String access_token_secret;
	public String access_token_expires_at;
}
