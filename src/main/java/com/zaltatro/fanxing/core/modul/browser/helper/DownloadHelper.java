/*
 * Hands web page downloads to the system DownloadManager, saving each file in the public Downloads
 * directory under a name taken from its URL. Before it queues anything, it scans every download
 * the manager knows and stops with a toast if the same URL is already running. If the SDK check
 * fails or any step of building or queueing the request throws, it falls back to an ACTION_VIEW
 * intent so another app can open the URL. The only state is the Context given to the constructor,
 * which is used for the system service, the toasts and the fallback activity start.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.FileUtils2;

/**
 * Web下载助手
 */

public class DownloadHelper {

    private Context context;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a new listener, and every listener uses this helper's context.
     */
    public DownloadListener getDownloadListener () {
        return new DownloadStartListener();
    }

    class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                try {
                    // 指定通过系统的下载器来下载网络的数据
                    String fileName = FileUtils2.getFileName(url);
                    // When the helper finds no name or returns the whole URL unchanged, the URL's
                    // hash code becomes the name, so a URL hashing to -12345 is saved as "-12345".
                    // The name is used both as the notification title and as the file name.
                    if(TextUtils.isEmpty(fileName) || fileName.equals(url)) {
                        fileName = String.valueOf(url.hashCode());
                    }
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // An empty query matches every download, so the loop below checks each row's
                    // original URI and status.
                    Cursor c = manager.query(query);
                    try {
                        if (c != null && c.moveToFirst()) {
                            while (!c.isAfterLast()) {
                                // Only a RUNNING entry with the exact same URL string blocks the
                                // request. Pending, paused, finished or failed entries for that
                                // URL still let a new download start.
                                if (url.equals(c.getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_URI))) && c.getInt(c
                                        .getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
                                    //已经在下载当中
                                    ToastUtils2.show(context, "已经在下载中...");
                                    return;

                                }
                                c.moveToNext();
                            }
                        }
                    } finally {
                        // The finally block closes the cursor on the early return too.
                        if (c != null) {
                            c.close();
                        }
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // 在通知栏中显示，默认就是显示的
                    request.setTitle(fileName);
                    // 描述
                    request.setDescription("正在下载...");
                    // An empty MIME type is left unset so the download manager decides the type.
                    if(!TextUtils.isEmpty(mimetype)) {
                        request.setMimeType(mimetype);
                    }
                    request.setVisibleInDownloadsUi(true);
                    // 设置在通知栏中是可见的。
                    request.setShowRunningNotification(true);
                    // These two calls need API 11. On older versions only the running notification
                    // set above applies.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }

                    // sdk >= 9.设置存储下载文件目录
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    // 获取下载任务加入下载队列，否则不会进行下载
                    manager.enqueue(request);
                    ToastUtils2.show(context, "正在下载中...");
                    // Returning here skips the ACTION_VIEW fallback, so only an old SDK or a
                    // thrown exception reaches it.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The context may not be an Activity, so the intent needs its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // If no activity can handle the URL, the exception is only printed and the download is
            // dropped.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
