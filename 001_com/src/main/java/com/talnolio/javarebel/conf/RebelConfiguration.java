package com.talnolio.javarebel.conf;

import com.talnolio.jrebel.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads its configuration once, during class initialization. Static fields initialize in
 * declaration order, so a field may use only fields declared above it, or members that compute
 * their value on first call, like unixname().
 */
public class RebelConfiguration implements ConfigProperties {

    /**
     * The only specification titles accepted; unixname() maps anything else to UNIXNAME_JREBEL.
     */
    private static final String UNIXNAME_LR_AGENT = "lr-agent";
    private static final String UNIXNAME_JREBEL = "jrebel";

    /**
     * The literal key equals LoggingProperties.REBEL_LOG_ROLLING; a change to one has to be made
     * to the other.
     */
    private final static boolean LOG_ROLLING = PropertyManager.getBooleanOrDefault("rebel.log.roll", false);

    static {
        // Runs after LOG_ROLLING and before the fields below. It overwrites any value given on the
        // command line, making the bundled commons-logging copy use SimpleLog with its default log
        // set to off.
        System.setProperty("com.talnolio.bundled.org.apache.commons.logging.Log",
                "com.talnolio.bundled.org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("com.talnolio.bundled.org.apache.commons.logging.simplelog.defaultlog", "off");
    }

    /**
     * Filled lazily by unixname(). It has no initializer, so class initialization never resets a
     * value already computed.
     */
    private static String unixname;

    /**
     * estimation in seconds
     */
    private static final int DEFAULT_TURNAROUND_TIME = 146;

    /**
     * JVM start time
     */
    private static final long jvmStarted = System.currentTimeMillis();

    private static final boolean developmentMode = RebelConfiguration.class.getName().endsWith("RebelConfiguration");

    /**
     * use embedded plugins or reference rebel.xml defined jars and external resources
     */
    private static final boolean embeddedPluginsAllowed = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_LOAD_EMBEDDED_PLUGINS, true);

    /**
     * size of the internal resource cache
     */
    private static final int resourceLru = PropertyManager.getInteger(PROPERTY_REBEL_RESOURCE_LRU, 10);

    /**
     * size of the new jar creation estimation
     */
    private static final int turnaroundTime = PropertyManager.getInteger(PROPERTY_REBEL_STATS_TIME, DEFAULT_TURNAROUND_TIME);

    /**
     * use in memory cache for services/plugins resources obtained from URLClassLoader
     */
    private static final boolean resourceCache = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_RESOURCE_CACHE, true);

    /**
     * exit in case of plugin loading errors
     */
    private static final boolean fatalPluginInit = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_FATAL_PLUGIN_LOADING, false);

    /**
     * Is statistics collection enabled?
     */
    private static final boolean statsAllowed = isJRebel() && PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_STATS, true);

    /**
     * Is usage reporting enabled?
     */
    private static final boolean usageReportingAllowed = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_USAGE_REPORTING, true);

    /**
     * reuse already extracted jrebel?
     */
    private static final boolean reuseTempAllowed = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_TEMP_REUSE, true);

    /**
     * JVM temp directory or user-specified
     */
    private static final String rebelTempDir = PropertyManager.getString(PROPERTY_REBEL_TEMP_DIR, System.getProperty("java.io.tmpdir"));

    /**
     * JRebel/LiveRebel will ignore resources in WEB-INF/lib module this is true
     */
    private static boolean ignoreWebinfLib = PropertyManager.getBooleanOrDefault(PROPERTY_LIVEREBEL_IGNORE_WEBINFLIB, false);

    /**
     * @see #PROPERTY_REBEL_NOTIFICATION_URL
     */
    private static String ideNotificationsUrlPort = PropertyManager.getProperty(PROPERTY_REBEL_NOTIFICATION_URL);

    private static final boolean updatesDisabled = PropertyManager.getBooleanOrDefault(ConfigProperties.PROPERTY_REBEL_DISABLE_UPDATE, false);

    /**
     * Toogle to allow Java6 runtime on Mac
     */
    private static final boolean macJava6Enabled = PropertyManager.getBooleanOrDefault(PROPERTY_REBEL_MAC_JAVA6, true);

    /**
     * List of colon-separated classes that should always be rerun and not cached
     */
    private static final String alwaysRerunClinit = PropertyManager.getString(PROPERTY_REBEL_ALWAYS_RERUN_CLINIT, "false");

    /**
     * Read straight from system properties, not PropertyManager; null when rebel.metadata.path is
     * unset.
     */
    private static final File rebelMetadataDir = toFile(System.getProperty(PROPERTY_REBEL_METADATA_PATH));

    /**
     * Depends on unixname(): user.home/.jrebel, or user.home/.lr-agent for the lr-agent title. The
     * directory is not created here.
     */
    private static final File userHomeRebelDir = new File(System.getProperty("user.home"), "." + unixname());

    /**
     * Falls back to the user.name system property when rebel.user is unset.
     */
    private static final String rebelUser = PropertyManager.getString(PROPERTY_REBEL_USER, System.getProperty("user.name"));

    private static String rebelVersion;
    private static String buildTimestamp;

    private static final String vmVersion = System.getProperty("java.vm.version");
    private final static boolean ibmVm;
    private static final boolean jrockitVm;
    static {
        ibmVm = "IBM Corporation".equals(System.getProperty("java.vm.vendor"));
        jrockitVm = System.getProperty("java.vm.name").indexOf("JRockit") != -1;
    }
    /**
     * Always java.io.tmpdir, even when rebel.temp.dir points elsewhere; it is the last fallback of
     * getPreferredMetaDataDir.
     */
    private static final File jvmTempDir = new File(System.getProperty("java.io.tmpdir"));

    // fields with checks on previous configuration
    private static File preferredMetaDataDir = null;
    private static boolean preferredMetaDataDirInitialized = false;

    private static final String SHORT_NAME;

    /**
     * Example: unset or non-numeric gives 500, 50 becomes 100, 2000 stays 2000.
     */
    private static final long heartBeatFrequency = Math.max(PropertyManager.getInteger(PROPERTY_REBEL_HEARTBEAT_FREQUENCY, 500), 100);

    static {
        // Uses unixname(), so LiveRebel only for the lr-agent title.
        SHORT_NAME = isLiveRebel() ? "LiveRebel" : "JRebel";
    }

    /**
     * Empty on purpose: calling it forces class initialization, which reads every property and
     * sets the logging system properties above.
     */
    public static void initialize() {}

    /**
     * @return JVM start time in millis
     */
    public static long getJvmStarted() {
        return jvmStarted;
    }

    public static boolean isDevelopmentMode() {
        return developmentMode;
    }

    public static boolean isStatsAllowed() {
        return statsAllowed;
    }

    public static boolean isUsageReportingAllowed() {
        return usageReportingAllowed;
    }

    /**
     * if disabled - all jrebel stored in jar resources will be severed from external files in appdirs
     *
     * @return if true - use plugins/resources from file system
     */
    public static boolean isEmbeddedPluginsAllowed() {
        return embeddedPluginsAllowed;
    }

    /**
     * @return if true - errors in plugin initialization would abort the entire process
     */
    public static boolean isPluginLoadingFatal() {
        return fatalPluginInit;
    }

    /**
     * If JRebel is disabled, it doesn't instrument resources and doesn't load plugins.
     */
    public static void enableRebel() {
        rebelEnabled = true;
    }

    public static boolean isRebelEnabled() {
        return rebelEnabled;
    }

    /**
     * Reuse old temp directory?
     */
    public static boolean isReuseTempAllowed() {
        return reuseTempAllowed;
    }

    /**
     * @return absolute path of main temp directory for rebel subfolders
     */
    public static String getRebelTempDir() {
        return rebelTempDir;
    }

    /**
     * Url and port for notifying some IDE about JRebel internals (counters etc.)
     */
    public static String getIDENotificationsUrl() {
        return ideNotificationsUrlPort;
    }

    public static String name() {
        return RebelConfiguration.class.getPackage().getImplementationTitle();
    }

    public static String getVersion() {
        // Lazy and not synchronized. Concurrent first calls may both read the manifest, but they
        // store the same value. Becomes "Unknown" when the manifest has no Specification-Version.
        if (null == rebelVersion) {
            rebelVersion = RebelConfiguration.class.getPackage().getSpecificationVersion();
            if (null == rebelVersion) {
                rebelVersion = "Unknown";
            }
        }
        return rebelVersion;
    }

    public static String getBuildTimestamp() {
        if (null == buildTimestamp) {
            buildTimestamp = getTimestamp();
            if (null == buildTimestamp) {
                buildTimestamp = "Unknown";
            }
        }
        return buildTimestamp;
    }

    /**
     * Looks first at Implementation-Version in /build.properties, then at the package manifest's
     * Implementation-Version. An IOException while reading the file falls through to the manifest.
     * Can return null.
     */
    private static String getTimestamp() {
        String timestamp = null;
        final InputStream in = RebelConfiguration.class.getResourceAsStream("/build.properties");
        if (null != in) {
            try {
                final Properties props = new Properties();
                props.load(in);
                timestamp = props.getProperty("Implementation-Version");
            } catch (final IOException e) {
                ;
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        if (null == timestamp) {
            timestamp = RebelConfiguration.class.getPackage().getImplementationVersion();
        }
        return timestamp;
    }

    /**
     * Synchronized, so the title is resolved and any warning printed only once. Returns only
     * "jrebel" or "lr-agent"; a missing or unexpected title maps to "jrebel".
     */
    public static synchronized String unixname() {
        if (unixname == null) {
            String specificationTitle = RebelConfiguration.class.getPackage().getSpecificationTitle();
            if (specificationTitle == null) {
                System.out.println("Specification title is null! Using 'jrebel' instead.");
                unixname = UNIXNAME_JREBEL;
            } else if (!specificationTitle.equals(UNIXNAME_JREBEL) && !specificationTitle.equals(UNIXNAME_LR_AGENT)) {
                System.out.println("Unexpected specification title: '" + specificationTitle + "'! Using '" + UNIXNAME_JREBEL + "' instead.");
                unixname = UNIXNAME_JREBEL;
            } else {
                unixname = specificationTitle;
            }
        }
        return unixname;
    }

    public static String jarName() {
        return unixname() + ".jar";
    }

    public static boolean isJRebel() {
        return UNIXNAME_JREBEL.equals(unixname());
    }

    public static boolean isLiveRebel() {
        return UNIXNAME_LR_AGENT.equals(unixname());
    }

    public static String shortName() {
        return SHORT_NAME;
    }

    /**
     * Returns number of resources to cache locally
     */
    public static int resourceLru() {
        return resourceLru;
    }

    /**
     * use in memory cache for services/plugins resources obtained from URLClassLoader
     */
    public static boolean resourceCache() {
        return resourceCache;
    }

    /**
     * @return Estimated time in seconds for the creation of new reference jar in newest rebel
     */
    public static int turnaroundTime() {
        return turnaroundTime;
    }

    /**
     * Is JRebel auto-update disabled?
     */
    public static boolean isUpdatesDisabled() {
        return updatesDisabled;
    }

    public static File getJVMTempDir() {
        return jvmTempDir;
    }

    /**
     * @return - rebel.metadata.path dir, where all read/writes for metadata/licensing/logging/url-packager takes place
     */
    public static File getRebelMetaDataDir() {
        return rebelMetadataDir;
    }

    /**
     * this dir is result of checks on previous - jvm temp directory, user home etc.
     */
    public static File getPreferredMetaDataDir() {
        // Precedence: rebel.metadata.path, then the home rebel dir, then java.io.tmpdir, taking
        // the first writable one. The result is cached on first call, including null when none is
        // writable, so a directory that becomes writable later is not picked up.
        if (!preferredMetaDataDirInitialized) {
            if (rebelMetadataDir != null && rebelMetadataDir.canWrite()) {
                preferredMetaDataDir = rebelMetadataDir;
            } else if (userHomeRebelDir != null && userHomeRebelDir.canWrite()) {
                preferredMetaDataDir = userHomeRebelDir;
            } else if (jvmTempDir != null && jvmTempDir.canWrite()) {
                preferredMetaDataDir = jvmTempDir;
            }
            preferredMetaDataDirInitialized = true;
        }
        return preferredMetaDataDir;
    }

    /**
     * @return - user home dir, where jrebel extraction takes place if preferred location fails too
     */
    public static File getUserHomeRebelDir() {
        return userHomeRebelDir;
    }

    /**
     * @return the rebel.user property, or the system user name if it is not set
     */
    public static String getRebelUser() {
        return rebelUser;
    }

    public static boolean ibmVm() {
        return ibmVm;
    }

    public static boolean jrockitVm() {
        return jrockitVm;
    }

    private static File toFile(final String path) {
        return path == null ? null : new File(path);
    }

    public static long heartBeatFrequency() {
        return heartBeatFrequency;
    }

    public static boolean isMACJava6Enabled() {
        return macJava6Enabled;
    }

    public static String getAlwaysRerunClinit() {
        return alwaysRerunClinit;
    }

    /**
     * @return If true, resources in WEB-INF/lib will always be ignored
     */
    public static boolean ignoreWebinfLib() {
        return ignoreWebinfLib;
    }

    /**
     * @return whether JRebel NIO watcher based on fsnotify shall be enabled
     */
    public static boolean useFSEvents() {
    	return false;
    }

    /**
     * @return if log rolling is enabled
     */
    public static boolean isLogRollingEnabled() {
        return LOG_ROLLING;
    }

    /**
     * Starts false; enableRebel() only ever sets it to true. Volatile, so that write is seen by
     * threads reading through isRebelEnabled().
     */
    public static volatile boolean rebelEnabled;
}
