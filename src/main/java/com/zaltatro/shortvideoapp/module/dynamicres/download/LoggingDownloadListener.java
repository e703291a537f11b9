/*
 * Base FileDownloader listener that logs most lifecycle events together with the current process
 * type. BaseDownloadManager extends it and adds its own handling after calling these methods.
 * progress does nothing, and error only prints the stack trace.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.util.Log;

import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class LoggingDownloadListener extends FileDownloadListener {
    /**
     * pending, progress, completed, paused, error and warn are abstract in FileDownloadListener,
     * so each must be implemented even when it only logs.
     */
    @Override
    protected void pending(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
        Log.d("SvBaseDownLoadListener", "pending in process: " + BaseApplication.processType);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void completed(BaseDownloadTask task) {
        Log.d("SvBaseDownLoadListener", "completed in process: " + BaseApplication.processType);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("SvBaseDownLoadListener", "paused in process: " + BaseApplication.processType);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        e.printStackTrace();
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.d("SvBaseDownLoadListener", "warn in process: " + BaseApplication.processType);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        // Reads task.getUrl(), so this method requires a non-null task.
        Log.d("SvBaseDownLoadListener", "started in process: " + BaseApplication.processType + ",task: " + task.getUrl());
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, final int soFarBytes, final int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        // Only the etag is logged; isContinue and the byte counts are passed to the library
        // default unchanged.
        Log.d("SvBaseDownLoadListener", "connected in process: " + BaseApplication.processType + ",etag: " + etag);
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        super.blockComplete(task);
    }

    @Override
    protected void retry(BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);

    }
}
