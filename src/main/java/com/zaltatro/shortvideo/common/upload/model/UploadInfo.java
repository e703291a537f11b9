package com.zaltatro.shortvideo.common.upload.model;

/**
 * Validity, priority and key describe an upload to whoever schedules it.
 */
public interface UploadInfo {
    /**
     * Checks if the baseUpload is valid to execute.
     *
     * @return true, the baseUpload is valid; false, otherwise
     */
    public boolean isValid();

    public int getPriority();

    public String getKey();
}
