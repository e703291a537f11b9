/*
 * Bridges a shared file-manager download service to player-level listeners. A lazily built
 * singleton registers one inner listener with that service. The inner listener ignores updates
 * whose module type is not 1 and turns each item status into calls on the registered
 * DownloadListener2s, plus toasts, an analytics event and a media-store insert. The opus given to
 * setOpus goes to the start callback and to the success event, so it must be set before the
 * download starts. release detaches the inner listener and resets listeners, opus and the
 * downloading flag until addListener attaches it again.
 */
package com.zaltatro.shortvideoapp.module.player.download;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.MediaStoreUtils;
import com.zaltatro.shortvideo.common.util.VideoUtils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager2 {

    private com.zaltatro.fanxing.common.filemanager.DownloadManager2 downloadManager;
    /**
     * Notified in insertion order; addListener keeps it free of duplicates.
     */
    private List<DownloadListener2> listeners;
    private OpusInfo opus;
    /**
     * Set by a status 2 update and cleared by status 1, 3 or 4 or by release; status 5 and 6 leave
     * it unchanged.
     */
    private boolean downloading = false;
    /**
     * Whether downloadListener is registered with downloadManager, so addListener never registers
     * it twice.
     */
    private boolean attached = false;

    private static DownloadManager2 instance;

    private DownloadManager2(){
        downloadManager = com.zaltatro.fanxing.common.filemanager.DownloadManager2.getInstance(AppManager.getContext());
        listeners = new ArrayList<DownloadListener2>();
        // The listener is attached in the constructor. After release() it is detached, and
        // addListener attaches it again.
        downloadManager.addListener(downloadListener);
        attached = true;
    }

    /**
     * Double-checked locking: the class lock is taken only while instance is null, and the second
     * check stops two threads that both saw null from each building one.
     */
    public static DownloadManager2 getInstance(){
        if(instance == null){
            synchronized (DownloadManager2.class){
                if(instance == null){
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setOpus(OpusInfo opus) {
        this.opus = opus;
    }

    public void addListener(DownloadListener2 listener){
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
        if(!attached){
            // The shared manager drops its instance when its last listener leaves, so it is
            // fetched again.
            downloadManager = com.zaltatro.fanxing.common.filemanager.DownloadManager2.getInstance(AppManager.getContext());
            downloadManager.addListener(downloadListener);
            attached = true;
        }
    }

    /**
     * Only drops the listener from the list; the inner listener stays attached, so updates still
     * bring toasts, logging and the media scan.
     */
    public void removeListener(DownloadListener2 listener){
        listeners.remove(listener);
    }

    public void release(){
        downloadManager.removeListener(downloadListener);
        attached = false;
        this.opus = null;
        downloading = false;
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Only the first item passed to execute is used, so at least one must be given; the duration
     * read and the media-store insert run on a background thread.
     */
    class MediaScanTask extends AsyncTask<DownloadItem, Void, Void> {

        @Override
        protected Void doInBackground(DownloadItem... downloadItems) {

            DownloadItem item = downloadItems[0];
            long duration = VideoUtils.extractDuration(item.getFilePath());

            MediaStoreUtils.insertVideo(AppManager.getContext(), item.getFilePath(), System.currentTimeMillis(), duration);
            Uri contentUri = Uri.fromFile(new File(item.getFilePath()));
            //更新视频的媒体文件
            AppManager.getContext().sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));

            return null;
        }
    }

    private com.zaltatro.fanxing.common.filemanager.DownloadManager2.DownloadListener2 downloadListener =
            new com.zaltatro.fanxing.common.filemanager.DownloadManager2.DownloadListener2() {

        @Override
        public void onItemUpdated(DownloadItem downloadItem) {
            // A null or other-module item is ignored entirely, including the status 4 task removal
            // below.
            if (downloadItem == null || downloadItem.getModuleType() != 1) {
                return;
            }

            // Status 2 starts, 5 reports progress, 1 succeeds, 3 or 4 fails and 6 only shows a
            // toast; other values notify nobody.
            if (downloadItem.getStatus() == 2) {
                downloading = true;
                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    DownloadListener2 listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadStart(downloadItem, opus);
                    }
                }

            } else if (downloadItem.getStatus() == 5) {
                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    DownloadListener2 listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadProgress(downloadItem);
                    }
                }

            } else if (downloadItem.getStatus() == 1) {

				//add starlog
				if (opus != null) {
					EventLogger.logEvent("dk_video_play_share_success_save", opus.id);
				}

                // The save toast is shown only for task type 2; the popup skips its finished state
                // for that same type.
                if (downloadItem.getTaskType() == 2) {
                    ToastUtils2.showToast(AppManager.getCurrentContext(), AppManager.getContext().getString(R.string.abz), Toast.LENGTH_SHORT);
                }

                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    DownloadListener2 listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadSuccess(downloadItem);
                    }
                }
                // Started after the success callbacks; AsyncTask runs the insert later on a
                // background thread.
                MediaScanTask task = new MediaScanTask();
                task.execute(downloadItem);

                downloading = false;
            } else if (downloadItem.getStatus() == 4 || downloadItem.getStatus() == 3) {//下载失败

                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    DownloadListener2 listener = listeners.get(i);
                    if (listener != null) {
                        listener.onDownloadFailed();
                    }
                }

                ToastUtils2.showToast(AppManager.getContext(), AppManager.getContext().getResources().getString(R.string.aby), Toast.LENGTH_SHORT);

                downloading = false;
            } else if (downloadItem.getStatus() == 6){
                ToastUtils2.showToast(AppManager.getContext(), AppManager.getContext().getResources().getString(R.string.ac0), Toast.LENGTH_SHORT);
            }

            // Checked after the branches above, so a status 4 item first reports failure and then
            // has its task removed by identifier; a status 3 item keeps its task.
            if (downloadItem.getStatus() == 4) {
                //通知一下downloadManager，把这条记录删除
                downloadManager.removeTask(downloadItem.getIdentifier());
            }
        }


        @Override
        public void onItemRemoved(String identifier) {

        }
    };

}
