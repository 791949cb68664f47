package com.zalneno.smw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间的格式化与解析。Times are kept as text in the form "yyyy-MM-dd HH:mm:ss" (DATE_TIME),
 * the form the server sends and the one stored in preferences.
 */
public class DateUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** 日期格式 yyyy-MM-dd */
	public static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * First day of a 13-week (91-day) traffic-limit rotation in which Monday restricts plates
	 * ending in 1 and 6 (see CodeRotator).
	 */
	private static final int[] ROTATION_START = { 2014, Calendar.JULY, 14 };

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentDateTime() {
		return formatDate(new Date(), DATE_TIME);
	}

	/** 时间 yyyy-MM-dd HH:mm:ss */
	public static String formatDateTime(Date date) {
		return formatDate(date, DATE_TIME);
	}

	/** 当前时间的短格式 MM-dd HH:mm，用作下拉刷新的“上次更新”时间 */
	public static String getShortDateTime() {
		return formatDate(new Date(), "MM-dd HH:mm");
	}

	/** 按 pattern 格式化当前时间 */
	public static String formatNow(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss */
	public static Date parseDateTime(String text) throws ParseException {
		return new SimpleDateFormat(DATE_TIME).parse(text);
	}

	/** yyyy-MM-dd HH:mm:ss 转毫秒；解析不了时为 0 */
	public static long parseToMillis(String text) {
		try {
			return parseDateTime(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 把时间戳(毫秒数，或 yyyy-MM-dd HH:mm:ss 文本)按 pattern 格式化。Empty input gives ""; text
	 * that is neither is returned as it is.
	 */
	public static String formatTimestamp(String timestamp, String pattern) {
		if (timestamp == null || timestamp.length() == 0) {
			return "";
		}
		try {
			if (timestamp.matches("\\d+")) {
				return formatDate(new Date(Long.parseLong(timestamp)), pattern);
			}
			return formatDate(parseDateTime(timestamp), pattern);
		} catch (Exception e) {
			return timestamp;
		}
	}

	/**
	 * 相对时间: 不到1分钟“刚刚”，不到1小时“N分钟前”，不到1天显示 HH:mm (不是同一天时为“昨天”)，
	 * 更早的同一年显示 MM-dd，否则 yyyy-MM-dd。Text that cannot be parsed is returned as it is.
	 */
	public static String formatRelativeTime(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		try {
			return relative(parseDateTime(dateTime));
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** 同 formatRelativeTime，参数为毫秒时间戳 */
	public static String formatMessageTime(long millis) {
		return relative(new Date(millis));
	}

	private static String relative(Date date) {
		Date now = new Date();
		// Minutes rounded to the nearest whole minute; a time in the future also gives "刚刚".
		long minutes = (long) ((now.getTime() - date.getTime()) / 60000.0 + 0.5);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		boolean sameYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			boolean sameDay = then.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			return sameDay ? formatDate(date, "HH:mm") : "昨天";
		} else if (sameYear) {
			return formatDate(date, "MM-dd");
		}
		return formatDate(date, "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm:ss 是否为今天；空或解析不了时为 false */
	public static boolean isToday(String dateTime) {
		long millis = parseToMillis(dateTime);
		if (millis == 0) {
			return false;
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/** 距 yyyy-MM-dd HH:mm:ss 是否已超过2小时；空或解析不了时为 true */
	public static boolean isOlderThanTwoHours(String dateTime) {
		long millis = parseToMillis(dateTime);
		return millis == 0 || System.currentTimeMillis() - millis > 2 * 60 * 60 * 1000L;
	}

	/** 今天是星期几，取值同 Calendar.DAY_OF_WEEK (周日为1，周一为2 … 周六为7) */
	public static int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/** 今天的月日，如 "3月8日" */
	public static String getChineseMonthDay() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}

	/** 从限行轮换起始日到今天的天数 */
	public static int daysSinceStart() {
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(ROTATION_START[0], ROTATION_START[1], ROTATION_START[2]);
		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// The 12 hours absorb a daylight-saving hour between the two midnights.
		return (int) ((day.getTimeInMillis() - start.getTimeInMillis() + 12L * 3600 * 1000) / (24L * 3600 * 1000));
	}
}
