/*
 * Pairs a record page view with its presenter. The view shows loading, a cover, toasts, tips, a
 * follow list and fetched audio entries. The presenter drives the page from start to release,
 * loads and refreshes data, handles tabs, activity results, back presses and submission, and holds
 * the RecordSession.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Intent;
import android.net.Uri;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.frame.FrameView;
import com.zaltatro.shortvideo.common.frame.StateRestorable;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.util.List;

public interface RecordContract {
    interface RecordView extends FrameView<RecordPresenter> {
        void showLoading();

        void showCover(Uri uri);

        void showToast(String msg);

        void showFollowList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list);

        void hideLoading();

        void showTip(String tip);

        void gotAudioList(List<SVMultiShowVideoEntity> list);
    }

    interface RecordPresenter extends StateRestorable {
        void onTabSelected(int position);

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void loadData(String str);

        /**
         * Reports through the RxJava Action1 callback whether the given value is available,
         * instead of returning the answer.
         */
        void checkAvailable(String str, rx.functions.Action1<Boolean> callback);

        void setVisible(boolean visible);

        void start();

        void resume();

        void pause();

        void stop();

        void release();

        void refresh();

        void reset();

        void cancel();

        boolean onBackPressed();

        void submit();

        RecordSession getSession();
    }
}
