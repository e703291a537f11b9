/*
 * Forwards the input bar's two events to the page's handler: submitted text goes out as message 5
 * carrying that text, and hiding the bar sends empty message 6.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.zaltatro.fanxing.core.common.ui.InputBar;

public class CommentInputBridge extends InputBar {
    public CommentInputBridge(Activity ownerActivity, View bottomBar, Handler handler) {
        super(ownerActivity, bottomBar, handler);
    }

    @Override
    protected void onSubmit(String text) {
        this.handler.obtainMessage(5, text).sendToTarget();
    }

    @Override
    protected void onHide() {
        this.handler.sendEmptyMessage(6);
    }
}
