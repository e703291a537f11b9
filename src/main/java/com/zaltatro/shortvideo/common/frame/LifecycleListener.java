package com.zaltatro.shortvideo.common.frame;

/**
 * <p>Listen for lifecycle events from an activity or fragment.</p>
 *
 */
public interface LifecycleListener
{
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Position notice sent alongside the lifecycle calls, carrying an int index.
     */
    void onPosition(int position);
}
