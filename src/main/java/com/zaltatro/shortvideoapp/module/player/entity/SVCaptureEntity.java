/*
 * Carries a cover Bitmap, a shouldRecycleCover flag for that bitmap, a share url and a video id as
 * public fields.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.graphics.Bitmap;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVCaptureEntity implements BaseEntity {
    public Bitmap coverBitmap;
    public boolean shouldRecycleCover;
    public String shareUrl;
    public String videoId;
}
