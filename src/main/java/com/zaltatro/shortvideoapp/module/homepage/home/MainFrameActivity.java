/*
 * Hosts the app's main screen: a view pager whose pages are fragments built from the list returned
 * by HomeTabFactory, together with service startup, queued guide dialogs and action handling.
 * onCreate sends the user to SplashActivity when storage permission is missing; otherwise it
 * builds the pager, starts services and adds guide steps to GuideQueue, and each step calls
 * GuideQueue.advance when it shows nothing. Actions come in an intent's "extra_datas" bundle at
 * creation or through onNewIntent and go to handleAction. handleAction either navigates through
 * PageNavigator or moves the pager to page 0 and dispatches event 507 with page indexes to the
 * NetworkPresenter. The presenter also gets lifecycle calls and every event the activity does not
 * consume, while static flags and GlobalSettings fields shared with other screens are reset in
 * onDestroy.
 */
package com.zaltatro.shortvideoapp.module.homepage.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaltatro.coolchild.R;
import com.zaltatro.common.util.EncodeModeHelper;
import com.zaltatro.common.util.UpdateChecker;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.fanxing.common.filemanager.DownloadManager2;
import com.zaltatro.fanxing.common.helper.DecodeModeHelper;
import com.zaltatro.fanxing.common.helper.HevcSupportHelper;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.base.config.UmsStatsInitializer;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.ActiveStateHelper;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.widget.CustomViewPager;
import com.zaltatro.fanxing.guide.GuideQueue;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.fanxing.modul.mainframe.entity.SplashFinishEvent;
import com.zaltatro.fanxing.modul.setting.TimeLockHelper;
import com.zaltatro.fanxing.modul.setting.ui.ConfirmDialog;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.fanxing.push.a.PushLauncher;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.FilterConfigFetcher;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.draft.cache.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.protocol.FilterConfigRequest;
import com.zaltatro.fanxing.shortvideo.upload.UploadTask2;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.utils.GlobalSettings;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideo.common.upload.UploadManager;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.keyboard.KeyboardListener;
import com.zaltatro.shortvideo.common.keyboard.KeyboardStateMonitor;
import com.zaltatro.shortvideoapp.common.event.NavigationBarChangedEvent;
import com.zaltatro.shortvideoapp.common.host.Host;
import com.zaltatro.shortvideoapp.common.host.HostProvider;
import com.zaltatro.shortvideoapp.common.host.NetworkPresenter;
import com.zaltatro.shortvideoapp.common.util.DurationTimer;
import com.zaltatro.shortvideoapp.module.dynamicres.download.DynamicResManager;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;
import com.zaltatro.shortvideoapp.module.player.manager.PlayerManager;
import com.zaltatro.shortvideoapp.module.publish.PublishHolder;
import com.zaltatro.shortvideo.media.api.utils.JniUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class MainFrameActivity extends BaseActivity implements SwipeViewPage.SwipeEnableChecker, HostProvider {

    /**
     * 录制和上传相关的JNI加载成功与否标识
     */
    public static boolean librariesLoaded = JniUtils.loadLibrarys();
    /**
     * 是否已加载过录制状态
     */
    public static boolean sessionLoaded = false;

    /**
     * True from the end of a completed onCreate until onDestroy; it stays false when onCreate
     * redirects for missing permission or returns early on a restored state.
     */
    public static boolean isCreated = false;

    private final String tag = "MainFrameActivity";
    private CustomViewPager viewPager;
    /**
     * Pager position that action handlers and onNewIntent write before calling setCurrentItem;
     * isTabIndexValid checks it against the classify list size.
     */
    private int currentTabIndex = 0;
    /**
     * Time of the back press that showed the exit toast; starts at 0, so the first press always
     * shows the toast.
     */
    private long lastBackPressMillis = 0;

    /**
     * Guards the update check on SplashFinishEvent so it runs at most once per instance; set
     * directly in onCreate for a plain launch and cleared in onDestroy.
     */
    private boolean homeReady = false;

    private ClassifyPagerAdapter pagerAdapter;
    private List<FragClassifyEntity> classifyEntities;

    private NetworkPresenter pageDispatcher;

    /**
     * Set when a login event arrives while paused, so the red-dot foreground call waits for the
     * next onResume.
     */
    private boolean pendingResume;
    /**
     * JSON string from the "KEY_JSON" extra, kept so that request 4321 in onActivityResult can
     * reopen recording after login; emptied after that use.
     */
    private String loginJson = null;
    private Toast exitToast;

    private RecordEntranceHelper loginHelper;
    /**
     * Last action passed to handleAction; onActivityResult for request 100 maps it to a message
     * tab position.
     */
    private String currentAction;

    @Override
    protected void applyStatusBar() {
        StatusBarUtils.setLightStatusBar(getWindow(), false);
    }

    /**
     * Start time for the startup timing logs; each log prints the elapsed milliseconds and most
     * then reset it.
     */
    long lastTickMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so getHost already returns a presenter while the base
        // class sets up. The base class then receives null instead of the saved state, and the
        // saved bundle is only used below to decide whether to replay a launch action.
        pageDispatcher = new NetworkPresenter(this);
        super.onCreate(null);

        // When storage permission is missing, the redirect has already started SplashActivity and
        // called finish, so the rest of setup is skipped and isCreated stays false.
        if (redirectIfNoPermission()) {
            return;
        }
        ActiveStateHelper.setFirstActive(false);
        getWindow().setBackgroundDrawableResource(R.color.e2);
        lastTickMillis = System.currentTimeMillis();
        StatusBarUtils.applyStatusBar(this);
        setContentView(R.layout.qs);
        // 忽略滑动返回的区域
        addSlidingIgnoredView(findViewById(R.id.ae3));
        Intent intent = getIntent();
        // Time-lock guide step: the dialog shows only when the lock level is 0, the remote switch
        // is true, and neither the in-memory flag nor the stored "time_lock_used" value is set.
        // The queue advances on dismiss, or at once when nothing is shown, so later steps run
        // either way.
        GuideQueue.addTag("tag_time_lock", new Runnable() {
            @Override
            public void run() {
                // Boolean.parseBoolean returns false for null or any text other than "true" in any
                // case, so a missing config value keeps the dialog off.
                final boolean isOpen = Boolean.parseBoolean(FxConfigManager.getInstance().getString(ConfigKeys.timelockSwitch));
                boolean usedCache = (boolean) SharedPrefsUtils.getValue(AppManager.getApplication(), "time_lock_used", false);
                if (TimeLockHelper.getLockLevel() == 0 && isOpen && !TimeLockHelper.used && !usedCache) {
                    ConfirmDialog dialog = new ConfirmDialog(MainFrameActivity.this);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GuideQueue.advance();
                        }
                    });
                    dialog.show();
                    // Marks the dialog as shown for this process, so the check fails on any later
                    // run.
                    TimeLockHelper.used = true;
                } else {
                    GuideQueue.advance();
                }
            }
        });

        // handleTag becomes 1 only for a fresh launch with the home-page action and an
        // "extra_datas" bundle; a restored activity does not replay the launch action.
        int handleTag = 0;
        String action = "";
        Bundle bundle = null;
        if ("com.zaltatro.fanxing.ACTION_HOME_PAGE".equals(intent.getAction()) && savedInstanceState == null) {
            bundle = intent.getBundleExtra("extra_datas");
            if (bundle != null) {
                action = bundle.getString("extra_action");
                handleTag = 1;
            }
        }

        // Fixes the pager's page count and order, and must be set before setupViewPager because
        // the adapter reads this list.
        classifyEntities = HomeTabFactory.getHomeClassifies();
        FxLogger.info("licx", "onCreate:1 " + (System.currentTimeMillis() - lastTickMillis));
        lastTickMillis = System.currentTimeMillis();
        loginHelper = new RecordEntranceHelper(getActivity());

        setupViewPager();
        initServices();
        // Update guide step: it advances the queue only when checkUpdate returns false; when
        // checkUpdate returns true this step does not advance the queue itself.
        GuideQueue.addTag("tag_update", new Runnable() {
            @Override
            public void run() {
                if (!UpdateChecker.checkUpdate(getActivity(), false, false)) {
                    GuideQueue.advance();
                }
            }
        });
        // Three outcomes: a launch action is handled now; a restored state returns before
        // isCreated is set; a plain launch sets homeReady so SplashFinishEvent skips its update
        // check.
        if (handleTag != 0) {
            handleAction(action, bundle);
        } else if (savedInstanceState != null) {
            return;
        } else {
            homeReady = true;
        }
        isCreated = true;
        FxLogger.info("licx", "onCreate: " + (System.currentTimeMillis() - lastTickMillis));
    }

    /**
     * 没有基本权限时打开 SplashActivity 并关闭当前页面
     */
    private boolean redirectIfNoPermission() {
        // Only storage permission is checked here.
        if (!PermissionHelper.hasStoragePermissions(this)) {
            FxLogger.info("MainFrameActivity", "没有必要权限 hasBasicPermission  打开 SplashActivity");
            try {
                // An exception from clearing the fragment list is printed and ignored, so the
                // redirect and finish still happen.
                getSupportFragmentManager().getFragments().clear();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return true;
        }
        return false;
    }

    private KeyboardStateMonitor systemViewStateManager;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The monitor is created once, the first time the window has focus; onResume makes the
        // same check, and whichever runs first creates it.
        if (hasWindowFocus() && systemViewStateManager == null) {
            initViewStateManager();
        }
    }

    /**
     * Creates the monitor and stores the navigation-bar height in GlobalSettings.errorCount on the
     * first layout and on each horizontal change. After each update it posts
     * NavigationBarChangedEvent so that subscribers can read the new value; vertical keyboard
     * changes are only logged.
     */
    private void initViewStateManager() {
        systemViewStateManager = new KeyboardStateMonitor();
        systemViewStateManager.updateScreenSize();
        systemViewStateManager.show(MainFrameActivity.this, new KeyboardListener() {
            @Override
            public void onFirstLayout() {
                FxLogger.info(tag, " SystemViewStateManager onInitFinished");
                GlobalSettings.errorCount = systemViewStateManager.getNavigationOffset();
                FxLogger.info(tag, " SystemViewStateManager  navigationBarHeight=" + GlobalSettings.errorCount);
                refreshSystemBars();
                EventBus.getDefault().post(new NavigationBarChangedEvent());
            }


            @Override
            public void onVerticalChanged(int state, int keyboardHeight) {
                FxLogger.info(tag, " SystemViewStateManager state=" + state + "  keyboardHeight=" + keyboardHeight);
            }

            @Override
            public void onHorizontalChanged(int state, int navigationBarHeight) {
                FxLogger.info(tag, " SystemViewStateManager state=" + state + "  navigationBarHeight=" + navigationBarHeight);
                GlobalSettings.errorCount = navigationBarHeight;
                refreshSystemBars();
                EventBus.getDefault().post(new NavigationBarChangedEvent());
            }

            private void refreshSystemBars() {
            }
        });
    }

    @Override
    public boolean allowsSwipeBack() {
        return true;
    }

    /**
     * Used by onNewIntent; unlike onCreate it checks neither the intent action nor a saved state,
     * only the "extra_datas" bundle.
     */
    private void handleIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("extra_datas");
        if (bundle != null) {
            String action = bundle.getString("extra_action");
            handleAction(action, bundle);
        }
    }

    @Override
    protected boolean shouldSetupSlidingMenu() {
        return false;
    }

    /**
     * Routes an action string. Navigation actions go to PageNavigator, and "action_open_sv_rec"
     * resumes a session or requests login. Tab actions set GlobalSettings.currentIndex, move the
     * pager to page 0 and dispatch event 507 with "extra_key_homepage_index" and, for some
     * actions, "extra_key_primary_page_index". Unknown or null actions only update currentAction.
     */
    private void handleAction(String action, Bundle bundle) {
        // Stored for every action, navigation ones included, so that request 100 in
        // onActivityResult can pick the message tab after login.
        currentAction = action;
        if ("KEY_ACTION_OPEN_USER_INFO".equals(action) || "action_open_sv_audio_type".equals(action)
                || "action_open_sv_topic".equals(action) || "action_open_sv_player".equals(action) || "action_open_music_collection".equals(action)
                || "action_open_h5".equals(action) || "action_open_single_costar_list".equals(action) || "action_open_login".equals(action)||
                "action_open_message_praise".equals(action) || "action_open_message_fans".equals(action) || "action_open_message_comment".equals(action)
                ||"action_open_message_mine".equals(action)
                ||"action_open_message_costar_assistant".equals(action)
                ||"action_open_message_dk_assistant".equals(action)
        ) {
            PageNavigator.handleAction(this, action, bundle);
        } else if ("action_open_sv_rec".equals(action)) {
            // When initRecordSession returns true, requestLogin runs only from the dialog's
            // positive button; when it returns false, requestLogin runs immediately.
            if (!initRecordSession(new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    requestLogin(bundle);
                }

                @Override
                public void onNegative(DialogInterface dialog) {

                }
            })) {
                requestLogin(bundle);
            }
        } else if ("KEY_ACTION_OPEN_FOCUS".equals(action)) {
            // The focus, recommend and topic-list actions share home index 2 and differ only in
            // the primary page index 0, 1 or 2, which is also copied into GlobalSettings.maxItems.
            GlobalSettings.currentIndex = 2;
            GlobalSettings.maxItems=0;
            if (viewPager != null) {
                currentTabIndex = 0;
                viewPager.setCurrentItem(currentTabIndex);
                if (pageDispatcher != null) {
                    Bundle tabArgs = new Bundle();
                    tabArgs.putInt("extra_key_homepage_index", 2);
                    tabArgs.putInt("extra_key_primary_page_index", 0);
                    pageDispatcher.dispatchEvent(507, tabArgs);
                }
            }
        } else if("action_open_home_recommend".equals(action)){
            GlobalSettings.currentIndex = 2;
            GlobalSettings.maxItems=1;
            if (viewPager != null) {
                currentTabIndex = 0;
                viewPager.setCurrentItem(currentTabIndex);
                if (pageDispatcher != null) {
                    Bundle tabArgs = new Bundle();
                    tabArgs.putInt("extra_key_homepage_index", 2);
                    tabArgs.putInt("extra_key_primary_page_index", 1);
                    pageDispatcher.dispatchEvent(507, tabArgs);
                }
            }
        }else if("action_open_topic_list".equals(action)){
            GlobalSettings.currentIndex = 2;
            GlobalSettings.maxItems=2;
            if (viewPager != null) {
                currentTabIndex = 0;
                viewPager.setCurrentItem(currentTabIndex);
                if (pageDispatcher != null) {
                    Bundle tabArgs = new Bundle();
                    tabArgs.putInt("extra_key_homepage_index", 2);
                    tabArgs.putInt("extra_key_primary_page_index", 2);
                    pageDispatcher.dispatchEvent(507, tabArgs);
                }
                // Topic list, category, mine and task actions turn pager swiping off; the focus
                // and recommend actions leave it as it was.
                viewPager.setPagingEnabled(false);
            }
        }else if ("action_open_category".equals(action)) {
            GlobalSettings.currentIndex = 1;
            if (viewPager != null) {
                currentTabIndex = 0;
                viewPager.setCurrentItem(currentTabIndex);
                if (pageDispatcher != null) {
                    Bundle tabArgs = new Bundle();
                    tabArgs.putInt("extra_key_homepage_index", 1);
                    pageDispatcher.dispatchEvent(507, tabArgs);
                }
                viewPager.setPagingEnabled(false);
            }
        } else if ("action_open_message".equals(action)) {
            if (viewPager != null) {
                PageNavigator.openSystemMessages(this);
            }
        } else if ("action_open_mine".equals(action)) {
            GlobalSettings.currentIndex = 4;
            if (viewPager != null) {
                currentTabIndex = 0;
                viewPager.setCurrentItem(currentTabIndex);
                if (pageDispatcher != null) {
                    Bundle tabArgs = new Bundle();
                    tabArgs.putInt("extra_key_homepage_index", 4);
                    pageDispatcher.dispatchEvent(507, tabArgs);
                }
                viewPager.setPagingEnabled(false);
            }
        } else if ("action_open_task".equals(action)) {

            if (viewPager != null) {
                // The task action switches after a 500 ms delay and sends home index 3, then turns
                // swiping off.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentTabIndex = 0;
                        viewPager.setCurrentItem(currentTabIndex);

                        if (pageDispatcher != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("extra_key_homepage_index", 3);
                            pageDispatcher.dispatchEvent(507, bundle);
                        }
                        viewPager.setPagingEnabled(false);
                    }
                }, 500);
            }
        }
    }

    /**
     * Reads "KEY_JSON" and extracts its "loginParam" field. If the bundle is null, the key is
     * missing or the JSON does not parse, the exception is printed and json stays null, and the
     * recording entrance is still opened with request code 4321.
     */
    private void requestLogin(Bundle bundle) {
        String json = null;
        try {
            loginJson = bundle.getString("KEY_JSON");
            json = new JSONObject(loginJson).optString("loginParam");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginHelper.openRecordFromExtra(loginJson, json, 4321);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FxLogger.info("licx", "onResume: " + (System.currentTimeMillis() - lastTickMillis));
        lastTickMillis = System.currentTimeMillis();
        // Completes the red-dot foreground call that onLoginEvent postponed while the activity was
        // paused.
        if (pendingResume) {
            pendingResume = false;
            if (LoginSession.isLoggedIn()) {
                RedDotManager.getInstance().onForeground(this);
            }
        }
        pageDispatcher.onResume();
        if (LoginSession.isLoggedIn()) {
            ShootBanManager.getInstance().initIfNeeded(getActivity());
        }
        // While the uploader view is not ready, adds a guide step that tries to resume a saved
        // recording session; this step advances the queue itself only when nothing is resumed.
        if (!VideoUploader.getInstance().isViewReady()) {
            GuideQueue.addTag("tag_video", new Runnable() {
                @Override
                public void run() {
                    if (!initRecordSession(null)) {
                        GuideQueue.advance();
                    }
                }
            });
        }
        FxLogger.info("licx", "onResume2: " + (System.currentTimeMillis() - lastTickMillis));
        if (hasWindowFocus() && systemViewStateManager == null) {
            initViewStateManager();
        }
        // The invite check runs only while LoginSession.city is empty. Clipboard text containing
        // "kgkw_invite_" with no logged-in user has that prefix removed and the rest stored, so
        // "kgkw_invite_abc" gives "abc". Login then opens and the clipboard is emptied so the same
        // text is not picked up again. Exceptions, such as toString on a null clip text, are
        // printed and ignored.
        if (TextUtils.isEmpty(LoginSession.city)) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String text = cm.getText().toString();

                if (text.contains("kgkw_invite_") && !LoginSession.isLoggedIn()) {
                    LoginSession.city = text.replace("kgkw_invite_", "");
                    PageNavigator.openLogin(this);
                    cm.setText("");
                    ToastUtils2.show(AppManager.getApplication(), "检测到邀请用户信息，注册登录后您的朋友就能获得奖励哦~");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        pageDispatcher.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageDispatcher.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // "main_tabhost_index" selects a pager page directly and is ignored when out of range;
        // otherwise "main_tabhost_homepage_index" is forwarded as event 507 without changing the
        // page.
        if (intent.hasExtra("main_tabhost_index")) {
            currentTabIndex = intent.getIntExtra("main_tabhost_index", 0);
            if (viewPager != null && isTabIndexValid()) {
                viewPager.setCurrentItem(currentTabIndex);
            }
        } else if (intent.hasExtra("main_tabhost_homepage_index")) {
            int index = intent.getIntExtra("main_tabhost_homepage_index", 0);
            if (pageDispatcher != null) {
                Bundle data = new Bundle();
                data.putInt("extra_key_homepage_index", index);
                pageDispatcher.dispatchEvent(507, data);
            }
        }
        // Posts a PublishHolder event only when the intent carries "upload_short_video" set to
        // true.
        if (intent.hasExtra("upload_short_video") && intent.getBooleanExtra("upload_short_video", false)) {
            FxLogger.info("IUploadView", "onNewIntent. upload new short video");
            EventBus.getDefault().post(new PublishHolder());
        }
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads before the extras are handled as an
        // action.
        setIntent(intent);
        handleIntentExtras(intent);
    }

    /**
     * Range check against the classify list: with three entries, indexes 0 to 2 pass and -1 or 3
     * fail.
     */
    private boolean isTabIndexValid() {
        return currentTabIndex > -1 && currentTabIndex < classifyEntities.size();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, upload, draft, dynamic-resource and download singletons and resets
        // the static and GlobalSettings-linked flags shared with other screens. The image memory
        // caches are cleared inside a try, so a failure there is printed and the remaining steps
        // still run.
        super.onDestroy();
        PlayerManager.getInstance().release();
        VideoUploader.getInstance().cancelUpload();
        DraftManager.getInstance().reset();
        HomeFlags.enabled = false;
        pageDispatcher.onDestroy();
        sessionLoaded = false;
        homeReady = false;
        ShootBanManager.getInstance().clearAll();
        DynamicResManager.getInstance().release();
        DurationTimer.reportAll();
        if (systemViewStateManager != null) {
            systemViewStateManager.dismiss();
        }
        try {
            com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            AppManager.getImageLoader().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isCreated = false;
        if (loginHelper != null) {
            loginHelper.release();
        }
        DownloadManager2.getInstance(getApplicationContext()).release();
    }

    /**
     * Keeps half the pages, rounded down, alive offscreen, so 5 entries give a limit of 2. The
     * first page comes from currentTabIndex, which is still 0 here, and is set without animation.
     */
    private void setupViewPager() {
        pagerAdapter = new ClassifyPagerAdapter(this, getSupportFragmentManager());
        viewPager = (CustomViewPager) findView(R.id.ae5);
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() / 2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTabIndex, false);
    }

    /**
     * Runs once from onCreate, after the pager exists. It starts red dots and push, loads entrance
     * and ban configs, checks decode, HEVC and encode modes, loads dynamic resources and remote
     * config, sets up the upload manager and sends two filter config requests.
     */
    private void initServices() {
        RedDotManager.getInstance().onResume(this);
        //初始化push服务
        PushLauncher.startPush(this);
        EntranceManager.getInstance().loadEntrance(this);
        ShootBanManager.getInstance().loadEntranceConfig(this, null);
        DecodeModeHelper.requestDecodeMode();
        HevcSupportHelper.checkHevcSupport();
        EncodeModeHelper.getInstance().requestConfig(this);
        DynamicResManager.getInstance().load(AppManager.getApplication());
        ConfigHelper.fetchConfig(this, false);
        UploadManager.getInstance().init(AppManager.getApplication(), new UploadTask2());
        new FilterConfigRequest(getActivity()).requestFilters();
        new FilterConfigFetcher(getActivity()).fetchFilterConfig();
    }

    @Override
    public Host getHost() {
        return pageDispatcher;
    }

    /**
     * Events that handleHostEvent consumes (101, 501, 504) stop here; every other event goes to
     * the presenter.
     */
    @Override
    public void onEvent(int type, Bundle data) {
        if (!handleHostEvent(type, data)) {
            pageDispatcher.dispatchEvent(type, data);
        }
    }

    private boolean handleHostEvent(int type, Bundle data) {
        switch (type) {
            // 4 equals KeyEvent.KEYCODE_BACK, so event 101 goes through the same back-press logic
            // as the hardware key.
            case 101: {
                onKeyEvent(4, null);
                return true;
            }
            case 501: {
                // Defaults to true, so event 501 without the key turns swiping back on.
                boolean swipeEnabled = data.getBoolean("extra_key_boolean", true);
                if (viewPager != null) {
                    viewPager.setPagingEnabled(swipeEnabled);
                }
                return true;
            }
            case 504: {
                // A missing key selects page 0.
                int index = data.getInt("extra_key_int", 0);
                viewPager.setCurrentItem(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While "is_first_exit_short_video" reads true (its default), back presses go to the
            // presenter as event 111 and never reach the exit logic; this method never changes
            // that flag.
            if (PrefsHelper.getBoolean("is_first_exit_short_video", true)) {
                pageDispatcher.dispatchEvent(111, null);
                return true;
            }

            // Double-press exit: a press more than 3000 ms after the recorded time shows a new
            // 3-second toast and records the time, and a press within 3000 ms calls onBackPressed.
            // Presses at 0 and 2500 ms exit; presses at 0 and 3500 ms show the toast a second
            // time.
            if (System.currentTimeMillis() - lastBackPressMillis > 3000) {
                if (exitToast != null) {
                    exitToast.cancel();
                }
                exitToast = ToastUtils2.showWithDuration(this, R.string.ie, 3000);
                lastBackPressMillis = System.currentTimeMillis();
            } else {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * 控制是否允许滑动
     */
    @Override
    public boolean isSwipeEnabled() {
        // Swiping is allowed on every page but 1; on page 1 it also needs a logged-in user,
        // shooting allowed by ShootBanManager and no upload in progress.
        return viewPager.getCurrentItem() != 1
                || (LoginSession.isLoggedIn() && ShootBanManager.getInstance().canShoot() && !VideoUploader.getInstance().isUploading());
    }

    /**
     * 尝试恢复已保存的录制会话
     */
    private boolean initRecordSession(final DialogUtils.ButtonListener listener) {
        FxLogger.info("IUploadView", "initRecordSession ->\n" +
                "hasLoadSession->" + sessionLoaded + "\n" +
                "hasLoadLibrary->" + librariesLoaded + "\n" +
                "GlobalUser.isLogin()->" + LoginSession.isLoggedIn() + "\n" +
                "VideoUploader.getInstance().isUploading()->" + VideoUploader.getInstance().isUploading());
        // Needs the native libraries, a login and no upload in progress; otherwise it returns
        // false, and callers treat that as nothing resumed. sessionLoaded is set before
        // resumeSession runs, whatever that returns, and the listener may be null, as in the
        // onResume guide step.
        if (librariesLoaded && LoginSession.isLoggedIn() && !VideoUploader.getInstance().isUploading()) {
            RecordSession recordSession = RecordSessionManager.getInstance().getCurrentSession();
            sessionLoaded = true;
            return RecordSessionManager.getInstance().resumeSession(this, recordSession, listener);
        }
        return false;
    }

    @Override
    public void onLoginEvent() {
        // The red-dot foreground call runs now when the activity is not paused and is otherwise
        // postponed to onResume through pendingResume; drafts are reset and push is started again
        // after login.
        super.onLoginEvent();
        ShootBanManager.getInstance().initIfNeeded(getActivity());
        if (!paused) {
            RedDotManager.getInstance().onForeground(this);
        } else {
            pendingResume = true;
        }
        DraftManager.getInstance().reset();
        PushLauncher.startPush(this);
    }

    @Override
    public void onKickEvent() {
        // On a kick, ban settings are cleared, red dots are told about the logout and drafts are
        // reset.
        super.onKickEvent();
        ShootBanManager.getInstance().clearSettings();
        RedDotManager.getInstance().onLogout(this);
        DraftManager.getInstance().reset();
    }

    public void onEventMainThread(DkConfigHelper.DkEmptyEvent event) {
    }

    public void onEventMainThread(ConfigHelper.ConfigClearedEvent event) {
        // Passes true here, while onCreate passes false, after the config was cleared.
        ConfigHelper.fetchConfig(this, true);
    }

    public void onEventMainThread(ConfigHelper.ConfigUpdatedEvent event) {
        UmsStatsInitializer.refreshServerUrl();
    }

    public void onEventMainThread(SplashFinishEvent event) {
        // Runs the update check only when onCreate did not already set homeReady, then sets it so
        // a repeated event does nothing.
        if (!homeReady) {
            UpdateChecker.checkUpdate(getActivity(), false, false);
            homeReady = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4321 is the code requestLogin uses. After returning logged in, the recording
        // entrance opens again from the saved JSON, now with a null login parameter, and loginJson
        // is emptied; the helper is recreated first if it is null.
        if (requestCode == 4321) {
            if (LoginSession.isLoggedIn()) {
                if (loginHelper == null) {
                    loginHelper = new RecordEntranceHelper(getActivity());
                }
                loginHelper.openRecordFromExtra(loginJson, null, 4321);
                loginJson = "";
            }
        } else if (requestCode == 100) {
            // Request 100 maps the last handled action to a message tab: praise 0, comment 1, fans
            // 2, costar assistant 3, dk assistant 4, mine 7. Any other action leaves position at
            // -1 and opens nothing.
            if (LoginSession.isLoggedIn()) {
                int position = -1;
                if ("action_open_message_praise".equals(currentAction)) {
                    position = 0;
                }else if( "action_open_message_fans".equals(currentAction)){
                    position = 2;
                }else if("action_open_message_comment".equals(currentAction)){
                    position = 1;
                }else if("action_open_message_mine".equals(currentAction)){
                    position = 7;
                }else if("action_open_message_costar_assistant".equals(currentAction)){
                    position = 3;
                }else if("action_open_message_dk_assistant".equals(currentAction)){
                    position = 4;
                }

                if (position >= 0) {
                    PageNavigator.openMessageTab(this, position);
                }
            }
        } else {
            // Only request codes other than 4321 and 100 reach the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Page count and content come directly from classifyEntities. getItem writes the position into
     * the entity's own bundle as "fragment_index" and instantiates the named fragment class with
     * that bundle as its arguments.
     */
    private class ClassifyPagerAdapter extends VideoPagerAdapter {


        public ClassifyPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return classifyEntities.size();
        }

        @Override
        public Fragment getItem(int position) {
            FragClassifyEntity classify = classifyEntities.get(position);
            classify.getBundle().putInt("fragment_index", position);
            return Fragment.instantiate(
                    MainFrameActivity.this.getActivity(),
                    classify.getFragClass().getName(),
                    classify.getBundle());
        }
    }
}
