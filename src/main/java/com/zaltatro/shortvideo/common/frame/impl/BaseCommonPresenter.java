/*
 * Presenter base that records which lifecycle stage it is in and holds a view reference between
 * construction and onDestroy. The constructor registers it with the default EventBus and onDestroy
 * unregisters it, so events reach onEventMainThread only in between. Subclasses override that hook
 * and onPosition.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.EventMessage;

import de.greenrobot.event.EventBus;

/**
 * 用于绑定Activity生命周期
 *
 */
public class BaseCommonPresenter<T> {
    private LifeStatus status;
    private T view;

    public BaseCommonPresenter(T view) {
        this.view = view;
        setStatus(LifeStatus.ON_CREATE);
        EventBus.getDefault().register(this);
    }

    public void onStart() {
        setStatus(LifeStatus.ON_START);
    }

    public void onResume() {
        setStatus(LifeStatus.ON_RESUME);
    }

    public void onPause() {
        setStatus(LifeStatus.ON_PAUSE);
    }

    public void onStop() {
        setStatus(LifeStatus.ON_STOP);
    }

    public void onDestroy() {
        setStatus(LifeStatus.ON_DESTROY);
        EventBus.getDefault().unregister(this);
        // After this, getView returns null, so callers reached late must check it.
        view = null;
    }

    void setStatus(LifeStatus status) {
        this.status = status;
    }

    public T getView() {
        return view;
    }

    public void onEventMainThread(EventMessage model) {
        // 默认什么都不做
    }

    public void onPosition(int position) {
    }

    public enum LifeStatus {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}
