/*
 * Holds license details obtained from a server lease, with the source fixed to LICENSE_SERVER2. It
 * stores the validity calendars, the offline and failover flags, and the organization used by the
 * open-source check. LicenseInfoBuilder fills the fields through the setters; any calendar that is
 * never set stays null.
 */
package com.talnolio.javarebel.licensing.info;

import java.util.Calendar;

public class LicServer2LicenseInfo extends LicenseInfo {

	private Calendar validFrom;

	private Calendar validUntil;

	private boolean isLS2OfflineLincese;

	private String organization;

	private boolean acquiredFromFailover;

	public LicServer2LicenseInfo() {
		super(Source.LICENSE_SERVER2);
	}

	public Calendar getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Calendar validFrom) {
		this.validFrom = validFrom;
	}

	public Calendar getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Calendar validUntil) {
		this.validUntil = validUntil;
	}

	public boolean isLS2OfflineLincese() {
		return isLS2OfflineLincese;
	}

	public void setLS2OfflineLincese(boolean isLS2OfflineLincese) {
		this.isLS2OfflineLincese = isLS2OfflineLincese;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * True when the organization contains the "[Open-Source]" marker. A null organization gives
	 * false.
	 */
	public boolean isOSS() {
		return isOSS(getOrganization());
	}

	public boolean isAcquiredFromFailover() {
		return acquiredFromFailover;
	}

	public void setAcquiredFromFailover(boolean acquiredFromFailover) {
		this.acquiredFromFailover = acquiredFromFailover;
	}
}
