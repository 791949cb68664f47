package com.zalneno.smw.utils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Formatter for rendering UTC dates using 'xsd:dateTime' types
 */
public class UtcDateFormatter {
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public UtcDateFormatter() {
		// The pattern ends in a literal 'Z', so the time zone must be UTC for the text to be true.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
}
