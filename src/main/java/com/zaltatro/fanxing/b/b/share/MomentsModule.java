/*
 * Shares to the WeChat timeline. share builds a WXMediaMessage with the inherited buildMessage,
 * puts the description in its title and hands it to a WeChatShareHelper made on first use. Null
 * params do nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.share.WeChatShareHelper;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class MomentsModule extends MediaMessageShare {

    public MomentsModule(Activity activity) {
        super(activity);
    }

    private WeChatShareHelper wechatHelper = null;

    @Override
    public String getName() {
        return activity.getString(R.string.q1);
    }

    @Override
    public void share(Bundle params) {
        if (params == null) {
            return;
        }
        if (wechatHelper == null) {
            // Created once, with true, and reused for later shares.
            wechatHelper = new WeChatShareHelper(activity, true);
        }
        WXMediaMessage message = buildMessage(params);
        // The title built by buildMessage is overwritten with the description, so the "title"
        // parameter and its default are not used here.
        message.title = getDescription(params);
        // Sent to the timeline; WeChatModule sends the same kind of message to a friend instead.
        wechatHelper.shareToTimeline(message);
    }

    @Override
    public int getCode() {
        return R.drawable.kv;
    }

    @Override
    public int getType() {
        // Type 4; WeChatModule, the friend share, returns 3.
        return 4;
    }

}
