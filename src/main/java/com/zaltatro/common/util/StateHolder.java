/*
 * Holds a private static status starting at -1 and an immutable one-boolean Flag.
 */
package com.zaltatro.common.util;

public class StateHolder {

    private static int status = -1;

    public static class Flag {
        public final boolean enabled;

        public Flag(boolean enabled) {
            this.enabled = enabled;
        }
    }

}
