/*
 * Base for classes built around a single BaseUpload kept for subclasses.
 */
package com.zaltatro.shortvideo.common.upload.model;

public abstract class UploadWrapper {
    protected BaseUpload upload;

    public UploadWrapper(BaseUpload baseUpload) {
        this.upload = baseUpload;
    }
}
