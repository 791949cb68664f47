/*
 * Stand-in for org.apache.cordova.LOG of the modified Apache Cordova 3.7 Android framework this app
 * was built on, which no registry serves (only Cordova 10+, another API): Cordova's log, written to
 * android.util.Log.
 */
package org.apache.cordova;

import android.util.Log;

public class LOG {
	public static void d(String tag, String s) {
		Log.d(tag, s);
	}

	public static void i(String tag, String s) {
		Log.i(tag, s);
	}

	public static void w(String tag, String s) {
		Log.w(tag, s);
	}

	public static void e(String tag, String s) {
		Log.e(tag, s);
	}

	public static void e(String tag, String s, Throwable e) {
		Log.e(tag, s, e);
	}
}
