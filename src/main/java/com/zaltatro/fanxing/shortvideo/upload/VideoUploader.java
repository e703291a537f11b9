/*
 * Uploads recorded sessions one at a time through a process-wide singleton. Sessions wait in a
 * list, and startUpload takes the head and runs it as an UploadTask on a single-thread executor,
 * with the uploading flag blocking a second start meanwhile. The task reports back through the
 * anonymous UploadListener built in the constructor. That listener turns step codes into weighted
 * progress and keeps the latest state in statusBundle for the upload view. It fans each update out
 * to the registered listeners and records APM timing. A completion or error-bit step clears the
 * flag, and a completion also posts the next start to the main thread.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.apm.RateTimeRecorder;
import com.zaltatro.fanxing.core.common.base.config.DkConfigHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.RecordSessionManager;
import com.zaltatro.fanxing.shortvideo.controller.UploadView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadListener;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadStateListener;
import com.zaltatro.shortvideo.common.task.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频上传器
 */
public class VideoUploader {
    /**
     * Pending sessions, head first; addSessionWithPriority can put a session at the front.
     */
    private List<RecordSession> sessionQueue;
    private RecordSession currentSession;
    /**
     * With a single thread, a newly submitted task can only run after the previous one ends or is
     * interrupted.
     */
    private ExecutorService executor;
    private UploadTask uploadTask;
    private Future uploadFuture;
    /**
     * While true, startUpload returns at once; it is cleared by onUploadCompleted, cancelUpload
     * and the failure paths in startUpload.
     */
    private AtomicBoolean uploading;
    /**
     * Sum of the weights of activeSteps, recomputed by setActiveSteps and used as the divisor in
     * getTotalProgress.
     */
    private float totalWeight = 0;
    private final String stepKey = "step";
    private final String progressKey = "progress";
    /**
     * When null, getTotalProgress falls back to getDefaultSteps; cancelUpload resets it to null.
     */
    private List<Integer> activeSteps;
    /**
     * 每一个步骤的进度
     */
    private SparseIntArray stepProgress = new SparseIntArray();

    /**
     * Re-read from config on every startUpload; when false, per-task timing in onTaskStart and
     * onTaskFinish is skipped.
     */
    private boolean reportEnabled = true;

    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<UploadStateListener> listeners = new HashSet<>();
    private UploadListener uploadCallback;

    /**
     * 每一个步骤在总进度中的权重
     */
    private SparseIntArray stepWeights = new SparseIntArray() {
        {
            // The default steps 6, 1, 7, 8 and 2 weigh 30+12+2+1+45 = 90, so step 2 finished alone
            // gives 45/90 = 50%.
            put(2, 45);
            put(1, 12);
            put(16, 10);
            put(6, 30);
            put(7, 2);
            put(8, 1);
            put(19, 45);
            put(18, 30);
        }
    };

    private UploadView uploadView;

    /**
     * Latest step, total progress, Failed flag, extras and share summary, replayed into any view
     * passed to setUploadView.
     */
    private Bundle statusBundle = new Bundle();

    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes that
     * creation happen once.
     */
    public static VideoUploader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final VideoUploader INSTANCE = new VideoUploader();
    }

    private VideoUploader() {
        uploadCallback = new UploadListener() {
            // Once a timed task fails, timing of later tasks is skipped until clearApmState or
            // onRetry resets this.
            boolean taskFailed;
            private RateTimeRecorder apmRecorder;

            // Limits onError to ending the upload recorder once per initApm or onRetry cycle.
            private boolean errorReported = false;
            // Start times keyed by task priority, so a second start with the same priority
            // overwrites the first.
            private ConcurrentHashMap<Integer, Long> taskStartTimes = new ConcurrentHashMap();
            boolean disabled = false;

            @Override
            public boolean isStepEnabled() {
                // The step code is whatever onProgress last stored; 0 if none.
                int step = statusBundle.getInt(stepKey);
                FxLogger.debug("VideoUploader", "current status enable ? :" + ((step & 0x8000) == 32768) + ",step = " + step);
                // True when bit 0x8000 is set or bits 2 and 4 are both set: 32776 (0x8008) and
                // step 6 pass, step 2 does not.
                return (step & 0x8000) == 32768 || (step & 6) == 6;
            }

            @Override
            public void onTaskUpdate(Task task) {

            }

            @Override
            public synchronized void onProgress(int step, int subProgress, Bundle extra) {
                // Updates the weighted share of this step before summing, so the total already
                // includes this update.
                updateStepProgress(step, subProgress);
                int totalProgress = getTotalProgress();
                FxLogger.debug("VideoUploader", "upload real progress= " + totalProgress);
                statusBundle.putInt(stepKey, step);
                statusBundle.putInt(progressKey, totalProgress);
                // The Failed flag is only ever set here; startUpload clears the whole bundle for
                // the next session.
                if (uploadTask != null && uploadTask.getTaskBus() != null && uploadTask.getTaskBus().isFailed()) {
                    statusBundle.putBoolean("Failed", true);
                }
                if (extra != null) {
                    // Extras are merged after step and progress, so an extra with the same key
                    // replaces those values.
                    statusBundle.putAll(extra);
                }
                // The summary uses the manager's session for source 0, not currentSession.
                RecordSession recordSession = RecordSessionManager.getInstance().getSessionForSource(0);
                // 32776: 上传完成
                if (recordSession != null && step == 32776) {
                    reportBufferCount(recordSession.mPubCnt);
                    reportSuccess(recordSession.isNetRetry);
                    String topic = recordSession.getTopicInfo() == null ? null : recordSession.getTopicInfo().getTitle();
                    String desc = "";
                    if (!TextUtils.isEmpty(recordSession.getVideoTitle())) {
                        desc = recordSession.getVideoTitle();
                    }
                    String shareSummary = "";
                    if (!TextUtils.isEmpty(topic)) {
                        shareSummary = desc + "#" + topic + "#";
                    } else {
                        shareSummary = desc;
                    }
                    statusBundle.putString("share_summary", shareSummary);

                }
                notifyProgress(step, totalProgress, statusBundle);
            }


            @Override
            public synchronized void clearApmState() {
                if (disabled)
                    return;
                FxLogger.debug("TASK_APM ", " initApm ");
                taskFailed = false;
                if (taskStartTimes != null)
                    taskStartTimes.clear();
                return;
            }

            @Override
            public synchronized void initApm() {
                if (disabled)
                    return;
                FxLogger.debug("TASK_APM ", " initApm ");
                errorReported = false;
                apmRecorder = new RateTimeRecorder(ApmDataEnum.APM_FX_SV_PUB_UPLOAD).withParam("sf", "1").start();
                return;
            }


            @Override
            public synchronized <T> void onError(T data, int type) {
                if (disabled)
                    return;
                // When no recorder exists, nothing is recorded, but errorReported is still set
                // below, which blocks later reports until a reset.
                if (apmRecorder != null && !errorReported) {
                    FxLogger.debug("TASK_APM ", " onApmError ");
                    apmRecorder.withValue(data).withType(type).withFlag(false).end();
                    if (currentSession != null) {
                        // Counts failed attempts on the current session; onProgress later reports
                        // the manager session's mPubCnt as buffer count.
                        currentSession.mPubCnt++;
                    }
                }
                this.errorReported = true;
            }

            // Ends the recorder as a success, tagging whether the session was a network retry; it
            // does not check errorReported.
            public synchronized void reportSuccess(boolean isRetry) {
                if (disabled)
                    return;
                FxLogger.debug("TASK_APM ", " onApmSuccess ");
                if (apmRecorder != null) {
                    apmRecorder.withFlag(true).withParam("para", isRetry ? "1" : "0").end();
                }
                return;
            }

            @Override
            public synchronized void onTaskStart(Task task) {
                if (disabled)
                    return;
                // A null task, an earlier failure or disabled reporting leaves no start time, so
                // onTaskFinish then records nothing for that task.
                if (task == null || taskStartTimes == null || taskFailed || !reportEnabled) {
                    return;
                }
                int priority = task.getPriority();
                FxLogger.debug("TASK_APM ", " onTaskStartApm " + task.getName() + ", taskId =" + priority);
                taskStartTimes.put(priority, SystemClock.elapsedRealtime());
                return;
            }


            @Override
            public synchronized void onTaskFinish(Task task) {
                if (disabled)
                    return;
                if (task == null || taskStartTimes == null || taskFailed || !reportEnabled) {
                    return;
                }
                // 忽略耗时过短的成功任务
                if (task.isSuccess() && task.getCostTime() < 10) {
                    return;
                }
                Long startTime = taskStartTimes.get(task.getPriority());
                // Only tasks whose start was recorded are timed; a failure here sets taskFailed,
                // which stops timing of every later task.
                if (startTime != null && startTime > 0) {
                    if (!task.isSuccess()) {
                        taskFailed = true;
                    }
                    FxLogger.debug("TASK_APM ", " onTaskFinishApm " + task.getName() + ", taskId =" + task.getPriority() + " isSuccess = " + task.isSuccess() + "startTime " + startTime);
                    new RateTimeRecorder(ApmDataEnum.APM_FX_SV_PUB_UPLOAD_TASK).withTime(startTime).withParam("para", task.getPriority() + "").withFlag(task.isSuccess()).end();
                }
                // Finishing priority 17 suppresses any later onError report to the upload
                // recorder.
                if (task.getPriority() == 17) {
                    errorReported = true;
                }
                return;
            }

            @Override
            public synchronized void onRetry(int type) {
                if (disabled)
                    return;
                FxLogger.debug("TASK_APM ", " onRetry count= " + type);
                errorReported = false;
                taskFailed = false;
                return;
            }


            // Sends a one-off count record, separate from the upload recorder.
            public synchronized void reportBufferCount(int bc) {
                if (disabled)
                    return;
                new RateTimeRecorder(ApmDataEnum.APM_FX_SV_PUB_UPLOAD_COUNT).start().withFlag(true).withParam("buf_cnt", String.valueOf(bc)).end();
            }


        };
        FxLogger.debug("VideoUploader", "init VideoUploader on " + Thread.currentThread().getName());
        sessionQueue = new ArrayList<>();
        uploading = new AtomicBoolean(false);
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns a new list on each call, so callers may change it freely.
     */
    public List<Integer> getDefaultSteps() {
        List<Integer> steps = new ArrayList<>();
        steps.add(6);
        steps.add(1);
        steps.add(7);
        steps.add(8);
        steps.add(2);
        return steps;
    }

    public void addListener(UploadStateListener listener) {
        if (listener == null)
            return;
        this.listeners.add(listener);
    }

    public void removeListener(UploadStateListener listener) {
        if (listener == null)
            return;
        this.listeners.remove(listener);
    }

    /**
     * The view must be non-null; it is shown at once and given the last stored state.
     */
    public final void setUploadView(UploadView view) {
        this.uploadView = view;
        this.uploadView.show();
        restoreView(this.uploadView);
    }

    private void restoreView(UploadView uploadView) {
        // Falls back to step 2 and progress 0 when nothing is stored, as right after startUpload
        // clears the bundle.
        uploadView.updateStatus(statusBundle.getInt(stepKey, 2), statusBundle.getInt(progressKey, 0), statusBundle);
    }

    private void notifyProgress(int status, int progress, Bundle extra) {
        FxLogger.info(" updateUploaderView step=" + status + "  subProgress" + progress + " data=" + extra);
        // Completion and error handling run once per listener. The uploading flag is cleared
        // once, after the view is updated, whether or not any listener is registered.
        for (UploadStateListener listener : listeners) {
            // 32776: 上传完成；0x4000 位: 出错
            if (status == 32776) {
                listener.onComplete();
                RecordSessionManager.getInstance().clearCacheAndDraft();
            } else if ((status & 0x4000) == 16384) {
                // Listeners get Integer.MIN_VALUE when the extras carry no errorCode.
                listener.onError(extra.getInt("errorCode", Integer.MIN_VALUE));
            } else {
                listener.onProgress(progress);
            }
        }
        if (uploadView != null) {
            uploadView.updateStatus(status, progress, extra);
        }
        if (status == 32776 || (status & 0x4000) == 16384) {
            VideoUploader.getInstance().onUploadCompleted();
        }
        if (status == 32776) {
            // The next queued session starts after the view's posted handling of this one, which
            // cancels the finished task, and as addSession would have started it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startUpload(true);
                }
            });
        }
    }

    /**
     * Starts the next session with clear set to false, unlike addSession.
     */
    private void scheduleUpload() {
        startUpload(false);
    }

    /**
     * Appends to the tail; if an upload is running it stays queued until the posted start after
     * completion.
     */
    public void addSession(RecordSession session) {
        synchronized (sessionQueue) {
            sessionQueue.add(session);
        }
        startUpload(true);
    }

    public final void addSessionWithPriority(RecordSession session, boolean priority) {
        synchronized (sessionQueue) {
            if (priority) {
                sessionQueue.add(0, session);
            } else {
                sessionQueue.add(session);
            }
        }
        scheduleUpload();
    }

    public void startUpload(boolean clear) {
        // Refreshed even when the call returns early below.
        reportEnabled = DkConfigHelper.getInt("opus_publish_task_report", 1) == 1;
        if (isUploading() || sessionQueue == null || sessionQueue.isEmpty()) {
            return;
        }
        statusBundle.putBoolean("Failed", false);
        FxLogger.debug("VideoUploader", "startUpload");
        // Set before the head is removed, so a concurrent startUpload returns early.
        uploading.getAndSet(true);
        try {
            currentSession = sessionQueue.remove(0);
            // A null entry is skipped, and the next queued session is tried with clear set to
            // false.
            if (currentSession == null) {
                uploading.getAndSet(false);
                if (sessionQueue != null && !sessionQueue.isEmpty()) {
                    scheduleUpload();
                }
                return;
            }
            // Progress, stored status and APM flags restart from zero for each session.
            statusBundle.clear();
            stepProgress.clear();
            clearApmState();
            // An existing task is cancelled and the previous future is interrupted. A new task is
            // built for the current session and clear flag.
            if (uploadTask != null) {
                uploadTask.cancel();
                if (uploadFuture != null) {
                    FxLogger.debug("VideoUploader", "  startUpload cancel pre =" + uploadFuture.cancel(true));
                }
            }
            uploadTask = new UploadTask(uploadCallback, currentSession, clear);
            uploadFuture = executor.submit(uploadTask);
        } catch (Exception e) {
            e.printStackTrace();
            uploading.getAndSet(false);
            if (sessionQueue != null && !sessionQueue.isEmpty()) {
                scheduleUpload();
            }
        }

    }

    public void initApm() {
        if (uploadCallback != null)
            uploadCallback.initApm();
    }

    public void clearApmState() {
        if (uploadCallback != null)
            uploadCallback.clearApmState();
    }


    /**
     * Logs the number of queued sessions as a side effect.
     */
    public final boolean isUploading() {
        FxLogger.debug("VideoUploader", "uploader is uploading ? " + uploading.get() + ". remaining task:" + sessionQueue.size());
        return uploading.get();
    }

    /**
     * Only clears the flag; starting the next session is left to the caller.
     */
    public final void onUploadCompleted() {
        FxLogger.debug("VideoUploader", "uploadCompleted");
        uploading.getAndSet(false);
    }

    /**
     * Does not touch the queue; returns the future's cancel result, or true when there is no
     * future or it was already cancelled.
     */
    public final boolean cancelUpload() {
        if (stepProgress != null) {
            stepProgress.clear();
        }
        activeSteps = null;
        uploading.getAndSet(false);
        releaseTask();
        if (uploadFuture != null && !uploadFuture.isCancelled()) {
            boolean cancel = uploadFuture.cancel(true);
            FxLogger.debug("VideoUploader", "stop current future." + cancel);
            return cancel;
        }
        return true;
    }

    /**
     * After this, pauseUpload does nothing, and isUploadPaused and isUploadFailed return false.
     */
    public final void releaseTask() {
        if (uploadTask != null) {
            uploadTask.recycle();
        }
        uploadTask = null;
    }

    /**
     * 暂停当前上传任务
     */
    public void pauseUpload() {
        if (uploadTask != null && uploadTask.getTaskBus() != null) {
            uploadTask.getTaskBus().pause();
        }
    }

    /**
     * Stores the weighted share, not a percentage: weight 12 at 50% stores 6.
     */
    public void recordStepProgress(int priority, float progress) {
        stepProgress.put(priority, Math.round(progress));
    }

    /**
     * Each step adds stored/totalWeight*100 and the int sum is truncated at every step: with 90,
     * shares 30, 12 and 23 give 33, then 46, then 71.
     */
    public int getTotalProgress() {
        if (activeSteps == null) {
            setActiveSteps(getDefaultSteps());
        }
        int progress = 0;
        for (int step : activeSteps) {
            progress += stepProgress.get(step) / totalWeight * 100;
        }
        return progress;
    }

    /**
     * Keeps a reference to the given list; a step with no weight adds 0 and so never counts toward
     * progress.
     */
    public void setActiveSteps(List<Integer> steps) {
        activeSteps = steps;
        totalWeight = 0;
        for (int step : steps) {
            totalWeight += stepWeights.get(step);
        }
    }

    /**
     * SparseIntArray keys are sorted, so the lowest matching key wins; unmatched step codes change
     * nothing.
     */
    private synchronized void updateStepProgress(int step, int subProgress) {
        for (int i = 0; i < stepWeights.size(); i++) {
            int priority = stepWeights.keyAt(i);
            if (matchesStep(step, priority)) {
                FxLogger.debug("VideoUploader", "chq:updateProgress step =" + step + " subProgress= " + subProgress + " key =" + priority);
                // Values above 100 are capped; negative values are passed through.
                if (subProgress > 100) {
                    subProgress = 100;
                }
                // Completion code 32776 has low byte 8, so it fills key 8 with weight 1 at 100%.
                recordStepProgress(priority, stepWeights.get(priority) * 0.01f * subProgress);
                break;
            }
        }
    }

    public boolean isViewReady() {
        return uploadView != null && uploadView.isViewShowing();
    }

    /**
     * Reports false when there is no task or task bus.
     */
    public boolean isUploadPaused() {
        if (uploadTask != null && uploadTask.getTaskBus() != null) {
            return uploadTask.getTaskBus().isPaused();
        }
        return false;
    }

    public boolean isUploadFailed() {
        if (uploadTask != null && uploadTask.getTaskBus() != null) {
            return uploadTask.getTaskBus().isFailed();
        }
        return false;
    }

    /**
     * Compares only the low byte, so 0x4002 and 2 both map to key 2.
     */
    private boolean matchesStep(int step, int priority) {
        return (step & 0xff) == priority;
    }
}
