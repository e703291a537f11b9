/*
 * Server reply naming a file and the byte offset where its upload should resume. The uploader
 * drops any reply whose fileName differs from the name it asked about.
 */
package com.zaltatro.fanxing.core.common.logger.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 日志上传位置实体类
 */
public class LogUploadPositionMsg implements BaseEntity {
    public String fileName;
    public int position;

    @Override
    public String toString() {
        return "LogUploadPositionMsg:" + fileName + ",current position:" + position;
    }
}
