/*
 * Implements every UploadListener callback with an empty body, so a listener can extend it and
 * override only the events it needs, while every other event is ignored.
 */
package com.zaltatro.shortvideo.common.upload.callback;

import com.zaltatro.shortvideo.common.upload.model.BaseUpload;

public class UploadListenerAdapter implements UploadListener {

    @Override
    public void onStart(BaseUpload upload) {

    }

    @Override
    public void onProgress(BaseUpload upload, float percent, float globalProg) {

    }

    @Override
    public void onError(BaseUpload upload, boolean isCancel, String errorMessage, int errorCode) {

    }

    @Override
    public void onResume(BaseUpload upload) {

    }

    @Override
    public void onSuccess(BaseUpload upload) {

    }

    @Override
    public void onPause(BaseUpload upload) {

    }

    @Override
    public void onCancel(BaseUpload upload) {

    }

    @Override
    public void onDelete(BaseUpload upload) {

    }
}
