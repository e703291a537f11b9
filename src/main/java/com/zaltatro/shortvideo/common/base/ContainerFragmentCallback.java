/*
 * Three operations with no defaults, so every implementer provides all of them.
 */
package com.zaltatro.shortvideo.common.base;

/**
 * 容器对其中页面的调用。
 */
public interface ContainerFragmentCallback {

    void applyExitAnimation();

    void cancel();

    boolean isFullScreen();
}
