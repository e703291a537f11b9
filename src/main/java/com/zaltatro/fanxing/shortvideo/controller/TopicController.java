/*
 * A screen binds its list view with bindView, calls init to load topics, forwards its lifecycle
 * callbacks, and ends with release.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

/**
 * Drives the topic list of the topic selection screen, following the screen's lifecycle.
 */
public interface TopicController {
    void bindView(View view);

    /**
     * Loads the topics into the bound view.
     */
    void init();

    void onActivityResume();

    void onActivityRestart();

    void onActivityPause();

    void onActivityStop();

    void onActivityDestroy();

    void release();
}
