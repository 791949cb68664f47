/*
 * Stand-in for cn.welvarex.liveness.utils.LogUtils of the vendor face-liveness SDK, which no
 * registry serves.
 */
package cn.welvarex.liveness.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "Liveness";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
