/*
 * Message service for the HeyTap SDK that passes each of the three message kinds (app, command and
 * data) to the AppPushService handler with the same signature.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;

import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

/**
 * Description: 自定义透传消息  <br/>
 */
public class AppPushMessageService extends AppPushService {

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
        // The data-message overload hands the superclass the application context instead of the
        // one it received.
        super.processMessage(context.getApplicationContext(), notifyMessage);
        notifyMessage.getContent();
    }

}
