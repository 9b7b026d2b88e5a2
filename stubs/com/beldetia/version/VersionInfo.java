/*
 * Stand-in for the version information of the maker's library (com.beldetia.version), which can't
 * be had. It gives this module's own version.
 */
package com.beldetia.version;

/**
 * The version of this module.
 */
public final class VersionInfo {

    private static final String DISPLAY_VERSION = "1.0";
    private static final String INTERNAL_VERSION_ID = "1.0.0";

    private VersionInfo() {
    }

    public static String getDisplayVersion() {
        return DISPLAY_VERSION;
    }

    public static Object getInternalVersionId() {
        return INTERNAL_VERSION_ID;
    }
}
