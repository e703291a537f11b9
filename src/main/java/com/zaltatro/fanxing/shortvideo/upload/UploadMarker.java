/*
 * Holds a label and start time given at construction, plus a file path that is set afterwards; the
 * start time has no getter.
 */
package com.zaltatro.fanxing.shortvideo.upload;

public class UploadMarker {
    private long startTime;
    private String label;
    private String filePath;

    public UploadMarker(long startTime,String label){
        this.startTime=startTime;
        this.label=label;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLabel() {
        return label;
    }
}
