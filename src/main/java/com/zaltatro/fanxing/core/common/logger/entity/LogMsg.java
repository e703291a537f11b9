/*
 * Records where a log call came from: the caller's class, method and line. The class and method
 * default to the text "null" and the line to 0 until they are set.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 日志实体类
 */
public class LogMsg implements BaseEntity {
    // 调用日志方法的类名
    public String callerClazzName = "null";
    // 调用日志方法的方法名
    public String callerMethodName = "null";
    public int callerLineNum = 0;
}
