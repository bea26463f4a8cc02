/*
 * Holds the app's shared strings: type tags that callers compare case-insensitively, the
 * preferences name, the server root, and endpoint paths that are appended to that root. BASE_URL
 * is a mutable static, so every URL reflects its value at the moment the string is built.
 */
package com.sg.dorvonor;

public class Constants {
	public final static String kINFO_TYPE_RESULT = "result";
	public final static String kINFO_TYPE_UPCOMING = "upcoming";
	public final static String kINFO_TYPE_VOD = "vod";

	public final static String kSTREAM_TYPE_LIVE = "live";
	public final static String kSTREAM_TYPE_VOD = "vod";

	public static String SHARED_PREFERENCES_NAME = "com.sg.bvsports";

	/**
	 * Not final because LoginActivity's settings dialog overwrites it; requests are built as
	 * BASE_URL plus a path at call time, so a change affects only URLs built afterwards.
	 */
	public static String BASE_URL = "https://203.0.113.19/isl2014";

	public static String WEB_REGISTER_URL = "/index.php?/api/user/signup";
	public static String WEB_LOGIN_URL = "/index.php?/api/user/signin";
	public static String WEB_BALANCE_URL = "/index.php?/api/user/balance";
	public static String WEB_VOUCHER_URL = "/index.php?/api/voucher/update";
	public static String WEB_SUBSCRIBE_URL = "/index.php?/api/playlist/subscirbe";
	/**
	 * The playlist paths differ only in their query parameters (status, type, limit), which select
	 * the list the server returns.
	 */
	public static String WEB_MY_STREAMS_URL = "/index.php?/api/playlist/get/?status=2&order=id&by=desc";
	public static String WEB_SCHEDULED_STREAMS_URL = "/index.php?/api/playlist/get/?status=3&order=id&by=desc&type=live";
	public static String WEB_VOD_STREAMS_URL = "/index.php?/api/playlist/get/?status=3&order=id&by=desc&type=vod";
	public static String WEB_FEATURED_STREAMS_URL = "/index.php?/api/playlist/get/?status=1&order=id&by=desc&limit=0&offset=0";

}
