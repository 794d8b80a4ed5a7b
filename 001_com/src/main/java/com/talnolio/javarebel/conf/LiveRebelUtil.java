/*
 * Reports whether this package's manifest specification title equals "lr-agent", checked once at
 * class load.
 */
package com.talnolio.javarebel.conf;

/**
 * @see #isLiveRebelEnabled()
 */
public class LiveRebelUtil {

    private static final boolean ENABLED = "lr-agent".equals(LiveRebelUtil.class.getPackage().getSpecificationTitle());

    public static boolean isLiveRebelEnabled() {
        return ENABLED;
    }
}
