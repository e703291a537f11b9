/*
 * Shows the two-person co-star guide page: the creator's cover and the guest's cover, with a
 * replace button and a join button. attachView inflates the stub and fills both covers from the
 * shared data. Each button then copies that data through a JSON round trip, adjusts the copy,
 * opens the recorder with it and logs an event keyed by the parent video id. The shared data
 * object itself is only read here.
 */
package com.zaltatro.shortvideoapp.module.multishow.costar;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.common.utils.DraweeImageHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.modul.auth.record.RecordEntranceHelper;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.SVFixRatioImageView;

/**
 * 双人演唱合拍引导页面
 */
public class CostarPanel extends BasePresenter implements View.OnClickListener {
    private SVFixRatioImageView creatorCover, guestCover;
    //拍摄逻辑处理
    private RecordEntranceHelper authHelper;
    private SVMultiShowData data;

    public CostarPanel(Activity activity, SVMultiShowData data) {
        super(activity);
        this.data = data;
        authHelper = new RecordEntranceHelper(activity);
    }

    @Override
    public void attachView(View view) {
        // The base class receives the outer view here, whereas the list panel passes the inflated
        // stub instead.
        super.attachView(view);

        ViewStub vs = view.findViewById(R.id.ab5);
        // A ViewStub removes itself from the hierarchy once inflated, so on a later attach
        // findViewById returns null and the earlier rootView is kept.
        if (vs != null) {
            rootView = vs.inflate();
        }

        if (rootView != null) {
            creatorCover = rootView.findViewById(R.id.b3p);
            guestCover = rootView.findViewById(R.id.b3q);

            rootView.findViewById(R.id.b3r).setOnClickListener(this);
            rootView.findViewById(R.id.b3s).setOnClickListener(this);

            creatorCover.setFixWidth(true);
            guestCover.setFixWidth(true);
        }
        refreshImages();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.b3r) {
            SVMultiShowData data = SVMultiShowData.from(this.data);
            // Replace applies only when exactly two videos exist: the second entry is switched to
            // preview mode and the copy flagged with replace_flag 1. With any other count the tap
            // does nothing.
            if (data.getMultiShowVideoSize() == 2) {
                SVMultiShowVideoEntity videoEntity = data.getMultiShowVideoAt(1);
                videoEntity.mode = 2; // 预览模式
                data.replace_flag = 1;
                if (authHelper != null) {
                    authHelper.openRecordWithParams(0, null, null, data, 0);
                }

                EventLogger.logEvent("dk_costar_record_replace", "" + this.data.parent_video_id);
            }
        } else if (v.getId() == R.id.b3s) {
            SVMultiShowData data = SVMultiShowData.from(this.data);

            // A fresh preview-mode entry carries the logged-in user's nickname and id and is
            // appended after the existing videos.
            SVMultiShowVideoEntity videoEntity = SVMultiShowVideoEntity.from(2);

            data.addMultiShowVideo(videoEntity);
            // Set after appending, so with two videos the new entry gets index 3.
            videoEntity.video_index = data.getMultiShowVideoSize();

            if (authHelper != null) {
                authHelper.openRecordWithParams(0, null, null, data, 0);
            }

            EventLogger.logEvent("dk_costar_record_join", "" + this.data.parent_video_id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authHelper != null) {
            authHelper.release();
        }
    }

    /**
     * Creator entries load into creatorCover and all other entries into guestCover, so with
     * several non-creator entries the last one in the list is what stays shown.
     */
    private void refreshImages() {
        for (SVMultiShowVideoEntity video : data.videos) {
            boolean isCreator = video.isCreatorType();
            if (isCreator) {
                DraweeImageHelper.with(creatorCover).load(video.cover).placeholder(R.color.sb).show();
            } else {
                DraweeImageHelper.with(guestCover).load(video.cover).placeholder(R.color.sb).show();
            }
        }
    }
}
