/*
 * Server's log switch for one id. The uploader sends a group's zips only when status is
 * STATUS_OPEN and the id equals the group key. With the default onlyWifi it sends nothing unless
 * the device is on Wi-Fi.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 控制日志开关的服务器指令数据类
 */
public class LogSwitchStateMsg implements BaseEntity {
    public static final int STATUS_CLOSE = 0;
    public static final int STATUS_OPEN = 1;

    public long kugouId;
    public int status = STATUS_CLOSE; // 日志开关状态：0：关 1：开
    public static final int STATUS_NOT_ONLY_WIFI = 0;
    public static final int STATUS_ONLY_WIFI = 1;
    public int onlyWifi = STATUS_ONLY_WIFI; // 只允许WIFI下上传：0：否 1：是

    @Override
    public String toString() {
        return "LogSwitchStateMsg:" + kugouId + "," + status;
    }
}
