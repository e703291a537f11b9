/*
 * Creates Android notification channels, on API 26 and later only, under the id already set on a
 * notification or given directly. The channel id decides the importance and the user-visible name.
 * Ids without a special case get the default name and default importance.
 */
package com.zaltatro.fanxing.push.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

public class NotificationChannelHelper {

    /**
     * 为通知创建其消息通道
     */
    public static void createChannelForNotification(Context context, Notification notification) {
        // Below API 26 notifications carry no channel id, so the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = notification.getChannelId();
            // An empty id is logged and no channel is created for it.
            if (TextUtils.isEmpty(channelId)) {
                FxLogger.e("channelId was not set");
                return;
            }
            createChannel(context, channelId);
        }
    }

    /**
     * 创建一个消息通道
     */
    public static void createChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // If the system service is unavailable, no channel is created and no error is raised.
            if (notificationManager != null) {
                String channelName = "星光乐园消息提示";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // "sv_normal" keeps the default name at low importance, "sv_push" keeps default
                // importance under the push name, and any other id gets the default name and
                // importance.
                switch (channelId) {
                    case "sv_normal":
                        importance = NotificationManager.IMPORTANCE_LOW;
                        break;
                    case "sv_push":
                        channelName = "星光乐园推送消息";
                        break;
                    default:
                        break;
                }
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

}
