/*
 * Reads the older license map layout, where the kind of license is spread over several loosely
 * typed entries (commercial, limited, enterprise, override, Seats, Name) instead of a single type
 * field. getType checks these entries in a fixed order of precedence. The date getters fall back
 * from validFrom and validUntil to limitedFrom and limitedUntil.
 */
package com.talnolio.javarebel.licensing.format;

import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.jrebel.apache.commons.lang.StringUtils;

import java.util.Date;
import java.util.Map;

class Version10 extends LicenseFormat {

	Version10(Map<String, ?> data) {
		super(data);
	}

	/**
	 * The order of checks decides the result. commercial=true wins even when enterprise is also
	 * set. Evaluation (limited missing or "false") comes next, then enterprise, then personal.
	 * Example: no commercial and limited="scala" means the license is not an evaluation; if
	 * enterprise is unset and Seats is not server-managed, isScala applies and the type is
	 * PERSONAL.
	 */
	public LicenseInfo.Type getType() {
		if (isCommercial()) {
			return LicenseInfo.Type.FULL;
		} else if (isEval()) {
			return LicenseInfo.Type.EVALUATION;
		} else {
			String seatsString = getString("Seats");

			if ("license server managed".equals(seatsString) || isEnterprise()) {
				return LicenseInfo.Type.ENTERPRISE;
			} else if ("JRebel social managed".equals(seatsString) || isPersonal() || isScala()) {
				return LicenseInfo.Type.PERSONAL;
			} else {
				return LicenseInfo.Type.BASE;
			}
		}
	}

	public LicenseInfo.Platform getPlatform() {
		String limited = getString("limited");
		if (limited != null) {
			for (LicenseInfo.Platform candidate : LicenseInfo.Platform.values()) {
				if (candidate.getName().equals(limited)) {
					return candidate;
				}
			}
		}
		return null;
	}

	public LicenseInfo.Source getSource() {
		if ("license-server-client".equals(getString("limited"))) {
			return LicenseInfo.Source.LICENSE_SERVER1;
		} else {
			return LicenseInfo.Source.LICENSE_FILE;
		}
	}

	public Date getValidFrom() {
		Date validFrom = getDate("validFrom");
		if (validFrom == null) {
			validFrom = getDate("limitedFrom");
		}
		return validFrom;
	}

	public Date getValidUntil() {
		Date validUntil = getDate("validUntil");
		if (validUntil == null) {
			validUntil = getDate("limitedUntil");
		}
		return validUntil;
	}

	/**
	 * The 14-day period applies only to evaluation licenses without override=true. The value -1
	 * tells the builder to use the stored dates instead.
	 */
	public int getValidDays() {
		if (isEval() && !isEvalOverride()) {
			return 14;
		} else {
			return -1;
		}
	}

	private boolean isEval() {
		String limited = getString("limited");
		// isEval is always false for a commercial license, so the first two branches of getType
		// cannot both apply.
		return !isCommercial() && (limited == null || limited.equals("false"));
	}

	private boolean isEvalOverride() {
		String override = getString("override");
		// Boolean.valueOf is true only for "true" in any letter case; null or any other text gives
		// false.
		return Boolean.valueOf(override).booleanValue();
	}

	private boolean isCommercial() {
		String commercial = getString("commercial");
		return Boolean.valueOf(commercial).booleanValue();
	}

	private boolean isEnterprise() {
		String enterprise = getString("enterprise");
		return Boolean.valueOf(enterprise).booleanValue();
	}

	public boolean hasUnlimitedSeats() {
		return "Unlimited".equals(getString("Seats"));
	}

	/**
	 * Personal license has 1 seat and a non-empty name.
	 */
	private boolean isPersonal() {
		boolean singelSeat = "1".equals(getString("Seats"));
		return singelSeat && StringUtils.isNotEmpty(getString("Name"));
	}

	private boolean isScala() {
		return "scala".equals(getString("limited"));
	}

}
