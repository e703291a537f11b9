package com.zaltatro.shortvideoapp.module.player.entity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.b.b.share.BaseModuleController;

import de.greenrobot.event.EventBus;

/**
 * Share target for images; restoreState republishes a saved share so subscribers can resume it.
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
    public void restoreState(Bundle savedInstanceState) {
        // Nothing to restore on a fresh start.
        if (savedInstanceState == null) return;
        String videoId = savedInstanceState.getString("key_video_id");
        String shardUrl = savedInstanceState.getString("key_share_url");
        // Posts only when both id and url were saved; a partial state would produce an unusable
        // share event.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(shardUrl)) {
            EventBus.getDefault().post(new ShareEvent2(videoId, shardUrl));
        }
    }
}
