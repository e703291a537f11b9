/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves. There is no
 * Meizu push service here: nothing is registered, no push id exists and no message is delivered.
 */
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MzSystemUtils {
    /**
     * Whether the device is made by Huawei, from its build's manufacturer.
     */
    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
