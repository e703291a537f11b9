/*
 * Pairs the recording activity's view with its presenter. The view exposes a handler and lyric
 * view, and shows or hides the music, effect, volume, trim, DJ, lyric and filter controls, toasts
 * and loading. The presenter handles lifecycle and activity results, track volumes, background
 * music replacement and muting, DJ effects and filters, and opening the music, sound effect and
 * editor screens, and it holds the RecordSession.
 */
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

public interface RecordActivityContract {
    /**
     * Also acts as a filter page listener and as the handler for record messages addressed to a
     * RecordActivityPresenter.
     */
    interface RecordActivityView extends FilterContract.FilterPageListener, RecordMessages.MessageHandler<RecordActivityPresenter> {
        Handler getHandler();

        LyricView getLyricView();

        void hideBgMusicPanel();

        void initDelegates();

        void showToast(CharSequence cs, int duration);

        void setMusicInfo(String trackName, String trackCoverUrl, boolean hasMusic);

        void setEffectVisible(boolean show);

        void setVolumeVisible(boolean show);

        void selectDjEffect(int position);

        void resetCutMusic(boolean isLyricMode);

        void setLyricChecked(boolean checked);

        void setDjChecked(boolean checked);

        void setTrimVisible(boolean show);

        void showCutMusic();

        void updateFunctionPanel(boolean show);

        void showLoading(boolean show);

        void finishActivity();

        void onHiddenChanged(boolean hidden);

        boolean isActivityFinishing();

        void selectFilter(int position);

        void showToastRes(int resourceId);

        void onBackClicked();
    }

    /**
     * Besides its own methods, it restores state and receives player, filter pager, record action
     * and record message callbacks through the interfaces it extends.
     */
    interface RecordActivityPresenter extends PublishDelegate.PlayerListener, StateRestorable, FilterContract.FilterPagerHost, RecordActions, RecordMessages.MessageListener, RecordStateView {
        int getTrackVolume(int type);

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void setTrackVolume(int type, int value, boolean isDelay);

        void replaceBgm(AudioEntity audio, boolean fromAccompany);

        void setLyricShown(boolean show);

        void applyDjEffect(boolean checked, boolean showNotSupportedToast);

        void refreshEditorState();

        void goBack(boolean confirm);

        void openMusicPicker();

        void openSoundEffectPicker();

        RecordSession getRecordSession();

        void openShortVideoEditor();

        void onSurfaceViewCreated();

        void onDestroy();

        void onResume();

        void onPause();

        void toggleBgmMute();

        int getDefaultVolume();

        void onPageSelected(int index);

        boolean isFilterReady();

        int getCurrentFilterIndex();
    }
}
