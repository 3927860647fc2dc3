/*
 * Stand-in for the JIDE licence check (the commercial part is not served). It checks nothing
 * and unlocks nothing: the stand-ins have no licensed features, and no key is made or accepted.
 */
package com.jidesoft.utils;

public final class Lm {
    private Lm() {
    }

    /** Accepts no key: the call records nothing and enables nothing. */
    public static void verifyLicense(String companyName, String projectName, String licenseKey) {
    }

    /** The version of the stand-in parts. */
    public static String getProductVersion() {
        // A fixed text stands where JIDE's own Lm reports its release number.
        return "stand-in";
    }
}
