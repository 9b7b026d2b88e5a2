/*
 * Picks the first licensed key from a fixed candidate list and, on success, installs the global
 * license environment through the shared LicenseHandler.
 */
package com.beldetia.markushsuite.service;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

public abstract class AbstractLicenseService {

    private final String environmentString;
    private final String[] baseLicenseKeys;
    private String baseLicenseKey;

    protected AbstractLicenseService(String environmentString, String ... baseLicenseKeys) {
        this.environmentString = environmentString;
        this.baseLicenseKeys = baseLicenseKeys;
    }

    public final boolean initLicenseEnvironment() throws LicenseException {
        LicenseHandler licenseHandler = LicenseHandler.getInstance();
        // Keys are tried in constructor order; only the first licensed one sets the environment.
        for (String license : baseLicenseKeys) {
            if (licenseHandler.isLicensed(license)) {
                baseLicenseKey = license;
                licenseHandler.setGlobalLicenseEnvironment(environmentString);
                return true;
            }
        }
        baseLicenseKey = null;
        return false;
    }

    /**
     * Null until initLicenseEnvironment finds a licensed key, and reset to null when none is
     * found.
     */
    public final String getBaseLicenseKey() {
        return baseLicenseKey;
    }
}
