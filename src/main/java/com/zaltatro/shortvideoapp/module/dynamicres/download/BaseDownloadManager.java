/*
 * Runs a batch of downloads through a FileDownloader queue and turns the library's per-task events
 * into ResultCallback calls. startDownload wraps each model with the subclass's createTask,
 * records it in taskMap by tag, and starts the queue. The shared listener maps each event back to
 * its wrapper through the task tag.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.wrapper.ItemWrapper;
import com.zaltatro.shortvideo.common.wrapper.ResultCallback;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDownloadManager<T> {
    protected String rootDir;
    /**
     * Tracked tasks, keyed by wrapper tag. This tag must equal the download task's tag for
     * listener events to find the entry. Entries leave only on success or through cancelAll.
     */
    protected ConcurrentHashMap<String, ItemWrapper<T>> taskMap;
    protected FileDownloadQueueSet downloader;
    protected ResultCallback<T> callback;

    public BaseDownloadManager(String rootDir) {
        if (TextUtils.isEmpty(rootDir)) {
            throw new IllegalArgumentException("download root dir is not exist!");
        }
        this.rootDir = rootDir;

        taskMap = new ConcurrentHashMap<>();
        // downloadListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        downloader = new FileDownloadQueueSet(downloadListener);
        downloader.setDirectory(rootDir);
        // Every task is fetched again even if the file exists, and a failing task is retried up to
        // two more times.
        downloader.setForceReDownload(true);
        downloader.disableCallbackProgressTimes();
        downloader.setAutoRetryTimes(2);
    }

    /**
     * 排队管理
     */
    public void startDownload(List<T> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }

        ItemWrapper<T> task = null;
        List<BaseDownloadTask> downloadList = new ArrayList<>();
        for (T model : tasks) {
            task = createTask(model);
            // A model with no wrapper or an empty summary is skipped entirely: it is neither
            // queued nor tracked.
            if (task == null || TextUtils.isEmpty(task.getSummary())) {
                continue;
            }
            // Only DynamicResDownloadJob exposes a library task. Any other wrapper type would be
            // tracked but never downloaded.
            if (task instanceof DynamicResDownloadJob) {
                downloadList.add(((DynamicResDownloadJob) task).task);
            }

            registerTask(task);
        }

        downloader.downloadTogether(downloadList);
        downloader.start();

        FxLogger.debug("SvBaseDownLoader", "startDownload: " + downloadList.size());
    }

    private void registerTask(ItemWrapper<T> item) {
        taskMap.put(item.getTag(), item);
        item.reset();
    }

    /**
     * pending passes state 1, paused and error pass 3, and completed passes 5. Only 5 removes the
     * entry and hands the local path to the wrapper's setTag, which for DynamicResDownloadJob
     * starts verification. onStarted fires whenever the map is empty after an event; with three
     * tasks, that is after the third completes.
     */
    public void onTaskStateChanged(String id, int state, String local, int error) {
        ItemWrapper<T> track = taskMap.get(id);
        if (state == 5) {
            // 下载成功
            if (track != null) {
                track.setTag(local);
            }
            taskMap.remove(id);
        }

        if (callback != null && track != null) {
            callback.onFinished(track.getData(), state, local, error);
        }
        if (taskMap.isEmpty() && callback != null) {
            callback.onStarted();
        }
    }

    public void onTaskProgress(String id, int percent) {
        ItemWrapper<T> track = taskMap.get(id);
        if (track != null) {
            track.setStatus(percent);
        }
        if (callback != null && track != null) {
            callback.onProgress(track.getData(), percent);
        }
    }

    /**
     * 停止所有任务
     */
    public void cancelAll() {
        // Pausing by listener stops every task started with this listener, from every batch.
        // Because the callback is cleared, setCallback must be called again before later events
        // are reported.
        if (FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().pause(downloadListener);
            FileDownloader.getImpl().unBindService();
        }

        taskMap.clear();
        callback = null;
    }


    public abstract ItemWrapper<T> createTask(T model);

    private FileDownloadListener downloadListener = new LoggingDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (task != null) {
                String id = (String) task.getTag();
                onTaskStateChanged(id, 1, task.getTargetFilePath(), 1);
            }

        }

        @Override
        protected void progress(BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (task != null) {
                String id = (String) task.getTag();
                // The rate is clamped to 0..1 and the percent truncated: 512 of 2048 bytes gives
                // 25, and a total of -1 gives 0.
                float rate = Math.max(0, Math.min(1f, soFarBytes / (float) totalBytes));
                int percent = (int) (100 * rate);
                onTaskProgress(id, percent);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            if (task != null) {
                String id = (String) task.getTag();
                onTaskStateChanged(id, 5, task.getTargetFilePath(), 5);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (task != null) {
                String id = (String) task.getTag();
                onTaskStateChanged(id, 3, task.getTargetFilePath(), 3);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            e.printStackTrace();
            if (task != null) {
                String id = (String) task.getTag();
                // An error reports the same state 3 as a pause and differs only in the last
                // argument, 4 instead of 3.
                onTaskStateChanged(id, 3, task.getTargetFilePath(), 4);
            }
        }
    };

    public void setCallback(ResultCallback<T> listener) {
        this.callback = listener;
    }
}
