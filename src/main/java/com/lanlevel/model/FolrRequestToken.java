/*
 * Holds a request token, its secret and the user id.
 */
package com.lanlevel.model;

public class FolrRequestToken {
	public String request_token;
	public String request_token_secret;
	public String user_id;
	
	@Override
	public String toString() {
		return "request_token: "+request_token +" request_token_secret: "+
				request_token_secret+" user_id: "+user_id;
	}

}
