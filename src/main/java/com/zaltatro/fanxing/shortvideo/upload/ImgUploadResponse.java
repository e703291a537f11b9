/*
 * Holds the reply of a one-shot image upload as Gson fills it; callers read status, error_code and
 * the stored file name, and data is null when the reply has none.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Gson model for the reply to a single-request image upload: the stored file name.
 */
public class ImgUploadResponse implements BaseEntity {

    private int status;
    private int error_code;
    private Content data;

    public int getStatus() {
        return status;
    }

    public int getError_code() {
        return error_code;
    }

    public Content getData() {
        return data;
    }

    public static class Content implements BaseEntity {
        /**
         * The JSON key contains hyphens, which no Java field name can, so SerializedName maps it
         * to this field.
         */
        @SerializedName("x-bss-filename")
        private String xbssfilename;

        public String getXbssfilename() {
            return xbssfilename;
        }
    }
}
