/*
 * Stand-in for com.gyf.barlibrary.ImmersionBar (ImmersionBar 2.x), which no registry serves (3.x is
 * another package, on androidx). with(activity) gives the activity's one bar object; init() makes
 * the status bar translucent so the content runs under it; destroy() drops the activity's object.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {
	private static final Map<Activity, ImmersionBar> bars = new HashMap<Activity, ImmersionBar>();

	private final Activity activity;

	private ImmersionBar(Activity activity) {
		this.activity = activity;
	}

	public static synchronized ImmersionBar with(Activity activity) {
		ImmersionBar bar = bars.get(activity);
		if (bar == null) {
			bar = new ImmersionBar(activity);
			bars.put(activity, bar);
		}
		return bar;
	}

	public void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void destroy() {
		synchronized (ImmersionBar.class) {
			bars.remove(activity);
		}
	}
}
