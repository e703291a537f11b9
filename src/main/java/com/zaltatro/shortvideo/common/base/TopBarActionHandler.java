/*
 * Callbacks a page implements for its title bar's right button and for refreshing.
 */
package com.zaltatro.shortvideo.common.base;

/**
 * 页面标题栏的操作。
 */
public interface TopBarActionHandler {

    /** 标题栏右侧按钮 */
    void onTopBarAction();

    void onRefresh();
}
