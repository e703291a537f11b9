/*
 * Wraps WeChatShareHelper with a constructor that passes both arguments straight through and a
 * start method that only calls login. loginInProgress is static, so it is shared by every
 * instance.
 */
package com.zaltatro.fanxing.auth.thirdparty;

import android.app.Activity;

import com.zaltatro.fanxing.share.WeChatShareHelper;

/**
 * WeChat sign-in for web pages: WeChatShareHelper's login, whose result arrives as share event
 * 36. loginInProgress marks a sign-in started from a page.
 */
public class WeChatLoginSdk extends WeChatShareHelper {
    public static boolean loginInProgress;

    public WeChatLoginSdk(Activity activity, boolean registerToWechat) {
        super(activity, registerToWechat);
    }

    public void start() {
        login();
    }
}
