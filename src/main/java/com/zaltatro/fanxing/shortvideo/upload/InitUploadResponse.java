/*
 * Read-only Gson model: fields are filled by name and there are no setters, so the values are only
 * read. A reply without a data object leaves data null, so check getData() before reading the
 * upload id, host or file name.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Gson model for the multipart initiate reply: the upload id, the host that takes the chunks and
 * the file name the stored file gets.
 */
public class InitUploadResponse implements BaseEntity {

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
        private String upload_id;
        private String external_host;
        /**
         * The hyphenated JSON key cannot be a Java field name, so SerializedName maps it here.
         */
        @SerializedName("x-bss-filename")
        private String xbssfilename;

        public String getUpload_id() {
            return upload_id;
        }

        public String getExternal_host() {
            return external_host;
        }

        public String getXbssfilename() {
            return xbssfilename;
        }
    }
}
