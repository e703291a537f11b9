package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.EventMessage;

/**
 * 绑定View的生命周期
 *
 * @param <T> 生命周期View接口
 * @param <M> MVP中的数据接口
 */
public class BaseSplitPresenter<T, M> {

    /**
     * Default bus handler does nothing; subclasses override it to react to events.
     */
    public void onEventMainThread(EventMessage model) {
        // 默认什么都不做
    }

    public enum LifeStatus {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}
