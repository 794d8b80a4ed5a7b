/*
 * Formats durations as text: a plain "Xm Ys" form from a count of seconds, and phrases in days,
 * hours, minutes or seconds from a TimeAmount. The phrase methods pass each number through
 * HtmlUtils.fat, and the public fat and html helpers hand strings straight to HtmlUtils.
 */
package com.talnolio.javarebel.idea.plugin.settings;

import com.talnolio.javarebel.idea.plugin.notifications.popup.HtmlUtils;

import java.util.concurrent.TimeUnit;

import org.zeroturnaround.jrebel.client.stats.TimeAmount;

public class TimeFormatter {

	private static final int SECONDS_IN_MINUTE = 60;

	public static String toMinutesAndSeconds(int seconds) {
		// Strict comparison, so exactly 60 gives "60s". For 125, 125 / 60 = 2 and 125 % 60 = 5,
		// giving "2m 5s". For 120 the remainder is 0, so the result is just "2m".
		if(seconds > SECONDS_IN_MINUTE) {
			String result = (seconds / SECONDS_IN_MINUTE) + "m";
			if(seconds % SECONDS_IN_MINUTE != 0) {
				result += " " + secondsString(seconds % SECONDS_IN_MINUTE);
			}
			return result;
		} else {
			return secondsString(seconds);
		}
	}

	public static String toHoursMinutesSeconds(TimeAmount amount) {
		if (amount.toMinutes() < 1) {
			return fat(amount.toSeconds()) + " seconds";
		} else if (amount.toHours() < 2 && amount.toHours() >= 1){
			return fat(1) + " hour and " +
				fat(amount.toMinutes() - TimeUnit.HOURS.toMinutes(1)) +
				" minutes";
		} else if (amount.toHours() < 1) {
			return fat(amount.toMinutes()) + " minutes";
		} else {
			return fat(amount.toHours()) + " hours";
		}
	}

	public static String toDaysHoursMinutes(TimeAmount amount) {
		// Splits into days and the hours left over, dropping minutes. For 50 hours: 2 days and 50
		// % 24 = 2 hours. The "s" suffix is added only above 1, so 0 or 1 leftover hours stays
		// singular ("0 hour").
		if (amount.toDays() >= 1) {
			TimeAmount leftover = TimeAmount.hours(amount.toHours() % 24);
			return fat(amount.toDays()) + " day" + (amount.toDays() > 1 ? "s" : "") + " and " + 
				fat(leftover.toHours()) + " hour" + (leftover.toHours() > 1 ? "s" : "");
		}
		// Below one day, the branches are the same as in toHoursMinutesSeconds.
		if (amount.toMinutes() < 1) {
			return fat(amount.toSeconds()) + " seconds";
		} else if (amount.toHours() < 2 && amount.toHours() >= 1){
			return fat(1) + " hour and " +
				fat(amount.toMinutes() - TimeUnit.HOURS.toMinutes(1)) +
				" minutes";
		} else if (amount.toHours() < 1) {
			return fat(amount.toMinutes()) + " minutes";
		} else {
			return fat(amount.toHours()) + " hours";
		}
	}

	private static String secondsString(int seconds) {
		return seconds + "s";
	}

	public static String fat(String str) {
		return HtmlUtils.fat(str);
	}
	
	public static String fat(Number num) {
		return HtmlUtils.fat(num.toString());
	}

	public static String html(String str) {
		return HtmlUtils.html(str);
	}
	
}
