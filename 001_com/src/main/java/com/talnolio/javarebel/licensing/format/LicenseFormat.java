/*
 * Wraps the raw property map of a license and exposes its fields through typed getters.
 * getInstance picks a version-specific subclass from the "version" entry. Keys that mean the same
 * in every layout are read here. Keys whose meaning differs by layout (type, platform, source,
 * validity and unlimited seats) are left abstract for Version10 and Version20. The constructor
 * keeps a reference to the map rather than a copy, so later changes to the map show through every
 * getter.
 */
package com.talnolio.javarebel.licensing.format;

import com.talnolio.javarebel.licensing.info.LicenseInfo;

import java.util.Date;
import java.util.Map;

public abstract class LicenseFormat {

	protected Map<String, ?> data;

	public LicenseFormat(Map<String, ?> data) {
		this.data = data;
	}

	/**
	 * A missing key gives null. A value of another type under the key throws ClassCastException at
	 * the cast.
	 */
	protected final String getString(String propertyName) {
		return (String) data.get(propertyName);
	}

	protected final Date getDate(String propertyName) {
		return (Date) data.get(propertyName);
	}

	/**
	 * An absent key gives -1, so callers such as Version20.getValidDays can read -1 as "not set".
	 */
	protected final int getInt(String propertyName) {
		Integer integer = (Integer) data.get(propertyName);
		if (integer != null) {
			return integer.intValue();
		} else {
			return -1;
		}
	}

	public String getVersion() {
		return getString("version");
	}

	public String getUid() {
		return getString("uid");
	}

	public Date getGeneratedOn() {
		return getDate("GeneratedOn");
	}

	public String getGeneratedBy() {
		return getString("GeneratedBy");
	}

	public String getName() {
		return getString("Name");
	}

	public String getOrganization() {
		return getString("Organization");
	}

	public String getEmail() {
		return getString("Email");
	}

	public String getComment() {
		return getString("Comment");
	}

	public String getProduct() {
		return getString("Product");
	}

	public String getOrderId() {
		return getString("OrderId");
	}

	public String getServerHost() {
		return getString("server-host");
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null as well as on non-numeric text, so a
	 * missing or malformed entry falls back to 8443.
	 */
	public int getServerPort() {
		String serverPort = getString("server-port");
		try {
			return Integer.parseInt(serverPort);
		} catch (NumberFormatException e) {
			return 8443;
		}
	}

	/**
	 * This uses the same fallback as getServerPort: a missing or non-numeric Seats value, for
	 * example "Unlimited", gives 1.
	 */
	public int getSeats() {
		String seats = getString("Seats");
		try {
			return Integer.parseInt(seats);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * Only a version equal to the String "2.0" selects Version20. Any other value, or no version
	 * at all, is read as Version10.
	 */
	public static final LicenseFormat getInstance(Map<String, ?> data) {
		if ("2.0".equals(data.get("version"))) {
			return new Version20(data);
		} else {
			return new Version10(data);
		}
	}

	public abstract LicenseInfo.Type getType();

	public abstract LicenseInfo.Platform getPlatform();

	public abstract LicenseInfo.Source getSource();

	public abstract Date getValidFrom();

	public abstract Date getValidUntil();

	public abstract int getValidDays();

	public abstract boolean hasUnlimitedSeats();

}
