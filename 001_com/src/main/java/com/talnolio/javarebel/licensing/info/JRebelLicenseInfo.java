package com.talnolio.javarebel.licensing.info;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Licence read from a licence file (a full, limited or evaluation licence).
 */
public class JRebelLicenseInfo extends LicenseInfo {

	private String name;

	private String organization;

	private String comment;

	private String eMail;

	private String orderId;

	private String seats;

	private Calendar validFrom;

	private Calendar validUntil;

	private File licenseFile;

	public JRebelLicenseInfo(Source source) {
		super(source);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * "Unlimited" or the number of seats, as the banners print it.
	 */
	public String getSeats() {
		return seats;
	}

	/**
	 * With unlimited set, the count is ignored: setSeats(5, true) stores "Unlimited" and
	 * setSeats(5, false) stores "5".
	 */
	public void setSeats(int seats, boolean unlimited) {
		this.seats = unlimited ? "Unlimited" : String.valueOf(seats);
	}

	public Calendar getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Calendar validFrom) {
		this.validFrom = validFrom;
	}

	/**
	 * The Date overloads turn the date into a Calendar in the default time zone and locale. A null
	 * Date clears the field.
	 */
	public void setValidFrom(Date validFrom) {
		this.validFrom = toCalendar(validFrom);
	}

	public Calendar getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Calendar validUntil) {
		this.validUntil = validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = toCalendar(validUntil);
	}

	public File getLicenseFile() {
		return licenseFile;
	}

	public void setLicenseFile(File licenseFile) {
		this.licenseFile = licenseFile;
	}

	public boolean isOSS() {
		// Decided only from the organization, by the inherited isOSS(String).
		return isOSS(getOrganization());
	}

	private static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
}
