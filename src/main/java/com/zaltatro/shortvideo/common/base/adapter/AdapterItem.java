package com.zaltatro.shortvideo.common.base.adapter;

/**
 * 列表中一项数据的标记接口。
 */
public interface AdapterItem {
}
