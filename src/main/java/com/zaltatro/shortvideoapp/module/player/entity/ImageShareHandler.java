package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.b.b.share.BaseModuleController;

import de.greenrobot.event.EventBus;

/**
 * Share target for images; share posts the video id and share url for subscribers to share.
 */
public class ImageShareHandler extends BaseModuleController {
    @Override
    public String getName() {
        return "图片分享";
    }

    @Override
    public int getCode() {
        return R.drawable.tf;
    }

    @Override
    public int getType() {
        // Type code identifying this handler among module controllers.
        return 11;
    }

    public ImageShareHandler(Activity mContext) {
        super(mContext);
    }

    @Override
    public void share(Bundle params) {
        // Nothing to share without parameters.
        if (params == null) return;
        String videoId = params.getString("key_video_id");
        String shardUrl = params.getString("key_share_url");
        // Posts only when both id and url are given; a partial set would produce an unusable
        // share event.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(shardUrl)) {
            EventBus.getDefault().post(new ShareEvent2(videoId, shardUrl));
        }
    }
}
