/*
 * Carries one int flag telling whether live-start reminders are switched on.
 */
package com.zaltatro.fanxing.core.modul.focus.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class NoticeEntity implements BaseEntity {
    /**
     * 开播提醒是否开启
     */
    public int isNotice;

}
