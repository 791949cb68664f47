/*
 * Shows and hides the soft keyboard for a view through InputMethodManager. Blocks repeated taps
 * with one time stamp shared by the whole process. Reads the system bar heights from the
 * platform's own dimension resources. The dp conversions hand off to DeviceUtils.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘、防重复点击及界面尺寸工具
 */
public class KeyboardUtils {

	/** Two taps closer together than this count as one. */
	private static final long FAST_CLICK_INTERVAL = 1000;

	/**
	 * Time of the last accepted tap; only isFastClick reads or writes it, under the class lock.
	 */
	private static long lastClickTime = 0;

	/** 隐藏 view 所在窗口的软键盘 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view should be attached. Flags of 0 hide the
		// keyboard however it was shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(Context context, View view) {
		hideKeyboard(context, view);
	}

	/** 让 view 获得焦点并弹出软键盘 */
	public static void showKeyboard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 距上次有效点击不到1秒时为 true；否则记下这次点击的时间并返回 false */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		// A rejected tap does not move the time stamp. For example, taps at 0, 600 and 1000 ms
		// give false, true, false, since 1000 − 0 is not under 1000.
		if (now - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static int dpToPx(Context context, float dp) {
		return DeviceUtils.dpToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return DeviceUtils.dpToPx(context, dp);
	}

	/** 状态栏高度(px)，取系统的 status_bar_height，没有时为 0 */
	public static int getStatusBarHeight(Context context) {
		return systemDimension(context, "status_bar_height");
	}

	/** 导航栏高度(px)，取系统的 navigation_bar_height，没有时为 0 */
	public static int getNavigationBarHeight(Context context) {
		return systemDimension(context, "navigation_bar_height");
	}

	private static int systemDimension(Context context, String name) {
		// Looks the name up in the "android" package; an id of 0 means the platform has no such
		// dimension, and 0 px is returned.
		int id = context.getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
