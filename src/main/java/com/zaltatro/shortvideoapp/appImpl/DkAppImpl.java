/*
 * Builds the app's delegate and starts the shared modules. DkApplication creates this object and
 * calls init in every process. init first runs the base setup, then stops unless this is the main
 * process. Image loading, the UI library, the signed API client, account restore, downloads,
 * server config and the media entries therefore start only in the main process, in the order
 * written.
 */
package com.zaltatro.shortvideoapp.appImpl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.fanxing.common.share.ControllerFactory;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;
import com.zaltatro.uilib.UiLibConfig;

/**
 * 应用初始化：主进程的AppDelegate在此创建，并启动各模块。
 */
public class DkAppImpl extends BaseApplication {

    /**
     * ApmConfigImpl.getAppKey reads this at each call; since the field is not final, whatever
     * value it holds when the APM library asks is the one reported.
     */
    public static String appKey = "YOUR_APP_KEY";

    public DkAppImpl(Application app) {
        super(app);
    }

    @Override
    protected AppDelegate createExecutor(Context context) {
        // The delegate's only change from AppDelegate is the share manager: each activity gets a
        // new ControllerFactory bound to it.
        return new AppDelegate(getApplication()) {
            @Override
            public ShareManager getShareManager(Activity activity) {
                return new ControllerFactory(activity);
            }
        };
    }

    /**
     * After the delegate is set (AppManager has its application), the main process starts the
     * modules.
     */
    @Override
    public void init(Context applicationContext) {
        super.init(applicationContext);
        // Other processes keep only the base setup done by super.init.
        if (!isMainProcess()) {
            return;
        }
        Application app = getApplication();
        Fresco.initialize(app);
        UiLibConfig.getInstance().init(app, debugEnabled);
        SignedApiClient.initClient();
        // The account saved at the last sign-in signs in again.
        UserHelper.restoreAccountInfo(app);
        FileDownloader.setup(app);
        // The server config: switches, version, per-endpoint URLs.
        FxConfigManager.getInstance().initAsync();
        // The native libraries may be missing; each entry reports that itself.
        MediaBaseEntry.init(app);
        SVMediaEntry.init(app);
        SVRecordEntry.init(app);
        MediaEffectEntry.init(app);
    }
}
