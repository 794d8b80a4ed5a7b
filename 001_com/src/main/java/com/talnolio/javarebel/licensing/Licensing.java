/*
 * Decides at startup whether a valid license exists and gates class reloading on the result.
 * initializeLicensing either enables JRebel at once and validates on a daemon thread, or validates
 * on the calling thread; both paths run doInitializeLicensing. That method stores the outcome in
 * the shared static licenseInfo, prints and logs it, and registers license servers. It then either
 * enables the agent or writes an exit-cause file and exits if configured to. While asynchronous
 * initialization is running, getLicenseInfo and isReloadingAllowed block on a one-shot latch;
 * initializeLicensingBrief instead reports the result through files and its return value.
 */
package com.talnolio.javarebel.licensing;

import com.talnolio.javarebel.conf.LicensingConfiguration;
import com.talnolio.javarebel.conf.LicensingProperties;
import com.talnolio.javarebel.conf.PropertyManager;
import com.talnolio.javarebel.conf.RebelConfiguration;
import com.talnolio.javarebel.internalsdk.InternalFactory;
import com.talnolio.javarebel.internalsdk.LicenseIntegration;
import com.talnolio.javarebel.licensing.banner.ConsoleBanner;
import com.talnolio.javarebel.licensing.info.LicServer1LicenseInfo;
import com.talnolio.javarebel.licensing.info.LicenseInfo;
import com.talnolio.javarebel.licensing.licserver.LicenseServerClient;
import com.talnolio.javarebel.licensing.licserver.LicenseServerRef;
import com.talnolio.javarebel.licensing.licserver2.LeaseManager;
import com.talnolio.javarebel.licensing.myjrebel.StatisticsManager;
import com.talnolio.javarebel.licensing.source.JRebelLicenseSource;
import com.talnolio.javarebel.licensing.source.LicenseSource;
import com.talnolio.javarebel.licensing.util.ByteUtil;
import com.talnolio.javarebel.licensing.util.LicenseUtil;
import com.talnolio.javarebel.reporting.messaging.Messaging;
import com.talnolio.javarebel.util.RebelMonitor;
import com.talnolio.jrebel.apache.commons.io.IOUtils;
import com.talnolio.licensing.UserLicense;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

/**
 * JRebel licensing main class.
 */
public class Licensing implements LicensingProperties {

    private static final Logger log = LoggerFactory.getLogger("Licensing");
    private static final LicenseIntegration licenseIntegration = InternalFactory.getInstance()
            .getLicenseIntegration();
    /**
     * Read once when the class loads, so changing the setting later has no effect on the
     * sync/async choice.
     */
    private static final boolean isAsyncLicensingAllowed = LicensingConfiguration
            .asyncLicensing();
    /**
     * 86,400,000 ms, used to turn the remaining evaluation time into whole days.
     */
    private static final long MS_PER_DAY = 24 * 3600 * 1000L;

    private static final boolean exitOnError = LicensingConfiguration
            .exitOnExpiredEvaluation();

    /**
     * Shared result, replaced by every initialization; it starts as an empty info so that reads
     * made before initialization finishes are not null references.
     */
    private static LicenseInfo licenseInfo = LicenseInfo.empty();
    private static final LicenseValidator licenseValidator = new JRebelLicenseValidator();

    /**
     * Mutable and public; setupLicenseServers adds the primary server at index 0, and
     * reloadFallbacks keeps that entry while replacing all later ones.
     */
    public static final List<LicenseServerRef> licenseServers = new ArrayList<LicenseServerRef>();

    /**
     * Loop condition for waiting threads; true while a licensing run is in progress.
     */
    private static volatile boolean isInitializingLicensing = false;
    /**
     * Counted down once in doInitializeLicensing's finally block, which releases every waiter; a
     * count of one cannot be reset, so after that await returns immediately.
     */
    private static final CountDownLatch licensingInitialized = new CountDownLatch(
            1);
    /**
     * Set only on the asynchronous path; while it is false,
     * waitForLicensingInitializationToComplete returns at once.
     */
    private static volatile boolean isUsingAsyncLicensing = false;
    private static final JRebelLicenseSource masterLicenseSource = new JRebelLicenseSource();

    public static void initializeLicensing() {
        // Asynchronous initialization is used only when the source reports a benefit and the
        // configuration allows it; every other case validates on the calling thread.
        if (masterLicenseSource.canBenefitFromAsyncLicensing()) {
            if (isAsyncLicensingAllowed) {
                log.info("Using asynchronous license initialization.");
                // JRebel is enabled right away; the license is checked in the background
                isUsingAsyncLicensing = true;
                enableJRebel();

                // touch the system class loader before starting the licensing thread
                ClassLoader.getSystemResource("initsystemclforjrebel");

                final Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            doInitializeLicensing();
                        } catch (Throwable t) {
                            log.trace(null, t);
                        }
                    }
                });
                t.setDaemon(true);
                t.setName("JRebel licensing thread");
                // Set before start so that a thread checking between start and the worker's own
                // assignment still waits, instead of reading the empty licenseInfo.
                isInitializingLicensing = true;
                t.start();
            } else {
                log.info("Using synchronous license initialization (although could be benefiting of asynchronous as well).");
                doInitializeLicensing();
            }
        } else {
            log.info("Using synchronous license initialization (no possible benefit of using asynchronous initialization)");
            doInitializeLicensing();
        }
    }

    private static void doInitializeLicensing() {
        // Paired with exitPreferences in the finally block, so the monitor is left even when
        // validation throws.
        RebelMonitor.enterPreferences();
        isInitializingLicensing = true;
        try {
            licenseInfo = findAndValidateLicenseFromSource(masterLicenseSource);

            if (licenseInfo != null) {
                // Write information about what type of license we found
                writeLicenseInfoFile();
            }

            // Print information about the loaded license
            ConsoleBanner.printConsoleBanner(licenseInfo,
                    LicensingConfiguration.isShowDisabledPlugins(), true);

            logLicenseInfo();

            setupLicenseServers();

            // Valid: acquire the token, enable JRebel and report the type. Invalid: write an
            // exit-cause file and possibly exit. On the async path JRebel was already enabled
            // before this point.
            if (licenseInfo.isValid()) {
                acquireLicenseServerToken();
                // If we have a license, enable agent fully
                enableJRebel();
                logReporting();
            } else {
                writeExitCauseFile(licenseInfo.getError());
                // Exit the JVM if configured to do so
                exit();
            }
        } finally {
            RebelMonitor.exitPreferences();
            isInitializingLicensing = false;
            // Done in finally so that waiters are released even if validation or the banner
            // throws.
            licensingInitialized.countDown();

            StatisticsManager.getInstance().reportStatisticsOnStartup();
            // Send the statistics message when JRebel is enabled
            if (RebelConfiguration.isRebelEnabled())
                Messaging.sendStatsMessage();
        }
    }

    /**
     * Variant that does not enable the agent. It uses a source built with false, prints the banner
     * without plugins, writes the remaining evaluation days on success or the error to
     * exitReasonFile (skipped in queryMode), and returns getError().
     */
    public static String initializeLicensingBrief(String exitReasonFile,
            String expDaysFile, boolean queryMode) {
        licenseInfo = findAndValidateLicenseFromSource(new JRebelLicenseSource(
                false));

        if (licenseInfo != null) {
            // Write information about what type of license we found
            writeLicenseInfoFile();
        }

        // Print information about the loaded license
        ConsoleBanner.printConsoleBanner(licenseInfo, false, false);

        logLicenseInfo();

        setupLicenseServers();

        if (licenseInfo.isValid()) {
            writeExpirationDaysFile(expDaysFile);
        } else {
            if (!queryMode) {
                writeExitCauseFile(exitReasonFile, licenseInfo.getError());
            }
        }

        return licenseInfo.getError();
    }

    public static LicenseInfo getLicenseInfo() {
        waitForLicensingInitializationToComplete();
        return licenseInfo;
    }

    /**
     * @return the license info found, marked as failed with the reason when
     *         no valid license was found.
     */
    public static LicenseInfo findAndValidateLicenseFromSource(
            LicenseSource licenseSource) {
        // If findLicenseInfo throws a LicensingException, this empty info is the one that gets
        // marked failed.
        LicenseInfo licenseInfo = LicenseInfo.empty();
        try {
            licenseInfo = licenseSource.findLicenseInfo();
            if (licenseInfo == null) {
                licenseInfo = LicenseInfo.empty();
                // Throwing routes the null case through the same catch, so the returned info is
                // failed with this message.
                throw new LicensingException("No valid license found");
            }
            licenseValidator.validate(licenseInfo);
            licenseInfo.succeed();
        } catch (LicensingException e) {
            licenseInfo.fail(e.getMessage());
        }

        return licenseInfo;
    }

    /**
     * Checks run in order: wait for async initialization, then LiveRebel allows everything. An
     * invalid license refuses reloading, or throws when licensing is fatal. License-server
     * licenses defer to the server or lease state. Finally, Scala-only and Vaadin-only platform
     * limits apply.
     */
    public static boolean isReloadingAllowed(String className, boolean scalaClass, boolean partnerPlatform) {
        if (isUsingAsyncLicensing) {
            waitForLicensingInitializationToComplete();
        }
        if (LicensingConfiguration.isLiveRebelEnabled()) {
            return true;
        }
        LicenseInfo licenseInfo = getLicenseInfo();

        // No license, no reloading
        if (!licenseInfo.isValid()) {
            if (LicensingConfiguration.fatalLicensing()) {
                throw new RuntimeException("License is not valid");
            } else {
                return false;
            }
        } else if (licenseInfo.isLicenseSourceLicenseServer1()) {
            return LicenseServerClient.isValid();
        } else if (licenseInfo.isLicenseSourceLicenseServer2()) {
            boolean b = LeaseManager.getInstance().isCurrentlyValid();
            if (!b && LicensingConfiguration.fatalLicensing()) {
                throw new RuntimeException("Lease is not valid");
            }
            return b;
        }

        if (licenseInfo.isPlatformScala()) {
            if (!scalaClass) {
                log.warnEcho("Class '" + className
                        + "' not reloaded because your license allows reloading of "
                        + "Scala classes only.");
                return false;
            }
        }

        // if it's only valid for Vaadin
        if (licenseInfo.isPlatformVaadin()) {
            if (!partnerPlatform) {
                return false;
            }
        }

        return true;
    }

    public static void waitForLicensingInitializationToComplete() {
        if (!isUsingAsyncLicensing) {
            return;
        }

        // The flag is rechecked after each await, so an interrupt only retries the wait.
        while (isInitializingLicensing) {
            try {
                // only if enabled for testing
                if (PropertyManager.getBooleanOrDefault("rebel.enable_test_hacks", false)) {
                    log.error("Waiting for licensing initialization to complete.", new Exception());
                }
                licensingInitialized.await();
            } catch (InterruptedException e) {
            }
        }
    }

    public static boolean isLicensingInitializing() {
        return isInitializingLicensing;
    }

    /**
     * Exits only when exitOnExpiredEvaluation is configured; otherwise the JVM keeps running.
     */
    private static void exit() {
        if (exitOnError) {
            System.exit(1);
        }
    }

    /**
     * The result of isValid is discarded; the call is made only for its side effect.
     */
    private static void acquireLicenseServerToken() {
        if (licenseInfo.isLicenseSourceLicenseServer1()) {
            // Acquire a token from the license server
            LicenseServerClient.isValid();
        }
    }

    /**
     * enable JRebel
     */
    private static void enableJRebel() {
        LicensingConfiguration.enableRebel();
    }

    private static void logLicenseInfo() {
        log.info("JRebel is running with the following internal licensing configuration:");
        licenseInfo.logLicenseInfo();
    }

    private static void logReporting() {
        licenseIntegration.logReporting("License type: "
                + licenseInfo.getTypeAsString());
        licenseIntegration.logReporting("License platform: "
                + licenseInfo.getPlatformAsString());
        if (licenseInfo.isOSS()) {
            licenseIntegration.logReporting("Giveaway: OSS");
        }
    }

    private static void writeLicenseInfoFile() {
        LicenseInfoFile.writeLicensingInfoFile(licenseInfo);
    }

    /**
     * Only license-server-1 licenses register servers, and the cast depends on that check.
     */
    private static void setupLicenseServers() {
        if (licenseInfo.isLicenseSourceLicenseServer1()) {
            licenseServers.add(new LicenseServerRef(
                    (LicServer1LicenseInfo) licenseInfo));
            reloadFallbacks();
        }
    }

    /**
     * Trimming to the first entry first means repeated calls replace the fallbacks rather than
     * appending duplicates. Each fallback's license bytes are deserialized as a Map for a
     * LicenseServerRef; an exception is logged and can leave the list only partly filled.
     */
    public static void reloadFallbacks() {
        try {
            // Remove all but the first license server
            while (licenseServers.size() > 1) {
                licenseServers.remove(licenseServers.size() - 1);
            }
            UserLicense[] fallbacks = LicenseUtil.getFallbackLicenses();
            if (fallbacks == null) {
                return;
            }
            for (int i = 0; i < fallbacks.length; i++) {
                Map data = (Map) ByteUtil
                        .readObject(fallbacks[i].getLicense());
                licenseServers.add(new LicenseServerRef(data));
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Integer division truncates, so 2.5 days left gives 216,000,000 / 86,400,000 = 2, and 3 is
     * written. A license expired by half a day gives 0 and writes 1.
     */
    private static void writeExpirationDaysFile(String expirationDaysFile) {
        if (expirationDaysFile != null && licenseInfo.isLicenseTypeEvaluation()) {
            long current = Calendar.getInstance().getTimeInMillis();
            long validUntil = licenseInfo.getValidUntil().getTimeInMillis();
            long ms = validUntil - current;
            long days = ms / MS_PER_DAY;
            writeFile(expirationDaysFile, String.valueOf(days + 1));
        }
    }

    /**
     * The error text itself becomes the file name; error "X" creates an empty file "X.error".
     */
    private static void writeExitCauseFile(String exitCause) {
        writeFile(exitCause + ".error");
    }

    private static void writeExitCauseFile(String fileName, String exitCause) {
        writeFile(fileName, exitCause);
    }

    /**
     * The file is deleted and recreated first, so a stale copy is gone even if writing the content
     * fails; a create failure is only logged, and the write is still attempted.
     */
    private static void writeFile(String fileName, Object content) {
        writeFile(fileName);
        writeFileContent(fileName, content);
    }

    private static void writeFile(String fileName) {
        try {
            File file = new File(fileName);
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            log.echo("Could not create " + fileName + ": " + e.getMessage());
            log.debug(null, e);
        }
    }

    /**
     * IOExceptions from opening the stream are ignored; println appends a line separator after the
     * content.
     */
    private static void writeFileContent(String fileName, Object content) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileOutputStream(fileName));
            writer.println(content);
            writer.flush();
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }
}
