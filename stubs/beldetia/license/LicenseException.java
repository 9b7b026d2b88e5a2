/*
 * Stand-in for the licence exception of the maker's licensing library (beldetia.license), which
 * can't be had. Unchecked, as the callers require.
 */
package beldetia.license;

/**
 * Thrown when the licence environment cannot be set up.
 */
public class LicenseException extends RuntimeException {
}
