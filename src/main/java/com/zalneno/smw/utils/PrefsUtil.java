/*
 * Wraps one shared preferences file named goutong, opened once and held in a static field. Every
 * key passes through CryptoUtil.encrypt before use. String values are encrypted on write and
 * decrypted on read. A lookup finds a value only if encrypt maps the same key the same way on
 * every call.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences相关操作
 */
public class PrefsUtil {

	/**
	 * Set by the first call that needs it; contexts passed in later calls are ignored.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * 初始化SharedPreferences
	 */
	public static void initPrefs(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("goutong",
					Context.MODE_MULTI_PROCESS);
		}
	}

	public static void put(Context context, String key, Object value) {
		if (prefs == null) {
			initPrefs(context);
		}
		SharedPreferences.Editor editor = prefs.edit();

		// At most one branch matches; a null value or one of another type writes nothing but is
		// still committed.
		if (value instanceof Boolean) {
			editor.putBoolean(CryptoUtil.encrypt(key), (Boolean) value);
		}

		if (value instanceof String) {
			editor.putString(CryptoUtil.encrypt(key),
					CryptoUtil.encrypt((String) value));
		}

		if (value instanceof Integer) {
			editor.putInt(CryptoUtil.encrypt(key), (Integer) value);
		}

		if (value instanceof Long) {
			editor.putLong(CryptoUtil.encrypt(key), (Long) value);
		}

		if (value instanceof Float) {
			editor.putFloat(CryptoUtil.encrypt(key), (Float) value);
		}

		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 获取Prefs字符串
	 */
	public static String getString(Context context, String key) {
		if (prefs == null) {
			initPrefs(context);
		}
		// A missing key yields "", which is still passed through decrypt.
		return CryptoUtil.decrypt(prefs.getString(CryptoUtil.encrypt(key), ""));
	}

	/**
	 * 获取Prefs数字
	 */
	public static int getInt(Context context, String key) {
		if (prefs == null) {
			initPrefs(context);
		}
		// A missing key gives 0; getIntOrDefault lets the caller pick a different fallback.
		return prefs.getInt(CryptoUtil.encrypt(key), 0);
	}

	/**
	 * 获取Prefs数字
	 */
	public static int getIntOrDefault(Context context, String key, int defaultValue) {
		if (prefs == null) {
			initPrefs(context);
		}
		return prefs.getInt(CryptoUtil.encrypt(key), defaultValue);
	}

	public static long getLong(Context context, String key) {
		if (prefs == null) {
			initPrefs(context);
		}
		return prefs.getLong(CryptoUtil.encrypt(key), 0);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		if (prefs == null) {
			initPrefs(context);
		}
		return prefs.getBoolean(CryptoUtil.encrypt(key), defaultValue);
	}

	public static void remove(Context context, String key) {
		if (prefs == null) {
			initPrefs(context);
		}
		prefs.edit().remove(CryptoUtil.encrypt(key)).commit();
	}
}
