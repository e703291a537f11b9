/*
 * Page module callbacks: onViewReady receives the page's view, and the rest follow the page
 * lifecycle.
 */
package com.zaltatro.shortvideo.common.base;

import android.view.View;

/**
 * 挂在页面上、随页面生命周期回调的模块。
 */
public interface LifecycleDelegate {

    void onViewReady(View view);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
