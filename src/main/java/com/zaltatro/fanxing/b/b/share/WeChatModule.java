/*
 * Shares to a WeChat friend. share builds a WXMediaMessage from params with the inherited
 * buildMessage and sends it through a WeChatShareHelper made on first use. Null params do nothing.
 */
package com.zaltatro.fanxing.b.b.share;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.share.WeChatShareHelper;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

public class WeChatModule extends MediaMessageShare {

    public WeChatModule(Activity activity) {
        super(activity);
    }

    private WeChatShareHelper wechatHelper = null;

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.q2);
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
        // The message goes out as built, with the title from getTitle, including its default.
        wechatHelper.shareToFriend(message);
    }

    @Override
    public int getCode() {
        return R.drawable.kw;
    }

    @Override
    public int getType() {
        // Type 3; MomentsModule, the timeline share, returns 4.
        return 3;
    }

}
