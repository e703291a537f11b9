/*
 * Holds one feedback photo: a local URI and/or an in-memory bitmap for display, the remote URL
 * once it is set, an upload status and a retry flag. The photo adapter reads the URI, bitmap and
 * status to choose how a slot looks, and writes the retry flag back.
 */
package com.zaltatro.fanxing.modul.setting.entity;

import android.graphics.Bitmap;
import android.net.Uri;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class FeedbackPhotoInfo implements BaseEntity {
    private String photoUrl;
    /**
     * Starts at -1; the photo adapter treats only 0 as a status that needs a retry.
     */
    private int uploadStatus = -1;
    private boolean isRetry = false;
    private Uri localUri;
    private Bitmap bitmap;

    public FeedbackPhotoInfo(Uri localUri, Bitmap bitmap) {
        this.localUri = localUri;
        this.bitmap = bitmap;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isRetry() {
        return isRetry;
    }

    public void setRetry(boolean retry) {
        isRetry = retry;
    }
}
