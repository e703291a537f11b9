/*
 * A share-channel task that runs QQ login. The constructor makes one QqShareHelper. start calls
 * the helper's login with a ProxyCallback, onResult forwards activity results so a login can
 * complete, and stop releases the helper. ProxyCallback turns each login outcome into a postEvent
 * call that carries the task's type.
 */
package com.zaltatro.fanxing.b.b.channel;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.share.QqShareHelper;
import com.zaltatro.shortvideo.core.sharetask.ShareTask;

public class QqLoginTask extends ShareTask {

    /**
     * Assigned in the constructor and never replaced, so start, onResult and stop all use the same
     * helper.
     */
    private QqShareHelper shareHelper = null;

    /**
     * Creates the QQ helper up front, so onResult, start and stop can use it without a null check.
     */
    public QqLoginTask(Activity activity) {
        super(activity);
        shareHelper = new QqShareHelper();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The base result handling runs first, and then the same result goes to the QQ helper so
        // it can finish a pending login.
        super.onResult(requestCode, resultCode, data);
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getName() {
        // The label is a string resource read from the activity.
        return activity.getString(R.string.rk);
    }

    @Override
    public void start() {
        // Login results come back through ProxyCallback, tagged with this task's type (1).
        shareHelper.login(activity, new ProxyCallback(getType()));
    }

    @Override
    public void stop() {
        super.stop();
        // Releases the helper after the base stop. This task should not be started again
        // afterwards.
        shareHelper.release();
    }

    public int getType() {
        return 1;
    }

    @Override
    public int getStatus(boolean ready) {
        // The ready flag is ignored; the same drawable comes back either way.
        return R.drawable.wn;
    }

    /**
     * A static nested class holds no reference to the enclosing task. It keeps only the channel
     * type.
     */
    private static class ProxyCallback implements QqShareHelper.QqLoginListener {

        private final int channelType;

        public ProxyCallback(int type) {
            this.channelType = type;
        }

        @Override
        public void onSuccess(String tencent, String token) {
            // On success the type is followed by the token, then the value named tencent, then
            // null.
            postEvent(this.channelType, token, tencent, null);
        }

        @Override
        public void onError(String result) {
            // The error text is not forwarded; only null follows the type.
            postEvent(this.channelType, null);
        }

        @Override
        public void onCancel() {
            // Cancel posts the type alone.
            postEvent(this.channelType);
        }

    }

}
