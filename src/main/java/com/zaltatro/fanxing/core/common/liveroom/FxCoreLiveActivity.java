/*
 * An entry activity that turns an incoming launch into a call to ActionBundles.launchApp and then
 * finishes itself. An intent with a nested action Bundle under KEY_EXTRA_DATAS is forwarded
 * unchanged. Otherwise routeDataUri parses the intent's data URI, mapping its action query
 * parameter to one of the ActionBundles builders. The URI is kept in a field so an EventBus
 * message can run the routing again, and the activity stays registered on the default EventBus
 * from onCreate to onDestroy.
 */
package com.zaltatro.fanxing.core.common.liveroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.modul.user.model.AppExitEvent;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.event.EventMessage;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Sets no content view; both branches of onCreate end in finish().
 */
public class FxCoreLiveActivity extends Activity {
    /**
     * 用来存储 routeDataUri() 用到的 Uri 对象。
     */
    private Uri dataUri;

    /**
     * 创建携带 action bundles 启动当前组件的 Intent 对象。
     *
     * @param context       启动用的上下文对象，非 Activity 时添加 NEW_TASK 标记
     * @param homePage      是否直接显示主页
     * @param extras        action bundles
     */
    public static Intent createIntentWithExtras(Context context, boolean homePage, Bundle extras) {
        // Targets this activity explicitly. The extras go under KEY_EXTRA_DATAS even when null;
        // onCreate's hasExtra check still takes the forwarding branch then, so launchApp gets a
        // null Bundle and just brings the app up.
        Intent intent = new Intent(context, FxCoreLiveActivity.class);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // at runtime, hence the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(ActionBundles.KEY_EXTRA_DATAS, extras);
        intent.putExtra(ActionBundles.KEY_EXTRA_HOME_PAGE, homePage);
        return intent;
    }

    /**
     * 创建以 uri 打开本应用的 VIEW Intent 对象。
     *
     * @param context       用于确定包名的上下文对象，非 Activity 时添加 NEW_TASK 标记
     * @param homePage      是否直接显示主页
     * @param urlString     要打开的 uri 字符串
     */
    public static Intent createViewIntent(Context context, boolean homePage, String urlString) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse(urlString));
        // Setting the package limits resolution of this VIEW intent to components of this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(ActionBundles.KEY_EXTRA_HOME_PAGE, homePage);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any routing so that events can reach onEventMainThread while the
        // activity is alive; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        String messageId = intent.getStringExtra("KEY_FROM_NOTIFICATION_ID");
        String eventId = intent.getStringExtra("KEY_FROM_NOTIFICATION_EVENT_ID");
        String p2 = intent.getStringExtra("KEY_FROM_NOTIFICATION_P2");
        // Missing extras give null strings and false, so a launch that did not come from a
        // notification skips the click report below.
        boolean isPassThrough = intent.getBooleanExtra("KEY_FROM_NOTIFICATION_PASSTHROUGH", false);
        //启动即上报，利于统计。
        if (!TextUtils.isEmpty(messageId)) {
            reportPushClick(this, messageId, isPassThrough, eventId, p2);
        }
        // The recording session is released on every entry, before either branch starts the app.
        RecordSessionManager.getInstance().release();
        if (intent.hasExtra(ActionBundles.KEY_EXTRA_DATAS)) {
            Bundle data = intent.getBundleExtra(ActionBundles.KEY_EXTRA_DATAS);
            // Only the forwarding branch reports push details; launches by URI do not.
            handlePushMessage(intent, messageId);
            ActionBundles.launchApp(this, data);
            finish();
        } else {
            // Stored in the field so that onEventMainThread can route the same URI again.
            dataUri = intent.getData();
            routeDataUri();
        }
    }

    private void routeDataUri() {
        Bundle data = null;
        try {
            if (null != dataUri) {
                String scheme = dataUri.getScheme();
                String host = dataUri.getHost();

                // Only this exact scheme and host are routed. Any other URI, or none at all,
                // leaves data null, and the app is launched with no action.
                if ("kgcoolchild".equals(scheme) && "com.zaltatro.coolchild".equals(host)) {
                    String action = dataUri.getQueryParameter("action");
                    if ("openShortVideoPlay".equals(action)) {
                        data = ActionBundles.buildSvPlayerBundle(getSafeQueryParameter(dataUri, "videoId"),
                                getSafeQueryParameter(dataUri, "gif"), getSafeQueryParameter(dataUri, "link"));
                    } else if ("openShortVideoTopic".equals(action)) {
                        data = ActionBundles.buildSvTopicBundle(getSafeQueryParameter(dataUri, "topicId"));
                    } else if ("openShortVideoMusic".equals(action) || "openShortVideoUserMusic".equals(action)) {
                        data = ActionBundles.buildSvAudioTypeBundle(getSafeQueryParameter(dataUri, "audioId"),
                                getSafeQueryParameter(dataUri, "hash"), getSafeQueryParameter(dataUri, "user_audio_id"));
                    } else if ("openShortVideoRecord".equals(action)) {
                        // The login string comes from the intent's params extra rather than from
                        // the URI, and fromH5 is always true on this path.
                        data = ActionBundles.buildSvRecordBundle(
                                getSafeQueryParameter(dataUri, "type"),
                                getSafeQueryParameter(dataUri, "audioId"),
                                getSafeQueryParameter(dataUri, "fileHash"),
                                getSafeQueryParameter(dataUri, "userAudioId"),
                                getSafeQueryParameter(dataUri, "topicId"),
                                getSafeQueryParameter(dataUri, "title"),
                                getSafeQueryParameter(dataUri, "costarVideoId"),
                                getSafeQueryParameter(dataUri, "isCostarVideo"),
                                getIntent().getStringExtra("params"), true);
                    } else if ("openShortVideoRecordPage".equals(action)) {
                        // These raw values are null when the parameter is missing;
                        // buildSvRecordPageBundle turns them into empty strings.
                        String songName = dataUri.getQueryParameter("songName");
                        String songHash = dataUri.getQueryParameter("songHash");
                        String songId = dataUri.getQueryParameter("songId");
                        String userAudioId = getSafeQueryParameter(dataUri, "userAudioId");
                        String topicId = dataUri.getQueryParameter("topicId");
                        String topicName = dataUri.getQueryParameter("topicName");
                        data = ActionBundles.buildSvRecordPageBundle(songName, songHash, songId,
                                userAudioId, topicName, topicId, getIntent().getStringExtra("params"));
                    } else if ("openUserSpace".equals(action)) {
                        data = ActionBundles.buildUserInfoBundle(getSafeQueryParameter(dataUri, "pid"));
                    } else if ("openShortVideoFocusList".equals(action)) {
                        data = ActionBundles.buildFocusBundle();
                    } else if ("openShortVideoTopicTab".equals(action)) {
                        data = ActionBundles.buildTopicListBundle();
                    } else if ("openShortVideoLogin".equals(action)) {
                        data = ActionBundles.buildLoginBundle();
                    } else if ("openShortVideoHomeTab".equals(action)) {
                        data = ActionBundles.buildHomeRecommendBundle();
                    } else if ("openShortVideoCategoryTab".equals(action)) {
                        data = ActionBundles.buildCategoryBundle();
                    } else if ("openShortVideoMessageTab".equals(action)) {
                        data = ActionBundles.buildUserMessageBundle(getSafeQueryParameter(dataUri, "pid"));
                    }  else if ("openShortVideoMessagePraise".equals(action)) {
                        data = ActionBundles.buildMessagePraiseBundle(getSafeQueryParameter(dataUri, "pid"));
                    }  else if ("openShortVideoMessageFans".equals(action)) {
                        data = ActionBundles.buildMessageFansBundle(getSafeQueryParameter(dataUri, "pid"));
                    }  else if ("openShortVideoMessageComment".equals(action)) {
                        data = ActionBundles.buildMessageCommentBundle(getSafeQueryParameter(dataUri, "pid"));
                    }  else if ("openShortVideoMessageMine".equals(action)) {
                        data = ActionBundles.buildMessageMineBundle(getSafeQueryParameter(dataUri, "pid"));
                    }else if ("openShortVideoWebView".equals(action)) {
                        data = ActionBundles.buildH5Bundle(getSafeQueryParameter(dataUri, "url"));
                    } else if ("openShortVideoMineTab".equals(action)) {
                        data = ActionBundles.buildMineBundle();
                    } else if ("openTaskTab".equals(action)) {
                        data = ActionBundles.buildTaskBundle();
                    } else {
                        // Any other action, including a missing one, falls back to the message tab
                        // for the given pid.
                        data = ActionBundles.buildUserMessageBundle(getSafeQueryParameter(dataUri, "pid"));
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged and not rethrown, so the launch below still runs, with data null
            // if no builder returned.
            FxLogger.error(e.toString(), e);
        }
        if (data != null) {
            // Only bundles produced by routing a URI get the transparent-splash flag.
            data.putBoolean(ActionBundles.KEY_EXTRA_SHOW_TRANSPARENT_SPLASH, true);
        }
        ActionBundles.launchApp(getApplicationContext(), data);
        // Finishes right after the hand-off, whether or not a route matched.
        finish();
    }

    private String getSafeQueryParameter(Uri uri, String paramName) {
        String value = "";
        try {
            // A missing parameter gives null, which URLDecoder rejects with an exception. That
            // error and any decoding error leave the result as "", so callers never receive null.
            value = URLDecoder.decode(uri.getQueryParameter(paramName), "utf-8");
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Message 257 runs the routing again with the stored URI. After routeDataUri has called
        // finish(), isFinishing is true, so a later message does nothing.
        if (msg.what == 257 && !isFinishing()) {
            routeDataUri();
        }
    }

    public void onEventMainThread(AppExitEvent msg) {
        if (msg == null) {
            return;
        }
        // Finishes, clears the image cache, then System.exit(0) ends the whole process.
        finish();
        AppManager.clearImageCache();
        System.exit(0);
    }

    private void reportPushClick(Context cxt, String messageId, boolean isPassThrough, String eventId, String p2) {
        // Logs the push-click event with eventId and p2.
        EventLogger.logEvent("dk_push_msg_click", eventId, p2);
    }

    private void handlePushMessage(Intent intent, String messageId) {
        // Goes on only when the launch carries a notification message id and also a push message
        // id extra.
        if (TextUtils.isEmpty(messageId) || !intent.hasExtra("KEY_PUSH_MSG_ID")) {
            return;
        }
        reportPushMessage(intent);
    }

    private void reportPushMessage(Intent intent) {
        String msgId = intent.getStringExtra("KEY_PUSH_MSG_ID");
        String msgType = intent.getStringExtra("KEY_PUSH_MSG_TYPE");
        String smstype = intent.getStringExtra("KEY_PUSH_MSG_PUSH_TYPE");
        String otherType = intent.getStringExtra("KEY_PUSH_MSG_REPORT_TYPE");
        if ("110".equals(msgType) || "111".equals(msgType) || "112".equals(msgType)) {
            HashMap<String, String> free = new HashMap<>();
            free.put("p1", msgId);
            // For message type "112", p2 takes the report-type extra; for "110" and "111", it
            // repeats the message type.
            free.put("p2", ("112".equals(msgType)) ? otherType : msgType);
            TextUtils.equals(smstype, "2");
        }
    }
}
