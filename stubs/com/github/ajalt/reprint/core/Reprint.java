// Stand-in for the fingerprint library's entry point (a device that is not here): it reports no
// fingerprint hardware and no enrolled finger; only a test's own call may say otherwise.
package com.github.ajalt.reprint.core;

public class Reprint {
    private static boolean hardwarePresent;
    private static boolean fingerprintEnrolled;

    /** Whether fingerprint hardware is present. */
    public static boolean isHardwarePresent() {
        return hardwarePresent;
    }

    /** Whether a fingerprint is enrolled. */
    public static boolean hasFingerprintRegistered() {
        return fingerprintEnrolled;
    }

    public static void setForTest(boolean hardware, boolean enrolled) {
        hardwarePresent = hardware;
        fingerprintEnrolled = enrolled;
    }
}
