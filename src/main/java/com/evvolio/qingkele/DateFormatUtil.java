package com.evvolio.qingkele;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats server times, given in Unix seconds, in the device's time zone.
 */
public class DateFormatUtil {

	/**
	 * Date only, e.g. "2026-08-01".
	 */
	public static String formatToStandard(long seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	/**
	 * Date and time, e.g. "2026-08-01 14:05:09".
	 */
	public static String formatToDataTime(long seconds) {
		return format("yyyy-MM-dd HH:mm:ss", seconds);
	}

	/**
	 * Short form for lists, e.g. "08-01 14:05".
	 */
	public static String getDisplayTime(long seconds) {
		return format("MM-dd HH:mm", seconds);
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000L));
	}
}
