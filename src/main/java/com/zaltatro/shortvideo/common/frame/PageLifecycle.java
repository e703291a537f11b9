/*
 * Callbacks for a page's resume, pause, stop and destroy stages.
 */
package com.zaltatro.shortvideo.common.frame;

public interface PageLifecycle {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
