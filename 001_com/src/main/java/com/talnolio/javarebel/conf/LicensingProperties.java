package com.talnolio.javarebel.conf;

/**
 * Keys read once by LicensingConfiguration during its class initialization.
 */
public interface LicensingProperties extends RebelProperties {

    /**
     * whether to exit when the evaluation period has expired
     */
    String PROPERTY_REBEL_EXIT_EVAL = "rebel.exit_eval";

    /**
     * exit in case of license error
     */
    String PROPERTY_REBEL_FATAL_LICENSING = "rebel.fatal_licensing";
    /**
     * this is file with license details
     */
    String PROPERTY_REBEL_LICENSE_PATH = "rebel.license";
    /**
     * Defaults to true when absent. Once set, only "true" (any case, surrounding spaces ignored)
     * keeps it on; any other value turns it off.
     */
    String PROPERTY_REBEL_ASYCN_LICENSING = "rebel.licensing.async";
    /**
     * preferred license source, rebel.license, rebel.xml or uuid
     */
    String PROPERTY_REBEL_PREFERRED_LICENSE = "rebel.preferred.license";
    /**
     * indicates if we should use the old licensing mechanics of myjrebel
     */
    String PROPERTY_REBEL_LICENSE_SERVER_LEGACY = "rebel.license_server.legacy";
    /**
     * New style license system url
     */
    String PROPERTY_REBEL_LICENSE_SERVER2_URL = "rebel.license.url";
    /**
     * Override hostname of my.jrebel.com
     */
    String PROPERTY_REBEL_MYJREBEL_HOST = "rebel.myjrebel.host";
    /**
     * Override port of my.jrebel.com
     */
    String PROPERTY_REBEL_MYJREBEL_PORT = "rebel.myjrebel.port";

    /**
     * Default hostname of my.jrebel.com
     */
    String MYJREBEL_DEFAULT_HOSTNAME = "my.jrebel.com";

    /**
     * Default port of my.jrebel.com
     */
    int MYJREBEL_DEFAULT_PORT = 443;

}
