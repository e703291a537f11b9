/*
 * Singleton that chooses a push provider for the device, initialises the inherited push manager
 * with it and then registers for push. initPush picks OPPO push when SystemUtils reports OPPO
 * support, Huawei push on EMUI, and MiPush otherwise. It then connects the Huawei client and
 * registers through the shared instance. The application context from AppManager is used for init
 * and registration, while the activity is used for the OPPO channel and the Huawei connection.
 */
package com.zaltatro.fanxing.push;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zaltatro.cx.common.pushmessage.KuguouCxPushManager;
import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;
import com.zaltatro.cx.common.pushmessage.hwpush.HwPushManager;
import com.zaltatro.cx.common.pushmessage.mipush.MiPushManager;
import com.zaltatro.cx.common.pushmessage.oppopush.OppoPushManager;
import com.zaltatro.cx.common.pushmessage.utils.SystemUtils;
import com.zaltatro.shortvideo.common.base.AppManager;

public class FanxingPushManager extends KuguouCxPushManager {

    /**
     * Created lazily by getManager; the constructor is private, so getManager is the only way to
     * obtain it.
     */
    private static FanxingPushManager instance;
    public final int typeOne = 1002;
    public final int typeTwo = 1003;
    public final int typeThree = 1008;
    public final int typeFour = 1004;
    public final int typeFive = 1005;
    private boolean registered = false;

    private FanxingPushManager() {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer check from creating two
     * managers.
     */
    public static FanxingPushManager getManager() {
        if (instance == null) {
            synchronized (FanxingPushManager.class) {
                if (instance == null) {
                    instance = new FanxingPushManager();
                }
            }
        }
        return instance;
    }

    /**
     * The provider order matters: OPPO is tested first, so a device that passes both the OPPO and
     * the EMUI check gets OPPO push.
     */
    public void initPush(Activity mActivity, boolean isDebug) {
        IKugouCxPush push = null;
        //oppo机型，使用oppo推送
        if (SystemUtils.oppoOpenPush(AppManager.getApplication())) {
            push = new OppoPushManager();
            //8.0渠道设置(oppo push用)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id "push" is created only on the OPPO path; the other providers get
                // no channel here.
                NotificationChannel channel = new NotificationChannel("push",
                        "推送通知", NotificationManager.IMPORTANCE_HIGH);
                NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
            }
        } else if (SystemUtils.isEMUIOS()) {
            push = new HwPushManager();
        } else {
            push = new MiPushManager();
        }
        // Runs before connect and registerPush, so the chosen provider is set before registration
        // starts.
        super.init(push, AppManager.getApplication(), isDebug);
        // Called whichever provider was chosen, not only when Huawei push was selected.
        HwPushManager.connect(mActivity);
        FanxingPushManager.getManager().registerPush(AppManager.getApplication());
    }
}
