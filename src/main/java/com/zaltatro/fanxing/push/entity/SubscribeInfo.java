/*
 * Entity that carries only a numeric subscription id.
 */
package com.zaltatro.fanxing.push.entity;

import com.zaltatro.shortvideo.common.model.entity.BaseEntity;

public class SubscribeInfo implements BaseEntity {
    public long id;
}
