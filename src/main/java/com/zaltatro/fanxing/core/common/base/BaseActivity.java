/*
 * Common activity base for the app. On create it initialises stats; on resume and pause it reports
 * to analytics and the active-state helper; on destroy it detaches from AppManager, EventBus, tips
 * and toasts. EventBus main-thread handlers turn login, kick and logout messages into overridable
 * hooks, pass non-zero user-state error codes to onErrorCode, open the hotfix dialog activity, and
 * show a reusable change-password dialog on the top activity. Subclasses override the empty hooks
 * rather than the event handlers.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.config.StatsBootstrap;
import com.zaltatro.fanxing.core.common.utils.ActivityTip;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.analytics.AnalyticsManager;
import com.zaltatro.fanxing.core.hotfix.FixDialogActivity;
import com.zaltatro.fanxing.core.hotfix.event.HotfixEvent;
import com.zaltatro.fanxing.core.modul.user.account.ActiveStateHelper;
import com.zaltatro.fanxing.core.modul.user.model.StringValue;
import com.zaltatro.fanxing.core.modul.user.model.UserStateEvent;
import com.zaltatro.shortvideo.common.base.AbsFragmentActivity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.FragmentComponentManager;
import com.zaltatro.shortvideo.common.base.IntentListener;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import de.greenrobot.event.EventBus;

public class BaseActivity extends AbsSlideFragmentActivity {
    protected Toast toast;
    /**
     * Wall-clock time of a pause that found the app out of the foreground; 0 until then, and 0
     * again after onDestroy.
     */
    protected long pauseTime = 0;

    @Override
    public AbsFragmentActivity getSelf() {
        return getActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every activity creation, and StatsBootstrap receives the application context
        // rather than the activity.
        StatsBootstrap.init(this.getApplicationContext());
        applyStatusBar();
    }

    /**
     * 设置状态栏，子类可重写该方法进行修改
     */
    protected void applyStatusBar() {
        StatusBarUtils.setLightStatusBar(getWindow(), true);

    }

    @Override
    protected void onResume() {
        // Analytics start and the foreground state are recorded before the framework's onResume;
        // onPause mirrors this with AnalyticsManager.onStop.
        AnalyticsManager.onStart(this);
        ActiveStateHelper.onForeground();
        super.onResume();
    }

    @Override
    protected void onPause() {
        AnalyticsManager.onStop(this);
        // pauseTime is stamped only when DeviceUtils reports the app is not in the foreground;
        // otherwise the earlier value is kept.
        if (!DeviceUtils.isAppInForeground(this)) {
            pauseTime = System.currentTimeMillis();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // AppManager sees every touch first, and the return value comes only from the normal
        // dispatch.
        AppManager.dispatchTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        // Passes the result to every non-null fragment the support FragmentManager lists; with no
        // fragments this does nothing.
        if (fm.getFragments() != null && !fm.getFragments().isEmpty()) {
            for (Fragment fra : fm.getFragments()) {
                if (fra != null) {
                    fra.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops this activity's links to AppManager, EventBus, ActivityTip and ToastUtils, and
        // dismisses and clears the password dialog so it does not outlive the window.
        super.onDestroy();
        pauseTime = 0;
        AppManager.unregisterActivity(this);
        EventBus.getDefault().unregister(this);
        ActivityTip.cancelAll(this);
        ToastUtils.clearContext(this);
        if (changePasswordDialog != null) {
            changePasswordDialog.dismiss();
            changePasswordDialog = null;
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void finish() {
        // Cancels the activity's own toast before finishing; the field is nulled even when no
        // toast was shown.
        if (toast != null) {
            toast.cancel();
        }
        toast = null;
        super.finish();
    }

    @Override
    protected FragmentComponentManager createDelegate() {
        return new LifecycleDispatcher();
    }

    public void showToast(String txt) {
        // Any exception from ActivityTip is caught and dropped, so showing a tip never throws to
        // the caller; showLongToast behaves the same way.
        try {
            ActivityTip.show(this, txt);
        } catch (Exception e) {
        }
    }

    public void showToastRes(int strRes) {
        showToast(getString(strRes));
    }

    public void showLongToast(String txt) {
        try {
            ActivityTip.showLong(this, txt);
        } catch (Exception e) {
        }
    }

    @Override
    public ImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

    /**
     * Delivered on the main thread by EventBus's onEventMainThread convention. 257 triggers
     * onLoginEvent, 258 onKickEvent and 260 onLogoutEvent; a null event or any other code is
     * ignored.
     */
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }

        switch (event.what) {
            case 257:
                onLoginEvent();
                break;
            case 258:
                onKickEvent();
                break;
            case 260:
                onLogoutEvent();
                break;
        }

    }

    public void onEventMainThread(UserStateEvent event) {
        // Events that arrive while finishing are dropped, and only non-zero codes reach
        // onErrorCode.
        if (isFinishing()) {
            return;
        }

        if (event.errorCode != 0) {
            onErrorCode(event.errorCode);
        }
    }


    public void onErrorCode(int errorCode) {
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void addIntentListener(IntentListener listener) {
        addListener(listener);
    }

    public void removeIntentListener(IntentListener listener) {
        removeListener(listener);
    }

    public boolean isActivityInvalid() {
        return isFinishing() || isDestroyed();
    }

    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void onEventMainThread(HotfixEvent event) {
        // Only a status above 1 opens FixDialogActivity, and that status is passed into its
        // intent. For example, status 2 starts it, while 0 or 1 does nothing.
        if (event != null && event.status > 1) {
            startActivity(FixDialogActivity.createIntent(this, event.status));
        }
    }

    public void onLoginEvent() {
    }

    public void onLogoutEvent() {
    }

    public void onKickEvent() {
    }

    /**
     * Shows a one-button dialog. Pressing the positive button cancels it, and also finishes the
     * activity, but only when this activity's simple class name is in the list below.
     */
    public void showConfirmDialog(String msg) {
        String activityName = getClass().getSimpleName();
        DialogUtils.showThreeTextDialogFlag(this, null, msg, getString(R.string.bn), false, new DialogUtils.ButtonListener() {

            @Override
            public void onNegative(DialogInterface arg0) {
            }

            @Override
            public void onPositive(DialogInterface arg0) {
                arg0.cancel();

                String activityName = BaseActivity.this.getClass().getSimpleName();
                // Matching is by simple class name, so a subclass with its own name is not
                // finished even if it extends a listed activity.
                String[] names = {"UpdateUserInfoActivity", "HaveSeenActivity", "MessageListActivity", "MyFollowNotifySettingActivity", "PhotoFullScreenActivity", "PhotoCommentListActivity", "PhotoListActivity", "BuyMountActivity", "MallActivity", "AlipayActivity", "MobileCardActivity", "UnionpayActivity", "SongMainActivity"};
                for (String name : names) {
                    if (activityName.equals(name)) {
                        finish();
                        break;
                    }
                }
            }
        });
    }

    public void onEventMainThread(StringValue value) {
        // The dialog is shown only by the activity AppManager reports as top, and only while it is
        // not finishing; other subscribed activities ignore the event.
        if (this == AppManager.getTopActivity() && !this.isFinishing()) {
            showPasswordDialog(value.value);
        }
    }

    private Dialog changePasswordDialog;

    private void showPasswordDialog(String msg) {
        // A null or empty message falls back to the string resource R.string.aap.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.aap);
        }
        // The dialog is created once per activity and then reused. Later events only replace its
        // message text and show it again, and an event that arrives while it is showing changes
        // nothing.
        if (null == changePasswordDialog) {
            changePasswordDialog = DialogUtils.showThreeTextDialog(this, null, msg, "更改密码", new DialogUtils.ButtonListener() {
                @Override
                public void onNegative(DialogInterface dialog) {

                }

                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } else if (!changePasswordDialog.isShowing()) {
            ((TextView) changePasswordDialog.findViewById(android.R.id.message)).setText(msg);
            changePasswordDialog.show();
        }
    }

    @Override
    protected boolean isSlideEnabled() {
        return true;
    }
}
