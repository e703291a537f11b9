/*
 * Closing helper for cleanup paths; any Exception from close is swallowed, while Errors still
 * propagate.
 */
package com.zaltatro.common.network.networkutils;

import java.io.Closeable;

public class NetworkIoUtils {

    /**
     * Closes without throwing; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
