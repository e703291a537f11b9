package com.zaltatro.shortvideo.common.listener;

/**
 * 带封面的数据的标记接口。
 */
public interface CoverData {
}
