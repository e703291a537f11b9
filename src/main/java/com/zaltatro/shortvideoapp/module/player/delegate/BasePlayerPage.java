/*
 * Gives player page modules a common base. It keeps the bound opus and the page's hidden, selected
 * and full-screen flags, and turns the PlayerCallback events into hooks that subclasses override.
 * bindOpus stores the opus and then calls updateData and updateStatus. onViewCreated stores the
 * root view and then calls bindView and bindViews. setPageSelected leads to onPageChanged, and
 * onStatusCode leads to onCodeReceived, so a subclass that overrides the entry method must call
 * super to keep the fields set.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public class BasePlayerPage extends BasePresenter implements PlayerCallback{
    /**
     * volatile, so a write made on one thread is seen by a thread that reads it later.
     * setVisibleToUser sets it to !visible and setPlaying sets it to the playing flag, so
     * whichever call ran last decides its value.
     */
    protected volatile boolean hidden = false;
    protected OpusInfo currentOpus;
    /**
     * The bound opus under the name the panels read; set together with currentOpus.
     */
    protected OpusInfo opusInfo;
    protected boolean selected;
    protected boolean fullScreen;

    public BasePlayerPage(Activity activity){
        super(activity);
    }

    @Override
    public void bindOpus(OpusInfo opusInfo, boolean coverAutoShow,boolean log) {
        currentOpus = opusInfo;
        this.opusInfo = opusInfo;
        // Both fields are set before the hooks run, so an override of updateData or updateStatus
        // can already read currentOpus.
        updateData(opusInfo, coverAutoShow, log);
        updateStatus(opusInfo, coverAutoShow, log);
    }

    /**
     * The page's view is ready: the panels look up their views in bindView or bindViews.
     */
    @Override
    public void onViewCreated(View rootView) {
        this.rootView = rootView;
        bindView(rootView);
        bindViews(rootView);
    }

    public void bindView(View rootView) {
    }

    protected void bindViews(View rootView) {
    }

    /**
     * Called from bindOpus with its arguments.
     */
    public void updateData(OpusInfo opusInfo, boolean coverAutoShow, boolean log) {
    }

    public void updateStatus(OpusInfo opusInfo, boolean coverAutoShow, boolean log) {
    }

    @Override
    public void setPageSelected(boolean selected) {
        this.selected = selected;
        // Passes the fullScreen value last stored by setVisibleToUser. It stays false until that
        // method has been called once.
        onPageChanged(fullScreen, selected);
    }

    public void onPageChanged(boolean fullScreen, boolean selected) {
    }

    public void onSelected(boolean byClick) {
    }

    @Override
    public void setVisibleToUser(boolean visible, boolean fullScreen) {
        this.fullScreen = fullScreen;
        hidden = !visible;
    }

    @Override
    public void onScrollPosition(int position) {
    }

    @Override
    public void onDestroyView() {
    }

    public void onCodeReceived(int code) {
    }

    public Context getContext() {
        return activity;
    }

    public boolean isReleased() {
        return isDetached();
    }

    @Override
    public void setPlaying(boolean playing, boolean manual) {
        hidden = playing;
    }

    @Override
    public void setControlsVisible(boolean visible){
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStatusCode(int code) {
        onCodeReceived(code);
    }

    public boolean isOpusMissing(){
        // True when no opus has been bound yet or the presenter reports itself detached. Passing a
        // null opus to bindOpus also makes it true.
        return currentOpus == null || isDetached();
    }
}
