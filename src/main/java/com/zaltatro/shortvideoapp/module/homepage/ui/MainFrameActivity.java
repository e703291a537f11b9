/*
 * Hosts the short-video home screen: a pager of fragments built from a classify list, plus a
 * player manager that receives page and back-key events. onCreate first sends the user to a splash
 * screen if basic permissions are missing; otherwise it builds the pager, starts the shared
 * services, and then either dispatches a deep-link action or runs the startup check. Intents
 * carrying an "extra_datas" bundle, from onCreate or onNewIntent, go through dispatchAction, which
 * launches pages, moves the pager, or starts recording. Login results come back through
 * onActivityResult and the login callbacks. onDestroy releases the singletons started here and
 * resets the static flags.
 */
package com.zaltatro.shortvideoapp.module.homepage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.common.startup.StartupChecker;
import com.zaltatro.common.startup.StartupManager;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.account.sync.UserSyncManager;
import com.zaltatro.fanxing.common.filemanager.FileManager;
import com.zaltatro.fanxing.common.helper.AppConfigHelper;
import com.zaltatro.fanxing.common.helper.AppStartHelper;
import com.zaltatro.fanxing.common.widget.SwipeViewPage;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.base.account.AccountEvents;
import com.zaltatro.fanxing.core.common.base.account.AccountRefresher;
import com.zaltatro.fanxing.core.common.base.account.AccountStateHelper;
import com.zaltatro.fanxing.core.common.logger.LogUtil;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.UserStateHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.core.widget.CustomViewPager;
import com.zaltatro.fanxing.modul.auth.helper.LoginHelper;
import com.zaltatro.fanxing.modul.mainframe.entity.SplashFinishEvent;
import com.zaltatro.fanxing.push.helper.PushHelper;
import com.zaltatro.fanxing.shortvideo.controller.ShortVideoSession;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.impl.InitControllerImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.UserDataControllerImpl;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.protocol.ConfigProtocol;
import com.zaltatro.fanxing.shortvideo.upload.UploadHandler;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.shortvideo.utils.ShortVideoGlobal;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.fanxing.splash.ui.SplashShowActivity;
import com.zaltatro.shortvideo.common.base.AppContextProvider;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideo.common.upload.UploadManager;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.utils.ViewUtil;
import com.zaltatro.shortvideo.common.utils.systemview.SystemViewStateListener;
import com.zaltatro.shortvideo.common.utils.systemview.SystemViewStateManager;
import com.zaltatro.shortvideo.widget.LazyFragmentPagerAdapter;
import com.zaltatro.shortvideoapp.common.cache.CacheHelper;
import com.zaltatro.shortvideoapp.common.event.NavigationBarChangedEvent;
import com.zaltatro.shortvideoapp.common.host.TopicFacade;
import com.zaltatro.shortvideoapp.common.host.TopicPageHost;
import com.zaltatro.shortvideoapp.module.dynamicres.manager.DynamicResManager;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.helper.FragClassifyHelper;
import com.zaltatro.shortvideoapp.module.player.preload.PreloadManager;
import com.zaltatro.shortvideoapp.module.player.service.VideoCacheService;
import com.zaltatro.shortvideoapp.module.player.statistics.PlayerStatHelper;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerManager;
import com.zaltatro.shortvideoapp.module.publish.UploadNewVideoEvent;
import com.zaltatro.shortvideo.media.api.utils.JniUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class MainFrameActivity extends BaseActivity implements
	AndroidFragmentApplication.Callbacks,
	SwipeViewPage.SwipeChecker,
	TopicPageHost {
	/**
	 * Created before super.onCreate, so it exists even when onCreate returns early; onPause,
	 * onStop and onDestroy call into it without a null check.
	 */
	private PlayerManager playerManager;

	static {
	    // Runs once per class load. The static fields below have no initializers, so the values
	    // set here are kept.
	    libraryLoaded=JniUtils.loadLibrarys();
	    sessionLoaded=false;
	    activityAlive=false;
	}
	public static boolean libraryLoaded;
	/**
	 * Set true only by startRecordSession once its preconditions pass, and reset in onDestroy.
	 */
	public static boolean sessionLoaded;
	/**
	 * True only after a full onCreate. It stays false when onCreate returns early for a restored
	 * instance or a permission redirect.
	 */
	public static boolean activityAlive;
	
	private final String TAG = MainFrameActivity.class.getSimpleName();
	private CustomViewPager viewPager;

	/**
	 * Page the pager shows. onNewIntent may store an out-of-range value here, but the pager is
	 * only moved when isTabIndexValid passes.
	 */
	private int currentTabIndex = 0;

	private ClassifyPagerAdapter pagerAdapter;
	private List<FragClassifyEntity> classifyEntities;
	private LoginHelper mLoginHelp;
	/**
	 * Time of the last back press that showed the exit toast; onBackKey compares it against a 3000
	 * ms window.
	 */
	private long lastBackPressTime = 0;
	private Toast exitToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		playerManager = new PlayerManager(this);
		// The superclass gets null rather than the saved bundle. The local savedInstanceState is
		// still used below to tell a fresh launch from a restore.
		super.onCreate(null);
		//判断权限是否存在
		if (redirectToSplashIfNoPermission()) {
			return;
		}
		UserStateHelper.setState(false);
		getWindow().setBackgroundDrawableResource(R.color.e2);
		lastTimestamp = System.currentTimeMillis();
		ViewUtil.setupActivity(this);
		setContentView(R.layout.qs);
		addSlidingIgnoredView(findViewById(R.id.ae3));
		Intent intent = getIntent();
		boolean jump = false;
		String action = "";
		Bundle b = null;
		splashInfo = (SvSplashImageEntity) intent.getParcelableExtra("KEY_SPLASH_INFO");
		// A home-page deep link is honoured only on a fresh launch, so a restored activity does
		// not replay the action.
		if ("com.zaltatro.fanxing.ACTION_HOME_PAGE".equals(intent.getAction()) && savedInstanceState==null) {
		    b=intent.getBundleExtra("extra_datas");
		    if(b!=null) {
		        action = b.getString("extra_action");
	            jump = true;
		    }
		}
		// Must run before initViewPager, because the adapter's getCount and getItem read this
		// list.
		classifyEntities = FragClassifyHelper.getFragClassifyList();
		LogUtil.print("devuser", "onCreate:1 " + (System.currentTimeMillis() - lastTimestamp));
		lastTimestamp = System.currentTimeMillis();
		mLoginHelp = new LoginHelper(getActivity());
		initViewPager();
		initServices();
		// On a fresh launch without a deep link, either the splash is shown (and the startup check
		// waits for SplashFinishEvent) or the check runs now. A restore returns before
		// activityAlive is set.
		if(jump) {
		    dispatchAction(action, b);
		}else {
		    if(savedInstanceState==null) {
		        if(splashInfo!=null) {
		            SplashShowActivity.start(this,splashInfo);
		        }else {
		            StartupChecker.check(getActivity(),false,false);
		            splashHandled=true;
		        }
		    }else {
		        return;
		    }
		}
		activityAlive=true;
		LogUtil.print("devuser", "onCreate: " + (System.currentTimeMillis() - lastTimestamp));
	}

    /**
     * Clears the fragment list inside a try so any exception from it is only printed, then opens
     * SplashActivity and finishes. Returns true so onCreate can stop.
     */
    private boolean redirectToSplashIfNoPermission() {
	    boolean redirectToSplash=false;
	    if(!PermissionUtils.hasBasicPermission(this)){
	        LogUtil.print("MainFrameActivity","没有必要权限 hasBasicPermission  打开 SplashActivity");
	        try {
                getSupportFragmentManager().getFragments().clear();
            }catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            redirectToSplash=true;
	    }
        return redirectToSplash;
    }

    private SystemViewStateManager systemViewStateManager;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // onResume makes the same check, so the manager is created once, by whichever path first
        // sees window focus.
        if(hasWindowFocus() && systemViewStateManager==null)
        {
            initSystemViewState();
        }
    }

    private void initSystemViewState() {
        systemViewStateManager = new SystemViewStateManager();
        systemViewStateManager.init();
        systemViewStateManager.attach(this , new SystemViewStateListener() {

            @Override
            public void onKeyboardStateChanged(int arg0, int arg1) {
                LogUtil.print("MainFrameActivity"," SystemViewStateManager state="+arg0+"  keyboardHeight="+arg1);

            }

            @Override
            public void onNavigationBarStateChanged(int arg0, int arg1) {
                LogUtil.print("MainFrameActivity"," SystemViewStateManager state="+arg0+"  navigationBarHeight="+arg1);
                // The navigation bar height is stored globally before the event is posted, so
                // listeners of NavigationBarChangedEvent read the new value.
                ShortVideoGlobal.navigationBarHeight = arg1;
                updateRatio();
                EventBus.getDefault().post(new NavigationBarChangedEvent());
            }

            @Override
            public void onInitFinished() {
                LogUtil.print("MainFrameActivity", " SystemViewStateManager onInitFinished");
                ShortVideoGlobal.navigationBarHeight = systemViewStateManager.getNavigationBarHeight();
                LogUtil.print("MainFrameActivity", " SystemViewStateManager  navigationBarHeight="+ShortVideoGlobal.navigationBarHeight);
                updateRatio();
                EventBus.getDefault().post(new NavigationBarChangedEvent());
            }

            // Ratio is (second screen dimension minus navigation bar height) divided by the first.
            // For example, {1080, 2160} with no bar gives 2.0, which counts as long; with a 144 px
            // bar it gives 2016/1080 ≈ 1.87, which does not. Any exception leaves the previous
            // flag value.
            private void updateRatio() {
                try {
                    int[] sm = DisplayUtil.getPhysicalScreenSize(AppContextProvider.getContext());
                    float r = (sm[1] - ShortVideoGlobal.navigationBarHeight) / (sm[0]*1.0f);
                    ShortVideoGlobal.isLongScreen = r >= 1.90;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }

    @Override
    protected boolean isSlideBackEnabled() {
		return false;
	}

	/**
	 * Used by onNewIntent. Missing intent or extras are ignored; otherwise the action is
	 * dispatched like a deep link from onCreate.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final Bundle extra = intent.getBundleExtra("extra_datas");
		if(extra == null){
			return;
		}
		String action = extra.getString("extra_action");
		dispatchAction(action, extra);
	}

	/**
	 * Read later by onActivityResult for request code 100 to choose which message category to open
	 * after login.
	 */
	private String pendingAction;
	private void dispatchAction(String action, final Bundle extra) {
		// Stored for every action, including ones no branch below handles.
		pendingAction = action;
		if ("KEY_ACTION_OPEN_USER_INFO".equals(action)
			|| "action_open_sv_audio_type".equals(action)
			|| "action_open_sv_topic".equals(action)
			|| "action_open_sv_player".equals(action)
			|| "action_open_music_collection".equals(action)
			|| "action_open_h5".equals(action)
			|| "action_open_single_costar_list".equals(action)

			|| "action_open_login".equals(action)
			|| "action_open_message_praise".equals(action)
			|| "action_open_message_fans".equals(action)
			|| "action_open_message_comment".equals(action)
			|| "action_open_message_mine".equals(action)
			|| "action_open_message_costar_assistant".equals(action)
			|| "action_open_message_dk_assistant".equals(action)
			) {
			// These actions are handed to PageLauncher with the original extras.
			PageLauncher.launch(this, action,  extra);
		} else if("action_open_sv_rec".equals(action)) {
			// A false return, for example when not logged in, the library not loaded or an upload
			// running, goes straight to login. The dialog's confirm button leads to the same login
			// request.
			if (!startRecordSession(new DialogUtil.OnDialogListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
				
				@Override
				public void onConfirm(DialogInterface dialog) {
					requestLogin(extra);
				}
			})) {
				requestLogin(extra);
			}
		} else if ("KEY_ACTION_OPEN_FOCUS".equals(action)) {// 关注
			// Each tab branch follows one pattern: set the global indices, show pager page 0, and
			// post event 507 with the same indices to the player manager. This branch, like most,
			// also turns pager paging off.
			ShortVideoGlobal.homePageIndex = 0;
			ShortVideoGlobal.primaryPageIndex = 0;
			if (viewPager != null) {
				currentTabIndex = 0;
				viewPager.setCurrentItem(currentTabIndex);  
				if (playerManager != null) { 
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_homepage_index", 0);
                    bundle.putInt("extra_key_primary_page_index", 0);
                    playerManager.postEvent(507, bundle);
                }
				viewPager.setPagingEnabled(false);
			}
		} else if ("action_open_home_recommend".equals(action)) {// 推荐
			ShortVideoGlobal.homePageIndex = 0;
			ShortVideoGlobal.primaryPageIndex = 1;
			if (viewPager != null) {
				currentTabIndex = 0;
				viewPager.setCurrentItem(currentTabIndex);
				if (playerManager != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("extra_key_homepage_index", 0);
					bundle.putInt("extra_key_primary_page_index", 1);
					playerManager.postEvent(507, bundle);
				}
			}
		} else if ("action_open_topic_list".equals(action)) {// 话题
			ShortVideoGlobal.homePageIndex = 0;
			ShortVideoGlobal.primaryPageIndex = 2;
			if (viewPager != null) {
				currentTabIndex = 0;
				viewPager.setCurrentItem(currentTabIndex);
				if (playerManager != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_homepage_index", 0);
                    bundle.putInt("extra_key_primary_page_index", 2);
                    playerManager.postEvent(507, bundle);
                }
				viewPager.setPagingEnabled(false);
			}
		} else if ("action_open_category".equals(action)) {// 分类
			// The category, message and mine branches set only homePageIndex. primaryPageIndex
			// keeps whatever value it had.
			ShortVideoGlobal.homePageIndex = 1;
			if (viewPager != null) {
				currentTabIndex = 0;
				viewPager.setCurrentItem(currentTabIndex);
				if (playerManager != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_homepage_index", 1);
                    playerManager.postEvent(507, bundle);
                }
				viewPager.setPagingEnabled(false);
			}
		} else if ("action_open_message".equals(action)) {// 消息
			ShortVideoGlobal.homePageIndex = 3;
			if (viewPager != null) {
				currentTabIndex = 0;
				viewPager.setCurrentItem(currentTabIndex);
				if (playerManager != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_homepage_index", 3);
                    playerManager.postEvent(507, bundle);
                }
				viewPager.setPagingEnabled(false);
			}
		} else if ("action_open_mine".equals(action)) {// 我的
			ShortVideoGlobal.homePageIndex = 4;
			if (viewPager != null) {
				currentTabIndex = 0;
				viewPager.setCurrentItem(currentTabIndex);
				if (playerManager != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_key_homepage_index", 4);
                    playerManager.postEvent(507, bundle);
                }
				viewPager.setPagingEnabled(false);
			}
		}
	}
	/**
	 * Saved so onActivityResult can reopen the same target after login succeeds; it is cleared to
	 * "" once used there.
	 */
	private String loginJson = null;
	/**
	 * If KEY_JSON is missing or not valid JSON, the exception is only printed and param stays
	 * null. The login flow still opens with whatever loginJson holds.
	 */
	private void requestLogin(final Bundle extra) {
		String param = null;
		try {
			loginJson = extra.getString("KEY_JSON");
			JSONObject jo = new JSONObject(loginJson);
			param = jo.optString("loginParam");
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLoginHelp.openWithLogin(loginJson, param, REQUEST_CODE_FOR_RECORD);
	}

	long lastTimestamp;
	@Override 
	protected void onResume() { 
		super.onResume();
		LogUtil.print("devuser", "onResume: " + (System.currentTimeMillis() - lastTimestamp));
		lastTimestamp = System.currentTimeMillis();
		// Set by onLoginSuccess when login finished while paused. The user sync for that login is
		// deferred to here and runs at most once.
		if(needsLoginCheck) {
			needsLoginCheck=false;
			if (LoginManager.isLogin()) {
				//login status changed
				UserSyncManager.getInstance().onLogin(this);
			}
		}
		playerManager.onResume();
		if (LoginManager.isLogin()) {
			UserDataControllerImpl.getInstance().refresh((Context) getActivity());
		}
		// Sets up a recording session on each resume unless an upload is pending. The null
		// listener means no re-login dialog action.
		if (!VideoUploader.getInstance().hasPendingUpload()) {
			startRecordSession(null);
		}
		LogUtil.print("devuser", "onResume2: " + (System.currentTimeMillis() - lastTimestamp));
		if (hasWindowFocus() && systemViewStateManager == null) {
			initSystemViewState();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		playerManager.onPause();
	} 

	@Override
	protected void onStop() {
		super.onStop();
		playerManager.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The stored index changes even when it is out of range. For example, with two entities an
		// index of 2 is kept but the pager stays where it is.
		if(intent.hasExtra("main_tabhost_index")){
			currentTabIndex = intent.getIntExtra("main_tabhost_index", 0);
			if(viewPager != null &&isTabIndexValid()){
				viewPager.setCurrentItem(currentTabIndex);
			}
		}
		if (intent.hasExtra("upload_short_video")) {
			boolean isUploadNewVideo = intent.getBooleanExtra("upload_short_video", false);
			if(isUploadNewVideo){
				LogUtil.print("IUploadView","onNewIntent. upload new short video");
				EventBus.getDefault().post(new UploadNewVideoEvent());
			}
		}
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent, then its extras are dispatched
		// like a deep link.
		setIntent(intent);
		handleIntent(intent);
	}

	private boolean isTabIndexValid(){
		// Valid range is 0 to size-1; an empty classify list makes every index invalid.
		return currentTabIndex > -1 && currentTabIndex < classifyEntities.size();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the singletons started in initServices and the session state. splashHandled and
		// sessionLoaded are reset so a new instance starts fresh.
		PreloadManager.getInstance().release();
		UserSyncManager.getInstance().unregister(this);
		VideoUploader.getInstance().release();
		DraftManager.getInstance().reset();
		HomePageState.isShowing = false;
		playerManager.onDestroy();
		sessionLoaded = false;
		splashHandled=false;
		UserDataControllerImpl.getInstance().release();
		DynamicResManager.getInstance().release();
		CacheHelper.clear();
		if(systemViewStateManager != null) {
			systemViewStateManager.release();
		}
		// Image cache clearing is wrapped so any exception is only printed and the remaining
		// cleanup still runs.
		try {
			com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
			AppContextProvider.getMemoryCache().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activityAlive=false;
		if(mLoginHelp!=null) {
			mLoginHelp.release();
		}
		FileManager.getInstance(getApplicationContext()).release();;
	}

	/**
	 * Needs the native library loaded, a logged-in user and no running upload. sessionLoaded is
	 * set before the session call, and the result of setRecordSession is returned; otherwise
	 * false.
	 */
	private boolean startRecordSession(DialogUtil.OnDialogListener reLoginLisener) {
		LogUtil.print("IUploadView","initRecordSession ->\n" +
				"hasLoadSession->"+sessionLoaded+"\n" +
				"hasLoadLibrary->"+libraryLoaded+"\n" +
				"GlobalUser.isLogin()->"+LoginManager.isLogin()+"\n" +
				"VideoUploader.getInstance().isUploading()->"+VideoUploader.getInstance().isUploading());
		if (libraryLoaded && LoginManager.isLogin() && !VideoUploader.getInstance().isUploading()) {
			RecordSession recordSession = ShortVideoSession.getInstance().getRecordSession();
			sessionLoaded = true;
			return ShortVideoSession.getInstance().setRecordSession(this, recordSession, reLoginLisener);// 设置VideoSession信息
		}
		return false;
	}

	private void initViewPager() {
		pagerAdapter = new ClassifyPagerAdapter(this, getSupportFragmentManager());
		viewPager = (CustomViewPager) findView(R.id.ae5);
		// The offscreen limit equals the page count, so every page fragment stays alive once
		// created.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentTabIndex, false);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Statistics are sent only when the player manager has a cache service. Selecting
				// page 0 or 1 logs a different event with the current video id and extras.
				VideoCacheService cacheService=playerManager.getService(VideoCacheService.class);
				String message="";
				if(cacheService!=null) {
					message=cacheService.getCurrentVideoId();
				}
				if(cacheService==null) {
					return;
				}
				if(arg0==0) {
					StatisticsUtil.onEvent("dk_video_play_scroll_right_to_player", message, "", PlayerStatHelper.buildExtra(cacheService.getCurrentVideo()));
				}else if(arg0==1) {
					StatisticsUtil.onEvent("dk_video_play_scroll_left_to_userinfo", message, "", PlayerStatHelper.buildExtra(cacheService.getCurrentVideo()));
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Registers user sync first; onDestroy later unregisters it. The other calls initialise the
	 * shared helpers and start the config request and init controller for this activity.
	 */
	private void initServices() {
		UserSyncManager.getInstance().register(this);
		PushHelper.init(this);
		EntranceController.getInstance().init(this);
		UserDataControllerImpl.getInstance().init(this,null);
		AppConfigHelper.init();
		AppStartHelper.init();
		StartupManager.getInstance().attach(this);
		DynamicResManager.getInstance().init(AppContextProvider.getContext());
		UploadManager.getInstance().init(AppContextProvider.getContext(), new UploadHandler());
		new ConfigProtocol(getActivity()).request();
		new InitControllerImpl(getActivity()).start();
	}

	@Override
	public void exit() {
	}
	
	@Override
	public TopicFacade getPlayerManager() {
		return playerManager;
	}

	@Override
	public void onEvent(int event, Bundle e) {
		if (!handleEvent(event, e)) {
			playerManager.postEvent(event, e);
		}
	}

	private boolean handleEvent(int event, Bundle e) {
		switch (event) {
			case 101:
				// Routed through the same back-key logic as a hardware back press.
				onBackKey(KeyEvent.KEYCODE_BACK, null);
				return true;
			case 501:
				// A missing key defaults to true, which turns paging on.
				boolean pageEnable = e.getBoolean("extra_key_boolean", true);
				if (viewPager != null) {
					viewPager.setPagingEnabled(pageEnable);
				}
				return true;
			case 504:
				int pageIndex = e.getInt("extra_key_int", 0);
				viewPager.setCurrentItem(pageIndex);
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean onBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the first-exit preference is still true, back presses are handed to the player
			// manager as event 111 and never close the screen.
			boolean isFirstExistApplication = PrefsHelper.getBoolean("is_first_exit_short_video", true);
			if(isFirstExistApplication){
				playerManager.postEvent(111, null);
				return true;
			}else{
				// Double-press to exit. A press at t shows the toast and records t; a second press
				// at t+2000 calls onBackPressed, while one at t+4000 shows the toast again and
				// resets the time.
				if(System.currentTimeMillis() - lastBackPressTime > 3000){
					if(exitToast != null){
						exitToast.cancel();
					}
					exitToast = ToastUtils.show(this, R.string.ie, 3000);
					lastBackPressTime = System.currentTimeMillis();
				}else{
					onBackPressed();
				}
				return true;
			}
		}
		// Only the back key is consumed; other key codes return false.
		return false;
	}

	@Override
	public boolean canSwipe() {
		// Swiping is always allowed away from page 1. On page 1 it needs a logged-in user, ready
		// user data and no running upload.
		return viewPager.getCurrentItem()!=1 || (LoginManager.isLogin()&&UserDataControllerImpl.getInstance().isReady()&&!VideoUploader.getInstance().isUploading());
	}
	
	@Override
	public boolean canSwipeBack() {
		return true;
	}

	/**
	 * Builds pages lazily from classifyEntities, so its count and contents follow that list.
	 */
	private class ClassifyPagerAdapter extends LazyFragmentPagerAdapter {
		public ClassifyPagerAdapter(Context cxt, FragmentManager fm) {
			super(cxt, fm);
		}
		@Override
		public Fragment getItem(int position) {
			FragClassifyEntity entity = classifyEntities.get(position);
			// Writes the position into the entity's own bundle before the fragment is instantiated
			// with it, so the fragment can read its index.
			entity.getBundle().putInt("fragment_index", position);
			return Fragment.instantiate(getActivity(), entity.getFragClass().getName(), entity.getBundle());
		}
		@Override
		public int getCount() {
			return classifyEntities.size();
		}
	}

	@Override
	public void onLoginSuccess() {
		super.onLoginSuccess();
		UserDataControllerImpl.getInstance().refresh((Context) getActivity());
		// isPaused comes from the base class. The user sync runs now if the activity is visible,
		// otherwise in the next onResume.
		if (!isPaused) {
			UserSyncManager.getInstance().onLogin(this);
		} else {
			needsLoginCheck = true;
		}
		DraftManager.getInstance().reset();
	}

	@Override
	public void onLogout() {
		super.onLogout();
		UserDataControllerImpl.getInstance().clear();
		UserSyncManager.getInstance().onLogout(this);
		DraftManager.getInstance().reset();
	}

	/**
	 * Guards StartupChecker.check so it runs once per instance, either in onCreate or on
	 * SplashFinishEvent, whichever comes first.
	 */
	private boolean splashHandled = false;
	private SvSplashImageEntity splashInfo;
	private boolean needsLoginCheck;
	/**
	 * Request code shared by the login flow from requestLogin and the matching branch in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_FOR_RECORD = 4321;
	public void onEventMainThread(AccountStateHelper.InvalidEvent e) {
		AccountStateHelper.handleInvalid(this, true);
	}
	public void onEventMainThread(AccountStateHelper.ChangedEvent e) {
		AccountRefresher.refresh();
	}
    /**
     * Runs the deferred startup check after the splash closes, unless onCreate already ran it.
     */
    public void onEventMainThread(SplashFinishEvent e) {
        if(!splashHandled) {
            StartupChecker.check(getActivity(),false,false);
            splashHandled=true;
        }
    }
    public void onEventMainThread(AccountEvents.UpdateEvent evt) {
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After login for recording, the stored target is opened again with a null param, then
		// loginJson is cleared. Nothing happens if the user is still logged out.
		if (requestCode == REQUEST_CODE_FOR_RECORD) {
			if (LoginManager.isLogin()) {
				if(mLoginHelp==null) {
					mLoginHelp = new LoginHelper(getActivity());
				}
				mLoginHelp.openWithLogin(loginJson, null, REQUEST_CODE_FOR_RECORD);
				loginJson = "";
			}
		} else if (requestCode == 100) {
			if (LoginManager.isLogin()) {
				// pendingAction is mapped to a category type; any other action leaves -1, and no
				// page opens. These two request codes are not passed to the superclass.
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
					PageLauncher.openMessageCategory(this, type);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
