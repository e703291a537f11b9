/*
 * Wraps the HMS push agent behind the shared push interface, and is active only on EMUI devices,
 * which init detects and records in isHWDevice. Registration is asynchronous. registerPush asks
 * the agent for a token, and onResult tells the optional HwPushCallBack whether that request
 * succeeded. The token itself is written to shared preferences by HwPushReceiver, and getToken and
 * isOpenHWPush read it from there. Call init before registerPush and unregisterPush, because both
 * return at once while isHWDevice is false.
 */
package com.zaltatro.cx.common.pushmessage.hwpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.zaltatro.cx.common.push.library.R;
import com.zaltatro.cx.common.pushmessage.common.CommonPrefs;
import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;
import com.zaltatro.cx.common.pushmessage.utils.SystemUtils;

import java.util.Set;

public class HwPushManager implements GetTokenHandler, IKugouCxPush {
    private static final String TAG = "HWPush";

    /**
     * Set only by init, so before init runs it stays false.
     */
    public boolean isHWDevice = false;
    private String appId;
    /**
     * Holds the boolean returned by HMSAgent.init.
     */
    private boolean init = false;
    private boolean isDebug;

    private HwPushCallBack callBack;

    @Override
    public void init(IKugouCxPush pushManager, Application application, boolean isDebug) {
        this.isDebug = isDebug;
        if (SystemUtils.isEMUIOS()) {
            isHWDevice = true;
            init = HMSAgent.init(application);
            appId = application.getResources().getString(R.string.hw_push_app_id);
            // The resource may hold an empty value or the literal text "null", and both stop init
            // with an IllegalArgumentException after HMSAgent.init has already run.
            if (TextUtils.isEmpty(appId) || appId.equals("null")) {
                throw new IllegalArgumentException("请先配置appId");
            }
        } else {
            isHWDevice = false;
            // On a non-EMUI device an already set callback is told false at once, so setCallBack
            // must come before init to see that result.
            if (callBack != null) {
                callBack.pushCallBack(false);
            }
        }
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public void registerPush(Application application) {
        if (!isHWDevice) {
            return ;
        }
        // Passes this object as the GetTokenHandler, so the outcome comes back through onResult.
        HMSAgent.Push.getToken(this);
    }

    @Override
    public void unregisterPush(Context context) {
        if (!isHWDevice) {
            return ;
        }
        // Reads the token stored by HwPushReceiver. With no stored token the remote delete is
        // skipped, but the agent is still destroyed.
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
                @Override
                public void onResult(int rst) {

                }
            });
            // Clears the stored token right after requesting the delete, without waiting for its
            // result, so isOpenHWPush turns false at once.
            CommonPrefs.getInstance().putString(context, HwPushReceiver.TOKEN, "");
        }
        HMSAgent.destroy();
    }

    @Override
    public void subscribeTags(Context context, Set<String> tags) {
        if (!isHWDevice) {
            return ;
        }
    }

    @Override
    public void unSubscribeTags(Context context) {
        if (!isHWDevice) {
            return ;
        }
    }

    @Override
    public void subscribeTag(Context context, String tag) {
        if (!isHWDevice) {
            return ;
        }
    }

    @Override
    public void unSubscribeTag(Context context, String tag) {
        if (!isHWDevice) {
            return ;
        }

    }

    @Override
    public void setAlias(Context context, String alias) {
        if (!isHWDevice) {
            return ;
        }
    }

    @Override
    public void unsetAlias(Context context) {
        if (!isHWDevice) {
            return ;
        }
    }

    /**
     * A code of 0 is reported as success and any other value as failure.
     */
    @Override
    public void onResult(int rst) {
        if (callBack != null) {
            callBack.pushCallBack(rst == 0);
        }
        if (isDebug()) {
            Log.d(TAG, "get token: end" + "  " + rst);
        }
    }

    public String getToken(Context context) {
        return CommonPrefs.getInstance().getString(context, HwPushReceiver.TOKEN, "");
    }

    /**
     * True once HwPushReceiver.onToken has stored a non-empty token, and false again after
     * unregisterPush clears it.
     */
    public boolean isOpenHWPush(Context context) {
        String token = getToken(context);
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        return true;
    }

    /**
     * Static and needs an Activity. On non-EMUI devices it does nothing.
     */
    public static void connect(Activity context) {
        if (SystemUtils.isEMUIOS()) {
            HMSAgent.connect(context, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {

                }
            });
        }
    }

    public void setCallBack(HwPushCallBack callBack) {
        this.callBack = callBack;
    }

    public interface HwPushCallBack {
        void pushCallBack(boolean isSuccess);
    }
}
