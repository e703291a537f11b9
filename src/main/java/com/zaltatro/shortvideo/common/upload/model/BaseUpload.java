package com.zaltatro.shortvideo.common.upload.model;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

@SuppressWarnings("unused")
public class BaseUpload implements BaseEntity {

    /**
     * Key for listener routing and queue lookup; 0 means the upload has no id and startUpload will
     * not run it.
     */
    public long uploadId;
    public String path;
    public long size;
    public String host;
    public String fileName;
    public String extendName;
    public int step;
    public String auth;
    public long currentSize;
    public boolean isChunkUpload = false;
    public boolean isConcurrent = true;
    public boolean isCancelUpload = false;
    public boolean isNetRetry = false;
    public String link;

    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * The status of the upload, see {@link #STATUS_RUNNING},{@link #STATUS_SUCCESS},
     * or {@link #STATUS_FAILED}
     */
    private int uploadStatus;

    /**
     * Values are distinct bits, but each transition assigns a single value.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESS = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_DELETE = 32;
    public static final int STATUS_CHECK = 64;


    public BaseUpload() {
    }



    /**
     * Updates the upload status to {@link #STATUS_SUCCESS}.
     */
    public void successUpload() {
        this.uploadStatus = STATUS_SUCCESS;
        currentSize = size;
    }

    /**
     * Updates the upload status to {@link #STATUS_FAILED}.
     */
    public void failedUpload() {
        this.uploadStatus = STATUS_FAILED;
        // currentSize is set to size on failure as well as on success.
        currentSize = size;
    }

    /**
     * Updates the upload status to {@link #STATUS_PAUSED}.
     */
    public void pauseUpload() {
        this.uploadStatus = STATUS_PAUSED;
    }

    public void pendingUpload() {
        this.uploadStatus = STATUS_PENDING;
    }

    /**
     * Updates the upload status to {@link #STATUS_RUNNING}.
     */
    public void runUpload() {
        this.uploadStatus = STATUS_RUNNING;
    }

    /**
     * Updates the upload status to {@link #STATUS_RUNNING}.
     */
    public void offsetUpload(int offSet) {
        this.uploadStatus = STATUS_RUNNING;
        currentSize = offSet;
    }

    public void resetUpload(boolean isResetUid) {
        if (isResetUid) {
            uploadId = 0;
        }
        currentSize = 0;
        uploadStatus = 0;
    }


    /**
     * Checks whether the upload has failed.
     */
    public boolean isFailed() {
        return uploadStatus == STATUS_FAILED;
    }

    public void deleteUpload() {
        this.uploadStatus = STATUS_DELETE;
    }

    public void checkUpload() {
        this.uploadStatus = STATUS_CHECK;
    }
}
