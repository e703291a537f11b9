package com.zaltatro.shortvideo.common.model.entity;

/**
 * 协议数据实体的标记接口。
 */
public interface BaseEntity {
}
