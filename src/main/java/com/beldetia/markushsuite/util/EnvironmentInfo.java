/*
 * Reports facts about the running JVM as display strings: the maximum heap in whole megabytes (or
 * "no limit"), the default locale, and the "netbeans.user" system property, with "unknown" when it
 * is unset.
 */
package com.beldetia.markushsuite.util;

import java.util.Locale;

public class EnvironmentInfo {

    public static String getJvmMaxMemory() {
        long maxMemoryInBytes = Runtime.getRuntime().maxMemory();

        // maxMemory returns Long.MAX_VALUE when the JVM has no limit, which is shown as text.
        return maxMemoryInBytes == Long.MAX_VALUE
                ? "no limit"
                : getSpaceDisplayInMb(maxMemoryInBytes);
    }

    public static String getSystemLocaleStr() {
        return Locale.getDefault().toString();
    }

    public static String getUserDirectoryProperty() {
        return System.getProperty("netbeans.user", "unknown");
    }

    private static String getSpaceDisplayInMb(long numOfBytes) {
        // For example, 536870912 bytes / 1048576 = 512.0, printed as "512 MB".
        double value = numOfBytes / (1024d * 1024);
        return String.format(Locale.ENGLISH, "%.0f MB", value);
    }

}
