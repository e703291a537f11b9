/*
 * Carries an immutable error code and message; AccountNotifier posts it on EventBus.
 */
package com.zaltatro.fanxing.core.common.event;

/**
 * 错误事件
 */
public class ErrorEvent {

    public final int code;
    public final String message;

    public ErrorEvent(int code,String message){
        this.code = code;
        this.message = message;
    }
}
