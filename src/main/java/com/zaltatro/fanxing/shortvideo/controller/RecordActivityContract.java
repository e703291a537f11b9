package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Intent;
import android.os.Handler;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.e.PublishDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordActions;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordMessages;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordStateView;

/**
 * Contract pairing the recording activity view with its presenter.
 */
public interface RecordActivityContract {
    /**
     * The view also receives record messages addressed to the presenter type.
     */
    interface RecordActivityView extends FilterContract.FilterPageListener, RecordMessages.MessageHandler<RecordActivityPresenter> {
        Handler getHandler();

        LyricView getLyricView();

        void refreshView();

        void initViews();

        void showToast(CharSequence charSequence, int i);

        void showTip(String str, String str2, boolean z);

        void setCompositeFront(boolean z);

        void setRecording(boolean z);

        void setProgress(int i);

        void setLyricVisible(boolean z);

        void setMenuVisible(boolean z);

        void setDeleteEnabled(boolean z);

        void setNextEnabled(boolean z);

        void resetRecordView();

        void setCameraSwitchEnabled(boolean z);

        void setLoading(boolean z);

        void refreshProgress();

        void onHiddenChanged(boolean z);
    }

    /**
     * The presenter combines player callbacks, state restore, filter paging, record actions,
     * messages and state view.
     */
    interface RecordActivityPresenter extends PublishDelegate.PlayerListener, StateRestorable, FilterContract.FilterPagerHost, RecordActions, RecordMessages.MessageListener, RecordStateView {
        int resolveMode(int i);

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        /**
         * The two ints and the flag are passed through as given; their meaning is set by
         * implementers.
         */
        void updateProgress(int i, int i2, boolean z);

        void selectAudio(AudioEntity audioEntity, boolean z);

        void switchCamera(boolean z);

        void setRecordState(boolean z, boolean z2);

        void startRecord();

        void stopRecord(boolean z);

        void pauseRecord();

        void deleteLastSegment();

        RecordSession getRecordSession();

        void finishRecord();

        void cancelRecord();

        void resumeRecord();

        void releaseRecorder();

        void resetRecord();

        void exitRecord();

        int getRecordDuration();
    }
}
