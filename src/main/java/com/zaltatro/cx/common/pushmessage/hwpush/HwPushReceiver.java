/*
 * Receives HMS push events, keeps the latest non-empty token in shared preferences under the key
 * "hwtoken", and announces it to the app through a package-scoped broadcast. Pass-through messages
 * and connection state are only logged.
 */
package com.zaltatro.cx.common.pushmessage.hwpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zaltatro.cx.common.pushmessage.common.CommonPrefs;

public class HwPushReceiver extends PushReceiver {
    public static final String TOKEN = "hwtoken";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        try {
            Log.e(TOKEN, "token:" + token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty token is neither stored nor broadcast, so the previously stored value remains.
        if (!TextUtils.isEmpty(token)) {
            CommonPrefs.getInstance().putString(context, TOKEN, token);
            // The action is the package name joined to a fixed suffix, e.g.
            // "com.example.app_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED", which is the same action
            // MiMessageReceiver uses.
            String action = String.format("%s_%s", context.getPackageName(),
                    "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
            Intent intent = new Intent(action);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", token);
            intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 101); // 为华为 KUGOU_CX_PUSH_REGISTER_TYPE 返回值
            context.sendBroadcast(intent);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8 only for logging. A decoding failure is caught, and
            // false is returned either way.
            String content = new String(msg, "UTF-8");
            Log.e(TOKEN, "-------Receive a Push pass-by message： " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            Log.e(TOKEN, "---------The current push status： " + (pushState ? "Connected" : "Disconnected"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
