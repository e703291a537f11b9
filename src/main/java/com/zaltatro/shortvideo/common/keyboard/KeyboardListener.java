/*
 * Receives keyboard and navigation bar changes reported by KeyboardStateMonitor.
 */
package com.zaltatro.shortvideo.common.keyboard;

public interface KeyboardListener {

    void onFirstLayout();

    void onVerticalChanged(int state, int height);

    void onHorizontalChanged(int state, int height);

}
