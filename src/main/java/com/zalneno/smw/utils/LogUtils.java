/*
 * Thin wrappers over android.util.Log: log and info both write at info level, while debug,
 * logWarning and error write at their own levels.
 */
package com.zalneno.smw.utils;

import android.util.Log;

/**
 * 日志输出，按级别写到 logcat
 */
public class LogUtils {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
