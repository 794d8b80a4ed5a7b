/*
 * Decides once, after licensing has finished starting, whether and when to send usage heartbeats
 * to the myJRebel server, then sends them on agent startup or after reloads. A lazily created
 * shared instance holds the chosen mode, the interval and the time of the last interval report.
 * Both public report methods first run the one-time initialization, which waits for licensing,
 * reads the mode string from preferences and maps it to a mode code. A heartbeat goes out only
 * while the license is valid and comes from myJRebel.
 */
package com.talnolio.javarebel.licensing.myjrebel;

import com.talnolio.javarebel.licensing.Licensing;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.preferences.PreferencesUtil;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class StatisticsManager {

    private static final Logger log = LoggerFactory.getLogger("Licensing-myJRebel");

    /**
     * Internal mode codes; the two string codes below and a numeric minute count from preferences
     * are mapped onto them.
     */
    private static final int REPORTING_MODE_NO_REPORTING = 1;
    private static final int REPORTING_MODE_STARTUP_REPORTING = 2;
    private static final int REPORTING_MODE_INTERVAL_REPORTING = 3;

    private static final String REPORTING_MODE_CODE_NO_REPORTING = "no_reporting";
    private static final String REPORTING_MODE_CODE_STARTUP_REPORTING = "startup_reporting";

    private static StatisticsManager instance;

    private int reportingMode;

    /**
     * -1 means no interval report has been sent yet, so the first eligible reload reports at once.
     */
    private volatile long lastReportedAt = -1L;

    /**
     * Set only in interval mode, e.g. a preference of "30" gives 30 * 60 * 1000 = 1,800,000.
     */
    private int reportIntervalMillis;

    /**
     * Set in the finally block, so an initialization that returned early or threw is not run
     * again.
     */
    private boolean initialized = false;

    private StatisticsManager() {}

    private void initializeIfRequired() {
        if (initialized) {
            return;
        }

        try {
            // Waits because isReportingOn reads license info that licensing initialization
            // produces.
            Licensing.waitForLicensingInitializationToComplete();
            log.info("Initializing StatisticsManager .. ");
            
            if (!isReportingOn()) {
                reportingMode = REPORTING_MODE_NO_REPORTING;
                return;
            }

            String statisticsModeStr = PreferencesUtil.getSubscriptionTokenStatisticsMode();
            if (REPORTING_MODE_CODE_NO_REPORTING.equals(statisticsModeStr)) {
                reportingMode = REPORTING_MODE_NO_REPORTING;
                log.info("Usage statistics reporting mode to server: no reporting");
            } else if (REPORTING_MODE_CODE_STARTUP_REPORTING.equals(statisticsModeStr)) {
                reportingMode = REPORTING_MODE_STARTUP_REPORTING;
                log.info("Usage statistics reporting mode to server: startup reporting");
            } else {
                // Otherwise the mode is the reporting interval in minutes
                try {
                    int minutes = Integer.parseInt(statisticsModeStr);
                    reportingMode = REPORTING_MODE_INTERVAL_REPORTING;
                    reportIntervalMillis = minutes * 60 * 1000;
                    log.info("Usage statistics reporting mode to server: interval reporting (interval is " + minutes + " minutes)");
                } catch (NumberFormatException e) {
                    log.warn("Failed to parse usage statistics reporting mode string!");
                    log.warn("Usage statistics reporting mode to server: no reporting");
                    reportingMode = REPORTING_MODE_STARTUP_REPORTING;
                }
            }
        } finally {
            initialized = true;
        }
    }

    public void reportStatisticsAfterReloading() {
        // We are before licensing initialization - ignore statistics reporting
        if (Licensing.isLicensingInitializing()) {
            return;
        }

        try {
            initializeIfRequired();
            if (isReportingOn() && isIntervalReporting() && isTimeToReport()) {
                log.info("Reporting statistics to myJRebel as reporting interval was met ..");
                MyJRebelClient.statisticsReportingHeartbeat();
                // Set only after the heartbeat returns, so if it throws the next reload tries
                // again.
                lastReportedAt = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed so that a reporting failure does not break the
            // reload.
            log.error(e);
        }
    }

    public void reportStatisticsOnStartup() {
        // Runs outside the try block, so anything initialization throws is not caught here.
        initializeIfRequired();
        try {
            if (isReportingOn() && isStartupReporting()) {
                log.info("Reporting myJRrebel usage statistics on agent startup ..");
                MyJRebelClient.statisticsReportingHeartbeat();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }

        return instance;
    }

    /**
     * True on the first check, then only once strictly more than the interval has passed, e.g.
     * last report at 1,000,000 with a 60,000 interval reports from 1,060,001 on.
     */
    private boolean isTimeToReport() {
        if (this.lastReportedAt == -1) {
            return true;
        }

        return this.lastReportedAt + reportIntervalMillis < System.currentTimeMillis();
    }

    private boolean isStartupReporting() {
        return reportingMode == REPORTING_MODE_STARTUP_REPORTING;
    }

    private boolean isIntervalReporting() {
        return reportingMode == REPORTING_MODE_INTERVAL_REPORTING;
    }

    /**
     * Checked on every report, so a license that stops being valid stops reporting even after the
     * mode was fixed.
     */
    private static boolean isReportingOn() {
        LicenseInfo licenseInfo = Licensing.getLicenseInfo();
        return licenseInfo.isValid() && licenseInfo.isLicenseSourceMyJRebel();
    }

}
