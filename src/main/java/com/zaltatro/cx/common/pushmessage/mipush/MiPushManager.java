/*
 * Implements the shared push interface on top of MiPushClient. init only reads and validates the
 * app id and key from resources and stores the debug flag. registerPush then hands those values to
 * MiPushClient, so init must run first, or registration gets null credentials. Tag and alias calls
 * go straight to MiPushClient without a callback, with debug logging when it is enabled.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.push.library.R;
import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Set;

public class MiPushManager implements IKugouCxPush {
    public static final String TAG = "MiPushManager";

    private String appId;
    private String appKey;

    private boolean debug = false;


    @Override
    public void init(IKugouCxPush pushManager, Application application, boolean isDebug) {
        debug = isDebug;
        appId = application.getResources().getString(R.string.mi_push_app_id);
        appKey = application.getResources().getString(R.string.mi_push_app_key);
        // Empty values and the literal text "null" are both rejected with
        // IllegalArgumentException, and the id is checked before the key.
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }
        if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
            throw new IllegalArgumentException("请先配置appKey");
        }
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public void registerPush(Application application) {
        MiPushClient.registerPush(application, appId, appKey);
        // The SDK logger is installed only if debug was on at registration time. Each of its
        // methods also checks the flag before writing to Logcat.
        if (isDebug()) {
            Logger.setLogger(application, new LoggerInterface() {

                @Override
                public void setTag(String tag) {
                    if (isDebug()) {
                        Log.d(TAG, "setTag : " + tag);
                    }
                }

                @Override
                public void log(String content, Throwable t) {
                    if (isDebug()) {
                        Log.e(TAG, "setTag err : " + content, t);
                    }

                }

                @Override
                public void log(String content) {
                    if (isDebug()) {
                        Log.d(TAG, "log : " + content);
                    }

                }
            });
        }
    }

    @Override
    public void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void subscribeTags(Context context, Set<String> tags) {
        // A null or empty set is ignored, and empty tags inside the set are skipped, so each
        // remaining tag becomes one subscribeTag call.
        if (tags == null || tags.size() <= 0) {
            return;
        }
        for (String tag : tags) {
            if (!TextUtils.isEmpty(tag)) {
                subscribeTag(context, tag);
            }
        }
    }

    @Override
    public void unSubscribeTags(Context context) {
        // Unsubscribes from every topic MiPushClient currently reports for this context, not from
        // a list kept by this class.
        List<String> topics = MiPushClient.getAllTopic(context);
        if (topics == null || topics.size() <= 0) {
            return;
        }
        for (String tag : topics) {
            if (!TextUtils.isEmpty(tag)) {
                unSubscribeTag(context, tag);
            }
        }
    }

    @Override
    public void subscribeTag(Context context, String tag) {
        MiPushClient.subscribe(context, tag, null);
        if (isDebug()) {
            Log.d(TAG, "设置tag " + tag);
        }
    }

    @Override
    public void unSubscribeTag(Context context, String tag) {
        MiPushClient.unsubscribe(context, tag, null);
        if (isDebug()) {
            Log.d(TAG, "解除tag " + tag);
        }
    }

    @Override
    public void setAlias(Context context, String alias) {
        // A null or empty alias is ignored here, so unsetAlias, which sends an empty alias, is the
        // only path that passes one to MiPushClient.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        MiPushClient.setAlias(context, alias, null);
        if (isDebug()) {
            Log.d(TAG, "设置alias " + alias);
        }
    }

    @Override
    public void unsetAlias(Context context) {
        MiPushClient.setAlias(context, "", null);
        if (isDebug()) {
            Log.d(TAG, "解除alias");
        }
    }
}
