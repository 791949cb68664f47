/*
 * Stand-in for com.umeng.socialize.utils.Log of the Umeng Social SDK 4.x, which no registry serves:
 * the SDK's log, written to android.util.Log only while LOG is true.
 */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;

	public static void i(String tag, String msg) {
		if (LOG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG) {
			android.util.Log.e(tag, msg);
		}
	}
}
