/*
 * Runs uploads through a shared UploadQueue. Callers add a BaseUpload, optionally only on Wi-Fi,
 * and it goes onto the pending queue. scheduleUploads then takes one entry at a time and starts it
 * unless five uploads are already running or a non-concurrent one is running. The single instance,
 * reached through getInstance, needs init before any queue or context access, or those accessors
 * throw IllegalArgumentException. All callbacks pass through one dispatcher that forwards each
 * event to the listener registered under the upload's uploadId, and a success removes the upload
 * from the queue and schedules the next one.
 */
package com.zaltatro.shortvideo.common.upload;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.upload.callback.UploadListener;
import com.zaltatro.shortvideo.common.upload.model.BaseUpload;
import com.zaltatro.shortvideo.common.upload.model.UploadQueue;
import com.zaltatro.shortvideo.common.util.DeviceUtil;
import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * UploadManager is the central class in the upload library that manages upload Taskes.
 * This class is used to initializing upload starting and queued,
 * delivering upload status to the upload listener
 */
public class UploadManager {

    private Application application;
    private UploadQueue uploadQueue;

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and Java
     * class initialization makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final UploadManager instance = new UploadManager();
    }

    private UploadManager() {

    }

    /**
     * Returns the global upload singleton UploadManager instance.<br>
     * <p>
     * Before using the UploadManager ,should
     * call {@link #init(android.app.Application, UploadQueue)} to initialize.
     */
    public static UploadManager getInstance() {
        return UploadManager.SingletonHolder.instance;
    }

    /**
     * The listener handed out by getListener and used by UploadQueue; it routes every event by
     * uploadId to at most one registered listener.
     */
    public CallbackDispatcher dispatcher = new CallbackDispatcher();

    public UploadListener getListener() {
        return dispatcher;
    }

    /**
     * A second registration for the same id replaces the first, and a null listener makes the
     * ConcurrentHashMap throw NullPointerException.
     */
    public void addListener(long uploadId, UploadListener listener) {
        dispatcher.register(uploadId, listener);
    }

    public void removeListener(long uploadId) {
        dispatcher.unregister(uploadId);
    }

    /**
     * Initializing the UploadManager
     */
    public void init(Application application, UploadQueue uploadQueue) {
        // A later call replaces both the context and the queue.
        this.application = application;
        this.uploadQueue = uploadQueue;
    }

    /**
     * Throws until init has stored an application, so the Wi-Fi check and the toast both depend on
     * init running first.
     */
    private Context getContext() {
        if (application == null) {
            throw new IllegalArgumentException("SVUploadManager Not initialized yet");
        }
        return application;
    }

    /**
     * Every queue operation, including scheduling, cancelling and the running-queue size check,
     * goes through here and throws IllegalArgumentException before init.
     */
    private UploadQueue getQueue() {
        if (uploadQueue == null) {
            throw new IllegalArgumentException("SVUploadManager Not initialized yet");
        }
        return uploadQueue;
    }

    public synchronized void addUpload(final BaseUpload baseUpload, boolean isCheckNetWork, boolean isStart) {
        addUploadWithStorage(baseUpload, isCheckNetWork, isStart, false);
    }


    /**
     * add an baseUpload to the queue ,it will be run immediately or later depend on the startTasks.
     *
     * @param baseUpload   An baseUpload that want to upload
     * @param isCheckNetWork Whether to check the network
     */
    public synchronized void addUploadWithStorage(final BaseUpload baseUpload, boolean isCheckNetWork, boolean isStart, boolean isAddStorage) {
        if (baseUpload != null) {
            FxLog.debug("UploadManager add  checkNetwork=%s,reset=%s,upload=%s,isAddStorage=%b", isCheckNetWork, isStart, baseUpload.toString(), isAddStorage);
        }
        // With the check on, anything other than a Wi-Fi connection goes to showNetworkTip and the
        // upload is not enqueued. With it off, the upload is queued whatever the network state is.
        if (isCheckNetWork) {
            if (!DeviceUtil.isWifiConnected(getContext())) {
                showNetworkTip(baseUpload, isStart);
                return;
            }
        }
        enqueueUpload(baseUpload);
    }


    /**
     * Posts a delayed task when a network is available, otherwise asks the user
     * to check the network
     *
     * @param baseUpload Need to upload tasks
     */
    private void showNetworkTip(BaseUpload baseUpload, boolean isStart) {
        if (DeviceUtil.isNetworkConnected(getContext())) {
            AppManager.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        } else {
            Toast.makeText(getContext(), "请检查网络!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Method to internally enqueue baseUpload to the waiting queue
     */
    public synchronized void enqueueUpload(BaseUpload baseUpload) {
        // No callback is sent on enqueueing: onResume reports a finished transfer and onDelete a
        // removed upload.
        getQueue().enqueue(baseUpload);
        // Scheduling right after the add lets a new upload start at once when a slot is free.
        // Otherwise it waits for a later scheduleUploads call, such as the one made after each
        // success.
        scheduleUploads();
    }


    /**
     * Method to internally scheduleUploads the available threads with baseUpload in the waiting queue
     */
    public synchronized void scheduleUploads() {
        BaseUpload baseUpload = null;
        try {
            FxLog.verbose("LzUploadManager run threadId=%s", Thread.currentThread().getName());
            // At most five uploads run at once. For example, with five entries in the running
            // queue the call returns and the pending upload stays queued.
            if (getRunningQueue().size() >= 5) {
                return;
            }
            // A single running upload with isConcurrent false blocks every other start until it
            // leaves the running queue.
            if (getQueue().hasNonConcurrentRunning()) {
                return;
            }

            // Only one upload is taken per call. It has already left the pending queue before
            // startUpload runs, so a failure below does not put it back.
            baseUpload = getQueue().pollNextUpload();
            if (baseUpload == null) {
                return;
            }
            startUpload(baseUpload);
        } catch (Exception e) {
            if (baseUpload != null && dispatcher != null) {
                dispatcher.onError(baseUpload, false, e.getMessage(), 0);
                baseUpload.failedUpload();
            }
        }
    }

    public LinkedBlockingQueue<BaseUpload> getRunningQueue() {
        return getQueue().getRunningQueue();
    }

    /**
     * Routes each UploadListener event to the listener registered for the upload's current
     * uploadId. Events for a null upload, or for an id with no listener, are dropped. Because the
     * lookup uses the id at call time, an upload whose id was reset to 0 no longer reaches the
     * listener registered under its earlier id.
     */
    private class CallbackDispatcher implements UploadListener {
        private Map<Long, UploadListener> listeners = new ConcurrentHashMap<Long, UploadListener>();

        public void register(long uploadId, UploadListener listener) {
            listeners.put(uploadId, listener);
        }

        public void unregister(long uploadId) {
            listeners.remove(uploadId);
        }


        @Override
        public void onResume(BaseUpload baseUpload) {
            if (baseUpload == null) {
                return;
            }
            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onResume(baseUpload);
            }
        }

        @Override
        public void onError(final BaseUpload baseUpload, boolean isCancel, String errorMessage, int errorCode) {
            if (baseUpload == null) {
                return;
            }

            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onError(baseUpload, isCancel, errorMessage, errorCode);
            }


        }

        @Override
        public void onStart(BaseUpload baseUpload) {
            if (baseUpload == null) {
                return;
            }
            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onStart(baseUpload);
            }

        }

        @Override
        public void onPause(BaseUpload baseUpload) {
            if (baseUpload == null) {
                return;
            }
            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onPause(baseUpload);
            }
        }

        @Override
        public void onProgress(BaseUpload baseUpload, float precent, float speed) {
            if (baseUpload == null) {
                return;
            }
            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onProgress(baseUpload, precent, speed);
            }
        }

        @Override
        public void onCancel(BaseUpload baseUpload) {
            if (baseUpload == null) {
                return;
            }
            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onCancel(baseUpload);
            }

        }

        @Override
        public void onSuccess(final BaseUpload baseUpload) {
            if (baseUpload == null) {
                return;
            }

            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onSuccess(baseUpload);
            }

            // Removing the finished upload frees its running slot before the next upload is
            // scheduled. removeUpload also sends onPause through this dispatcher for any queue
            // entry it drops, so the listener can hear onPause after onSuccess.
            UploadManager.this.getQueue().removeUpload(baseUpload);
            UploadManager.getInstance().scheduleUploads();
        }

        @Override
        public void onDelete(BaseUpload baseUpload) {
            if (baseUpload == null) {
                return;
            }
            UploadListener listener = listeners.get(baseUpload.uploadId);
            if (listener != null) {
                listener.onDelete(baseUpload);
            }
        }
    }

    public void cancelUpload(long uploadId) {
        FxLog.debug("UploadManager cancel uploadId= %d", uploadId);
        // Running uploads are searched before pending ones, and an unknown id does nothing. The
        // queue's onStopped runs before listeners hear onCancel.
        BaseUpload baseUpload = getQueue().findUpload(uploadId);
        if (baseUpload != null) {
            getQueue().onStopped(baseUpload);
            if (dispatcher != null) {
                dispatcher.onCancel(baseUpload);
            }
        }
    }

    private void startUpload(BaseUpload baseUpload) {
        // A paused upload is dropped here: it was already polled from the pending queue and is
        // neither started nor put back.
        if (baseUpload == null || baseUpload.getUploadStatus() == BaseUpload.STATUS_PAUSED) {
            return;
        }

        FxLog.debug("UploadManager startUpload mBaseUpload=%s", baseUpload);
        // An upload with id 0 is not started. resetUpload(true) sets its id, progress and status
        // to 0, and onStarted is not called for it.
        if (baseUpload.uploadId != 0) {

            if (dispatcher != null) {
                // The listener hears onStart before the queue's onStarted runs.
                dispatcher.onStart(baseUpload);
            }

            getQueue().onStarted(baseUpload);
        } else {
            baseUpload.resetUpload(true);
        }
    }

}
