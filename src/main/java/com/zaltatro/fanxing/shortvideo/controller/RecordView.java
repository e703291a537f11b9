package com.zaltatro.fanxing.shortvideo.controller;

import android.content.Context;
import android.net.Uri;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.util.List;

/**
 * View of the publish page, driven by its RecordPresenter.
 */
public interface RecordView {
    void setPresenter(RecordPresenter presenter);

    Context getContext();

    void close();

    boolean isClosed();

    void showCover(Uri uri);

    void showTitle(String title);

    void showTopic(String topic);

    void showFromTing();

    void showMultiShowVideos(List<SVMultiShowVideoEntity> videos);

    void showAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users);
}
