/*
 * Base result of loading a license. Each subclass fixes its Source in the constructor, and callers
 * then set type, platform and uid and mark the result with succeed or fail. Subclasses supply the
 * validity dates and the open-source check. type starts as UNLICENSED and valid as false, so a new
 * object reports an invalid, unlicensed license until succeed is called.
 */
package com.talnolio.javarebel.licensing.info;

import com.talnolio.javarebel.licensing.util.CalendarUtil;
import com.talnolio.jrebel.apache.commons.lang.builder.ToStringBuilder;

import java.util.Calendar;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public abstract class LicenseInfo {
	private static final Logger log = LoggerFactory.getLogger("Licensing");

	private static final String OSS_PREFIX = "[Open-Source]";

	private Type type = Type.UNLICENSED;

	private String uid;

	private Platform platform = null;

	private final Source source;

	private boolean valid = false;

	private String error;

	public LicenseInfo(Source source) {
		this.source = source;
	}

	/**
	 * Returns a placeholder with a null source and null dates. getSourceAsString prints "null" for
	 * it, and logLicenseInfo passes the null dates to CalendarUtil.
	 */
	public static LicenseInfo empty() {
		return new LicenseInfo(null) {

			@Override
			public Calendar getValidUntil() {
				return null;
			}

			@Override
			public Calendar getValidFrom() {
				return null;
			}

			@Override
			public boolean isOSS() {
				return false;
			}
		};
	}

	/**
	 * Records the cause. succeed does not touch error, so hasError still reports an earlier
	 * failure after a later succeed.
	 */
	public void fail(String cause) {
		this.valid = false;
		this.error = cause;
	}

	public void succeed() {
		this.valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Uses equals on the constant, so a null source, as from empty(), gives false instead of
	 * throwing.
	 */
	public boolean isLicenseSourceLicenseServer1() {
		return Source.LICENSE_SERVER1.equals(source);
	}

	public boolean isLicenseSourceLicenseServer2() {
		return Source.LICENSE_SERVER2.equals(source);
	}

	public boolean isLicenseSourceLicenseFile() {
		return Source.LICENSE_FILE.equals(source);
	}

	public boolean isLicenseSourceMyJRebel() {
		return Source.MYJREBEL.equals(source);
	}

	public boolean isLicenseTypeFull() {
		return type == Type.FULL;
	}

	public boolean isLicenseTypeEvaluation() {
		return type == Type.EVALUATION;
	}

	public boolean isLicenseTypePersonal() {
		return type == Type.PERSONAL;
	}

	public boolean isLicenseTypeBase() {
		return type == Type.BASE;
	}

	public boolean isLicenseTypeEnterprise() {
		return type == Type.ENTERPRISE;
	}

	public boolean isLicenseTypeUnlicensed() {
		return type == Type.UNLICENSED;
	}

	public boolean isPlatformScala() {
		return platform == Platform.SCALA;
	}

	public boolean isPlatformMyEclipse() {
		return platform == Platform.MYECLIPSE;
	}

	public boolean isPlatformVaadin() {
		return platform == Platform.VAADIN;
	}

	public String getError() {
		return error;
	}

	public boolean hasError() {
		return error != null;
	}

	public Source getSource() {
		return source;
	}

	public String getSourceAsString() {
		return source != null ? source.name() : "null";
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getTypeAsString() {
		return type.name();
	}

	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * Platform is optional; null gives an empty string, which leaves the "License flags" log line
	 * blank.
	 */
	public String getPlatformAsString() {
		return platform != null ? platform.name().toUpperCase() : "";
	}

	public abstract Calendar getValidUntil();

	public abstract Calendar getValidFrom();

	public abstract boolean isOSS();

	/**
	 * Matches the marker anywhere in the text and with exact case. For example, "Acme
	 * [Open-Source]" counts, but "[open-source]" does not.
	 */
	protected boolean isOSS(String organization) {
		return organization != null && organization.indexOf(OSS_PREFIX) != -1;
	}

	public void logLicenseInfo() {
		logLicenseInfo(this);
	}

	/**
	 * Static so that the same six info lines can be written for any instance. The date lines use
	 * the subclass overrides of getValidFrom and getValidUntil.
	 */
	public static void logLicenseInfo(LicenseInfo licenseInfo) {
		log.info("    License valid? " + licenseInfo.isValid());
		log.info("    License flags: " + licenseInfo.getPlatformAsString());
		log.info("    License type: " + licenseInfo.getTypeAsString());
		log.info("    License source: " + licenseInfo.getSourceAsString());
		log.info("    License valid from: " + CalendarUtil.toStringDateOnly(licenseInfo.getValidFrom()));
		log.info("    License valid until: " + CalendarUtil.toStringDateOnly(licenseInfo.getValidUntil()));
	}

	/**
	 * The output covers validity, platform, source, type and error only; uid and the dates are
	 * left out.
	 */
	public String toString() {
		return new ToStringBuilder(this).append("valid", valid).append("platform", platform).append("source", source).append("type", type).append("error", error).toString();
	}

	/**
	 * The getName values are the strings stored in license maps. The format readers match against
	 * them, not against name().
	 */
	public enum Platform {
		SCALA("scala"),
		MYECLIPSE("myeclipse"),
		VAADIN("vaadin");

		String name;

		Platform(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public enum Type {
		UNLICENSED("unlicensed"),
		EVALUATION("evaluation"),
		PERSONAL("personal"),
		BASE("base"),
		ENTERPRISE("enterprise"),
		FULL("full");

		String name;

		Type(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * getSourceAsString prints name(), for example "LICENSE_SERVER1", not these lower-case names.
	 */
	public enum Source {
		LICENSE_FILE("license_file"),
		MYJREBEL("myjrebel"),
		LICENSE_SERVER2("license_server2"),
		LICENSE_SERVER1("license_server1");

		String name;

		Source(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
