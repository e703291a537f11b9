/*
 * Links an audio media scan to whoever wants the results. It supplies the content resolver and a
 * storage-permission check to the scanner. It forwards each loaded list to a ListCallback together
 * with the permission flag recorded by the most recent canScan call, so canScan should run before
 * data arrives for that flag to be current. onDestroy drops the callback and releases the scanner
 * presenter handed in through setListener.
 */
package com.zaltatro.shortvideoapp.module.ugc.player;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.ListCallback;
import com.zaltatro.shortvideoapp.module.ugc.scan.MediaScannerContract;

import java.util.List;

/**
 * 为音频扫描提供内容解析器与权限状态，并把扫描结果转交给监听者.
 */
public class AudioSourceDelegate extends BasePresenter implements MediaScannerContract.ScannerView<AudioEntity> {
    private boolean hasPermission;
    private ListCallback<AudioEntity> listener;
    private MediaScannerContract.Presenter presenter;

    public AudioSourceDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public ContentResolver getContentResolver() {
        return getActivity().getContentResolver();
    }

    @Override
    public boolean canScan() {
        // The result is cached here because onData reports it alongside the list instead of
        // checking again.
        hasPermission = PermissionHelper.hasExternalStoragePermissions(AppManager.getApplication());
        return hasPermission;
    }

    @Override
    public boolean hasMore() {
        // Reports that there is no further page of audio to ask for.
        return false;
    }

    @Override
    public void onData(boolean pullToRefresh, List<AudioEntity> data) {
        // Without a callback, for example after onDestroy has cleared it, the scanned list is
        // simply dropped.
        if (listener != null) {
            listener.onItemsLoaded(data, hasPermission);
        }
    }

    @Override
    public void onError(boolean pullToRefresh, int errorCode, String errorMessage) {

    }

    @Override
    public boolean isActive() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public Context getContext() {
        return null;
    }

    public void setLoader(ListCallback<AudioEntity> listener) {
        this.listener = listener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void setListener(MediaScannerContract.Presenter p) {
        presenter = p;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared first, so any onData that still arrives during or after release
        // is ignored.
        setLoader(null);
        if (presenter != null) {
            presenter.release();
            // Nulling the reference keeps a repeated onDestroy from releasing the presenter twice.
            presenter = null;
        }
    }
}
