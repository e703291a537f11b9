/*
 * A launch activity that decides whether to run at all, then requires privacy agreement and
 * storage permission before starting. It initialises analytics and reporting, and after a short
 * delay hands off to the main frame activity or routes a pending action. Control runs onCreate →
 * privacy dialog → checkPermissionsAndProceed → initServices, which schedules message 10001.
 * WeakHandler delivers that message to goMainUi unless the activity is gone or finishing.
 * pendingJump carries a retry request from the permission flow into onResume. Declining privacy or
 * the permission exit button kills the process.
 */
package com.zaltatro.fanxing.splash.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.datacollect.DataCollectSdk;
import com.zaltatro.datacollect.SdkConfig;
import com.zaltatro.datacollect.UseEventReporter;
import com.zaltatro.datacollect.bi.use.BiEventType;
import com.zaltatro.datacollect.bi.use.UseEvent;
import com.zaltatro.fanxing.common.analytics.AnalyticsListener;
import com.zaltatro.fanxing.core.common.analytics.AnalyticsManager;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.modul.user.account.ActiveStateHelper;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.splash.cache.SplashCache;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.privacy.PrivacyDialog;
import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.helper.DeviceInfoHelper;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.appImpl.ApmConfigImpl;
import com.zaltatro.shortvideoapp.appImpl.DkAppImpl;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 全屏闪屏页
 */
public class SplashActivity extends Activity {
    /**
     * Delay in ms before message 10001 triggers goMainUi. The field is static, so onResume setting
     * it to 0 also affects later instances in the same process.
     */
    private static long splashDelay = 300;
    private ImageView splashImageView;
    /**
     * Set by the permission flow's first callback. onResume then checks the permission again and
     * either starts or asks again.
     */
    private boolean pendingJump;
    /**
     * A static handler class holding only a weak reference, so delayed messages do not keep a
     * destroyed activity alive.
     */
    private WeakHandler handler = new WeakHandler(this);
    long startTime;
    /**
     * 需执行的Action
     */
    String pendingAction = "";
    /**
     * True when launched with the transparent-splash extra over an already created main frame on
     * SDK below 26. In that case the window background and splash image are removed, and finish
     * skips its exit animation.
     */
    private boolean transparentSplash = false;
    private SvSplashImageEntity splashInfo;
    /**
     * True only when onCreate received no saved state.
     */
    private boolean firstLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extraDatas = getIntent().getBundleExtra("extra_datas");
        boolean cleanTask = true;
        if (extraDatas != null) {
            cleanTask = extraDatas.getBoolean("extra_clean_task", true);
        }
        // When other activities are already open, this splash finishes at once unless the extras
        // explicitly set extra_clean_task to false. Missing extras count as cleaning the task.
        if (AppManager.getActivityCount() > 1) {
            if (extraDatas == null || cleanTask) {
                finish();
                return;
            }
        }

        transparentSplash = shouldShowTransparentSplash() && DeviceUtils.getSdkVersion() < 26;
        if (transparentSplash) {
            // Clearing the decor background lets the screen underneath show through.
            getWindow().getDecorView().setBackground(null);
        }
        setContentView(R.layout.jq);
        StatusBarUtils.applyStatusBar(this);
        splashImageView = (ImageView) findViewById(R.id.a4z);
        if (transparentSplash) {
            splashImageView.setVisibility(View.GONE);
        }

        ActiveStateHelper.isFirstActive(this);
        if (savedInstanceState == null) {
            firstLaunch = true;
        }
        // Privacy agreement comes before any permission check or service setup. Declining it ends
        // the process.
        if (PrivacyDialog.isPrivacyAgreed(false)) {
            checkPermissionsAndProceed();
        } else {
            PrivacyDialog.showPrivacyDialog(this, new DialogUtils.ButtonListener() {

                @Override
                public void onPositive(DialogInterface dialog) {
                    checkPermissionsAndProceed();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    exitApp();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Clears pendingJump and marks the start, logs daily activity, and loads cached splash info
     * for later hand-off. It then schedules the jump, sets up analytics, APM, data collection and
     * launch events, and initialises device info on a separate thread.
     */
    private void initServices(boolean firstLaunch) {
        // The start runs once: onResume need not re-check the permission after this.
        pendingJump = false;
        markAppStarted();

        EventLogger.onEvent("dk_dau");
        ActiveStateHelper.markBackgroundTime();
        splashInfo = SplashCache.loadCachedSplash(this);
        // The jump delay is counted from here, before the SDK setup below it runs.
        handler.sendEmptyMessageDelayed(10001, splashDelay);

        AnalyticsManager.setListener(new AnalyticsListener(this, DkAppImpl.appKey, String.valueOf(AppManager.getDelegateChannelId())));
        // A session continuation window of 30 minutes: 1000 × 60 × 30 = 1,800,000 ms.
        MobclickAgent.setSessionContinueMillis(1000 * 60 * 30);
        MobclickAgent.setDebugMode(false);
        // The debug flag comes from preferences under DEBUG_INSTANCE and defaults to false.
        ApmConfig.init(AppManager.getApplication(), new ApmConfigImpl(), (Boolean) PrefsUtils.get(AppManager.getApplication(), "DEBUG_INSTANCE", Boolean.FALSE));
        SdkConfig.eventUrl = ApmConfigImpl.debugDomain(SdkConfig.EVENT_URL);
        SdkConfig.crashUrl = ApmConfigImpl.debugDomain(SdkConfig.CRASH_URL);
        DataCollectSdk.init(AppManager.getApplication(), DkAppImpl.appKey, String.valueOf(AppManager.getDelegateChannelId()));
        UseEventReporter.reportUseEvent(new UseEvent(BiEventType.START));
        Dispatcher.getInstance().submit(new ApmEventBuilder(StatEvents.launch));
        new Thread() {
            @Override
            public void run() {
                DeviceInfoHelper.getInstance().init();
            }
        }.start();
    }

    /**
     * Sets BaseApplication.debugEnabled to true. The early return makes repeat calls do nothing.
     */
    private void markAppStarted() {
        if (BaseApplication.debugEnabled) {
            return;
        }
        BaseApplication.debugEnabled = true;
    }

    /**
     * If storage permission is already granted, the start sequence runs now. Otherwise
     * PermissionHelper gets three callbacks: one sets pendingJump so onResume retries, one starts
     * services, and one kills the process.
     */
    private void checkPermissionsAndProceed() {
        if (PermissionHelper.hasStoragePermissions(this)) {
            initServices(firstLaunch);
        } else {
            PermissionHelper.requestWithRationale(
                    this,
                    new Runnable() {
                        @Override
                        public void run() {
                            pendingJump = true;
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            initServices(firstLaunch);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp();
                        }
                    }
            );
        }
    }

    /**
     * Kills the whole process rather than only finishing this activity.
     */
    private void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True only when the extras request it and the main frame activity has already been created.
     */
    private boolean shouldShowTransparentSplash() {
        Bundle extraDatas = getIntent().getBundleExtra("extra_datas");
        boolean showTransparent = false;
        if (extraDatas != null) {
            showTransparent = extraDatas.getBoolean("extra_show_transparent_splash", false);
        }
        return showTransparent && MainFrameActivity.isCreated;
    }

    /**
     * Acts only while pendingJump is set. If the permission is now present, the start runs.
     * Otherwise splashDelay becomes 0, so any later start jumps with no wait, and the basic
     * permission request is shown with a button that exits the app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingJump) {
            if (PermissionHelper.hasStoragePermissions(this)) {
                initServices(firstLaunch);
            } else {
                splashDelay = 0;
                PermissionHelper.requestBasicPermissions(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitApp();
                    }
                });
            }
        }
        FxLogger.log("SplashActivity", "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startTime is 0 unless goMainUi has run, so this figure is measured from that moment.
        FxLogger.log("SplashActivity", "splash onDestroy: " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Removes any remaining 10001 message so the jump happens once. If the main frame already
     * exists and extras turn off clean-task, the pending action goes to PageNavigator, and this
     * activity finishes only if the action is handled. Otherwise the main frame starts with the
     * extras and the cached splash info, and this activity finishes.
     */
    private void goMainUi() {
        handler.removeMessages(10001);

        boolean isInit = MainFrameActivity.isCreated;

        Bundle extraDatas = getIntent().getBundleExtra("extra_datas");

        boolean cleanTask = true;
        if (extraDatas != null) {
            cleanTask = extraDatas.getBoolean("extra_clean_task", true);
            pendingAction = extraDatas.getString("extra_action");
        }
        if (isInit && !cleanTask) {
            if (PageNavigator.handleAction(AppManager.getApplication(), pendingAction, extraDatas)) {
                finish();
            }
        } else {
            // When extras exist, the intent carries the home-page action along with them.
            // KEY_SPLASH_INFO is the same key SplashShowActivity reads its entity from.
            Intent intent = new Intent(this, MainFrameActivity.class);
            if (extraDatas != null) {
                intent.setAction("com.zaltatro.fanxing.ACTION_HOME_PAGE");
                intent.putExtra("extra_datas", extraDatas);
            }
            if (splashInfo != null) {
                intent.putExtra("KEY_SPLASH_INFO", splashInfo);
            }
            // startTime is reset just before the start call, so the log below measures that call.
            startTime = System.currentTimeMillis();
            // CLEAR_TOP finishes any activities above an existing main frame instance, and
            // NO_ANIMATION suppresses the opening transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
        FxLogger.log("SplashActivity", "goMainUi: " + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }

    /**
     * The custom exit animation plays only for an opaque splash. A transparent one closes without
     * it.
     */
    @Override
    public void finish() {
        super.finish();
        if (!transparentSplash) {
            overridePendingTransition(R.anim.ac, R.anim.ab);
        }
    }

    /**
     * For request code 100 with a logged-in user, maps pendingAction to a message tab index and
     * opens that tab: praise 0, comment 1, fans 2, costar assistant 3, dk assistant 4, mine 7. Any
     * other action opens nothing. The activity finishes either way for this request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (LoginSession.isLoggedIn()) {

                int type = -1;

                if ("action_open_message_praise".equals(pendingAction)) {
                    type = 0;
                } else if ("action_open_message_fans".equals(pendingAction)) {
                    type = 2;
                } else if ("action_open_message_comment".equals(pendingAction)) {
                    type = 1;
                } else if ("action_open_message_mine".equals(pendingAction)) {
                    type = 7;
                } else if ("action_open_message_costar_assistant".equals(pendingAction)) {
                    type = 3;
                } else if ("action_open_message_dk_assistant".equals(pendingAction)) {
                    type = 4;
                }
                if (type >= 0) {
                    PageNavigator.openMessageTab(this, type);
                }


            }
            finish();
        }
    }

    private static class WeakHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public WeakHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            SplashActivity activity = activityRef.get();
            // Messages are ignored once the activity has been collected or is finishing, so a late
            // 10001 cannot navigate away from a closed splash.
            if (!(activity == null || activity.isFinishing())) {
                switch (what) {
                    case 10001:
                        activity.goMainUi();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
