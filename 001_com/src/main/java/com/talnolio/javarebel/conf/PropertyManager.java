/*
 * Reads configuration through one resolver fixed at class load and converts the raw strings to
 * strings, ints, longs or booleans, using the caller's default when a key is absent.
 */
package com.talnolio.javarebel.conf;

import com.talnolio.javarebel.profile.ProfileFactory;
import com.talnolio.javarebel.profile.PropertyResolver;

/**
 * This wraps {@link PropertyResolver} or {@link RebelPropertyResolver}
 */
public class PropertyManager {

	private static final PropertyResolver RESOLVER = findResolver();

	/**
	 * Uses the active profile's resolver, and creates a RebelPropertyResolver only when the
	 * profile returns none.
	 */
	private static PropertyResolver findResolver() {
		PropertyResolver result = ProfileFactory.getProfile().getPropertyResolver();
		if (result == null) {
			result = new RebelPropertyResolver();
		}
		return result;
	}

	public static String getProperty(String key) {
		return RESOLVER.getProperty(key);
	}

	public static String getString(final String key, final String defVal) {
		final String prop = getProperty(key);
		if (prop == null) {
			return defVal;
		} else {
			return prop;
		}
	}

	public static int getInteger(final String key, final int defVal) {
		final String prop = getProperty(key);
		if (prop == null) {
			return defVal;
		}
		// A value such as "12x" throws NumberFormatException and returns defVal, the same result
		// as a missing key.
		try {
			return Integer.parseInt(prop);
		} catch (final NumberFormatException e) {
			return defVal;
		}
	}

	public static long getLong(final String key, final long defVal) {
		final String prop = getProperty(key);
		if (prop == null) {
			return defVal;
		}
		try {
			return Long.parseLong(prop);
		} catch (final NumberFormatException e) {
			return defVal;
		}
	}

	public static boolean getBoolean(final String key) {
		return PropertyManager.toBoolean(getProperty(key));
	}

	/**
	 * The default applies only to a missing key: a present value such as "no" yields false.
	 */
	public static boolean getBooleanOrDefault(final String key, final boolean defaultValue) {
		if (null == getProperty(key)) {
			return defaultValue;
		}
		return getBoolean(key);
	}

	/**
	 * After trimming, only "true" in any letter case counts as true, so " TRUE " gives true while
	 * "yes", "1" or null give false.
	 */
	private static boolean toBoolean(String value) {
		if (value != null) {
			value = value.trim();
		}
		return "true".equalsIgnoreCase(value);
	}

}
