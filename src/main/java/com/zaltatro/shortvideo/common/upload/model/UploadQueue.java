/*
 * Keeps uploads in two FIFO LinkedBlockingQueues, pending and running, and finds or removes them
 * by uploadId. UploadManager adds uploads with enqueue, takes the next one to start with
 * pollNextUpload, and reads the running queue to limit parallel uploads and respect non-concurrent
 * ones. Subclasses provide the UploadStateObserver hooks for start, stop and finish. Pause
 * notifications go to the manager singleton's dispatcher.
 */
package com.zaltatro.shortvideo.common.upload.model;

import com.zaltatro.shortvideo.common.upload.UploadManager;
import com.zaltatro.shortvideo.common.upload.callback.UploadListener;
import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class UploadQueue implements UploadStateObserver {
    private LinkedBlockingQueue<BaseUpload> pendingQueue = new LinkedBlockingQueue<BaseUpload>();
    private LinkedBlockingQueue<BaseUpload> runningQueue = new LinkedBlockingQueue<BaseUpload>();

    public UploadListener getListener(){
        return UploadManager.getInstance().getListener();
    }

    /**
     * Matching is by uploadId, not object identity. A running upload is passed to onFinished and
     * then set to paused. Each queue loses only its first entry with that id, and each removal
     * sends onPause. Example: upload 7, running and held in the running queue, gives onFinished,
     * status PAUSED, one onPause, and the removal of its running-queue entry.
     */
    public void removeUpload(BaseUpload baseUpload) {
        if (baseUpload.getUploadStatus() == BaseUpload.STATUS_RUNNING) {
            onFinished(baseUpload);
            baseUpload.pauseUpload();
        }

        for (BaseUpload upload : pendingQueue) {
            if (upload.uploadId != baseUpload.uploadId) {
                continue;
            }
            if (getListener() != null) {
                getListener().onPause(upload);
            }
            FxLog.error("UploadManager remove for mUploadWaitingQueue uploadId=%s", upload.uploadId);
            pendingQueue.remove(upload);
            break;
        }
        for (BaseUpload upload : runningQueue) {
            if (upload.uploadId != baseUpload.uploadId) {
                continue;
            }
            if (getListener() != null) {
                getListener().onPause(upload);
            }
            FxLog.error("UploadManager remove for mUploadRunningQueue uploadId=%s", upload.uploadId);
            runningQueue.remove(upload);
            break;
        }
    }

    public void enqueue(BaseUpload baseUpload) {
        pendingQueue.add(baseUpload);
    }

    public BaseUpload pollNextUpload() {
        return pendingQueue.poll();
    }

    public LinkedBlockingQueue<BaseUpload> getPendingQueue() {
        return pendingQueue;
    }

    public LinkedBlockingQueue<BaseUpload> getRunningQueue() {
        return runningQueue;
    }

    public BaseUpload findRunningUpload(long uploadId) {
        for (BaseUpload upload : getRunningQueue()) {
            if (upload.uploadId == uploadId) {
                return upload;
            }
        }
        return null;
    }


    public BaseUpload findPendingUpload(long uploadId) {
        for (BaseUpload upload : getPendingQueue()) {
            if (upload.uploadId == uploadId) {
                return upload;
            }
        }
        return null;
    }

    /**
     * Running entries win when an id appears in both queues; null means neither queue has it.
     */
    public BaseUpload findUpload(long uploadId) {
        BaseUpload baseUpload = findRunningUpload(uploadId);
        if (baseUpload == null) {
            baseUpload = findPendingUpload(uploadId);
        }
        return baseUpload;
    }

    /**
     * Returns true as soon as one running upload is marked non-concurrent; an empty running queue
     * gives false.
     */
    public boolean hasNonConcurrentRunning() {

        for (BaseUpload baseUpload : runningQueue) {
            if (!baseUpload.isConcurrent) {
                return true;
            }
        }
        return false;
    }

}
