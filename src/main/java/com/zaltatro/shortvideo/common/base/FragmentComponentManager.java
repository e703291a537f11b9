/*
 * Registry of ActivityEvent modules that also carries every lifecycle callback, to be fanned out
 * to them. The default methods are aliases: the delegate and component variants all end in
 * addListener, removeListener or getListeners, so an implementation needs only those three for
 * registration.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Intent;
import android.view.View;

import java.util.List;

/**
 * 管理一组ActivityEvent并把页面生命周期分发给它们。
 */
public interface FragmentComponentManager {

    void addListener(ActivityEvent listener);

    void removeListener(ActivityEvent listener);

    List<ActivityEvent> getListeners();

    boolean isEmpty();

    void setView(View view);

    void detach();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onHidden();

    void onHiddenChanged(boolean hidden);

    boolean isHidden();

    void onBackPressed();

    void onTrimMemory(int level);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    default void addDelegate(ActivityEvent delegate) {
        addListener(delegate);
    }

    default void addComponent(ActivityEvent component) {
        addListener(component);
    }

    default void removeDelegate(ActivityEvent delegate) {
        removeListener(delegate);
    }

    default List<ActivityEvent> getDelegates() {
        return getListeners();
    }

    /** 隐藏全部模块 */
    default void hideAllDelegates() {
        // Calls onHidden, not onHiddenChanged(true); the implementation decides what hiding means
        // for each module.
        onHidden();
    }
}
