/*
 * Host side of LifecycleDelegate: it registers delegates and adds onPrepare, onMemoryLevel and
 * onNotify hooks alongside onViewReady.
 */
package com.zaltatro.shortvideo.common.base;

import android.view.View;

import java.util.List;

/**
 * 持有 LifecycleDelegate 并向其分发生命周期的页面。
 */
public interface LifecycleDelegateHost {

    void addDelegate(LifecycleDelegate delegate);

    void removeDelegate(LifecycleDelegate delegate);

    List<LifecycleDelegate> getDelegates();

    void onPrepare();

    void onViewReady(View view);

    void onMemoryLevel(int level);

    void onNotify();
}
