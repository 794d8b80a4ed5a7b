package com.talnolio.javarebel.conf;

import com.talnolio.javarebel.internalsdk.InternalFactory;
import com.talnolio.javarebel.internalsdk.LicenseIntegration;
import com.talnolio.javarebel.util.JvmId;
import com.talnolio.javarebel.util.MiscUtil;

import java.io.File;

/**
 * This class holds all the properties related to licensing (either JRebel or LiveRebel)
 */
public class LicensingConfiguration implements LicensingProperties {
	/**
	 * Fetched during class initialization, so InternalFactory must be usable before this class is
	 * first touched. The property fields below are also read once at that point and are not
	 * reloaded.
	 */
	private static final LicenseIntegration licenseIntegration = InternalFactory.getInstance().getLicenseIntegration();

	/**
     * exit in case of license error
     */
    private static final boolean fatalLicensing = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_FATAL_LICENSING, false);

    /**
     * Whether to exit when the evaluation period has expired.
     */
    private static final boolean exitOnExpiredEvaluation = PropertyManager.getBoolean(PROPERTY_REBEL_EXIT_EVAL);

    /**
     * my.jrebel.com override host name
     */
    private static String myjrebelHostname = PropertyManager.getString(PROPERTY_REBEL_MYJREBEL_HOST, MYJREBEL_DEFAULT_HOSTNAME);

    /**
     * my.jrebel.com override port
     */
    private static int myjrebelPort = PropertyManager.getInteger(PROPERTY_REBEL_MYJREBEL_PORT, MYJREBEL_DEFAULT_PORT);

    /**
     * The license file.
     */
    private static final String externalLicencePath = PropertyManager.getProperty(PROPERTY_REBEL_LICENSE_PATH);

    /**
     * Use legacy license server?
     */
    private static boolean isLegacyLicenseServerEnabled = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_LICENSE_SERVER_LEGACY, false);

    /**
     * New style license server URL
     */
    private static final String licenseServer2LicenseUrl = PropertyManager.getProperty(PROPERTY_REBEL_LICENSE_SERVER2_URL);

    /**
     * Preferred license source
     */
    private static final int preferredLicenseSource = PropertyManager.getInteger(PROPERTY_REBEL_PREFERRED_LICENSE, 1);

    /**
     * Perform asynchronous licensing
     */
    private static final boolean asyncLicensing = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_ASYCN_LICENSING, true);

    /**
     * override of the license server URL
     */
    private static String overrideUrl;

    /**
     * @return whether to exit at fatal license errors.
     */
    public static boolean fatalLicensing() {
        return fatalLicensing;
    }

    /**
     * @return whether to exit when the evaluation license has expired.
     */
    public static boolean exitOnExpiredEvaluation() {
        // False unless rebel.exit_eval is "true", ignoring case and surrounding spaces; false when
        // absent.
        return exitOnExpiredEvaluation;
    }

    /**
     * @return the {@link #myjrebelHostname} property
     */
    public static String myjrebelHostname() {
        return myjrebelHostname;
    }

    /**
     * @return the {@link #myjrebelPort} property
     */
    public static int myjrebelPort() {
        return myjrebelPort;
    }

    /**
     * @return whether either of {@link #myjrebelHostname} and {@link #myjrebelPort} is overridden
     */
    public static boolean hasOverriddenMyJRebelAddress() {
        // An unparseable rebel.myjrebel.port has already fallen back to 443, so it counts as not
        // overridden. Example: host unset and port 8443 gives true.
        if (myjrebelPort != MYJREBEL_DEFAULT_PORT) {
            return true;
        } else if (!myjrebelHostname.equals(MYJREBEL_DEFAULT_HOSTNAME)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return new style license server URL
     */
    public static String getLicenseServer2LicenseUrl() {
        // A value set through overrideLicenseServerUrl wins over rebel.license.url. Passing null
        // there brings back the property value, which may itself be null.
        return overrideUrl == null ? licenseServer2LicenseUrl : overrideUrl;
    }

    /**
     * @return the rebel.license property
     */
    public static String getExternalLicencePath() {
        return externalLicencePath;
    }

    /**
     * @return whether legacy license server is enabled
     */
    public static boolean isLegacyLicenseServerEnabled() {
        return isLegacyLicenseServerEnabled;
    }

    /**
     * Do not use this except for tests!
     */
    public static void __overrideLegacyLiceseServerEnabled(boolean newValue) {
        // Changes the value for every later caller in this JVM; nothing restores the property
        // value.
        isLegacyLicenseServerEnabled = newValue;
    }

    /**
     * @see #preferredLicenseSource
     */
    public static int getPreferredLicenseSource() {
        // 1 when rebel.preferred.license is unset or not an int.
        return preferredLicenseSource;
    }

    /**
     * Affects only getLicenseServer2LicenseUrl; the value read from rebel.license.url is kept
     * underneath.
     */
    public static void overrideLicenseServerUrl(String url) {
        overrideUrl = url;
    }

    /**
     * @return whether to perform licensing asynchronously
     */
    public static boolean asyncLicensing() {
        return asyncLicensing;
    }

    /**
     * From here on the methods only forward to RebelConfiguration, MiscUtil, JvmId or the license
     * integration, and hold no state of their own.
     */
    public static File getRebelHomeDir() {
        return MiscUtil.getRebelHomeDir();
    }

    public static File getUserHomeRebelDir() {
        return RebelConfiguration.getUserHomeRebelDir();
    }

    public static String getRebelUser() {
        return RebelConfiguration.getRebelUser();
    }

    public static boolean useNativeProxy() {
    	return licenseIntegration.useNativeProxy();
    }

    public static boolean isLiveRebelEnabled() {
        return RebelConfiguration.isLiveRebel();
    }

    public static boolean isShowDisabledPlugins() {
    	return licenseIntegration.isShowDisabledPlugins();
    }

    public static void enableRebel() {
    	RebelConfiguration.enableRebel();
    }

    public static String getRebelVersion() {
        return RebelConfiguration.getVersion();
    }

    public static String getBuildTimestamp() {
        return RebelConfiguration.getBuildTimestamp();
    }

    public static String getRebelName() {
        return RebelConfiguration.name();
    }

    public static String localIpAddress() {
        return JvmId.LOCAL_IP;
    }
}
