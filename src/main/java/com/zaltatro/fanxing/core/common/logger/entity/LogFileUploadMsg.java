/*
 * Server reply to one uploaded chunk. Its status tells the uploader either to send the next chunk
 * from position, or to delete the local zip because the upload is finished or the file was
 * rejected.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 日志文件上传实体类
 */
public class LogFileUploadMsg implements BaseEntity {
    public static final int STATUS_INVAILD_FILE_TOO_LAGER = -1;// 无效文件（大小超过上限）
    public static final int STATUS_UPLOAD_COMPLETE = 1; // 已完成上传，不需要上传后续内容
    public static final int STATUS_UPLOAD_SUCCESS = 0; // 上传成功（可以继续上传）

    public String msg;
    public int position; // 服务器已成功接收的位置，后续分块从此处继续上传
    public int status; // 0:上传成功（可以继续上传）、1:已完成上传、-1:无效文件（大小超过上限）

    @Override
    public String toString() {
        return "LogFileUploadMsg, status:" + status + ",position:" + position + ",msg:" + msg;
    }
}
