/*
 * Groups the interfaces that link the record screen's presenter with its views. RecordPresenter
 * combines the time-limiter, lifecycle, filter-pager host, panel host, value, state, action and
 * data-source interfaces with its own camera, recording, music, lyric and panel methods, so one
 * object serves every one of those roles. RecordViewCallback and RecordCallback are FrameView
 * types whose default receive just hands the presenter to setPresenter. The framework can
 * therefore deliver the presenter through a single call while each view keeps it however it likes.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.util.SparseArray;

import com.zaltatro.fanxing.shortvideo.controller.RecordTimeLimiter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideo.common.frame.PageLifecycle;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.filter.callback.FilterContract;
import com.zaltatro.shortvideoapp.module.panel.PanelContract;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.RecordOption;

public interface RecordContract {
    /**
     * An implementation must provide every method of all eight extended interfaces as well as the
     * ones declared here.
     */
    public static interface RecordPresenter extends RecordTimeLimiter, StateRestorable, PageLifecycle, FilterContract.FilterPagerHost,
            PanelContract.PanelHost, ValueListener, RecordStateView,
            RecordActions, RecordDataSource {

        int getPageState();

        void initBgmPlayer();

        long getPlayPositionMs();

        boolean isLyricShown();

        boolean isPlayingSingHighModePreView();

        boolean isOnMainThread();

        void openFeedBack();

        /**
         * Beauty parameters keyed by an int in a SparseArray.
         */
        SparseArray<SvBeautyParam> getBeautyParams();

        void postMessage(int what, Message message);

        /**
         * 设置滤镜参数
         *
         * @param filterIndex 滤镜索引
         * @param key         参数名
         * @param value       参数
         */
        void setFilterParam(int filterIndex, String key, float value);

        void onCountdownTick(long remainingMs);

        void setFocusPoint(PointF point);

        void setAudio(AudioEntity audio);

        void deleteLastSegment(boolean confirmed);

        void setLyricShown(boolean shown);

        void clearDjAudio(boolean enabled);

        void countDownStartRecord(int countdownMs);

        void switchCamera();

        boolean isRecording();

        boolean isReady();

        void pause();

        void resume();

        void stop();

        RecordSession getRecordSession();

        Handler getHandler();

        boolean isInitialized();

        void showPanel(int panel);

        int getCurrentPanel();

        boolean canRecord();

        void setCameraZoom(int viewId, float progress);

        float getCameraZoom();

        void startRecord(int countdownMs);

        void stopRecord();

        void selectMusic();

        void saveRecord();

        void deleteSegment(boolean confirmed);

        void onCountdownTextClicked();

        boolean isUploadEnabled();

        boolean isMainThread();

        void setDjMode(boolean on);

        void handleBackPressed();

        RecordOption getRecordOption();

        void sendMessage(int what, Message message);

        void onContentChanged(boolean selfChange, android.net.Uri uri);

        void releaseResources();

        void selectPage(int targetPage);

        boolean isFilterEnabled();

        int getCurrentPage();

        void onViewReady();
    }

    /**
     * View side of the screen: it exposes separate record and preview GL surfaces and the text,
     * dialog, panel and message methods that the presenter drives.
     */
    public static interface RecordViewCallback extends FrameView<RecordPresenter> {

        GLSurfaceView getRecordSurface();

        GLSurfaceView getPreviewSurface();

        void setPresenter(RecordPresenter presenter);

        /**
         * Implementations need only setPresenter, because this default satisfies FrameView's
         * receive by forwarding to it.
         */
        @Override
        default void receive(RecordPresenter presenter) {
            setPresenter(presenter);
        }

        /**
         * Builds the panels once the presenter is set.
         */
        void initPanels();

        void showText(CharSequence text);

        void handleMessage(Message message);

        /**
         * Paired with dismissDialog, which takes the same int type to close the dialog this call
         * opened.
         */
        void showDialog(int type);

        /**
         * Shows the panel with this number (0 is none, 1 filter, 3 countdown, 4 prop, 8 cut music,
         * 10 time limit, 11 music).
         */
        void switchPanel(int panel);

        void showTextRes(int resId);

        void onFilterSelected(int index);

        void dismissDialog(int type);

        void finishActivity();
    }

    /**
     * Generic form for sub-views, which get the presenter of type T and are attached to the screen
     * through bindView with a root View.
     */
    public static interface RecordCallback<T> extends FrameView<T> {
        void setPresenter(T presenter);

        void bindView(View rootView);

        /**
         * Same forwarding as in RecordViewCallback, so setPresenter is the only method an
         * implementation must write for delivery.
         */
        @Override
        default void receive(T presenter) {
            setPresenter(presenter);
        }
    }
}
