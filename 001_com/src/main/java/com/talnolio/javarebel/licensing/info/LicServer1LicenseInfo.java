package com.talnolio.javarebel.licensing.info;

import java.util.Calendar;

/**
 * Licence file that names a licence server 1, with the offline token leased from it, if any.
 */
public class LicServer1LicenseInfo extends JRebelLicenseInfo {

	private String serverHost;

	private int serverPort;

	private Calendar offlineTokenValidUntil;

	public LicServer1LicenseInfo() {
		super(Source.LICENSE_SERVER1);
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public Calendar getOfflineTokenValidUntil() {
		return offlineTokenValidUntil;
	}

	public void setOfflineTokenValidUntil(Calendar offlineTokenValidUntil) {
		this.offlineTokenValidUntil = offlineTokenValidUntil;
	}

	/**
	 * The token exists exactly when its expiry is set, so setOfflineTokenValidUntil(null) clears
	 * it.
	 */
	public boolean isOfflineToken() {
		return offlineTokenValidUntil != null;
	}
}
