/*
 * Carries one integer permission flag read from a response.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class CostarEnable  implements BaseEntity {
    //0：无权限，1：有权限
    public int enable;
}
