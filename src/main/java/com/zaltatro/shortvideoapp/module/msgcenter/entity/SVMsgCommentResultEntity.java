/*
 * Result of a comment request: an error code plus message and data strings, both starting empty.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 评论请求的返回结果
 *
 */
public class SVMsgCommentResultEntity implements BaseEntity {
    public int err_code;
    public String message = "";
    public String data = "";
}
