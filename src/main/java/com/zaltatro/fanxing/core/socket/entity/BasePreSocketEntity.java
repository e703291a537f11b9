/*
 * Root of the pre-processing entity hierarchy; it holds only the cmd code that subclasses fill in.
 */
package com.zaltatro.fanxing.core.socket.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 预处理时使用
 * <p>
 * 基类
 */

public class BasePreSocketEntity implements BaseEntity {
    public int cmd;
}
