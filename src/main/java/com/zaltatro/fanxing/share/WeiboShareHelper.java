/*
 * Shares a message to Weibo through the Weibo SDK and reports the outcome as a toast and a
 * ShareEvent on EventBus. The constructor installs the SDK with fixed auth info; share checks that
 * Weibo is installed, creates and registers the share handler once, and, when the activity is a
 * BaseActivity, registers an IntentListener so the result intent coming back can be passed to the
 * handler. Each outcome then removes that listener on the main thread through a handler made
 * lazily from the activity's main looper.
 */
package com.zaltatro.fanxing.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.IntentListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import de.greenrobot.event.EventBus;

public class WeiboShareHelper
{

    private WbShareHandler shareHandler;
    private AuthInfo authInfo;
    private Activity activity;
    private Handler handler;

    /**
     * The listener waiting for the current share's result; it is replaced on every share call.
     */
    IntentListener pendingCallback;

    public WeiboShareHelper(Activity activity)
    {
        this.activity = activity;
        if (authInfo == null)
            authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                    "http://www.abcdefg123456.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");

        // Must initialize sdk
        WbSdk.install(this.activity, authInfo);
    }

    private BaseActivity getBaseActivity()
    {
        if (this.activity != null && this.activity instanceof BaseActivity)
            return (BaseActivity) this.activity;

        return null;
    }

    /**
     * The handler is created on first use and reused; without a BaseActivity there is none.
     */
    private Handler getHandler(BaseActivity activity)
    {
        if (activity != null)
        {
            if (this.handler == null)
                this.handler = new Handler(activity.getMainLooper());

            return this.handler;
        }

        return null;
    }

    /**
     * Removal is posted to the main looper instead of done at once, so the listener is taken off
     * after the callback now running has finished.
     */
    private void notifyResult(final IntentListener listener)
    {
        if (getBaseActivity() != null)
        {
            Handler handler = this.getHandler(this.getBaseActivity());

            if (handler != null && listener != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        getBaseActivity().removeIntentListener(listener);
                    }
                });
            }
        }
    }

    public void share(WeiboMultiMessage message)
    {
        // With Weibo missing, the user gets a toast and a ShareEvent with code 3 and nothing is
        // shared.
        if (!WbSdk.isWbInstall(activity))
        {
            ToastUtils.showToast(activity, activity.getString(R.string.pu));
            EventBus.getDefault().post(new ShareEvent(3, null));
            return;
        }

        // Created and registered once per helper, then reused for later shares and for reading
        // results.
        if (shareHandler == null)
        {
            shareHandler = new WbShareHandler(activity);
            shareHandler.registerApp();
        }

        // Only a BaseActivity can route the result intent here; with any other activity the
        // message is still sent but no outcome is reported.
        if (getBaseActivity() != null)
        {
            pendingCallback = new IntentListener()
            {
                @Override
                public void handleIntent(Intent intent)
                {
                    shareHandler.doResultIntent(intent, new WbShareCallback()
                    {
                        @Override
                        public void onWbShareSuccess()
                        {
                            ToastUtils.showToastRes(activity, R.string.pr);
                            // Success, cancel and failure post codes 0, 2 and 1, and each removes
                            // this listener, so one share's result is handled once.
                            EventBus.getDefault().post(new ShareEvent(0, 5, null));
                            notifyResult(pendingCallback);
                        }

                        @Override
                        public void onWbShareCancel()
                        {
                            ToastUtils.showToastRes(activity, R.string.po);
                            EventBus.getDefault().post(new ShareEvent(2));
                            notifyResult(pendingCallback);
                        }

                        @Override
                        public void onWbShareFail()
                        {
                            ToastUtils.showToastRes(activity, R.string.pq);
                            EventBus.getDefault().post(new ShareEvent(1));
                            notifyResult(pendingCallback);
                        }
                    });
                }
            };

            getBaseActivity().addIntentListener(pendingCallback);
        }

        // The false argument is passed straight to the SDK's shareMessage.
        shareHandler.shareMessage(message, false);
    }
}
