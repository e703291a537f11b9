/*
 * A share-channel task for WeChat login. One WeChatShareHelper is made in the constructor, isReady
 * asks it whether WeChat is installed, start calls its login and stop releases it.
 */
package com.zaltatro.fanxing.b.b.channel;

import android.app.Activity;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.share.WeChatShareHelper;
import com.zaltatro.shortvideo.core.sharetask.ShareTask;

public class WeChatLoginTask extends ShareTask {

    private WeChatShareHelper helper = null;

    public WeChatLoginTask(Activity activity) {
        super(activity);
        // The helper is built with false here, while the share modules build theirs with true.
        helper = new WeChatShareHelper(activity, false);
    }

    /**
     * Ready only when the helper reports that WeChat is installed.
     */
    public boolean isReady() {
        return helper.isInstalled();
    }

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.rl);
    }

    @Override
    public void start() {
        helper.login();
    }

    @Override
    public void stop() {
        // Base stop runs first, then the helper is released.
        super.stop();
        helper.release();
    }

    @Override
    public int getStatus(boolean ready) {
        // Returns the same drawable whatever ready is.
        return R.drawable.wo;
    }

}
