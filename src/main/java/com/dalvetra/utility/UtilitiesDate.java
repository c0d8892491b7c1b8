/*
 * Shifts server timestamps into the device's time zone for display, keeping the text format
 * unchanged.
 */
package com.dalvetra.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. The server sends its times as GMT wall clock "yyyy-MM-dd HH:mm:ss".
 */
public class UtilitiesDate {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Converts a GMT time "yyyy-MM-dd HH:mm:ss" to the same format in the device's time zone, so
	 * "2015-03-01 10:00:00" becomes "2015-03-01 11:00:00" in GMT+1. A null or unparsable value is
	 * returned unchanged.
	 */
	public static String getLocalTime(String gmtTime) {
		if (gmtTime == null) {
			return null;
		}
		try {
			SimpleDateFormat gmtFormat = new SimpleDateFormat(FORMAT, Locale.US);
			gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// parse reads from the start of the text and ignores anything after a match, and the
			// format is lenient. So "2015-03-01 10:00:00.0" parses, and an out-of-range field
			// rolls over instead of failing.
			Date date = gmtFormat.parse(gmtTime);
			SimpleDateFormat localFormat = new SimpleDateFormat(FORMAT, Locale.US);
			localFormat.setTimeZone(TimeZone.getDefault());
			return localFormat.format(date);
		} catch (ParseException e) {
			return gmtTime;
		}
	}
}
