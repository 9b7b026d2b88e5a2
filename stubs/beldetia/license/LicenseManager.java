/*
 * Stand-in for the licence manager of the maker's licensing library (beldetia.license), which
 * can't be had. Every feature is refused.
 */
package beldetia.license;

/**
 * Feature licence checks; always refused.
 */
public final class LicenseManager {

    private LicenseManager() {
    }

    /**
     * @return always false: no licence can be had
     */
    public static boolean isLicensed(String feature) {
        return LicenseHandler.getInstance().isLicensed(feature);
    }
}
