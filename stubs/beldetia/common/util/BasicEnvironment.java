/*
 * Stand-in for the environment description of the maker's common library (beldetia.common.util), which
 * can't be had. Everything is read from the system properties.
 */
package beldetia.common.util;

import java.nio.charset.Charset;

/**
 * Descriptions of the running environment.
 */
public final class BasicEnvironment {

    private BasicEnvironment() {
    }

    public static String getJavaInfo() {
        return System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
    }

    public static String getJvmInfo() {
        return System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
    }

    public static String getOperatingSystemInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version")
                + " (" + System.getProperty("os.arch") + ")";
    }

    public static String getEncodingInfo() {
        return System.getProperty("file.encoding", Charset.defaultCharset().name());
    }
}
