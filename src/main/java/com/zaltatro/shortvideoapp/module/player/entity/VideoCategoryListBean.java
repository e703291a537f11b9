/*
 * Pairs a list of VideoCategoryBean entries with a list of TopicBannerEntity banners; both stay
 * null until assigned.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicBannerEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class VideoCategoryListBean implements BaseEntity{

    public List<VideoCategoryBean> list;
    public List<TopicBannerEntity> banner;
}
