package com.talnolio.javarebel.conf;

/**
 * Keys of the general configuration properties. RebelConfiguration reads their values through
 * PropertyManager, except rebel.metadata.path, which it reads straight from JVM system properties.
 */
public interface ConfigProperties extends RebelProperties {

    /**
     * JRebel/LiveRebel will ignore resources in WEB-INF/lib module this is true
     */
    String PROPERTY_LIVEREBEL_IGNORE_WEBINFLIB = "liverebel.ignore_webinflib";

    /**
     * List of colon-separated classes that should always be rerun and not cached
     */
    String PROPERTY_REBEL_ALWAYS_RERUN_CLINIT = "rebel.always.rerun.clinit";
    /**
     * Is JRebel auto-update disabled?
     */
    String PROPERTY_REBEL_DISABLE_UPDATE = "rebel.disable_update";

    /**
     * Set this property in environment if it should be guarded against restarting.
     */
    String PROPERTY_REBEL_ENV_IDE = "rebel.env.ide";
    String PROPERTY_REBEL_ENV_OPERATING_SYSTEM = "rebel.env.operating_system";

    String PROPERTY_REBEL_ENV_JAVA_VERSION = "rebel.env.java_version";
    String PROPERTY_REBEL_ENV_IDE_SERVER_START = "rebel.env.ide_server_start";  // Date of "Start Server" button click (Eclipse)

    String PROPERTY_REBEL_ENV_SERVER = "rebel.env.server";
    String PROPERTY_REBEL_ENV_MAVEN = "rebel.env.maven";
    /**
     * The same key and value are also declared in LicensingProperties. A class implementing both
     * interfaces must qualify the name, because the simple name is ambiguous there.
     */
    String PROPERTY_REBEL_EXIT_EVAL = "rebel.exit_eval";
    String PROPERTY_REBEL_FATAL_PLUGIN_LOADING = "rebel.fatal_plugin_loading";
    /**
     * RebelConfiguration uses 500 when this is unset or not an int, and raises any value below 100
     * to 100.
     */
    String PROPERTY_REBEL_HEARTBEAT_FREQUENCY = "rebel.heartbeat_frequency";
    String PROPERTY_REBEL_JVM_ID = "rebel.jvm_id";
    String PROPERTY_REBEL_LOAD_EMBEDDED_PLUGINS = "rebel.load_embedded_plugins";
    String PROPERTY_REBEL_MAC_JAVA6 = "rebel.mac_java6";
    /**
     * Read only as a -D system property, never through PropertyManager.
     */
    String PROPERTY_REBEL_METADATA_PATH = "rebel.metadata.path";
    String PROPERTY_REBEL_NOTIFICATION_URL = "rebel.notification.url";

    /**
     * This parameter defines an additional plugin that should be used, format is com.pack.Plugin,jrebel_toplink.jar,otherjar.jar
     *
     * @see com.talnolio.javarebel.InstrumentationPlugin
     */
    String PROPERTY_REBEL_PLUGIN = "rebel.plugin";
    /**
     * This parameter defines a bunch of additional plugins that should be used, format is Plugin,rebel-plugins.xml
     *
     * @see com.talnolio.javarebel.InstrumentationPlugin
     */
    String PROPERTY_REBEL_PLUGINS = "rebel.plugins";
    /**
     * List of ':' separated plugin class names for loading
     */
    String PROPERTY_REBEL_PLUGIN_CLASSES = "rebel.plugin_classes";
    /**
     * xml file that overrides default settings
     */
    String PROPERTY_REBEL_PROPERTIES = "rebel.properties";
    /**
     * use the in memory resource cache?
     */
    String PROPERTY_REBEL_RESOURCE_CACHE = "rebel.resource_cache";
    /**
     * size of the internal resource cache
     */
    String PROPERTY_REBEL_RESOURCE_LRU = "rebel.resource_lru";
    /**
     * Is stats collection enabled?
     */
    String PROPERTY_REBEL_STATS = "rebel.stats";
    /**
     * Read as an int with a default of 146; a value that is not an int falls back to the default.
     */
    String PROPERTY_REBEL_STATS_TIME = "rebel.stats.time";
    String PROPERTY_REBEL_TEMP_REUSE = "rebel.temp_reuse";

    /**
     * directory to place all extracted jrebel stuff, logs and config file
     */
    String PROPERTY_REBEL_TEMP_DIR = "rebel.temp.dir";
    String PROPERTY_REBEL_USAGE_REPORTING = "rebel.usage_reporting";
    /**
     * When unset, the user.name system property is used.
     */
    String PROPERTY_REBEL_USER = "rebel.user";
    String PROPERTY_REBEL_UUID = "rebel.uuid";

    /**
     * parameter that holds version property value
     */
    String PROPERTY_REBEL_VERSION = "rebel.version";

    // PROXY INTEGRATION
    String PROPERTY_REBEL_HTTP_NATIVE_PROXY = "rebel.http.native_proxy_auth";

}
