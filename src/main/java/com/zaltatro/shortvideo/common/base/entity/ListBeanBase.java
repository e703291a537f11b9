package com.zaltatro.shortvideo.common.base.entity;

/**
 * 列表数据与事件实体的标记接口。
 */
public interface ListBeanBase {
}
