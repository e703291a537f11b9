/*
 * Stand-in for the Huawei push agent (com.huawei.android.hms.agent / com.huawei.hms), which no
 * registry serves. There are no HMS services here: init fails, and connect and every token request
 * answer with a "not available" result code; no token or message is ever delivered.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code given when the HMS services are not there. */
    private static final int NOT_AVAILABLE = -1000;

    /**
     * Always false here. The HMS agent's init returns true once it is set up, and its connect and
     * token calls reach HMS.
     */
    public static boolean init(Application application) {
        Log.w("HMSAgent", "HMS services not available");
        return false;
    }

    public static void destroy() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(NOT_AVAILABLE);
        }
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(NOT_AVAILABLE);
            }
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            if (handler != null) {
                handler.onResult(NOT_AVAILABLE);
            }
        }
    }
}
