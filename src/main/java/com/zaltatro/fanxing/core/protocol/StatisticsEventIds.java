package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.apmlib.event.CustomEvent;

/**
 * Statistics events of the older screens, numbered after those in StatEvents.
 */
public interface StatisticsEventIds {
    CustomEvent VIDEO_CATEGORY_SHOW = new CustomEvent(20068, "视频分类页", "曝光", "视频分类页");
}
