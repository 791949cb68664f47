/*
 * Converts a Gregorian day into a lunar date by counting whole days from the base date. Whole
 * lunar years are subtracted using yearDays. Then months are subtracted in order, with the leap
 * month inserted after its namesake. The remainder becomes the day name. All month lengths come
 * from one packed int per year in LUNAR_INFO.
 */
package com.zalneno.smw.utils;

import java.util.Calendar;

/**
 * 农历(阴历)日期。按 1900-2100 年的农历数据表推算: 以公历 1900-01-31 (农历1900年正月初一) 为起点，
 * 逐年、逐月减去天数。
 */
public class LunarUtils {

	/**
	 * 每年一项: 位0-3 为闰月月份(0 表示无闰月)；位4-15 依次为十二月到正月(位15 为正月)，1 表示大月(30天)，
	 * 0 表示小月(29天)；位16 为 1 时闰月是大月。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520
	};

	private static final int FIRST_YEAR = 1900;

	private static final String[] MONTH_NAMES = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * 今天的农历日期，如 "农历正月初一"、"农历闰四月廿三"
	 */
	public static String getLunarDate() {
		return getLunarDate(Calendar.getInstance());
	}

	/**
	 * The given day's lunar date. Only dates from 1900-01-31 to the end of lunar year 2100 are
	 * covered; others give "".
	 */
	private static String getLunarDate(Calendar date) {
		// Both calendars use the given day's time zone and are cleared, so the difference is taken
		// between two local midnights.
		Calendar base = Calendar.getInstance(date.getTimeZone());
		base.clear();
		base.set(FIRST_YEAR, Calendar.JANUARY, 31);
		Calendar day = Calendar.getInstance(date.getTimeZone());
		day.clear();
		day.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Whole days between the two local midnights. The 12 hours absorb a daylight-saving hour.
		long offset = (day.getTimeInMillis() - base.getTimeInMillis() + 12L * 3600 * 1000) / (24L * 3600 * 1000);
		if (offset < 0) {
			return "";
		}

		int year = FIRST_YEAR;
		// The loop leaves offset below the days of the current year, which guarantees that the
		// month loop below ends by the twelfth month.
		while (year - FIRST_YEAR < LUNAR_INFO.length && offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
		}
		// Past the last year in the table, the date cannot be resolved.
		if (year - FIRST_YEAR >= LUNAR_INFO.length) {
			return "";
		}

		int leap = leapMonth(year);
		int month = 1;
		boolean isLeap = false;
		while (true) {
			int days = isLeap ? leapDays(year) : monthDays(year, month);
			if (offset < days) {
				break;
			}
			offset -= days;
			// With a leap month of 4, the order is 四月, 闰四月, 五月: after the regular month is used
			// up, the same month number is visited again as leap.
			if (leap == month && !isLeap) {
				// 闰月紧跟在同名月之后
				isLeap = true;
			} else {
				isLeap = false;
				month++;
			}
		}
		// offset is the zero-based day within the month, hence +1.
		return "农历" + (isLeap ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + dayName((int) offset + 1);
	}

	private static String dayName(int day) {
		// These are handled before the general rule, which would give "十十" for 10 and "廿十" for 20.
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// Example: 23 gives DAY_TENS[2] "廿" plus DAY_UNITS[2] "三", so "廿三"; 11 gives "十一".
		return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
	}

	private static int yearDays(int year) {
		int sum = 12 * 29;
		int info = LUNAR_INFO[year - FIRST_YEAR];
		// Tests bits 15 down to 4, one per regular month, adding a day for each 30-day month; the
		// leap month's days are added afterwards.
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((info & bit) != 0) {
				sum++;
			}
		}
		return sum + leapDays(year);
	}

	private static int leapMonth(int year) {
		return LUNAR_INFO[year - FIRST_YEAR] & 0xf;
	}

	private static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		return (LUNAR_INFO[year - FIRST_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int year, int month) {
		// month 1 tests bit 15 (0x8000) and month 12 tests bit 4 (0x10), matching the bit layout
		// in the table comment.
		return (LUNAR_INFO[year - FIRST_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}
}
