/*
 * Receives MiPush callbacks and turns each pass-through, arrived or clicked message into app
 * behaviour: an Intent into the live activity aimed at a screen chosen by the "type" extra, an
 * app-drawn notification, a message-center record and analytics events. Each callback first runs
 * dispatchMessage with a message kind (1 pass-through, 2 arrived, 3 clicked), which builds the
 * Intent and hands it to deliverMessage. It then runs a per-kind handler for tracking and
 * reporting. dispatchMessage stores the message extras in a field that trackPushEvent reads later,
 * so it must run before the handlers. Notifications are either plain text or a custom RemoteViews
 * layout with an optional image loaded asynchronously; SDK command results are kept in fields, and
 * a successful registration starts tracking.
 */
package com.zaltatro.fanxing.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.liveroom.ActionBundles;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.db.LocalStorage;
import com.zaltatro.fanxing.core.common.ui.CloudImageHelper;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.NotificationPermissionUtils;
import com.zaltatro.fanxing.core.common.utils.PushDisplayUtils;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.core.tracking.TrackingManager;
import com.zaltatro.fanxing.push.a.NotificationChannelHelper;
import com.zaltatro.fanxing.push.entity.PushMsg;
import com.zaltatro.fx.ums.push.PushReporter;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadCallback;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.NumberParser;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.cache.MsgCenterCache;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MessageReceiver extends PushMessageReceiver {
    /**
     * Extras of the message last passed to dispatchMessage; overwritten on every callback and read
     * afterwards by trackPushEvent, which is why each callback dispatches before calling its
     * handler.
     */
    private Map<String, String> extra;
    /**
     * Last command name, registration id, result code and reason written by onCommandResult;
     * resultCode stays -1 until the first result arrives, and 0 marks success.
     */
    private String command;
    /**
     * Set only when a register command succeeds, taken from that command's first argument.
     */
    private String regId;
    private long resultCode = -1L;
    private String reason;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        // Kind 1 marks pass-through: for this kind deliverMessage only logs arrival events, and
        // dispatchMessage may record to the message center, but no notification is posted and no
        // screen is opened.
        dispatchMessage(context, message, 1);
        handlePassThrough(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        // Kind 3 makes deliverMessage start the built Intent directly, without logging arrive or
        // show events.
        dispatchMessage(context, message, 3);
        handleClick(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        // Kind 2 posts the app's own notification and, unless system notifications are kept,
        // clears the one the SDK showed.
        dispatchMessage(context, message, 2);
        handleArrived(context, message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceiveMessage(context, miPushMessage);
    }

    /**
     * Splits the first two command arguments out of the list, taking null for any that are
     * missing; only a successful register command acts further, while every other command or a
     * non-zero result just leaves the stored fields updated.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        resultCode = message.getResultCode();
        reason = message.getReason();
        if (resultCode == 0L) {
            if ("register".equals(command)) {
                regId = cmdArg1;

                // Tracking is initialised on each successful registration and started for the
                // current user only when a session is logged in.
                TrackingManager.init(context);
                if (LoginSession.isLoggedIn()) {
                    TrackingManager.start(context, LoginSession.getUserId());
                }
                return;
            } else if ("set-alias".equals(command)) {
                return;
            } else if ("unset-alias".equals(command)) {
                return;
            } else if ("subscribe-topic".equals(command)) {
                return;
            } else if ("unsubscibe-topic".equals(command)) {
                return;
            } else if ("accept-time".equals(command)) {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Chooses the target screen from the "type" extra, builds a live-activity Intent carrying a
     * bundle for that screen plus notification and push extras, and passes it to deliverMessage
     * with a notify id derived from the message id. Several branches also record the message in
     * the message center, under category 5 unless noted. Types with no branch build no Intent and
     * deliver nothing; types 119, 120 and 122 only record.
     */
    private void dispatchMessage(Context context, MiPushMessage miPushMessage, int messageType) {
        extra = miPushMessage.getExtra();
        String msgId = miPushMessage.getMessageId();
        String title = miPushMessage.getTitle();
        String content = miPushMessage.getDescription();
        int passThrough = miPushMessage.getPassThrough();
        Intent intent = null;
        String mPushType = extra.get("type");
        // eventLog stays empty when the "event" key is absent; it becomes the event id carried in
        // the Intent and passed to the log calls.
        String eventLog = "";
        if (extra.containsKey("event")) {
            eventLog = extra.get("event");
        }
        if ("110".equals(mPushType)) {
            String bitmapUrl = extra.get("img");
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            // Missing ids default to "0" and missing push types to "1" here; branches 111 and 103
            // do the same, 112 defaults the push type to "", and the remaining branches pass the
            // raw values, which may be null.
            pushMsgId = TextUtils.isEmpty(pushMsgId) ? "0" : pushMsgId;
            pushPushType = TextUtils.isEmpty(pushPushType) ? "1" : pushPushType;

            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildSvHomeBundle());
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);
            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog);
        } else if ("111".equals(mPushType)) {
            String bitmapUrl = extra.get("img");
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String pushTime = extra.get("create_time");
            String extraTitle = extra.get("title");
            String topicId = extra.get("topicId");
            pushMsgId = TextUtils.isEmpty(pushMsgId) ? "0" : pushMsgId;
            pushPushType = TextUtils.isEmpty(pushPushType) ? "1" : pushPushType;

            // The topic id is both the screen parameter and the p2 value carried into the Intent
            // and the arrive and show log events.
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildSvTopicByIdBundle(topicId));
            putNotificationExtras(intent, passThrough, msgId, eventLog, topicId);
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);
            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog, topicId);
            // Only pass-through messages are recorded, with the extra's title and the message
            // description as content, timed by the parsed "create_time".
            if (messageType == 1) {
                long time = NumberParser.parseLong(pushTime);
                MsgContentEntity entity = new MsgContentEntity(0L, "", content, extraTitle);
                MsgCenterCache.recordMessage(5, entity, time);
            }
        } else if ("112".equals(mPushType)) {
            String bitmapUrl = extra.get("img");
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String pushTime = extra.get("create_time");
            String extraTitle = extra.get("title");
            String videoId = extra.get("videoId");
            String mediaType = extra.get("gif");
            String url = extra.get("link");
            String userName = extra.get("nickname");
            String extraCommentId = extra.get("comment_id");
            String pushType = extra.get("msg_type");
            String pushContent = extra.get("content");
            // needRecord is true only for the exact string "1"; any other value or a missing key
            // counts as false.
            boolean needRecord = TextUtils.equals("1", extra.get("add_msg_center"));
            String atmeType = extra.get("atme_type");
            pushType = TextUtils.isEmpty(pushType) ? "" : pushType;
            pushMsgId = TextUtils.isEmpty(pushMsgId) ? "0" : pushMsgId;
            pushPushType = TextUtils.isEmpty(pushPushType) ? "" : pushPushType;
            // The report type prefers "msg_type" and falls back to "push_type": msg_type "" with
            // push_type "3" gives "3", while msg_type "5" gives "5" whatever push_type holds.
            String reportType = "".equals(pushType) ? pushPushType : pushType;
            // The player bundle receives the video id, the "gif" extra as media type, the link,
            // the report type and the comment id.
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildSvPlayerWithFromBundle(videoId, mediaType, url, reportType, extraCommentId));
            putNotificationExtras(intent, passThrough, msgId, eventLog, videoId);
            // Only this branch adds the report-type extra on top of the common push extras.
            putPushExtrasWithReport(intent, pushMsgId, mPushType, pushPushType, pushType);
            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog, videoId);
            int parsePushType = NumberParser.parseInt(pushType);
            // Unlike the other branches, recording happens for pass-through and arrived messages
            // alike, and only when add_msg_center is "1" or msg_type parses to 5; the category is
            // the parsed msg_type rather than a fixed 5.
            if ((messageType == 1 || messageType == 2) && (needRecord || parsePushType == 5)) {
                long time = NumberParser.parseLong(pushTime);
                MsgContentEntity entity = new MsgContentEntity(0L, userName, pushContent, extraTitle);
                entity.type = NumberParser.parseInt(atmeType);
                // For msg_type 8 the title is replaced by one of two fixed strings picked by
                // atme_type 1 or 2, and any other atme_type keeps the extra's title. Example:
                // msg_type "8", add_msg_center "1", atme_type "2" records under category 8 with
                // the second string.
                if (parsePushType == 8) {
                    entity.title = entity.type == 1 ? "有好友在视频中@了你" : (entity.type == 2 ? "有好友在评论中@了你" : entity.title);
                }
                MsgCenterCache.recordMessage(parsePushType, entity, time);
            }
        } else if ("103".equals(mPushType)) {
            String bitmapUrl = extra.get("img");
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String pushTime = extra.get("create_time");
            String extraTitle = extra.get("title");
            String url = extra.get("activityUrl");

            pushMsgId = TextUtils.isEmpty(pushMsgId) ? "0" : pushMsgId;
            pushPushType = TextUtils.isEmpty(pushPushType) ? "1" : pushPushType;
            // The H5 bundle takes the "activityUrl" extra as its address.
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildH5Bundle(url));
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog);

            if (messageType == 1) {
                long time = NumberParser.parseLong(pushTime);
                // This record keeps only the title, with empty sender and content.
                MsgContentEntity entity = new MsgContentEntity(0L, "", "", extraTitle);
                MsgCenterCache.recordMessage(5, entity, time);
            }
        } else if ("116".equals(mPushType)) {
            String bitmapUrl = extra.get("img");
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String pushTime = extra.get("create_time");
            String audioId = extra.get("audio_id");
            // The audio id is read from "audio_id" first and from "audioId" only when the first is
            // empty.
            if (TextUtils.isEmpty(audioId)) {
                audioId = extra.get("audioId");
            }
            String audio_id = extra.get("user_audio_id");

            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildMusicCollectionBundle(audioId, audio_id));
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog);

            if (messageType == 1) {
                long time = NumberParser.parseLong(pushTime);
                MsgContentEntity entity = new MsgContentEntity(0L, "", content, title);
                MsgCenterCache.recordMessage(5, entity, time);
            }
        } else if ("113".equals(mPushType)) {
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildMessageBundle());
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            // needShowImg false with an empty image URL routes this message to the plain text
            // notification, which is skipped when the description is empty.
            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), "",
                    false, eventLog);
        } else if ("117".equals(mPushType)) {
            String bitmapUrl = extra.get("img");
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String pushTime = extra.get("create_time");
            String extraTitle = extra.get("title");

            // Type 117 opens the live activity with an empty bundle, so no specific screen is
            // requested.
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, new Bundle());
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog);

            if (messageType == 1) {
                long time = NumberParser.parseLong(pushTime);
                MsgContentEntity entity = new MsgContentEntity(0L, "", "", extraTitle);
                MsgCenterCache.recordMessage(5, entity, time);
            }
        } else if ("114".equals(mPushType)) {
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String bitmapUrl = extra.get("img");

            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildTopicListBundle());
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog);

        } else if ("115".equals(mPushType)) {
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String bitmapUrl = extra.get("img");

            String arrayId = extra.get("videoId");
            // The "videoId" extra is reused as the id for the costar list screen.
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildSingleCostarListBundle(arrayId));
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), bitmapUrl,
                    true, eventLog);

        } else if ("121".equals(mPushType)) {
            String pushMsgId = extra.get("msgid");
            String pushPushType = extra.get("push_type");
            String pushTime = extra.get("create_time");
            String extraTitle = extra.get("title");

            // The assistant screen gets the current user id converted to a string.
            intent = FxCoreLiveActivity.createIntentWithExtras(context, true, ActionBundles.buildMessageDkAssistantBundle("" + LoginSession.getUserId()));
            putNotificationExtras(intent, passThrough, msgId, eventLog, "");
            putPushExtras(intent, pushMsgId, mPushType, pushPushType);

            deliverMessage(messageType, msgId, context, title, content, intent, computeNotifyId(msgId), "",
                    false, eventLog);
            if (messageType == 1) {
                long time = NumberParser.parseLong(pushTime);
                MsgContentEntity entity = new MsgContentEntity(0L, "", content, extraTitle);
                MsgCenterCache.recordMessage(5, entity, time);
            }
        } else if ("119".equals(mPushType) || "120".equals(mPushType) || "122".equals(mPushType)) {

            // These three types build no Intent and show nothing; they only add a pass-through
            // record.
            String pushTime = extra.get("create_time");
            String extraTitle = extra.get("title");

            if (messageType == 1) {
                long time = NumberParser.parseLong(pushTime);
                MsgContentEntity entity = new MsgContentEntity(0L, "", content, extraTitle);
                MsgCenterCache.recordMessage(5, entity, time);
            }
        }
        // For arrived messages the notification the SDK showed is removed unless PushDisplayUtils
        // asks to keep it; this runs for every type, including types that built no notification of
        // their own.
        if (messageType == 2) {
            if (PushDisplayUtils.keepSystemNotification()) {
                return;
            }
            MiPushClient.clearNotification(context, miPushMessage.getNotifyId());
        }
    }

    /**
     * Overload that passes an empty p2, used by branches that have no topic or video id.
     */
    private void deliverMessage(int messageType, String msgId,
                                Context context, String title, String content, Intent intent,
                                int notifyId, String bitmapUrl, boolean needShowImg, String event) {
        deliverMessage(messageType, msgId, context, title, content, intent, notifyId, bitmapUrl, needShowImg, event, "");
    }

    /**
     * Acts by message kind: 3 starts the Intent, 2 posts a notification, and 1 and 2 both log
     * arrival plus a show event when notifications are enabled. Example: an arrived message with
     * needShowImg true and an image URL goes to showImageNotification, whose post happens after
     * the image load finishes, while the log events are written immediately.
     */
    private void deliverMessage(int messageType, String msgId,
                                Context context, String title, String content, Intent intent,
                                int notifyId, String bitmapUrl, boolean needShowImg, String event, String p2) {

        if (messageType == 3) {
            context.startActivity(intent);
        }
        if (messageType == 2) {
            // -1 is replaced by a random id in 1000..1999; ids from computeNotifyId lie below
            // 1000, so the two sources cannot collide.
            if (notifyId == -1) {
                notifyId = new Random().nextInt(1000) + 1000;
            }
            // The same keepSystemNotification check gates clearing the SDK notification in
            // dispatchMessage, so the app draws its own notification only when it will also clear
            // the SDK one.
            if (!PushDisplayUtils.keepSystemNotification()) {
                if (needShowImg) {
                    showImageNotification(false, context, title, content, intent, notifyId, bitmapUrl);
                } else {
                    showNotification(context, title, content, intent, notifyId);
                }
            }
        }

        if (messageType != 3) {
            // p2 carries the topic or video id, or an empty string.
            EventLogger.logEvent("dk_push_msg_arrive", event, p2);
            NotificationPermissionUtils utils = NotificationPermissionUtils.create(context);
            if (utils.isNotificationEnabled()) {
                EventLogger.logEvent("dk_push_msg_show", event, p2);
            }
        }
    }

    /**
     * Posts a text notification on the "sv_normal" channel and returns without posting when the
     * content is empty; an empty title falls back to a string resource.
     */
    private void showNotification(Context activity, String title, String content, Intent intent, int notifyId) {

        if (TextUtils.isEmpty(content)) {
            return;
        }
        String mTitle = title;
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = activity.getText(R.string.ax).toString();
        }
        // notifyId is both the PendingIntent request code and the notification id; with
        // FLAG_UPDATE_CURRENT a later message with the same id replaces the notification and
        // updates the extras of the matching pending Intent already issued.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(activity, "sv_normal")
                .setContentTitle(mTitle)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.a4_)
                .setTicker(activity.getString(R.string.ax))
                .setWhen(System.currentTimeMillis()).build();

        // Assignment rather than OR, so the flags are exactly auto-cancel and tapping removes the
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        SharedPreferences globalPerferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (null != globalPerferences) {
            // Vibration is added when the preference is on (default true) and the stored
            // "vibrate_noti" flag is not "1"; sound follows the same rule with "bt_notify_sound"
            // and "sound_noti". Example: preference true with flag "1" gives no vibration.
            boolean needVibrate = globalPerferences.getBoolean("bt_notify_vibrate", true);
            if (needVibrate && !"1".equals(LocalStorage.get(activity, "vibrate_noti"))) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            boolean needSound = globalPerferences.getBoolean("bt_notify_sound", true);
            if (needSound && !"1".equals(LocalStorage.get(activity, "sound_noti"))) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // Any exception from the channel helper or from posting is caught and printed, so a
        // failure drops the notification without breaking the receiver.
        try {
            NotificationManager mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != mNM) {
                NotificationChannelHelper.createChannelForNotification(activity, notification);
                mNM.notify(notifyId, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the custom notification at once when there is no image URL; otherwise loads a resized
     * image and posts from the loader callback, so the notification appears only after loading
     * ends. A loaded bitmap gets 8 dp rounded corners; if rounding runs out of memory the
     * unrounded bitmap is used, and a failed load posts with no image. playId becomes the
     * notification id.
     */
    public static void showImageNotification(boolean playByCp, final Context context, final String title, final String content,
                                             final Intent intent, final int playId, String img) {
        if (TextUtils.isEmpty(img)) {
            showCustomNotification(context, title, content, intent, playId, null);
            return;
        }
        AppManager.getImageLoader().loadImage(CloudImageHelper.resizeVideoImage(img, ""), new ImageLoadCallback() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    try {
                        loadedImage = BitmapUtil.toRoundCorner(loadedImage, DeviceUtils.dpToPx(context, 8.0F));
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                showCustomNotification(context, title, content, intent, playId, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                showCustomNotification(context, title, content, intent, playId, null);
            }
        });
    }

    private static void showCustomNotification(Context activity, String title, String content, Intent intent, int playId,
                                               Bitmap loadedImage) {

        // The shown time is local HH:mm with zero padding, so 9:05 becomes "09:05"; the same
        // calendar supplies the notification's when value, so both agree.
        Calendar calendar = Calendar.getInstance();
        int houHr = calendar.get(Calendar.HOUR_OF_DAY);
        int minu = calendar.get(Calendar.MINUTE);
        String hr = houHr < 10 ? "0" + houHr : "" + houHr;
        String minute = minu < 10 ? "0" + minu : "" + minu;

        String mBrand = Build.BRAND;
        // An empty brand or the one brand name checked here selects the alternate layout; every
        // other device uses the default layout.
        boolean isSmartisan = TextUtils.equals("", mBrand) || TextUtils.equals("SMARTISAN", mBrand);
        int layoutId = isSmartisan ? R.layout.ls : R.layout.ha;

        RemoteViews views = new RemoteViews(activity.getPackageName(), layoutId);
        // Without a bitmap the image view keeps whatever the layout defines.
        if (loadedImage != null)
            views.setImageViewBitmap(R.id.a1b, loadedImage);
        if (TextUtils.isEmpty(title)) {
            title = activity.getText(R.string.ax).toString();
        }
        String text = content;
        // Unlike showNotification, an empty content does not suppress the post; a fixed default
        // text is shown instead.
        if (TextUtils.isEmpty(text)) {
            text = "新的短视频来了哦！";
        }
        views.setTextViewText(R.id.a1d, title);
        views.setTextViewText(R.id.a1e, text);
        views.setTextViewText(R.id.a1c, hr + ":" + minute);

        PendingIntent pendingIntent = PendingIntent.getActivity(activity, playId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Custom notifications use the "sv_push" channel, while plain ones use "sv_normal".
        Notification notification = new NotificationCompat.Builder(activity, "sv_push")
                .setContentTitle(title)
                .setContent(views)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.a4_)
                .setTicker(activity.getString(R.string.ax))
                .setWhen(calendar.getTimeInMillis()).build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        SharedPreferences globalPerferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (null != globalPerferences) {
            boolean needVibrate = globalPerferences.getBoolean("bt_notify_vibrate", true);
            if (needVibrate && !"1".equals(LocalStorage.get(activity, "vibrate_noti"))) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            boolean needSound = globalPerferences.getBoolean("bt_notify_sound", true);
            if (needSound && !"1".equals(LocalStorage.get(activity, "sound_noti"))) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        // Any exception while running the channel helper, looking up the manager or posting is
        // caught and printed, and the notification is then not shown.
        try {
            NotificationChannelHelper.createChannelForNotification(activity, notification);
            NotificationManager mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.notify(playId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a message id to a notification id by its string hash: "abc" hashes to 96354, giving
     * 354. The same message id always yields the same id, so a repeated message replaces its
     * earlier notification; an empty id gets a random value in 0..999.
     */
    private static int computeNotifyId(String msgId) {
        int id;
        if (TextUtils.isEmpty(msgId)) {
            id = new Random().nextInt(1000);
        } else {
            id = Math.abs(msgId.hashCode()) % 1000;
        }
        return id;
    }

    /**
     * Copies the push id, the message "type" and the push type into fixed Intent keys for the
     * opened screen; values may be null for branches that do not default them.
     */
    private void putPushExtras(Intent intent, String pushPushMsgId, String pushPushMsgType, String pushPushTypes) {
        intent.putExtra("KEY_PUSH_MSG_ID", pushPushMsgId);
        intent.putExtra("KEY_PUSH_MSG_TYPE", pushPushMsgType);
        intent.putExtra("KEY_PUSH_MSG_PUSH_TYPE", pushPushTypes);
    }

    private void putPushExtrasWithReport(Intent intent, String pushPushMsgId, String pushPushMsgType, String pushPushTypes,
                                         String reportType) {
        putPushExtras(intent, pushPushMsgId, pushPushMsgType, pushPushTypes);
        intent.putExtra("KEY_PUSH_MSG_REPORT_TYPE", reportType);
    }

    /**
     * Marks the Intent as coming from a notification with the SDK message id, whether the message
     * was pass-through (passThrough equal to 1), the event id and p2.
     */
    private void putNotificationExtras(Intent intent, int passThrough, String msgId, String event, String p2) {
        intent.putExtra("KEY_FROM_NOTIFICATION_ID", msgId);
        intent.putExtra("KEY_FROM_NOTIFICATION_PASSTHROUGH", passThrough == 1);
        intent.putExtra("KEY_FROM_NOTIFICATION_EVENT_ID", event);
        intent.putExtra("KEY_FROM_NOTIFICATION_P2", p2);
    }

    private void handleClick(Context context, MiPushMessage msg) {
        if (msg == null) {
            return;
        }

        String messageID = msg.getMessageId();
        if (TextUtils.isEmpty(messageID)) {
            return;
        }
    }

    /**
     * For supported types this tracks kind 1, then kind 2 only when notifications are enabled;
     * messages without extras are ignored.
     */
    private void handleArrived(Context context, MiPushMessage msg) {
        String messageID = msg.getMessageId();
        if (TextUtils.isEmpty(messageID)) {
        }

        Map<String, String> params = msg.getExtra();
        if (params == null) {
            return;
        }

        if (isPushTypeSupported(params)) {
            trackPushEvent(context, params, 1);

            NotificationPermissionUtils notificationPermissionUtils = NotificationPermissionUtils.create(context);
            if (notificationPermissionUtils.isNotificationEnabled()) {
                trackPushEvent(context, params, 2);
            }
        }
    }

    /**
     * Same tracking as handleArrived, plus PushReporter events built from a PushMsg parsed with
     * the current vendor: arrive and will-show are reported for every supported message, and
     * open-show only when notifications are enabled.
     */
    private void handlePassThrough(Context context, MiPushMessage msg) {
        String messageID = msg.getMessageId();
        if (TextUtils.isEmpty(messageID)) {
        }

        Map<String, String> params = msg.getExtra();
        if (params == null) {
            return;
        }

        if (isPushTypeSupported(params)) {
            trackPushEvent(context, params, 1);

            PushMsg pushMsg = PushMsg.parseMessage(msg, PushReporter.getPushVendor());
            PushReporter.reportPushWithoutExtra("fx_push_arrive", pushMsg);
            PushReporter.reportPushWithoutExtra("fx_push_will_show", pushMsg);

            NotificationPermissionUtils notificationPermissionUtils = NotificationPermissionUtils.create(context);
            if (notificationPermissionUtils.isNotificationEnabled()) {
                trackPushEvent(context, params, 2);
                PushReporter.reportPushWithoutExtra("fx_push_open_show", pushMsg);
            }
        }
    }

    /**
     * && binds tighter than ||, so the push_type key is required only for type 103: {type=103}
     * gives false, {type=103, push_type=""} gives true, and 110, 111 and 112 pass without it. A
     * null map gives false.
     */
    private boolean isPushTypeSupported(Map<String, String> extras) {
        boolean eq = false;
        if (extras != null) {
            String type = extras.get("type");
            eq = TextUtils.equals(type, "110")
                    || TextUtils.equals(type, "111")
                    || TextUtils.equals(type, "112")
                    || TextUtils.equals(type, "103") && extras.containsKey("push_type");
        }
        return eq;
    }

    /**
     * Returns at once on a null map or context; the handlers pass kind 1 for arrival and kind 2
     * when notifications are enabled.
     */
    private void trackPushEvent(Context context, Map<String, String> extras, int messageType) {
        if (extras == null || context == null) {
            return;
        }

        // only the type comes from the given map, the other values from the last dispatched message
        String type = extras.get("type");
        String pushId = extra.get("msgid");
        String pushType = extra.get("push_type");
        String pushMsgType = extra.get("msg_type");

        // Empty or missing values normalise to "0", so the later string comparisons never see
        // null.
        type = TextUtils.isEmpty(type) ? "0" : type;
        pushMsgType = TextUtils.isEmpty(pushMsgType) ? "0" : pushMsgType;
        pushId = TextUtils.isEmpty(pushId) ? "0" : pushId;
        pushType = TextUtils.isEmpty(pushType) ? "0" : pushType;

        switch (messageType) {
            case 1:
                TextUtils.equals(pushType, "2");
                break;
            case 2:
                TextUtils.equals(pushType, "2");
                break;
            case 3:
                TextUtils.equals(pushType, "2");
                break;
        }

        // no item code is set, so nothing is reported
        String item_code = null;
        if (!TextUtils.isEmpty(item_code)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("", pushId);
            params.put("", "112".equals(type) ? pushMsgType : type);
        }
    }

}
