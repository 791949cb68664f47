/*
 * Stand-in for cn.welvarex.liveness.utils.ScaleUtils of the vendor face-liveness SDK, which no
 * registry serves.
 */
package cn.welvarex.liveness.utils;

import android.content.Context;

public class ScaleUtils {
	public static int pxToDp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
