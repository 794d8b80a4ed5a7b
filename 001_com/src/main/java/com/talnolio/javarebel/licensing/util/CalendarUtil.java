/*
 * Formats Calendar values as text through DateUtil, parses GMT timestamp strings into Calendars,
 * and computes signed differences between two Calendars. The differences are given in milliseconds
 * or whole days. Null input to the formatting and parsing methods yields null rather than an
 * exception.
 */
package com.talnolio.javarebel.licensing.util;

import com.talnolio.jrebel.apache.commons.lang.time.DateUtils;

import java.text.ParseException;
import java.util.Calendar;

public class CalendarUtil {

	public static String toStringWithTime(Calendar cal) {
		if (cal == null) {
			return null;
		}		
		// Passes an explicit pattern that includes the time of day, while toStringDateOnly relies
		// on DateUtil's default pattern.
		return DateUtil.dateToString(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String toStringDateOnly(Calendar cal) {
		if (cal != null) {
			return DateUtil.dateToString(cal.getTime());
		}		
		return null;
	}
	
	/**
	 * The result is first minus second, so it is positive when first is later; neither argument
	 * may be null.
	 */
	public static long getDifferenceInMillis(Calendar first, Calendar second) {
		long firstMillis = first.getTimeInMillis();
		long secondMillis = second.getTimeInMillis();
		return firstMillis - secondMillis;
	}

	public static int getDifferenceInDays(Calendar first, Calendar second) {
		// Integer division truncates toward zero, so a gap of 36 hours (129600000 ms) gives 1, and
		// minus 36 hours gives -1.
		long result = getDifferenceInMillis(first, second) / 86400000L;
		return (int) result;
	}
	
	/**
	 * @return <code>null</code> if parsing fails.
	 * */
	public static Calendar fromStringGMT(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		try {			
			Calendar cal = Calendar.getInstance();
			// Appending " GMT" to match the z token makes the text be read as GMT whatever the
			// default time zone is; the rest must match yyyy-MM-dd HH:mm:ss.
			cal.setTime(DateUtils.parseDate(dateStr + " GMT", new String[] { "yyyy-MM-dd HH:mm:ss z" }));
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * @return Calendar set to local time with given time in millis. I.e call to 
	 * <code>getTimeInMillis</code> of this calendar will return passed in <code> timeInMillis</code>.
	 * */
	public static Calendar fromTimeInMillis(long timeInMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeInMillis);
		return cal;
	}
}
