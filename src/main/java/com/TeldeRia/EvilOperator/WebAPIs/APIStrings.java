package com.TeldeRia.EvilOperator.WebAPIs;

/**
 * Keys of the service's JSON replies.
 */
public class APIStrings {

	public static final String down = "down";
	public static final String number = "number";
	public static final String mp3path = "mp3path";
	public static final String shareurl = "shareurl";
	public static final String phone1 = "phone1";
	public static final String phone2 = "phone2";
	public static final String callid = "callid";
	public static final String shortname = "shortname";
	/** Holds the service's message when it refuses to place a call. */
	public static final String error = "error";
}
