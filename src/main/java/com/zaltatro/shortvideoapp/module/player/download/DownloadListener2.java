/*
 * Callback contract for one video download: start gets the item and its opus, progress and success
 * get the item, and failure gets no arguments.
 */
package com.zaltatro.shortvideoapp.module.player.download;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

public interface DownloadListener2 {
    public void onDownloadStart(DownloadItem item, OpusInfo opus);
    public void onDownloadProgress(DownloadItem item);
    public void onDownloadSuccess(DownloadItem item);
    public void onDownloadFailed();
}
