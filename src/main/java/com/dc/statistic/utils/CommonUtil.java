/*
 * Small helpers that read the clock, the OS release and the active network through Android's
 * ConnectivityManager. The two network methods differ: getNetworkType returns the platform's type
 * name or null, while getNetworkTypeWIFI2G3G maps the connection onto a fixed set of short labels.
 */
package com.dc.statistic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	/**
	 * Current time in milliseconds.
	 */
	public static long getSystemTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTime() {
		// A new SimpleDateFormat is made on each call, since that class is not thread-safe and so
		// cannot be shared. The time zone is the device default; the locale only affects
		// formatting.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * The context is unused; the value is the platform's release string.
	 */
	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Type name of the active connection ("WIFI", "MOBILE", ...), or null without one.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	/**
	 * "wifi", "2g", "3g", "4g", or "unknown" (also when there is no connection).
	 */
	public static String getNetworkTypeWIFI2G3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is present but not connected also counts as unknown.
		if (info == null || !info.isConnected()) {
			return "unknown";
		}
		// Only WIFI is recognised by type. Any other connected type, mobile or not, falls through
		// to the subtype switch.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Subtypes are grouped by radio generation; a subtype not listed here yields "unknown".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "unknown";
		}
	}
}
