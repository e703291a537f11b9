/*
 * Reacts to server account errors: password change and login expiry log the user out and toast,
 * bans log out and show a confirm dialog, and ban codes can be rebroadcast as an ErrorEvent. Each
 * show method logs out first and only then applies its own five-second throttle, so logout happens
 * on every call even when the notice is suppressed. The three timestamps are separate, so one kind
 * never throttles another.
 */
package com.zaltatro.fanxing.core.common.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.event.ErrorEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

import de.greenrobot.event.EventBus;

public class AccountNotifier {

    /**
     * Set only when a notice is actually shown; starting at 0, the first call always passes the
     * throttle.
     */
    static long lastPasswordToastTime;
    static long lastExpiredToastTime;
    static long lastBanToastTime;

    public static void showPasswordChanged(String serverMessage) {

        Application app = AppManager.getApplication();
        if (app == null) {
            return;
        }

        UserHelper.logout(app);

        long now = System.currentTimeMillis();
        // E.g. shown at 10,000 ms: a call at 13,000 is suppressed (3,000 < 5,000), one at 15,000
        // shows again. A background call leaves the timestamp alone, so the next foreground call
        // can still show.
        if (now - lastPasswordToastTime < 5 * 1000) {
            return;
        }

        if (!DeviceUtils.isAppInForeground(app)) {
            return;
        }

        // An empty or null server text falls back to the built-in message.
        String tip = TextUtils.isEmpty(serverMessage)
                ? "密码已更改，请重新登录"
                : serverMessage;
        ToastUtils2.showToast(app, tip);
        lastPasswordToastTime = now;
    }

    public static void showLoginExpired(String serverMessage) {
        Application app = AppManager.getApplication();
        if (app == null) {
            return;
        }

        // 0. 清除登录态
        UserHelper.logout(app);

        long now = System.currentTimeMillis();
        if (now - lastExpiredToastTime < 5 * 1000) {
            return;
        }

        if (!DeviceUtils.isAppInForeground(app)) {
            return;
        }

        String tip = TextUtils.isEmpty(serverMessage)
                ? "登录信息已过期，请重新登录"
                : serverMessage;
        ToastUtils2.showToast(app, tip);
        lastExpiredToastTime = now;
    }

    public static void showBannedMessage(int bannedCode, String serverMessage) {
        Application app = AppManager.getApplication();
        if (app == null) {
            return;
        }

        if (TextUtils.isEmpty(serverMessage)) {
            serverMessage = "您的帐号或设备因违规被封禁，如有疑问，请联系客服";
        }

        // 0. 清除登录态
        UserHelper.logout(app);

        // 1. 频率控制
        long now = System.currentTimeMillis();
        if (now - lastBanToastTime < 5 * 1000) {
            return;
        }

        // 2. 获取前台 Activity
        Activity act = AppManager.getTopActivity();
        if (act == null) {
            return;
        }

        // 3. Activity 已结束，只能 Toast
        if (act.isFinishing()) {
            if (!TextUtils.isEmpty(serverMessage)) {
                ToastUtils2.showToast(app, serverMessage);
            }
            return;
        }

        // 4. 前台仍在展示，显示 Dialog
        if (!(act instanceof BaseActivity)) {
            return;
        }

        lastBanToastTime = now;

        final Activity activity = act;
        final String finalMessage = serverMessage;

        // Posting to the main looper makes showConfirmDialog run on the main thread whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) activity).showConfirmDialog(finalMessage);
            }
        });
    }


    public static void postAccountBanEvent(int errCode, String errMsg) {
        // Defaults exist only for the two codes isBanCode accepts; any other code with an empty
        // message is posted with that empty or null message.
        if (TextUtils.isEmpty(errMsg)) {
            if (errCode == 1100111) {
                errMsg = "艺人的帐号因违规被永久封号";
            } else if (errCode == 1100112) {
                errMsg = "艺人的帐号因违规被临时封号";
            }
        }

        ErrorEvent event = new ErrorEvent(errCode, errMsg);
        EventBus.getDefault().post(event);
    }

    public static boolean isLoginKickCode(int code) {
        return code == 1100107
            || code == 1100109
            || code == 1100108
            || code == 1100110;
    }

    public static boolean isBanCode(int code) {
        return code == 1100111 || code == 1100112;
    }

}
