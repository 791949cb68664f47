/*
 * Static helpers for app and device facts, value checks and unit conversions. App facts come from
 * PackageManager and Build, and device state comes from system services. Named drawables are
 * resolved through ResourceHelper using AppConfig keys. A picked Uri is turned into a file path by
 * querying the content resolver. getDeviceId is the only method that stores anything: it keeps a
 * fallback id through PrefsUtil, so later calls return the same value.
 */
package com.zalneno.smw.utils;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 设备、应用信息及常用的比较、换算工具
 */
public class DeviceUtils {

	/** 中国大陆手机号: 1开头, 第二位3-9, 共11位 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	/** Key under which a generated device id is kept when the device offers none. */
	private static final String GENERATED_DEVICE_ID = "generated_device_id";

	/**
	 * 应用的版本名(manifest 中的 versionName)，取不到时为 ""
	 */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 渠道号，取自 manifest application 下的 meta-data "UMENG_CHANNEL"，没有时为 ""
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.get rather than getString, because a meta-data value written as digits is
			// stored by the platform as an Integer, and getString would return null for it.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 系统版本号，如 "9" */
	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/** 厂商与型号，如 "Xiaomi MI 8" */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 设备标识: IMEI; 无权限或取不到时用 ANDROID_ID; 都没有时生成一个随机值并保存，以后一直用它。
	 * The value is made of hex digits only (an IMEI is decimal) and has at least 12 of them, since
	 * the card load takes its first 12 characters as the terminal number.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// Reading the IMEI needs the phone-state permission; without it a SecurityException is
			// thrown and caught, and the code falls through to ANDROID_ID.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Any id shorter than 12 characters is replaced as well, to keep the 12-character minimum.
		// The stored value is read first, so the random id is made only once and then reused while
		// preferences are kept.
		if (TextUtils.isEmpty(id) || id.length() < 12) {
			id = PrefsUtil.getString(context, GENERATED_DEVICE_ID);
			if (TextUtils.isEmpty(id)) {
				// A UUID with its dashes removed is 32 hex digits, well over the minimum.
				id = UUID.randomUUID().toString().replace("-", "");
				PrefsUtil.put(context, GENERATED_DEVICE_ID, id);
			}
		}
		return id;
	}

	/**
	 * 当前前台任务的包名，取不到时为 null
	 */
	public static String getTopActivityPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		// Only the top task is requested; on an empty or null list, or one with no top activity,
		// the method returns null.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active; a network that is present but
		// still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** dp 转 px，四舍五入 */
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0,
		// so 5 px, while 5dp at 2.75 gives 14.25, so 14 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	/** px 转 dp */
	public static float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/** a 到 b 之间按 t (0..1) 线性插值 */
	public static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/** 两个对象是否相等，两者都为 null 时也算相等 */
	public static boolean isEqual(Object a, Object b) {
		// When a is not null, a's own equals decides the result, so the order of the arguments
		// matters for asymmetric equals.
		return a == null ? b == null : a.equals(b);
	}

	/** 两个列表长度相同且逐项 isEqual；两者都为 null 时相等 */
	public static boolean isListEqual(List<?> a, List<?> b) {
		// Catches the same list and both null at once.
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.size() != b.size()) {
			return false;
		}
		for (int i = 0; i < a.size(); i++) {
			if (!isEqual(a.get(i), b.get(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/** 是否含有空白以外的字符 */
	public static boolean hasNonWhitespace(CharSequence s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** 整串是否匹配正则 */
	public static boolean matchesRegex(String s, String regex) {
		// The regex is compiled on every call and must match the whole string; null gives false.
		return s != null && Pattern.compile(regex).matcher(s).matches();
	}

	public static boolean isPhoneNumber(String s) {
		// "13812345678" matches, while "12812345678" fails on the second digit and a 10- or
		// 12-digit string fails on length.
		return s != null && PHONE_NUMBER.matcher(s).matches();
	}

	/**
	 * 去掉 UTF-8 中占4个字节的字符(如 emoji 表情)，服务端的 utf8 字段存不下它们。
	 * Lone surrogates are dropped as well.
	 */
	public static String repairUtf8(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Characters outside the Basic Multilingual Plane (the ones needing 4 bytes in UTF-8)
			// are held as surrogate pairs in a Java String, so dropping every surrogate char
			// removes them. Chinese characters are 3 bytes in UTF-8 and are kept.
			if (!Character.isSurrogate(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** URL 编码(UTF-8)，用于统计事件中的中文文字 */
	public static String encodeText(String s) {
		if (s == null) {
			return "";
		}
		try {
			// Spaces become '+' and each byte of a non-ASCII character becomes %XX, so "中" becomes
			// "%E4%B8%AD".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 密码强度: 含数字、字母、其他符号中的几类就是几级(1-3)，空密码为0
	 */
	public static int getPasswordStrength(String pwd) {
		if (pwd == null) {
			return 0;
		}
		boolean digit = false, letter = false, other = false;
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			// Only ASCII digits and letters count as those classes; Chinese characters and
			// full-width digits count as other. Example: "abc123" gives 2, "abc123!" gives 3, and
			// "" gives 0.
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				letter = true;
			} else {
				other = true;
			}
		}
		return (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
	}

	/** 今天0点的时间戳(毫秒) */
	public static long getTodayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 今天的公历月日: 月份 + "月" + 两位的日，如 "3月08"、"12月25"。The day is always the last
	 * two characters.
	 */
	public static String getChineseDate() {
		Calendar c = Calendar.getInstance();
		int day = c.get(Calendar.DAY_OF_MONTH);
		return (c.get(Calendar.MONTH) + 1) + "月" + (day < 10 ? "0" + day : "" + day);
	}

	/** 启动图(AppConfig.splashBgKey)，用作图片加载中/失败时的占位 */
	public static Drawable getSplashBackground(Context context) {
		// The AppConfig key must name an existing drawable: an unknown name resolves to 0, and
		// getDrawable(0) throws Resources.NotFoundException.
		return context.getResources().getDrawable(
				ResourceHelper.getInstance(context).getDrawableId(AppConfig.splashBgKey));
	}

	/** 默认加载图(AppConfig.defaultLoadImageKey) */
	public static Drawable getDefaultDrawable(Context context) {
		return context.getResources().getDrawable(
				ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultLoadImageKey));
	}

	/** 应用图标(AppConfig.launcherIcon)的资源 id，作分享的默认缩略图 */
	public static int getLauncherIcon(Context context) {
		// Returns 0 when no drawable has that name.
		return ResourceHelper.getInstance(context).getDrawableId(AppConfig.launcherIcon);
	}

	/** ViewGroup 当前的全部子 view；不是 ViewGroup 时为 null */
	public static View[] getChildViews(View parent) {
		if (!(parent instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) parent;
		// The array is a snapshot of the children; views added or removed later are not reflected
		// in it.
		View[] views = new View[group.getChildCount()];
		for (int i = 0; i < views.length; i++) {
			views[i] = group.getChildAt(i);
		}
		return views;
	}

	/**
	 * 在 views 中找 tag 与 tag 相等的 view。A view that is found is taken out of the array (its
	 * slot set to null), so one view is never handed out twice.
	 */
	public static View findViewByTag(View[] views, Object tag) {
		if (views == null) {
			return null;
		}
		for (int i = 0; i < views.length; i++) {
			// The search tag is compared with isEqual, so a null tag matches the first untagged
			// view. Repeated calls with the same tag return successive matching views, because
			// each match is nulled out.
			if (views[i] != null && isEqual(tag, views[i].getTag())) {
				View found = views[i];
				views[i] = null;
				return found;
			}
		}
		return null;
	}

	/**
	 * 由图片的 Uri 得到文件路径: file 路径直接返回；媒体库文档和 content Uri 查 _data 列。查不到时为 null
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris exist only from KitKat on, so the DocumentsContract calls are guarded by
		// the API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// docId 形如 "image:123"
				String[] parts = docId.split(":");
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				if ("video".equals(parts[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(parts[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return queryDataColumn(context, contentUri, "_id=?", new String[] { parts[1] });
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				Uri contentUri;
				try {
					// A downloads document id is normally a numeric row id. A non-numeric id of
					// the form "raw:/path" carries the path itself, and substring(4) strips the
					// "raw:" prefix.
					contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				} catch (NumberFormatException e) {
					return docId.startsWith("raw:") ? docId.substring(4) : null;
				}
				return queryDataColumn(context, contentUri, null, null);
			}
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A plain content Uri, such as a gallery pick that is not a document, is queried
			// directly.
			return queryDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Only the _data column is requested. getColumnIndexOrThrow throws if the provider
			// lacks it, and the finally block closes the cursor on both a return and an exception.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
