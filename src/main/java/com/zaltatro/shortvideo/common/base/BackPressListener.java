/*
 * Single-callback contract for passing a back press to a page.
 */
package com.zaltatro.shortvideo.common.base;

/**
 * 处理返回键的页面。
 */
public interface BackPressListener {
    void onBackPressed();
}
