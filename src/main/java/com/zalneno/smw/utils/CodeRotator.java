package com.zalneno.smw.utils;

import java.util.Calendar;

public class CodeRotator {
	static String[] labels = { "1   6", "2   7", "3   8", "4   9", "5   0" };

	public static String getLabel(int offset) {
		// Shifts every 91 days. For example, 200 days with offset 1 gives 5 - 2 + 1 = 4, so
		// labels[4]. 5 is added after % because a negative sum gives a negative remainder.
		int idx = 5 - DateUtils.daysSinceStart() / 91 + offset;
		idx %= 5;
		idx = (idx + 5) % 5;
		return labels[idx];
	}

	public static String getCurrentLabel() {
		int dayOfWeek = DateUtils.getDayOfWeek();
		if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
			return "";
		}
		// Monday (2) maps to offset 0, up to Friday at offset 4. Weekends return "".
		return getLabel(dayOfWeek - 2);
	}
}
