/*
 * Base for presenters that follow an Activity's lifecycle. The constructor registers with the
 * default EventBus and marks the presenter alive. onDestroy undoes both and then passes the
 * instance to AppManager.postObject. setView and attachView store the root view and then call
 * onViewCreated followed by bindViews, which subclasses override. Static helpers build pooled
 * Message objects, and isHostPaused and isDetached report the host's state.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityEvent;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.base.FragmentCallbacks;
import com.zaltatro.shortvideo.common.event.NormalEvent;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * presenter基层
 */

public class BasePresenter implements ActivityEvent, FragmentCallbacks {

    /**
     * volatile makes writes from lifecycle callbacks visible to reads on other threads.
     */
    protected volatile boolean alive = false;
    protected volatile boolean paused = false;
    protected Activity activity;
    protected View rootView;

    public BasePresenter(Activity activity) {
        this.activity = activity;
        // onDestroy must run later to unregister; the empty onEventMainThread below gives every
        // subclass a subscriber method for register to find.
        EventBus.getDefault().register(this);
        alive = true;
    }

    @Override
    public void setView(View v) {
        rootView = v;
        // attachView sets rootView again and runs the view hooks, so setView and attachView end in
        // the same state.
        attachView(v);
    }

    /**
     * Binds the presenter to the host's view; subclasses find their views in onViewCreated or
     * bindViews.
     */
    public void attachView(View view) {
        rootView = view;
        onViewCreated(view);
        bindViews(view);
    }

    public void onViewCreated(View view) {
    }

    protected void bindViews(View view) {
    }

    @Override
    public void detach() {
        rootView = null;
    }


    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        alive = false;
        EventBus.getDefault().unregister(this);
        AppManager.postObject(this);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * 创建基本message
     *
     * @param msgId 消息id
     * @return 生成的消息
     */
    public static Message createMessage(int msgId) {
        // Message.obtain reuses a pooled instance; only what is set here is filled in.
        Message msg = Message.obtain();
        msg.what = msgId;
        return msg;
    }

    /**
     * 创建携带数据的message
     *
     * @param msgId 消息id
     * @param data1 整形数据1
     * @param data2 整形数据2
     * @return 生成的消息
     */
    public static Message createMessageWithArgs(int msgId, int data1, int data2) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.arg1 = data1;
        msg.arg2 = data2;
        return msg;
    }

    /**
     * 创建携带对象的message
     *
     * @param msgId 消息id
     * @param obj   携带数据
     * @return 生成的消息
     */
    public static Message createMessageWithObject(int msgId, Object obj) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = obj;
        return msg;
    }

    public ImageLoader getImageLoader() {
        return AppManager.getImageLoader();
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isHostPaused() {
        // A BaseActivity host's own paused state is used instead of this flag, which changes only
        // through the onPause and onResume calls this presenter receives.
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isPaused();
        }
        return paused;
    }

    public boolean isDetached() {
        // True once the activity is null or finishing, or after onDestroy has cleared alive.
        return activity == null || activity.isFinishing() || !alive;
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onEventMainThread(NormalEvent normalEvent) {
    }

    /**
     * Starts true, so isHidden is false until onHiddenChanged(true) arrives.
     */
    protected boolean visible = true;

    @Override
    public boolean isHidden() {
        return !visible;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Stores the inverse of the argument, so isHidden returns hidden.
        visible = !hidden;
    }
}
