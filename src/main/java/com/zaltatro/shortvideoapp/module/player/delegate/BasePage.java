/*
 * Adapts BasePlayerPage's callbacks into simpler hooks for subclasses. bindView leads to
 * initViews, updateData to onOpusChanged, setVisibleToUser to onVisibilityChanged, and the
 * two-argument onPageChanged to a one-argument form. Each page owns a main-looper Handler whose
 * queue is cleared in onDestroy.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * Base of a player page that plays its opus: it knows its index in the pager, whether the page
 * is visible, and runs its own main-thread handler. Messages go to handleMessage, and from there
 * to handleExtraMessage.
 */
public class BasePage extends BasePlayerPage implements Handler.Callback {

    protected Activity hostContext;
    protected Handler handler;
    protected View pageView;
    protected int pageIndex;
    protected boolean pageVisible;

    public BasePage(Activity activity) {
        super(activity);
        hostContext = activity;
        // Bound to the main looper whatever thread builds the page, with this page as its
        // callback, so subclasses can post UI work from any thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isHostInvalid() {
        // isDetached, activity and paused come from BasePlayerPage; a page whose activity is
        // finishing counts as gone as well.
        return isDetached() || activity == null || activity.isFinishing();
    }

    /** True while the page can't play: its host is gone (subclasses add their own needs). */
    public boolean isNotReady() {
        return isHostInvalid();
    }

    @Override
    public void bindView(View rootView) {
        initViews(rootView);
    }

    public void initViews(View root) {
        // Keeps the root for subclasses; an override that skips super leaves pageView null.
        pageView = root;
    }

    @Override
    public void updateData(OpusInfo opusInfo, boolean coverAutoShow, boolean log) {
        // coverAutoShow and log reach subclasses as quick and isNewData, in that order.
        onOpusChanged(opusInfo, coverAutoShow, log);
    }

    public void onOpusChanged(OpusInfo opusInfo, boolean quick, boolean isNewData) {
    }

    @Override
    public void setVisibleToUser(boolean visible, boolean fullScreen) {
        super.setVisibleToUser(visible, fullScreen);
        // The pager's second value is the swipe's direction; no dialog shows or hides a page here.
        onVisibilityChanged(visible, false);
    }

    public void onVisibilityChanged(boolean isVisibleToUser, boolean isCausedByDialog) {
        // Records the latest visibility so subclasses can check pageVisible without asking the
        // pager.
        pageVisible = isVisibleToUser;
    }

    @Override
    public void onPageChanged(boolean fullScreen, boolean selected) {
        // The fullScreen flag is dropped; subclasses only learn whether this page is selected.
        onPageChanged(selected);
    }

    public void onPageChanged(boolean selected) {
    }

    @Override
    public boolean handleMessage(Message message) {
        // False, the default, tells the Handler the message was not handled.
        return handleExtraMessage(message);
    }

    public boolean handleExtraMessage(Message message) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token matches everything, so every pending message and runnable is removed and
        // nothing queued runs against a destroyed page.
        handler.removeCallbacksAndMessages(null);
    }
}
