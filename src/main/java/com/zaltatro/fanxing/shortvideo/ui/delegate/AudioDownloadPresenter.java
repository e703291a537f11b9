/*
 * Delegate on the record screen that reacts to message 32 by checking whether the session's audio
 * is flagged for download on this page, and if so fetches it through a
 * RecordMaterialDownloadManager. Code 1 from the download stores the entity in the session and
 * presenter, restarts the presenter's background-music player, sets state 0 and posts message 31.
 * Code 5, a cancel, or either button of the error dialog closes the activity. The manager is
 * created once and reused, and the last toast shown is cancelled in onDestroy.
 */
package com.zaltatro.fanxing.shortvideo.ui.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.download.NoOpAudioListener;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialDownloadManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BaseDelegate;

/**
 * 检查推荐音乐是否下载
 */
public class AudioDownloadPresenter extends BaseDelegate<RecordContract.RecordPresenter> {
    private RecordMaterialDownloadManager downloadManager;
    private Toast toast;

    public AudioDownloadPresenter(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {

    }

    public void checkAudioDownload(){
        // Nothing happens until a presenter is attached and it holds a session.
        if (presenter == null)
            return;
        RecordSession session = presenter.getRecordSession();
        if (session == null)
            return;
        AudioEntity audioEntity = session.getAudioEntity();
        // Only audio flagged with downloadMatrialInRecordPage is fetched here; other audio is left
        // as it is.
        if (audioEntity != null && audioEntity.downloadMatrialInRecordPage) {
            if (downloadManager == null) {
                downloadManager = new RecordMaterialDownloadManager();
            }
            // Pending retry and the cancel listener are set again on every check, even when the
            // manager is reused.
            downloadManager.setPendingRetry(true);
            downloadManager.setCancelListener(new RecordMaterialDownloadManager.CancelListener() {
                @Override
                public void onCancel() {
                    activity.finish();
                }
            });
            downloadManager.downloadRecordAudio(activity, session.getAudioEntity(),
                    new NoOpAudioListener() {
                        @Override
                        public void onAudioChanged(AudioEntity entity, int errorCode, int error) {
                            // Code 1 applies the downloaded entity, code 5 closes the screen
                            // without a dialog, and every other code shows the manager's error
                            // dialog.
                            if (errorCode == 1) {
                                // The toast naming the new audio appears only for entities that
                                // are both page-flagged and marked is_replace, placed 150 dp above
                                // the bottom edge.
                                if (entity.downloadMatrialInRecordPage && entity.is_replace) {
                                    String toastStr = activity.getString(R.string.m4, entity.audio_name);
                                    int marginBottom = DeviceUtils.dpToPx(activity, 150f);
                                    toast = ToastUtils2.makeToast(activity, 0, R.drawable.k6,
                                            toastStr, Gravity.BOTTOM, 0, marginBottom, 1);
                                }

                                // The session is updated before the presenter sets up its music player and
                                // re-enters state 0, then message 31 is posted.
                                session.updatePayAudioInfo(entity);
                                presenter.setAudio(entity);
                                presenter.initBgmPlayer();
                                presenter.setState(0);
                                presenter.postMessage(31, Message.obtain());
                            } else if(errorCode == 5) {
                                activity.finish();
                            }else {
                                // Both dialog buttons finish the activity, so recording never
                                // continues after a failed download.
                                downloadManager.showErrorDialog(activity, errorCode, error, new DialogUtils.ButtonListener() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        activity.finish();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                        activity.finish();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest toast is kept in the field, so only that one is cancelled.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Message 32 is the only one handled; it triggers the download check.
            case 32:
                checkAudioDownload();
                break;
        }
    }
}
