/*
 * Callbacks for each stage of an upload, each given the BaseUpload concerned; UploadManager's
 * dispatcher forwards them to the listener registered under that upload's uploadId.
 */
package com.zaltatro.shortvideo.common.upload.callback;

import com.zaltatro.shortvideo.common.upload.model.BaseUpload;

public interface UploadListener {
    void onStart(final BaseUpload action);

    void onProgress(final BaseUpload action, float percent, float globalProg);

    void onError(final BaseUpload action, boolean isCancel, String errorMessage, int errorCode);

    void onResume(final BaseUpload action);

    void onSuccess(final BaseUpload action);

    void onPause(final BaseUpload action);

    void onCancel(final BaseUpload action);

    void onDelete(final BaseUpload action);
}
