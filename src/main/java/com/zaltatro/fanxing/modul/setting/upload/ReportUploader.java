/*
 * Uploads a report image, either as a bitmap or as a file on disk, through PhotoUploader under the
 * "ccmobilereport" key. Both methods pass the same two flags and forward success or failure
 * unchanged. Each result is tagged with the request id given at construction, so a caller running
 * several uploaders can tell which upload a result belongs to. With a null callback, results are
 * dropped.
 */
package com.zaltatro.fanxing.modul.setting.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.fanxing.core.modul.user.account.PhotoUploader;

import java.io.File;

public class ReportUploader extends PhotoUploader {
    private ReportUploadCallback listener;
    /**
     * Fixed for the uploader's lifetime; every result this instance reports carries this same id.
     */
    private int requestId;

    public interface ReportUploadCallback {
        void onFailure(int requestId, Integer statusCode, String failMsg);

        void onSuccess(int requestId, String imgKey, String originImgKey, long originFileSize);
    }

    public ReportUploader(int id, Context context, ReportUploadCallback callback) {
        super(context);
        listener = callback;
        requestId = id;
    }

    /**
     * Takes the in-memory path; uploadFile below differs only in taking a file path.
     */
    public void uploadBitmap(Bitmap bitmap) {
        super.uploadBitmap("ccmobilereport", bitmap, true, false, new UploadCallback() {
            @Override
            public void onSuccess(String imgKey, String originImgKey, long originFileSize) {
                // A null callback means the success is ignored without error.
                if (listener != null) {
                    listener.onSuccess(requestId, imgKey, originImgKey, originFileSize);
                }
            }

            @Override
            public void onFailure(Integer statusCode, String failMsg) {
                if (listener != null) {
                    listener.onFailure(requestId, statusCode, failMsg);
                }
            }
        });
    }

    public void uploadFile(String filePath) {
        // The path is wrapped in a File before upload, so a null path throws NullPointerException
        // here instead of reaching onFailure.
        super.uploadFile("ccmobilereport", new File(filePath), true, false, new UploadCallback() {
            @Override
            public void onSuccess(String imgKey, String originImgKey, long originFileSize) {
                if (listener != null) {
                    listener.onSuccess(requestId, imgKey, originImgKey, originFileSize);
                }
            }

            @Override
            public void onFailure(Integer statusCode, String failMsg) {
                if (listener != null) {
                    listener.onFailure(requestId, statusCode, failMsg);
                }
            }
        });
    }
}
