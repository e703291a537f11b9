/*
 * Runs download commands sent as start intents, passing each action to a DownloadManager3 held in
 * a static field so it outlives a single service instance. The static start helpers build explicit
 * intents for this package. onStartCommand recreates the manager when it is missing or released,
 * attaches a queue-empty listener and routes on the action. When the queue empties, a delayed
 * message checks 15 seconds later whether tasks remain and stops the service if none do; onDestroy
 * releases the manager only when it has no tasks.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadService extends Service {
    /**
     * Holds the service weakly so a pending delayed message does not keep a destroyed service
     * alive; if the reference is cleared, it only logs.
     */
    private static class ServiceHandler extends Handler {
        final WeakReference<DownloadService> serviceRef;

        private ServiceHandler(DownloadService serice) {
            serviceRef = new WeakReference<DownloadService>(serice);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService ser = serviceRef.get();
            if (ser == null) {
                FxLogger.log("DownloadService", "handle service is null");
                return;
            }
            ser.stopIfIdle();
        }
    }

    /**
     * Static so queued downloads survive the service being destroyed while busy; onDestroy clears
     * it only when the manager is idle.
     */
    private static DownloadManager3 taskManager;
    /**
     * Created lazily in onQueueEmpty; at most one check message is pending at a time.
     */
    private Handler checkHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FxLogger.log("DownloadService", "服务创建");
    }

    /**
     * 开服务
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A released manager is replaced with a fresh one built on the application context.
        if (taskManager == null || taskManager.isReleased()) {
            taskManager = new DownloadManager3(getApplicationContext());
        }
        // Attached again on every start, because stopIfIdle detaches it before stopping.
        taskManager.setOnQueueEmptyListener(queueListener);
        // hash is read for every action; the check action sends none, so it is null there.
        String hash = intent.getStringExtra("hash");
        String action = intent.getAction();

        if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_INSERT_TASK".equals(action)) {
            FxLogger.log("DownloadService", "添加下载");
            String singer = intent.getStringExtra("singer");
            String song = intent.getStringExtra("song");
            // startSongTask puts songId as a String, so it is parsed from the string extra when
            // present.
            int songId = intent.getIntExtra("songId", 0);
            String songIdText = intent.getStringExtra("songId");
            // For example, " 42 " trims to 42; "abc" is logged and songId keeps the int-extra
            // value, which is 0 for a String extra.
            if (!TextUtils.isEmpty(songIdText)) {
                try {
                    songId = Integer.parseInt(songIdText.trim());
                } catch (NumberFormatException e) {
                    FxLogger.log("DownloadService", "invalid songId " + songIdText);
                }
            }
            // multiTrack is a boolean here, written from the hidden argument of startSongTask.
            boolean hidden = intent.getBooleanExtra("multiTrack", false);
            boolean forward = intent.getBooleanExtra("forward", false);
            String cmdType = intent.getStringExtra("fileType");
            boolean isPayMusic = intent.getBooleanExtra("isPayMusic", false);
            int taskType = intent.getIntExtra("taskType", 0);
            // Extras map onto task fields as they stand: singer to coverUrl, song to coverPath,
            // songId to extraCount and isPayMusic to shortVideo. cmdType keeps the task's default
            // when the extra is empty.
            DownloadManager3.DownloadTask task = new DownloadManager3.DownloadTask(hash);
            task.coverUrl = singer;
            task.coverPath = song;
            task.extraCount = songId;
            task.hidden = hidden;
            task.shortVideo = isPayMusic;
            task.taskType = taskType;
            if (!TextUtils.isEmpty(cmdType)) {
                task.cmdType = cmdType;
            }
            File dir = FileUtils2.getDownloadDir(getApplicationContext());
            // Song tasks always save into the directory from FileUtils2.getDownloadDir, with
            // forward passed through to the manager.
            taskManager.addTaskToDirectory(task, forward, dir);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK".equals(action)) {
            String url = intent.getStringExtra("url");
            String savePath = intent.getStringExtra("savePath");
            int taskType = intent.getIntExtra("taskType", 0);
            // Video tasks use the caller's save path instead of the download directory.
            taskManager.addTask(url, hash, savePath, taskType);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_UPDATE_TASK".equals(action)) {
            FxLogger.log("DownloadService", "修改任务");
            int isSingTask = intent.getIntExtra("isSingTask", 0);
            // isSingTask 0 patches the stored item's fields; any other value only records the sing
            // time.
            if (isSingTask == 0) {
                String name = intent.getStringExtra("name");
                int size = intent.getIntExtra("size", 0);
                String path = intent.getStringExtra("path");
                int duration = intent.getIntExtra("duration", 0);
                int bitRate = intent.getIntExtra("bitRate", 0);
                String singer = intent.getStringExtra("singer");
                String display = intent.getStringExtra("display");
                int songId = intent.getIntExtra("songId", 0);
                int multiTrack = intent.getIntExtra("multiTrack", 0);
                taskManager.addDownloadItem(hash, name, size, path, duration, bitRate, singer, display, songId, multiTrack);
            } else {
                long costTime = intent.getLongExtra("singTime", 0);
                taskManager.updateSingTime(hash, costTime);
            }
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_REMOVE_TASK".equals(action)) {
            FxLogger.log("DownloadService", "移除下载");
            taskManager.removeTask(hash);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_DELETE_TASK".equals(action)) {
            FxLogger.log("DownloadService", "删除任务");
            taskManager.deleteTask(hash);
        } else if ("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHECK_TASK".equals(action)) {
            FxLogger.log("DownloadService", "检查任务");
            // The check action adds no work; it only asks the manager to mark unfinished tasks
            // stopped.
            taskManager.markUnfinishedStopped();
        }
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While tasks remain, the static manager is kept so the next onStartCommand reuses it.
        if (taskManager != null && !taskManager.hasTasks()) {
            FxLogger.log("DownloadService", "destory manager");
            taskManager.release();
            taskManager = null;
        } else {
            FxLogger.log("DownloadService", "just destory");
        }
    }

    /**
     * Stops when there is no live manager or its queue is empty. The queue listener is detached
     * first so it cannot post another check for a service that is stopping.
     */
    private void stopIfIdle() {
        FxLogger.log("DownloadService", "checkStop");
        if (taskManager == null || taskManager.isReleased() || taskManager.hasTasks() == false) {
            FxLogger.log("DownloadService", "stop service");
            if (taskManager != null) {
                taskManager.setOnQueueEmptyListener(null);
            }
            stopSelf();
        }
    }

    /**
     * 启动一个下载的任务
     *
     * @param context
     * @param url
     * @param fileHash
     * @param savePath
     * @param taskType
     */
    public static void startVideoTask(Context context, String url, String fileHash, String savePath, int taskType) {
        // The explicit class plus package keeps the intent inside this app. startService failures,
        // such as the platform refusing a background start, are printed and dropped.
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", url);
        intent.putExtra("savePath", savePath);
        intent.putExtra("taskType", taskType);
        intent.putExtra("hash", fileHash);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * songId is put as a String and isPayMusic is always true; onStartCommand reads both
     * accordingly.
     */
    public static void startSongTask(Context context, String hash, String singer, String song, String songId, boolean hidden, boolean forward, String cmdType, int taskType) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_INSERT_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        intent.putExtra("singer", singer);
        intent.putExtra("song", song);
        intent.putExtra("songId", songId);
        intent.putExtra("forward", forward);
        intent.putExtra("multiTrack", hidden);
        intent.putExtra("fileType", cmdType);
        intent.putExtra("isPayMusic", true);
        intent.putExtra("taskType", taskType);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startRemoveTask(Context context, String hash) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_REMOVE_TASK");
        intent.setPackage(context.getPackageName());
        intent.putExtra("hash", hash);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no hash extra.
     */
    public static void startCheckTask(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("com.zaltatro.fanxing.ACTION_DOWNLOAD_CHECK_TASK");
        intent.setPackage(context.getPackageName());
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    DownloadManager3.OnQueueEmptyListener queueListener = new DownloadManager3.OnQueueEmptyListener() {
        @Override
        public void onQueueEmpty(DownloadManager3 manager) {
            FxLogger.log("DownloadService", "onTaskQueueEmpty");
            if (checkHandler == null) {
                // The handler binds to the looper of the thread that first calls onQueueEmpty.
                checkHandler = new ServiceHandler(DownloadService.this);
            }
            // A pending check is not rescheduled, so repeated empty-queue reports lead to one
            // check, 15 000 ms after the first.
            if (checkHandler.hasMessages(0) == false) {
                FxLogger.log("DownloadService", "post check");
                checkHandler.sendEmptyMessageDelayed(0, 15 * 1000);
            }
        }
    };
}
