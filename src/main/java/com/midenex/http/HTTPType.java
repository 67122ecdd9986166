/*
 * HTTP methods a proxy can be configured to send.
 */
package com.midenex.http;

public enum HTTPType{
	GET,POST,PUT,DELETE
	}
