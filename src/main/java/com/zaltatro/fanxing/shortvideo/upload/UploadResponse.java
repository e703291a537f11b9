/*
 * Gson leaves a missing error_code at the int default 0, so a reply lacking the field reads the
 * same as a stored chunk.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Gson model for the reply to one uploaded chunk; error_code 0 means the chunk was stored.
 */
public class UploadResponse implements BaseEntity {

    private int status;
    private int error_code;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }
}
