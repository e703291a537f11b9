/*
 * Holds a list of AccompanyInfoEntity items together with an error_code and a status integer,
 * exposed only through plain setters and getters with no checks; data stays null until setData is
 * called.
 */
package com.zaltatro.fanxing.shortvideo.song.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class AccompanyInfoListEntity implements BaseEntity {

    private List<AccompanyInfoEntity> data;
    private int error_code;
    private int status;

    public void setData(List<AccompanyInfoEntity> data) {
        this.data = data;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<AccompanyInfoEntity> getData() {
        return data;
    }

    public int getError_code() {
        return error_code;
    }

    public int getStatus() {
        return status;
    }
}
