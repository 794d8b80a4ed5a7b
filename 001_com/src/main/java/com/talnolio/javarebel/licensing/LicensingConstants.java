/*
 * Fixed file names for licensing: the license file, the license manager client and fallback
 * license files, an older license file name, and the licensing info file.
 */
package com.talnolio.javarebel.licensing;

public interface LicensingConstants {

	public static final String LICENSE_FILE_NAME = "jrebel.lic";

	public static final String LICENSE_MANAGER_CLIENT_LICENSE_FILE_NAME = "client.lic";
	public static final String LICENSE_MANAGER_FALLBACK_LICENSES_FILE_NAME = "fallbacks.lic";
	
	public static final String LICENSE_OLD_FILE_NAME = "javarebel.lic";
	public static final String LICENSING_INFO_FILENAME = "licensing.info";

}
