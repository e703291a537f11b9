/*
 * Message service for the HeyTap SDK that passes each of the three message kinds (app, command and
 * data) to the PushService handler with the same signature.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;

import com.heytap.mcssdk.PushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

/**
 * Description: 自定义透传消息  <br/>
 */
public class PushMessageService extends PushService {

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);

    }

    @Override
    public void processMessage(Context context, CommandMessage coverMessage) {
        super.processMessage(context, coverMessage);

        coverMessage.getContent();
    }

    @Override
    public void processMessage(Context context, SptDataMessage notifyMessage) {
        // As in AppPushMessageService, the data-message overload passes the application context to
        // the superclass.
        super.processMessage(context.getApplicationContext(), notifyMessage);
        notifyMessage.getContent();
    }

}
