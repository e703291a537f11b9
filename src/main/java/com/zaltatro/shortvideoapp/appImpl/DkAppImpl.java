package com.zaltatro.shortvideoapp.appImpl;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.media.MediaBaseEntry;
import com.zaltatro.shortvideo.media.MediaEffectEntry;
import com.zaltatro.shortvideo.media.SVMediaEntry;
import com.zaltatro.shortvideo.media.SVRecordEntry;
import com.zaltatro.uilib.UiLibConfig;

/**
 * 应用初始化：主进程的AppDelegate在此创建，并启动各模块。
 */
public class DkAppImpl extends BaseApplication {

    public static String appKey = "YOUR_APP_KEY";

    public DkAppImpl(Application app) {
        super(app);
    }

    @Override
    protected AppDelegate createExecutor(Context context) {
        return new AppDelegate(getApplication());
    }

    /**
     * After the delegate is set (AppManager has its application), the main process starts the
     * modules.
     */
    @Override
    public void init(Context applicationContext) {
        super.init(applicationContext);
        if (!isMainProcess()) {
            return;
        }
        Application app = getApplication();
        Fresco.initialize(app);
        UiLibConfig.getInstance().init(app, debugEnabled);
        SignedApiClient.initClient();
        FileDownloader.setup(app);
        // The native libraries may be missing; each entry reports that itself.
        MediaBaseEntry.init(app);
        SVMediaEntry.init(app);
        SVRecordEntry.init(app);
        MediaEffectEntry.init(app);
    }
}
