/*
 * Wraps one SvDynamicResItem as a download. The constructor builds a FileDownloader task for the
 * item's URL, tagged with its digest. On success BaseDownloadManager calls setTag with the saved
 * file path, and that path is then checked and unpacked into localPath on an io thread.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.download;

import android.util.Log;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.wrapper.AbstractItemWrapper;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDynamicResItem;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicResDownloadJob extends AbstractItemWrapper<SvDynamicResItem> {

    public BaseDownloadTask task;
    private Subscription subscription;

    public DynamicResDownloadJob(SvDynamicResItem audio) {
        super(audio);
        task = FileDownloader.getImpl()
                .create(getSummary())
                .setTag(audio.digest);
        // The wrapper tag equals the task tag, which is how BaseDownloadManager matches listener
        // events to this job.
        tag = audio.digest;
    }

    @Override
    public String getSummary() {
        return data != null ? data.url : null;
    }

    @Override
    public void setStatus(int status) {
        // do nothing
    }

    @Override
    public void setTag(final String pathForSuccess) {

        // 验证 & 安装
        Log.d("SvKgDownloadJobImpl", "onSuccess pathForSuccess: " + pathForSuccess);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.just(pathForSuccess)
                .map(new Func1<String, Void>() {
                    @Override
                    public Void call(String pathForSuccess) {
                        try {
                            verifyAndInstall(pathForSuccess);
                        } catch (Exception e) {
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * The file passes only if md5(file md5 + fixed suffix) equals digest, ignoring case; a failing
     * file is deleted. On a pass, the old folder is removed before extraction and .ver is written
     * last, so its presence marks a finished install.
     */
    private void verifyAndInstall(String pathForSuccess) {
        String md5 = Md5Utils.getFileMd5(new File(pathForSuccess));
        String newDisgest = Md5Utils.getMd5(md5 + "DIGEST_SALT_PLACEHOLDER");
        if (!data.digest.equalsIgnoreCase(newDisgest)) {
            FileUtils2.delete(pathForSuccess);
            return;
        }
        FileUtils2.delete(data.localPath);
        FileUtils2.extract(pathForSuccess, data.localPath);
        // 删除
        FileUtils2.delete(pathForSuccess);
        FileUtils2.writeText(data.localPath + File.separator + ".ver", String.valueOf(data.version));
    }

    @Override
    public void reset() {
    }
}
