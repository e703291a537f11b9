/*
 * Adds two boolean flags to the socket header; both default to false.
 */
package com.zaltatro.fanxing.core.socket.entity;

//卡顿上报消息实体
public class UserStuckReportMsg extends SocketEntity {
    public boolean isFromMatchingStuck; //true表示该条信息是匹配卡顿发出的
    public boolean isReport; // true卡顿上报
}
