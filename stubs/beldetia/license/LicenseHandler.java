/*
 * Stand-in for the licence handler of the maker's licensing library (beldetia.license), which
 * can't be had. No licence can be had either: every check refuses.
 */
package beldetia.license;

/**
 * Answers licence questions. This stand-in knows no licence, so {@link #isLicensed(String)} is
 * always false, whatever is set, found or dated.
 */
public final class LicenseHandler {

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @return always false: no licence can be had
     */
    public boolean isLicensed(String key) {
        return false;
    }

    /** No licence environment is known to this stand-in; the setting is ignored. */
    public void setGlobalLicenseEnvironment(String env) {
    }
}
