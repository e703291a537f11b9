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

        void hideBgMusicPanel();

        void initDelegates();

        void showToast(CharSequence charSequence, int i);

        void setMusicInfo(String str, String str2, boolean z);

        void setEffectVisible(boolean z);

        void setVolumeVisible(boolean z);

        void selectDjEffect(int i);

        void resetCutMusic(boolean z);

        void setLyricChecked(boolean z);

        void setDjChecked(boolean z);

        void setTrimVisible(boolean z);

        void showCutMusic();

        void updateFunctionPanel(boolean z);

        void showLoading(boolean z);

        void finishActivity();

        void onHiddenChanged(boolean z);

        boolean isActivityFinishing();

        void selectFilter(int i);

        void showToastRes(int i);

        void onBackClicked();
    }

    /**
     * The presenter combines player callbacks, state restore, filter paging, record actions,
     * messages and state view.
     */
    interface RecordActivityPresenter extends PublishDelegate.PlayerListener, StateRestorable, FilterContract.FilterPagerHost, RecordActions, RecordMessages.MessageListener, RecordStateView {
        int getTrackVolume(int i);

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        /**
         * The two ints and the flag are passed through as given; their meaning is set by
         * implementers.
         */
        void setTrackVolume(int i, int i2, boolean z);

        void replaceBgm(AudioEntity audioEntity, boolean z);

        void setLyricShown(boolean z);

        void applyDjEffect(boolean z, boolean z2);

        void refreshEditorState();

        void goBack(boolean z);

        void openMusicPicker();

        void openSoundEffectPicker();

        RecordSession getRecordSession();

        void openShortVideoEditor();

        void onSurfaceViewCreated();

        void onDestroy();

        void onResume3();

        void onPause3();

        void toggleBgmMute();

        int getDefaultVolume();

        void onPageSelected(int i);

        boolean isFilterReady();

        int getCurrentFilterIndex();
    }
}
