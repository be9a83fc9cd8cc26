/*
 * HTTP verbs that generalSend maps to request helpers when replaying.
 */
package com.lanlevel.common;

public enum HttpMethodType {
	GET, POST, PUT, DELETE,

}
