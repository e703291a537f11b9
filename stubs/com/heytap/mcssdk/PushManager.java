/*
 * Stand-in for the OPPO/heytap push SDK (com.heytap.mcssdk), which no registry serves. There is
 * no heytap push service here: isSupportPush checks for the service app on the device, register
 * answers the callback with a "not available" code, and no message is delivered.
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.mcssdk.callback.PushAdapter;

import java.util.List;

public class PushManager {
    /** Result code given when the push service is not there. */
    private static final int NOT_AVAILABLE = -2;
    private static final String[] SERVICE_PACKAGES = {"com.coloros.mcs", "com.heytap.mcs"};
    private static final PushManager instance = new PushManager();
    private String registerId;

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * True when one of the vendor's push service apps is installed.
     */
    public static boolean isSupportPush(Context context) {
        for (String pkg : SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not this one
            }
        }
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        if (callback != null) {
            // Answers at once with NOT_AVAILABLE and a null ID, and no service is contacted. The
            // heytap SDK registers with its push service and reports the ID asynchronously.
            callback.onRegister(NOT_AVAILABLE, null);
        }
    }

    public void setRegisterID(String registerId) {
        this.registerId = registerId;
    }

    public void unRegister() {
        registerId = null;
    }

    public void setTags(List<String> tags) {
    }

    public void unsetTags(List<String> tags) {
    }

    public void setAliases(List<String> aliases) {
    }

    public void unsetAlias(String alias) {
    }
}
