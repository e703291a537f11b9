package com.zaltatro.shortvideo.common.base;

/**
 * 容器中子页面可选的回调，默认不处理。
 */
public interface FragmentCallback {

    /** 是否自己处理退出动画 */
    default boolean hasCustomTransition() {
        return false;
    }

    default void overrideExitTransition() {
    }

    default void onBackClick() {
    }

    /** 是否禁止容器的滑动关闭 */
    default boolean shouldDisableSlide() {
        return false;
    }
}
