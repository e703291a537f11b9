/*
 * Gson model of the multipart complete response. It holds a status, an error code and a nested
 * Content object with the part number, bucket, file name and Etag. @SerializedName maps the
 * hyphenated and capitalised JSON keys onto plain Java fields.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class UploadCompleteResponse implements BaseEntity {

    private int status;
    private int error_code;
    private Content data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public Content getData() {
        return data;
    }

    public void setData(Content data) {
        this.data = data;
    }

    public static class Content implements BaseEntity {

        private int partnumber;
        /**
         * These JSON keys differ from the field names, so renaming a field keeps the mapping,
         * while changing a SerializedName value breaks it.
         */
        @SerializedName("s-bss-bucket")
        private String xbssbucket;
        @SerializedName("x-bss-filename")
        private String xbssfilename;
        @SerializedName("Etag")
        private String etag;

        public int getPartnumber() {
            return partnumber;
        }

        public void setPartnumber(int partnumber) {
            this.partnumber = partnumber;
        }

        public String getXbssbucket() {
            return xbssbucket;
        }

        public void setXbssbucket(String xbssbucket) {
            this.xbssbucket = xbssbucket;
        }

        public String getXbssfilename() {
            return xbssfilename;
        }

        public void setXbssfilename(String xbssfilename) {
            this.xbssfilename = xbssfilename;
        }

        public String getEtag() {
            return etag;
        }

        public void setEtag(String etag) {
            this.etag = etag;
        }
    }
}
