package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The lifecycle the edit controllers and views follow from their screen.
 */
public interface LifecycleAware {
    default void onCreate() {
    }

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    default void onDetach() {
    }
}
