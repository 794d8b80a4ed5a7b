/*
 * Reads the newer license map layout, where type and platform are stored as names matched against
 * the enums' getName values. Validity comes directly from the validFrom, validUntil and validDays
 * entries.
 */
package com.talnolio.javarebel.licensing.format;

import com.talnolio.javarebel.licensing.info.LicenseInfo;

import java.util.Date;
import java.util.Map;

class Version20 extends LicenseFormat {

	Version20(Map<String, ?> data) {
		super(data);
	}

	/**
	 * A missing or unrecognised type maps to UNLICENSED rather than null.
	 */
	public LicenseInfo.Type getType() {
		String type = getString("type");
		for (LicenseInfo.Type candidate : LicenseInfo.Type.values()) {
			if (candidate.getName().equals(type)) {
				return candidate;
			}
		}
		return LicenseInfo.Type.UNLICENSED;
	}

	public LicenseInfo.Platform getPlatform() {
		String platform = getString("platform");
		for (LicenseInfo.Platform candidate : LicenseInfo.Platform.values()) {
			if (candidate.getName().equals(platform)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * "token" is not one of the Type names, so such a license gets UNLICENSED from getType while
	 * being routed to LICENSE_SERVER1 here.
	 */
	public LicenseInfo.Source getSource() {
		String type = getString("type");
		if ("token".equals(type)) {
			return LicenseInfo.Source.LICENSE_SERVER1;
		} else {
			return LicenseInfo.Source.LICENSE_FILE;
		}
	}

	public Date getValidFrom() {
		return getDate("validFrom");
	}

	public Date getValidUntil() {
		return getDate("validUntil");
	}

	/**
	 * A missing validDays gives -1 through getInt, which the builder reads as "use the stored
	 * dates".
	 */
	public int getValidDays() {
		return getInt("validDays");
	}

	public boolean hasUnlimitedSeats() {
		// you don't see Unlimited seats in version 2.0
		return false;
	}

}
