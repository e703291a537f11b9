/*
 * Holds fixed integer resource identifiers for two configuration entries, grouped under ConfigIds.
 */
package com.zaltatro.apmlib;

public final class ApmIds {

    public static final class ConfigIds {
        public static final int configmini = 0x7f0e0004;
        public static final int cscc_config = 0x7f0e0005;

    }


}
