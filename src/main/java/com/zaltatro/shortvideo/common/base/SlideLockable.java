package com.zaltatro.shortvideo.common.base;

/**
 * 可禁止滑动关闭的页面。
 */
public interface SlideLockable {
    boolean isSlideLocked();
}
